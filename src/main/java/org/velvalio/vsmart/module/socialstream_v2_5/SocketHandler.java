/*
 * Keeps one Socket.IO connection for the social stream and translates between its JSON events and
 * calls on a SocialStreamUIHandler. startSocket builds the connection URL from the stored profile
 * and device model, registers one listener per server event, and connects; connect and disconnect
 * then reuse that same socket. Each incoming listener parses its payload with one of the private
 * parsers (getSocketItems, getOnlineList, getSubGroup, parseMembers) and hands the result to the
 * handler, mostly by posting it with runOnUiThread on the context cast to Activity. The emit
 * methods go the other way, reshaping REST responses or SubGroup objects into group payloads of
 * the shapes those parsers read, and all of them dereference mSocket, so startSocket must have run
 * first.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VibeDeviceInfo;

public class SocketHandler {
    private final static String TAG = "SocketHandler";

    // Socket Variable
    private Socket mSocket;
    /**
     * Must be an Activity whenever a listener posts to the UI thread, because the listeners cast
     * it with (Activity); the cast sits inside each listener's try, so a non-Activity context only
     * logs the ClassCastException and the event is dropped.
     */
    private Context mContext;
    /**
     * Receives every parsed event, and is also queried for the chosen group and the selected
     * subgroup when updateStreamItems decides whether an item goes to the notification database.
     */
    private SocialStreamUIHandler mHandler;

    /**
     * Creates no socket; connect, disconnect and the emit methods have nothing to work on until
     * startSocket has been called.
     */
    SocketHandler(Context context, SocialStreamUIHandler handler){
        mContext = context;
        mHandler = handler;
    }

    // Socket Methods
    public void startSocket(){

        Log.d(TAG, "++++++++++ Socket Started ++++++++++++ ");

        try {
            // The profile supplies the user id, device id and user name that the handshake query
            // string carries.
            VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
            String model = VibeDeviceInfo.getModel();
            //if model has whitespace, it should be encoded ("Wave 2" -> "Wave+2")
            model = URLEncoder.encode(model, "utf-8");
            String username = URLEncoder.encode(profile.getUName(), "utf-8");
            // The section list is sent in bracket form, so it is URL-encoded like the other
            // free-text values: "[" becomes "%5B" and "]" becomes "%5D".
            String section_id = "[7]";
            section_id = URLEncoder.encode(section_id, "utf-8");
            // user_id and device_id are concatenated without encoding, so they must already
            // consist of URL-safe characters; model, username and section_id were encoded above.
            String params = "user_id="+profile.getUserID()+"&type=social&device_id="+profile.getDeviceID()+
                            "&platform=android&model="+model+"&username="+username+"&section_id="+section_id;

            // Port 8000 is appended directly to whatever getDomainBaseURL returns, and params then
            // form the query string of the handshake URL.
            String URI = VibeConstants.getDomainBaseURL(mContext) + ":8000?"+params;
            Log.d(TAG, "++++++++++ Socket URL: " + URI);
            // IO.socket only builds the client and throws URISyntaxException for a malformed URL;
            // nothing goes over the network until connect() below.
            mSocket = IO.socket(URI);
            // All listeners are registered before connect() so that events arriving right after
            // the handshake already have a handler; group_create and group_update share one
            // listener.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "++++++++++ Socket Connect Success ++++++++++++ ");
                    if (args.length > 0) {
                        for (Object arg : args) {
                            Log.d(TAG, "EVENT_CONNECT ARGs "+arg.toString());
                        }
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        for (Object arg : args) {
                            Log.d(TAG, "EVENT_DISCONNECT ARGs "+arg.toString());
                        }
                    }
                }
            })
            .on("notification", notificationListener)
            .on("online", onlineListener)
            .on("group_create", updateGroupListener)
            .on("group_update", updateGroupListener)
            .on("group_remove", removeGroupListener)
            .on("group_member_add", addGroupMemberListener)
            .on("group_member_remove", removeGroupMemberListener);
            mSocket.connect();
        } catch (Exception e){
            // A failure before IO.socket returns leaves mSocket as it was (null on the first
            // call), so later connect and disconnect calls only log.
            Log.d(TAG, "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
            e.printStackTrace();
        }
    }

    /**
     * Reopens the socket built by startSocket; the registered listeners stay attached, so this can
     * follow disconnect without registering them again.
     */
    public void connect(){
        try {
            if (mSocket != null) {
                mSocket.connect();
            } else {
                Log.d(TAG, "Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection but keeps mSocket and its listeners, so connect can reopen the same
     * socket later.
     */
    public void disconnect(){
        try {
            if (mSocket != null) {
                mSocket.disconnect();
                Log.d(TAG, "disconnected socket");
            } else {
                Log.d(TAG, "Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Socket Listeners
    private Emitter.Listener notificationListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Each argument is parsed on its own, so a malformed one is logged and skipped while
            // the remaining arguments are still applied; the parsed items reach updateStreamItems
            // on this listener's own thread, without runOnUiThread.
            if (args.length > 0) {
                for (int i = 0; i < args.length; i ++) {
                    Log.d(TAG, "Social Stream Event: notification --- " +args[i]);
                    final ArrayList<StreamSocket> socketItems;
                    try {
                        JSONObject streamJSON = new JSONObject(args[i].toString());
                        socketItems = getSocketItems(streamJSON);
                        // getSocketItems returns null when any item lacks a required field, so one
                        // bad item drops the whole payload, not just itself.
                        if (socketItems != null && socketItems.size() > 0){
                             updateStreamItems(socketItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Posts the parsed list of online users to the handler on the UI thread; an empty list or a
     * parse failure posts nothing.
     */
    private Emitter.Listener onlineListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                for (int i = 0; i < args.length ; i ++) {
                    Log.d(TAG, "Social Stream Event: onlineListener --- " + args[i]);
                    final ArrayList<OnlineStatus> onlineList;
                    try {
                        // Every bare JSON null is rewritten to an empty string before parsing.
                        // Fields that held null then read as "" rather than as JSON null.
                        JSONObject statusJSON = new JSONObject(VibeJSONString.replaceBareNulls(args[i].toString()));
                        onlineList = getOnlineList(statusJSON);
                        if (onlineList != null && onlineList.size() > 0){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    mHandler.updateOnlineStatuses(onlineList);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Serves both group_create and group_update, so either event ends in updateSubGroup with the
     * parsed subgroup.
     */
    private Emitter.Listener updateGroupListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                for (int i = 0; i < args.length ; i ++) {
                    Log.d(TAG, "Social Stream Event: updateGroupListener --- " + args[i]);
                    final SubGroup subGroup;
                    try {
                        JSONObject subGroupJSON = new JSONObject(args[i].toString());
                        subGroup = getSubGroup(subGroupJSON);
                        if (subGroup != null){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    mHandler.updateSubGroup(subGroup);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Emitter.Listener removeGroupListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // A payload shaped like emitGroupRemove's, with only id, name and group_id, still
            // parses: the subgroup handed to deleteSubGroup then has user_id 0, is_deleted false
            // and both dates set to the current time.
            if (args.length > 0) {
                for (int i = 0; i < args.length ; i ++) {
                    Log.d(TAG, "Social Stream Event: removeGroupListener");
                    Log.d(TAG, "----------      args["+i+"]: " + args[i]);
                    final SubGroup subGroup;
                    try {

                        // Removal reuses getSubGroup, so the payload must have the same "group"
                        // object shape as create and update.
                        String dataString = args[i].toString();
                        JSONObject subGroupJSON = new JSONObject(dataString);
                        subGroup = getSubGroup(subGroupJSON);
                        if (subGroup != null){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    mHandler.deleteSubGroup(subGroup);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Emitter.Listener addGroupMemberListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only the payload's group object is read; the members array that emitGroupUpdate
            // attaches to group_member_add is ignored here, and the subgroup goes to
            // updateSubGroup just as for group_update.
            if (args.length > 0) {
                for (int i = 0; i < args.length ; i ++) {
                    Log.d(TAG, "Social Stream Event: addGroupMemberListener");
                    Log.d(TAG, "----------      args["+i+"]: " + args[i]);
                    final SubGroup subGroup;
                    try {

                        String dataString = args[i].toString();
                        JSONObject subGroupJSON = new JSONObject(dataString);
                        subGroup = getSubGroup(subGroupJSON);
                        if (subGroup != null){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    mHandler.updateSubGroup(subGroup);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Unlike the other group listeners this one reads the members array, and each removed member
     * is passed to the handler as its own SubGroup record.
     */
    private Emitter.Listener removeGroupMemberListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                for (int i = 0; i < args.length ; i ++) {
                    Log.d(TAG, "Social Stream Event: removeGroupMemberListener");
                    Log.d(TAG, "----------      args["+i+"]: " + args[i]);
                    final ArrayList<SubGroup> members;
                    try {
                        String dataString = args[i].toString();
                        JSONObject subGroupJSON = new JSONObject(dataString);
                        members = parseMembers(subGroupJSON);

                        // An empty members array still posts a runnable whose loop does nothing;
                        // only a parse failure, which returns null, skips posting.
                        if (members != null){
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    for (SubGroup m : members){
                                        mHandler.updateSubGroupMembersRemoved(m);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // Socket Methods
    public String getGroupString(ArrayList<UserGroup> groups) {
        // Formats the group ids with Arrays.toString, so groups with ids 3 and 5 give "[3, 5]"; an
        // empty list gives "" rather than "[]", and a null list throws NullPointerException.
        String value = "";
        if (groups.size() > 0){
            int[] g = new int[groups.size()];
            for(int i = 0; i < groups.size(); i ++){
                g[i] = groups.get(i).getId();
            }
            value = Arrays.toString(g);
        }
        return value;
    }

    // Private Methods
    private void updateStreamItems(ArrayList<StreamSocket> socketItems) {
        // Each item is routed by its type, compared case-insensitively; a type other than the four
        // listed reaches no update method and only goes through the notification check below.
        for (StreamSocket socketItem : socketItems){

            if (socketItem.getType().equalsIgnoreCase("message")){
                mHandler.updateStreamItemsBySocket(socketItem);
            } else if (socketItem.getType().equalsIgnoreCase("comment")){
                mHandler.updateCommentsBySocket(socketItem);
            } else if (socketItem.getType().equalsIgnoreCase("message_likes")){
                mHandler.updateMessageLikes(socketItem);
            } else if  (socketItem.getType().equalsIgnoreCase("comment_likes")){
                mHandler.updateCommentLikes(socketItem);
            }

            Log.d(TAG, "*** Socket Item Notification Data ***");

            // An item is stored as a notification only when it belongs to the chosen group but not
            // to the selected subgroup: with chosen group 4 and selected subgroup 10, an item in
            // group 4, subgroup 12 is saved, while one in subgroup 10 or in any other group is
            // not.
            if (socketItem.getGroupId() == mHandler.getChosenGroup().getGroup_id()
                    && socketItem.getSubGroupId() != mHandler.getSelectedSubGroup().getId()){
                Log.d(TAG, "*** Socket Item will be saved to Notif DB ***");

                mHandler.insertNotifToDb(socketItem);
                mHandler.updateSubGroupNotif();
            }
        }
    }

    /**
     * Converts the payload's users array into StreamSocket items, skipping any item equal to one
     * already collected (ArrayList.contains uses equals). Fields guarded by isNull default to 0,
     * "" or false, but avatar, first_name, last_name, date_created, date_modified and is_deleted
     * are read unguarded, so a missing one throws and the method returns null for the whole
     * payload.
     */
    public ArrayList<StreamSocket> getSocketItems(JSONObject jsonData) {
        try {
            ArrayList<StreamSocket> socketItems = new ArrayList<>();
            JSONArray jsonDataArray = jsonData.getJSONArray("users");

            for (int i = 0; i < jsonDataArray.length(); i++) {
                JSONObject jsonObject = jsonDataArray.getJSONObject(i);
                long id = 0;
                long user_id = 0;
                long group_id = 0;
                long sub_group_id = 0;
                long parent_id = 0;
                long emoticon_id = 0;
                String icon_text = "";
                String icon_url = "";
                String avatar = "";
                String first_name = "";
                String last_name = "";
                String message = "";
                String msgType = "";
                String type = "";
                String date_created = "";
                String date_modified = "";
                String description = "";
                String canonicalUrl = "";
                String thumb_img = "";
                String image = "";
                String title = "";
                String url = "";
                boolean is_deleted = false;
                boolean is_image = false;
                boolean is_video = false;

                    if (!jsonObject.isNull("id")) {
                        id = jsonObject.getLong("id");
                    }
                    if (!jsonObject.isNull("user_id")) {
                        user_id = jsonObject.getLong("user_id");
                    }
                    if (!jsonObject.isNull("group_id")) {
                        group_id = jsonObject.getLong("group_id");
                    }
                    if (!jsonObject.isNull("sub_group_id")) {
                        sub_group_id = jsonObject.getLong("sub_group_id");
                    }
                    if (!jsonObject.isNull("parent_id")) {
                        parent_id = jsonObject.getLong("parent_id");
                    }
                    if (!jsonObject.isNull("emoticon_id")) {
                        emoticon_id = jsonObject.getLong("emoticon_id");
                    }
                    if (!jsonObject.isNull("message")) {
                        message = jsonObject.getString("message");
                    }
                    Log.d(TAG,"getSocketItems message: "+message);
                    // avatar, icon_url and thumb_img are stored as absolute URLs by prefixing the
                    // domain base URL; image and url are kept exactly as received.
                    avatar = VibeConstants.getDomainBaseURL(mContext) + jsonObject.getString("avatar");
                    first_name = jsonObject.getString("first_name");
                    last_name = jsonObject.getString("last_name");
                    if (!jsonObject.isNull("type")) {
                        type = jsonObject.getString("type");
                    }
                    date_created = jsonObject.getString("date_created");
                    date_modified = jsonObject.getString("date_modified");
                    if (!jsonObject.isNull("icon_url")) {
                        icon_url = VibeConstants.getDomainBaseURL(mContext) + jsonObject.getString("icon_url");
                    }
                    // msg_type, title, description, canonicalUrl, thumb_img, image, url, is_image
                    // and is_video that are null or absent stay empty or false.
                    if (!jsonObject.isNull("msg_type")) {
                        msgType = jsonObject.getString("msg_type");
                    }

                    if (!jsonObject.isNull("title")) {
                        title = jsonObject.getString("title");
                    }

                    if (!jsonObject.isNull("description")) {
                        description = jsonObject.getString("description");
                    }

                    if (!jsonObject.isNull("canonicalUrl")) {
                        canonicalUrl = jsonObject.getString("canonicalUrl");
                    }

                    if (!jsonObject.isNull("thumb_img")) {
                        thumb_img = VibeConstants.getDomainBaseURL(mContext) + jsonObject.getString("thumb_img");
                    }

                    if (!jsonObject.isNull("image")) {
                        image = jsonObject.getString("image");
                    }

                    if (!jsonObject.isNull("url")) {
                        url = jsonObject.getString("url");
                    }

                    if (!jsonObject.isNull("icon_text")) {
                        icon_text = jsonObject.getString("icon_text");
                    }

                    // is_deleted must be a number or a numeric string; only the value 1 marks the
                    // item deleted, any other number leaves it false.
                    if (jsonObject.getInt("is_deleted") == 1) {
                        is_deleted = true;
                    }

                    // Each flag is true only for the text "yes" in any letter case; "no", "1" or
                    // any other value leaves it false.
                    if (!jsonObject.isNull("is_image"))
                        if (jsonObject.getString("is_image").equalsIgnoreCase("yes")) {
                            is_image = true;
                        }

                    if (!jsonObject.isNull("is_video"))
                        if (jsonObject.getString("is_video").equalsIgnoreCase("yes")) {
                            is_video = true;
                        }

                StreamSocket socketItem = new StreamSocket(id, user_id, group_id, sub_group_id, parent_id,
                        emoticon_id, icon_text, icon_url, avatar, first_name, last_name, message, type,
                        msgType, description, canonicalUrl, thumb_img, image, title, url, date_modified,
                        date_created, is_video, is_image, is_deleted);

                Log.d(TAG, "***** SocketHandler.setupSocketIO().Duplicate: " + socketItems.contains(socketItem));
                // When a payload repeats an item, the first occurrence is kept.
                if (!socketItems.contains(socketItem))
                    socketItems.add(socketItem);
                }

            // An empty users array gives an empty list, which the notification listener then
            // skips.
            return socketItems;
        }catch (Exception e){
            Log.d(TAG, "***** SocketHandler.getSocketItems().parse: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Every field is required here: a missing key, or an id or user_id that cannot be read as a
     * long, makes the whole result null. Items equal under OnlineStatus.equals keep only their
     * first occurrence.
     */
    private ArrayList<OnlineStatus> getOnlineList(JSONObject jsonData) {
        try {
            ArrayList<OnlineStatus> onlineStatuses = new ArrayList<>();
            JSONArray jsonDataArray = jsonData.getJSONArray("users");
            for (int i = 0; i < jsonDataArray.length(); i ++) {
                JSONObject jsonObject = jsonDataArray.getJSONObject(i);
                long id = jsonObject.getLong("id");
                long user_id = jsonObject.getLong("user_id");
                String section_id = jsonObject.getString("section_id");
                String socket_id = jsonObject.getString("socket_id");
                String device_id = jsonObject.getString("device_id");
                String model = jsonObject.getString("model");
                String platform = jsonObject.getString("platform");
                String type = jsonObject.getString("type");
                String username = jsonObject.getString("username");

                OnlineStatus onlineStatus = new OnlineStatus(id, user_id, section_id, socket_id, device_id,
                        model, platform, type, username);
                Log.d(TAG, "***** SocketHandler.getOnlineList().Duplicate: " + onlineStatuses.contains(onlineStatus));
                if (!onlineStatuses.contains(onlineStatus))
                    onlineStatuses.add(onlineStatus);
            }
            return onlineStatuses;
        } catch (Exception e) {
            Log.d(TAG, "***** SocketHandler.getOnlineList().parse: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the nested group object; ids go through getString and then Integer.parseInt, so both
     * 12 and "12" give 12, while "12.5" or a value beyond int range throws and the method returns
     * null. Absent or null dates become the current time, and an unparseable date becomes null
     * through getDateFromString.
     */
    private SubGroup getSubGroup(JSONObject jsonObject){

        try {
            JSONObject subGroupJSON = jsonObject.getJSONObject("group");

            int id = 0;
            int user_id = 0;
            int group_id = 0;
            String name = "";
            Date date_created;
            Date date_modified;
            boolean is_deleted = false;

            if (!subGroupJSON.isNull("id")){
                id = Integer.parseInt(subGroupJSON.getString("id"));
            }

            if (!subGroupJSON.isNull("user_id")){
                user_id = Integer.parseInt(subGroupJSON.getString("user_id"));
            }

            if (!subGroupJSON.isNull("group_id")){
                group_id = Integer.parseInt(subGroupJSON.getString("group_id"));
            }

            if (!subGroupJSON.isNull("name")){
                name = subGroupJSON.getString("name");
            }

            if (!subGroupJSON.isNull("date_created")){
                date_created = getDateFromString(subGroupJSON.getString("date_created"));
            } else {
                date_created = new Date();
            }

            if (!subGroupJSON.isNull("date_modified")){
                date_modified = getDateFromString(subGroupJSON.getString("date_modified"));
            } else {
                date_modified = new Date();
            }

            if (!subGroupJSON.isNull("is_deleted")){
                // Only the text "1" marks the subgroup deleted, and a numeric 1 also qualifies
                // because getString renders it as "1"; "true" does not.
                is_deleted = subGroupJSON.getString("is_deleted").equals("1");
            }

            return new SubGroup(id, group_id, user_id, name, date_created, date_modified, is_deleted);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone and returns null
     * on a ParseException, so callers can end up storing a null date; an empty string also yields
     * null. Creating the formatter on each call means no SimpleDateFormat instance is shared
     * between listener threads.
     */
    private Date getDateFromString(String strDate){
        Date d;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d = formatter.parse( strDate );
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return d;
    }

    /**
     * Turns each removed member into a SubGroup whose id slot holds the member's sub_group_id;
     * name is never read and always stays "". Missing numeric fields default to 0, and a payload
     * without a members array returns null.
     */
    private ArrayList<SubGroup> parseMembers(JSONObject jsonObject){
        try
        {
            JSONArray membersArray = jsonObject.getJSONArray("members");
            ArrayList<SubGroup> removedMembers = new ArrayList<>();

            for (int i = 0; i < membersArray.length(); i++)
            {
                JSONObject memberJSON = membersArray.getJSONObject(i);
                String name = "";
                int group_id = 0;
                int sub_group_id = 0;
                int user_id = 0;
                Date date_created;
                Date date_modified;
                boolean is_deleted = false;

                // Values are read as strings and then parsed, so numbers and numeric strings both
                // work, while a non-integer value throws and drops the whole list.
                if (!memberJSON.isNull("sub_group_id"))
                    sub_group_id = Integer.parseInt(memberJSON.getString("sub_group_id"));

                if (!memberJSON.isNull("user_id"))
                    user_id = Integer.parseInt(memberJSON.getString("user_id"));

                if (!memberJSON.isNull("group_id"))
                    group_id = Integer.parseInt(memberJSON.getString("group_id"));

                if (!memberJSON.isNull("date_created"))
                    date_created = getDateFromString(memberJSON.getString("date_created"));
                else
                    date_created = new Date();

                if (!memberJSON.isNull("date_modified"))
                    date_modified = getDateFromString(memberJSON.getString("date_modified"));
                else
                    date_modified = new Date();

                // Read with getInt, unlike getSubGroup's string comparison, so a non-numeric value
                // such as "yes" throws and the whole list becomes null.
                if (!memberJSON.isNull("is_deleted"))
                    is_deleted = memberJSON.getInt("is_deleted") == 1;


                SubGroup subGroup = new SubGroup(sub_group_id, group_id, user_id, name, date_created, date_modified, is_deleted);
                removedMembers.add(subGroup);
            }

            return removedMembers;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards records.data from a group-creation response, unchanged, under a "group" key, which
     * is the shape getSubGroup reads on the receiving side. Only JSONException is caught, so
     * startSocket must have run first or mSocket is null here.
     */
    public void emitGroupCreate(JSONObject data) {
       try  {
           // Expects the response nested as records, then data; a missing level throws
           // JSONException and nothing is emitted.
           JSONObject subGroup = data.getJSONObject("records").getJSONObject("data");
           // fails with a JSONException when the group has no members array
           subGroup.getJSONArray("members");
           JSONObject emitData = new JSONObject();
           emitData.put("group", subGroup);

           mSocket.emit("group_create", emitData);
           Log.d(TAG, "emitGroupCreate emitData: " + emitData.toString());

       } catch (JSONException e) {
           e.printStackTrace();
       }

    }

    /**
     * Emits up to three events in order: group_update always, then group_member_add when subgroup
     * has new members, then group_member_remove when it has deleted members. All group fields come
     * from the response's records.data, and subgroup supplies only the member lists; when it is
     * null, only group_update is sent. A JSONException partway through stops the remaining emits,
     * but events already sent stay sent.
     */
    public void emitGroupUpdate(JSONObject data, SubGroup subgroup) {
        try {
            JSONObject record = data.getJSONObject("records");
            JSONObject subGroup = record.getJSONObject("data");

            JSONObject emitData = new JSONObject();

            JSONObject groupsJSON = new JSONObject();
            // Every field is re-sent as a string; group_id is read with getInt first, so a
            // non-numeric group_id throws here, before anything is emitted.
            groupsJSON.put("id", subGroup.getString("id"));
            groupsJSON.put("name", subGroup.getString("name"));
            groupsJSON.put("group_id", String.valueOf(subGroup.getInt("group_id")));
            groupsJSON.put("is_deleted", subGroup.getString("is_deleted"));
            groupsJSON.put("date_created", subGroup.getString("date_created"));
            groupsJSON.put("date_modified", subGroup.getString("date_modified"));
            groupsJSON.put("user_id", subGroup.getString("user_id"));
            emitData.put("group", groupsJSON);
            Log.d(TAG, "emitGroupUpdate group_update: " + emitData);
            mSocket.emit("group_update", emitData);
            if (subgroup != null) {
                if (subgroup.getNewMembers() != null && subgroup.getNewMembers().size() > 0) {
                    // This payload carries only the group's id, name and group_id plus the new
                    // members, each with its ids also sent as strings.
                    JSONObject gMembers = new JSONObject();
                    JSONObject gm = new JSONObject();
                    gm.put("id", subGroup.getString("id"));
                    gm.put("name", subGroup.getString("name"));
                    gm.put("group_id", String.valueOf(subGroup.getInt("group_id")));
                    gMembers.put("group", gm);
                    JSONArray newMembers = new JSONArray();
                    for (SubGroupMember s : subgroup.getNewMembers()) {

                        JSONObject memberJSON = new JSONObject();
                        memberJSON.put("id", String.valueOf(s.getId()));
                        memberJSON.put("first_name", s.getFirstName());
                        memberJSON.put("last_name", s.getLastName());
                        memberJSON.put("user_type_id", String.valueOf(s.getUserTypeId()));
                        memberJSON.put("avatar", s.getAvatar());

                        newMembers.put(memberJSON);

                    }

                    gMembers.put("members", newMembers);
                    Log.d(TAG, "emitGroupUpdate group_member_add: " + gMembers.toString());
                    mSocket.emit("group_member_add", gMembers);
                }

                if (subgroup.getDeletedMembers() != null && subgroup.getDeletedMembers().size() > 0) {
                    JSONObject deleteData = new JSONObject();
                    JSONArray members = new JSONArray();
                    for (SubGroupMember member : subgroup.getDeletedMembers()) {

                        // Each entry carries the fields parseMembers reads: both id and user_id
                        // hold member.getId(), sub_group_id is this group's id, and the empty date
                        // strings parse to null there instead of defaulting to the current time.
                        JSONObject memberJSON = new JSONObject();
                        memberJSON.put("id", String.valueOf(member.getId()));
                        memberJSON.put("user_id", String.valueOf(member.getId()));
                        memberJSON.put("group_id", String.valueOf(subGroup.getInt("group_id")));
                        memberJSON.put("sub_group_id", subGroup.getString("id"));
                        memberJSON.put("is_deleted", "1");
                        memberJSON.put("date_created", new String());
                        memberJSON.put("date_modified", new String());
                        members.put(memberJSON);

                    }

                    deleteData.put("members", members);
                    Log.d(TAG, "emitGroupUpdate group_member_remove: " + deleteData.toString());
                    mSocket.emit("group_member_remove", deleteData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only id, name and group_id, and puts them as numbers rather than strings; getSubGroup
     * still parses such a payload because getString renders numbers as text.
     */
    public void emitGroupRemove(SubGroup group){
        try {
            JSONObject emitData = new JSONObject();
            JSONObject groupsJSON = new JSONObject();
            groupsJSON.put("id", group.getId());
            groupsJSON.put("name", group.getName());
            groupsJSON.put("group_id", group.getGroupId());

            emitData.put("group", groupsJSON);
            Log.d(TAG, "emitGroupRemove emitData: " + emitData.toString());
            mSocket.emit("group_remove", emitData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
