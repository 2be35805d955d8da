/*
 * Drives the notification UI of an Activity: a badge count, a pull-to-refresh popup list, a post
 * detail dialog and a comment dialog, all kept in step with notification lists that arrive by
 * local broadcast. Tapping an entry either fetches the referenced post through NotificationAPI or
 * switches to another module. NotificationAPI reports back through onBeforeExecute,
 * onHttpClientResponse and onAfterExecute. Likes, comments and edits run on worker threads through
 * VSmartStreamAPI and then re-fetch the post, and any view work from other threads goes through
 * mHandler messages. Socket.IO events can patch mStreamItems, comments and likes in place, and
 * unregisterNotifReceiver is the only place the receiver registered during construction is
 * released.
 */
package org.velvalio.vsmart.module.notification_v2_5;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.activity.VibeVSmartSchoolStreamActivity;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter;
import org.velvalio.vibereader.view.adapter.VsmartPeopleLikeAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModuleFactory;
import org.velvalio.vsmart.module.dashboard.DashboardModule;

import symevia.helper.datehelper.DateHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;


/**
 * Serves as the NotificationAPI HTTP callback, the option listener of the stream adapter, the
 * comment-action listener of the comment adapter and the click listener of the comment dialog's
 * post button, so all of those paths converge on this one object's fields.
 */
