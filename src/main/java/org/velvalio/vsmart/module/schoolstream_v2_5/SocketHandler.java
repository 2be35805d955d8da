/*
 * Connects a socket.io client to port 8000 of the domain base URL, passing user_id, device_id,
 * model, username and section_id in the query. It converts "notification" and "online" events into
 * lists handed to a SocketInterface. startSocket has to run first because it creates mSocket,
 * registers the four listeners and connects; connect, disconnect and connected only work on that
 * stored socket. Each event argument is parsed to JSON and mapped by getSocketItems or
 * getOnlineList. Only a non-empty result is forwarded, and parsing errors are logged and the
 * argument skipped.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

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
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDeviceInfo;

public class SocketHandler {

  private static final String TAG = "SocketHandler";

  /**
   * Set only by startSocket and null if anything before IO.socket throws, which connect,
   * disconnect and connected all check for.
   */
  private Socket mSocket;
  /**
   * Supplies the profile and the domain base URL used for the socket address and for prefixing
   * avatar, icon and thumbnail paths.
   */
  private Context mContext;
  /**
   * Receives the parsed stream items and online statuses, only as non-empty lists.
   */
  private SocketInterface socketInterface;

  public SocketHandler(Context context, SocketInterface socketInterface) {
    mContext = context;
    this.socketInterface = socketInterface;
  }

  /**
   * A failure in the profile read, host lookup, encoding or URI parsing is caught and logged here
   * instead of propagating to the caller.
   */
  public void startSocket() {
    Log.d("SocketHandler", "++++++++++ Socket Started ++++++++++++ ");
    try {
      VibeVSmartProfile p = new VibeVSmartProfile(mContext);

      IO.Options options = new IO.Options();
      options.query = "user_id=\"" + p.getUserID() + "\"&" + "type=\"social\"&" + "device_id=\"" + p.getDeviceID() + "\"&" + "platform=\"android\"&" + "model=\"" + VibeDeviceInfo.getModel() +
          "\"&" + "username=\"" + p.getUName() + "\"&" + "section_id=\"[7]\"";

      Log.d("SocketHandler", "Query = " + options.query);

      // Resolve the server host before connecting
      InetAddress.getByName(new URL(VibeConstants.getDomainBaseURL(mContext)).getHost());

      // Reached only if the host lookup above succeeded. URLEncoder escapes characters that would
      // break the query, so model, username and "[25,85]" (sent as "%5B25%2C85%5D") each stay one
      // parameter value, while user_id and device_id go in unencoded.
      String model = URLEncoder.encode(VibeDeviceInfo.getModel(), "utf-8");
      String username = URLEncoder.encode(p.getUName(), "utf-8");
      String section = URLEncoder.encode("[25,85]", "utf-8");
      // The port is appended directly to the base URL, so the base must end at the host with no
      // trailing slash or path.
      String api = VibeConstants.getDomainBaseURL(mContext) + ":8000?user_id=" + p.getUserID() + "&type=social&device_id=" + p.getDeviceID() + "&platform=android&model=" + model +
          "&username=" + username + "&section_id=" + section;
      Log.d("SocketHandler", "++++++++++ Socket URL: " + api);
      // Throws URISyntaxException for an address that is not a valid URI, leaving mSocket null.
      mSocket = IO.socket(api);

      // The chained on() calls register all four listeners before connect() below. The connect and
      // disconnect handlers only log.
      mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          Log.d("SocketHandler", "++++++++++ Socket Connect Success ++++++++++++ ");
          if (args.length > 0) {
            int args_len = args.length;
            for (int i = 0; i < args_len; i++) {
              Log.d("SocketHandler", "EVENT_CONNECT ARGs " + args[i].toString());
            }
          }
        }
      }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          if (args.length > 0) {
            int args_len = args.length;
            for (int i = 0; i < args_len; i++) {
              Log.d("SocketHandler", "EVENT_DISCONNECT ARGs " + args[i].toString());
            }
          }
        }
      }).on("notification", notificationListener).on("online", onlineListener);
      // Starts the connection and returns at once; success is visible only in the EVENT_CONNECT
      // log.
      mSocket.connect();
    } catch (Exception e) {
      Log.d("SocketHandler", "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
      e.printStackTrace();
    }
  }

  /**
   * Reopens the stored socket, e.g. after disconnect; without a socket it only logs.
   */
  public void connect() {
    try {
      if (mSocket != null) {
        mSocket.connect();
      } else {
        Log.d("SocketHandler", "Fail to disconnect socket. Socket is NULL");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes the connection but keeps mSocket so that connect can reuse it.
   */
  public void disconnect() {
    try {
      if (mSocket != null) {
        mSocket.disconnect();
      } else {
        Log.d("SocketHandler", "Fail to disconnect socket. Socket is NULL");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Registered for "notification" events. Each argument is parsed separately, so one malformed
   * argument is logged and skipped without stopping the rest.
   */
  private Emitter.Listener notificationListener = new Emitter.Listener() {
    @Override
    public void call(final Object... args) {
      if (args.length > 0) {
        int args_len = args.length;
        for (int i = 0; i < args_len; i++) {
          Log.d("SocketHandler", "stream Listener --- " + args[i]);
          try {
            // Re-parsing the text form accepts either a JSONObject or a JSON string; a non-object
            // payload throws into the catch below.
            final String temp = args[i].toString();
            JSONObject jsonObj = new JSONObject(temp);
            ArrayList<VSmartStreamSocketItem> list = getSocketItems(jsonObj);

            // A null result means an entry failed to parse, and an empty one means no users; the
            // receiver sees neither.
            if (list != null && list.size() > 0) {
              socketInterface.updateStreamItems(list);
            }
          } catch (Exception e) {
            Log.d("SocketHandler", "***** VibeVSmartSocialStreamActivity.setupSocketIO().parse: Exception *****");
            e.printStackTrace();
          }
        }
      }
    }
  };

  /**
   * Registered for "online" events; each argument is cleaned, parsed and mapped to status entries,
   * and only a non-empty list is passed on.
   */
  private Emitter.Listener onlineListener = new Emitter.Listener() {
    @Override
    public void call(final Object... args) {
      if (args.length > 0) {
        int args_len = args.length;
        for (int i = 0; i < args_len; i++) {
          Log.d("SocketHandler", "----------      args[" + i + "]: " + args[i]);
          try {
            // Turn JSON nulls into empty strings before parsing
            String temp = VibeJSONString.replaceBareNulls(args[i].toString());
            final JSONObject jsonObj = new JSONObject(temp);
            Log.d("SocketHandler", "++++++++++ JSON: " + jsonObj.toString());
            ArrayList<VSmartOnlineStatus> onlineList = getOnlineList(jsonObj);

            // Null or empty lists are not forwarded.
            if (onlineList != null && onlineList.size() > 0) {
              socketInterface.updateOnlineStatuses(onlineList);
            }
          } catch (Exception e) {
            Log.d("SocketHandler", "***** VibeVSmartSocialStreamActivity.setupSocketIO().parse2: Exception *****");
            e.printStackTrace();
          }
        }
      }
    }
  };

  /**
   * Maps the "users" array of a notification payload to stream items. Only id, user_id, avatar and
   * is_deleted are required; a missing one makes the method return null for the whole payload. The
   * name and date fields and every other optional key default to "" or 0 when absent or JSON null.
   */
  private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject jobj) {
    try {
      ArrayList<VSmartStreamSocketItem> list = new ArrayList<>();
      JSONArray jarr = jobj.getJSONArray("users");
      for (int i = 0; i < jarr.length(); i++) {
        JSONObject tempobj = jarr.getJSONObject(i);

        long id = tempobj.getLong("id");
        long user_id = tempobj.getLong("user_id");

        long group_id = tempobj.isNull("group_id") ? 0 : tempobj.getLong("group_id");

        long parent_id = tempobj.isNull("parent_id") ? 0 : tempobj.getLong("parent_id");

        long emoticon_id = tempobj.isNull("emoticon_id") ? 0 : tempobj.getLong("emoticon_id");

        String message = tempobj.isNull("message") ? "" : tempobj.getString("message");

        // Always prefixed with the domain base URL, so a server-relative path such as "/img/a.png"
        // becomes base plus that path.
        String avatar = VibeConstants.getDomainBaseURL(mContext) + tempobj.getString("avatar");

        String first_name = tempobj.isNull("first_name") ? "" : tempobj.getString("first_name");
        String last_name = tempobj.isNull("last_name") ? "" : tempobj.getString("last_name");

        String type = tempobj.isNull("type") ? "" : tempobj.getString("type");

        String date_c = tempobj.isNull("date_created") ? "" : tempobj.getString("date_created");
        String date_m = tempobj.isNull("date_modified") ? "" : tempobj.getString("date_modified");

        // icon_url and thumb_img are prefixed the same way, while image and url below stay as
        // sent.
        String iconurl = tempobj.isNull("icon_url") ? "" : (VibeConstants.getDomainBaseURL(mContext) + tempobj.getString("icon_url"));

        String msgtype = tempobj.isNull("msg_type") ? "" : tempobj.getString("msg_type");

        String btitle = tempobj.isNull("b_title") ? "" : tempobj.getString("b_title");

        String desc = tempobj.isNull("description") ? "" : tempobj.getString("description");

        String canonurl = tempobj.isNull("canonicalUrl") ? "" : tempobj.getString("canonicalUrl");

        String thumb = tempobj.isNull("thumb_img") ? "" : (VibeConstants.getDomainBaseURL(mContext) + tempobj.getString("thumb_img"));

        String img = tempobj.isNull("image") ? "" : tempobj.getString("image");

        String url = tempobj.isNull("url") ? "" : tempobj.getString("url");

        String icontext = tempobj.isNull("icon_text") ? "" : tempobj.getString("icon_text");

        // Only the integer 1 counts as deleted; a value that cannot be read as an int throws.
        boolean is_deleted = tempobj.getInt("is_deleted") == 1;

        // Case-insensitive "yes" gives true, e.g. "Yes"; any other text, null or a missing key
        // gives false.
        boolean isimage = tempobj.isNull("is_image") ? false : tempobj.getString("is_image").equalsIgnoreCase("yes");

        boolean isvideo = tempobj.isNull("is_video") ? false : tempobj.getString("is_video").equalsIgnoreCase("yes");

        // Positional arguments: date_m precedes date_c and isvideo precedes isimage, and swapping
        // either same-typed pair would compile but exchange the values.
        VSmartStreamSocketItem item = new VSmartStreamSocketItem(id, user_id, group_id, parent_id, emoticon_id, icontext, iconurl, avatar, first_name, last_name, message, type, msgtype, desc,
            canonurl, thumb, img, btitle, url, date_m, date_c, isvideo, isimage, is_deleted);

        Log.d("SocketHandler", "***** setupSocketIO().Duplicate: " + list.contains(item));

        // Equality decides duplicates, the first occurrence is kept, and each check scans the list
        // built so far.
        if (!list.contains(item)) {
          list.add(item);
        }
      }

      return list;
    } catch (Exception e) {
      Log.d("SocketHandler", "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Maps the "users" array of an online payload to status entries. All nine keys are required, so
   * one missing key returns null for the whole payload, and equal entries are kept once.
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

        Log.d("SocketHandler", "***** SocketHandler.getOnlineList().Duplicate: " + list.contains(status));

        if (!list.contains(status)) {
          list.add(status);
        }
      }
      return list;
    } catch (Exception e) {
      Log.d("SocketHandler", "***** SocketHandler.getOnlineList().parse: Exception *****");
      e.printStackTrace();
    }
    return null;
  }

  /**
   * True only when startSocket created a socket that is connected now; false before startSocket,
   * after a failed start, or after disconnect.
   */
  public boolean connected() {
    return mSocket != null && mSocket.connected();
  }
}
