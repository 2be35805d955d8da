/*
 * Builds notification endpoint URLs from the configured API base URL and hands each request to a
 * new HttpClientHelper that runs it in the background. Results come back through the shared
 * HttpClientInterface, tagged with one of three request codes so a single callback can tell the
 * responses apart. The two public calls check connectivity first and show a no-connection dialog
 * instead of sending, while getMoreNotifications sends without that check.
 */
package org.velvalio.vsmart.module.notification_v2_5;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.NetworkChecker;

public class NotificationAPI {
    /*API being used
        1.) /v1/stream/getmessage/{msgID}
        2.) /v2/notif/update/{notif_id}
        3.) /v2/notif/getprevnotif/user/{userID}/{get_after_notif_id}
    */

    private static final String TAG = "NotificationAPI";
    /**
     * These codes are passed as the last argument of executeInBackground, and the callback uses
     * them to match a response to its request.
     */
    public static final int GET_COMMENT_DETAIL = 1;
    public static final int POST_SEEN_NOTIF = 2;
    public static final int GET_MORE_NOTIFICATIONS = 3;

    private Context mContext;
    /**
     * One callback receives the responses of every request made through this instance.
     */
    private HttpClientInterface mInterface;


    public NotificationAPI(Context mContext, HttpClientInterface mInterface) {
        this.mContext = mContext;
        this.mInterface = mInterface;
    }

    //Get the detail of comment itself
    public void getCommentDetail(int messageId) {

        // When offline, no request is made and the callback is never invoked. Only the dialog is
        // shown.
        if (NetworkChecker.hasInternetConnection(mContext)) {

            // For example, messageId 42 gives the base URL followed by "/v1/stream/getmessage/42".
            String URL = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getmessage/" + messageId;
            Log.d(TAG, "getCommentDetail URL: " + URL);

            HttpClientHelper commentDetailHelper = new HttpClientHelper();
            commentDetailHelper.executeInBackground(mContext, URL, null, null, false, false, null, mInterface, GET_COMMENT_DETAIL);

        } else {
            VibeGUIUtility.showDialog(mContext,
                    mContext.getString(R.string.error_no_connection_title),
                    mContext.getString(R.string.error_no_connection_message));
        }
    }

    //Update the status to seen
    public void postSeenNotif(int notifId) {

        if (NetworkChecker.hasInternetConnection(mContext)) {

            String URL = VibeConstants.getAPIBaseURL(mContext) + "/v2/notif/update/" + notifId;
            Log.d(TAG, "postSeenNotif URL: " + URL);

            HttpClientHelper seenHelper = new HttpClientHelper();
            // Differs from the other two calls only in the empty JSONObject body and in the first
            // boolean being true.
            seenHelper.executeInBackground(mContext, URL, new JSONObject(), null, true, false, null, mInterface, POST_SEEN_NOTIF);

        } else {
            VibeGUIUtility.showDialog(mContext,
                    mContext.getString(R.string.error_no_connection_title),
                    mContext.getString(R.string.error_no_connection_message));
        }
    }


    /**
     * Package-private and not guarded by a connectivity check, unlike the two public calls.
     */
    void getMoreNotifications(String userId, int lastNotifId) {

        // For example, userId "u7" and lastNotifId 120 give the base URL followed by
        // "/v2/notif/getprevnotif/user/u7/120".
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/notif/getprevnotif/user/" + userId + "/" + lastNotifId;
        HttpClientHelper client = new HttpClientHelper();
        client.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_MORE_NOTIFICATIONS);

        Log.d(TAG, "getMoreNotifications url: " + url);
    }


}
