/*
 * Drives a social stream screen inside a host module: it inflates the layout, hands view work to a
 * UI handler, sends every server request through a StreamAPI, and opens a socket connection for
 * live updates. onCreateView builds the UI handler first; setupData then creates the API and
 * socket handler and fires the bad-word, emotion, sticker and group requests. User actions arrive
 * through the IStreamOptionsListener callbacks and become dialogs or API calls. Every API result
 * returns to one HttpClientInterface, which switches on the action code to drive loading
 * indicators, feed parsed data to the UI handler and show status toasts. The socket needs the
 * group list, so it connects only after groups load and drops on each pause.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Module and listener in one: the UI handler is given this instance as its options listener, so
 * taps in the stream list call back into the overrides below.
 */
public class SocialStreamModule extends VSmartModule implements IStreamOptionsListener {

    /**
     * Created in setupViews and passed to the socket handler in setupData, so it must exist before
     * setupData runs.
     */
    private SocialStreamUIHandler mUIHandler;
    /**
     * Rebuilt on every setupData call and connected only once a group list is available.
     */
    private SocialStreamSocketHandler mSocketHandler;

    /**
     * Sends all requests and reports results through streamAPIInterface. It also owns the parse
     * helpers used on each response.
     */
    private StreamAPI mStreamApi;

    /**
     * Filled from the bad-words response and forwarded to the UI handler. It stays null until that
     * response arrives.
     */
    private ArrayList<BadWord> mBadWords;
    /**
     * Null from setupData until the groups response is parsed. onResume checks it to decide
     * whether a socket connection can be made yet.
     */
    private ArrayList<UserGroup> mGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("TEST", "SocialStreamModule onCreateView ***");
        try {

            view = inflater.inflate(R.layout.social_stream_module, container, false);
            // The profile header of the host is hidden while this module is shown.
            mHomeCallback.hideProfileInfo();

            setupViews();
            setupData(savedInstanceState);

            return view;
        } catch (Exception e) {

            Log.d("TEST", "SocialStreamModule onCreateView ERROR ***");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSocketHandler != null && mGroups != null) {
            // The groups are pushed again before setup so the connection always uses the latest
            // list.
            mSocketHandler.setGroups(mGroups);
            mSocketHandler.setupSocketIO();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The socket is closed on every pause. It is reopened by onResume once groups are loaded,
        // or by the groups response path started from setupData().
        mSocketHandler.disconnect();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mStreamApi = new StreamAPI(mContext, streamAPIInterface);
        mSocketHandler = new SocialStreamSocketHandler(mContext, mUIHandler);
        // Clearing the groups keeps onResume from connecting with a list left over from an earlier
        // setup.
        mGroups = null;


        mStreamApi.getBadWords();
        mStreamApi.getEmotions();
        mStreamApi.getStickers();

        // The user id is kept as a string in preferences and parsed here. A non-numeric value
        // throws NumberFormatException, which the catch in onCreateView absorbs.
        mStreamApi.getGroups(Integer.parseInt(mProfilePreference.getUserID()));
    }

    @Override
    protected void setupViews() {
        mUIHandler = new SocialStreamUIHandler(mContext, view, new ArrayList<>(), new ArrayList<>(), this);
    }

    @Override
    public void onItemEditClicked(StreamItem item) {
        mUIHandler.showEditPostDialog(item);
    }

    @Override
    public void onShowDeleteDialog(StreamItem item) {
        mUIHandler.showDeleteDialog(item);
    }

    @Override
    public void onAddToNoteClick(StreamItem item) {
        Intent showNote = new Intent(mContext, VibeVSmartNoteActivity.class);
        showNote.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        showNote.putExtra("add_stream_to_note", true);
        showNote.putExtra("stream_to_add", item.getMessage());
        this.startActivity(showNote);
    }

