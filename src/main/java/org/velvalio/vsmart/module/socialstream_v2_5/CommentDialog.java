/*
 * Shows the comments of one message in a list and lets the user post a new one. Text typed into
 * the box passes through a BadWordWatcher. The post button refuses empty text or text the watcher
 * flagged; otherwise it builds a Comment from the stored profile, hands it to the listener, which
 * does the posting, and clears the box. Callers fill the list with setComments and supply the word
 * list with setBadWords.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class CommentDialog extends Dialog{
	private Context mContext;	
	private ArrayList<Comment> mComments;
	private CommentsAdapter mAdapter;
	private long mMsgId;
	private IStreamOptionsListener mListener;
	private ArrayList<BadWord> mBadWords;
	private ListView mCommentList;
	private CommentsAdapter.IComment commentLikeListener;
	private BadWordWatcher mBadWordWatcher;
	public CommentDialog(Context context, long msgId, ArrayList<BadWord> badwords,
						 IStreamOptionsListener l, CommentsAdapter.IComment likeCommentListener) {
		super(context);
		mContext = context;
		mMsgId = msgId;
		mBadWords = badwords;
		mListener = l;
		commentLikeListener = likeCommentListener;
		setupView();		
	}
	
	private void setupView(){
		View v = getLayoutInflater().inflate(R.layout.vsmart_comment_dialog, null);
		
		// The parent layout gets 60 percent of the screen width in portrait and 60 percent of the
		// screen height otherwise.
		int screenWidth = VibeGUIUtility.getScreenHeight(mContext);

        if(mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
            screenWidth = VibeGUIUtility.getScreenWidth(mContext);

        LinearLayout llTopBuddyDialog = (LinearLayout) v.findViewById(R.id.comment_dialog_parent);
        llTopBuddyDialog.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * .60),
                LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		tvTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		final EditText mCommentPostBox = (EditText) v.findViewById(R.id.comment_box);
		mCommentPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
		
		// The watcher masks words only after setBadWords gives it the list.
		mBadWordWatcher = new BadWordWatcher(mCommentPostBox, mBadWords);
		mCommentPostBox.addTextChangedListener(mBadWordWatcher);
		
		// The adapter starts empty and gets its rows from setComments; the current user's id is
		// parsed from the profile as a long.
		mAdapter = new CommentsAdapter(mContext, new ArrayList<Comment>(),
								Long.parseLong(new VibeVSmartProfile(mContext).getUserID()),
									mListener, commentLikeListener);
									
		mCommentList = (ListView) v.findViewById(R.id.comment_list_view);
		mCommentList.setAdapter(mAdapter);
		
		Button b = (Button) v.findViewById(R.id.comment_btn);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCommentPostBox == null || mCommentPostBox.getText().toString().isEmpty()){
					ToastHandler.ShowToast(mContext,
											mContext.getString(R.string.msg_cannot_post_empty_comment));
					return;
				}
				
				// hasBadWord reflects the last text change, and masking happens while the watcher
				// is detached, so a comment that just had a word masked is refused until it is
				// edited again.
				if(mBadWordWatcher.hasBadWord()) {
					ToastHandler.ShowToast(mContext,
							mContext.getString(R.string.error_postcomment_badwords));
					
					return;	
				}
					
				VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
								
				mListener.onCommentPost(
						new Comment(Long.parseLong(profile.getUserID()),
								mMsgId, mCommentPostBox.getText().toString(),
								profile.getUName(), profile.getAvatarURL(), false));
				
				mCommentPostBox.setText(""); //clear textbox text
				 		
			}
		});
		
		// The no-title feature has to be requested before setContentView, or Android throws a
		// runtime exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(v);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));				
	}
	
	/**
	 * Besides loading new rows, this switches the dialog to another message, so later posts carry
	 * the new msgId.
	 */
	public void setComments(ArrayList<Comment> comments, long msgId){
		mComments = comments;
		mMsgId = msgId;
		mAdapter.setComments(mComments);
	}

	public void setComments(ArrayList<Comment> comments) {
		mComments = comments;
		mAdapter.setComments(mComments);
	}
	
	public void showDialog(){
		if(!isShowing()){
			show();
		}
	}
	
	public void setBadWords(ArrayList<BadWord> badwords){
		mBadWords = badwords;
		mBadWordWatcher.setBadWords(mBadWords);
	}

	public long getMsgId() { return mMsgId; }

	public void showNewComment() {
		// Selects the last adapter position so the list scrolls to its final row.
		mCommentList.setSelection(mAdapter.getCount() - 1);
	}

}
