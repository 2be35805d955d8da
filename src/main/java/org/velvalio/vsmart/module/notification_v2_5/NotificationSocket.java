/*
 * Keeps one Socket.IO connection per process for push notifications. getInstance creates the
 * single instance with a profile and a notification store. startSocket builds the connection URL
 * from profile data, registers the listeners and connects; connect and disconnect only act on the
 * socket it created. When a globalNotif event arrives, each notification addressed to the stored
 * user ID raises the unseen count in the profile, is saved through NotificationDB and triggers
 * broadcastNotification. That method reloads the user's stored notifications, sends the count to
 * the launcher badge and sends both in a broadcast limited to this app.
 */
package org.velvalio.vsmart.module.notification_v2_5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VibeDeviceInfo;

public class NotificationSocket {

    /**
     * Joined straight onto the domain base URL, so the result is host:port only when that URL ends
     * at the host, with no trailing slash or path.
     */
    private static final String SOCKETIO_PORT = ":8000";
    private static final String TAG = "NotificationSocket";
    /**
     * Created on the first getInstance call; the Context passed then is the one kept, and contexts
     * passed in later calls are ignored.
     */
    private static NotificationSocket instance;

    private Context context;
    /**
     * Built once in the constructor and read by the globalNotif listener to match user IDs and
     * update the unseen count; startSocket makes its own local profile for the query.
     */
    private VibeVSmartProfile profile;
    private NotificationDB DBNotif;
    /**
     * Null until startSocket gets as far as IO.socket; connect and disconnect check for this
     * before use.
     */
    private Socket socket;

