/*
 * Shows a dialog for one stream message's comments: a list of existing comments fed through
 * setComments, and a box for writing a new one. The layout and the BadWordWatcher are built once
 * in the constructor, so setBadWords must follow construction to give the watcher its list; until
 * then its check finds nothing. The post button reads the watcher's flag and hands a new Comment
 * to the listener, while mMsgId, which setComments can replace, decides which message new comments
 * attach to.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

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

@SuppressWarnings("FieldCanBeLocal")
public class CommentDialog extends Dialog {

    private Context mContext;
    private long mMsgId;
    private ListView mCommentList;
    private CommentsAdapter mAdapter;
    private ArrayList<Comment> mComments;
    private IStreamOptionsListener mListener;
    private ArrayList<BadWord> mBadWords;
    private BadWordWatcher mBadWordWatcher;

    public CommentDialog(Context context, long msgId, ArrayList<BadWord> badWords, IStreamOptionsListener listener) {
        super(context);
        this.mContext = context;
        this.mMsgId = msgId;
        this.mBadWords = badWords;
        this.mListener = listener;
        setupView();
    }

    private void setupView() {
        View v = getLayoutInflater().inflate(R.layout.vsmart_comment_dialog, null);

        // In landscape the width starts as the screen height, and portrait switches it to the
        // screen width. The dialog is then 60% of that, so 800 px gives 480 px.
        int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
        int width = screenHeight;

        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            width = VibeGUIUtility.getScreenWidth(mContext);
        }
        LinearLayout parentLayout = v.findViewById(R.id.comment_dialog_parent);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams((int) (width * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentParams);

        TextView title = v.findViewById(R.id.title);
        title.setTypeface(VibeFont.getBoldTypeFace(mContext));

        final EditText mCommentPostBox = v.findViewById(R.id.comment_box);
        mCommentPostBox.setTypeface(VibeFont.getVarelaRound(mContext));

        // Attached before any text is typed, so every edit is checked and the flag the post button
        // reads always comes from this watcher.
        mBadWordWatcher = new BadWordWatcher(mCommentPostBox, mBadWords);
        mCommentPostBox.addTextChangedListener(mBadWordWatcher);

        //Initialize Comment list view and its adapter
        ArrayList<Comment> comments = new ArrayList<>();
        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);

        // Long.parseLong throws NumberFormatException if the profile's user ID is not numeric, so
        // the dialog cannot be built without a numeric stored ID. The adapter uses the ID to mark
        // the viewer's own comments.
        mAdapter = new CommentsAdapter(mContext, comments,
                Long.parseLong(profile.getUserID()), mListener);

        mCommentList = v.findViewById(R.id.comment_list_view);
        mCommentList.setAdapter(mAdapter);

        Button mPostCommentBtn = v.findViewById(R.id.comment_btn);
        mPostCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCommentPostBox != null
                    && !mCommentPostBox.getText().toString().isEmpty()) {
                    // The flag reflects the last text change. After the watcher swaps a bad word
                    // it sets the text with itself detached, so the flag stays true until the next
                    // edit and an immediate post is refused.
                    if(!mBadWordWatcher.hasBadWord()) {
                        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
                        mListener.onCommentPost(new Comment(Long.parseLong(profile.getUserID()),
                                mMsgId, mCommentPostBox.getText().toString(), profile.getUName(),
                                profile.getAvatarURL(), false));

                        mCommentPostBox.setText("");
                    }else {
                        ToastHandler.ShowToast(mContext, mContext.getString(R.string.error_postcomment_badwords));
                    }
                }else {
                    //Show you cannot post empty comment
                    ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_cannot_post_empty_comment));
                }
            }
        });

        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content is set. The transparent background removes the default dialog
        // frame colour.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Also retargets the dialog, so later posts use the new msgId.
     */
    public void setComments(ArrayList<Comment> comments, long msgId) {
        this.mComments = comments;
        this.mMsgId = msgId;

        mAdapter.setComments(mComments);
    }

    public void setComments(ArrayList<Comment> comments) {
        this.mComments = comments;
        mAdapter.setComments(mComments);
    }

    public void showDialog() {
        // Guards against calling show() on a dialog that is already visible.
        if(!isShowing())
            show();
    }

    public void setBadWords(ArrayList<BadWord> badWords) {
        this.mBadWords = badWords;
        mBadWordWatcher.setBadWords(mBadWords);
    }

    public long getMsgId() {
        return mMsgId;
    }
}
