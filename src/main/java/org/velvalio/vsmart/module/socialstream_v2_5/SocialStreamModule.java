/*
 * Runs the social stream screen. Every server request goes through one StreamAPI, and one
 * HttpClientInterface callback handles all of them by switching on the request code; StreamAPI
 * parses each reply and the result goes to SocialStreamUIHandler. User actions come back from the
 * UI handler through the IStreamOptionsListener methods, which turn them into further StreamAPI
 * calls or dialogs. Loading the groups starts a chain: the groups reply requests the first group's
 * sub groups, and the sub groups reply requests the student list, whose end closes the loading
 * state. After a sub group is created, updated or removed, SocketHandler emits the change; the
 * socket is connected on resume and disconnected on stop.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Keeps state shared between a request and its reply. A sub group picked for update or removal is
 * stored in a field when the request is sent and read back when the reply arrives, so only one
 * request of each kind can be matched at a time.
 */
public class SocialStreamModule extends VSmartModule implements IStreamOptionsListener{

	/*-----START: global declaration-----*/
	//Api
	private StreamAPI mStreamApi;
	//socket
	private SocketHandler mSocketHandler;
	//UI Handler
	private SocialStreamUIHandler mUIHandler;
	//Variables
	private ArrayList<BadWord>mBadWords;
	/**
	 * Groups from the last GET_GROUPS reply. A null or empty parse leaves the UI groups untouched
	 * and starts no sub group load.
	 */
	private ArrayList<UserGroup>mGroups;
	/**
	 * Members from the last GET_SUBGROUP_MEMBERS reply, handed to the UI as the sub group's
	 * existing members.
	 */
	private ArrayList<SubGroupMember> mGroupMembers;
	/**
	 * The remove dialog's confirm button sets toRemoveSubGroup, and onUpdateGroup sets
	 * toUpdateSubGroup; the matching reply handlers read them. A second request of the same kind
	 * sent before the first reply overwrites the value that the first reply will use.
	 */
	private SubGroup toRemoveSubGroup, toUpdateSubGroup;
	/*-----END: global declaration-----*/