    public static NotificationSocket getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationSocket(context);
        }
        return instance;
    }

    private NotificationSocket(Context context) {
        this.context = context;
        this.profile = new VibeVSmartProfile(this.context);
        this.DBNotif = new NotificationDB();
    }

    /**
     * Each call assigns a new socket to this.socket; a socket from an earlier call is not
     * disconnected here. Every failure, from URL parsing to host lookup, is printed and logged
     * instead of thrown, so a caller cannot tell from this method whether a socket exists.
     */
    public void startSocket() {

        Log.d(TAG, "++++++++++ Socket Started ++++++++++++ ");

        try {

            VibeVSmartProfile profile = new VibeVSmartProfile(this.context);

            // This quoted-value form is written to opts.query and logged; the socket below is
            // created from strUrl alone, without opts.
            String strQuery = "user_id=\"" + profile.getUserID() + "\"" +
                    "&type=\"social\"" +
                    "&device_id=\"" + profile.getDeviceID() + "\"" +
                    "&platform=\"android\"" +
                    "&model=\"" + VibeDeviceInfo.getModel() + "\"" +
                    "&username=\"" + profile.getUName() + "\"" +
                    "&section_id=\"[7]\"";

            IO.Options opts = new IO.Options();
            opts.query = strQuery;

            Log.d(TAG,"Old Query = " + opts.query);

            // Resolves the host so an unknown host fails before the socket is created
            URL url = new URL(VibeConstants.getDomainBaseURL(context));
            InetAddress.getByName(url.getHost());

            // Model, user name and section list are form-encoded with UTF-8, so spaces become '+'
            // and "[25,85]" becomes "%5B25%2C85%5D"; user_id and device_id go into the query as
            // they are.
            String strModelEncoded = URLEncoder.encode(VibeDeviceInfo.getModel(), "utf-8");
            String strNameEncoded = URLEncoder.encode(profile.getUName(), "utf-8");
            String strSectionsEncoded = URLEncoder.encode("[25,85]", "utf-8");

            String strFinalQuery = "user_id=" + profile.getUserID() +
                    "&type=social" +
                    "&device_id=" + profile.getDeviceID() +
                    "&platform=android" +
                    "&model=" + strModelEncoded +
                    "&username=" + strNameEncoded +
                    "&section_id=" + strSectionsEncoded;

            Log.d(TAG, "New Query = " + strFinalQuery);

            // Example shape: base URL, then ":8000", then
            // "?user_id=...&type=social&...&section_id=%5B25%2C85%5D".
            String strUrl = VibeConstants.getDomainBaseURL(context) + SOCKETIO_PORT + "?" + strFinalQuery;

            Log.d(TAG, "++++++++++ Socket URL: " + strUrl);

            // IO.socket only parses the URL and can throw URISyntaxException; no connection is
            // opened until connect() runs, after the listeners below are attached, so no early
            // event arrives before a listener is registered.
            this.socket = IO.socket(strUrl);

            this.socket
                    .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.d(TAG, "++++++++++ Socket Connect Success ++++++++++++ ");
                            if(args.length > 0){
                                for(Object arg: args) {
                                    Log.d(TAG, "EVENT_CONNECT ARGs " + arg.toString());
                                }
                            }
                        }
                    })
                    .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            if(args.length > 0){
                                for(Object arg: args) {
                                    Log.d(TAG, "EVENT_DISCONNECT ARGs " + arg.toString());
                                }
                            }
                        }
                    }).on("globalNotif", globalNotifListener);

            this.socket.connect();

        }catch (URISyntaxException e){
            Log.d(TAG, "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
            e.printStackTrace();
        }catch (MalformedURLException e){
            e.printStackTrace();
            Log.d(TAG, "++++++++++ Socket Started CANNOT GET IP OF URL ++++++++++++ ");
        }catch (UnknownHostException e){
            e.printStackTrace();
            Log.d(TAG, "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ ");
        }catch (Exception e){
            Log.d(TAG, "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ ");
            e.printStackTrace();
        }

    }

    /**
     * Reopens the socket made by startSocket; before startSocket has run it only logs. Exceptions
     * from the client are printed, not thrown.
     */
    public void connect(){

        try{
            if(this.socket != null){
                this.socket.connect();
            }else{
                Log.d(TAG, "Fail to disconnect socket. Socket is NULL");
            }
        }catch (Exception e){
           e.printStackTrace();
        }

    }

    /**
     * Closes the connection but keeps the socket object, so a later connect() can reuse it.
     */
    public void disconnect(){

        try{
            if(this.socket != null){
                this.socket.disconnect();
            }else{
                Log.d(TAG, "Fail to disconnect socket. Socket is NULL");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each argument of a globalNotif event is turned into a string, cleaned with
     * VibeJSONString.replaceBareNulls and parsed as an object holding a notifs array. An object
     * with no keys, a null or missing notifs, or an empty array does nothing. A parse error is
     * printed, and the loop moves on to the next argument.
     */
    private Emitter.Listener globalNotifListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if(args.length > 0){
                for(Object arg: args) {
                    Log.d(TAG, "Global Notif Event: globalNotif --- " + arg);

                    try {

                        String strResult = VibeJSONString.replaceBareNulls(arg.toString());
                        JSONObject objResult = new JSONObject(strResult);

                        if (objResult.length() > 0) {
                            JSONArray objNotifs;

                            if (objResult.isNull("notifs")){
                                objNotifs = new JSONArray();
                            }else{
                                objNotifs = objResult.getJSONArray("notifs");
                            }

                            if (objNotifs != null) {
                                if (objNotifs.length() > 0) {

                                    // Example: with three entries, two of them carrying the
                                    // profile's user_id, the unseen count rises by 2 and two
                                    // broadcasts go out, one per match. An entry without user_id
                                    // throws, which skips the rest of this argument's array.
                                    for (int i = 0; i < objNotifs.length(); i++) {

                                        JSONObject obj = objNotifs.getJSONObject(i);

                                        // Compared as strings; getString renders a numeric user_id
                                        // such as 12 as "12", so it matches a stored "12".
                                        if (profile.getUserID().equals(obj.getString("user_id"))) {

                                            // The count is raised before the save and broadcast so
                                            // the badge and the broadcast carry the new total.
                                            profile.setUnseenNotificationCount(profile.getUnseenNotificationCount() + 1);

                                            DBNotif.saveNotificationUpdate(context, obj);

                                            broadcastNotification();

                                        }
                                    }
                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    };

    /**
     * Needs a numeric user ID. An empty ID only logs, and a non-numeric one such as "abc" returns
     * quietly with no badge update and no broadcast.
     */
    private void broadcastNotification(){
        Log.d(TAG, "***** broadcastNotification ******");

        int iUserID = 0;

        if (!profile.getUserID().equalsIgnoreCase("")){

            try {
                iUserID = Integer.parseInt(profile.getUserID());
            } catch (NumberFormatException nfe) {
                return;
            }

            // Loads every stored notification for the user, so each broadcast carries the full
            // list and not only the new entry.
            ArrayList<Notification> results = DBNotif.getNotification(iUserID);
            setBadge(context, profile.getUnseenNotificationCount());
            publishResults(results, profile.getUnseenNotificationCount());

        }else{
            Log.d(TAG, "***** NOTIFICATION PREFERENCES is NULL ******");
        }

    }

    /**
     * Broadcasts the badge count with this app's package and launcher activity; nothing is sent
     * when no launcher activity of this package is found.
     */
    private void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Scans all MAIN/LAUNCHER activities and returns the class name of the first one whose package
     * equals this app's (compared ignoring case), or null if none does.
     */
    private String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * setPackage limits delivery to receivers inside this app. notif_list travels as a Parcelable
     * list, which requires Notification to be Parcelable.
     */
    private void publishResults(ArrayList<Notification> results, int iCount) {
        Log.d(TAG, "***** PUBLISH RESULTS ******");

        Intent intent = new Intent("org.velvalio.vsmart");
        intent.setPackage(context.getPackageName());
        // add data
        intent.putExtra("notif_count", iCount);
        intent.putParcelableArrayListExtra("notif_list", results);

        context.sendBroadcast(intent);

    }

}
