/*
 * Opens a socket.io connection to port 8000 of the domain base URL, carrying user_id, device_id,
 * model, username and section_id in the connection URL. It turns incoming "notification" and
 * "online" events into model lists for the school-stream activity. startSocket must run first: it
 * creates the socket stored in mSocket, registers four listeners and connects, while connect and
 * disconnect only act on that stored socket. Each event payload is parsed to JSON and mapped by
 * getSocketItems or getOnlineList. Only a non-empty result is pushed to the activity, and parse
 * failures are logged and dropped.
 */
package org.velvalio.vsmart.module.schoolstream;

import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeVSmartSchoolStreamActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDeviceInfo;

public class SocketHandler {

    private static final String TAG = "SocketHandler";

    /**
     * Null until startSocket reaches IO.socket; it stays null if the profile lookup, host
     * resolution or URL encoding throws first, which is why connect and disconnect check it.
     */
    private Socket mSocket;
    /**
     * Source of the profile and of the domain base URL that the socket address and the avatar,
     * icon and thumbnail URLs are all built from.
     */
    private Context mContext;
    /**
     * Receives the parsed lists from both event listeners, and only when a list is non-empty.
     */
    private VibeVSmartSchoolStreamActivity activity;

    public SocketHandler(Context context, VibeVSmartSchoolStreamActivity activity) {
        mContext = context;
        this.activity = activity;
    }

