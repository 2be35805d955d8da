/*
 * Shows a notification badge and a pop-up list for a social stream, and opens a detail dialog for
 * the chosen notification that a Socket.IO connection then keeps current. A broadcast receiver
 * stores the incoming notification list and count, and a Handler turns those and other results
 * into view updates on the thread that built this object. Picking a notification fetches its
 * detail over HTTP. The parsed stream items go into mStreamItems, which the detail adapter, the
 * comment dialog and the socket update methods all read and change in place. Like, comment, edit
 * and delete requests run on short-lived threads and report back through Handler messages, with
 * toast text passed in the shared mToastMsg field.
 */
package org.velvalio.vibereader.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeNotificationDB;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VsmartNotificationSocialStream;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter;
import org.velvalio.vibereader.view.adapter.VibeSocialStreamNotificationListAdapter;
import org.velvalio.vibereader.view.adapter.VsmartPeopleLikeAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.NetworkChecker;

/**
 * This handles the Notification list
 * 
 */

public class VibeNotificationHandler implements HttpClientInterface, VSmartStreamAdapter.IStreamOptionsListener, VSmartCommentsAdapter.IComment, View.OnClickListener{
	private TextView mTxtNotification;
	private Context mContext;
	private VibeNotificationDB DBNotification;
	private final static int UPDATE_NOTIF_COUNT = 2;
	private ArrayList<VsmartNotificationSocialStream> mNotifItems;
	
	/**
	 * The no-argument Handler attaches to the looper of the thread that creates this object, so
	 * the constructor must run on a thread with a looper, normally the UI thread. Every message
	 * below is handled there, which is why worker threads and socket callbacks route view changes
	 * through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Repaints the badge from mNotificationCount, which the broadcast receiver sets just
			// before sending this message.
			case UPDATE_NOTIF_COUNT:
				updateNotificationBadgeCount(mNotificationCount);
				break;
			// Building the dialog here keeps its view work on the handler's thread. Any exception
			// is only logged, and the dialog is then not shown.
			case SETUP_NOTIF_DETAIL_DIALOG:
				try {
					setupNotificationDetailDialog();
				} catch (Exception e) {
					Log.d("TEST", "ERROR ON onHttpClientResponse[VibeNotificationHandler] : " + e.getMessage());
					e.printStackTrace();
				}
				break;
			// Shows whatever text mToastMsg holds when this message is handled, not the text it
			// held when the message was sent.
			case MSG_SHOW_TOAST:
				VibeGUIUtility.showToast(mContext, mToastMsg);
				break;
			// Sent after a comment is deleted. It redraws the stream list and ends the
			// pull-to-refresh animation on the list that showNotificationList created.
			case MSG_REFRESH_LISTVIEW:
				mStreamAdapter.notifyDataSetChanged();
				mListNotifications.onRefreshComplete();
				break;
			// Redraws the comments and scrolls to the newest one. For example, with 5 comments
			// getCount() - 1 selects index 4.
			case MSG_REFRESH_COMMENT_LIST:
				mCommentAdapter.notifyDataSetChanged();
				mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
				break;
			// Sent by postComment only when the API reports success, so after a failure the typed
			// text stays in the box.
			case MSG_POST_COMMENT_SUCCESS:
				// go to the last index of the comment list
				mCommentPostBox.setText("");
				mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
				break;
			// Ends the pull-to-refresh spinner after onRefresh has given the adapter the list
			// again.
			case MSG_STOP_REFRESH:
				mListNotifications.onRefreshComplete();
				break;
			// socket
			case RERESH_VIEW:
				mStreamAdapter.notifyDataSetChanged();
				mListNotifications.onRefreshComplete();
				break;
			// Sent after a socket comment has been added and the comment adapter has its list
			// again. Unlike MSG_REFRESH_COMMENT_LIST, it keeps the scroll position.
			case RERESH_COMMENT:
				mCommentAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Receives broadcasts with action org.velvalio.vsmart and is registered in setupData.
	 */
	private BroadcastReceiver notif_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle mBundle = intent.getExtras();
			
