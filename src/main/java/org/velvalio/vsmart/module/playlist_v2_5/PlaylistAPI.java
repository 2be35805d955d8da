/*
 * Talks to the playlist backend in two halves: request methods build an endpoint URL from
 * VibeConstants.getAPIBaseURL and hand it to a new HttpClientHelper together with the shared
 * mInterface and a request-code constant, while separate parse methods turn a response JSONObject
 * into lists of models. The request methods return nothing. The parse methods are not called from
 * here; they take a response object as an argument. Every parser expects an envelope with a
 * "_meta" object whose "status" equals "success" ignoring case, plus a "records" array; any other
 * status yields an empty list.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.util.VibeGUIUtility;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class PlaylistAPI {

    /**
     * Request codes passed as the last argument of executeInBackground. Each request method below
     * uses its own code, and the codes must stay distinct because all the calls share the same
     * mInterface.
     */
    public static final int GET_PLAYLIST = 1;
    public static final int GET_COURSELIST = 2;
    public static final int POST_UPDATEPLAYLIST = 3;
    public static final int POST_DELETEPLAYLIST = 4;

    public static final int GET_STUDENTSNTEACHERS = 5;
    public static final int GET_TEACHERS = 6;

    /**
     * Shared by every request method; both are set once in the constructor and never replaced.
     */
    private HttpClientInterface mInterface;
    private Context mContext;

    public PlaylistAPI(Context context, HttpClientInterface httpClientInterface){
        mContext = context;
        mInterface = httpClientInterface;
    }

    /**
     * Fetches a user's playlist with no request body; userId becomes the last path segment, so 12
     * gives .../v1/playlist/list/12.
     */
    public void getPlaylistItems(int userId)
    {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/list/" + userId;
        // A new helper is created for each call and is not kept, so requests share no helper
        // instance.
        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext,
                url,
                null,
                null,
                false,
                false,
                null,
                mInterface,
                GET_PLAYLIST);
        Log.d("TEST", "[PlaylistAPI] getPlaylistItems url: " + url);
    }

    /**
     * Builds one PlaylistItem per usable record, and skips records whose file name has no dot. A
     * JSONException or ParseException stops the loop, but the items added before the failure are
     * still returned.
     */
    public ArrayList<PlaylistItem> parsePlaylist(JSONObject object)
    {
        ArrayList<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();

        try {
            // Both "_meta" and "records" are read before the status check, so a response missing
            // either one ends in the JSONException branch with an empty list.
            JSONObject metaData = object.getJSONObject("_meta");
            boolean isOK = metaData.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArr = object.getJSONArray("records");

            if(isOK)
            {
                Log.d("TEST", "PLAYLIST COUNT: " + recordsArr.length());
                for(int i=0;i<recordsArr.length();i++)
                {
                    JSONObject playlistItemJson = recordsArr.getJSONObject(i);
                    PlaylistItem item = new PlaylistItem();


                    /*
                    000: first_name
                    001: title
                    002: date_created
                    003: file_size
                    004: upload_id
                    005: module_id
                    006: description
                    007: last_name
                    008: user_id
                    009: tags
                    010: uuid
                    011: file_name
                    012: cs_ids
                    */
                    String firstName = playlistItemJson.getString("first_name");
                    String title = playlistItemJson.getString("title");
                    // JSONObject.isNull is true for a missing key as well as a null value, so
                    // either case falls back to a fixed timestamp string and every item gets a
                    // Date.
                    String dateCreated = "";
                    if(!playlistItemJson.isNull("date_created"))
                        dateCreated = playlistItemJson.getString("date_created");
                    else
                        dateCreated = "2015-05-01 05:50:49";

                    // A new formatter is made per record. The string returned by
                    // VibeGUIUtility.convertToLocalTime must match this pattern; otherwise a
                    // ParseException aborts all remaining records.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date date = format.parse(VibeGUIUtility.convertToLocalTime(dateCreated));


                    // Unlike the optional fields below, these getters throw JSONException when the
                    // key is absent, and that ends the whole parse.
                    long fileSize = playlistItemJson.getLong("file_size");
                    int upload_id = playlistItemJson.getInt("upload_id");

                    // module_id arrives as a string and is converted with Integer.parseInt;
                    // non-numeric text throws NumberFormatException, which neither catch block
                    // below handles, so it leaves the method.
                    int module_id = Integer.parseInt(playlistItemJson.getString("module_id"));

                    String description = playlistItemJson.getString("description");
                    String last_name = playlistItemJson.getString("last_name");
                    int user_id = playlistItemJson.getInt("user_id");

                    // Missing or null tags, uuid and file_name become empty strings. An empty
                    // file_name later fails the dot check, and the record is skipped.
                    String tags;
                    if(!playlistItemJson.isNull("tags"))
                        tags = playlistItemJson.getString("tags");
                    else tags = "";

                    String uuid;
                    if(!playlistItemJson.isNull("uuid"))
                        uuid = playlistItemJson.getString("uuid");
                    else uuid = "";

                    String file_name;
                    if(!playlistItemJson.isNull("file_name"))
                        file_name = playlistItemJson.getString("file_name");
                    else file_name = "";

                    // Stays empty when cs_ids is missing or null, and in that case setCsIDs is not
                    // called for the item.
                    String sharedToText = "";
                    if(!playlistItemJson.isNull("cs_ids"))
                    {
                        /* cs_ids
                        id,
                        context_id,
                        name,
                        group_level_id,
                        category*/

                        JSONArray csIdsArr = playlistItemJson.getJSONArray("cs_ids");
                        if(csIdsArr.length() > 0) //a single target shows its name, several show the count
                        {
                            if(csIdsArr.length() == 1)
                            {
                                JSONObject csObject = csIdsArr.getJSONObject(0);
                                sharedToText = csObject.getString("name");
                            }
                            else
                            {
                                sharedToText = String.valueOf(csIdsArr.length());
                            }
                        }



                        // One ShareToModel per cs_ids entry, kept in array order. An empty array
                        // yields an empty model list and an empty sharedToText.
                        ArrayList<ShareToModel> shareToModels = new ArrayList<ShareToModel>();

                        for(int j=0;j<csIdsArr.length();j++)
                        {
                            JSONObject csObject = csIdsArr.getJSONObject(j);
                            ShareToModel model = new ShareToModel();
                            // id, context_id and group_level_id are read as strings and converted
                            // with Integer.valueOf. A non-numeric value throws
                            // NumberFormatException, which is not caught by this method.
                            model.setId(Integer.valueOf(csObject.getString("id")));
                            model.setContext_id(Integer.valueOf(csObject.getString("context_id")));
                            model.setName(csObject.getString("name"));
                            model.setGroup_level_id(Integer.valueOf(csObject.getString("group_level_id")));
                            model.setCategory(csObject.getString("category"));
                            shareToModels.add(model);
                        }
                        item.setCsIDs(shareToModels);
                    }

                    // Spaces and colons become underscores before the name is split, e.g. "my
                    // song: live.mp3" becomes "my_song__live.mp3".
                    file_name = file_name.replace(" ", "_");
                    file_name = file_name.replace("-", "-");
                    file_name = file_name.replace(":", "_");

                    // This appends the USER_ID and UPLOAD_ID to the filename
                    String extension = "";

                    //extract extension
                    if(file_name.contains(".")) {
                        // The extension starts at the last dot and includes it, so "a.b.mp3" gives
                        // ".mp3" and a base name of "a.b".
                        extension = file_name.substring(file_name.lastIndexOf("."), file_name.length());
                    } else {
                        //file_name has no extension
                        Log.d("TEST", "Cannot Add Invalid Item to Playlist");
                        // Skips only this record. Items already collected and any later records
                        // are unaffected.
                        continue;
                    }

                    //extract filename
                    String rawFileName = file_name.substring(0, file_name.lastIndexOf("."));

                    //append USER_ID and UPLOAD_ID
                    StringBuilder builder = new StringBuilder();
                    // Example: base "my_song", user_id 7, upload_id 42 and extension ".mp3"
                    // produce "my_song_7_42.mp3".
                    builder.append(rawFileName);
                    builder.append("_");
                    builder.append(user_id);
                    builder.append("_");
                    builder.append(upload_id);
                    builder.append(extension);
                    file_name = builder.toString();

                    // The setters run only after the name has passed the extension check, so a
                    // skipped record never reaches the list.
                    item.setFirstName(firstName);
                    item.setTitle(title);
                    item.setFileSize(fileSize);
                    item.setUploadId(upload_id);
                    item.setModuleId(module_id);
                    item.setDescription(description);
                    item.setLastName(last_name);
                    item.setUserId(user_id);
                    item.setTags(tags);
                    item.setUuid(uuid);
                    item.setFileName(file_name);
                    item.setSharedTo(sharedToText);
                    item.setDateCreated(date);

                    playlistItems.add(item);

                }
                // On success the list may still be empty, when records is empty or every record
                // was skipped.
                return playlistItems;
            }
            Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            return playlistItems;
        } catch (JSONException e) {
            Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            e.printStackTrace();
        } catch (ParseException e) {
            Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            e.printStackTrace();
        }

        return playlistItems;
    }

    /**
     * Requests the user's course groups. username is appended without percent-encoding, unlike the
     * query in getStudentsNTeachersList.
     */
    public void getCourseList(String username)
    {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getusergroups/" + username;
        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext,
                url,
                null,
                null,
                false,
                false,
                null,
                mInterface,
                GET_COURSELIST);
        Log.d("TEST", "[PlaylistAPI] getUserCourseList url: " + url);
    }
    /**
     * Reads only group_id, name and section from each record; the other CourseListModel
     * constructor arguments are constants, and groupId is passed in two positions. Items added
     * before a JSONException are kept in the returned list.
     */
    public ArrayList<CourseListModel> parseCourseList(JSONObject object)
    {
        ArrayList<CourseListModel> courseList = new ArrayList<CourseListModel>();

        try {
            JSONObject metaData = object.getJSONObject("_meta");
            boolean isOK = metaData.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArr = object.getJSONArray("records");

            if(isOK)
            {
                Log.d("TEST", "PLAYLIST COUNT: " + recordsArr.length());
                for(int i=0;i<recordsArr.length();i++)
                {
                    JSONObject courseJson = recordsArr.getJSONObject(i);
                    /*
                    000: group_id
                    001: name
                    002: description
                    003: name
                    004: section
                    005: section_id
                    006: created_at
                    007: start_date
                    008: end_date
                    */
                    String groupId = courseJson.getString("group_id");
                    String name = courseJson.getString("name");
                    String sectionName = courseJson.getString("section");

                    CourseListModel model = new CourseListModel(
                            groupId,
                            name,
                            "",
                            "",
                            "",
                            groupId,
                            "0",
                            "",
                            "",
                            sectionName);

                    courseList.add(model);

                }
            }
            else
            {
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseList;
    }

    /**
     * Sends data for one upload; uploadId becomes the last path segment, so 42 gives
     * .../v1/playlist/update_meta/42.
     */
    public void postUpdatePlaylistItem(JSONObject data, int uploadId)
    {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/update_meta/" + uploadId;

        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext,
                                        url,
                                        data,
                                        null,
                                        true,
                                        false,
                                        null,
                                        mInterface,
                                        POST_UPDATEPLAYLIST);
        Log.d("TEST", "[PlaylistAPI] postUpdatePlaylistItem url: " + url);
        // data must not be null. It is logged with toString after the request has already been
        // handed to the helper, so a null would throw here.
        Log.d("TEST", "[PlaylistAPI] postUpdatePlaylistItem data: " + data.toString());
    }

    /**
     * uploadId sits between path segments, so 42 gives .../v1/playlist/42/delete. Unlike the
     * update call, an empty JSONArray rather than null is passed alongside the data.
     */
    public void postDeletePlaylistItem(JSONObject data, int uploadId)
    {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/" + uploadId + "/delete";

        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext,
                                        url,
                                        data,
                                        new JSONArray(),
                                        true,
                                        false,
                                        null,
                                        mInterface,
                                        POST_DELETEPLAYLIST);
        Log.d("TEST", "[PlaylistAPI] postDeletePlaylistItem url: " + url);
    }




    ///////////
    ///Share To
    ///////////
    public void getStudentsNTeachersList(String username, String query)
    {
        // Only the query is percent-encoded for the path segment ("ana cruz" becomes "ana%20cruz").
        // The username is appended as is.
        try {
            // URLEncoder produces "+" for spaces, which is form encoding rather than path
            // encoding, hence the replacement.
            String encodedQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/users/search/name/" + encodedQuery + "/user_id/" + username;
            HttpClientHelper clientHelper = new HttpClientHelper();
            clientHelper.executeInBackground(mContext,
                    url,
                    null,
                    null,
                    false,
                    false,
                    null,
                    mInterface,
                    GET_STUDENTSNTEACHERS);
            Log.d("TEST", "[PlaylistAPI] getStudentsNTeachersList url: " + url);
            Log.d("TEST", "[PlaylistAPI] getStudentsNTeachersList urlEncoded: " + encodedQuery);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds each ShareToModel with the four-argument constructor, so no id field is read from the
     * record. context_id and group_level_id arrive as strings, and Integer.parseInt throws
     * NumberFormatException on other text, which escapes this method uncaught.
     */
    public ArrayList<ShareToModel> parseStudentsNTeachers(JSONObject object)
    {
        ArrayList<ShareToModel> items = new ArrayList<ShareToModel>();

        try {
            JSONObject metaData = object.getJSONObject("_meta");
            boolean isOK = metaData.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArr = object.getJSONArray("records");

            if(isOK)
            {
                Log.d("TEST", "parseStudentsNTeachers COUNT: " + recordsArr.length());
                for (int i = 0; i < recordsArr.length(); i++) {
                    JSONObject contactJson = recordsArr.getJSONObject(i);
                    /*
                    000: context_id
                    001: name
                    002: group_level_id
                    003: category
                    */

                    int contextId = Integer.parseInt(contactJson.getString("context_id"));
                    String name = contactJson.getString("name");
                    int groupLevelId = Integer.parseInt(contactJson.getString("group_level_id"));
                    String category = contactJson.getString("category");

                    ShareToModel model = new ShareToModel(contextId, name, groupLevelId, category);

                    items.add(model);

                }
            }
            else
            {
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Fetches the teachers for username, which is appended as the last path segment without
     * encoding.
     */
    public void getTeachersList(String username)
    {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/playlist/teacher_list/user_id/" + username;
        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext,
                url,
                null,
                null,
                false,
                false,
                null,
                mInterface,
                GET_TEACHERS);
        Log.d("TEST", "[PlaylistAPI] getTeachersList url: " + url);
    }

    /**
     * Reads the same four fields as parseStudentsNTeachers under the same rules: a non-success
     * status gives an empty list, a JSONException keeps the records parsed so far, and non-numeric
     * ids throw NumberFormatException out of the method.
     */
    public ArrayList<ShareToModel> parseTeachers(JSONObject object)
    {
        ArrayList<ShareToModel> items = new ArrayList<ShareToModel>();

        try {
            JSONObject metaData = object.getJSONObject("_meta");
            boolean isOK = metaData.getString("status").equalsIgnoreCase("success");
            JSONArray recordsArr = object.getJSONArray("records");

            if(isOK)
            {
                Log.d("TEST", "parseTeachers COUNT: " + recordsArr.length());
                for (int i = 0; i < recordsArr.length(); i++) {
                    JSONObject contactJson = recordsArr.getJSONObject(i);
                    /*
                    000: context_id
                    001: name
                    002: group_level_id
                    003: category
                    */

                    int contextId = Integer.parseInt(contactJson.getString("context_id"));
                    String name = contactJson.getString("name");
                    int groupLevelId = Integer.parseInt(contactJson.getString("group_level_id"));
                    String category = contactJson.getString("category");

                    ShareToModel model = new ShareToModel(contextId, name, groupLevelId, category);

                    items.add(model);

                }
            }
            else
            {
                Log.d("TEST", "******* UNABLE TO PARSE JSON ********");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
