/*
 * Opens a Socket.IO connection for a social stream and routes what the server pushes to a
 * SocialStreamUIHandler. The host comes from the configured base URL, with port 8000 fixed. Every
 * transport request carries a JSON "data_info" header that describes the user, the device and the
 * chosen group ids. Incoming "notification" payloads are parsed into StreamSocket items and sent
 * to the message or comment lists. Incoming "online" payloads become OnlineStatus entries. Callers
 * set the groups first, then call setupSocketIO or start, and call disconnect when done.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VibeDeviceInfo;

/**
 * Holds one socket at a time; each call to start builds a new Socket and stores it in mSocket.
 */
public class SocialStreamSocketHandler {
    private Context mContext;
    /**
     * Receives parsed stream items and online statuses; it is called from socket listener threads,
     * not from the thread that called start.
     */
    private SocialStreamUIHandler mHandler;
    /**
     * Stays null until start gets past IO.socket; disconnect checks for that case.
     */
    private Socket mSocket;
    /**
     * Read each time request headers are built, so a list set after start shows up in later
     * handshake requests.
     */
    private ArrayList<UserGroup> mGroups;

    /**
     * Package-private, so only code in this package can build a handler.
     */
    SocialStreamSocketHandler(Context context, SocialStreamUIHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Stores the caller's list itself, so later changes to that list also show up in the section
     * ids sent.
     */
    public void setGroups(ArrayList<UserGroup> groups) {
        mGroups = groups;
    }

    // Create a trust manager that does not validate certificate chains
    private TrustManager[] trustAllCerts = new TrustManager[] {
            new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[] {};
                }

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
            }
    };

    /**
     * Connects only when at least one group is set; a null or empty list leaves the socket
     * unopened.
     */
    public void setupSocketIO() {
        if (mGroups != null && mGroups.size() > 0) {
            start();
        }
    }

    /**
     * Builds the socket, registers every listener, then connects; listeners must be added before
     * connect() so that none of the early events are missed.
     */
    public void start() {
        Log.d("TEST", "++++++++++ Socket Started ++++++++++++ ");
        try {
            // The base URL supplies only the protocol and host; any port or path in it is dropped.
            URL Url = new URL(VibeConstants.getDomainBaseURL(mContext));
            InetAddress SocketAddress = InetAddress.getByName(Url.getHost());
            String socket_url = Url.getProtocol() + "://" + Url.getHost() + ":8000";
            Log.d("TEST", "++++++++++ Socket URL: " + socket_url);

            mSocket = IO.socket(socket_url);

            if(mSocket.connected()) {
                Log.d("TEST", "mSocket is COnnected");
            }
            else {
                Log.d("TEST", "mSocket is DisConnected");
            }

            // The manager emits "transport" each time it creates a transport, so the header hook
            // below is attached to every transport and not only to the first.
            mSocket.io().on("transport", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Transport transport = (Transport)args[0];

                    // Runs before each HTTP request of the transport and adds data_info to the
                    // header map it is given.
                    transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {

                            // The map is changed in place; the client reads it after this listener
                            // returns.
                            Map headers = (Map)args[0];
                            // modify request headers
                            try {
                                // The profile is built again on each request, so changes to the
                                // login between reconnects are picked up.
                                VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
                                JSONObject data_info = new JSONObject();
                                data_info.put("platform", "android");
                                data_info.put("device_id", profile.getDeviceID());
                                data_info.put("username", profile.getEmail());
                                data_info.put("user_id", profile.getUserID());
                                data_info.put("type", "social");

                                // One entry per group, in list order; if mGroups is null the loop
                                // throws and the outer catch skips the header for this request.
                                JSONArray section_ids = new JSONArray();
                                for (UserGroup grp : mGroups) {
                                    section_ids.put(grp.getId());
                                }
                                data_info.put("section_id", section_ids);
                                Log.d("TEST", "++++++++++ username|email: " + profile.getUName() + "|" + profile.getEmail());
                                Log.d("TEST", "++++++++++ section_id: " + section_ids.toString());

                                // An empty manufacturer marks a failed or missing lookup, and the
                                // model step below depends on that.
                                String manufacturer = "";
                                try {
                                    manufacturer = VibeDeviceInfo.getManufacturer();
                                } catch (Exception e) {
                                    Log.d("TES", "***** ERROR @ setupSocketIO()::manufacturer *****");
                                    e.printStackTrace();
                                }

                                // falls back to the manufacturer alone if the model cannot be read
                                String model = manufacturer;
                                // With manufacturer "acme" and model "X1" this gives "ACME - X1";
                                // with no manufacturer the model is used alone; if getModel
                                // throws, the manufacturer value is kept.
                                try {
                                    if (manufacturer.isEmpty()) {
                                        model = VibeDeviceInfo.getModel();
                                    } else {
                                        model = manufacturer.toUpperCase(Locale.ENGLISH) + " - " + VibeDeviceInfo.getModel();
                                    }
                                } catch (Exception e) {
                                    Log.d("TEST", "***** ERROR @ setupSocketIO()::model *****");
                                    e.printStackTrace();
                                }
                                // Covers the case where both lookups gave nothing, so the server
                                // never gets an empty model.
                                if (model.isEmpty()) {
                                    model = "Unknown";
                                }
                                data_info.put("model", model);

                                Log.d("TEST", "++++++++++ data_info: " + data_info.toString());

                                // the client library keeps each header as a list of values
                                headers.put("data_info", java.util.Collections.singletonList(data_info.toString()));
                                // Any exception in this block drops only the header for this one
                                // request; the connection attempt still goes ahead.
                                Log.d("TEST", "startSocket data_info: " + data_info.toString());
                            } catch (Exception e) {
                                Log.d("TEST", "++++++++++ ERROR on Client Data Info");
                                e.printStackTrace();
                            }
                        }
                    });

                    // Only logs the response headers; nothing is read from them.
                    transport.on(Transport.EVENT_RESPONSE_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.d("TEST", "EVENT_RESPONSE_HEADERS");
                            if (args.length > 0) {
                                for (int i = 0, sz = args.length; i < sz; ++i) {
                                    Log.d("TEST", "EVENT_RESPONSE_HEADERS ARGs " + args[i].toString());
                                }
                            }
                        }
                    });
                }
            });

            // Only logs the failure arguments; reconnecting, if any, is left to the client
            // library.
            mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("TEST", "[Social Stream Socket Handler] Connect Error");
                    for (int i = 0, sz = args.length; i < sz; ++i) {
                        Log.d("TEST", "Arg: " + args[i].toString());
                    }
                }
            });

            mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("TEST", "EVENT_DISCONNECTED");
                    if (args.length > 0) {
                        for (int i = 0, sz = args.length; i < sz; ++i) {
                            Log.d("TEST", "EVENT_CONNECT ARGs " + args[i].toString());
                        }
                    }
                }
            }).on("data_info", new Emitter.Listener() {
                // Replies on "data_info" are only logged.
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        for (int i = 0, sz = args.length; i < sz; ++i) {
                            Log.d("TEST", "----------    data_info  args[" + i + "]: " + args[i]);
                        }
                    }
                }
            }).on("notification", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each argument is handled on its own, so one payload that fails to parse does
                    // not stop the ones after it.
                    if (args.length > 0) {
                        for (int i = 0, sz = args.length; i < sz; ++i) {
                            Log.d("TEST", "----------      args[" + i + "]: " + args[i]);
                            try {
                                // Bare nulls are rewritten before parsing, since JSONObject
                                // rejects text it cannot read.
                                String jsonStr = VibeJSONString.replaceBareNulls(args[i].toString());

                                JSONObject jsonobj = new JSONObject(jsonStr);
                                ArrayList<StreamSocket> streamItems = getSocketItems(jsonobj);
                                // getSocketItems returns null when parsing fails, and that is
                                // skipped here the same way as an empty list.
                                if (streamItems != null && streamItems.size() > 0) {
                                    updateStreamItems(streamItems);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).on("online", new Emitter.Listener() { // online: online Statuses
                @Override
                public void call(Object... args) {
                    // Same handling per argument as notifications, but results go to
                    // updateOnlineStatuses.
                    if (args.length > 0) {
                        for (int i = 0, sz = args.length; i < sz; ++i) {
                            Log.d("TEST", "----------      args[" + i + "]: " + args[i]);
                            try {
                                String jsonStr = VibeJSONString.replaceBareNulls(args[i].toString());

                                JSONObject jsonobj = new JSONObject(jsonStr);
                                Log.d("TEST", "++++++++++ JSON: " + jsonobj.toString());
                                ArrayList<OnlineStatus> onlineList = getOnlineList(jsonobj);
                                if (onlineList != null && onlineList.size() > 0) {
                                    mHandler.updateOnlineStatuses(onlineList);
                                }
                            } catch(Exception e) {
                                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().parse2: Exception *****");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                // Registered for the same event as the earlier disconnect listener, so both run on
                // each disconnect.
                @Override
                public void call(Object... args) {
                    Log.d("TEST", "++++++++++ Connection terminated.");
                }
            });

            if (mSocket == null) {
                Log.d("TEST", "mSocket is NULL");
            } else {
                Log.d("TEST", "mSocket is NOT NULL");
            }

        } catch (URISyntaxException e) {
            // Any failure above leaves mSocket as it was before, which may be null or a socket
            // from an earlier call.
            Log.d("TEST", "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("TEST", "++++++++++ Socket Started CANNOT GET IP OF URL ++++++++++++ ");
        } catch (java.net.UnknownHostException e) {
            e.printStackTrace();
            Log.d("TEST", "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "++++++++++ Socket Started OTHER ERROR ++++++++++++ ");
        }

        // connect() is asynchronous, so connected() right after it usually reports false even when
        // the connection later succeeds.
        if (mSocket != null) {
            mSocket.connect();
            if(mSocket.connected())
                Log.d("TEST", "mSocket is COnnected");
            else
                Log.d("TEST", "mSocket is DisConnected");
        }
    }

    /**
     * The type match ignores case, so "Message" and "MESSAGE" both go to the message list; only
     * message and comment types reach the handler, and any other type is passed over.
     */
    private void updateStreamItems(ArrayList<StreamSocket> streamItems) {
        for(StreamSocket stream : streamItems) {
            // getType must not be null; getSocketItems turns a JSON null type into an empty
            // string, which avoids that.
            if(stream.getType().equalsIgnoreCase("message") ) {
                mHandler.addSocketItemToMessages(stream);
            } else if(stream.getType().equalsIgnoreCase("comment") ) {
                mHandler.addSocketItemToComments(stream);
            } else if(stream.getType().equalsIgnoreCase("message_likes") ) {

            } else if(stream.getType().equalsIgnoreCase("comment_likes") ) {

            }
        }

        Log.d("TEST", " ");
    }

    /**
     * Turns the "users" array of a notification into StreamSocket items, skipping items that
     * equals() treats as duplicates; any missing key or bad value throws, and the whole batch then
     * comes back as null rather than a partial list.
     */
    public ArrayList<StreamSocket> getSocketItems(JSONObject jObj) {
        try {
            ArrayList<StreamSocket> streamList = new ArrayList<StreamSocket>();
            JSONArray users = jObj.getJSONArray("users");
            for (int user_index = 0; user_index < users.length(); user_index++) {
                JSONObject oe = users.getJSONObject(user_index);

                long id = oe.getLong("id");
                long user_id = oe.getLong("user_id");
                // An id field that holds an empty string keeps 0; any other value must parse as a
                // long, or the batch fails.
                long group_id = 0;
                if(!oe.get("group_id").equals(""))
                    group_id = oe.getLong("group_id");
                long parent_id = 0;
                if(!oe.get("parent_id").equals(""))
                    parent_id = oe.getLong("parent_id");

                long emoticon_id = 0;
                if(!oe.get("emoticon_id").equals(""))
                    emoticon_id = oe.getLong("emoticon_id");

                // A JSON null message or type becomes an empty string rather than the text "null".
                String message = "";
                if (!oe.isNull("message")) {
                    message = oe.getString("message");
                }
                Log.d("TEST", "TEST2 getSocketItems message: " + message);
                // Avatar, icon and thumbnail paths are relative: the base URL is put in front of
                // them with no separator added.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + oe.getString("avatar");
                String first_name = oe.getString("first_name");
                String last_name = oe.getString("last_name");
                String type = "";
                if (!oe.isNull("type")) {
                    type = oe.getString("type");
                }
                String date_created = oe.getString("date_created");
                String date_modified = oe.getString("date_modified");

                String icon_url = "";
                if (!oe.isNull("icon_url")) {
                    icon_url = VibeConstants.getDomainBaseURL(mContext) + oe.getString("icon_url");
                }

                String msg_type = "";
                if (!oe.getString("msg_type").equals(JSONObject.NULL)) {
                    msg_type = oe.getString("msg_type");
                }

                String title = "";
                if (!oe.getString("title").equals(JSONObject.NULL)) {
                    title = oe.getString("title");
                }

                String description = "";
                if (!oe.getString("description").equals(JSONObject.NULL)) {
                    description = oe.getString("description");
                }

                String source_url = "";
                if (!oe.getString("canonicalUrl").equals(JSONObject.NULL)) {
                    source_url = oe.getString("canonicalUrl");
                }

                String thumb_img = "";
                if (!oe.getString("thumb_img").equals(JSONObject.NULL)) {
                    thumb_img = VibeConstants.getDomainBaseURL(mContext) + oe.getString("thumb_img");
                }

                String image_url = "";
                if (!oe.getString("image").equals(JSONObject.NULL)) {
                    image_url = oe.getString("image");
                }

                String video_url = "";
                if (!oe.getString("url").equals(JSONObject.NULL)) {
                    video_url = oe.getString("url");
                }

                String icon_text = "";
                if (!oe.getString("icon_text").equals(JSONObject.NULL)) {
                    icon_text = oe.getString("icon_text");
                }

                // Only the exact integer 1 means deleted; 0 or any other number means not deleted.
                boolean is_deleted = oe.getInt("is_deleted") == 1;

                // Image and video flags are true only for the text "yes", in any case.
                boolean is_image = false;
                if (!oe.getString("is_image").equals(JSONObject.NULL)) {
                    is_image = oe.getString("is_image").equalsIgnoreCase("yes");
                }

                boolean is_video = false;
                if (!oe.getString("is_video").equals(JSONObject.NULL)) {
                    is_video = oe.getString("is_video").equalsIgnoreCase("yes");
                }

                StreamSocket streamInfo = new StreamSocket(id, user_id, group_id, parent_id, emoticon_id,
                                                            icon_text, icon_url, avatar, first_name, last_name, message,
                                                            type, msg_type, description, source_url, thumb_img, image_url,
                                                            title, video_url, date_modified, date_created,
                                                            is_video, is_image, is_deleted);

                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + streamList.contains(streamInfo));
                // contains uses StreamSocket.equals, so what counts as a duplicate is decided
                // there; the first copy in array order is kept.
                if (!streamList.contains(streamInfo)) {
                    streamList.add(streamInfo);
                }
            }

            // May be empty when "users" is an empty array; callers treat that like null.
            return streamList;
        } catch (Exception e) {
            Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same pattern as getSocketItems for the "online" payload: every listed field must be present,
     * or the whole list comes back as null.
     */
    public ArrayList<OnlineStatus> getOnlineList(JSONObject jObj) {
        try {
            ArrayList<OnlineStatus> itemList = new ArrayList<OnlineStatus>();
            JSONArray users = jObj.getJSONArray("users");
            for (int user_index = 0; user_index < users.length(); user_index++) {
                JSONObject oe = users.getJSONObject(user_index);

                long id = oe.getLong("id");
                long user_id = oe.getLong("user_id");
                // section_id is read as a string, so a number or an array arrives as its JSON
                // text.
                String section_id = oe.getString("section_id");
                String socket_id = oe.getString("socket_id");
                String device_id = oe.getString("device_id");
                String model = oe.getString("model");
                String platform = oe.getString("platform");
                String type = oe.getString("type");
                String username = oe.getString("username");

                OnlineStatus onlineStatus = new OnlineStatus(id, user_id, section_id, socket_id, device_id, model, platform, type, username);
                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: " + itemList.contains(onlineStatus));
                // Duplicates are judged by OnlineStatus.equals; the first one seen is kept.
                if (!itemList.contains(onlineStatus)) {
                    itemList.add(onlineStatus);
                }
            }

            return itemList;
        } catch (Exception e) {
            Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Safe to call before start; with no socket it only logs, and exceptions from the library are
     * caught and printed.
     */
    public void disconnect() {
        try {
            if (mSocket != null) {
                mSocket.disconnect();
            } else {
                Log.d("TEST", "Fail to disconnect socket. Socket is NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname,
                              SSLSession session) {
            return true;
        }
    }
}
