/*
 * Wraps the stream web service: it posts, edits and deletes messages and comments, adds and
 * removes likes, and downloads emojis, stickers, emoticons, sections, user groups, bad words and
 * group messages, turning the JSON into model objects. Most calls run synchronously on the
 * caller's thread, each with a new DefaultHttpClient built from the shared timeout params. User
 * groups and current group messages go through ApiGetRequest and an IResponseCallBack, and bad
 * words go through HttpClientHelper. Responses are judged by _meta.status, and failures fill
 * mErrorMessage and mErrorDetails. getStreamItems(int, ...) must come before the VibeJSONObject
 * parser so that mGroupId is set.
 */
package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartEmoji;
import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VSmartStickers;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamItem.Comment;
import org.velvalio.vibereader.model.VSmartStreamItem.Like;
import org.velvalio.vibereader.model.VSmartStreamItem.UrlData;
import org.velvalio.vibereader.model.VSmartStreamMessage;
import org.velvalio.vibereader.model.VSmartUserGroup;
import org.velvalio.vibereader.model.VibeJSONObject;
import org.velvalio.vibereader.model.VibeVsmartBadWords;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Vsmart Stream API
 */
public class VSmartStreamAPI {

    private static final String TAG = "VSmartStreamAPI";
    /**
     * Endpoint URLs are static but assigned in the constructor, so every instance shares them and
     * each new instance overwrites them with the base URL from its own context. They stay null
     * until the first constructor call.
     */
    private static String VSMART_DOMAIN;
    private static String VSMART_SECTIONS;
    private static String VSMART_STREAM_POST_MESSAGE;
    private static String VSMART_STREAM_EDIT_MESSAGE;
    private static String VSMART_STREAM_GET_MESSAGES;
    private static String VSMART_STREAM_GET_PREV_MESSAGES;
    private static String VSMART_STREAM_GET_STICKERS;
    private static String VSMART_STREAM_GET_EMOTICONS;
    private static String VSMART_STREAM_GET_USER_GROUPS;
    private static String VSMART_STREAM_DELETE_MESSAGE;
    private static String VSMART_STREAM_POST_COMMENT;
    private static String VSMART_STREAM_EDIT_COMMENT;
    private static String VSMART_STREAM_DELETE_COMMENT;
    private static String VSMART_STREAM_LIKE;
    private static String VSMART_STREAM_UNLIKE;
    private static String VSMART_STREAM_GET_EMOJIS;
    private static String VSMART_STREAM_BAD_WORDS_URL;
    /**
     * Fixed integer passed as the final argument of the bad-words request in getBadWords. It is
     * not part of the URL or of any body built in this class.
     */
    private static final int VSMART_STREAM_BAD_WORDS = 10001;

    /**
     * ***** GLOBAL VARIABLES *********
     */
    private HttpParams mHttpParams;

    /**
     * Used to resolve base URLs, load strings, read the user profile and show the progress dialog.
     * ApiGetRequest casts it to Activity in its error paths, so asynchronous requests need an
     * Activity here.
     */
    private Context mContext;

    /**
     * Connection timeout of 15 seconds, in milliseconds, and socket read timeout of 20 seconds.
     * setupHttpClient copies both into mHttpParams once, during construction, so later changes
     * would not reach any request.
     */
    private int mTimeout = 15000;
    private	int mSocketTimeout = 20000;

    /**
     * Text of the last failure on this instance. It is never reset on success, so it only means
     * something right after a method returns false or null. Some failure paths leave it untouched,
     * such as the timeout catches of the boolean methods.
     */
    private String mErrorMessage = "Unknown error";
    /**
     * Filled from records.more by the boolean methods on a server-side failure, and by postMessage
     * on a socket timeout. The list getters never write it, even though they log it, so it keeps
     * whatever an earlier call stored.
     */
    private String mErrorDetails = "";
    /**
     * Group id stamped onto items by getStreamItems(VibeJSONObject). It is set by setGroup or
     * getStreamItems(int, ...) and stays 0 until one of them runs.
     */
    int mGroupId = 0;

    /**
     * Needs a context from which VibeConstants can build the API base URL. Every endpoint URL and
     * the HTTP params are ready once this returns.
     */
    public VSmartStreamAPI(Context context) {

        this.mContext = context;
        VSMART_DOMAIN = VibeConstants.getAPIBaseURL(context);

        VSMART_STREAM_POST_MESSAGE = VSMART_DOMAIN + "/v1/stream/postmessage";
        // A trailing slash marks endpoints that take an id appended by the calling method. For
        // example, editMessage(42, m) posts to this URL followed by 42. Endpoints without the
        // slash, such as postmessage, carry all their data in the JSON body.
        VSMART_STREAM_EDIT_MESSAGE = VSMART_DOMAIN + "/v1/stream/putmessage/";
        VSMART_STREAM_GET_USER_GROUPS = VSMART_DOMAIN + "/v1/stream/getusergroups/";
        VSMART_STREAM_GET_MESSAGES = VSMART_DOMAIN + "/v1/stream/getgroupmessages/";
        VSMART_STREAM_GET_PREV_MESSAGES = VSMART_DOMAIN + "/v1/stream/getprevgroupmessages/";
        VSMART_STREAM_GET_STICKERS = VSMART_DOMAIN +"/v1/stream/getstickers";
        VSMART_STREAM_GET_EMOJIS = VSMART_DOMAIN +"/v1/stream/getemojis/";
        VSMART_STREAM_GET_EMOTICONS = VSMART_DOMAIN + "/v1/stream/getemoticons/";
        VSMART_STREAM_DELETE_MESSAGE = VSMART_DOMAIN + "/v1/stream/removemessage/";
        VSMART_STREAM_POST_COMMENT = VSMART_DOMAIN + "/v1/stream/postcomment";
        // Comment edits use a different path family: editComment appends the id and then /edit, so
        // id 42 gives this URL plus 42/edit.
        VSMART_STREAM_EDIT_COMMENT = VSMART_DOMAIN + "/v2/streams/comments/";
        VSMART_STREAM_DELETE_COMMENT = VSMART_DOMAIN + "/v1/stream/removecomment/";
        VSMART_STREAM_LIKE = VSMART_DOMAIN + "/v1/stream/postlike";
        VSMART_STREAM_UNLIKE = VSMART_DOMAIN + "/v1/stream/removelike/";

        VSMART_STREAM_BAD_WORDS_URL = VSMART_DOMAIN + "/v1/stream/getbadwords";

        // getSections appends the user id to this URL.
        VSMART_SECTIONS = VSMART_DOMAIN + "/v1/sections/list/";

        // Builds mHttpParams, which every request in this class passes to DefaultHttpClient,
        // including the ones made by ApiGetRequest.
        setupHttpClient();
    }