			// Intents without extras are ignored, and the previous list and count stay as they
			// were.
			if (mBundle != null) {
				// received notifications
				mNotifItems = mBundle.getParcelableArrayList("notif_list");
				
				// A missing notif_count key reads as 0 through Bundle.getInt, which hides the
				// badge.
				mNotificationCount = mBundle.getInt("notif_count");
				
				// The badge is changed through the handler, so the view update runs on the
				// handler's thread.
				mHandler.sendEmptyMessage(UPDATE_NOTIF_COUNT);
			}
		}
		
	};
	
	/**
	 * Dismisses the pop-up first, then starts the detail request for the notification the adapter
	 * holds at the tapped position.
	 */
	private AdapterView.OnItemClickListener onNotifClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			popWdw.dismiss();
			
			VsmartNotificationSocialStream stream = (VsmartNotificationSocialStream) adapter.getItemAtPosition(position);
			Log.d("TEST", "" + stream.getContent_id());
			getMessageDetail(stream);
			
		}		
	};
	/**
	 * Replaced each time a detail dialog is set up, and disconnected when that dialog is
	 * dismissed.
	 */
	private SocketIO mSocket;
	private VSmartStreamAPI api;
	private VibeVSmartProfile mProfile;
	private HttpClientHelper clienHelper;
	/**
	 * The notification opened most recently. setupNotificationDetailDialog and the not-available
	 * dialog's callback both read its id.
	 */
	private VsmartNotificationSocialStream stream;
	/**
	 * Replaced whole by each detail response, then changed in place by socket events and comment
	 * deletion. The detail adapter is given this same list object.
	 */
	private ArrayList<VSmartStreamItem> mStreamItems;
	private VSmartStreamAdapter mStreamAdapter;
	/**
	 * Set only by showNotificationList, and dismissed by the item click listener.
	 */
	private PopupWindow popWdw;
	private ListView mListNotif;
	/**
	 * Count from the latest broadcast. The default of 0 keeps the badge hidden.
	 */
	private int mNotificationCount = 0;
	/**
	 * Built on the first showCommentDialog call and reused on every call after that.
	 */
	private Dialog mCommentDialog;
	private ListView mCommentListView;
	// holds a temporary reference of the edited comment
	private VSmartStreamItem.Comment mEditedComment;
	/**
	 * The stream item whose comments the comment dialog shows. postComment uses its id as the
	 * target, and deleteComment looks it up in mStreamItems.
	 */
	private VSmartStreamItem mItemForComment;
	private EditText mCommentPostBox;
	private VSmartCommentsAdapter mCommentAdapter;
	/**
	 * Set by showPeopleLikeDialog. updateMessageLikes gives the adapter a new list while the
	 * dialog is showing.
	 */
	private VibeDialog peopleDlg;
	private VsmartPeopleLikeAdapter peopleLikeAdapter;
	
	/**
	 * A request code passed to HttpClientHelper, not a Handler message. The HTTP callbacks ignore
	 * every other code.
	 */
	private final static int GET_NOTIFICATION_DETAIL = 1;
	private static final int SETUP_NOTIF_DETAIL_DIALOG = 3;
	PullToRefreshListView mListNotifications;
	
	private final static int MSG_SHOW_TOAST = 4;
	private final static int MSG_REFRESH_LISTVIEW = 5;
	private static final int MSG_POST_COMMENT_SUCCESS = 7;
	private static final int MSG_REFRESH_COMMENT_LIST = 8;
	private static final int MSG_STOP_REFRESH = 9;

	private String mToastMsg = "";
	
	// socket
	private static final int RERESH_VIEW = 1011;
	private static final int RERESH_COMMENT = 1012;
	
	/**
	 * Sets only the context. Profile, API, lists and the badge view stay null, and no receiver is
	 * registered.
	 */
	public VibeNotificationHandler(Context context){
		mContext = context;
	}
	/**
	 * The mode argument is not read. Builds the helpers and empty lists, and looks up the badge
	 * view, which requires mContext to be an Activity showing the settings bar. Then it registers
	 * the receiver. setNotifView must come before setupData, because setupData hides the badge.
	 */
	public VibeNotificationHandler(Context context, int mode){
		
		mContext = context;
		mProfile = new VibeVSmartProfile(mContext);
		api = new VSmartStreamAPI(mContext);
		DBNotification = new VibeNotificationDB();
		clienHelper = new HttpClientHelper();
		
		mTxtNotification = setNotifView();
		mNotifItems = new ArrayList<VsmartNotificationSocialStream>();
		mStreamItems = new ArrayList<VSmartStreamItem>();
		
		setupData();
	}
	
	/**
	 * Hides the badge until a broadcast reports a positive count, then registers the receiver. A
	 * registration failure is only logged, and the badge stays hidden.
	 */
	private void setupData(){
		disableNotificationView();
		try{
			mContext.registerReceiver(notif_receiver, new IntentFilter("org.velvalio.vsmart"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Finds the badge TextView inside the Activity's lower settings bar. A missing view or a
	 * context that is not an Activity throws here, during construction.
	 */
	private TextView setNotifView(){
		RelativeLayout rel_bar_settings;
		View lwr_bar_settings = ((Activity)mContext).findViewById(R.id.lwr_bar_settings);
		rel_bar_settings = (RelativeLayout) lwr_bar_settings.findViewById(R.id.rel_bar_settings);
		View rel_notif = rel_bar_settings.findViewById(R.id.notif_count);
		
		return (TextView) rel_notif;
	}
	
	/**
	 * Builds a new pop-up on every call, filled from the current mNotifItems.
	 */
	public void showNotificationList(){
		//get the pop-up view
		final LayoutInflater inflater_settings = LayoutInflater.from(((Activity)mContext).getBaseContext());
		View popView = inflater_settings.inflate(R.layout.notification_list, null, false);
		
		// A fixed window of 400 by 500 pixels. The last constructor argument makes it focusable,
		// so it takes touches.
		int width = 400;
		int height = 500;
		
		popWdw = new PopupWindow(popView, width, height, true);
		
		final VibeSocialStreamNotificationListAdapter adapter = new VibeSocialStreamNotificationListAdapter(mContext);
		
		View contentView = popWdw.getContentView();
		
		mListNotifications = (PullToRefreshListView) contentView.findViewById(R.id.notification_list);
		mListNotifications.setOnItemClickListener(onNotifClicked);

		mListNotifications.setAdapter(adapter);
		
		adapter.setNotification(mNotifItems);

		
		// A background drawable together with outside-touchable lets a touch outside the window
		// dismiss it.
		popWdw.setBackgroundDrawable(new BitmapDrawable());
		popWdw.setOutsideTouchable(true);
		popWdw.setFocusable(true);
		popWdw.setAnimationStyle(R.anim.fadein);
		// Anchored to the lower settings bar, 10 px from the right edge and 50 px from the bottom.
		popWdw.showAtLocation((View) ((Activity)mContext).findViewById(R.id.lwr_bar_settings), Gravity.BOTTOM|Gravity.RIGHT, 10, 50);
		
		 // Pull-to-refresh makes no network call. It gives the adapter whatever list the latest
		 // broadcast stored, then stops the spinner through the handler.
		 mListNotifications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
	        {

	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView)
	            {
	            	adapter.setNotification(mNotifItems);
	            	mHandler.sendEmptyMessage(MSG_STOP_REFRESH);
	            }
	        });
	}
	
	private void disableNotificationView() {
		mTxtNotification.setVisibility(View.GONE);
	}
	
	private void enableNotificationView() {
		mTxtNotification.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Counts of 0 or less hide the badge. For example, a count of 3 shows the text "3".
	 */
	private void updateNotificationBadgeCount(int count) {
		if (count > 0) {
			enableNotificationView();
			
			mTxtNotification.setText(String.valueOf(count));
		} else {
			disableNotificationView();
		}
	}
	
	/**
	 * Keeps the notification for later steps, then picks the endpoint. A comment_like action, in
	 * any letter case, asks for comment detail; every other action asks for message detail. Both
	 * are keyed by content id. Without a connection, it shows an error dialog and sends nothing.
	 */
	private void getMessageDetail(VsmartNotificationSocialStream stream){
		this.stream = stream;
		String URL = "";
		if(stream.getAction().equalsIgnoreCase("comment_like"))
			URL = VibeConstants.getCommentDetail(VibeConstants.getAPIBaseURL(mContext), String.valueOf(stream.getContent_id()));
		else
			URL = VibeConstants.getMessageDetail(VibeConstants.getAPIBaseURL(mContext), String.valueOf(stream.getContent_id()));
		
		Log.d("TEST", "GET MESSAGE URL: " + URL);
		
		if (NetworkChecker.hasInternetConnection(mContext)) {
			// Runs in the background and answers through this object's HttpClientInterface
			// callbacks, tagged with GET_NOTIFICATION_DETAIL.
			clienHelper.executeInBackground(mContext, 
					URL,
					null, null, false, false, null, this, GET_NOTIFICATION_DETAIL);
		} else {
			VibeGUIUtility.showDialog(mContext,
					mContext.getString(R.string.error_no_connection_title),
					mContext.getString(R.string.error_no_connection_message));
		}
		
	}
	/**
	 * Runs on the handler's thread once mStreamItems holds the detail. It opens the socket first
	 * so live changes reach the list while the dialog is open. It then marks the notification seen
	 * in the local database and builds a dialog whose only body is a list bound to mStreamItems.
	 * Dismissing the dialog disconnects the socket, and the next detail creates a new one.
	 */
	private void setupNotificationDetailDialog() throws Exception{
		
		setupSocketIO();
		DBNotification.updateFlagSeen(stream.getId());
		mListNotif = new ListView(mContext);
		VibeDialog dlg = new VibeDialog(mContext);
		dlg.hideButtons();
		dlg.setTitleText("Notification");
		dlg.setCancelable(true);
		dlg.setBody(mListNotif);
		
		
		// This object is the adapter's options listener, so stars, comment taps and like labels in
		// the list call back into the methods below.
		mStreamAdapter = new VSmartStreamAdapter(mContext, mStreamItems, this, false, false, null);
		mListNotif.setAdapter(mStreamAdapter);
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(mSocket != null){
					mSocket.disconnect();
				}
			}
		});
		
		if(!dlg.isShowing())
			dlg.show();
	}
	
	/**
	 * A liked star removes the user's existing like by its id; an unliked star adds a like to the
	 * item. Both requests run on their own threads, so only exceptions thrown while starting them
	 * are logged here.
	 */
	private void starClick(boolean liked, VSmartStreamItem item, VSmartStreamItem.Like like) {
		try {
			if (liked) {
				unlikePost(like.getId());
			} else {
				likePost(item.getId(), true);
			}
		} catch (Exception ex) {
			Log.d("TEST", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the progress dialog that onBeforeExecute showed for the detail request.
	 */
	@Override
	public void onAfterExecute(int reqCode) {
		if(reqCode == GET_NOTIFICATION_DETAIL){
			VibeGUIUtility.hideProgressDialog(mContext);
		}		
	}

	/**
	 * Shows a progress dialog only for the detail request.
	 */
	@Override
	public void onBeforeExecute(int reqCode) {
		if(reqCode == GET_NOTIFICATION_DETAIL){
			VibeGUIUtility.showProgressDialog(mContext, "loading...");
		}
		
	}

	@Override
	public void onHttpClientErrorException(int reqCode, Exception e) {
		if(reqCode == GET_NOTIFICATION_DETAIL){
			Log.d("TEST", "onHttpClientErrorException [VibeNotificationHandler]: " + e.getMessage());
			VibeGUIUtility.showDialog(mContext, "", e.getMessage());
		}
		
	}

	@Override
	public void onHttpClientResponse(int reqCode, JSONObject jsonObj) {
		if(reqCode == GET_NOTIFICATION_DETAIL){
			
			mStreamItems = api.getStreamItems(jsonObj);
			if(mStreamItems != null){
				mHandler.sendEmptyMessage(SETUP_NOTIF_DETAIL_DIALOG);
			}else{
				VibeGUIUtility.showDialog(mContext, "", mContext.getString(R.string.label_social_content_not_available), 
								new VibeGUIUtility.onDialogDissmissListener() {							
							@Override
							public void onDialogDissmissed() {
								 DBNotification.deleteContent(stream.getId());								
							}
						});
			}
		}
	}
	
	/**
	 * Builds a like from the stored profile and sends it on a new thread. isItem is true for
	 * stream items and false for comments. Success is silent. Failure shows the API's error
	 * message and details joined by a newline. A user id that is not numeric throws
	 * NumberFormatException inside the thread before any request is made.
	 */
	private void likePost(final long postID, final boolean isItem) {
		new Thread(){

			@Override
			public void run() {
				
				VSmartStreamItem.Like like = new VSmartStreamItem.Like(
						Long.parseLong(mProfile.getUserID()), 
						postID, 
						mProfile.getUName(),
						mProfile.getAvatarURL(),
						isItem,
						false);
				
				boolean stat = api.likePost(like);
				
				if (!stat) {
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
			
		}.start();
	}
	
	/**
	 * Same pattern as likePost, but removes a like by the like's own id. Used for both stream
	 * items and comments.
	 */
	private void unlikePost(final long likeID) {
		
		new Thread() {

			@Override
			public void run() {
				
				boolean stat = api.unlikePost(likeID);
				
				if (!stat) {
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
			
		}.start();
		
	}
	
/**
 * Reads and trims the box on the worker thread. Text that is empty or only whitespace is refused
 * with a toast, and no request is made. The comment targets mItemForComment, so showCommentDialog
 * must have run first. Success only clears the box through the handler and does not add the
 * comment to the list here.
 */
private void postComment() {
		
		// call API to post a comment
		new Thread() {
			
			@Override
			public void run() {
				String commentString = mCommentPostBox.getText().toString().trim();
				
				if (commentString.length() > 0) {
					
					VSmartStreamItem.Comment comment = new VSmartStreamItem.Comment(
																	Long.parseLong(mProfile.getUserID()), 
																	mItemForComment.getId(), 
																	commentString,
																	mProfile.getUName(),
																	mProfile.getAvatarURL(),
																	false);
					
					boolean success = api.postComment(comment);
					
					if (success) {
						mHandler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);
						
						
					} else {
						mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
						
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
					
				} else {
					
					mToastMsg = mContext.getString(R.string.msg_cannot_post_empty_comment);
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}

			}
			
		}.start();
		
	}
	
	/**
	 * Sends the new text for comment cid and reports either outcome as a toast. The local comment
	 * list is left unchanged.
	 */
	private void editComment(final long cid, final String editedString) {
		
		// call API to edit a comment
		new Thread() {
			
			@Override
			public void run() {
				boolean success = api.editComment(cid, editedString);
				
				if (success) {
					
					
					mToastMsg = mContext.getString(R.string.msg_comment_edited);
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					
				} else {
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}

			}
			
		}.start();
		
	}
	
	/**
	 * After the API confirms, removes the comment from the item whose comments are open. Then it
	 * redraws the stream list, gives the comment adapter its list again and redraws it, and
	 * finally shows a deletion toast. mItemForComment must still be in mStreamItems, because an
	 * indexOf of -1 would make get throw.
	 */
	public void deleteComment(final VSmartStreamItem.Comment comment) {
		new Thread() {

			@Override
			public void run() {
				boolean success = api.deleteComment(comment.getId());
				
				if (success) {
					
					// delete this comment from the stream item
					VSmartStreamItem item = mStreamItems.get(mStreamItems.indexOf(mItemForComment));
					
					// The contains check means a comment that is already gone, for example one
					// removed by a socket event, does not lead to remove(-1).
					if (item.getComments().contains(comment)) {
						
						item.getComments().remove(item.getComments().indexOf(comment));
					}
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
					
					mCommentAdapter.setComments(item.getComments());
					
					mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
					
					mToastMsg = mContext.getString(R.string.msg_comment_deleted);
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					
				} else {
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
			
		}.start();
	}
	
	/**
	 * Points the dialog at item, builds the dialog on first use, loads item's current comments and
	 * opens the dialog if it is not already showing.
	 */
	public void showCommentDialog(VSmartStreamItem item) {
		
		mItemForComment = item;
		
		if (mCommentDialog == null) {
			setupCommentsDialog();
		}
		mCommentAdapter.setComments(item.getComments());
		mCommentAdapter.notifyDataSetChanged();
		
		if (!mCommentDialog.isShowing())
			mCommentDialog.show();
	}
	
	/**
	 * Sizes the content to 60% of the screen width in portrait; in landscape it uses 60% of the
	 * screen height instead. For example, an 800 px high landscape screen gives 480 px. Send
	 * button clicks go to onClick, and comment actions in the list call back into this object.
	 */
	private void setupCommentsDialog() {
		
		mCommentDialog = new Dialog(mContext);
		View v = LayoutInflater.from(mContext).inflate(R.layout.vsmart_comment_dialog, null);

		int h = VibeGUIUtility.getScreenHeight(mContext);
		int w;
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				w = VibeGUIUtility.getScreenWidth(mContext);
			} else
				w = h;
		
		LinearLayout container = (LinearLayout) v.findViewById(R.id.comment_dialog_parent);
		container.setLayoutParams(new LinearLayout.LayoutParams((int) (w * 0.6),
									LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The title id is read from the com.tubb.smrv R class, not from this app's own R.
		TextView lblTitle = (TextView) v.findViewById(com.tubb.smrv.R.id.title);
		lblTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		mCommentPostBox = (EditText) v.findViewById(R.id.comment_box);
		mCommentPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
		Button btnSend = (Button) v.findViewById(R.id.comment_btn);
		btnSend.setOnClickListener(this);
		
		mCommentAdapter = new VSmartCommentsAdapter(mContext, new ArrayList<VSmartStreamItem.Comment>(), this, true);
		
		mCommentListView = (ListView) v.findViewById(R.id.comment_list_view);
		mCommentListView.setAdapter(mCommentAdapter);
		
		mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mCommentDialog.setContentView(v);
		// A colour of 0 is fully transparent, so only the inflated layout is drawn.
		mCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	/**
	 * Connects to the domain base URL on port 8000. The connect, message, error and disconnect
	 * callbacks only log. Each argument of a notification event is parsed on its own, its JSON
	 * nulls are replaced and its users are read, and a non-empty result is merged on the handler's
	 * thread. A failure while creating the socket is logged, and the dialog then gets no live
	 * updates.
	 */
	private void setupSocketIO(){
		
		 try{
			 String sockURL = VibeConstants.getDomainBaseURL(mContext) + ":8000";
	        
			 Log.d("TEST2", "++++++++++ Socket URL:" + sockURL);
			 
			 mSocket = new SocketIO (sockURL);
			 mSocket.connect(new IOCallback(){

				@Override
				public void onMessage(JSONObject json, IOAcknowledge ack) {
					try {
						Log.d("TEST2", "++++++++++ Server said:" + json.toString(2));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onMessage(String data, IOAcknowledge ack) {
					Log.d("TEST2", "++++++++++ Server said: " + data);
					
				}

				@Override
				public void onError(SocketIOException socketIOException) {
					Log.d("TEST2", "++++++++++ Error occured");
					socketIOException.printStackTrace();
				}

				@Override
				public void onDisconnect() {
					Log.d("TEST2", "++++++++++ Connection terminated.");
				}

				@Override
				public void onConnect() {
					Log.d("TEST2", "++++++++++ Connection established");
				}

				@Override
				public void on(String event, IOAcknowledge ack, Object... args) {
					
					Log.d("TEST2", "++++++++++ Server triggered event '" + event + "'");
					Log.d("TEST2","++++++++++ args.length: " + args.length);
					Log.d("TEST2", "++++++++++ args: " + args );
					
					// Other events, and notification events without arguments, are ignored.
					if (event.equalsIgnoreCase("notification") && args.length > 0) {
						for(int i=0; i < args.length; i++){
							Log.d("TEST2","----------      args[" + i + "]: " + args[i]);
							try{
								// JSON nulls are replaced by empty strings after parsing
								String strJsonData = args[i].toString();
								// Each argument is turned into text and parsed again, so it must
								// be a JSON object or its string form. Anything else throws, is
								// logged, and the loop moves on to the next argument.
								JSONObject jsonData = new JSONObject(strJsonData); 
								replaceJsonNulls(jsonData);
								
								final ArrayList<VSmartStreamSocketItem> items = getSocketItems(jsonData);
								if(items != null && items.size() > 0){
									// Posted to the handler so that mStreamItems and the adapters
									// change only on the handler's thread, never on the socket's
									// thread.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											try {
												updateStreamItems(items);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}catch(Exception ex){
								Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().parse: Exception *****");
								ex.printStackTrace();	
							}
							
							
						}	
					}				
				}});
			 
			 
		 }catch(Exception ex){
			 Log.d("TEST2", "********** ERROR @ setupSocketIO() **********");
			 ex.printStackTrace();
		 }
	}
	
	/**
	 * Walks objects and arrays depth-first and replaces every JSONObject.NULL with an empty string
	 * in place. For example, {"a":null,"b":[null,1]} becomes {"a":"","b":["",1]}. An object with
	 * no keys returns at once, because names() returns null for it.
	 */
	private static void replaceJsonNulls(Object node) throws JSONException {
		if (node instanceof JSONObject) {
			JSONObject obj = (JSONObject) node;
			JSONArray names = obj.names();
			if (names == null)
				return;
			for (int i = 0; i < names.length(); i++) {
				String key = names.getString(i);
				Object value = obj.get(key);
				if (value == JSONObject.NULL)
					obj.put(key, "");
				else
					replaceJsonNulls(value);
			}
		} else if (node instanceof JSONArray) {
			JSONArray arr = (JSONArray) node;
			for (int i = 0; i < arr.length(); i++) {
				Object value = arr.get(i);
				if (value == JSONObject.NULL)
					arr.put(i, "");
				else
					replaceJsonNulls(value);
			}
		}
	}
	
	/**
	 * Reads each entry of the users array into a socket item. Because nulls have already become
	 * empty strings, an empty group, parent or emoticon id becomes 0. avatar, icon_url and
	 * thumb_img are prefixed with the domain base URL. is_deleted is true only for the number 1,
	 * and is_image and is_video only for "yes" in any letter case. A missing key or a bad number
	 * aborts the whole batch and returns null. Entries equal to one already collected are dropped.
	 */
	private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject jsonData){
		try {

			JSONArray data = jsonData.getJSONArray("users");
			
			JSONObject result;
			ArrayList<VSmartStreamSocketItem> items = new ArrayList<VSmartStreamSocketItem>();
			for (int i = 0; i < data.length(); i++) {
				result = data.getJSONObject(i);
				long id = result.getLong("id");
				long user_id = result.getLong("user_id");
				long group_id = !result.get("group_id").equals("") ? result.getLong("group_id") : 0; 
				long parent_id = !result.get("parent_id").equals("") ? result.getLong("parent_id") : 0; 
				long emoticon_id = !result.get("emoticon_id").equals("") ? result.getLong("emoticon_id") : 0; 
				String message = !result.getString("message").equals(JSONObject.NULL) ? result.getString("message") : "";
				String avatar = VibeConstants.getDomainBaseURL(mContext) + result.getString("avatar");
				String first_name = result.getString("first_name");
				String last_name = result.getString("last_name");
				String type = !result.getString("type").equals(JSONObject.NULL) ? result.getString("type") : "";
				String date_created = result.getString("date_created");
				String date_modified = result.getString("date_modified");
				String icon_url = !result.getString("icon_url").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(mContext) + result.getString("icon_url") : "";
				String msg_type = !result.getString("msg_type").equals(JSONObject.NULL) ? result.getString("msg_type"): "";
				String title = !result.getString("title").equals(JSONObject.NULL) ? result.getString("title") : "";
				String description =  !result.getString("description").equals(JSONObject.NULL) ? result.getString("description") : "";
				String canonicalUrl = !result.getString("canonicalUrl").equals(JSONObject.NULL) ? result.getString("canonicalUrl"): "";
				String thumb_img = !result.getString("thumb_img").equals(JSONObject.NULL) ? VibeConstants.getDomainBaseURL(mContext) + result.getString("thumb_img") : "";
				String image =  !result.getString("image").equals(JSONObject.NULL) ? result.getString("image") : "";
				String url =  !result.getString("url").equals(JSONObject.NULL) ? result.getString("url") : "";
				String icon_text =  !result.getString("icon_text").equals(JSONObject.NULL) ? result.getString("icon_text") : "";
				boolean is_deleted = result.getInt("is_deleted") == 1 ? true : false;
				boolean is_image = !result.getString("is_image").equals(JSONObject.NULL) ? result.getString("is_image").equalsIgnoreCase("yes") : false;
				boolean is_video = !result.getString("is_video").equals(JSONObject.NULL) ? result.getString("is_video").equalsIgnoreCase("yes") : false;
				
				
				VSmartStreamSocketItem item = new VSmartStreamSocketItem(id, user_id, group_id, parent_id, emoticon_id, icon_text, icon_url, 
														avatar, first_name, last_name, message, type, msg_type, description, canonicalUrl,
														thumb_img, image, title, url, date_modified, date_created, is_video, is_image, is_deleted);
	
				Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + items.contains(item));
				if(!items.contains(item))
					items.add(item);
			}
			
			return items;
			
		}catch(Exception ex){
			Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
			ex.printStackTrace();	
		}
		
		return null;
	}
	
	/**
	 * Converts a message event into a stream item with empty like, comment and URL lists and
	 * today's date formatted by DateHelper.dF_DAY. Only items already in mStreamItems are
	 * affected: a deleted one is removed, and any other replaces the existing entry along with
	 * those empty lists. A message not yet in the list changes nothing.
	 */
	private void addSocketItemToMessages(VSmartStreamSocketItem socketItem){
		VSmartStreamItem streamItem = new VSmartStreamItem(
                socketItem.getId(), socketItem.getUserId(), socketItem.getGroupId(), socketItem.getEmoticonId(),
        		0, socketItem.getTitle(), socketItem.getMessage(), socketItem.getAvatar(), "", socketItem.getFirstName(),
        		socketItem.getLastName(), socketItem.getDateCreated(), socketItem.getDateModified(),
        		DateHelper.dF_DAY.format(new Date()), socketItem.getIconUrl(),
        		socketItem.getIconText(), false, socketItem.isDeleted(), false, new ArrayList<VSmartStreamItem.Like>(),
        		new ArrayList<VSmartStreamItem.Comment>(), new ArrayList<VSmartStreamItem.UrlData>());
		
		
		streamItem.setSocketItem(socketItem);
		
		if(!mStreamItems.contains(streamItem)){
			Log.d("TEST", "----->>>>> DO NOT EXIST!!!!");
		}else{
			Log.d("TEST", "----->>>>> EXIST!!!!");
			if(streamItem.isDeleted())
				mStreamItems.remove(mStreamItems.indexOf(streamItem));
			else 
			mStreamItems.set(mStreamItems.indexOf(streamItem), streamItem);
		}
	}
	
	/**
	 * Applies each socket item in order, according to its type; any other type is ignored. The
	 * adapter then gets the whole list again and the handler redraws it, even when nothing
	 * matched.
	 */
	private void updateStreamItems(ArrayList<VSmartStreamSocketItem> items){
		
		for(VSmartStreamSocketItem socketItem : items){
			//check if type is 'message' or 'comment'
			if(socketItem.getType().equalsIgnoreCase("message")){
				addSocketItemToMessages(socketItem);			
			}else if(socketItem.getType().equalsIgnoreCase("comment")){
				//if comment add to message comments
				addSocketItemToComments(socketItem);
			}else if(socketItem.getType().equalsIgnoreCase("message_likes")){
				//if message likes add to message postlikes
				updateMessageLikes(socketItem);			
			}else if(socketItem.getType().equalsIgnoreCase("comment_likes")){
				//if comment_likes add to comments' likes
				updateCommentLikes(socketItem);			
			}
				
		}
		
		Log.d("TEST", "----->>>>> mStreamItems2: " + mStreamItems.size());
		Log.d("TEST", " ");
		mStreamAdapter.setStreamItems(mStreamItems);
		mHandler.sendEmptyMessage(RERESH_VIEW);
	}
	
	/**
	 * Searches with a bare stream item that holds only the parent id, so the lookup relies on
	 * VSmartStreamItem's equals matching such a key. A comment for a message not in mStreamItems
	 * is dropped. A new comment that is not deleted is appended, and the comment adapter, when
	 * present, gets the list again. An existing comment is removed when deleted or replaced in
	 * place otherwise, and the adapter is not given the list in that branch.
	 */
	private void addSocketItemToComments(VSmartStreamSocketItem socketItem){
		 VSmartStreamItem stream = new VSmartStreamItem();
		 stream.setId(socketItem.getParentId());
		 VSmartStreamItem.Comment searchComment = new VSmartStreamItem.Comment(
				 								socketItem.getId(), socketItem.getUserId(), socketItem.getParentId(), socketItem.getMessage(),
				 								socketItem.getDateCreated(), socketItem.getDateModified(), "", socketItem.getAvatar(),
				 								socketItem.getFirstName(), socketItem.getLastName(), DateHelper.dF_DAY.format(new Date()), 
				 								new ArrayList<VSmartStreamItem.Like>(),  socketItem.isDeleted(), false);
		 if(mStreamItems.indexOf(stream) < 0)
			 return;
		 if(!mStreamItems.get(mStreamItems.indexOf(stream)).getComments().contains(searchComment)){
			 Log.d("TEST", "----->>>>> COMMENT DO NOT EXIST!!!!");
			 if(searchComment.isDeleted())
				 mStreamItems.get(mStreamItems.indexOf(stream)).getComments().remove(
						 searchComment);
			 else{
				 mStreamItems.get(mStreamItems.indexOf(stream)).getComments().add(searchComment);
				 Log.d("TEST", "----->>>>> COMMENT ADDED TO STREAM ITEM!!!!");
			 }
			 // the comment dialog (and its adapter) exists only once it has been opened
			 if (mCommentAdapter != null) {
				 mCommentAdapter.setComments(mStreamItems.get(mStreamItems.indexOf(stream)).getComments());
				 mHandler.sendEmptyMessage(RERESH_COMMENT);
			 }
		 }else{
			 Log.d("TEST", "----->>>>> COMMENT EXIST!!!!");
			 if(searchComment.isDeleted())
				 mStreamItems.get(mStreamItems.indexOf(stream)).getComments().remove(
						 mStreamItems.get(mStreamItems.indexOf(stream)).getComments().indexOf(searchComment));
			 else{
				 int index = mStreamItems.get(mStreamItems.indexOf(stream)).getComments().indexOf(searchComment);
				 mStreamItems.get(mStreamItems.indexOf(stream)).getComments().set(index, searchComment);
			 }
		 }
		 
		
	}
	
	/**
	 * Updates the likes of the comment whose id is the event's parent id, in the first stream item
	 * that contains that comment. A deleted like with the same id is removed, and an event that is
	 * not deleted adds a like with placeholder user type and user name. The comment dialog is
	 * refreshed only when it is showing that same stream item.
	 */
	private void updateCommentLikes(VSmartStreamSocketItem socketItem){
		VSmartStreamItem.Comment socketComment = new VSmartStreamItem.Comment();
		socketComment.setId(socketItem.getParentId());
		for(VSmartStreamItem stream : mStreamItems){
			ArrayList<VSmartStreamItem.Comment> streamComments = stream.getComments();
			if(streamComments.contains(socketComment)){
				ArrayList<VSmartStreamItem.Like> commentLikes = streamComments.get(streamComments.indexOf(socketComment)).getCommentLikes();
				boolean isOnLikes = false;
				for(VSmartStreamItem.Like like : commentLikes){
					if(like.getId() == socketItem.getId()){
						if(socketItem.isDeleted()){
							// break follows the remove at once, so the for-each iterator is never
							// advanced after the list has changed.
							commentLikes.remove(like);
							isOnLikes = true;
						}
						break;
					}
				}
				if(!isOnLikes && !socketItem.isDeleted())
					commentLikes.add(new VSmartStreamItem.Like(socketItem.getId(), socketItem.getUserId(), socketItem.getParentId(), "no usertype",
							socketItem.getDateCreated(), socketItem.getDateModified(), "no username", socketItem.getAvatar(), 
							socketItem.getFirstName(), socketItem.getLastName(), false, false));
				
				
				if(this.mItemForComment != null && mCommentDialog != null
						&& this.mItemForComment.getId() == stream.getId() && mCommentDialog.isShowing()){
					mCommentAdapter.setComments(streamComments);
					mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
				}
				break;
			}
			
		}
	}
	
	/**
	 * Finds the message by parent id. A deleted event removes post likes that have the event's id;
	 * any other event appends the new like, built with empty user type and user name. The
	 * people-who-like dialog, if showing, gets the updated list on the UI thread.
	 */
	private void updateMessageLikes(VSmartStreamSocketItem socketItem){
		VSmartStreamItem stream = new VSmartStreamItem();
		stream.setId(socketItem.getParentId());
		final int streamIndex = mStreamItems.indexOf(stream);
		if (streamIndex < 0)
			return;
		final VSmartStreamItem.Like socketLike = new VSmartStreamItem.Like(
				socketItem.getId(), socketItem.getUserId(), socketItem.getParentId(), "", socketItem.getDateCreated(),
				socketItem.getDateModified(), "", socketItem.getAvatar(), socketItem.getFirstName(),
				socketItem.getLastName(), false, socketItem.isDeleted());
		
		 
		 if(socketLike.isDeleted()){
			 for(int i = 0; i < mStreamItems.get(streamIndex).getPostLikes().size(); i++){
				 if(mStreamItems.get(streamIndex).getPostLikes().get(i).getId() == socketLike.getId())
					 mStreamItems.get(streamIndex).getPostLikes().remove(i);
			 }
		 } else{
			 mStreamItems.get(streamIndex).getPostLikes().add(socketLike);
		 }
		 
		 ((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(peopleDlg != null && peopleDlg.isShowing()){
					peopleLikeAdapter.setLikeItems(mStreamItems.get(streamIndex).getPostLikes());
				}		
			}
		});
	}
	
	/**
	 * Stream-item adapter callbacks pass straight to the matching methods. The note, delete and
	 * edit callbacks below do nothing.
	 */
	@Override
	public void onStarClicked(boolean liked, VSmartStreamItem item, VSmartStreamItem.Like like) {
		starClick(liked, item, like);
	}
	
	@Override
	public void onCommentClicked(VSmartStreamItem item) {
		showCommentDialog(item);
	}
	
	@Override
	public void onCommentDeleted(VSmartStreamItem.Comment comment) {
		deleteComment(comment);
	}
	
	@Override
	public void onItemAddToNoteClicked(VSmartStreamItem item) {
		
	}

	@Override
	public void onItemDeleteClicked(VSmartStreamItem item) {
		
	}

	@Override
	public void onItemEditClicked(VSmartStreamItem item) {
		
	}

	/**
	 * A star on a comment either unlikes it by the like's id or likes the comment's id with isItem
	 * set to false.
	 */
	@Override
	public void onStarClicked(boolean liked, VSmartStreamItem.Comment comment, VSmartStreamItem.Like like) {
		if (liked) {
			unlikePost(like.getId());
		} else {
			likePost(comment.getId(), false);
		}
	}

	/**
	 * Only the send button is handled. It posts a new comment only while mEditedComment is null.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.comment_btn:
				if (mEditedComment == null) {
					postComment();
				}
		}
	}

	/**
	 * Edits go straight to the API with the comment id and the new text.
	 */
	@Override
	public void onEditClicked(long cid, String editedString) {
		editComment(cid, editedString);
	}

	/**
	 * Builds a new two-column dialog on every call to list the given likes. updateMessageLikes
	 * gives peopleLikeAdapter a new list while the dialog stays open.
	 */
	private void showPeopleLikeDialog(ArrayList<VSmartStreamItem.Like> likeItems) {
		
		peopleLikeAdapter = new VsmartPeopleLikeAdapter(mContext, new ArrayList<VSmartStreamItem.Like>());
		
		peopleDlg = new VibeDialog(mContext);
		peopleDlg.hideButtons();
		peopleDlg.setCancelable(true);
		peopleDlg.setTitleText(mContext.getString(R.string.label_people_who_likes));
		
		GridView gv = new GridView(mContext);
		gv.setNumColumns(2);
		gv.setPadding(5, 5, 5, 5);
		gv.setVerticalSpacing(7);
		gv.setHorizontalSpacing(7);
		
		gv.setAdapter(peopleLikeAdapter);
		
		peopleDlg.setBody(gv);
		
		peopleLikeAdapter.setLikeItems(likeItems);
		
		if (!peopleDlg.isShowing())
			peopleDlg.show();
	}
	
	@Override
	public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likeItems) {
		showPeopleLikeDialog(likeItems);
	}
	
	/**
	 * Pairs with the registration in setupData. Android throws IllegalArgumentException for a
	 * receiver that is not registered, so call this at most once, and only on an instance built
	 * with the two-argument constructor.
	 */
	public void unregisterNotifReceiver(){
		mContext.unregisterReceiver(notif_receiver);
	}
}
