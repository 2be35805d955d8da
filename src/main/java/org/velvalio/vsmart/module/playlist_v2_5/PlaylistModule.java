/*
 * Shows the signed-in user's playlist and handles editing, deleting and sharing its items through
 * dialogs. Setup requests the playlist through PlaylistAPI, and every request reports back to
 * playlistHttpInterface, which switches on the request id to update the view handler, progress
 * indicators and share adapter. The edit dialog is built once in onCreateView and refilled for
 * each item it opens. The chosen recipients live in mNamesToShare and are mirrored as bubbles in
 * flowLayout; saving sends them with the edited fields and then reloads the playlist.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.view.FlowLayout;
import org.velvalio.vsmart.view.ScrollViewWithMaxHeight;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Implements ShareListAdapter.IViewHolderClicks, so rows of the share adapter call
 * addOrRemoveShareToItem and isOnShareToList on this module to change and query the current
 * recipients.
 */
public class PlaylistModule extends VSmartModule implements ShareListAdapter.IViewHolderClicks {
	
	/**
	 * Delay in milliseconds after the last search keystroke. Each change cancels and reposts the
	 * runnable, so typing "ab" quickly sends one search about 900 ms after the "b".
	 */
	private static final int TYPING_TIMER_LENGTH = 900;

	private PlaylistViewHandler 	mViewHandler;
	private PlaylistAPI		 		mPlaylistAPI;
	/**
	 * Confirmation dialog for deleting an item. It is kept in a field so closeDialog can reach it
	 * when a delete request fails.
	 */
	private VibeDialog	 	mDialog;
	/**
	 * Created once in setupUpdateMetaDialog, so showUpdateMetaDialog depends on onCreateView
	 * having finished without error.
	 */
	private Dialog							editDialog;
	
	private EditText				etTitle;
	private EditText 				etDescription;
	private EditText				etTag;
	private EditText				etSearch;
	
	private ScrollViewWithMaxHeight 		scrollViewWithMaxHeight;
	private FlowLayout						flowLayout;
	private Button							btnSave;
	private Button 							btnCancel;
	
	private ShareListAdapter				shareListAdapter;
	/**
	 * Latest recipient list parsed from a teacher or student search response and handed to the
	 * adapter.
	 */
	private ArrayList<ShareToModel>			mNames;
	
	/**
	 * Set when a text change schedules a search. The runnable clears it, and if it is already
	 * false the runnable returns without sending a request.
	 */
	private boolean mTyping = false;
	private Handler mTypingHandler = new Handler();
	/**
	 * Updated only with non-empty search text, so clearing the field keeps the previous search
	 * term.
	 */
	public String mSearchText = " ";

