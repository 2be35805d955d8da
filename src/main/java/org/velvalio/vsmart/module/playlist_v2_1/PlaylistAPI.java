/*
 * Wraps the playlist REST calls. Each get or post method builds a URL from the API base URL and
 * starts a background request through HttpClientHelper. It tags the request with one of the
 * request-code constants, so the HttpClientInterface given to the constructor can tell the replies
 * apart. Nothing in this class calls the parse methods; a caller passes each decoded reply to the
 * matching parser. Each parser checks that _meta.status is "success" and turns the entries of
 * records into model objects. A JSONException ends parsing and returns whatever was built so far,
 * which may be an empty list.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class PlaylistAPI {

    /**
     * Request codes passed to executeInBackground and returned through the callback to show which
     * call replied; the values must stay distinct.
     */
    public static final int GET_PLAYLIST = 0x0001;
    public static final int GET_COURSELIST = 0x0002;
    public static final int POST_UPDATEPLAYLIST = 0x0003;
    public static final int POST_DELETEPLAYLIST = 0x0004;
    public static final int GET_STUDENTSNTEACHERS = 0x0005;
    public static final int GET_TEACHERS = 0x0006;

    private HttpClientInterface mInterface;
    private Context mContext;

    public PlaylistAPI(Context context, HttpClientInterface callbackInherited) {
        mContext = context;
        mInterface = callbackInherited;
    }

    /**
     * The user ID is the last path segment; the reply goes to mInterface tagged GET_PLAYLIST and
     * is meant for parsePlaylist.
     */
    public void getPlaylistItems(int userId){
        String strURL = VibeConstants.getAPIBaseURL(mContext)+ "/v1/playlist/list/" + userId;
        HttpClientHelper client = new HttpClientHelper();
        client.executeInBackground(mContext, strURL, null, null, false, false, null, mInterface, GET_PLAYLIST);

        Log.d("TEST", "[PlaylistAPI] getPlaylistItems url: " + strURL);
    }

    /**
     * Each record becomes a PlaylistItem only if its file_name contains a dot; other records are
     * logged and dropped. first_name, title, file_size, upload_id, module_id, description,
     * last_name and user_id must be present, or the JSONException ends the loop. module_id is read
     * as a string and parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException, which this method does not catch.
     */
    public ArrayList<PlaylistItem> parsePlaylist(JSONObject responseObject){

        ArrayList<PlaylistItem> playlistItemList = new ArrayList<>();

        try{

            JSONObject metaArray = responseObject.getJSONObject("_meta");
            // records is read before status is checked, so a reply without records goes to the
            // JSONException branch whatever its status.
            boolean status = metaArray.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArray = responseObject.getJSONArray("records");
            if(status){
                Log.d("TEST", "PLAYLIST COUNT: " + recordsArray.length());
                for(int x = 0; x < recordsArray.length(); x++){

                    JSONObject eachRecord = recordsArray.getJSONObject(x);
                    PlaylistItem playlistItem = new PlaylistItem();

                    String strFirstName = eachRecord.getString("first_name");
                    String strTitle = eachRecord.getString("title");
                    String dateString = "";
                    Date dateCreated;
                    // A null or missing date_created falls back to a fixed default timestamp. A
                    // value that is present must match yyyy-MM-dd HH:mm:ss, or ParseException ends
                    // the loop.
                    if(eachRecord.isNull("date_created")){
                        dateString = "2015-05-01 05:50:49";
                    }else{
                        dateString = eachRecord.getString("date_created");
                    }
                    // Parsed in the device's default time zone, since the format is created
                    // without a time zone.
                    dateCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
                    long lFileSize = eachRecord.getLong("file_size");
                    int iFileID = eachRecord.getInt("upload_id");
                    int iModuleID = Integer.parseInt(eachRecord.getString("module_id"));
                    String strDescription = eachRecord.getString("description");
                    String strLastName = eachRecord.getString("last_name");
                    int iUserID = eachRecord.getInt("user_id");

                    // isNull is also true for a missing key, so tags, uuid and file_name become ""
                    // in both cases.
                    String strTags = "";
                    if(eachRecord.isNull("tags")){
                        strTags = "";
                    }else{
                        strTags = eachRecord.getString("tags");
                    }

                    String strUuid = "";
                    if(eachRecord.isNull("uuid")){
                        strUuid = "";
                    }else{
                        strUuid = eachRecord.getString("uuid");
                    }

                    String strFilename = "";
                    if(eachRecord.isNull("file_name")){
                        strFilename = "";
                    }else{
                        strFilename = eachRecord.getString("file_name");
                    }

                    // strCredentials holds the number of share entries as text: three entries give
                    // "3", and no cs_ids or an empty array gives "". setCsIDs is only called when
                    // cs_ids is present.
                    String strCredentials = "";
                    if(!eachRecord.isNull("cs_ids")){

                        JSONArray csIDJSONArray = eachRecord.getJSONArray("cs_ids");

                        //* resets the string credentials var
                        strCredentials = "";

                        if(csIDJSONArray.length()>0){
                            strCredentials = String.valueOf(csIDJSONArray.length());
                        }else{
                            strCredentials = "";
                        }

                        ArrayList<ShareToModel> members = new ArrayList<>();
                        for(int y = 0; y < csIDJSONArray.length(); y++){
                            JSONObject member = csIDJSONArray.getJSONObject(y);
                            ShareToModel shareToModel = new ShareToModel();

                            String strContextID = "";
                            if(member.isNull("context_id")){
                                strContextID = "0";
                            }else{
                                strContextID = member.getString("context_id");
                            }

                            // A missing id falls back to context_id, which is itself "0" when
                            // absent; for example {"context_id":"14"} gives id 14. All three
                            // numbers go through Integer.valueOf, so non-numeric text throws
                            // NumberFormatException.
                            String strID = "";
                            if(member.isNull("id")){
                                strID = strContextID;
                            }else{
                                strID = member.getString("id");
                            }

                            String strName = "";
                            if(member.isNull("name")){
                                strName = "";
                            }else{
                                strName = member.getString("name");
                            }

                            String strGroupLevelID = "0";
                            if(member.isNull("group_level_id")){
                                strGroupLevelID = "0";
                            }else{
                                strGroupLevelID = member.getString("group_level_id");
                            }

                            shareToModel.setContext_id(Integer.valueOf(strContextID));
                            shareToModel.setId(Integer.valueOf(strID));
                            shareToModel.setName(strName);
                            shareToModel.setGroup_level_id(Integer.valueOf(strGroupLevelID));

                            String strCategory = "";
                            if(member.isNull("category")){
                                strCategory = "";
                            }else{
                                strCategory = member.getString("category");
                            }
                            shareToModel.setCategory(strCategory);
                            members.add(shareToModel);
                        }
                        playlistItem.setCsIDs(members);
                    }

                    //Check if Filename is valid
                    strFilename = strFilename.replace(" ","_").replace("-","-").replace(":", "_");
                    // Spaces and colons have just become underscores. The owner and upload IDs are
                    // inserted before the last extension: "my notes.pdf" with user_id 7 and
                    // upload_id 42 becomes "my_notes_7_42.pdf". A name with no dot, including "",
                    // drops the record.
                    if (strFilename.contains(".")) {
                        String strResult = strFilename.substring(0, strFilename.lastIndexOf(".")) + "_" + iUserID + "_" + iFileID + strFilename.substring(strFilename.lastIndexOf("."), strFilename.length());

                        playlistItem.setFirstName(strFirstName);
                        playlistItem.setTitle(strTitle);
                        playlistItem.setFileSize(lFileSize);
                        playlistItem.setUploadId(iFileID);
                        playlistItem.setModuleId(iModuleID);
                        playlistItem.setDescription(strDescription);
                        playlistItem.setLastName(strLastName);
                        playlistItem.setUserId(iUserID);
                        playlistItem.setTags(strTags);
                        playlistItem.setUuid(strUuid);
                        playlistItem.setFileName(strResult);
                        playlistItem.setSharedTo(strCredentials);
                        playlistItem.setDateCreated(dateCreated);

                        playlistItemList.add(playlistItem);

                    } else {
                        Log.d("TEST", "Cannot Add Invalid Item to Playlist");
                    }

                }
            }else{
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }
        }catch (JSONException e){
            Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            e.printStackTrace();
        }catch (ParseException e){
            Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            e.printStackTrace();
        }

        return playlistItemList;
    }

    /**
     * Requests the user's groups; the reply is tagged GET_COURSELIST and is meant for
     * parseCourseList.
     */
    public void getCourseList(String userId){
        String strURL = VibeConstants.getAPIBaseURL(mContext)+ "/v1/stream/getusergroups/" + userId;
        HttpClientHelper client = new HttpClientHelper();
        client.executeInBackground(mContext, strURL, null, null, false, false, null, mInterface, GET_COURSELIST);

        Log.d("TEST", "[PlaylistAPI] getUserCourseList url: " + strURL);
    }

    /**
     * Builds one CourseListModel per record from group_id, name and section; group_id fills two
     * constructor slots, and the rest get "" or "0". A missing key ends parsing with the models
     * built so far.
     */
    public ArrayList<CourseListModel> parseCourseList(JSONObject responseObject){

        ArrayList<CourseListModel> couseListArray = new ArrayList<>();

        try {

            JSONObject metaArray = responseObject.getJSONObject("_meta");
            boolean status = metaArray.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArray = responseObject.getJSONArray("records");
            if(status){
                Log.d("TEST", "PLAYLIST COUNT: " + recordsArray.length());
                for (int x = 0; x < recordsArray.length(); x++){
                    JSONObject eachRecord = recordsArray.getJSONObject(x);
                    String strGroupID = eachRecord.getString("group_id");
                    String strGroupName = eachRecord.getString("name");
                    String strSection = eachRecord.getString("section");
                    CourseListModel tmpCourseListModel = new CourseListModel(strGroupID, strGroupName, "", "", "", strGroupID, "0", "", "", strSection);
                    couseListArray.add((tmpCourseListModel));
                }
            }else{
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return couseListArray;

    }

    /**
     * Sends objPostData to update_meta for the content ID, in the same call as the GET methods but
     * with a body and the fifth argument true. objPostData must not be null, since it is logged
     * with toString after the request starts.
     */
    public void postUpdatePlaylistItem(JSONObject objPostData, int iContentID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/update_meta/" + iContentID;
        new HttpClientHelper().executeInBackground(mContext, url, objPostData, null, true, false, null, mInterface, POST_UPDATEPLAYLIST);

        Log.d("TEST", "[PlaylistAPI] postUpdatePlaylistItem url: " + url);
        Log.d("TEST", "[PlaylistAPI] postUpdatePlaylistItem data: " + objPostData.toString());
    }

    /**
     * The content ID sits inside the path before "/delete". Unlike the update call, an empty
     * JSONArray is passed where update passes null.
     */
    public void postDeletePlaylistItem(JSONObject objPostData, int iContentID){

        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/" + iContentID + "/delete";
        new HttpClientHelper().executeInBackground(mContext, url, objPostData, new JSONArray(), true, false, null, mInterface, POST_DELETEPLAYLIST);

        Log.d("TEST", "[PlaylistAPI] postDeletePlaylistItem url: " + url);

    }

    /**
     * The search text is percent-encoded for use as a path segment, where a space becomes "%20"
     * ("ann lee" becomes "ann%20lee"). userId is inserted as it is.
     */
    public void getStudentsNTeachersList(String userId, String search){

        String urlEncoded;
        try {
            // URLEncoder uses form encoding, where a space is '+'. Swapping '+' for %20 fits a
            // path segment, and a literal '+' in search has already become %2B, so it is left
            // alone.
            urlEncoded = URLEncoder.encode(search, "UTF-8").replace("+", "%20");
            String strUrl = "";
            strUrl = VibeConstants.getAPIBaseURL(mContext) + "/v2/users/search/name/" + urlEncoded + "/user_id/" + userId;

            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, strUrl, null, null, false, false, null, mInterface, GET_STUDENTSNTEACHERS);

            Log.d("TEST", "[PlaylistAPI] getStudentsNTeachersList url: " + strUrl);
            Log.d("TEST", "[PlaylistAPI] getStudentsNTeachersList urlEncoded: " + urlEncoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * context_id and group_level_id may arrive as numeric strings or numbers, since getString
     * renders both as text. Non-numeric text throws NumberFormatException out of this method,
     * while a missing key ends parsing with the entries built so far.
     */
    public ArrayList<ShareToModel> parseStudentsNTeachers(JSONObject responseObject){

        ArrayList<ShareToModel> shareToModels = new ArrayList<>();

        try {
            JSONObject metaArray = responseObject.getJSONObject("_meta");
            boolean status = metaArray.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArray = responseObject.getJSONArray("records");
            if(status){
                Log.d("TEST", "parseStudentsNTeachers COUNT: " + recordsArray.length());
                for (int x = 0; x < recordsArray.length(); x++){

                    JSONObject eachRecord = recordsArray.getJSONObject(x);
                    int iContextID = Integer.parseInt(eachRecord.getString("context_id"));
                    String strName = eachRecord.getString("name");
                    int iGroupLevelID = Integer.parseInt(eachRecord.getString("group_level_id"));
                    String strCategory = eachRecord.getString("category");

                    ShareToModel shareToModel = new ShareToModel(iContextID, strName, iGroupLevelID, strCategory);
                    shareToModels.add(shareToModel);

                }
            }else{
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return shareToModels;
    }

    /**
     * The reply is tagged GET_TEACHERS and is meant for parseTeachers.
     */
    public void getTeachersList(String userId){

        String strUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/teacher_list/user_id/" + userId;

        HttpClientHelper client = new HttpClientHelper();
        client.executeInBackground(mContext, strUrl, null, null, false, false, null, mInterface, GET_TEACHERS);

        Log.d("TEST", "[PlaylistAPI] getTeachersList url: " + strUrl);

    }

    /**
     * Reads the same record layout as parseStudentsNTeachers, with the same failure rules.
     */
    public ArrayList<ShareToModel> parseTeachers(JSONObject responseObject){

        ArrayList<ShareToModel> shareToModels = new ArrayList<>();

        try {

            JSONObject metaArray = responseObject.getJSONObject("_meta");
            boolean status = metaArray.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArray = responseObject.getJSONArray("records");
            if(status){
                Log.d("TEST", "parseTeachers COUNT: " + recordsArray.length());
                for (int x = 0; x < recordsArray.length(); x++){

                    JSONObject eachRecord = recordsArray.getJSONObject(x);
                    int iContextID = Integer.parseInt(eachRecord.getString("context_id"));
                    String strName = eachRecord.getString("name");
                    int iGroupLevelID = Integer.parseInt(eachRecord.getString("group_level_id"));
                    String strCategory = eachRecord.getString("category");

                    ShareToModel shareToModel = new ShareToModel(iContextID, strName, iGroupLevelID, strCategory);
                    shareToModels.add(shareToModel);

                }
            }else{
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return shareToModels;

    }

}
