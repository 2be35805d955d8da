/*
 * Builds a dialog for writing or editing a stream post, picking a feeling, or posting a sticker,
 * and hands each result to the IStreamOptionsListener. The constructor calls setupViews, which
 * inflates the layout once. setEmotions and setStickers then append tabs to the tab strip.
 * Clicking a tab clears every tab highlight, highlights that tab and fills the single shared
 * StickersAdapter grid through showStickers. The fields msgId and mEmoticonId carry state between
 * calls: setStreamItem puts the dialog in edit mode, reset returns it to create mode, and the post
 * button reads both fields when it builds the StreamMessage.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class NewPostDialog extends Dialog {
	private EditText mPostBox;
	private Context mContext;
	private IStreamOptionsListener mOptionsListener;
	private long mUserId;
	private int mGroupId;
	private TextView mPostDialogTitle;
	/**
	 * -1 means a new post. Any other value is the id of the item being edited; setStreamItem sets
	 * it and reset clears it.
	 */
	private long msgId = -1;
	private ArrayList<BadWord> mBadWords;
	private BadWordWatcher mBadWordWatcher;
	private ArrayList<Emotion> mEmotions;
	/**
	 * 0 means no feeling is chosen. It is set by an emotion tap or by setStreamItem, cleared by
	 * the remove-feeling button and reset, and sent with every StreamMessage built here.
	 */
	private int mEmoticonId = 0 ;
	private StickersAdapter mStickerAdapter;
	private final int EMOTICON_SIZE = 28;

	public NewPostDialog(
			Context context,
			IStreamOptionsListener optionsListener,
			long userId,
			int groupId,
			ArrayList<BadWord> _badwords
			) {
		super(context);
		this.mContext = context;
		this.mOptionsListener = optionsListener;
		this.mUserId = userId;
		this.mGroupId = groupId;
		this.mBadWords = _badwords;
		setupViews();
	}
	private void setupViews() {
		final View view = getLayoutInflater().inflate(R.layout.vsmart_soc_stream_post_dialog, null);
		// Outside portrait the screen height is used, and in portrait the screen width. For a 1080
		// px wide portrait screen the dialog root becomes (int)(1080 * 0.6) = 648 px wide.
		int width =VibeGUIUtility.getScreenHeight(mContext);

		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width=VibeGUIUtility.getScreenWidth(mContext);
		}

		LinearLayout dialogParent  = (LinearLayout) view.findViewById(R.id.post_dialog_parent); 
		dialogParent.setLayoutParams(new LinearLayout.LayoutParams((int)(width * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));
		//Hide post feeling container
		RelativeLayout postFeelingContainer  = (RelativeLayout) view.findViewById(R.id.rel_post_feeling_container);  
		postFeelingContainer.setVisibility(View.GONE);
		final ImageView imgFaceEmotion = (ImageView)view.findViewById(R.id.imgFaceEmotion);
		final TextView iconText2 = (TextView)view.findViewById(R.id.tv_post_name_feeling2);
		TextView iconText = (TextView)view.findViewById(R.id.tv_post_name_feeling);
		iconText.setTypeface(VibeFont.getVarelaRound(mContext));
		
		//Remove feeling button event
		ImageView btnRemoveFeeling  = (ImageView) view.findViewById(R.id.btnRemoveFeeling);
		btnRemoveFeeling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEmotionAttributes();
			}
		});
		
		//Post Box
		mPostDialogTitle = (TextView)view.findViewById(R.id.title);
		mPostDialogTitle.setText(mContext.getString(R.string.label_my_post));
		mPostDialogTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mPostBox = (EditText)view.findViewById(R.id.post_box);
		mPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
		mPostBox.setText("");
		//listen to edittext event
		mBadWordWatcher = new BadWordWatcher(mPostBox, mBadWords);
		// The watcher holds the flagged-word state that the post button reads through hasBadWord,
		// so it is attached while the box is still empty.
		mPostBox.addTextChangedListener(mBadWordWatcher);

		Button postBtn = (Button)view.findViewById(R.id.post_btn);
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((mPostBox != null) && (!mPostBox.getText().toString().trim().isEmpty()) ){
					//send post
					//if there are no labeled bad words, submit the stream message
					if(!mBadWordWatcher.hasBadWord()) {
						
						// A msgId other than -1 comes from setStreamItem, so the same text goes to
						// onEditItem with that id instead of creating a new post.
						if(msgId != -1) {
							//means that user is editing
							mOptionsListener.onEditItem(
									msgId,
									new StreamMessage(mUserId, mGroupId,mEmoticonId, mPostBox.getText().toString(), false)
									);
						}else{
							mOptionsListener.onCreatePost(
									new StreamMessage(mUserId, mGroupId,mEmoticonId, mPostBox.getText().toString(), false)
									);
						}
					} else { //if there are labeled bad words, show warning toast
						ToastHandler.ShowToast(
								mContext, 
								mContext.getString(R.string.error_postmsg_badwords)
						);
						// Returning here skips dismiss, so the user can correct the flagged text
						// in the open dialog.
						return;
					}
					// This runs only when the post was sent. An empty or whitespace-only box, or a
					// flagged bad word, keeps the dialog open.
					dismiss();
				}else{
					//show a toast
					ToastHandler.ShowToast(
							mContext, 
							mContext.getString(R.string.msg_cannot_post_empty_message)
							);
				}
			}
		});

		//Stickers 
		mStickerAdapter = new StickersAdapter(mContext);
		final GridView stickerGrid = (GridView)view.findViewById(R.id.sticker_grid);
		stickerGrid.setVisibility(View.GONE);
		stickerGrid.setAdapter(mStickerAdapter);
		// Integer division gives one column per 100 dp of width. If 100 dp is 300 px, a 1080 px
		// width gives 1080 / 300 = 3 columns.
		stickerGrid.setNumColumns(width/ VibeGUIUtility.getPXfromDP(mContext, 100));
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The grid holds stickers or emotions, depending on which tab filled it last. A
				// sticker is posted at once and closes the dialog; an emotion only marks the
				// feeling for the next text post.
				if(parent.getItemAtPosition(position) instanceof Stickers.Sticker) {
					Stickers.Sticker _sticker = (Stickers.Sticker) parent.getItemAtPosition(position);
					Log.d("TEST","Is Sticker");
					// The domain base URL is cut from the sticker URL, so the img tag carries the
					// remaining part as its src. That tag is the whole message body, passed to the
					// six-argument StreamMessage constructor.
					String _stickerTag = "<img src='"+_sticker.getStickerURL().replace(VibeConstants.getDomainBaseURL(mContext), "")+"'/>";
					//post the sticker and close the dialog
					mOptionsListener.onCreatePost(
							new StreamMessage(mUserId, mGroupId,mEmoticonId, _stickerTag, false,true)
					);
					dismiss();
				} else {
					RelativeLayout postFeelingContainer  = (RelativeLayout) view.findViewById(R.id.rel_post_feeling_container);  
					final TextView iconText2 = (TextView)view.findViewById(R.id.tv_post_name_feeling2);
					final TextView iconText = (TextView)view.findViewById(R.id.tv_post_name_feeling);
					final ImageView imgFaceEmotion  = (ImageView) view.findViewById(R.id.imgFaceEmotion);
					Log.d("TEST","Is Emotion");
					Emotion emotion = (Emotion) parent.getItemAtPosition(position);
					postFeelingContainer.setVisibility(View.VISIBLE);
					// The dialog stays open, and the emotion id is attached to the text post made
					// later with the post button.
					mEmoticonId = emotion.getId();
					iconText.setText(" - is feeling ");
					// The emotion image is loaded by Picasso from a local File path, and
					// ic_sticker is shown if loading fails.
					File uri = new File(emotion.getImageURL());
					Picasso
			        .with(mContext)
			        .load(uri)
			        .error(R.drawable.ic_sticker)
			        .into(imgFaceEmotion);
					iconText2.setText(" "+ emotion.getIcon_text());
				}
			}
		});

		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	}

	public void showDialog(){
		// The guard keeps a repeated call from calling show again on a dialog already on screen.
		if(!isShowing()){
			show();
		}
	}

	/**
	 * The group id is read each time a StreamMessage is built, so a change affects the next post
	 * or edit.
	 */
	public void setGroupId(int _groupId){
		this.mGroupId = _groupId;
	}

	@SuppressWarnings("unused")
	public void reset(){
		// Resetting msgId to -1 makes the next post button click create a new post rather than
		// edit.
		msgId = -1;
		mEmoticonId =  0;
		mPostDialogTitle.setText(mContext.getString(R.string.label_my_post));
		mPostBox = (EditText)findViewById(R.id.post_box);
		mPostBox.setText("");
		//hide post feeling container
		RelativeLayout postFeelingContainer  = (RelativeLayout) findViewById(R.id.rel_post_feeling_container);  
		// Hiding the feeling container and zeroing mEmoticonId together keeps the screen and the
		// sent emoticon id in agreement.
		postFeelingContainer.setVisibility(View.GONE);
		//reset sticker
		resetStickerTabs();
	}

	/**
	 * Stores the emotion list that setStreamItem searches and appends one tab that shows the
	 * emotions. Each call appends another tab, since nothing here removes earlier ones.
	 */
	@SuppressWarnings("deprecation")
	public void setEmotions(ArrayList<Emotion> _emotions) {
		mEmotions = _emotions;
		LinearLayout stickerTabs = (LinearLayout)findViewById(R.id.sticker_tabs_parent);
		//append sticker tab
		final Stickers _sticker = new Stickers();
		// The Stickers wrapper is marked as an emotion set, and its emotions list is what
		// showStickers(false, …) passes to the adapter.
		_sticker.setEmotion(true);
		_sticker.setEmotions(_emotions);

		RelativeLayout stickerTabContainer = new RelativeLayout(mContext);
		final ImageView    btnContainer = new ImageView(mContext); //button background
		final ImageView    btn = new ImageView(mContext); //emoticon icon

		int containerWidth = VibeGUIUtility.getPXfromDP(mContext, 50);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				containerWidth,
				containerWidth
				); 
		btnContainer.setLayoutParams(params);
		btn.setLayoutParams(params);

		int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
		btnContainer.setPadding(padding, padding, padding, padding);
		btn.setPadding(padding, padding, padding, padding);
		btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.emoticon_icon));
		btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
		stickerTabContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				containerWidth,
				containerWidth));
		// The background view must be child 0, because resetStickerTabs reads child 0 of every tab
		// to clear the highlight.
		stickerTabContainer.addView(btnContainer,0);
		stickerTabContainer.addView(btn,1);
		stickerTabContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetStickerTabs();
				btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
				showStickers(false,_sticker);
			}
		});
		//adding sticker tabs 
		stickerTabs.addView(stickerTabContainer);
	}
	/**
	 * Appends one tab per Stickers pack. Each tab's cover is loaded by Picasso, fitted inside
	 * 150x150, and initially highlighted only if the pack reports isSelected.
	 */
	@SuppressWarnings("deprecation")
	public void setStickers(ArrayList<Stickers> stickers) {
		LinearLayout stickerTabs = (LinearLayout)findViewById(R.id.sticker_tabs_parent);
		for (final Stickers _sticker : stickers) {
			//sticker tab
			RelativeLayout stickerTabContainer = new RelativeLayout(mContext);
			final ImageView    btnContainer = new ImageView(mContext); //button background
			ImageView    btn = new ImageView(mContext); //sticker icon
			int containerWidth = VibeGUIUtility.getPXfromDP(mContext, 50);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					containerWidth,
					containerWidth
					); 
			btnContainer.setLayoutParams(params);
			btn.setLayoutParams(params);

			int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
			btnContainer.setPadding(padding, padding, padding, padding);
			btn.setPadding(padding, padding, padding, padding);
			Picasso
			.with(mContext)
			.load(_sticker.getCoverUrl())
			.error(R.drawable.ic_sticker)
			.centerInside()
			.resize(150, 150)
			.into(btn);
			//set the button selection state
			if(_sticker.isSelected()) {
				btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
			}else {
				btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
			}
			stickerTabContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					containerWidth,
					containerWidth));
			stickerTabContainer.addView(btnContainer,0);
			stickerTabContainer.addView(btn,1);
			stickerTabContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetStickerTabs();
					btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
					showStickers(true,_sticker);
				}
			});
			//adding sticker tabs 
			stickerTabs.addView(stickerTabContainer);
		}
	}

	/**
	 * Casts every child of the tab strip to RelativeLayout and its child 0 to ImageView, matching
	 * the tabs built in setEmotions and setStickers. Any other child here would make the cast
	 * throw. The grid is hidden as well, so only a new tab click shows it again.
	 */
	private void resetStickerTabs(){
		LinearLayout stickerTabs = 
				(LinearLayout)findViewById(R.id.sticker_tabs_parent); 
		for(int i = 0;i < stickerTabs.getChildCount();i++) {
			RelativeLayout tab  = (RelativeLayout)stickerTabs.getChildAt(i);
			ImageView btnContainer =(ImageView)tab.getChildAt(0); 
			btnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
		}

		GridView  stickerGrid = (GridView)findViewById(R.id.sticker_grid);
		stickerGrid.setVisibility(View.GONE);
	}


	/**
	 * In sticker mode the column count is recomputed from the screen size and sticker data is
	 * loaded. In emotion mode the column count is fixed at 3 and emotion data is loaded. Both
	 * paths notify the adapter and show the grid.
	 */
	private void showStickers(boolean showStickerGrid,Stickers _stickers){
		//sticker settings
		GridView  stickerGrid = (GridView)findViewById(R.id.sticker_grid);
		if(showStickerGrid)  {
			// As in setupViews, the screen height is used outside portrait and the screen width
			// in portrait.
			int width =VibeGUIUtility.getScreenHeight(mContext);
			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				width=VibeGUIUtility.getScreenWidth(mContext);
			}
			stickerGrid.setNumColumns(width/ VibeGUIUtility.getPXfromDP(mContext, 100));
			mStickerAdapter.setStickers(_stickers.getStickers());
			stickerGrid.setAdapter(mStickerAdapter);
		}else{
			stickerGrid.setNumColumns(3);
			mStickerAdapter.setEmotions(_stickers.getEmotions());
		}
		mStickerAdapter.notifyDataSetChanged();
		stickerGrid.setVisibility(View.VISIBLE);
	}
	/**
	 * Switches the dialog to edit mode for an existing item. msgId is set, the post box is filled
	 * with the old message, and the cursor is placed at its end.
	 */
	@SuppressWarnings("deprecation")
	public void setStreamItem(StreamItem _item,EmoticonHelper _emotion){
		msgId = _item.getId();
		String emoticonText = "";
		String emoticonChars = "";
		RelativeLayout      postFeelingContainer  = (RelativeLayout)findViewById(R.id.rel_post_feeling_container);  
		final TextView      iconText = (TextView)findViewById(R.id.tv_post_name_feeling);
		final TextView      iconText2 = (TextView)findViewById(R.id.tv_post_name_feeling2);
		
		final ImageView    imgFaceEmotion = (ImageView)findViewById(R.id.imgFaceEmotion);
		//Draw title
		mPostDialogTitle = (TextView)findViewById(R.id.title);
		mPostDialogTitle.setText(mContext.getString(R.string.label_edit_post));
		EditText _edittext = (EditText) findViewById(R.id.post_box);
		_edittext.setTypeface(VibeFont.getVarelaRound(mContext));
		_edittext.setText(_item.getMessage());
		_edittext.setSelection(_edittext.getText().length());
		// A non-empty icon text means the item had a feeling. mEmoticonId first takes the item's
		// id and is then replaced by the id of any emotion whose icon text matches, ignoring case;
		// if several match, the last one wins. If setEmotions was never called, the container
		// shows without an updated image or label.
		if(_item.getIconText().length() > 0) {
			postFeelingContainer.setVisibility(View.VISIBLE);
			mEmoticonId = (int)_item.getEmoticonId();
			if(mEmotions != null && mEmotions.size() > 0) {
				for (Emotion emotion : mEmotions) {
					Log.d("TEST",emotion.getIcon_text()+ " == " + _item.getIconText());
					if(emotion.getIcon_text().equalsIgnoreCase(_item.getIconText())) {
						emoticonText  = emotion.getIcon_text();
						emoticonChars = emotion.getChars();
						postFeelingContainer.setVisibility(View.VISIBLE);
						mEmoticonId = emotion.getId();
						iconText.setText(" - is feeling ");
						
						File dir = new File(emotion.getImageURL());
						Picasso
	                        .with(mContext)
	                        .load(dir)
	                        .error(R.drawable.ic_sticker).into(imgFaceEmotion);
						iconText2.setText(" "+emotion.getIcon_text());
					}
				}
			} 
			Log.d("TEST","EMOTEXT:>>>> " + emoticonText);
			Log.d("TEST","EMOCHAR:>>>> " + emoticonChars);
		}else{
			// For an item without a feeling, the container is hidden, but mEmoticonId keeps
			// whatever value it already had.
			postFeelingContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * clear emotion Attributes 
	 */
	private void clearEmotionAttributes() {
		//set the ID to the default
		RelativeLayout      postFeelingContainer  = (RelativeLayout)findViewById(R.id.rel_post_feeling_container);  
		// 0 is the "no feeling" value that the next StreamMessage will carry.
		mEmoticonId = 0;
		postFeelingContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Both the field and the watcher are updated, so later typing is checked against the new list.
	 * The watcher already exists because the constructor runs setupViews.
	 */
	public void setBadWords(ArrayList<BadWord> badWords) {
		mBadWords = badWords;
		mBadWordWatcher.setBadWords(mBadWords);
	}
}