public class NotificationHandler implements HttpClientInterface,
        VSmartStreamAdapter.IStreamOptionsListener,
        VSmartCommentsAdapter.IComment,
        View.OnClickListener {
    private static final String TAG = "NotificationHandler";
    /**
     * Cast to Activity in many places, so it must be an Activity whose layout contains the
     * settings bar views; any other Context fails during construction.
     */
    private Context mContext;
    /**
     * Badge view inside the settings bar; it is hidden whenever the count is zero or below.
     */
    private TextView mTxtNotification;
    /**
     * Built once during setup and reused; its list shows mStreamItems through mStreamAdapter.
     */
    private VibeDialog mNotifDetailDialog;

    /**
     * Replaced wholesale by each broadcast rather than appended to; the id of its last element
     * serves as the paging cursor for loading more.
     */
    private ArrayList<Notification> mNotifItems;
    /**
     * Replaced by each GET_COMMENT_DETAIL response, then edited in place by comment deletion and
     * socket updates; adapters that hold it must be handed the new reference after each
     * replacement.
     */
    private ArrayList<VSmartStreamItem> mStreamItems;


    /**
     * Null when the two-argument constructor is used, in which case module redirects restart the
     * home Activity instead of swapping the module in place.
     */
    private DashboardModule.OnHomeActivityListener mHomeCallback = null;
    /**
     * Asked to broadcast the notification list again after a seen flag or a new page is stored.
     */
    private NotificationListener mNotificationListener = null;

    private VSmartStreamAPI streamAPI;
    private VibeVSmartProfile mProfile;
    private ListView mListNotif;
    private VSmartStreamAdapter mStreamAdapter;
    /**
     * Written by the receiver and read when UPDATE_NOTIF_COUNT is handled, so the badge shows the
     * latest broadcast value.
     */
    private int mNotificationCount = 0;
    private PullToRefreshListView mListNotifications;
    private VSmartCommentsAdapter mCommentAdapter;
    private EditText mCommentPostBox;
    private ListView mCommentListView;
    private Dialog mCommentDialog;
    /**
     * onClick posts a new comment only while this is null.
     */
    private VSmartStreamItem.Comment mEditedComment;
    /**
     * The post whose comments the comment dialog shows; postComment and deleteComment act on it.
     */
    private VSmartStreamItem mItemForComment;
    /**
     * Message codes for mHandler; one switch dispatches all of them, so each value must stay
     * distinct, including the two larger codes below.
     */
    private static final int UPDATE_NOTIF_COUNT = 2;
    private static final int MSG_SHOW_NOTIF_DETAIL_DIALOG = 3;
    private static final int MSG_SHOW_TOAST = 4;
    private static final int MSG_REFRESH_LISTVIEW = 5;
    private static final int MSG_POST_COMMENT_SUCCESS = 7;
    private static final int MSG_REFRESH_COMMENT_LIST = 8;
    private static final int MSG_STOP_REFRESH = 9;
    private static final int MSG_GET_COMMENT_DETAIL = 10;
    private static final int RERESH_COMMENT = 1012;
    private static final int RERESH_VIEW = 1011;
    /**
     * The most recently tapped notification, null until the first tap; the seen handling, the
     * MSG_GET_COMMENT_DETAIL re-fetch and the broadcast update check all read it.
     */
    private Notification mNotification;
    /**
     * Set by a successful post and cleared at MSG_REFRESH_COMMENT_LIST, so only the refresh that
     * follows a new comment scrolls to the bottom.
     */
    private boolean isNewComment;
    private NotificationAPI notificationAPI;
    /**
     * Local store used for seen flags and for saving fetched notification pages.
     */
    private NotificationDB DBNotification;
    /**
     * Popup holding the notification list; it is inflated once and shown again on each
     * showNotificationList call.
     */
    private PopupWindow popWdw;
    private NotificationListAdapter notificationListAdapter;
    /**
     * Inline spinner shown only while a GET_MORE_NOTIFICATIONS request is running.
     */
    private ProgressBar loadProgress;
    private VsmartPeopleLikeAdapter peopleLikeAdapter;
    /**
     * Rebuilt on each like-label click; updateMessageLikes refreshes its adapter while it is
     * showing.
     */
    private VibeDialog peopleDlg;
    private SocketIO mSocket;
    /**
     * The value of firstVisibleItem + visibleItemCount when the bottom was last reached; a
     * repeated value means the same bottom position, so no new page request is made.
     */
    private int preLast;

    /**
     * Order matters here: the badge view must exist before setupData hides it, and both lists must
     * exist before setupData hands them to their adapters.
     */
    public NotificationHandler(Context context, DashboardModule.OnHomeActivityListener callback, NotificationListener listener) {
        this.mContext = context;
        this.mHomeCallback = callback;
        this.mNotificationListener = listener;
        this.mProfile = new VibeVSmartProfile(mContext);
        this.streamAPI = new VSmartStreamAPI(mContext);
        this.notificationAPI = new NotificationAPI(mContext, this);
        this.DBNotification = new NotificationDB();
        // Fails at once if the Activity layout lacks the settings bar, so construction needs that
        // layout already set.
        this.mTxtNotification = setNotifView();
        mNotifItems = new ArrayList<>();
        mStreamItems = new ArrayList<>();
        // Builds the views and registers the receiver, so broadcasts can arrive as soon as the
        // constructor returns.
        setupData();
    }

    /**
     * Leaves mHomeCallback null; redirects then restart the home Activity instead of swapping the
     * module in place.
     */
    public NotificationHandler(Context context, NotificationListener listener) {
        this.mContext = context;
        this.mNotificationListener = listener;
        this.mProfile = new VibeVSmartProfile(mContext);
        this.streamAPI = new VSmartStreamAPI(mContext);
        this.notificationAPI = new NotificationAPI(mContext, this);
        this.DBNotification = new NotificationDB();
        this.mTxtNotification = setNotifView();
        mNotifItems = new ArrayList<>();
        mStreamItems = new ArrayList<>();
        setupData();
    }

    /**
     * The views and dialogs are built before the receiver is registered because onReceive touches
     * mListNotifications and mNotifDetailDialog.
     */
    private void setupData() {
        disableNotificationView();
        setupNotificationList();
        setupNotificationDetailDialog();
        setupCommentsDialog();
        // A failed registration is printed and swallowed, which leaves the handler working but
        // without live count or list updates.
        try {
            // Only broadcasts with exactly this action string reach notif_receiver.
            IntentFilter notifFilter = new IntentFilter("org.velvalio.vsmart");
            // From API 33 on, the platform requires an exported flag; RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(notif_receiver, notifFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(notif_receiver, notifFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from lwr_bar_settings to rel_bar_settings to notif_count; a missing view here throws
     * NullPointerException.
     */
    private TextView setNotifView() {
        View rl = ((Activity)mContext).findViewById(R.id.lwr_bar_settings);
        RelativeLayout rl1 = (RelativeLayout) rl.findViewById(R.id.rel_bar_settings);
        return (TextView) rl1.findViewById(R.id.notif_count);
    }

    private void setupNotificationList(){
        LayoutInflater layoutInflater = LayoutInflater.from(((Activity)mContext).getBaseContext());
        View popupView = layoutInflater.inflate(R.layout.notification_list, null, false);
        // The popup has a fixed size of 400 by 500 pixels and takes focus, so key events go to it
        // while it is open.
        popWdw = new PopupWindow(popupView, 400, 500, true);
        View pview = popWdw.getContentView();
        this.notificationListAdapter = new NotificationListAdapter(mContext);
        mListNotifications = (PullToRefreshListView)pview.findViewById(R.id.notification_list);
        this.loadProgress = (ProgressBar)pview.findViewById(R.id.scan_progress);
        mListNotifications.setAdapter(notificationListAdapter);
        mListNotifications.setOnItemClickListener(onNotifClicked);

        // Hands the current list reference to the adapter; later replacements of mNotifItems need
        // another setNotification call to show.
        notificationListAdapter.setNotification(mNotifItems);
        // PopupWindow dismisses on outside touches only when a background drawable is set, so this
        // pairs with setOutsideTouchable below.
        popWdw.setBackgroundDrawable(new BitmapDrawable());
        popWdw.setOutsideTouchable(true);
        popWdw.setFocusable(true);
        popWdw.setAnimationStyle(R.anim.fadein);

        // Pull-to-refresh does no fetch: it rebinds the latest broadcast list and then ends the
        // refresh indicator.
        mListNotifications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                notificationListAdapter.setNotification(mNotifItems);
                // Ending the refresh goes through the handler, so it runs on a later pass of the
                // looper after onRefresh has returned.
                mHandler.sendEmptyMessage(MSG_STOP_REFRESH);

            }
        });

        mListNotifications.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with 20 rows, firstVisibleItem 14 and 6 visible, the last visible
                // position is 19, which equals 20 - 1, so the bottom counts as reached.
                if (view.getLastVisiblePosition() == totalItemCount - 1)
                {
                        // Continuing the example, the sum 20 differs from preLast (initially 0),
                        // so one page is requested; further scroll events at the same bottom give
                        // 20 again and are skipped until the list grows.
                        if(preLast!=firstVisibleItem+visibleItemCount)
                        {
                            Log.d(TAG, "onScroll Last is Visible ");
                            // An empty list sends no request, since there is no last id to page
                            // from.
                            if (mNotifItems.size() > 0) {
                                notificationAPI.getMoreNotifications(mProfile.getUserID(),
                                        mNotifItems.get(mNotifItems.size() - 1).getId());
                            }
                        }

                        // Recorded every time the bottom is visible, whether or not a request was
                        // sent.
                        preLast = firstVisibleItem + visibleItemCount;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Rebinds first, because the receiver only updates the adapter while the list is visible.
     */
    public void showNotificationList(){
        notificationListAdapter.setNotification(mNotifItems);
        // Anchors at the bottom-right of the settings bar with offsets of 10 and 50 pixels.
        popWdw.showAtLocation((View) ((Activity)mContext).findViewById(R.id.lwr_bar_settings), Gravity.BOTTOM|Gravity.RIGHT,10,50);
    }
    private void disableNotificationView() {
        mTxtNotification.setVisibility(View.GONE);
    }

    private void enableNotificationView() {
        mTxtNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the popup before handling the tap, so any dialog or module switch that follows is
     * not covered by it.
     */
    private AdapterView.OnItemClickListener onNotifClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            popWdw.dismiss();
            Notification item = (Notification)parent.getItemAtPosition(position);
            onNotifClicked(item);
        }
    };

    /**
     * Each broadcast carries the complete list and the unseen count in its extras; a broadcast
     * without extras is ignored.
     */
    private BroadcastReceiver notif_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The field now points to the bundle's list, so adapters holding the old list keep
                // old content until they are given this one.
                mNotifItems = bundle.getParcelableArrayList("notif_list");
                mNotificationCount = bundle.getInt("notif_count");
                mHandler.sendEmptyMessage(UPDATE_NOTIF_COUNT);
                // The popup adapter is refreshed only while it is visible; showNotificationList
                // rebinds when the popup opens next.
                if(mListNotifications.isShown()){
                    notificationListAdapter.setNotification(mNotifItems);
                }
                // While the detail dialog is open, a new list that still mentions the shown post
                // triggers a re-fetch, so likes and comments made elsewhere appear.
                if(mNotifDetailDialog.isShowing()){
                    if(notifDetailDialogHasUpdate()){
                        notificationAPI.getCommentDetail(mNotification.getReference_id());
                    }
                }
            }
        }
    };

    /**
     * All view work from worker threads, socket callbacks and the receiver is funnelled through
     * this handler; it binds to the Looper of the thread that constructs the object.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NOTIF_COUNT:
                    updateNotificationBadgeCount(mNotificationCount);
                    break;
                case MSG_SHOW_NOTIF_DETAIL_DIALOG:
                    showNotificationDetailDialog();
                    break;

                case MSG_SHOW_TOAST:
                    VibeGUIUtility.showToast(mContext, (String) msg.obj);
                    break;

                // Performs the same work as RERESH_VIEW.
                case MSG_REFRESH_LISTVIEW:
                    mStreamAdapter.notifyDataSetChanged();
                    mListNotifications.onRefreshComplete();
                    break;
                case MSG_POST_COMMENT_SUCCESS:
                    mCommentPostBox.setText("");
                    break;

                // Rebinds the comment list, and after a new comment scrolls to its last row so the
                // new comment is visible.
                case MSG_REFRESH_COMMENT_LIST:
                    mCommentAdapter.notifyDataSetChanged();
                    if(isNewComment){
                        mCommentListView.setSelection(mCommentAdapter.getCount()-1);
                    }
                    // Cleared on every refresh, so a later refresh from a like or socket event
                    // does not jump to the bottom.
                    isNewComment = false;
                    break;
                case MSG_STOP_REFRESH:
                    mListNotifications.onRefreshComplete();
                    break;
                // Re-fetches the tapped post; the response path re-shows the detail dialog and
                // refreshes an open comment dialog, which is how likes, posts and edits become
                // visible.
                case MSG_GET_COMMENT_DETAIL:
                    notificationAPI.getCommentDetail(mNotification.getReference_id());
                    break;
                case RERESH_VIEW:
                    mStreamAdapter.notifyDataSetChanged();
                    mListNotifications.onRefreshComplete();
                    break;
                case RERESH_COMMENT:
                    mCommentAdapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    /**
     * Example: a count of 3 shows the badge with text "3"; a count of 0 or below hides it
     * entirely.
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
     * Every failure path of the worker threads ends here, and obtainMessage attaches the text to
     * MSG_SHOW_TOAST so the Toast is built on the handler's thread rather than the caller's.
     */
    private void sendToast(String text) {
        mHandler.obtainMessage(MSG_SHOW_TOAST, text).sendToTarget();
    }

    /**
     * mNotification is set first because the POST_SEEN_NOTIF response and the detail re-fetches
     * read it later.
     */
    private void onNotifClicked(Notification notification) {
        mNotification = notification;
        // The server is told only about unseen entries; its reply updates the stored unseen count
        // and local flag.
        if(mNotification.getIs_seen() == 0){
            notificationAPI.postSeenNotif(mNotification.getId());
        }
        // Type 1 opens the post detail by fetching its reference id; each other listed type
        // switches to the module with that same id; any other type is marked seen and nothing
        // more.
        switch (notification.getModule_type_id()){
            case 1:
                notificationAPI.getCommentDetail(notification.getReference_id());
                break;
            case 3:
                redirectToModule(notification,3);
                break;
            case 5:
                redirectToModule(notification,5);
                break;
            case 6:
                redirectToModule(notification,6);
                break;
            case 9:
                redirectToModule(notification,9);
                break;
            case 12:
                redirectToModule(notification,12);
                break;
            case 14:
                redirectToModule(notification,14);
                break;
        }
    }

    /**
     * The current module is compared with the notification's module type, not the moduleId
     * parameter; both are equal at every call here.
     */
    private void redirectToModule(Notification mNotification, int moduleId){
        // Already in that module: a toast is shown and nothing changes.
        if(mProfile.getModuleId()==mNotification.getModule_type_id()){
            Toast.makeText(mContext,mContext.getString(R.string.msg_same_module),Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the switch so the profile passed to the module factory and the restarted
        // Activity both carry the new module.
        mProfile.setModuleId(moduleId);
        // With a home callback the module is swapped in place and the switch is logged; without
        // one the home Activity is restarted with the module id.
        if (mHomeCallback != null) {
            String message = "Opened "
                    + VSmartModuleFactory.getModuleName(moduleId) + " via Android Device";
            mHomeCallback.logActivities(message, moduleId);
            mHomeCallback.changeModule(VSmartModuleFactory.getModule(moduleId, mProfile));
        }else{
            startHomeActivity(String.valueOf(moduleId));
        }
    }

    /**
     * Passes the module id as a string and the user id, then finishes the current Activity so Back
     * does not return to it; the fade pair replaces the default transition.
     */
    private void startHomeActivity(String module_type_id) {
        Intent intent = new Intent(mContext, VSmartHomeActivity.class);
        intent.putExtra("module_type_id", module_type_id);
        intent.putExtra("user_id", mProfile.getUserID());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        ((Activity) mContext).finish();
    }

    /**
     * Starts the school stream Activity only when a connection is available; offline, the
     * connection error dialog is shown instead.
     */
    private void startVSmartSchoolStreamActivity(String module_type_id) {
        if (VibeConnectionUtility.isOnline(mContext)) {
            Intent intent = new Intent(mContext, VibeVSmartSchoolStreamActivity.class);
            intent.putExtra("module_type_id", module_type_id);
            intent.putExtra("user_id", mProfile.getUserID());
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            ((Activity) mContext).finish();
        } else {
            onConnectionError();
        }
    }

    /**
     * Same pattern as startHomeActivity, aimed at the note Activity.
     */
    private void startVSmartNoteActivity(String module_type_id) {
        Intent intent = new Intent(mContext, VibeVSmartNoteActivity.class);
        intent.putExtra("module_type_id", module_type_id);
        intent.putExtra("user_id", mProfile.getUserID());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        ((Activity) mContext).finish();
    }

    /**
     * Same pattern as startHomeActivity, aimed at the bookshelf Activity.
     */
    private void startBookshelfActivity(String module_type_id) {
        Intent intent = new Intent(mContext, VibeBookshelfActivity.class);
        intent.putExtra("module_type_id", module_type_id);
        intent.putExtra("user_id", mProfile.getUserID());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        ((Activity) mContext).finish();
    }

    /**
     * Hides any progress dialog first, so the error dialog is not left under a spinner.
     */
    public void onConnectionError() {
        VibeGUIUtility.hideProgressDialog(mContext);
        VibeGUIUtility.showDialog(mContext, mContext.getString(R.string.error_no_connection_title),
                mContext.getString(R.string.error_no_connection_message));
    }

    /**
     * The detail dialog has no buttons and can be cancelled; its body is a plain ListView bound to
     * mStreamAdapter.
     */
    private void setupNotificationDetailDialog() {
        mListNotif = new ListView(mContext);
        mNotifDetailDialog = new VibeDialog(mContext);
        mNotifDetailDialog.hideButtons();
        mNotifDetailDialog.setTitleText("Notification");
        mNotifDetailDialog.setCancelable(true);
        mNotifDetailDialog.setBody(mListNotif);
        // The handler passes itself as the options listener, so star, comment and like-label taps
        // in the detail list call back here.
        mStreamAdapter = new VSmartStreamAdapter(mContext, mStreamItems, this, false, false, null);
        mListNotif.setAdapter(mStreamAdapter);
        // Dismissing does nothing extra; mNotification and mStreamItems keep their values.
        mNotifDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Runs on the handler's thread after a GET_COMMENT_DETAIL response has replaced mStreamItems.
     */
    private void showNotificationDetailDialog() {
        // The local seen flag is set on every open, regardless of the server call.
        DBNotification.updateFlagSeen(mNotification.getId());
        mStreamAdapter.setStreamItems(mStreamItems);
        mStreamAdapter.notifyDataSetChanged();
        // show() is skipped while the dialog is already open, so a re-fetch only refreshes its
        // contents.
        if (mNotifDetailDialog != null && !mNotifDetailDialog.isShowing()) {
            mNotifDetailDialog.show();
        }
        // An open comment dialog is refreshed from the new data, which is how a posted or edited
        // comment shows up.
        if(mCommentDialog != null && mCommentDialog.isShowing()){
            refreshCommentDialogData();
        }
    }

    /**
     * Same seen flag and rebinding as showNotificationDetailDialog, but without showing any
     * dialog.
     */
    private void goToApprovedLessonPlan() {
        DBNotification.updateFlagSeen(mNotification.getId());
        mStreamAdapter.setStreamItems(mStreamItems);
        mStreamAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs with onBeforeExecute: the GET_COMMENT_DETAIL request uses the modal progress dialog
     * and paging uses the inline spinner; other request ids need nothing here.
     */
    @Override
    public void onAfterExecute(int requestID) {
        switch (requestID) {
            case NotificationAPI.GET_COMMENT_DETAIL:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case NotificationAPI.GET_MORE_NOTIFICATIONS:
                loadProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the progress indicator that matches the request; POST_SEEN_NOTIF runs without one.
     */
    @Override
    public void onBeforeExecute(int requestID) {
        switch (requestID) {
            case NotificationAPI.GET_COMMENT_DETAIL:
                VibeGUIUtility.showProgressDialog(mContext, "loading...");
                break;
            case NotificationAPI.GET_MORE_NOTIFICATIONS:
                loadProgress.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * A failed comment fetch shows the exception message in a dialog; a failed page load only
     * hides the spinner; seen-flag failures are ignored.
     */
    @Override
    public void onHttpClientErrorException(int requestID, Exception exception) {
        switch (requestID) {
            case NotificationAPI.GET_COMMENT_DETAIL:
                Log.d(TAG, "onHttpClientErrorException [VibeNotificationHandler]: " + exception.getMessage());
                VibeGUIUtility.showDialog(mContext, "", exception.getMessage());
                break;
            case NotificationAPI.GET_MORE_NOTIFICATIONS:
                loadProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Dispatches NotificationAPI results by request id; an id not listed here is ignored.
     */
    @Override
    public void onHttpClientResponse(int requestID, JSONObject response) {
        switch (requestID) {
            case NotificationAPI.GET_COMMENT_DETAIL:
                // mStreamItems is replaced by the parsed list; the adapter receives it when the
                // detail dialog is shown.
                mStreamItems = streamAPI.getStreamItems(response);
                // A null result means no displayable content, so a notice dialog is shown in place
                // of the detail.
                if (mStreamItems != null) {
                    mHandler.sendEmptyMessage(MSG_SHOW_NOTIF_DETAIL_DIALOG);
                } else {
                    // The dismiss listener is empty; closing the notice changes no state.
                    VibeGUIUtility.showDialog(mContext, "", mContext.getString(R.string.label_social_content_not_available), new VibeGUIUtility.onDialogDissmissListener() {
                                @Override
                                public void onDialogDissmissed() {

                                }
                            }
                    );
                }
                break;
            // Example reply: _meta.status "Success" (compared case-insensitively) with
            // records.unseen "4" stores 4 as the unseen count, sets the local seen flag and asks
            // for a new broadcast.
            case NotificationAPI.POST_SEEN_NOTIF:
                Log.d(TAG, "onHttpClientResponse POST_SEEN_NOTIF data: " + response.toString());
                try {
                    // A missing _meta, or one that is not an object, is skipped quietly.
                    if (response.has("_meta")) {
                        if (response.get("_meta") instanceof JSONObject) {
                            JSONObject _meta = response.getJSONObject("_meta");
                            // A null status counts as failure, so nothing is stored.
                            boolean status = !_meta.isNull("status") && _meta.getString("status").equalsIgnoreCase("success");
                            if (status) {
                                JSONObject records = response.getJSONObject("records");
                                // A null unseen value is stored as 0; the value is read as a
                                // string and then parsed to an integer.
                                int unseenCount = !records.isNull("unseen")
                                        ? Integer.valueOf(records.getString("unseen"))
                                        : 0;
                                mProfile.setUnseenNotificationCount(unseenCount);
                                DBNotification.updateFlagSeen(mNotification.getId());
                                // The broadcast lets the receiver update the badge and lists, so
                                // no view is touched directly here.
                                mNotificationListener.broadcastNotification();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The page is saved locally, and the updated list reaches the UI through the broadcast
            // rather than by editing mNotifItems here.
            case NotificationAPI.GET_MORE_NOTIFICATIONS:
                DBNotification.saveNotification(mContext, response, true);
                mNotificationListener.broadcastNotification();
                loadProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Star on a post; the comment overload further down handles stars on comments.
     */
    @Override
    public void onStarClicked(boolean isRemove, VSmartStreamItem item, VSmartStreamItem.Like like) {
        starClick(isRemove, item, like);
    }

    /**
     * Opens the comment dialog on the post's own comment list.
     */
    @Override
    public void onCommentClicked(VSmartStreamItem item) {
        showCommentDialog(item);
    }

    /**
     * The add-to-note, delete and edit options are left empty, so those taps on a post have no
     * effect in this dialog.
     */
    @Override
    public void onItemAddToNoteClicked(VSmartStreamItem item) {

    }

    @Override
    public void onItemDeleteClicked(VSmartStreamItem item) {

    }

    @Override
    public void onItemEditClicked(VSmartStreamItem item) {

    }

    @Override
    public void onCommentDeleted(VSmartStreamItem.Comment comment) {
        deleteComment(comment);
    }

    @Override
    public void onEditClicked(long commentID, String editedString) {
        editComment(commentID, editedString);
    }

    /**
     * Removing a like uses the existing like's id, and adding one uses the post id with isPost
     * true; exceptions raised while starting the work are logged and dropped.
     */
    private void starClick(boolean unlike, VSmartStreamItem item, VSmartStreamItem.Like like) {
        try {
            if (unlike) {
                unlikePost(like.getId());
            } else {
                likePost(item.getId(), true);
            }
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

    /**
     * The network call runs on a new thread; on success, the post is re-fetched so counts come
     * from the server instead of being edited locally.
     */
    private void likePost(final long mID, final boolean isPost) {

        Thread pth = new Thread() {
            @Override
            public void run() {
                // The like is built from the profile, and the user id is parsed as a long, so a
                // non-numeric id fails inside the thread.
                if (streamAPI.likePost(new VSmartStreamItem.Like(Long.parseLong(mProfile.getUserID()),
                        mID,
                        mProfile.getUName(),
                        mProfile.getAvatarURL(),
                        isPost,
                        false))) {
                    // The re-fetch is requested through the handler because mNotification and the
                    // views belong to its thread.
                    mHandler.sendEmptyMessage(MSG_GET_COMMENT_DETAIL);
                }else {
                    // The text travels with the toast code, so the handler shows this text.
                    sendToast(streamAPI.getErrorMessage() + "\n"
                            + streamAPI.getErrorDetails());
                }
            }
        };
        pth.start();
    }

    /**
     * Same flow as likePost, removing the like by its id.
     */
    private void unlikePost(final long likeID) {

        Thread pth = new Thread() {
            @Override
            public void run() {
                if (streamAPI.unlikePost(likeID)) {
                    mHandler.sendEmptyMessage(MSG_GET_COMMENT_DETAIL);
                } else {
                    sendToast(streamAPI.getErrorMessage() + "\n"
                            + streamAPI.getErrorDetails());
                }
            }
        };
        pth.start();
    }

    /**
     * The post text is read inside the worker thread, trimmed, and only a non-empty text is sent
     * to mItemForComment.
     */
    private void postComment() {

        Thread pth = new Thread() {
            @Override
            public void run() {
                String msg = mCommentPostBox.getText().toString().trim();
                // Example: a text of only spaces trims to length 0 and gets the empty-comment
                // toast without any request.
                if (msg.length() > 0) {
                    if (streamAPI.postComment(new VSmartStreamItem.Comment(Long.parseLong(mProfile.getUserID()),
                            mItemForComment.getId(),
                            msg,
                            mProfile.getUName(),
                            mProfile.getAvatarURL(),
                            false))) {

                        // Set before the messages are sent so the refresh that follows the
                        // re-fetch scrolls to the new comment.
                        isNewComment=true;
                        // Handler messages run in the order sent, so the box is cleared before the
                        // re-fetch starts.
                        mHandler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);
                        mHandler.sendEmptyMessage(MSG_GET_COMMENT_DETAIL);
                    } else {
                        sendToast(streamAPI.getErrorMessage() + "\n"
                                + streamAPI.getErrorDetails());
                    }
                } else {
                    // The toast text is resolved on the worker thread and then handed to the
                    // handler.
                    sendToast(mContext.getString(R.string.msg_cannot_post_empty_comment));
                }
            }
        };
        pth.start();
    }

    /**
     * The edit runs on a new thread; on success a confirmation toast is shown and the post is
     * re-fetched to show the new text.
     */
    private void editComment(final long mCommentID, final String editedString) {

        Thread pth = new Thread() {
            @Override
            public void run() {
                if (streamAPI.editComment(mCommentID, editedString)) {

                    sendToast(mContext.getString(R.string.msg_comment_edited));
                    mHandler.sendEmptyMessage(MSG_GET_COMMENT_DETAIL);
                } else {
                    sendToast(streamAPI.getErrorMessage() + "\n"
                            + streamAPI.getErrorDetails());
                }
            }
        };
        pth.start();
    }

    /**
     * Unlike posting, a successful delete removes the comment from the local lists rather than
     * fetching again. A mItemForComment no longer in mStreamItems is left alone.
     */
    public void deleteComment(final VSmartStreamItem.Comment comment) {

        // The delete request runs off the main thread; only the list changes that follow move back
        // to it.
        Thread pth = new Thread() {
            @Override
            public void run() {
                if (streamAPI.deleteComment(comment.getId())) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The comment is removed from the copy held in mStreamItems, found
                            // through mItemForComment's position in the list.
                            int index = mStreamItems.indexOf(mItemForComment);
                            if (index >= 0) {
                                VSmartStreamItem item = mStreamItems.get(index);
                                // The contains check keeps indexOf from returning -1 into remove.
                                if (item.getComments().contains(comment)) {
                                    item.getComments().remove(item.getComments().indexOf(comment));
                                }
                                // The dialog is rebound to the item's updated list before the
                                // refresh messages below are handled.
                                mCommentAdapter.setComments(item.getComments());
                            }

                            // Both refreshes are queued on the handler and run after this runnable
                            // finishes.
                            mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW); //Refresh the stream list
                            mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                            sendToast(mContext.getString(R.string.msg_comment_deleted));
                        }
                    });
                } else {
                    sendToast(streamAPI.getErrorMessage() + "\n"
                            + streamAPI.getErrorDetails());
                }
            }
        };
        pth.start();
    }

    /**
     * Stored so postComment and deleteComment know which post the dialog belongs to.
     */
    public void showCommentDialog(VSmartStreamItem item) {
        mItemForComment = item;
        // Rebinds to this post's comments on each open, so comments from the previous post are not
        // left in the list.
        mCommentAdapter.setComments(item.getComments());
        mCommentAdapter.notifyDataSetChanged();
        // show() is skipped when the dialog is already open, so only its contents change.
        if (mCommentDialog != null && !mCommentDialog.isShowing()) {
            mCommentDialog.show();
        }
    }

    /**
     * Relies on the fetched detail placing the commented post first in mStreamItems.
     */
    private void refreshCommentDialogData() {
            mCommentAdapter.setComments(mStreamItems.get(0).getComments());
        mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
    }

    /**
     * Stars on a comment: removal uses the like id, and adding uses the comment id with isPost
     * false; both re-fetch the post on success.
     */
    @Override
    public void onStarClicked(boolean isRemove, VSmartStreamItem.Comment comment, VSmartStreamItem.Like like) {
        if (isRemove) {
            unlikePost(like.getId());
        } else {
            likePost(comment.getId(), false);
        }
    }

    /**
     * Only the post button is handled; other views that use this listener fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_btn:
                // While mEditedComment is set, tapping the button sends nothing.
                if(mEditedComment == null) postComment();
                break;
        }
    }

    /**
     * Built once; its width is set from the screen size at setup time and does not change on
     * rotation.
     */
    private void setupCommentsDialog() {

        mCommentDialog = new Dialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(R.layout.vsmart_comment_dialog, null);
        int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
        // Example: in landscape at 1280 by 800 the base is the height, 800, giving a width of 480;
        // in portrait at 800 by 1280 the base is the width, 800, also giving 480.
        int screenWidth = screenHeight;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = VibeGUIUtility.getScreenWidth(mContext);
        }

        LinearLayout parentLayout = (LinearLayout) popupView.findViewById(R.id.comment_dialog_parent);
        // The dialog takes 60 percent of the base width, and its height wraps its content.
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ((double) screenWidth * 0.6), LinearLayout.LayoutParams.WRAP_CONTENT));

        //Update fonts
        TextView txtTitle = (TextView) popupView.findViewById(R.id.title);
        txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mCommentPostBox = (EditText)popupView.findViewById(R.id.comment_box);
        mCommentPostBox.setTypeface(VibeFont.getVarelaRound(mContext));
        Button btnPostComment = (Button) popupView.findViewById(R.id.comment_btn);
        btnPostComment.setOnClickListener(this);
        // Starts empty; showCommentDialog fills it, and the handler receives delete and edit
        // callbacks as IComment.
        mCommentAdapter = new VSmartCommentsAdapter(mContext, new ArrayList<VSmartStreamItem.Comment>(), this, true);
        mCommentListView = (ListView) popupView.findViewById(R.id.comment_list_view);
        mCommentListView.setAdapter(mCommentAdapter);
        // The platform requires window features to be requested before content is set, so this
        // call must stay ahead of setContentView.
        mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCommentDialog.setContentView(popupView);
        // A transparent window lets the layout's own background and shape show instead of the
        // default dialog frame.
        mCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


    }

    /**
     * Connects to the domain base URL on port 8000; all callbacks run on the socket library's
     * threads, so view work must go through mHandler or runOnUiThread.
     */
    private void setupSocketIO() {
        try {
            String urlVsmartSocket = VibeConstants.getDomainBaseURL(mContext) + ":8000";
            Log.d(TAG, "++++++++++ Socket URL:" + urlVsmartSocket);
            // Each call builds a new SocketIO and replaces mSocket.
            mSocket = new SocketIO(urlVsmartSocket);
            mSocket.connect(new IOCallback() {
                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    try {
                        Log.d(TAG, "++++++++++ Server said:" + json.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    Log.d(TAG, "++++++++++ Server said: " + data);
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    Log.d(TAG, "++++++++++ Error occured");
                    socketIOException.printStackTrace();
                    // An error starts a new connection at once, with no delay between attempts.
                    setupSocketIO(); // Retry connection
                }

                @Override
                public void onDisconnect() {
                    Log.d(TAG, "++++++++++ Connection terminated.");
                }

                @Override
                public void onConnect() {
                    Log.d(TAG, "++++++++++ Connection established");
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    Log.d(TAG, "++++++++++ Server triggered event '" + event + "'");
                    Log.d(TAG, "++++++++++ args.length: " + args.length);
                    Log.d(TAG, "++++++++++ args: " + args);
                    // Only events named "mNotification" (in any letter case) are parsed; every
                    // argument is handled separately.
                    if (event.equalsIgnoreCase("mNotification")) {
                        if (args.length > 0) {
                            for (int i = 0; i < args.length; i++) {
                                Log.d(TAG, "----------      args[" + i + "]: " + args[i]);
                                try {
                                    // Bare nulls in the text are rewritten before parsing, so the
                                    // JSON parser accepts the payload.
                                    String jsonStr = VibeJSONString.replaceBareNulls(args[i].toString());
                                    JSONObject json = new JSONObject(jsonStr);
                                    // A parse failure in one argument is logged and the remaining
                                    // arguments are still processed.
                                    ArrayList<VSmartStreamSocketItem> socketItems = getSocketItems(json);
                                    if(socketItems != null && socketItems.size() > 0){
                                        updateStreamItems(socketItems);
                                    }
                                } catch (Exception ex) {
                                    Log.d(TAG, "***** VibeVSmartSocialStreamActivity.setupSocketIO().parse: Exception *****");
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, "********** ERROR @ setupSocketIO() **********");
            ex.printStackTrace();
        }
    }

    /**
     * Turns the "users" array of one socket payload into items; any failure returns null,
     * discarding the whole batch.
     */
    private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject main) {
        try {
            ArrayList<VSmartStreamSocketItem> items = new ArrayList<>();
            JSONArray arrJson = main.getJSONArray("users");
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject jItem = arrJson.getJSONObject(i);
                long id =  jItem.getLong("id");
                long user_id = jItem.getLong("user_id");
                // Example: a group_id of "" becomes 0, and 12 or "12" becomes 12; the same rule
                // applies to parent_id and emoticon_id.
                long group_id = !jItem.get("group_id").equals("")
                        ? jItem.getLong("group_id") : 0;
                long parent_id = !jItem.get("parent_id").equals("")
                        ? jItem.getLong("parent_id") : 0;
                long emoticon_id = !jItem.get("emoticon_id").equals("")
                        ? jItem.getLong("emoticon_id") : 0;
                String message = !jItem.getString("message").equals(JSONObject.NULL)
                        ? jItem.getString("message") : "";
                // The avatar is made absolute by prefixing the domain base URL; icon_url and
                // thumb_img are prefixed too, but image and url are kept as sent.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + jItem.getString("avatar");
                String first_name = jItem.getString("first_name");
                String last_name = jItem.getString("last_name");
                String type = !jItem.getString("type").equals(JSONObject.NULL)
                        ? jItem.getString("type") : "";
                String date_created = jItem.getString("date_created");
                String date_modified = jItem.getString("date_modified");
                String icon_url = !jItem.getString("icon_url").equals(JSONObject.NULL)
                        ? VibeConstants.getDomainBaseURL(mContext) + jItem.getString("icon_url") : "";
                String msg_type = !jItem.getString("msg_type").equals(JSONObject.NULL)
                        ? jItem.getString("msg_type") : "";
                String title = !jItem.getString("title").equals(JSONObject.NULL)
                        ? jItem.getString("title") : "";
                String descript = !jItem.getString("description").equals(JSONObject.NULL)
                        ? jItem.getString("description") : "";
                String canonicalUrl = !jItem.getString("canonicalUrl").equals(JSONObject.NULL)
                        ? jItem.getString("canonicalUrl") : "";
                String thumb_img = !jItem.getString("thumb_img").equals(JSONObject.NULL)
                        ? VibeConstants.getDomainBaseURL(mContext) + jItem.getString("thumb_img") : "";
                String image = !jItem.getString("image").equals(JSONObject.NULL)
                        ? jItem.getString("image") : "";
                String url = !jItem.getString("url").equals(JSONObject.NULL)
                        ? jItem.getString("url") : "";
                String icon_text = !jItem.getString("icon_text").equals(JSONObject.NULL)
                        ? jItem.getString("icon_text") : "";
                // Only the integer 1 marks an item deleted; is_image and is_video are true only
                // for "yes" in any letter case.
                boolean is_deleted = jItem.getInt("is_deleted") == 1;
                boolean is_image = !jItem.getString("is_image").equals(JSONObject.NULL)
                        ? jItem.getString("is_image").equalsIgnoreCase("yes") : false;
                boolean is_video = !jItem.getString("is_video").equals(JSONObject.NULL)
                        ? jItem.getString("is_video").equalsIgnoreCase("yes") : false;
                VSmartStreamSocketItem item = new VSmartStreamSocketItem(
                        id,
                        user_id,
                        group_id,
                        parent_id,
                        emoticon_id,
                        icon_text,
                        icon_url,
                        avatar,
                        first_name,
                        last_name,
                        message,
                        type,
                        msg_type,
                        descript,
                        canonicalUrl,
                        thumb_img,
                        image,
                        title,
                        url,
                        date_modified,
                        date_created,
                        is_video,
                        is_image,
                        is_deleted);
                Log.d(TAG, "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + String.valueOf(items.contains(item)));
                // Duplicates inside one payload are dropped using the equals of
                // VSmartStreamSocketItem.
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
            return items;
        } catch (Exception ex) {
            Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a stream item from the socket data with empty like, comment and URL lists and today's
     * day stamp, then applies it only to a post already in mStreamItems.
     */
    private void addSocketItemToMessages(VSmartStreamSocketItem itemToCompare) {
        VSmartStreamItem item = new VSmartStreamItem(itemToCompare.getId(),
                itemToCompare.getUserId(),
                itemToCompare.getGroupId(),
                itemToCompare.getEmoticonId(),
                0,
                itemToCompare.getTitle(),
                itemToCompare.getMessage(),
                itemToCompare.getAvatar(),
                "",
                itemToCompare.getFirstName(),
                itemToCompare.getLastName(),
                itemToCompare.getDateCreated(),
                itemToCompare.getDateModified(), DateHelper.dF_DAY.format(new Date()),
                itemToCompare.getIconUrl(),
                itemToCompare.getIconText(),
                false,
                itemToCompare.isDeleted(),
                false,
                new ArrayList<VSmartStreamItem.Like>(),
                new ArrayList<VSmartStreamItem.Comment>(),
                new ArrayList<VSmartStreamItem.UrlData>());
        item.setSocketItem(itemToCompare);
        // A post not yet in the list is only logged, never added.
        if(!mStreamItems.contains(item)){
            Log.d(TAG, "----->>>>> DO NOT EXIST!!!!");
        }else {
            Log.d(TAG, "----->>>>> EXIST!!!!");
            // A deleted post is removed; otherwise the new object takes its slot, carrying the
            // empty like and comment lists built above.
            if(item.isDeleted()){
                mStreamItems.remove(mStreamItems.indexOf(item));
            }else {
                mStreamItems.set(mStreamItems.indexOf(item), item);
            }
        }
    }

    /**
     * Applies each socket item by its type, compared case-insensitively; unknown types are
     * skipped.
     */
    private void updateStreamItems(ArrayList<VSmartStreamSocketItem> socketItems) {
        for (VSmartStreamSocketItem socketItem : socketItems) {
            if (socketItem.getType().equalsIgnoreCase("message")) {
                addSocketItemToMessages(socketItem);
            }else if (socketItem.getType().equalsIgnoreCase("comment")) {
                addSocketItemToComments(socketItem);
            }else if (socketItem.getType().equalsIgnoreCase("message_likes")) {
                updateMessageLikes(socketItem);
            }else if (socketItem.getType().equalsIgnoreCase("comment_likes")) {
                updateCommentLikes(socketItem);
            }
        }
        Log.d(TAG, "----->>>>> mStreamItems2: " + mStreamItems.size());
        Log.d(TAG, " ");
        // The list is handed back to the adapter in case mStreamItems was replaced since the
        // adapter last got it.
        mStreamAdapter.setStreamItems(mStreamItems);
        // The list refresh is posted because this runs on the socket thread.
        mHandler.sendEmptyMessage(RERESH_VIEW);
    }

    private void addSocketItemToComments(VSmartStreamSocketItem socketItem){
        // A probe carrying only the parent id is used with indexOf, so it matches only if equality
        // is by id. A parent item not in mStreamItems is skipped.
        VSmartStreamItem _streamItem = new VSmartStreamItem();
        // Only the id is set, so the probe can find the parent post through indexOf.
        _streamItem.setId(socketItem.getParentId());
        if (mStreamItems.indexOf(_streamItem) < 0) {
            return;
        }
        VSmartStreamItem.Comment _comment = new VSmartStreamItem.Comment(
                socketItem.getId(),
                socketItem.getUserId(),
                socketItem.getParentId(),
                socketItem.getMessage(),
                socketItem.getDateCreated(),
                socketItem.getDateModified(),
                "",
                socketItem.getAvatar(),
                socketItem.getFirstName(),
                socketItem.getLastName(),
                DateHelper.dF_DAY.format(new Date()),
                new ArrayList<VSmartStreamItem.Like>(),
                socketItem.isDeleted(),
                false
        );
        // A comment not yet under its post is added, or removed if it arrives marked deleted, and
        // the comment dialog is rebound to that post's comments.
        if(!mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().contains(_comment)){
            Log.d(TAG, "----->>>>> COMMENT DO NOT EXIST!!!!");
            if(_comment.isDeleted()){
                mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments()
                        .remove(mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().indexOf(_comment));
            }else {
                // Appended at the end, which keeps comments in arrival order.
                mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().add(_comment);
                Log.d(TAG, "----->>>>> COMMENT ADDED TO STREAM ITEM!!!!");
            }
            // Rebinding goes straight to the adapter, and the redraw is posted to the handler.
            mCommentAdapter.setComments(mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments());
            mHandler.sendEmptyMessage(RERESH_COMMENT);
        }else {
            Log.d(TAG, "----->>>>> COMMENT EXIST!!!!");
            // An already-listed comment is removed or replaced in its slot; this branch does not
            // rebind or refresh the comment adapter.
            if(_comment.isDeleted()){
                mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments()
                        .remove(mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().indexOf(_comment));
            }else {
                int index = mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().indexOf(_comment);
                mStreamItems.get(mStreamItems.indexOf(_streamItem)).getComments().set(index, _comment);
            }
        }
    }

    /**
     * Finds the first post that holds the liked comment, then adds or removes the like on that
     * comment's like list.
     */
    private void updateCommentLikes(VSmartStreamSocketItem socketItem) {
        // A probe holding only the parent comment id, used with contains and indexOf.
        VSmartStreamItem.Comment _comment = new VSmartStreamItem.Comment();
        _comment.setId(socketItem.getParentId());
        for (VSmartStreamItem streamItem : mStreamItems) {
            if(streamItem.getComments().contains(_comment)){
                boolean removed = false;
                ArrayList<VSmartStreamItem.Comment> comments = streamItem.getComments();
                // The like list is edited in place, so every holder of that list sees the change.
                ArrayList<VSmartStreamItem.Like> _likes = comments.get(comments.indexOf(_comment)).getCommentLikes();
                for (VSmartStreamItem.Like like : _likes) {
                    // Likes are matched by id.
                    if(like.getId() == socketItem.getId()){
                        if(socketItem.isDeleted()){
                            // Removing during the for-each loop is followed at once by break, so
                            // the iterator is never advanced after the change.
                            _likes.remove(like);
                            removed = true;
                        }
                        // Stops at the first like with this id, whether or not it was removed.
                        break;
                    }
                }
                // A like that arrives not deleted is appended with placeholder user type and user
                // name.
                if(!removed){
                    if(!socketItem.isDeleted()){
                        _likes.add(new VSmartStreamItem.Like(
                                socketItem.getId(),
                                socketItem.getUserId(),
                                socketItem.getParentId(),
                                "no usertype",
                                socketItem.getDateCreated(),
                                socketItem.getDateModified(),
                                "no username",
                                socketItem.getAvatar(),
                                socketItem.getFirstName(),
                                socketItem.getLastName(),
                                false,
                                false
                        ));
                    }
                }
                // The open comment dialog is refreshed only when it shows the same post.
                if(mCommentDialog.isShowing() && mItemForComment.getId() == streamItem.getId()){
                    mCommentAdapter.setComments(comments);
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
                }
                // Only the first post holding the comment is updated.
                break;
            }
        }
    }

    /**
     * Adds or removes a like on a post's like list and keeps an open people-like dialog in step.
     */
    private void updateMessageLikes(VSmartStreamSocketItem socketItem) {
        VSmartStreamItem _strem = new VSmartStreamItem();
        _strem.setId(socketItem.getParentId());
        // Final so the UI runnable below can capture it. A parent post not in mStreamItems is
        // skipped.
        final int streamIndex = mStreamItems.indexOf(_strem);
        if (streamIndex < 0) {
            return;
        }
        // The last argument carries the deleted flag from the socket item.
        VSmartStreamItem.Like item = new VSmartStreamItem.Like(socketItem.getId(),
                socketItem.getUserId(),
                socketItem.getParentId(),
                "",
                socketItem.getDateCreated(),
                socketItem.getDateModified(),
                "",
                socketItem.getAvatar(),
                socketItem.getFirstName(),
                socketItem.getLastName(),
                false,
                socketItem.isDeleted());
        // Removal scans the post's likes and deletes those whose id matches.
        if(item.isDeleted()){
            for (int i = 0; i < mStreamItems.get(streamIndex).getPostLikes().size(); i++) {
                if(mStreamItems.get(streamIndex).getPostLikes().get(i).getId() == item.getId()){
                    mStreamItems.get(streamIndex).getPostLikes().remove(i);
                }
            }
        }else {
            // A like that arrives not deleted is appended without a duplicate check.
            mStreamItems.get(streamIndex).getPostLikes().add(item);
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an open people-like dialog is refreshed; the post list itself is redrawn
                // later by updateStreamItems.
                if(peopleDlg != null && peopleDlg.isShowing()){
                    peopleLikeAdapter.setLikeItems(mStreamItems.get(streamIndex).getPostLikes());
                }
            }
        });
    }

    /**
     * True when the new list has any entry with the same reference id as the tapped notification,
     * which means the shown post may have changed.
     */
    private boolean notifDetailDialogHasUpdate(){
        for (Notification item : mNotifItems) {
            if(item.getReference_id() == mNotification.getReference_id()){
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a dialog listing everyone who liked the item.
     */
    @Override
    public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> likeItems) {
        showPeopleLikeDialog(likeItems);
    }

    /**
     * A new dialog and adapter are built on each call, and the adapter is kept in a field so
     * socket like updates can reach it.
     */
    private void showPeopleLikeDialog(ArrayList<VSmartStreamItem.Like> likeItems){
        peopleLikeAdapter = new VsmartPeopleLikeAdapter(mContext, new ArrayList<VSmartStreamItem.Like>());
        peopleDlg = new VibeDialog(mContext);
        peopleDlg.hideButtons();
        peopleDlg.setCancelable(true);
        peopleDlg.setTitleText(mContext.getString(R.string.label_people_who_likes));
        GridView gridView = new GridView(mContext);
        // Two columns with 5-pixel padding and 7-pixel spacing between cells.
        gridView.setNumColumns(2);
        gridView.setPadding(5,5,5,5);
        gridView.setVerticalSpacing(7);
        gridView.setHorizontalSpacing(7);
        gridView.setAdapter(peopleLikeAdapter);
        peopleDlg.setBody(gridView);
        // The adapter is bound to the grid before it receives the likes, so the grid shows them on
        // first draw.
        peopleLikeAdapter.setLikeItems(likeItems);
        if(!peopleDlg.isShowing()){
            peopleDlg.show();
        }
    }

    /**
     * The platform throws IllegalArgumentException when asked to unregister a receiver that is not
     * registered, so this must be called once, and only after registration succeeded.
     */
    public void unregisterNotifReceiver(){
        mContext.unregisterReceiver(notif_receiver);
    }
}