	//to be shared
	private ArrayList<ShareToModel> mNamesToShare = new ArrayList<ShareToModel>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception in inflating or setup is logged and null is returned, so the module shows
		// no view. setupViews needs the view inflated first.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("TEST", "PlaylistModule onCreateView ***");
		try {
			view = inflater.inflate(R.layout.playlist_module_layout, container, false);
			mHomeCallback.hideProfileInfo();
			setupViews();
			setupData(savedInstanceState);
			
			setupUpdateMetaDialog();
			
		} catch (Exception e) {
			Log.d("TEST", "PlaylistModule onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}
		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// The API reports to playlistHttpInterface, so the GET_PLAYLIST response is handled by
		// this module. The user id must parse as an int; otherwise NumberFormatException ends
		// onCreateView through its catch.
		mPlaylistAPI = new PlaylistAPI(mContext, playlistHttpInterface);
		mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
	}

	@Override
	protected void setupViews() {
		VibeVSmartProfile profileVibe = new VibeVSmartProfile(mContext);
		// Both listeners are passed in, so item menu actions and refresh or upload requests from
		// the view come back to this module.
		mViewHandler = new PlaylistViewHandler(mContext, view, menuItemListener, profileVibe.getUName(), playlistViewListener);
	}
	
	/**
	 * Read-only list of the people an item is shared with. Each row reuses the share list layout
	 * with its checkbox hidden.
	 */
	private void showSharedToDialog(PlaylistItem item) {
		final VibeDialog shareToDialog = new VibeDialog(mContext);
		shareToDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		shareToDialog.setTitleText(mContext.getString(R.string.title_shared_to));
		
		ScrollViewWithMaxHeight scrollViewWithMaxHeight = new ScrollViewWithMaxHeight(mContext);
		// The list scrolls once its content is taller than 600 pixels.
		scrollViewWithMaxHeight.setMaxHeight(600);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setPadding(10, 10, 10, 10);
		linearLayout.setMinimumWidth(500);
		linearLayout.setMinimumHeight(200);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		for (ShareToModel shareToModel : item.getCsIDs()) {
			LayoutInflater inf = LayoutInflater.from(mContext);
			View v = inf.inflate(R.layout.share_list_item, null);
			((CheckBox) v.findViewById(R.id.cb)).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.tvName)).setText(shareToModel.getName());
			((TextView) v.findViewById(R.id.tvCategory)).setText(shareToModel.getCategory());
			linearLayout.addView(v);

		}
		scrollViewWithMaxHeight.addView(linearLayout);
		shareToDialog.setBody(scrollViewWithMaxHeight);
		shareToDialog.setNeutralBtn("Dismiss", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToDialog.dismiss();
			}
		});
		if (!shareToDialog.isShowing()) {
			shareToDialog.show();
		}
	}
	
	private void startPlaylistUpload() {
		startNewFragment(new PlaylistUpload());
	}
	
	/**
	 * Item menu actions. A finished download reloads the playlist, so the list shows the new
	 * state.
	 */
	private PlaylistItemView.onMenuItemListener menuItemListener = new PlaylistItemView.onMenuItemListener() {
		
		
		@Override
		public void onEditPlaylistClicked(PlaylistItem item) {
			showUpdateMetaDialog(item);
		}

		@Override
		public void onDeletePlaylistClicked(PlaylistItem item) {
			showDeleteItemDialog(item);
		}
		
		@Override
		public void onDownloadFinished() {
			mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
		}
		
		@Override
		public void onShareToClicked(PlaylistItem item) {
			showSharedToDialog(item);
		}
	};
	
	/**
	 * Pull-to-refresh reloads the playlist; the upload action opens the upload fragment.
	 */
	PlaylistViewHandler.onPlaylistViewListener playlistViewListener = new PlaylistViewHandler .onPlaylistViewListener() {
		
		@Override
		public void onRefresh() {
			mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
		}

		@Override
		public void onShowUploadDialog() {
			startPlaylistUpload();
		}
	};
	
	// request ids: 1 playlist, 2 course list, 3 update meta data, 4 delete item,
	// 5 students and teachers, 6 teachers
	HttpClientInterface playlistHttpInterface = new HttpClientInterface() {
		@Override
		public void onBeforeExecute(int requestId) {
			// Requests that fetch data use the home loading indicator. The update and delete posts
			// show a progress dialog with a message instead, which is hidden again in
			// onAfterExecute or on error.
			switch (requestId) {
			case PlaylistAPI.GET_COURSELIST:
				mHomeCallback.onLoadingStart();
				break;

			case PlaylistAPI.POST_UPDATEPLAYLIST:
				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_updating));
				break;
			
			case PlaylistAPI.POST_DELETEPLAYLIST:
				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_deleting_playlist_item)); 
				break;
			
			case PlaylistAPI.GET_PLAYLIST:
				mHomeCallback.onLoadingStart();
				break;
				
			case PlaylistAPI.GET_STUDENTSNTEACHERS:
				mHomeCallback.onLoadingStart();
				break;
				
			case PlaylistAPI.GET_TEACHERS:
				mHomeCallback.onLoadingStart();
				break;

				
			}

		}
		@Override
		public void onHttpClientResponse(int requestId, JSONObject result) {
			// The update and delete responses trigger a new GET_PLAYLIST request instead of
			// editing the list locally, so the list always comes from the server. A course list
			// response opens the upload screen.
			switch (requestId) {
			case PlaylistAPI.GET_PLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientResponse getPlayList: "+result.toString());
				// The parsed items replace the handler's data and the refresh spinner stops.
				// Whether the list is then shown or hidden is decided in onAfterExecute.
				mViewHandler.setPlayListItems(mPlaylistAPI.parsePlaylist(result));
				mViewHandler.getmPlayListView().onRefreshComplete();
				break;
			case PlaylistAPI.GET_COURSELIST:
				Log.d("TEST", "[Playlist Module] onHttpClientResponse getCourseList: "+result.toString());

				startPlaylistUpload();
				break;

			case PlaylistAPI.POST_UPDATEPLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientResponse postUpdatePlaylist: "+result.toString());
				mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
				break;
				
			case PlaylistAPI.POST_DELETEPLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientResponse posDeletePlaylistItem: "+result.toString());
				mPlaylistAPI.getPlaylistItems(Integer.parseInt(mProfilePreference.getUserID()));
				break;

			case PlaylistAPI.GET_STUDENTSNTEACHERS:
				// Search results replace the adapter data as a whole. The adapter asks
				// isOnShareToList for each row, so already chosen recipients stay marked.
				mNames = mPlaylistAPI.parseStudentsNTeachers(result);
				shareListAdapter.setData(mNames);
				break;

			case PlaylistAPI.GET_TEACHERS:
				mNames = mPlaylistAPI.parseTeachers(result);
				shareListAdapter.setData(mNames);
				break;
			}
		}
		
		@Override
		public void onHttpClientErrorException(int requestId, Exception exception) {
			mHomeCallback.onLoadingFinished();
			Log.d("TEST", "[Playlist Module] onHttpClientErrorException: ERROR");
			exception.printStackTrace();
			switch (requestId) {
			
			case PlaylistAPI.GET_PLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientErrorException getPlayList: ERROR");
				mViewHandler.getmPlayListView().onRefreshComplete();
				exception.printStackTrace();
				break;
				
			case PlaylistAPI.GET_STUDENTSNTEACHERS:
				
			case PlaylistAPI.GET_COURSELIST:
				
			case PlaylistAPI.GET_TEACHERS:
				mHomeCallback.onLoadingFinished();
				break;
				
			case PlaylistAPI.POST_UPDATEPLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientErrorException postUpdatePlaylist: ERROR");
				exception.printStackTrace();
				VibeGUIUtility.hideProgressDialog(mContext);
				break;
				
			case PlaylistAPI.POST_DELETEPLAYLIST:
				Log.d("TEST", "[Playlist Module] onHttpClientErrorException posDeletePlaylistItem: ERROR");
				exception.printStackTrace();
				VibeGUIUtility.hideProgressDialog(mContext);
				// Dismisses the delete confirmation if it is still showing.
				closeDialog();
				break;
			}

		}
		
		@Override
		public void onAfterExecute(int requestId) {
			switch (requestId) {
			
			case PlaylistAPI.GET_PLAYLIST:
				Log.d("TEST", "[Playlist Module] onAfterExecute getPlayList: "+mViewHandler.getPlayListData().getPlaylistItems().size());
				mHomeCallback.onLoadingFinished();
				// With zero items the playlist is hidden; with one or more it is shown.
				if(mViewHandler.getPlayListData().getPlaylistItems().size() > 0){
					mViewHandler.showPlaylist();
				}else{
					mViewHandler.hidePlaylist();
				}
				break;
				
			case PlaylistAPI.GET_STUDENTSNTEACHERS:
				
			case PlaylistAPI.GET_COURSELIST:
				
			case PlaylistAPI.GET_TEACHERS:
				mHomeCallback.onLoadingFinished();
				break;

			case PlaylistAPI.POST_UPDATEPLAYLIST:
				VibeGUIUtility.hideProgressDialog(mContext);
				// The edit dialog is closed only once the update request has completed, so it
				// stays open while saving.
				editDialog.dismiss();
				break;
				
			case PlaylistAPI.POST_DELETEPLAYLIST:
				VibeGUIUtility.hideProgressDialog(mContext);
				break;
			}
		}
	};

	/**
	 * Builds the edit dialog and keeps its widgets in fields; showUpdateMetaDialog later fills
	 * them for a given item.
	 */
	private void setupUpdateMetaDialog(){
		mNamesToShare = new ArrayList<ShareToModel>();
		editDialog = new Dialog(mContext);
		editDialog.setCancelable(true);
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		View playlistDialogView = LayoutInflater.from(mContext).inflate(R.layout.playlist_update_meta, null);
		etTitle = (EditText) playlistDialogView.findViewById(R.id.et_title);
		etDescription = (EditText) playlistDialogView.findViewById(R.id.et_description);
		etTag = (EditText) playlistDialogView.findViewById(R.id.et_tag);

		scrollViewWithMaxHeight = (ScrollViewWithMaxHeight) playlistDialogView.findViewById(R.id.scrollViewWithMaxHeight);
		// Limits the bubble area of chosen recipients to 140 pixels high before it scrolls.
		scrollViewWithMaxHeight.setMaxHeight(140);
		flowLayout = (FlowLayout) playlistDialogView.findViewById(R.id.flowLayout);
		
		btnSave = (Button) playlistDialogView.findViewById(R.id.btnSave);
		btnCancel = (Button) playlistDialogView.findViewById(R.id.btnCancel);


		RecyclerView rv = (RecyclerView) playlistDialogView.findViewById(R.id.rcvShare);

		LinearLayoutManager lm = new LinearLayoutManager(mContext);
		rv.setLayoutManager(new GridLayoutManager(mContext, 2));

		// The adapter starts empty and gets data from search responses. This module is its click
		// callback.
		shareListAdapter = new ShareListAdapter(new ArrayList<ShareToModel>(), this);
		rv.setAdapter(shareListAdapter);

		etSearch = (EditText) playlistDialogView.findViewById(R.id.etSearch);

		editDialog.setContentView(playlistDialogView);

		// The editor action on the title moves focus to the description, and returning true
		// consumes the action.
		etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				etDescription.requestFocus();
				return true;
			}
		});
	}
	
	/**
	 * Fills the prepared dialog from the item, binds save and cancel to this item, sets up
	 * searching by position and preloads the item's current recipients.
	 */
	private void showUpdateMetaDialog(final PlaylistItem item){
		etTitle.setText(item.getTitle());
		etDescription.setText(item.getDescription());
		etTag.setText(item.getTags());

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Title and description are required; tags may be empty.
				if (etDescription.getText().toString().isEmpty() || etTitle.getText().toString().isEmpty()) {
					VibeGUIUtility.showToast(mContext, getString(R.string.error_fill_out_title_desc));
				} else {
					// Example body with one recipient: {"module_id":…, "description":"d",
					// "title":"t", "tags":"x",
					// "shared_to":[{"id":"7","group_level_id":"2","context_id":"3"}]}, where the
					// recipient values are sent as strings.
					JSONObject obj = new JSONObject();
					JSONArray  jA = new JSONArray();
					try {
						obj.put("module_id", item.getModuleId());
						obj.put("description", etDescription.getText().toString());
						obj.put("title", etTitle.getText().toString());
						obj.put("tags", etTag.getText().toString());
						ShareToModel shareto;

						if (mNamesToShare != null) {
							for(int i = 0 ; i < mNamesToShare.size() ; i++){
								shareto = mNamesToShare.get(i);
								JSONObject subObj = new JSONObject();
								subObj.put("id", String.valueOf(shareto.getId()));
								subObj.put("group_level_id", String.valueOf(shareto.getGroup_level_id()));	
								subObj.put("context_id", String.valueOf(shareto.getContext_id()));
								jA.put(subObj);
							}
						}
						obj.put("shared_to", jA);
						mPlaylistAPI.postUpdatePlaylistItem(obj,item.getUploadId());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editDialog.cancel();
			}
		});



		// Students get no search field and the teacher list is requested at once. Other positions
		// get a search watcher.
		if (mProfilePreference.getPosition().equalsIgnoreCase("student")) {
			etSearch.setVisibility(View.GONE);
			mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
		} else {
			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// An empty field schedules nothing, so clearing the text sends no request.
					if (s.toString().length() > 0) {

						mSearchText = s.toString();

						if (!mTyping) {
							mTyping = true;

						}
						// restart the search delay on every change
						mTypingHandler.removeCallbacks(onTypingTimeout);
						mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);


					}
				}
			});
		}
		
		
		// The selection is reset and filled again from the item's current recipients. Each is
		// marked to share first, so addOrRemoveShareToItem adds it and draws its bubble.
		mNamesToShare.clear();
		flowLayout.removeAllViews();
		
		for (ShareToModel shareToModel : item.getCsIDs()) {
			shareToModel.setToShare(true);
			this.addOrRemoveShareToItem(shareToModel);
		}
		
		

		editDialog.show();
	}
	
	/**
	 * Runs after the typing delay. Teachers search students and teachers with mSearchText; other
	 * positions request the teacher list without the text.
	 */
	private Runnable onTypingTimeout = new Runnable() {
		@Override
		public void run() {
			if (!mTyping) return;

			mTyping = false;

			if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
				mPlaylistAPI.getStudentsNTeachersList(mProfilePreference.getUserID(), mSearchText);
			} else {
				mPlaylistAPI.getTeachersList(mProfilePreference.getUserID());
			}

		}
	};

	@Override
	public void addOrRemoveShareToItem(ShareToModel shareToMode) {
		if (shareToMode.isToShare()) {
			if (!this.isOnNamesToShare(shareToMode)) {
				mNamesToShare.add(shareToMode);
				this.addOnShareToViews(shareToMode);
			}
		} else {
			this.removeShareToItem(shareToMode);
		}
	}

	/**
	 * Removes the entry by context id and name, but the bubble by name alone.
	 */
	public void removeShareToItem(ShareToModel shareToModel){
		this.removeOnNamesToShare(shareToModel);
		this.removeOnShareToView(shareToModel.getName());
	}

	@Override
	public boolean isOnShareToList(ShareToModel shareToMode) {
		return this.isOnNamesToShare(shareToMode);
	}

	/**
	 * The recipient is already in mNamesToShare when this runs. An empty name or one containing a
	 * comma gets no bubble, but the recipient is still sent on save.
	 */
	private void addOnShareToViews(final ShareToModel item) {
		String name = item.getName();
		
		if (name.length() > 0 && !name.contains(",")){
			LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.playlist_share_bubble_item, null, false);
			// Stores the context id on the bubble under the list_row key.
			view.setTag(R.id.list_row, item.getContext_id());

			TextView temp = (TextView) view.findViewById(R.id.tags_value);
			temp.setTypeface(VibeFont.getNormalTypeFace(mContext));
			temp.setText(name);

			ImageView btn = (ImageView) view.findViewById(R.id.tags_delete);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the flag before removing and refreshes the adapter, so the matching
					// row's checkbox shows the change.
					item.setToShare(false);
					removeShareToItem(item);
					shareListAdapter.notifyDataSetChanged();
	
				}
			});

			FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(5, 5);

			view.setLayoutParams(param);

			flowLayout.addView(view);

		}
	}

	/**
	 * Hides every bubble whose text equals the name by setting it GONE. The views remain children
	 * of flowLayout until showUpdateMetaDialog calls removeAllViews.
	 */
	private void removeOnShareToView(String name){
		LinearLayout tempLayout;
		TextView temp;

		for (int i = 0; i < flowLayout.getChildCount(); i++) {
			tempLayout = (LinearLayout) flowLayout.getChildAt(i);
			temp = (TextView) tempLayout.findViewById(R.id.tags_value);
			
			if (temp.getText().equals(name)) {
				tempLayout.setVisibility(View.GONE);
			}

		}
	}
	
	private void removeOnNamesToShare(ShareToModel item){
		// Matches are collected first and removed afterwards, because removing from mNamesToShare
		// while iterating it would throw ConcurrentModificationException.
		ArrayList<ShareToModel> temp = new ArrayList<ShareToModel>();
		for (ShareToModel model : mNamesToShare) {
			if (model.getContext_id() == item.getContext_id()) {
				if (model.getName().contentEquals(item.getName())) {
					temp.add(model);
				}
			}
		}

		mNamesToShare.removeAll(temp);
	}
	
	/**
	 * True when any entry has the same context id and an equal name.
	 */
	private boolean isOnNamesToShare(ShareToModel item){
		for (ShareToModel model : mNamesToShare) {
			if (model.getContext_id() == item.getContext_id()) {
				if (model.getName().equals(item.getName())) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * A new confirmation is created on each call and stored in mDialog. Confirming sends an empty
	 * JSON body for the item's upload id.
	 */
	private void showDeleteItemDialog(final PlaylistItem item){
		mDialog = new VibeDialog(mContext);
		mDialog.setTitleText(mContext.getString(R.string.button_delete)+" "+item.getTitle());
		mDialog.setMessageText(mContext.getString(R.string.msg_are_you_sure_delete) + " "+ item.getTitle() + "?");
		mDialog.setCancelable(true);
		mDialog.setPositiveBtn(mContext.getString(R.string.button_yes), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject obj = new JSONObject();
				mPlaylistAPI.postDeletePlaylistItem(obj, item.getUploadId());
				mDialog.dismiss();
			}
		});
		
		mDialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		if(!mDialog.isShowing()){
			mDialog.show();
		}
		
		
	}
	
	
	/**
	 * Safe to call when no delete dialog was ever created or it is already closed.
	 */
	private void closeDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();
		// Records leaving the module after the base class has handled the back press.
		mHomeCallback.logActivities("Left Playlist module via Android Device", 14);
	}

}