    /**
     * Parses server timestamps in the year-month-day hour:minute:second layout, in the device's
     * default time zone. Text that does not match returns null. A null argument raises
     * NullPointerException out of this method, because only ParseException is caught. A new
     * formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String strDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try { return df.parse(strDate); }
        catch (ParseException e) { e.printStackTrace(); }
        return null;
    }

    private void setupHttpClient() {
        mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, mTimeout);
        HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
    }

    /**
     * Read this after a false or null result. The value is either the server's vs_status_message
     * or a fixed text set in a catch block.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }


    /**
     * Sends a new message synchronously, so call it off the main thread, where Android rejects
     * network access. It returns true only when _meta.status equals success, ignoring case. On a
     * server-side failure it copies records.vs_status_message and records.more into the error
     * fields. Any exception returns false.
     */
    public boolean postMessage(VSmartStreamMessage message) {
        Log.d(TAG, "************** postMessage() **************");

        HttpPost request = new HttpPost(VSMART_STREAM_POST_MESSAGE, mContext);

        try {
            JSONObject json = new JSONObject();
            // username and avatar go out empty, so user_id is the only field identifying the
            // sender in this body.
            json.put("username", "");
            json.put("avatar", "");
            json.put("user_id", message.getUser_id());
            json.put("group_id", message.getGroup_id());
            json.put("emoticon_id", message.getEmoticon_id());
            json.put("message", message.getMessage());
            json.put("is_message", message.getIsMessage());
            // Booleans go out as the integers 1 or 0; an attached message sends is_attached 1.
            json.put("is_attached", (message.isAttached()) ? 1 : 0);

            // b_title is only sent when the title is non-empty. getTitle must not return null: if
            // it does, the NullPointerException lands in the generic catch and the call returns
            // false.
            if(!(message.getTitle()).isEmpty()){
                json.put("b_title", message.getTitle());
            }

            Log.d(TAG, "postMessage json -> " + json.toString());

            // The body is encoded as UTF-8 explicitly, so text outside Latin-1 goes out intact.
            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            request.setEntity(se);

            // A new client per call; only the timeout params are shared between calls.
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            // Reads the whole body line by line and re-adds the platform separator after each
            // line. The trailing separator is whitespace, which JSONObject ignores.
            while ((line = rd.readLine()) != null)
            {
                sb.append(line + LS);
            }
            rd.close();
            line = sb.toString();

            // Throws JSONException for a body that is not JSON, such as an HTML error page, and
            // the generic catch turns that into false.
            JSONObject jResult = new JSONObject(line);

            Log.d(TAG, "postMessage result -> " + jResult.toString());

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            // A missing _meta object or status key also throws, and the call ends in false.
            String response_status = jResultMeta.getString("status");

            if(response_status.equalsIgnoreCase("success")) {

                return true;
            }
            else {

                Log.d(TAG, "***** Post Message: Database Error *****");

                // On failure, records must be an object holding both keys. Otherwise getJSONObject
                // or getString throws and the catch returns false. If only more is missing,
                // mErrorMessage has already been updated by then.
                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch (ConnectTimeoutException e) {

            // Both timeout types are caught ahead of Exception because they are its subclasses;
            // placed after it, these catches would be unreachable and would not compile.
            Log.d(TAG, "***** Post Message: Connection Timeout *****");
            e.printStackTrace();
        }
        catch (SocketTimeoutException e) {

            Log.d(TAG, "***** Post Message: Socket Connection Timeout *****");
            // Only this timeout path records details. The connection-timeout path above leaves
            // both error fields as they were.
            mErrorDetails = e.toString();
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Post Message: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Updates an existing message. The id goes into the URL, and the body mirrors postMessage
     * without username, avatar or is_attached. It returns true only on a success status, like
     * postMessage.
     */
    public boolean editMessage(long message_id, VSmartStreamMessage message) {
        Log.d(TAG, "************** editMessage() **************");

        // For example, message_id 42 yields the edit base URL followed by 42.
        String url = VSMART_STREAM_EDIT_MESSAGE + message_id;
        Log.d(TAG, "---> editMessage url: " + url);
        HttpPost request = new HttpPost(url, mContext);

        try {
            JSONObject json = new JSONObject();

            json.put("user_id", message.getUser_id());
            json.put("group_id", message.getGroup_id());
            json.put("emoticon_id", message.getEmoticon_id());
            json.put("message", message.getMessage());
            json.put("is_message", message.getIsMessage());

            if(!(message.getTitle()).isEmpty()){
                json.put("b_title", message.getTitle());
            }
            Log.d(TAG, "json -> " + json.toString());

            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            request.setEntity(se);

            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            if(response_status.equalsIgnoreCase("success")) {

                return true;
            }
            else {

                Log.d(TAG, "***** Edit Message: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            // Neither timeout sets the error fields here, so callers see whatever an earlier call
            // left.
            Log.d(TAG, "***** Edit Message: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Edit Message: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Edit Message: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes a message by id with a request that has no body. It returns true only on a success
     * status.
     */
    public boolean deleteMessage(long messageId) {
        Log.d(TAG, "************** deleteMessage() **************");

        String url = VSMART_STREAM_DELETE_MESSAGE + messageId;
        Log.d(TAG, "---> deleteMessage url: " + url);
        HttpPost request = new HttpPost(url, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            // The quoted string "null" becomes "" first; the second pass then turns unquoted JSON
            // nulls into empty strings, leaving text inside string values as it is.
            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            Log.d(TAG, "---> success: " + success);

            if(success) {

                return true;
            }
            else {

                Log.d(TAG, "***** Delete Message: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** Delete: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Delete Message: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Delete Message: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Delete Message: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Records the like described by the Like object, with its flags sent as 1 or 0. It blocks the
     * calling thread for the request while a progress dialog is shown through VibeGUIUtility.
     */
    public boolean likePost(final Like like) {
        Log.d(TAG, "************** likePost() **************");

        String url = VSMART_STREAM_LIKE;
        Log.d(TAG, "---> likePost url: " + url);
        HttpPost request = new HttpPost(url, mContext);

        try {

            // The dialog is shown before the request. It is hidden once the body is read and again
            // in each catch, so no exit after this line leaves it showing.
            VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));

            JSONObject json = new JSONObject();

            json.put("user_id", like.getUserId());
            json.put("content_id", like.getContentId());
            json.put("username", like.getUsername());
            json.put("avatar", like.getAvatar());
            json.put("is_message", (like.isMessage()) ? 1 : 0);
            json.put("is_deleted", (like.isDeleted()) ? 1 : 0);

            Log.d(TAG, "json -> " + json.toString());

            // No charset argument is given here, unlike postMessage, so the entity uses the HTTP
            // library's default charset.
            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            request.setEntity(se);

            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();

            VibeGUIUtility.hideProgressDialog(mContext);

            // Same two passes as in deleteMessage: quoted null first, then bare null.
            line = VibeJSONString.replaceBareNulls(sb.toString().replace("\"null\"", "\"\""));

            JSONObject jResult = new JSONObject(line);

            Log.d(TAG, "jResult -> " + jResult);
            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            Log.d(TAG, "---> success: " + success);

            if(success) {

                return true;
            }
            else {

                Log.d(TAG, "***** Like Post: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** Delete: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Like Post: Connection Timeout *****");
            e.printStackTrace();
            VibeGUIUtility.hideProgressDialog(mContext);
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Like Post: Socket Connection Timeout *****");
            e.printStackTrace();
            VibeGUIUtility.hideProgressDialog(mContext);
        }
        catch(Exception e) {

            Log.d(TAG, "***** Like Post: Exception *****");
            e.printStackTrace();
            VibeGUIUtility.hideProgressDialog(mContext);
        }

        return false;
    }

    /**
     * Removes a like by the id appended to the URL. A null likeId turns into the text null in the
     * URL through string concatenation.
     */
    public boolean unlikePost(Long likeId){
        Log.d(TAG, "************** unlikePost() **************");

        String url = VSMART_STREAM_UNLIKE + likeId;
        Log.d(TAG, "---> unlikePost url: " + url);
        HttpPost request = new HttpPost(url, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            Log.d(TAG, "---> success: " + success);

            if(success) {

                return true;
            }
            else {

                Log.d(TAG, "***** Unlike Post: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** Delete: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Unlike Post: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Unlike Post: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Unlike Post: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Adds a comment to a message. Unlike likePost, it shows no progress dialog. Like likePost, it
     * builds its entity without a charset argument.
     */
    public boolean postComment(Comment comment) {
        Log.d(TAG, "************** postAddComment() **************");

        HttpPost request = new HttpPost(VSMART_STREAM_POST_COMMENT, mContext);

        try {
            JSONObject json = new JSONObject();

            json.put("username", comment.getUsername());
            json.put("avatar", comment.getAvatar());
            json.put("user_id", comment.getUserId());
            json.put("message_id", comment.getMessageId());
            json.put("comment", comment.getComment());
            json.put("is_deleted", (comment.isDeleted()) ? 1 : 0);

            Log.d(TAG, "json -> " + json.toString());

            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            request.setEntity(se);

            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            // Parsed straight from the body, without the two null passes used by the delete and
            // like calls, so a bare null in the reply stays a JSON null.
            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            if(response_status.equalsIgnoreCase("success")) {

                return true;
            }
            else {

                Log.d(TAG, "***** Post Comment: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Post Comment: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Post Comment: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Post Comment: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces a comment's text through the v2 endpoint; only the new text is sent. Its catches
     * name checked exception types only, so a RuntimeException raised during the request or
     * parsing reaches the caller instead of becoming false.
     */
    public boolean editComment(long id,String comment) {
        Log.d(TAG, "************** postAddComment() **************");

        // For example, id 42 gives the comment base URL followed by 42/edit.
        String url = VSMART_STREAM_EDIT_COMMENT + id + "/edit";
        Log.d(TAG, "---> editComment url: " + url);
        HttpPost request = new HttpPost(url, mContext);


        try {
            JSONObject json = new JSONObject();

            json.put("comment", comment);

            Log.d(TAG, "json -> " + json.toString());

            StringEntity se = new StringEntity(json.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            request.setEntity(se);

            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            if(response_status.equalsIgnoreCase("success")) {

                return true;
            }
            else {

                Log.d(TAG, "***** Edit Comment: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Post Comment: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Post Comment: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch (JSONException e) {

            // JSONException covers a body that is not JSON, a missing _meta or status, and records
            // that lack the error keys.
            Log.d(TAG, "***** Post Comment: JSON Exception Error *****");
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {

            // UnsupportedEncodingException must come before IOException, its superclass. The two
            // timeout catches above are IOException subclasses too, so reordering these catches
            // breaks compilation.
            Log.d(TAG, "***** Post Comment: Unsupported Encoding Exception *****");
            e.printStackTrace();
        }
        catch (IOException e) {

            Log.d(TAG, "***** Post Comment: Unsupported Encoding Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes a comment by id with a request that has no body. The result rule and null handling
     * match deleteMessage.
     */
    public boolean deleteComment(long commentId) {
        Log.d(TAG, "************** deleteComment() **************");

        String url = VSMART_STREAM_DELETE_COMMENT + commentId;
        Log.d(TAG, "---> deleteComment url: " + url);
        HttpPost request = new HttpPost(url, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();

            line = VibeJSONString.replaceBareNulls(sb.toString().replace("\"null\"", "\"\""));

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            Log.d(TAG, "---> success: " + success);

            if(success) {

                return true;
            }
            else {

                Log.d(TAG, "***** Delete Comment: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");
                mErrorDetails = jResultRecords.getString("more");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** Delete: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Delete Comment: Connection Timeout *****");
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Delete Comment: Socket Connection Timeout *****");
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Delete Comment: Exception *****");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts an asynchronous fetch of the groups for userId. The callback receives the raw JSON,
     * which parseUserGroup can turn into models. Call it on the main thread, as AsyncTask.execute
     * requires.
     */
    public void getUserGroups(int userId, IResponseCallBack iResponseCallBack){
        String url = VSMART_STREAM_GET_USER_GROUPS + userId;
        Log.d(TAG, "---> getUserGroups url: " + url);

        new ApiGetRequest(iResponseCallBack).execute(url);
    }


    /**
     * Downloads the emoji catalogue synchronously. On success it returns the list, which is empty
     * when records is an empty array. On any failure it returns null, with mErrorMessage set to
     * the server text or to a fixed timeout or generic message.
     */
    public ArrayList<VSmartEmoji> getEmojis() {

        HttpGet request = new HttpGet(VSMART_STREAM_GET_EMOJIS, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            if(success) {

                ArrayList<VSmartEmoji> emojis = new ArrayList<>();

                // Getting Emoji Object list
                JSONArray jContainerObject = jResult.getJSONArray("records");

                // records must be an array here. An object such as {} makes getJSONArray throw,
                // and the call returns null with the generic message.
                for (int i = 0; i < jContainerObject.length(); i++) {

                    JSONObject jObject = jContainerObject.getJSONObject(i);

                    int id = jObject.getInt("id");
                    String name = jObject.getString("name");
                    String chars = jObject.getString("chars");
                    // Server icon paths are joined to the domain base URL by plain string
                    // concatenation.
                    String icon_url = VibeConstants.getDomainBaseURL(mContext) + jObject.getString("icon_url");
                    // Only the number 1 counts as deleted. 0 or any other number gives false, and
                    // a value that is not numeric throws.
                    boolean is_deleted = (jObject.getInt("is_deleted") == 1);
                    // Timestamps that do not match the pattern become null dates instead of
                    // failing the record.
                    Date date_created = getDateFromString(jObject.getString("date_created"));
                    Date date_modified = getDateFromString(jObject.getString("date_modified"));

                    // The last argument is a local file path built from the name: an emoji named
                    // smile gives the emoji directory followed by smile.png.
                    VSmartEmoji emoji = new VSmartEmoji(id, name, chars, icon_url, is_deleted, date_created,
                            date_modified, VibeConstants.VSMART_EMOJIS_DIRECTORY + name + ".png");

                    emojis.add(emoji);
                }
                return emojis;
            }
            else {

                Log.d(TAG, "***** Get Emojis: Database Error *****");

                // On failure only the message is refreshed; the details logged next are whatever
                // an earlier call stored.
                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Get Emojis: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Get Emojis: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Get Emojis: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Downloads sticker categories, each with its stickers, synchronously. Any failure returns
     * null, so one bad sticker record discards the whole result.
     */
    public ArrayList<VSmartStickers> getStickers(){

        String url = VSMART_STREAM_GET_STICKERS;
        Log.d(TAG, "---> getStickers url: " + url);

        HttpGet request = new HttpGet(url, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            if(success) {

                ArrayList<VSmartStickers> stickers = new ArrayList<>();

                // Sticker categories
                JSONArray jStickersObject = jResult.getJSONArray("records");

                for (int x = 0; x < jStickersObject.length(); x++) {

                    // Getting sticker category object
                    VibeJSONObject jStickerObject = new VibeJSONObject(jStickersObject.getJSONObject(x));

                    // Sticker container class
                    String cat = jStickerObject.getString("category").replace(" ", "_");
                    // The category name above had its spaces turned into underscores, so a
                    // category named Happy Faces uses the cover file Happy_Faces.png in the covers
                    // directory. Sticker names get the same treatment for their local files.
                    String cover_url = VibeConstants.getDomainBaseURL(mContext) + jStickerObject.getString("cover_url");
                    JSONArray jStickerItems =  jStickerObject.getJSONArray("stickers");

                    ArrayList<VSmartStickers.Sticker> stickerList = new ArrayList<>();

                    for (int y = 0; y < jStickerItems.length(); y++) {

                        // Getting Sticker object items
                        VibeJSONObject jSticker = new VibeJSONObject(jStickerItems.getJSONObject(y));

                        int id = jSticker.getInt("id");
                        int cat_id = jSticker.getInt("cat_id");
                        // is_deleted stays an int here, unlike the boolean built for emojis.
                        int is_deleted = jSticker.getInt("is_deleted");
                        String name = jSticker.getString("name").replace(" ", "_");
                        String sticker_url = VibeConstants.getDomainBaseURL(mContext) + jSticker.getString("sticker_url");
                        String sticker = jSticker.getString("sticker");
                        String date = jSticker.getString("date_created");

                        stickerList.add(new VSmartStickers.Sticker(id, cat_id, name, sticker_url, sticker, is_deleted, date,
                                VibeConstants.VSMART_STICKERS_DIRECTORY + name + ".png"));
                    }

                    // Each category gets its local cover path and false as its final flag.
                    stickers.add(new VSmartStickers(cat, cover_url, stickerList,
                            VibeConstants.VSMART_STICKER_COVERS_DIRECTORY + cat + ".png", false));
                }

                return stickers;
            }
            else {

                Log.d(TAG, "***** Get Stickers: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Get Stickers: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Get Stickers: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Get Stickers: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Downloads emoticons synchronously, following getEmojis step for step with one extra
     * icon_text field per record. Any failure returns null.
     */
    public ArrayList<VSmartEmotions> getEmotions() {

        HttpGet request = new HttpGet(VSMART_STREAM_GET_EMOTICONS, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();
            line = sb.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            JSONObject jResult = new JSONObject(line);

            // Check our response meta status
            JSONObject jResultMeta = jResult.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            if(success) {

                ArrayList<VSmartEmotions> emotions = new ArrayList<>();

                // Getting Emotion Object list
                JSONArray jContainerObject = jResult.getJSONArray("records");

                for (int i = 0; i < jContainerObject.length(); i++) {

                    JSONObject jObject = jContainerObject.getJSONObject(i);

                    int id = jObject.getInt("id");
                    String name = jObject.getString("name");
                    String chars = jObject.getString("chars");
                    String icon_url = VibeConstants.getDomainBaseURL(mContext) + jObject.getString("icon_url");
                    String icon_text = jObject.getString("icon_text");
                    boolean is_deleted = (jObject.getInt("is_deleted") == 1);
                    Date date_created = getDateFromString(jObject.getString("date_created"));
                    Date date_modified = getDateFromString(jObject.getString("date_modified"));

                    VSmartEmotions emotion = new VSmartEmotions(id, name, chars, icon_url, icon_text, is_deleted, date_created,
                            date_modified, VibeConstants.VSMART_EMOTIONS_DIRECTORY + name + ".png");

                    emotions.add(emotion);
                }
                return emotions;
            }
            else {

                Log.d(TAG, "***** Get Emotions: Database Error *****");

                JSONObject jResultRecords = jResult.getJSONObject("records");
                mErrorMessage = jResultRecords.getString("vs_status_message");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Get Emotions: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Get Emotions: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Get Emotions: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns a group-message response that has already been fetched into stream items. A
     * _meta.count of 0 returns null before the status is read. A success status with a records
     * array yields the list. Anything else logs the problem or stores the server message and
     * returns null, and so does any exception.
     */
    public ArrayList<VSmartStreamItem> getStreamItems(JSONObject result) {

        try {
            JSONObject meta = result.getJSONObject("_meta");
            // count is required; a response without it throws JSONException and returns null.
            int count = meta.getInt("count");
            if(count == 0) return null;

            String status = meta.getString("status");

            // records must be present, not JSON null, and an array. An object such as {} falls
            // through to the else branch.
            boolean thereAreRecords = (!(result.isNull("records")) && (result.get("records")  instanceof JSONArray));

            if(status.equalsIgnoreCase("success") && thereAreRecords) {

                ArrayList<VSmartStreamItem> streamItems = new ArrayList<>();

                // Getting Message Object list
                JSONArray jContainerObject = result.getJSONArray("records");

                for (int i = 0; i < jContainerObject.length(); i++) {

                    JSONObject jObject = jContainerObject.getJSONObject(i);
                    // isNullValue returns an empty string for a missing or null key, which maps to
                    // 0 here. Otherwise the real number is read, so an id of 120 gives 120.
                    long message_id = (isNullValue(jObject,"id")).equals("") ? 0 : jObject.getLong("id");
                    long user_id = (isNullValue(jObject,"user_id")).equals("") ? 0 :jObject.getLong("user_id");
                    // This parser does not read the group id from the record and always stores 0.
                    long group_id = 0;
                    long emoticon_id = (isNullValue(jObject,"emoticon_id")).equals("") ? 0:jObject.getInt("emoticon_id");
                    int attach_count = (isNullValue(jObject,"attachCount")).equals("") ? 0:jObject.getInt("attachCount");
                    String title = isNullValue(jObject,"b_title");
                    String message = isNullValue(jObject,"message");
                    // The avatar path is prefixed even when it is empty, so a record without an
                    // avatar yields the bare domain base URL.
                    String avatar = VibeConstants.getDomainBaseURL(mContext) + isNullValue(jObject,"avatar");

                    String first_name = isNullValue(jObject,"first_name");
                    String last_name = isNullValue(jObject,"last_name");
                    String username = isNullValue(jObject,"username");
                    String date_created = isNullValue(jObject,"date_created");
                    String date_modified = isNullValue(jObject,"date_modified");
                    String current_date = isNullValue(jObject,"current_date");

                    // The icon URL stays empty when the key is missing or null, instead of
                    // becoming the bare base URL as the avatar does.
                    String icon_url = (isNullValue(jObject,"icon_url")).equals("")? "":VibeConstants.getDomainBaseURL(mContext) + isNullValue(jObject,"icon_url");
                    String icon_text = isNullValue(jObject,"icon_text");
                    boolean attached = !(isNullValue(jObject,"is_attached")).equals("");
                    boolean deleted = !(isNullValue(jObject,"is_deleted")).equals("");




                    // Getting likes object
                    JSONArray jLikes =  jObject.getJSONArray("post_likes");
                    // post_likes must exist on every record. Without it getJSONArray throws, and
                    // the whole call returns null.
                    ArrayList<Like> likes = parseLikes(jLikes);
                    Like my_like = new Like();
                    // is_liked uses a probe Like holding only the current user's id and checks
                    // contains, so the outcome rests on how Like defines equality. A profile user
                    // id that is not numeric throws NumberFormatException, and a null from
                    // parseLikes makes contains throw; either way the whole parse returns null.
                    my_like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                    boolean is_liked = likes.contains(my_like);

                    // Getting comments object
                    ArrayList<Comment> comments = parseComments(jObject);

                    // The default is one placeholder entry with msg_type message. parseUrlData
                    // replaces it whenever it returns a list, including an empty list for an empty
                    // url_data array. The placeholder stays when url_data is missing or any entry
                    // fails to parse.
                    ArrayList<UrlData> urlDatas = new ArrayList<>();
                    urlDatas.add(new UrlData((long) 0,"","","","","","","","",false,false,"message"));
                    if(parseUrlData(jObject) != null){
                        urlDatas = parseUrlData(jObject);
                    }


                    streamItems.add(new VSmartStreamItem(message_id,user_id,group_id,emoticon_id,
                            attach_count,title,message,avatar,username,first_name,last_name,date_created,
                            date_modified,current_date,icon_url,icon_text,attached,deleted,
                            is_liked,likes,comments,urlDatas));

                }
                return streamItems;
            }
            else {

                Log.d(TAG, "***** Get Stream Items: Database Error *****");

                // A records text of {} marks an empty stream and is only logged. Any other records
                // value must be an object with vs_status_message, or the JSONException lands in
                // the catch below.
                String records = result.getString("records");
                if(records.equals("{}")){
                    Log.e(TAG,"Empty Stream Records");
                }else{
                    JSONObject jRecords = result.getJSONObject("records");
                    mErrorMessage = jRecords.getString("vs_status_message");

                    Log.d(TAG, "*****   error: " + mErrorMessage);
                    Log.d(TAG, "***** details: " + mErrorDetails);
                }


                return  null;
            }
        }
        catch (JSONException e){
            // JSONException must be caught before Exception because it is a subclass. This path
            // only logs and leaves mErrorMessage as it was.
            Log.d(TAG, "***** Get Stream Items: Result is not JSONObject compatible *****");
            e.printStackTrace();
        }

        catch (Exception e) {
            e.printStackTrace();

            Log.d(TAG, "***** Get Stream Items: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the value of param as a string, or an empty string when the key is missing or holds
     * JSON null. Numbers come back as text, so {"id":5} gives "5". Callers treat the empty string
     * as the sign that the value is absent before they read a typed value.
     */
    public String isNullValue(JSONObject jsonObject, String param) throws JSONException {
        String val = "";

        if(!(jsonObject.isNull(param))){
            val = jsonObject.getString(param);
        }

        return val;
    }

    /**
     * Stores the group id first so that getStreamItems(VibeJSONObject) can stamp it on items
     * parsed from this response. It then fetches the group's messages asynchronously and must be
     * called on the main thread. For group 7 the URL is the messages base followed by 7.
     */
    public void getStreamItems(int group_Id, IResponseCallBack streamResponseCallBack){
        setGroup(group_Id);
        String url =  VSMART_STREAM_GET_MESSAGES + group_Id;
        Log.d(TAG, "---> getStreamItems url: " + url);
        new ApiGetRequest(streamResponseCallBack).execute(url);
    }

    /**
     * The value stays until the next call, so parsing a response for one group after a fetch for
     * another stamps the later group's id.
     */
    public void setGroup(int group_id){
        this.mGroupId = group_id;
    }

    /**
     * Parses a group-message response wrapped in VibeJSONObject and reads fields strictly, so a
     * missing key throws and the whole result becomes null. It returns null both for a failed
     * status and for records equal to {}, so the return value alone does not tell an empty group
     * from an error.
     */
    public ArrayList<VSmartStreamItem> getStreamItems(VibeJSONObject result) {
        try {
            ArrayList<VSmartStreamItem> streamItems = new ArrayList<>();
            // Check our response meta status
            VibeJSONObject jResultMeta = new VibeJSONObject(result.getJSONObject("_meta"));
            String response_status = jResultMeta.getString("status");
            boolean success = response_status.equalsIgnoreCase("success");

            // An empty records object counts as failure even when the status is success.
            if(!success || result.getString("records").equals("{}")) {

                Log.d(TAG, "***** Get Stream Items: Database Error *****");

                if(result.getString("records").equals("{}")){
                    Log.e(TAG,"Empty Stream Records");
                }else{
                    JSONObject jRecords = result.getJSONObject("records");
                    mErrorMessage = jRecords.getString("vs_status_message");

                    Log.d(TAG, "*****   error: " + mErrorMessage);
                    Log.d(TAG, "***** details: " + mErrorDetails);
                }

                return null;
            }
            else {
                // Getting Message Object list
                JSONArray jContainerObject = result.getJSONArray("records");

                for (int i = 0; i < jContainerObject.length(); i++) {

                    VibeJSONObject jObject = new VibeJSONObject(jContainerObject.getJSONObject(i));
                    // Ids arrive as text and are parsed. An id that is not numeric throws
                    // NumberFormatException, and the generic catch returns null.
                    long message_id = Long.valueOf(jObject.getString("id"));
                    long user_id = Long.valueOf(jObject.getString("user_id"));
                    // Taken from mGroupId, so setGroup or getStreamItems(int, ...) must already
                    // have run for the right group.
                    long group_id = mGroupId;
                    // A string never equals JSONObject.NULL, so the emoticon id always resolves to 0 here
                    long emoticon_id = !(jObject.getString("emoticon_id").equals(JSONObject.NULL)) ? 0:Long.valueOf(jObject.getString("emoticon_id"));
                    int attach_count = jObject.getInt("attachCount");
                    String title = (jObject.getString("b_title").equals(JSONObject.NULL))? "": jObject.getString("b_title");
                    String message = jObject.getString("message");
                    String avatar = VibeConstants.getDomainBaseURL(mContext) + jObject.getString("avatar");
                    String first_name = jObject.getString("first_name");
                    String last_name = jObject.getString("last_name");
                    String username = jObject.getString("username");
                    String date_created = jObject.getString("date_created");
                    String date_modified = jObject.getString("date_modified");
                    String current_date = jObject.getString("current_date");

                    String icon_url = (jObject.getString("icon_url").equals(JSONObject.NULL))? "":VibeConstants.getDomainBaseURL(mContext) + jObject.getString("icon_url");
                    String icon_text = (jObject.getString("icon_text").equals(JSONObject.NULL))? "": jObject.getString("icon_text");
                    // Both flags are integers, and only 1 means true.
                    boolean is_deleted = (jObject.getInt("is_deleted") == 1);
                    boolean is_attached = (jObject.getInt("is_attached") == 1);

                    // Getting likes object
                    JSONArray jLikes =  jObject.getJSONArray("post_likes");
                    // The same probe-based like check as in the JSONObject parser; a null from
                    // parseLikes fails the parse here too.
                    ArrayList<Like> likes = parseLikes(jLikes);
                    Like my_like = new Like();
                    my_like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                    boolean is_liked = likes.contains(my_like);

                    // Getting comments object
                    ArrayList<Comment> comments = parseComments(jObject);

                    ArrayList<UrlData> urlDatas = new ArrayList<>();
                    urlDatas.add(new UrlData((long) 0,"","","","","","","","",false,false,"message"));
                    if(parseUrlData(jObject) != null){
                        urlDatas = parseUrlData(jObject);
                    }


                    streamItems.add(new VSmartStreamItem(message_id,user_id,group_id,emoticon_id,
                            attach_count,title,message,avatar,username,first_name,last_name,date_created,
                            date_modified,current_date,icon_url,icon_text,is_attached,is_deleted,
                            is_liked,likes,comments,urlDatas));

                }

                return streamItems;
            }
        }
        catch (JSONException e){
            // The JSONException is swallowed without touching mErrorMessage; the caller only sees
            // null.
            Log.d(TAG, "***** Get Stream Items: Result is not JSONObject compatible *****");

        } catch (Exception e) {
            Log.d(TAG, "***** Get Stream Items: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads earlier messages of a group synchronously, with messageId appended after the group id:
     * group 7 and message 120 give the base URL followed by 7/120. It returns the items on
     * success. It returns an empty list when the server fails, when records is {}, or after a
     * timeout or other exception. It returns null only when the text is not valid JSON.
     */
    public ArrayList<VSmartStreamItem> getStreamPrevItems(int group_Id, long messageId) {

        String url = VSMART_STREAM_GET_PREV_MESSAGES + group_Id + "/" + messageId;
        Log.d(TAG, "---> getStreamPrevItems url: " + url);
        /* ***** BUILD GET HTTP REQUEST ******/
        HttpGet getUserRequest = new HttpGet(url, mContext);

        try {

            /* ***** EXECUTE AND PROCESS GET HTTP REQUEST ******/
            HttpClient httpclient = new DefaultHttpClient(mHttpParams);
            HttpResponse userResponse = httpclient.execute(getUserRequest);
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(userResponse.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            String LS = System.getProperty("line.separator");

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + LS);
            }
            bufferedReader.close();
            line = stringBuffer.toString();

            line = line.replace("\"null\"", "\"\"");
            line = VibeJSONString.replaceBareNulls(line);

            // Rewrites a pair of quotes that sits next to a space into an escaped pair. A space,
            // two quotes and a space become a space, backslash-quote, backslash-quote and a space.
            // Only this method applies this step, and it runs after the null passes.
            line  = line.replace(" \"\" ", " \\\"\\\" ")
                    .replace(" \"\"", " \\\"\\\"")
                    .replace("\"\" ", "\\\"\\\" ");

            VibeJSONObject jResult = new VibeJSONObject(new JSONObject(line));

            // Check our response meta status
            VibeJSONObject jResultMeta = new VibeJSONObject(jResult.getJSONObject("_meta"));
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            if(success && !(jResult.getString("records").equals("{}"))) {

                ArrayList<VSmartStreamItem> streamItems = new ArrayList<>();
                // Getting Message Object list
                JSONArray jContainerObject = jResult.getJSONArray("records");

                for (int i = 0; i < jContainerObject.length(); i++) {

                    VibeJSONObject jObject = new VibeJSONObject(jContainerObject.getJSONObject(i));
                    long message_id = Long.valueOf(jObject.getString("id"));
                    long user_id = Long.valueOf(jObject.getString("user_id"));
                    // Here the group id comes from the argument, not from mGroupId.
                    long group_id = group_Id;
                    // A string never equals JSONObject.NULL, so the emoticon id always resolves to 0 here
                    long emoticon_id = !(jObject.getString("emoticon_id").equals(JSONObject.NULL)) ? 0:Long.valueOf(jObject.getString("emoticon_id"));
                    int attach_count = jObject.getInt("attachCount");
                    String title = (jObject.getString("b_title").equals(JSONObject.NULL))? "": jObject.getString("b_title");
                    String message = jObject.getString("message");
                    String avatar = VibeConstants.getDomainBaseURL(mContext) + jObject.getString("avatar");
                    String first_name = jObject.getString("first_name");
                    String last_name = jObject.getString("last_name");
                    String username = jObject.getString("username");
                    String date_created = jObject.getString("date_created");
                    String date_modified = jObject.getString("date_modified");
                    String current_date = jObject.getString("current_date");

                    String icon_url = (jObject.getString("icon_url").equals(JSONObject.NULL))? "":VibeConstants.getDomainBaseURL(mContext) + jObject.getString("icon_url");
                    String icon_text = (jObject.getString("icon_text").equals(JSONObject.NULL))? "": jObject.getString("icon_text");
                    boolean is_deleted = (jObject.getInt("is_deleted") == 1);
                    boolean is_attached = (jObject.getInt("is_attached") == 1);

                    // Getting likes object
                    JSONArray jLikes =  jObject.getJSONArray("post_likes");
                    ArrayList<Like> likes = parseLikes(jLikes);
                    Like my_like = new Like();
                    my_like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                    boolean is_liked = likes.contains(my_like);

                    // Getting comments object
                    ArrayList<Comment> comments = parseComments(jObject);

                    ArrayList<UrlData> urlDatas = new ArrayList<>();
                    urlDatas.add(new UrlData((long) 0,"","","","","","","","",false,false,"message"));
                    if(parseUrlData(jObject) != null){
                        urlDatas = parseUrlData(jObject);
                    }


                    streamItems.add(new VSmartStreamItem(message_id,user_id,group_id,emoticon_id,
                            attach_count,title,message,avatar,username,first_name,last_name,date_created,
                            date_modified,current_date,icon_url,icon_text,is_attached,is_deleted,
                            is_liked,likes,comments,urlDatas));

                }
                return streamItems;
            }
            else {

                Log.d(TAG, "***** Get Stream Items: Database Error *****");

                if(jResult.getString("records").equals("{}")){
                    Log.e(TAG,"Empty Stream Items");
                }else{
                    JSONObject jRecords = jResult.getJSONObject("records");
                    mErrorMessage = jRecords.getString("vs_status_message");

                    Log.d(TAG, "*****   error: " + mErrorMessage);
                    Log.d(TAG, "***** details: " + mErrorDetails);
                }


                // Failure and an empty records object both return an empty list here; null comes
                // only from the JSONException catch.
                return new ArrayList<>();
            }
        }
        catch (JSONException e){
            Log.d(TAG, "***** Get Stream Prev Items: Result is not JSONObject compatible *****");
            return null;

        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Get Stream Items: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Get Stream Items: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Get Stream Items: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        // Timeouts and other exceptions also yield an empty list, with mErrorMessage set to a
        // fixed text.
        return new ArrayList<>();
    }

    /**
     * Builds a message's link previews from url_data. It returns null when the key is missing or
     * not an array, or when any entry fails, for example one lacking content_id, is_video or
     * is_image. An empty array gives an empty list.
     */
    private ArrayList<UrlData> parseUrlData(JSONObject jObject) {
        try{
            // Getting url data array
            JSONArray jObjUrlDatas =  jObject.getJSONArray("url_data");
            ArrayList<UrlData> URLs = new ArrayList<>();
            // loop through each url data entry
            for (int x = 0; x < jObjUrlDatas.length(); x++) {

                JSONObject jURLs = jObjUrlDatas.getJSONObject(x);

                long content_id =  jURLs.getLong("content_id");
                String uuid = (isNullValue(jURLs,"uuid"));
                String text = (isNullValue(jURLs,"text"));
                // Both image paths are prefixed with the domain base URL whether or not they are
                // empty, so an entry without an image gets the bare base URL.
                String image = VibeConstants.getDomainBaseURL(mContext) + isNullValue(jURLs,"image");
                String thumb_img = VibeConstants.getDomainBaseURL(mContext) + isNullValue(jURLs,"thumb_img");
                String title = (isNullValue(jURLs,"title"));
                String canonicalUrl = (isNullValue(jURLs,"canonicalUrl"));
                String url = (isNullValue(jURLs,"url"));
                String description = (isNullValue(jURLs,"description"));
                String msg_type = (isNullValue(jURLs,"msg_type"));
                // Only the text yes, in any letter case, counts as true. The key must exist,
                // because getString throws when it is missing.
                boolean is_video = (jURLs.getString("is_video").equalsIgnoreCase("yes"));
                boolean is_image = (jURLs.getString("is_image").equalsIgnoreCase("yes"));



                URLs.add(new UrlData(content_id, uuid, text, image, thumb_img, title,
                        canonicalUrl, url, description, is_video, is_image, msg_type));
            }

            return URLs;
        }
        catch (Exception e) {
            Log.d(TAG, "***** parseUrlData: Exception *****");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the parsed bad-word list from getBadWords. On both the response path and the error
     * path it is handed a non-null list.
     */
    public interface IBadWords{
        void BadWords(ArrayList<VibeVsmartBadWords> vsmartBadWordsList);
    }


    /**
     * Fetches the bad-word list through HttpClientHelper, passing the context, the URL, the
     * callbacks below and VSMART_STREAM_BAD_WORDS. The result reaches the IBadWords listener from
     * those callbacks.
     */
    public void getBadWords(final IBadWords listener){
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext,VSMART_STREAM_BAD_WORDS_URL,null,null,false, false, null, new HttpClientInterface() {
            @Override
            public void onHttpClientResponse(int responseCode, JSONObject response) {

                // The list is created before parsing, so a JSONException midway still delivers the
                // words parsed so far. A status other than success delivers an empty list.
                ArrayList<VibeVsmartBadWords> vsmartBadWordsList = new ArrayList<>();
                try {
                    JSONObject jResultMeta = response.getJSONObject("_meta");
                    String response_status = jResultMeta.getString("status");

                    if(response_status.equalsIgnoreCase("success")){

                        JSONArray jBadWords =  response.getJSONArray("records");
                        for (int i = 0; i < jBadWords.length(); i++) {
                            JSONObject jObj = jBadWords.getJSONObject(i);

                            // Ids and flags arrive as strings: id goes through Integer.parseInt,
                            // and is_deleted is true only for the text 1. An id that is not
                            // numeric throws NumberFormatException, which the JSONException catch
                            // does not cover.
                            int id = Integer.parseInt(jObj.getString("id"));
                            String word = jObj.getString("word");
                            String replace_text = jObj.getString("replace_text");
                            boolean is_deleted = jObj.getString("is_deleted").equalsIgnoreCase("1");
                            String date_created = jObj.getString("date_created");
                            String date_modified = jObj.getString("date_modified");

                            VibeVsmartBadWords vsmartBadWords = new VibeVsmartBadWords(id,word,replace_text,is_deleted,date_created,date_modified);


                            vsmartBadWordsList.add(vsmartBadWords);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listener.BadWords(vsmartBadWordsList);

            }

            @Override
            public void onHttpClientErrorException(int responseCode, Exception ex) {
                // On a transport error the exception message is shown as a toast, and the listener
                // still receives an empty list.
                ToastHandler.ShowToast(mContext,ex.getMessage());
                listener.BadWords(new ArrayList<VibeVsmartBadWords>());
            }

            @Override
            public void onBeforeExecute(int responseCode) {
                // Only logs; nothing runs after the request.
                Log.d(TAG, "**** FETCHING BADWORDS *****");
            }

            @Override
            public void onAfterExecute(int responseCode) {

            }
        }, VSMART_STREAM_BAD_WORDS);
    }

    /**
     * Loads the sections for user_id synchronously. A success status with a count of 0 or less
     * returns an empty list without reading records; otherwise each record becomes a
     * VSmartSection. Any failure returns null with mErrorMessage set.
     */
    public ArrayList<VSmartSection> getSections(int user_id) {

        Log.d(TAG, "************** getSections() **************");

        String url = VSMART_SECTIONS + user_id;

        Log.d(TAG, "-- sections url: " + url);

        HttpGet request = new HttpGet(url, mContext);

        try {
            HttpClient httpClient = new DefaultHttpClient(mHttpParams);
            HttpResponse response = httpClient.execute(request);

            // Get the response
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            String line;
            StringBuffer sb = new StringBuffer("");
            String LS = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
                sb.append(line + LS);
            rd.close();

            line = VibeJSONString.replaceBareNulls(sb.toString().replace("\"null\"", "\"\""));

            VibeJSONObject jResult = new VibeJSONObject(new JSONObject(line));

            Log.d(TAG, "--- sections jResult: " + jResult.toString());

            VibeJSONObject _meta = new VibeJSONObject(jResult.getJSONObject("_meta"));
            String status = _meta.getString("status");

            if(status.equalsIgnoreCase("success")) {

                // count comes from _meta, not from the array length, so a success with count 0
                // ignores any records sent.
                int count = _meta.getInt("count");

                ArrayList<VSmartSection> sections = new ArrayList<>();

                if(count <= 0) {

                    return sections;
                }

                JSONArray jRecords = jResult.getJSONArray("records");

                for (int i = 0; i < jRecords.length(); i++) {

                    VibeJSONObject jRecord = new VibeJSONObject(jRecords.getJSONObject(i));

                    int section_id = jRecord.getInt("section_id");
                    int grade_level_id = jRecord.getInt("grade_level_id");
                    String section = jRecord.getString("section");
                    String grade_level = jRecord.getString("grade_level");

                    sections.add(new VSmartSection(section_id, grade_level_id, section, grade_level));
                }

                return sections;
            }
            else {

                Log.d(TAG, "***** Get Sections: Database Error *****");

                VibeJSONObject jRecords = new VibeJSONObject(jResult.getJSONObject("records"));
                mErrorMessage = jRecords.getString("vs_status_message");

                Log.d(TAG, "*****   error: " + mErrorMessage);
                Log.d(TAG, "***** details: " + mErrorDetails);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d(TAG, "***** Get Calendar Events: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            e.printStackTrace();
        }
        catch(SocketTimeoutException e) {

            Log.d(TAG, "***** Get Calendar Events: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            e.printStackTrace();
        }
        catch(Exception e) {

            Log.d(TAG, "***** Get Calendar Events: Exception *****");
            mErrorMessage = "Unknown Server Error";
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses a likes array and keeps only the first like per user id: likes from users 3, 5 and 3
     * give a list of two, holding the first like of user 3. The duplicate check scans the list
     * built so far, so the cost grows with the square of the array length. Any failing entry makes
     * the method return null.
     */
    private ArrayList<Like> parseLikes(JSONArray jLikes) {

        try{
            ArrayList<Like> listPost_likes = new ArrayList<>();

            // loop through each like
            for (int x = 0; x < jLikes.length(); x++) {

                VibeJSONObject jLike = new VibeJSONObject(jLikes.getJSONObject(x));

                long id =  jLike.getLong("id");
                long user_id =  jLike.getLong("user_id");
                long content_id =  jLike.getLong("content_id");

                String userType = jLike.getString("user_type");
                // Avatar paths are prefixed with the domain base URL, as in the other parsers.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + jLike.getString("avatar");
                String first_name = jLike.getString("first_name");
                String last_name =  jLike.getString("last_name");
                String username =  jLike.getString("username");
                String date_created =  jLike.getString("date_created");
                String date_modified =  jLike.getString("date_modified");
                boolean is_message =  (jLike.getInt("is_message") == 1);
                boolean is_deleted =  (jLike.getInt("is_deleted") == 1);


                Like like = new Like(id, user_id, content_id, userType, date_created, date_modified, username,
                        avatar, first_name, last_name, is_message, is_deleted);

                boolean liked = false;

                for (Like l : listPost_likes) {
                    if(l.getUserId() == like.getUserId()){
                        liked = true;
                        break;
                    }
                }

                // Check if it already exists on the list
                if(!liked) {
                    listPost_likes.add(like);
                }
            }

            return listPost_likes;
        }
        catch (Exception e) {

            Log.d(TAG, "***** parseLikes: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses a message's comments array. Each comment gets its likes and an is_liked flag from the
     * same probe check used for messages. It returns null when the comments key is missing or any
     * comment fails, and callers pass that null on to the stream item.
     */
    private ArrayList<Comment> parseComments(JSONObject jObjects) {
        try{
            JSONArray jComments = jObjects.getJSONArray("comments");

            ArrayList<Comment> listComments = new ArrayList<>();
            // loop through each comment
            for (int x = 0; x < jComments.length(); x++) {

                JSONObject jComment = jComments.getJSONObject(x);

                long id =  jComment.getLong("id");
                // Missing or null user and message ids become 0 through isNullValue. The comment
                // id itself is read strictly and must be present.
                long user_id =  (isNullValue(jComment,"user_id")).equals("") ? 0 :jComment.getLong("user_id");
                long message_id =  (isNullValue(jComment,"message_id")).equals("") ? 0 :jComment.getLong("message_id");
                String user =  (isNullValue(jComment,"comment"));
                String first_name =  (isNullValue(jComment,"first_name"));
                String last_name =  (isNullValue(jComment,"last_name"));
                String comment =  (isNullValue(jComment,"comment"));
                String date_created =  (isNullValue(jComment,"date_created"));
                String date_modified =  (isNullValue(jComment,"date_modified"));
                String current_date =  (isNullValue(jComment,"current_date"));

                String avatar =  VibeConstants.getDomainBaseURL(mContext) + isNullValue(jComment,"avatar");

                // Getting likes object
                JSONArray jLikes =  jComment.getJSONArray("comment_likes");
                // comment_likes must exist; without it the whole comment list is lost to the
                // catch.
                ArrayList<Like> likes = parseLikes(jLikes);

                boolean is_deleted =  (jComment.getInt("is_deleted") == 1);
                Like my_like = new Like();
                my_like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                boolean is_liked = likes.contains(my_like);

                listComments.add(new Comment(id, user_id, message_id, user, date_created, date_modified, comment,
                        avatar, first_name, last_name, current_date, likes, is_deleted, is_liked));
            }

            return listComments;
        }
        catch (Exception e) {

            Log.d(TAG, "***** parseComments: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns a getUserGroups response into VSmartUserGroup objects. It returns null on a failed
     * status, on empty records or on any exception.
     */
    public ArrayList<VSmartUserGroup> parseUserGroup(JSONObject result) {
        try {
            // Check our response meta status
            JSONObject jResultMeta = result.getJSONObject("_meta");
            String response_status = jResultMeta.getString("status");

            boolean success = response_status.equalsIgnoreCase("success");

            // Removing {} and testing for an empty result treats a records value of {} as having
            // no records. An array such as [...] survives and goes on to be parsed.
            boolean thereAreRecords = !(result.getString("records").replace("{}", "").isEmpty());

            if(success && thereAreRecords) {

                ArrayList<VSmartUserGroup> vSmartUserGroups = new ArrayList<>();
                // Getting UserGroup Object list
                JSONArray jContainerObject = result.getJSONArray("records");

                for (int x = 0; x < jContainerObject.length(); x++) {

                    JSONObject jSmartGroupObject = jContainerObject.getJSONObject(x);
                    // The record's id becomes the model's group id, and the record's group_id is
                    // passed as the object id. is_current_user is always false from this parser.
                    int group_id = jSmartGroupObject.getInt("id");
                    int user_id = jSmartGroupObject.getInt("user_id");
                    int object_id = jSmartGroupObject.getInt("group_id");
                    String name = jSmartGroupObject.getString("name");
                    String section = jSmartGroupObject.getString("section");
                    Date date_created = getDateFromString(jSmartGroupObject.getString("date_created"));
                    Date date_modified = getDateFromString(jSmartGroupObject.getString("date_modified"));
                    boolean is_current_user = false;

                    vSmartUserGroups.add(new VSmartUserGroup(group_id, user_id, object_id, name, section,
                            date_created, date_modified, is_current_user));

                }
                return vSmartUserGroups;
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    /**
     * AsyncTask that GETs one URL in the background and hands the parsed JSON to an
     * IResponseCallBack on the main thread. onPreResponse runs first. Then onSuccessResponse or
     * onFailedResponse is called according to _meta.status, or onErrorResponse with the stored
     * exception when the request or parsing fails.
     */
    public class ApiGetRequest extends AsyncTask<String, Void, JSONObject>{
        /**
         * Last failure seen. onCancelled passes it to onErrorResponse; it is null if the
         * cancellation came from elsewhere.
         */
        Exception exeption;
        IResponseCallBack iResponseCallBack;

        public ApiGetRequest(IResponseCallBack iResponseCallBack){
            this.iResponseCallBack = iResponseCallBack;
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the first URL is used.
            String url = params[0]; // URL to call
            HttpGet request = new HttpGet(url, mContext);

            try {
                // Reads the outer instance's timeout params and context, since this is an inner
                // class.
                HttpClient httpClient = new DefaultHttpClient(mHttpParams);
                HttpResponse response = httpClient.execute(request);

                // Get the response
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                StringBuffer sb = new StringBuffer("");
                String LS = System.getProperty("line.separator");

                while ((line = rd.readLine()) != null)
                    sb.append(line + LS);
                rd.close();
                line = sb.toString();
                // Returns the parsed body without the null normalization used by the synchronous
                // calls. A body that is not JSON throws into the catch below, and the method
                // returns null.
                return new JSONObject((line == null) ? "" : line);
            }
            catch (ConnectTimeoutException e) {
                // mContext must be an Activity here. The cast is used to post onCancelled to the
                // main thread so that the error reaches the callback.
                e.printStackTrace();
                exeption = e;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ApiGetRequest.this.onCancelled();
                    }
                });

            }
            catch (SocketTimeoutException e) {

                // A socket timeout posts nothing. The null return reaches onPostExecute, whose
                // catch then calls onCancelled.
                e.printStackTrace();
                exeption = e;

            }
            catch (Exception e) {

                e.printStackTrace();
                exeption = e;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ApiGetRequest.this.onCancelled();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            iResponseCallBack.onPreResponse();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result or a missing _meta or status throws here. The exception is stored in
            // place of any earlier one and routed to onErrorResponse.
            try{
                JSONObject jResultMeta = result.getJSONObject("_meta");
                if(jResultMeta.getString("status").equalsIgnoreCase("success")) {
                    iResponseCallBack.onSuccessResponse(result);
                }
                else{
                    iResponseCallBack.onFailedResponse(result);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                exeption = e;
                onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            iResponseCallBack.onErrorResponse(exeption);
        }
    }


    /**
     * Callbacks for ApiGetRequest, all invoked on the main thread. onPreResponse comes before the
     * request. onSuccessResponse or onFailedResponse receives the full JSON according to
     * _meta.status, and onErrorResponse receives the exception when the request or parsing fails.
     */
    public interface IResponseCallBack{
        abstract void onPreResponse();
        abstract void onSuccessResponse(JSONObject result);
        abstract void onFailedResponse(JSONObject result);
        abstract void onErrorResponse(Exception e);
    }
}