	/*-----START: interface definition-----*/
	private HttpClientInterface streamAPIInterface = new HttpClientInterface() {

		// Starts the home loading state for the load requests, the sub group posts and a new
		// message. Like and unlike show a progress dialog instead. Delete and edit message, and
		// the three comment requests, which have no case here, show nothing.
		@Override
		public void onBeforeExecute(int REQUEST_CODE) {
			switch(REQUEST_CODE){
			case StreamAPI.GET_BAD_WORDS: // bad words
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.GET_STREAM_ITEMS: // stream items
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.GET_GROUPS: // groups
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.GET_EMOTIONS: // emotions
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.GET_STICKERS: // stickers
				mHomeCallback.onLoadingStart();
				break;		
			// The three sub group loads share one branch. GET_SUBGROUPS is not closed in
			// onAfterExecute, so its loading state stays open until the student load that its
			// reply starts has finished.
			case StreamAPI.GET_SUBGROUPS: // sub groups
			case StreamAPI.GET_SUBGROUP_MEMBERS: // sub group members
			case StreamAPI.GET_ALL_STUDENTS: // student list
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.POST_NEW_MESSAGE: // new message
				mHomeCallback.onLoadingStart();
				break;
			case StreamAPI.POST_DELETE_MESSAGE: // delete message
			case StreamAPI.POST_EDIT_MESSAGE:{ // edit message
				break;
			}
			case StreamAPI.POST_LIKE_MSG: // like message
			case StreamAPI.POST_UNLIKE_MSG:{ // unlike message
				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));
				break;
			}
			case StreamAPI.POST_CREATE_SUBGROUP:{ // create sub group
				mHomeCallback.onLoadingStart();
				break;
			}
			case StreamAPI.POST_UPDATE_SUBGROUP:{ // update sub group
				mHomeCallback.onLoadingStart();
				break;
			}		
			case StreamAPI.POST_REMOVE_SUBGROUP:{ // remove sub group
				mHomeCallback.onLoadingStart();
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onHttpClientResponse(int REQUEST_CODE, JSONObject jsonResponse) {
			if(jsonResponse!=null){
				Log.d("TEST","[Social Stream Module] onHttpClientResponse data: "+jsonResponse.toString());
			}

			switch(REQUEST_CODE){
			/*-----START: get-----*/
			case StreamAPI.GET_BAD_WORDS:{
				// The same list is kept in mBadWords and given to the UI handler. The first entry
				// is logged only when the list is non-empty, so a null or empty parse does not
				// throw here.
				mBadWords = mStreamApi.parseBadWords(jsonResponse);
				mUIHandler.setBadWords(mBadWords);
				if(mBadWords != null && !mBadWords.isEmpty()){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getBadwords: "+mBadWords.get(0).getBadWord());
				}
				break;
			}
			case StreamAPI.GET_STREAM_ITEMS:{
				//SetUp
				ArrayList<UrlData> urlData = new ArrayList<UrlData>();
				// A null parse still replaces the UI's items with an empty list, so setStreamItems
				// is not given null here.
				ArrayList<StreamItem> streamItems = mStreamApi.parseStreamItems(jsonResponse);
				if(streamItems !=null){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getStreamItems: "+streamItems.size());
					mUIHandler.setStreamItems(streamItems);
				}
				else{
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getStreamItems: NULL");
					mUIHandler.setStreamItems(new ArrayList<StreamItem>());
				}
				break;
			}
			case StreamAPI.GET_GROUPS:{
				//SetUp
				mGroups = new ArrayList<UserGroup>();
				mGroups = mStreamApi.parseUserGroup(jsonResponse);

				if(mGroups != null && mGroups.size() > 0){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getGroups: "+mGroups.size());
					mUIHandler.setGroups(mGroups);
					// Only the first group's sub groups are requested. The user id from
					// preferences goes through Integer.parseInt, which throws
					// NumberFormatException for a non-numeric id.
					mStreamApi.getSubGroups(mGroups.get(0).getGroup_id(), Integer.parseInt(mProfilePreference.getUserID()));
				}
				else{
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getGroups: NULL");
				}
				break;
			}
			case StreamAPI.GET_EMOTIONS:{
				//SetUp
				ArrayList<Emotion> emotions = new ArrayList<Emotion>();
				emotions = mStreamApi.parseEmotions(jsonResponse);
				if(emotions != null){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getEmotions: "+emotions.size());
					mUIHandler.setEmotions(emotions);
				}
				break;
			}
			case StreamAPI.GET_STICKERS:{
				//SetUp
				ArrayList<Stickers> stickers = new ArrayList<Stickers>();
				stickers = mStreamApi.parseStickers(jsonResponse);
				if(stickers != null){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getStickers: "+stickers.size());
					mUIHandler.setStickers(stickers);
				}
				break;
			}
			case StreamAPI.GET_SUBGROUPS:{
				ArrayList<SubGroup> mSubGroups = mStreamApi.parseSubGroups(jsonResponse);
				Log.d("TEST","[Social Stream Module] onHttpClientResponse getSubGroups Size: "+mSubGroups.size());
				mUIHandler.setSubGroups(mSubGroups);
				mUIHandler.updateSubGroupNotif();
				// The student list is requested for the UI handler's chosen group, not for the
				// group id that was sent with this sub group request.
				onLoadAllStudents(mUIHandler.getChosenGroup().getGroup_id());
				break;
			}
			case StreamAPI.GET_SUBGROUP_MEMBERS:{
				mGroupMembers = new ArrayList<SubGroupMember>();
				mGroupMembers = mStreamApi.parseSubGroupMembers(jsonResponse);
				// Stored as the sub group's old members; updateSubGroupFromApiResponse fills the
				// new members from a create or update reply.
				mUIHandler.setSubGroupOldMembers(mGroupMembers);
				break;
			}
			case StreamAPI.GET_ALL_STUDENTS:{
				ArrayList<SubGroupMember> mStudents = mStreamApi.parseStudentList(jsonResponse);
				if(mStudents != null){
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getStudents: "+mStudents.size());
				}
				else{
					Log.d("TEST","[Social Stream Module] onHttpClientResponse getStudents: NULL");
				}
				// A null list is passed on as it is; only the log line differs between the two
				// cases.
				mUIHandler.setAllStudents(mStudents);
				break;
			}
			/*-----END: get-----*/

			/*-----START: post-----*/
			case StreamAPI.POST_NEW_MESSAGE:{
				try {
					// On failure the toast text comes from 'records.vs_status_message'. Because
					// 'more' is read before the toast, a reply missing either key throws and the
					// toast is skipped.
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","*****   post new message success");
					}
					else{
						Log.d("TEST","***** Post Message: Database Error *****");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","*****   error: "+detail);
						ToastHandler.ShowToast(mContext, status);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_DELETE_MESSAGE:{
				try{
					// The failure toast is shown before records is read, so it appears even when
					// records is missing. The isNull checks keep absent record keys from throwing.
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						ToastHandler.ShowToast(mContext, mContext.getString(R.string.label_success_in_deleting));
						Log.d("TEST","*****   delete success");
					}
					else{
						ToastHandler.ShowToast(mContext, mContext.getString(R.string.label_failed_in_deleting));
						Log.d("TEST","*****   delete failed");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.isNull("vs_status_message")? "":records.getString("vs_status_message");
						String detail = records.isNull("more")? "":records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** Delete: "+detail);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_EDIT_MESSAGE:{
				try{
					// Edit results are only logged; neither branch shows a toast.
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","*****   edit success");
					}
					else{
						Log.d("TEST","*****   edit failed");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** details: "+detail);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_NEW_COMMENT:{
				try {
					// The three comment replies follow one pattern: success is logged, and on
					// failure the server's vs_status_message is shown as a toast once both record
					// keys have been read.
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","***** Post Comment: Successful *****");
					}else{
						Log.d("TEST","***** Post Comment: Database Error *****");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** details: "+detail);
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_DELETE_COMMENT:{
				try {
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","***** Delete Comment: Successful *****");
					}else{
						Log.d("TEST","***** Delete Comment: Database Error *****");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** details: "+detail);
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_EDIT_COMMENT:{
				try {
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","***** Edit Comment: Successful *****");
					}else{
						Log.d("TEST","***** Edit Comment: Database Error *****");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** details: "+detail);
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_LIKE_MSG:
			case StreamAPI.POST_UNLIKE_MSG:{	
				// The progress dialog from onBeforeExecute is hidden before any parsing, so a
				// reply that throws still closes it. Failures are only logged.
				VibeGUIUtility.hideProgressDialog(mContext);
				try {
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						Log.d("TEST","***** Like/Unlike Message: Successful *****");
					}else{
						Log.d("TEST","***** Like/Unlike Message: Database Error *****");
						JSONObject records = jsonResponse.getJSONObject("records");
						String status = records.getString("vs_status_message");
						String detail = records.getString("more");
						Log.d("TEST","*****   error: "+status);
						Log.d("TEST","***** details: "+detail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case StreamAPI.POST_CREATE_SUBGROUP:{
				try {
					boolean success = true;

					// Unlike the other post replies, a missing '_meta' or 'status' counts as
					// failure rather than throwing. For example, a reply of {"_meta":{}} keeps
					// meta as that object, finds status null, sets success to false and shows the
					// error toast.
					JSONObject meta = new JSONObject();
					if(!jsonResponse.isNull("_meta")){
						meta = jsonResponse.getJSONObject("_meta");
					}

					if(!meta.isNull("status")){
						success = meta.getString("status").equalsIgnoreCase("success")? true:false;
					}
					else{
						success = false;
					}

					// The pane is closed and the feed shown, then the new sub group is merged into
					// the UI from records.data, then the header is redrawn after that merge, and
					// finally the full reply is sent over the socket.
					if(success){
						VibeGUIUtility.showToast(mContext, getString(R.string.msg_group_created));
						Log.d("TEST", "***** Create SubGroup: Successful *****");
						mUIHandler.hideSubGroupPane();
						mUIHandler.showFeeds();
						updateSubGroupFromApiResponse(jsonResponse);
						mUIHandler.updateSubGroupHeader();
						mSocketHandler.emitGroupCreate(jsonResponse);
					}else{
						Log.d("TEST", "***** Create SubGroup: Database Error *****");
						String status = "Error in Creating Group";
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			case StreamAPI.POST_UPDATE_SUBGROUP:{
				try {
					// Same steps as a create, except the socket emit also gets toUpdateSubGroup,
					// the object passed to onUpdateGroup. A missing '_meta' here throws and is
					// only logged.
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						VibeGUIUtility.showToast(mContext, getString(R.string.msg_group_updated));
						mUIHandler.hideSubGroupPane();
						mUIHandler.showFeeds();
						updateSubGroupFromApiResponse(jsonResponse);
						mUIHandler.updateSubGroupHeader();
						mSocketHandler.emitGroupUpdate(jsonResponse, toUpdateSubGroup);
						Log.d("TEST", "***** Update SubGroup: Successful *****");
					}else{
						Log.d("TEST", "***** Update SubGroup: Database Error *****");
						String status = "Error in Updating Group";
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			case StreamAPI.POST_REMOVE_SUBGROUP:{
				try {
					if(jsonResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						VibeGUIUtility.showToast(mContext, getString(R.string.msg_group_removed));
						// A successful remove marks the local copy deleted and updates the UI with
						// it; the sub group list is not fetched again. The selection, which the
						// long press left on the removed row, goes back to the first sub group.
						toRemoveSubGroup.setDeleted(true);
						mUIHandler.updateSubGroup(toRemoveSubGroup);
						mUIHandler.refreshList(mUIHandler.getTabIndex(), 0);
						mUIHandler.updateSubGroupHeader();
						// The socket event carries the locally marked object, not the server
						// reply.
						mSocketHandler.emitGroupRemove(toRemoveSubGroup);
						Log.d("TEST", "***** POST_REMOVE_SUBGROUP: Successful *****");
					}else{
						Log.d("TEST", "***** POST_REMOVE_SUBGROUP: Error *****");
						String status = "Error in Removing Group";
						ToastHandler.ShowToast(mContext, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			/*-----END: post-----*/
			default:
				break;
			}
			
	}

		// Most failures are only logged. The branches that also touch the UI are the stream load,
		// the sub group load and a new message, which refresh views, and the sub group posts,
		// which show a toast. The progress dialog is hidden for every request code before the
		// switch.
		@Override
		public void onHttpClientErrorException(int REQUEST_CODE, Exception e) {
			VibeGUIUtility.hideProgressDialog(mContext);
			switch(REQUEST_CODE){
			
			/*-----START: get-----*/
			case StreamAPI.GET_BAD_WORDS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getBadwords");
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_STREAM_ITEMS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getStreamItems");
				e.printStackTrace();
				// Calls the same onRefreshView that onAfterExecute calls after a stream load.
				mUIHandler.onRefreshView();
				break;
			}
			case StreamAPI.GET_GROUPS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getGroups");
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_EMOTIONS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getEmotions");
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_STICKERS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getStickers");
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_SUBGROUPS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getSubGroups");
				// The student load that would end the loading state never starts, so end it here.
				mHomeCallback.onLoadingFinished();
				// Refreshes the list at the current tab with 0 as the second argument, as the
				// remove-success branch also does.
				mUIHandler.refreshList(mUIHandler.getTabIndex(), 0);
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_SUBGROUP_MEMBERS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getSubGroupMembers");
				e.printStackTrace();
				break;
			}
			case StreamAPI.GET_ALL_STUDENTS:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException getAllStudents");
				e.printStackTrace();
				break;
			}
			/*-----END: get-----*/
			
			/*-----START: post-----*/
			case StreamAPI.POST_NEW_MESSAGE:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postNewMessage");
				e.printStackTrace();
				// A failed new message refreshes the list through the no-argument refreshList.
				mUIHandler.refreshList();
				break;
			}
			case StreamAPI.POST_DELETE_MESSAGE:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postDeleteMessage");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_EDIT_MESSAGE:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postEditMessage");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_NEW_COMMENT:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postNewComment");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_DELETE_COMMENT:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postDeleteComment");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_EDIT_COMMENT:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postEditComment");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_LIKE_MSG:
			case StreamAPI.POST_UNLIKE_MSG:{
				VibeGUIUtility.hideProgressDialog(mContext);
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException postLikeMessage");
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_CREATE_SUBGROUP:
			case StreamAPI.POST_UPDATE_SUBGROUP:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException");
				// Create and update failures share one toast text.
				Toast.makeText(mContext, "Error in Saving Group!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				break;
			}
			case StreamAPI.POST_REMOVE_SUBGROUP:{
				Log.d("TEST","[Social Stream Module] onHttpClientErrorException");
				Toast.makeText(mContext, "Error in Removing Group!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				break;
			}
			/*-----END: post-----*/
			default:
				break;
			}
		}

		// Closes the loading state for each request that opened one in onBeforeExecute, except
		// GET_SUBGROUPS, whose close is left to the student load or to the error handler. Like and
		// unlike have no case here because their dialog is hidden in the reply and error handlers.
		@Override
		public void onAfterExecute(int REQUEST_CODE) {
			switch(REQUEST_CODE){
			case StreamAPI.GET_BAD_WORDS:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			case StreamAPI.GET_STREAM_ITEMS:{
				mHomeCallback.onLoadingFinished();
				// After a stream load the view is refreshed as well as the loading state being
				// closed.
				mUIHandler.onRefreshView();
				
				break;
			}
			case StreamAPI.GET_GROUPS:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			case StreamAPI.GET_EMOTIONS:{
				mHomeCallback.onLoadingFinished();
				break;
			}
			case StreamAPI.GET_STICKERS:{
				mHomeCallback.onLoadingFinished();
				break;
			}
			case StreamAPI.GET_SUBGROUPS:{
				break;
			}
			case StreamAPI.GET_SUBGROUP_MEMBERS:{
				mHomeCallback.onLoadingFinished();
				break;
			}
			case StreamAPI.GET_ALL_STUDENTS:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			case StreamAPI.POST_NEW_MESSAGE:{
				mHomeCallback.onLoadingFinished();
				break;
			}
			case StreamAPI.POST_DELETE_MESSAGE:{

				break;
			}
			case StreamAPI.POST_EDIT_MESSAGE:{

				break;
			}
			case StreamAPI.POST_CREATE_SUBGROUP:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			case StreamAPI.POST_UPDATE_SUBGROUP:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			case StreamAPI.POST_REMOVE_SUBGROUP:{
				mHomeCallback.onLoadingFinished();
				
				break;
			}
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Handles the star on a comment. An existing like is removed by its like id; otherwise a like
	 * is posted with the comment's id in the message-id slot, so comment likes travel as
	 * POST_LIKE_MSG and POST_UNLIKE_MSG requests. The progress dialog is opened here and again by
	 * onBeforeExecute for those codes.
	 */
	private CommentsAdapter.IComment commentLikeListener = new CommentsAdapter.IComment() {
		
		@Override
		public void onStarClicked(boolean is_liked, Comment mComment, Like mLike) {
			VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));

			if(is_liked){
				unlikePost(mLike.getId());
			}
			else{
				likePost(mComment.getId(), false);
		}
		}
		
		@Override
		public void onCommentDeleted(VSmartStreamItem.Comment comment) {

		}

		@Override
		public void onEditClicked(long message_id, String message) {

		}
	};
	/*-----END: interface definition-----*/
	
	/*-----START: abstracts-----*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d("TEST","SocialStreamModule onCreateView ***");

		// Any exception from inflating or setting up is caught and null is returned instead of the
		// view. The view is assigned before setupViews because SocialStreamUIHandler is built from
		// it.
		try{
			view = inflater.inflate(R.layout.social_stream_module_2, container, false);

			mHomeCallback.hideProfileInfo();

			setupViews();
			setupData(savedInstanceState);
		}
		catch(Exception e){
			Log.d("TEST","SocialStreamModule onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}

		return view;
	}
	
	/**
	 * Connects the socket that setupData built and started; onStop disconnects it, so the
	 * connection is held between onResume and onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mSocketHandler.connect();
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  mSocketHandler.disconnect();
	}
	
	@Override
	protected void setupData(Bundle arg0) {
		// StreamAPI gets the shared callback object, so every request sent here or later is
		// answered through streamAPIInterface.
		mStreamApi = new StreamAPI(mContext, streamAPIInterface);
		mSocketHandler = new SocketHandler(mContext, mUIHandler);
		mSocketHandler.startSocket();
		
		// The four loads are sent one after another without waiting. Each reply is handled on its
		// own, and only the groups reply starts further requests.
		mStreamApi.getBadWords();
		mStreamApi.getEmotions();
		mStreamApi.getStickers();
		mStreamApi.getGroups(Integer.parseInt(mProfilePreference.getUserID()));
	}

	@Override
	protected void setupViews() {
		// A position of 'student' in any letter case sets the student flag that is passed to the
		// UI handler.
		boolean isStudent = mProfilePreference.getPosition().equalsIgnoreCase("student");
		// The UI handler must exist before setupData runs, because SocketHandler is built from
		// mUIHandler there. It starts with empty stream-item and bad-word lists, which the 10002 and
		// 10001 responses fill in later.
		mUIHandler = new SocialStreamUIHandler(mContext, view, new ArrayList<StreamItem>(), new ArrayList<BadWord>(), this, Integer.valueOf(mProfilePreference.getUserID()), isStudent, commentLikeListener);
	}
	/*-----END: abstracts-----*/
	
	/*-----START: IStreamOptionsListener-----*/
	private void updateSubGroupFromApiResponse(JSONObject jsonResponse){
		// Builds a SubGroup from records.data of a create or update reply and merges it into the
		// UI. Missing top-level fields fall back to defaults: id, group and user become 0, it is
		// not deleted, both dates are now, the name is empty and there are no members. The catch
		// takes only JSONException, so a non-numeric id string throws NumberFormatException out to
		// the caller's catch.
		try {
			JSONObject records = jsonResponse.getJSONObject("records");
			JSONObject data = records.getJSONObject("data");
			
			SubGroup subGroup = new SubGroup();
			subGroup.setId(data.isNull("id")? 0:Integer.valueOf(data.getString("id")));
			subGroup.setGroupId(data.isNull("group_id")? 0:data.getInt("group_id"));
			subGroup.setUserId(data.isNull("user_id")? 0:data.getInt("user_id"));
			// Only an is_deleted of exactly 1 marks the sub group deleted; 0 and 2 both give
			// false.
			subGroup.setDeleted(data.isNull("is_deleted")? false : data.getInt("is_deleted") == 1);
			subGroup.setDateCreated(data.isNull("date_created")? new Date():VibeGUIUtility.getDateFromString(data.getString("date_created")));
			subGroup.setDateModified(data.isNull("date_modified")? new Date():VibeGUIUtility.getDateFromString(data.getString("date_modified")));
			subGroup.setName(data.isNull("name")? "":data.getString("name"));
			
			JSONArray members = data.isNull("members")? new JSONArray():data.getJSONArray("members");
			ArrayList<SubGroupMember> subGroupMembers = new ArrayList<SubGroupMember>();
			// Each member needs all five keys. One missing key throws, which skips the remaining
			// members and leaves the UI unchanged, because updateSubGroup is not reached.
			for(int i = 0; i < members.length(); i++){
				JSONObject mMember = members.getJSONObject(i);
				SubGroupMember subGroupMember = new SubGroupMember();
				subGroupMember.setId(Integer.valueOf(mMember.getString("id")));
				subGroupMember.setUserType(Integer.valueOf(mMember.getString("user_type_id")));
				subGroupMember.setFirstName(mMember.getString("first_name"));
				subGroupMember.setLastName(mMember.getString("last_name"));
				subGroupMember.setAvatar(mMember.getString("avatar"));
				subGroupMembers.add(subGroupMember);
			}
			// The parsed members go in as new members; the old members come from
			// GET_SUBGROUP_MEMBERS.
			subGroup.setNewMembers(subGroupMembers);
			
			mUIHandler.updateSubGroup(subGroup);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onItemEditClicked(StreamItem streamItem) {
		mUIHandler.showEditPostDialog(streamItem);
	}

	@Override
	public void onShowDeleteDialog(StreamItem streamItem) {
		mUIHandler.showDeleteDialog(streamItem);
	}

	@Override
	public void onAddToNoteClick(StreamItem streamItem) {
		Intent aNote = new Intent(mContext, VibeVSmartNoteActivity.class);
		aNote.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		aNote.putExtra("add_stream_to_note", true);
		// Only the message text is passed to the note screen, not the stream item itself.
		aNote.putExtra("stream_to_add", streamItem.getMessage());
		startActivity(aNote);
	}

	@Override
	public void onStarClicked(long message_id, long like_id, boolean isliking) {
		// A like_id of -1 is the marker for no like to remove, so a new Like is built from the
		// profile preferences and posted. Any other value is sent as the id of the like to remove;
		// for example, like_id 42 unlikes, while -1 with message 7 posts a like on message 7.
		if(like_id != -1){
			mStreamApi.postUnlikeItem(like_id);
		}
		else{
			Like newLike = new Like(Long.parseLong(mProfilePreference.getUserID()), 
					message_id, 
					mProfilePreference.getUName(), 
					mProfilePreference.getAvatarURL(), 
					isliking, 
					false);
			mStreamApi.postLikeItem(newLike);
		}
	}

	@Override
	public void onCommentClicked(StreamItem streamItem) {
		mUIHandler.showCommentDialog(streamItem);
	}

	@Override
	public void onLikeLabelClicked(ArrayList<Like> likeList) {
		mUIHandler.showPeopleLikeDialog(likeList);
	}

	@Override
	public void onLoadStreamItems(int startRecord,int nbrOfRecord) {
		// Before fetching the page that starts at startRecord with nbrOfRecord items, the sub
		// group pane is closed and the feed is shown, so a reload lands on the feed.
		mUIHandler.hideSubGroupPane();
		mUIHandler.showFeeds();
		mUIHandler.updateSubGroupHeader();
		mStreamApi.getStreamItems(startRecord, nbrOfRecord);
	}
	
	@Override
	public void onCreatePost(StreamMessage newMessage) {
		mStreamApi.postNewMessage(newMessage);
	}

	@Override
	public void onDeleteItem(StreamItem streamItem) {
		mStreamApi.postDeleteMessage(streamItem.getId());
	}

	@Override
	public void onEditItem(long message_id,StreamMessage newMessage) {
		mStreamApi.postEditMessage(message_id, newMessage);
	}

	@Override
	public void onCommentPost(Comment newComment) {
		mStreamApi.postNewComment(newComment);
	}

	@Override
	public void onDeleteComment(long comment_id) {
		mStreamApi.postDeleteComment(comment_id);
	}

	@Override
	public void onShowDeleteCommentDialog(long comment_id) {
		mUIHandler.showDeleteDialog(comment_id);
	}
	
	@Override
	public void onBackButtonPressed() {

		super.onBackButtonPressed();

		mHomeCallback.logActivities("Left Social Stream module via Android Device", 3);
	}

	@Override
	public void onEditComment(long comment_id, String comment) {
		mStreamApi.postEditComment(comment_id, comment);
	}

	@Override
	public void onURLPreview(StreamItem streamItem) {
		String url="";
		// The first URL data entry is preferred. Any exception while reading it, such as from a
		// null or empty list, falls back to the socket item's URL.
		try{
			url = streamItem.getUrlData().get(0).getUrl();
		}
		catch(Exception e){
			url = streamItem.getVsmartSocketItem().getUrl();
		}

		// ACTION_VIEW hands the URL to whichever app handles it; startActivity throws
		// ActivityNotFoundException if none does.
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(urlIntent);
	}
	
	@Override
	public void onLoadSubGroups(int groupId) {
		mStreamApi.getSubGroups(groupId, Integer.parseInt(mProfilePreference.getUserID()));
	}
	
	@Override
	public void onLoadGroupMembersList(int groupId) {
		mStreamApi.getSubGroupMembers(groupId);
	}
	
	@Override
	public void onSaveGroup(SubGroup subGroup) {
		mStreamApi.postCreateSubGroup(subGroup);
	}
	
	@Override
	public void onUpdateGroup(SubGroup subGroup) {
		// The sub group is kept in toUpdateSubGroup so that the update reply can pass it to
		// emitGroupUpdate.
		toUpdateSubGroup = new SubGroup();
		toUpdateSubGroup = subGroup;
		mStreamApi.postUpdateSubGroup(subGroup);
	}
	
	@Override
	public void onLoadAllStudents(int csId) {
		// The GET_SUBGROUPS reply calls this with the chosen group's id.
		mStreamApi.getStudentsByCsId(csId);;
	}

	@Override
	public void onSubGroupRemoveClicked(SubGroup subGroup) {
		// Removal waits for confirmation in showRemoveSubGroupDialog; nothing is sent if the user
		// cancels.
		showRemoveSubGroupDialog(subGroup);
	}

	@Override
	public void removeNotif(int groupId, int subGroupId) {
		// The notice data is removed before the notices are redrawn, so the redraw reflects the
		// removal.
		mUIHandler.removeNotifData(groupId, subGroupId);
		mUIHandler.updateSubGroupNotif();
	}
	/*-----END: IStreamOptionsListener-----*/
	
	/****************
	 * ALERT DIALOG * 
	 ****************/
	private void showRemoveSubGroupDialog(final SubGroup subGroup){
		final VibeDialog dialog = new VibeDialog(mContext);
		
		dialog.setTitleText("Remove Group");
		dialog.setMessageText("Are you sure you want to remove group ' "+subGroup.getName()+" ' . This action can not be undone.");
		dialog.setNegativeBtn("Cancel", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setPositiveBtn("Remove", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target is stored before the request is sent, so the reply handler finds it
				// in toRemoveSubGroup.
				toRemoveSubGroup = subGroup;
				mStreamApi.postRemoveSubGroup(subGroup);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a Like for the current user from the profile preferences and posts it; onStarClicked
	 * builds the same kind of Like inline.
	 */
	private void likePost(long mid, boolean isLiking){
			Like newLike = new Like(Long.valueOf(mProfilePreference.getUserID()), 
					mid,
					mProfilePreference.getUName(), 
					mProfilePreference.getAvatarURL(), 
					isLiking, 
					false);
			mStreamApi.postLikeItem(newLike);
	}
	
	public void unlikePost(long mLikeId){
		mStreamApi.postUnlikeItem(mLikeId);
	}
}