    @Override
    public void onStarClicked(long itemId, long likeId, boolean isStarred) {
        // The dialog opened here is closed by the like/unlike response branch or by the error
        // handler.
        VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));
        if(likeId != -1) {
            mStreamApi.postUnlikeItem(likeId);
        } else {
            // The Like is built from the current profile: user id parsed to long, item id, user
            // name, avatar URL and the star state passed in.
            mStreamApi.postLikeItem(new Like(Long.parseLong(mProfilePreference.getUserID()), itemId, mProfilePreference.getUName(), mProfilePreference.getAvatarURL(), isStarred, false));
        }
    }

    @Override
    public void onCommentClicked(StreamItem item) {
        mUIHandler.showCommentDialog(item);
    }

    @Override
    public void onLikeLabelClicked(ArrayList<Like> likes) {
        mUIHandler.showPeopleLikeDialog(likes);
    }

    @Override
    public void onLoadStreamItems(int loadingItem) {
        mStreamApi.getStreamItems(loadingItem);
    }

    @Override
    public void onCreatePost(StreamMessage msg) {
        mStreamApi.postNewMessage(msg);
    }

    @Override
    public void onDeleteItem(StreamItem item) {
        mStreamApi.postDeleteMessage(item.getId());
    }

    @Override
    public void onEditItem(long item, StreamMessage msg) {
        mStreamApi.postEditMessage(item, msg);
    }

    @Override
    public void onCommentPost(Comment comment) {
        mStreamApi.postNewComment(comment);
    }

    @Override
    public void onDeleteComment(long comment) {
        mStreamApi.postDeleteComment(comment);
    }

    @Override
    public void onShowDeleteCommentDialog(long comment) {
        mUIHandler.showDeleteDialog(comment);
    }

    @Override
    public void onEditComment(long comment, String message) {
        mStreamApi.postEditComment(comment, message);
    }

    @Override
    public void onURLPreview(StreamItem item) {
        String url;
        try {
            url = item.getUrlData().get(0).getUrl();
        } catch (Exception e) {
            url = item.getVsmartSocketItem().getUrl();
        }
        // The URL opens in whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        mHomeCallback.logActivities("Left Social Stream module via Android Device", 3);
    }

    // Action codes: 1000x are GET requests, 2000x are POST requests
    private HttpClientInterface streamAPIInterface = new HttpClientInterface() {
        // Called before a request starts. Most GET requests and a new post start the host's
        // loading indicator, which onAfterExecute stops. Deleting and editing a message show
        // nothing. Like and unlike show a blocking progress dialog. Codes without a case do
        // nothing.
        @Override
        public void onBeforeExecute(int actionCode) {
            switch (actionCode) {
                case StreamAPI.GET_BAD_WORDS:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.GET_STREAM_ITEMS:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.GET_GROUPS:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.GET_EMOTIONS:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.GET_STICKERS:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.POST_NEW_MESSAGE:
                    mHomeCallback.onLoadingStart();
                    break;
                case StreamAPI.POST_DELETE_MESSAGE:

                    break;
                case StreamAPI.POST_EDIT_MESSAGE:

                    break;
                case StreamAPI.POST_LIKE_MSG:
                case StreamAPI.POST_UNLIKE_MSG:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));
                    break;
            }

        }

        @Override
        public void onHttpClientResponse(int actionCode, JSONObject data) {

            // Data may be null here. The POST branches rely on their own catch blocks in that
            // case, because data.getJSONObject then throws.
            if(data != null) {
                Log.d("TEST", "[Social Stream Module] onHttpClientResponse data: " + data.toString());
            }

            switch (actionCode) {
                case StreamAPI.GET_BAD_WORDS:

                    // The parsed list goes to the UI handler even if it is null or empty. Only the
                    // debug log is guarded.
                    mBadWords = mStreamApi.parseBadWords(data);

                    mUIHandler.setBadWords(mBadWords);

                    if(mBadWords != null && !mBadWords.isEmpty()) {
                        Log.d("TEST", "[Social Stream Module] onHttpClientResponse getBadwords: " + mBadWords.get(0).getBadWord());
                    }

                    break;
                case StreamAPI.GET_EMOTIONS:
                    ArrayList<Emotion> emotions = new ArrayList<>();

                    emotions = mStreamApi.parseEmotions(data);

                    Log.d("TEST", "[Social Stream Module] onHttpClientResponse getEmotions: " + emotions.size());

                    mUIHandler.setEmotions(emotions);

                    break;
                case StreamAPI.GET_GROUPS:

                    // The empty list is replaced at once by the parse result, which may be null.
                    // The UI handler and the socket both receive whatever was parsed.
                    mGroups = new ArrayList<>();

                    mGroups = mStreamApi.parseUserGroup(data);

                    if(mGroups != null && mGroups.size() > 0) {
                        Log.d("TEST", "[Social Stream Module] onHttpClientResponse getGroups: " + mGroups.size());
                    } else {
                        Log.d("TEST", "[Social Stream Module] onHttpClientResponse getGroups: NULL");
                    }



                    mUIHandler.setGroups(mGroups);
                    // Redraws the list from position 0 now that groups are known.
                    mUIHandler.refreshList(0);
                    // The socket is first opened here, after the groups response (10003) has been
                    // handled, and again by onResume. The groups are set on the socket handler
                    // before setup so it connects with them. The work is posted to the activity's
                    // UI thread instead of running on the response callback's thread. While the
                    // module is paused, onResume connects with these groups instead.
                    final Activity activity = getActivity();
                    // The UI handler has already received the groups above, so skipping the socket
                    // here only delays the connection until the next onResume.
                    if (activity == null || !isResumed()) {
                        break;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // connect to the socket once the groups are loaded
                            mSocketHandler.setGroups(mGroups);
                            mSocketHandler.setupSocketIO();
                        }
                    });


                    break;
                // Parses the stream items in this response and replaces the UI handler's items. A
                // null parse result is passed on as is.
                case 10002:
                    ArrayList<StreamItem> streamItems = new ArrayList<>();

                    streamItems = mStreamApi.parseStreamItems(data);

                    if(streamItems != null) {
                        Log.d("TEST", "[Social Stream Module] onHttpClientResponse getStreamItems: " + streamItems.size());
                    } else {
                        Log.d("TEST", "[Social Stream Module] onHttpClientResponse getStreamItems: NULL");
                    }

                    mUIHandler.setStreamItems(streamItems);

                    break;
                // Parses stickers and hands them to the UI handler for the post and comment input.
                case 10005:
                    ArrayList<Stickers> stickers = new ArrayList<>();

                    stickers = mStreamApi.parseStickers(data);

                    Log.d("TEST", "[Social Stream Module] onHttpClientResponse getStickers: " + stickers.size());

                    mUIHandler.setStickers(stickers);

                    break;
                // Result of posting a new message. Success is only logged. On failure, the
                // server's status message is shown as a toast. The toast comes after both records
                // fields are read, so it appears only when both "vs_status_message" and "more" are
                // present. Otherwise a JSONException lands in the catch.
                case 20001:

                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {

                            Log.d("TEST", "*****   post new message success");

                        } else {
                            Log.d("TEST", "***** Post Message: Database Error *****");
                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "*****   error: " + vsStatusMsgMore);
                            ToastHandler.ShowToast(mContext, vsStatusMsg);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Delete-message result. A success or failure toast is shown before the records
                // are read, so the user always sees one. isNull checks leave missing fields as
                // empty strings instead of throwing.
                case 20002:

                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            ToastHandler.ShowToast(mContext, mContext.getString(R.string.label_success_in_deleting));
                            Log.d("TEST", "*****   delete success");
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getString(R.string.label_failed_in_deleting));
                            Log.d("TEST", "*****   delete failed");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = "";
                            String vsStatusMsgMore = "";

                            if(!records.isNull("vs_status_message")) {
                                vsStatusMsg = records.getString("vs_status_message");
                            }

                            if(!records.isNull("more")) {
                                vsStatusMsgMore = records.getString("more");
                            }

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** Delete: " + vsStatusMsgMore);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                // Edit-message result. Both outcomes are only logged and no toast is shown.
                case 20003:

                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            Log.d("TEST", "*****   edit success");
                        } else {
                            Log.d("TEST", "*****   edit failed");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** details: " + vsStatusMsgMore);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // New-comment result. This follows the same pattern as a new post: log on success,
                // toast the server message on failure once both fields are read.
                case 20004:
                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            Log.d("TEST", "***** Post Comment: Successful *****");

                        } else {
                            Log.d("TEST", "***** Post Comment: Database Error *****");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** details: " + vsStatusMsgMore);

                            ToastHandler.ShowToast(mContext, vsStatusMsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Delete-comment result, with the same status handling as the comment post branch.
                case 20005:
                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            Log.d("TEST", "***** Delete Comment: Successful *****");

                        } else {
                            Log.d("TEST", "***** Delete Comment: Database Error *****");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** details: " + vsStatusMsgMore);

                            ToastHandler.ShowToast(mContext, vsStatusMsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Edit-comment result, with the same status handling as the other comment
                // branches.
                case 20006:
                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            Log.d("TEST", "***** Edit Comment: Successful *****");

                        } else {
                            Log.d("TEST", "***** Edit Comment: Database Error *****");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** details: " + vsStatusMsgMore);

                            ToastHandler.ShowToast(mContext, vsStatusMsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Like and unlike share one branch. The progress dialog from onStarClicked is
                // hidden first, so it closes whatever the status or parse outcome.
                case 20007:
                case 20008:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    try {
                        JSONObject meta = data.getJSONObject("_meta");

                        if(meta.getString("status").equalsIgnoreCase("success")) {
                            Log.d("TEST", "***** Like/Unlike Message: Successful *****");

                        } else {
                            Log.d("TEST", "***** Like/Unlike Message: Database Error *****");

                            JSONObject records = data.getJSONObject("records");
                            String vsStatusMsg = records.getString("vs_status_message");
                            String vsStatusMsgMore = records.getString("more");

                            Log.d("TEST", "*****   error: " + vsStatusMsg);
                            Log.d("TEST", "***** details: " + vsStatusMsgMore);

                            ToastHandler.ShowToast(mContext, vsStatusMsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Called when a request fails. The progress dialog is hidden before the switch for every
        // code, so a like or unlike dialog never stays open after an error. Most branches only
        // log, but the stream-items and new-post branches redraw the list so the UI leaves its
        // loading state.
        @Override
        public void onHttpClientErrorException(int actionCode, Exception e) {
            VibeGUIUtility.hideProgressDialog(mContext);

            switch (actionCode) {
                case StreamAPI.GET_BAD_WORDS:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException getBadwords");
                    e.printStackTrace();
                    break;
                case StreamAPI.GET_EMOTIONS:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException getEmotions");
                    e.printStackTrace();
                    break;
                case StreamAPI.GET_GROUPS:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException getGroups");
                    e.printStackTrace();
                    break;
                case StreamAPI.GET_STREAM_ITEMS:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException getStreamItems");
                    e.printStackTrace();
                    // Ends the refresh state that onAfterExecute would normally end.
                    mUIHandler.onRefreshView();
                    break;
                case StreamAPI.GET_STICKERS:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException getStickers");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_NEW_MESSAGE:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postNewMessage");
                    e.printStackTrace();
                    // Redraws the list after a failed post, as onAfterExecute does after one that
                    // succeeds.
                    mUIHandler.refreshList();
                    break;
                case StreamAPI.POST_DELETE_MESSAGE:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postDeleteMessage");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_EDIT_MESSAGE:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postEditMessage");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_NEW_COMMENT:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postNewComment");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_DELETE_COMMENT:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postDeleteComment");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_EDIT_COMMENT:
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postEditComment");
                    e.printStackTrace();
                    break;
                case StreamAPI.POST_LIKE_MSG:
                case StreamAPI.POST_UNLIKE_MSG:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    Log.d("TEST", "[Social Stream Module] onHttpClientErrorException postLikeMessage");
                    e.printStackTrace();
                    break;
            }
        }

        // Pairs with onBeforeExecute: each request that started the host loading indicator stops
        // it here. Delete, edit, comment and like codes have no case, so nothing runs for them.
        @Override
        public void onAfterExecute(int actionCode) {
            switch (actionCode) {
                case StreamAPI.GET_BAD_WORDS:
                    mHomeCallback.onLoadingFinished();
                    break;
                case StreamAPI.GET_EMOTIONS:
                    mHomeCallback.onLoadingFinished();
                    break;
                case StreamAPI.GET_GROUPS:
                    mHomeCallback.onLoadingFinished();
                    break;
                case StreamAPI.GET_STREAM_ITEMS:
                    mHomeCallback.onLoadingFinished();
                    // Ends the view's refresh state after items are loaded. The error path makes
                    // the same call.
                    mUIHandler.onRefreshView();
                    break;
                case StreamAPI.GET_STICKERS:
                    mHomeCallback.onLoadingFinished();
                    break;
                case StreamAPI.POST_NEW_MESSAGE:
                    mHomeCallback.onLoadingFinished();
                    // Redraws the stream after a new post so the new message can appear.
                    mUIHandler.refreshList();
                    break;
            }
        }
    };


}