    /**
     * Builds the socket address, registers the listeners and connects. Any exception along the way
     * is caught and logged here instead of reaching the caller.
     */
    public void startSocket() {
        Log.d("TEST","++++++++++ Socket Started ++++++++++++ ");
        try {
            VibeVSmartProfile p = new VibeVSmartProfile(mContext);

            IO.Options options = new IO.Options();
            options.query = "user_id=\"" + p.getUserID() + "\"&" + "type=\"social\"&" + "device_id=\"" + p.getDeviceID() + "\"&" + "platform=\"android\"&" + "model=\"" + VibeDeviceInfo.getModel() + "\"&"
                    + "username=\"" + p.getUName() + "\"&" + "section_id=\"[7]\"";

            Log.d("TEST","Query = " + options.query);

            // Resolve the server host before connecting
            InetAddress.getByName(new URL(VibeConstants.getDomainBaseURL(mContext)).getHost());

            // Only reached if the host lookup above succeeded, since an unknown host or a
            // malformed base URL throws into the catch first. URLEncoder escapes spaces, brackets
            // and commas, e.g. "[25,85]" becomes "%5B25%2C85%5D", so model, username and section
            // each stay a single query value; user_id and device_id are appended without encoding.
            String model = URLEncoder.encode(VibeDeviceInfo.getModel(), "utf-8");
            String username = URLEncoder.encode(p.getUName(), "utf-8");
            String section = URLEncoder.encode("[25,85]", "utf-8");
            // ":8000" is appended directly after the base URL, so the base must end at the host
            // name with no trailing slash or path, or the port lands inside the path.
            String api = VibeConstants.getDomainBaseURL(mContext) + ":8000?user_id=" + p.getUserID() + "&type=social&device_id=" + p.getDeviceID() + "&platform=android&model=" + model +
                    "&username=" + username + "&section_id=" + section;
            Log.d("TEST","++++++++++ Socket URL: " + api);
            // IO.socket parses the string as a URI and throws URISyntaxException for a malformed
            // address, which the catch below logs.
            mSocket = IO.socket(api);

            // on() returns the emitter, so these calls chain and all four listeners are registered
            // before connect() runs; the connect and disconnect handlers only log their arguments.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("TEST","++++++++++ Socket Connect Success ++++++++++++ ");
                    if (args.length > 0){
                        int args_len= args.length;
                        for (int i=0; i < args_len; i++){
                            Log.d("TEST","EVENT_CONNECT ARGs " + args[i].toString());
                        }
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0){
                        int args_len= args.length;
                        for (int i=0; i < args_len; i++){
                            Log.d("TEST","EVENT_DISCONNECT ARGs " + args[i].toString());
                        }
                    }
                }
            }).on("notification", notificationListener).on("online", onlineListener);
            // Returns before the connection is established; success shows up only through the
            // EVENT_CONNECT handler above.
            mSocket.connect();
        } catch (Exception e) {
            Log.d("TEST","++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
            e.printStackTrace();
        }
    }

    /**
     * Reopens the socket created by startSocket, for example after disconnect; if startSocket
     * never created one, it only logs.
     */
    public void connect(){
        try {
            if(mSocket != null){
                mSocket.connect();
            }else{
                Log.d("TEST","Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection but keeps mSocket, so connect can reuse the same instance later.
     */
    public void disconnect(){
        try {
            if(mSocket != null){
                mSocket.disconnect();
            }else{
                Log.d("TEST","Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered for "notification" events. Each argument is handled on its own, so an argument
     * that fails to parse is logged and skipped while later arguments of the same event are still
     * processed.
     */
    private Emitter.Listener notificationListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length > 0) {
                int args_len = args.length;
                for (int i = 0; i < args_len; i++) {
                    Log.d("TEST2","----------      args[" + i + "]: " + args[i]);
                    try {
                        // Converting to text and re-parsing accepts both a JSONObject and its
                        // string form; anything that is not a JSON object throws and is caught
                        // below.
                        final String temp = args[i].toString();
                        JSONObject jsonObj = new JSONObject(temp);
                        ArrayList<VSmartStreamSocketItem> list = getSocketItems(jsonObj);

                        // getSocketItems returns null when any entry fails to parse and an empty
                        // list when "users" is empty; neither case reaches the activity.
                        if (list != null && list.size() > 0) {
                            activity.updateStreamItems(list);
                        }
                    } catch (Exception e) {
                        Log.d("TEST","***** VibeVSmartSocialStreamActivity.setupSocketIO().parse: Exception *****");
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Registered for "online" events; it uses the same per-argument parse-and-forward steps as
     * notificationListener, but cleans the text first and builds presence entries.
     */
    private Emitter.Listener onlineListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length > 0) {
                int args_len = args.length;
                for (int i = 0; i < args_len; i++) {
                    Log.d("TEST2","----------      args[" + i + "]: " + args[i]);
                    try {
                        // Turn JSON nulls into empty strings before parsing
                        String temp = VibeJSONString.replaceBareNulls(args[i].toString());
                        final JSONObject jsonObj = new JSONObject(temp);
                        Log.d("TEST","++++++++++ JSON: " + jsonObj.toString());
                        ArrayList<VSmartOnlineStatus> onlineList = getOnlineList(jsonObj);

                        // A null result (parse failure) or an empty "users" array is not
                        // forwarded.
                        if (onlineList != null && onlineList.size() > 0) {
                            activity.updateOnlineStatuses(onlineList);
                        }
                    } catch (Exception e) {
                        Log.d("TEST","***** VibeVSmartSocialStreamActivity.setupSocketIO().parse2: Exception *****");
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Reads the "users" array of a notification payload into stream items. The keys id, user_id,
     * avatar, first_name, last_name, date_created, date_modified and is_deleted are required: if
     * one is absent, the method throws, returns null and drops every entry already parsed.
     * Optional keys fall back to 0 or "" when missing or JSON null, since isNull is true in both
     * cases.
     */
    private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject jobj) {
        try {
            ArrayList<VSmartStreamSocketItem> list = new ArrayList<>();
            JSONArray jarr = jobj.getJSONArray("users");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject tempobj = jarr.getJSONObject(i);

                long id = tempobj.getLong("id");
                long user_id = tempobj.getLong("user_id");

                long group_id =  tempobj.isNull("group_id") ? 0 : tempobj.getLong("group_id");

                long parent_id = tempobj.isNull("parent_id") ? 0 : tempobj.getLong("parent_id");

                long emoticon_id = tempobj.isNull("emoticon_id") ? 0 : tempobj.getLong("emoticon_id");

                String message = tempobj.isNull("message") ? "" : tempobj
                        .getString("message");

                // The avatar value is always prefixed with the domain base URL, so it has to be a
                // server-relative path; e.g. base B and "/img/a.png" give "B/img/a.png".
                String avatar = VibeConstants.getDomainBaseURL(mContext)
                        + tempobj.getString("avatar");

                String first_name = tempobj.getString("first_name");
                String last_name = tempobj.getString("last_name");

                String type =
                        tempobj.isNull("type") ? "" : tempobj
                                .getString("type");

                String date_c = tempobj.getString("date_created");
                String date_m = tempobj.getString("date_modified");

                // icon_url and thumb_img get the same base-URL prefix when present, but image and
                // url below are kept exactly as sent.
                String iconurl = tempobj
                        .isNull("icon_url") ? ""
                        : (VibeConstants
                        .getDomainBaseURL(mContext) + tempobj
                        .getString("icon_url"));

                String msgtype = tempobj.isNull("msg_type") ? ""
                        : tempobj.getString("msg_type");

                String btitle = tempobj.isNull("b_title") ? "" : tempobj
                        .getString("b_title");

                String desc =
                        tempobj
                                .isNull("description") ? ""
                                : tempobj.getString("description");

                String canonurl = tempobj.isNull("canonicalUrl") ? ""
                        : tempobj.getString("canonicalUrl");

                String thumb = tempobj
                        .isNull("thumb_img") ? ""
                        : (VibeConstants
                        .getDomainBaseURL(mContext) + tempobj
                        .getString("thumb_img"));

                String img = tempobj
                        .isNull("image") ? ""
                        : tempobj
                        .getString("image");

                String url =
                        tempobj
                                .isNull("url") ? ""
                                : tempobj
                                .getString("url");

                String icontext =
                        tempobj
                                .isNull("icon_text") ? ""
                                : tempobj
                                .getString("icon_text");

                // is_deleted is compared as a number, so only 1 marks an item deleted; 0, 2 or any
                // other integer counts as not deleted, and a value that cannot be read as an int
                // throws.
                boolean is_deleted = tempobj.getInt("is_deleted") == 1;

                // is_image and is_video are text flags: "yes" in any case, e.g. "YES", gives true,
                // while "no", "1", null or a missing key give false.
                boolean isimage = tempobj.isNull("is_image") ? false : tempobj
                        .getString("is_image").equalsIgnoreCase("yes");

                boolean isvideo = tempobj.isNull("is_video") ? false : tempobj
                        .getString("is_video").equalsIgnoreCase("yes");

                // Arguments are positional, and date_m comes before date_c and isvideo before
                // isimage; each pair shares a type, so swapping one would still compile and
                // silently exchange the values.
                VSmartStreamSocketItem item = new VSmartStreamSocketItem(
                        id, user_id, group_id, parent_id,
                        emoticon_id, icontext, iconurl,
                        avatar, first_name, last_name,
                        message, type, msgtype, desc,
                        canonurl, thumb, img, btitle, url,
                        date_m, date_c, isvideo, isimage,
                        is_deleted);

                Log.d("TEST","***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + list.contains(item));

                // Duplicates are found through list.contains, i.e. the item's equals, and the
                // first occurrence is kept. The scan is linear per entry, so n entries cost about
                // n²/2 comparisons.
                if (!list.contains(item)) {
                    list.add(item);
                }
            }

            // An empty "users" array yields an empty list, not null.
            return list;
        } catch (Exception e) {
            Log.d("TEST","***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the "users" array of an online payload into status entries. Every key is read with
     * getLong or getString, so all are required, and a single bad entry makes the whole payload
     * return null. Entries that are equal by equals are kept once, in their first position.
     */
    private ArrayList<VSmartOnlineStatus> getOnlineList(JSONObject jsonObj) {
        try {
            ArrayList<VSmartOnlineStatus> list = new ArrayList<>();

            JSONArray jarr = jsonObj.getJSONArray("users");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject tempobj = jarr.getJSONObject(i);
                long id = tempobj.getLong("id");
                long user_id = tempobj.getLong("user_id");
                String section_id = tempobj.getString("section_id");
                String socket_id = tempobj.getString("socket_id");
                String device_id = tempobj.getString("device_id");
                String model = tempobj.getString("model");
                String platform = tempobj.getString("platform");
                String type = tempobj.getString("type");
                String username = tempobj.getString("username");
                VSmartOnlineStatus status = new VSmartOnlineStatus(id, user_id, section_id, socket_id, device_id, model, platform, type, username);

                Log.d("TEST","***** SocketHandler.getOnlineList().Duplicate: " + list.contains(status));

                if (!list.contains(status)) {
                    list.add(status);
                }
            }
            return list;
        } catch (Exception e) {
            Log.d("TEST","***** SocketHandler.getOnlineList().parse: Exception *****");
            e.printStackTrace();
        }
        return null;
    }
}
