/*
 * Builds the REST requests for a group social stream and turns the JSON replies into model lists:
 * bad words, sub groups and their members, messages with their likes, comments and link previews,
 * user groups, emoticons, stickers and course students. Each get or post method builds a URL from
 * VibeConstants.getAPIBaseURL, adds a JSON body for writes, and passes both to
 * HttpClientHelper.executeInBackground with the shared mInterface and a request code; none of them
 * returns the reply. The reply comes back through mInterface, and the matching parse method turns
 * the JSONObject into a list. Most parse methods first check the status in the "_meta" object and
 * then walk the "records" array. On failure some parse methods return an empty list and others
 * return null. getSocketItems and getOnlineList parse socket payloads from a "users" array
 * instead.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Holds only the Context and the callback interface given at construction, so one instance can
 * issue any number of requests, and every reply goes to that same interface.
 */
public class StreamAPI {

    private static final String TAG = "StreamAPI";

    /**
     * Request codes passed as the last argument of executeInBackground, one distinct value per
     * endpoint; the 1000x codes go with reads that send no body and a false fifth argument, and
     * the 2000x codes go with writes that send a JSON body and a true fifth argument.
     */
    public final static int GET_BAD_WORDS = 10001, GET_STREAM_ITEMS = 10002, GET_GROUPS = 10003, GET_EMOTIONS = 10004, GET_STICKERS = 10005;
    public final static int GET_SUBGROUPS = 10006, GET_SUBGROUP_MEMBERS = 10007, GET_ALL_STUDENTS = 10008;
    public final static int POST_NEW_MESSAGE = 20001, POST_DELETE_MESSAGE = 20002, POST_EDIT_MESSAGE = 20003;
    public final static int POST_NEW_COMMENT = 20004, POST_DELETE_COMMENT = 20005, POST_EDIT_COMMENT = 20006;
    public final static int POST_LIKE_MSG = 20007, POST_UNLIKE_MSG = 20008;
    public final static int POST_CREATE_SUBGROUP = 20009, POST_UPDATE_SUBGROUP = 20010, POST_REMOVE_SUBGROUP = 20011;

    /**
     * Port suffix kept with its leading colon, so it can be appended straight to a host string.
     */
    public final static String SOCKETIO_PORT = ":8000";

    /**
     * Used to resolve base URLs, read the stored user profile, load string resources and show
     * toasts, so every method depends on it.
     */
    private Context mContext;
    /**
     * Receives the results of every request started by this class, told apart only by the request
     * code passed with each call.
     */
    private HttpClientInterface mInterface;

    /**
     * Stores both references as given; nothing is validated here, so a null context fails only
     * later, when a method first builds a URL.
     */
    public StreamAPI(Context mContext, HttpClientInterface mInterface) {
        this.mContext = mContext;
        this.mInterface = mInterface;
    }


    // ///////////////////////////////////////////////// GET METHODS //////////////////////////////////////////////// //

    /**
     * Get Social Stream Bad Words
     */
    public void getBadWords() {
        // Plain GET with no path parameters; the reply is meant for parseBadWords.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getbadwords";

        // The null body and false flag mark this as a read; GET_BAD_WORDS lets the receiver route
        // the reply to parseBadWords.
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_BAD_WORDS);

        Log.d(TAG, "getBadWords url: " + url);
    }

    /**
     * Parse result from getBadWords
     * @param response:
     * JSONObject
     * @return badWords:
     * ArrayList<BadWord>
     */
    public ArrayList<BadWord> parseBadWords(JSONObject response) {
        // The list is created before the try, so a JSONException halfway through the loop still
        // returns the entries parsed so far rather than null.
        ArrayList<BadWord> badWords = new ArrayList<>();

        try {
            // A missing "_meta" object throws here and yields an empty list through the catch
            // below.
            JSONObject meta = response.getJSONObject("_meta");

            // The status match ignores case, so "success" and "SUCCESS" both pass; any other
            // status returns the empty list without reading records.
            if (meta.getString("status").equalsIgnoreCase("success")) {
                JSONArray badWordsArray = response.getJSONArray("records");

                for (int x = 0; x < badWordsArray.length(); x++) {
                    JSONObject badWordObj = badWordsArray.getJSONObject(x);

                    // The id arrives as a JSON string and is converted with Integer.parseInt, so a
                    // value such as "12" becomes 12.
                    int id = Integer.parseInt(badWordObj.getString("id"));
                    String word = badWordObj.getString("word");
                    String replaceWord = badWordObj.getString("replace_text");
                    // Only the exact text "1" counts as deleted; "0", "true" or any other text
                    // gives false.
                    boolean isDeleted = badWordObj.getString("is_deleted").equalsIgnoreCase("1");
                    String dateCreated = badWordObj.getString("date_created");
                    String dateModified = badWordObj.getString("date_modified");

                    BadWord badWord = new BadWord(id, word, replaceWord, isDeleted, dateCreated, dateModified);
                    badWords.add(badWord);
                }
            }
        } catch (JSONException ex) {
            // JSON errors are only printed, so the caller cannot tell a failed parse from a reply
            // with no bad words.
            ex.printStackTrace();
        }

        return badWords;
    }

    /**
     * Get Sub Groups of a group
     * @param groupID:
     * int
     * @param userId:
     * int
     */
    public void getSubGroups(int groupID, int userId) {
        // Both ids go into the path in this order, so groupID 12 and userId 5 produce
        // ".../getsubgroups/12/5".
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getsubgroups/" + groupID + "/" + userId;

        // Sent as a read with GET_SUBGROUPS so the reply can be routed to parseSubGroups.
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_SUBGROUPS);

        Log.d(TAG, "getSubGroups url: " + url);
    }

    /**
     * Parse result from getSubGroups
     * @param response:
     * JSONObject
     * @return subGroups:
     * ArrayList<SubGroup>
     */
    public ArrayList<SubGroup> parseSubGroups(JSONObject response) {
        // Unlike most parsers here, this method always returns a list, never null, whatever the
        // reply holds.
        ArrayList<SubGroup> subGroups = new ArrayList<>();
        // A synthetic first entry with id 0 and group id 0, labelled from the all-students string
        // resource, is added before any parsing, so the list is never empty and this entry stays
        // at index 0 even when the request failed.
        SubGroup allMembers = new SubGroup(0, 0, mContext.getString(R.string.label_all_students));
        subGroups.add(allMembers);

        try {
            // Each lookup guards against a null or missing value, so a reply with no "_meta" or no
            // "status" falls through to the early return instead of throwing.
            JSONObject meta = response.isNull("_meta") ? null : response.getJSONObject("_meta");
            String status = meta == null ? null : (meta.isNull("status") ? null : meta.getString("status"));

            // Anything other than a case-insensitive SUCCESS returns only the synthetic
            // all-students entry.
            if (status == null || !status.equalsIgnoreCase("SUCCESS")) {
                return subGroups;
            }

            // Records are parsed only when they are a JSONArray; an object such as "{}" is
            // skipped, and a missing "records" key makes get throw, which the catch turns into the
            // default list.
            if (response.get("records") instanceof JSONArray) {
                JSONArray subGroupsArray = response.isNull("records") ? new JSONArray() : response.getJSONArray("records");

                for (int x = 0; x < subGroupsArray.length(); x++) {
                    JSONObject subGroupObj = subGroupsArray.getJSONObject(x);

                    // A null or missing id or group_id becomes -1, and a null name becomes an
                    // empty string; ids arrive as strings and go through Integer.parseInt.
                    int id = subGroupObj.isNull("id") ? -1 : Integer.parseInt(subGroupObj.getString("id"));
                    int groupId = subGroupObj.isNull("group_id") ? -1 : Integer.parseInt(subGroupObj.getString("group_id"));
                    String gName = subGroupObj.isNull("name") ? "" : subGroupObj.getString("name");

                    // Entries with either id at -1 are dropped, so {"id":"7","group_id":null} is
                    // left out while {"id":"7","group_id":"3"} is kept.
                    if (id != -1 && groupId != -1) {
                        SubGroup group = new SubGroup(id, groupId, gName);
                        subGroups.add(group);
                    }
                }
            }
        } catch (JSONException ex) {
            Log.d(TAG, "***** parseSubGroups: JSON Exception *****");
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.d(TAG, "***** parseSubGroups: Exception *****");
            ex.printStackTrace();
        }

        return subGroups;
    }

    /**
     * Get members of a Sub Group
     * @param groupID:
     * int
     */
    public void getSubGroupMembers(int groupID) {
        // The single id goes into the path, so groupID 4 produces ".../get-sub-group-members/4".
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/get-sub-group-members/" + groupID;

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_SUBGROUP_MEMBERS);

        Log.d(TAG, " getSubGroupMembers url: " + url);
    }

    /**
     * Parse result from getSubGroupMembers
     * @param response:
     * JSONObject
     * @return subgroupMembers:
     * ArrayList<SubGroupMember>
     */
    public ArrayList<SubGroupMember> parseSubGroupMembers(JSONObject response) {
        // Logs the whole reply body, which can be large for big groups.
        Log.d(TAG, " parseSubGroupMembers url: " + response.toString());
        ArrayList<SubGroupMember> subgroupMembers = new ArrayList<>();

        try {
            JSONObject meta = response.isNull("_meta") ? null : response.getJSONObject("_meta");
            String status = meta == null ? null : (meta.isNull("status") ? null : meta.getString("status"));

            // A missing or non-SUCCESS status, compared without case, returns an empty list, never
            // null.
            if (status == null || !status.equalsIgnoreCase("SUCCESS")) {
                return subgroupMembers;
            }

            // isNull is true for both a missing and a null "records", so either case becomes an
            // empty array and an empty list; an object in "records" makes getJSONArray throw
            // instead.
            JSONArray subGroupsArray = response.isNull("records") ? new JSONArray() : response.getJSONArray("records");

            for (int x = 0; x < subGroupsArray.length(); x++) {
                JSONObject subGroupMemberObj = subGroupsArray.getJSONObject(x);

                // Unlike parseSubGroups, a null id or user type id becomes -1 but the member is
                // still kept, so callers may receive members with id -1.
                int id = subGroupMemberObj.isNull("id") ? -1 : Integer.parseInt(subGroupMemberObj.getString("id"));
                int userTypeId = subGroupMemberObj.isNull("user_type_id") ? -1 : Integer.parseInt(subGroupMemberObj.getString("user_type_id"));
                String firstName = subGroupMemberObj.isNull("first_name") ? "" : subGroupMemberObj.getString("first_name");
                String lastName = subGroupMemberObj.isNull("last_name") ? "" : subGroupMemberObj.getString("last_name");
                String avatar = subGroupMemberObj.isNull("avatar") ? "" : subGroupMemberObj.getString("avatar");

                SubGroupMember studentUser = new SubGroupMember(id, userTypeId, firstName, lastName, avatar);
                subgroupMembers.add(studentUser);
            }

            // The null check always passes here, since the list was created above, so only the
            // size test decides whether the count is logged.
            if (subgroupMembers != null && subgroupMembers.size() > 0) {
                Log.d(TAG, " parseSubGroupMembers size: " + subgroupMembers.size());
            }
        } catch (JSONException ex) {
            Log.d(TAG, "***** parseSubGroupMembers: JSON Exception *****");
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.d(TAG, "***** parseSubGroupMembers: Exception *****");
            ex.printStackTrace();
        }

        return subgroupMembers;
    }

    /**
     * Get Social Stream Items
     * @param groupID:
     * int
     */
    public void getStreamItems(int groupID) {
        // Fetches every message of the group with no sub group filter; the overload below builds
        // the same URL when its subGroupID is -1.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getgroupmessages/" + groupID;

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STREAM_ITEMS);

        Log.d(TAG, " getStreamItems url: " + url);
    }

    /**
     * Get Social Stream Items
     * @param groupID:
     * int
     * @param subGroupID:
     * int, -1 for none
     */
    public void getStreamItems(int groupID, int subGroupID) {
        // Shares GET_STREAM_ITEMS with the overload above, so the receiver cannot tell which of
        // the two made the request.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getgroupmessages/" + groupID;

        // -1 means no sub group and leaves the path as it is; groupID 3 with subGroupID 9 gives
        // ".../getgroupmessages/3/9".
        if (subGroupID != -1) {
            url += ("/" + subGroupID);
        }

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STREAM_ITEMS);

        Log.d(TAG, " getStreamItems url: " + url);
    }


    /**
     * Parse result from getStreamItems
     * @param response:
     * JSONObject
     * @return messages:
     * ArrayList<StreamItem>
     */
    public ArrayList<StreamItem> parseStreamItems(JSONObject response) {
        // Returns null for a zero count, a failed status, an empty "{}" record set and any
        // exception; an empty list comes back only when the count is nonzero but the records array
        // holds no items.
        try {
            JSONObject meta = response.getJSONObject("_meta");

            // The count is checked before the status, so a zero count returns null even for a
            // successful reply, and a missing count throws and also ends in null.
            if (meta.getInt("count") == 0) {
                return null;
            }

            boolean success = meta.getString("status").equalsIgnoreCase("success");
            // Reads "records" as text and deletes every "{}" in it; a bare "{}" then becomes empty
            // and counts as no records, while an array such as "[{...}]" stays non-empty.
            boolean hasRecords = !response.getString("records").replace("{}", "").isEmpty();

            if (success && hasRecords) {

                ArrayList<StreamItem> messages = new ArrayList<>();
                // Items are added to a list that is returned only after the whole loop, so one
                // failing item discards every message parsed before it.
                JSONArray messagesArray = response.getJSONArray("records");

                for (int x = 0; x < messagesArray.length(); x++) {
                    JSONObject messageObj = messagesArray.getJSONObject(x);

                    // Numeric fields that are null or missing default to 0; emoticon_id is read as
                    // an int and widened to long.
                    long messageID = messageObj.isNull("id") ? 0 : messageObj.getLong("id");
                    long userID = messageObj.isNull("user_id") ? 0 : messageObj.getLong("user_id");
                    long emoticonID = messageObj.isNull("emoticon_id") ? 0 : messageObj.getInt("emoticon_id");
                    int attachCount = messageObj.isNull("attachCount") ? 0 : messageObj.getInt("attachCount");

                    String title = messageObj.isNull("b_title") ? "" : messageObj.getString("b_title");
                    String message = messageObj.isNull("message") ? "" : messageObj.getString("message");
                    // The domain base URL is always prepended, so a null avatar yields the bare
                    // base URL rather than an empty string.
                    String avatar = VibeConstants.getDomainBaseURL(mContext) + (messageObj.isNull("avatar") ? "" : messageObj.getString("avatar"));
                    String fName = messageObj.isNull("first_name") ? "" : messageObj.getString("first_name");
                    String lName = messageObj.isNull("last_name") ? "" : messageObj.getString("last_name");
                    String username = messageObj.isNull("username") ? "" : messageObj.getString("username");
                    String dateCreated = messageObj.isNull("date_created") ? "" : messageObj.getString("date_created");
                    String dateModified = messageObj.isNull("date_modified") ? "" : messageObj.getString("date_modified");
                    String currentDate = messageObj.isNull("current_date") ? "" : messageObj.getString("current_date");
                    // Unlike the avatar, a null icon_url gives an empty string with no base URL,
                    // so callers can test for an empty string to detect a missing icon.
                    String iconURL = messageObj.isNull("icon_url") ? "" : VibeConstants.getDomainBaseURL(mContext) + messageObj.getString("icon_url");
                    String iconText = messageObj.isNull("icon_text") ? "" : messageObj.getString("icon_text");
                    // A flag is true only when the field is present and equal to 1; null, missing
                    // or 0 all give false.
                    boolean isAttached = !messageObj.isNull("is_attached") && messageObj.getInt("is_attached") == 1;
                    boolean isDeleted = !messageObj.isNull("is_deleted") && messageObj.getInt("is_deleted") == 1;

                    // "post_likes" must be present; without it getJSONArray throws and the whole
                    // call returns null.
                    ArrayList<Like> likes = parseLikes(messageObj.getJSONArray("post_likes"));

                    // A probe Like that carries only the current user's id; isLiked depends on
                    // Like.equals matching it against the parsed likes, and parseLikes keeps at
                    // most one like per user.
                    Like like = new Like();
                    VibeVSmartProfile mprofile = new VibeVSmartProfile(mContext);
                    like.setUserId(Long.parseLong(mprofile.getUserID()));
                    boolean isLiked = likes.contains(like);

                    // May be null when the comments fail to parse; the value goes into the
                    // StreamItem as it is.
                    ArrayList<Comment> comments = parseComments(messageObj);

                    // Starts with one placeholder entry, all text empty and typed "message", so an
                    // item whose url_data fails to parse still carries one entry.
                    ArrayList<UrlData> urls = new ArrayList<>();
                    urls.add(new UrlData(0, "", "", "", "", "", "", "", "", false, false, "message"));
                    // Any non-null result, including an empty list, replaces the placeholder;
                    // parseUrlData runs once for this check and again to take the list.
                    if (parseUrlData(messageObj) != null) {
                        urls = parseUrlData(messageObj);
                    }

                    StreamItem streamItem = new StreamItem(messageID, userID, 0, emoticonID, attachCount, title, message, avatar, username,
                            fName, lName, dateCreated, dateModified, currentDate, iconURL, iconText,
                            isAttached, isDeleted, isLiked, likes, comments, urls);
                    messages.add(streamItem);
                }
                return messages;
            } else {
                // Reached when the status is not success or the records were "{}"; nothing is
                // returned from this branch, so the method falls through to return null.
                Log.d(TAG, "***** Get Stream Items: Database Error *****");

                // An empty "{}" is logged as an error; any other record object is read for its
                // "vs_status_message" text.
                if (response.getString("records").equals("{}")) {
                    Log.e(TAG, "Empty Stream Records");
                } else {
                    JSONObject error = response.getJSONObject("records");
                    Log.d(TAG, "*****   error: " + error.getString("vs_status_message"));
                }
            }
        } catch (JSONException ex) {
            Log.d(TAG, "***** Get Stream Items: Result is not JSONObject compatible *****");
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "***** Get Stream Items: Exception *****");
            ToastHandler.ShowToast(mContext, "Unknown Server Error");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parse a likes array, keeping one like per user
     * @param likesArray:
     * JSONArray
     * @return likes:
     * ArrayList<Like>
     */
    private ArrayList<Like> parseLikes(JSONArray likesArray) {
        // Every field is required; a missing key throws and the method returns null instead of a
        // partial list.
        try {
            ArrayList<Like> likes = new ArrayList<>();

            for (int x = 0; x < likesArray.length(); x++) {
                JSONObject likeObj = likesArray.getJSONObject(x);

                long ID = likeObj.getLong("id");
                long userId = likeObj.getLong("user_id");
                long contentId = likeObj.getLong("content_id");
                String userType = likeObj.getString("user_type");
                // The avatar path from the reply is always prefixed with the domain base URL.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + likeObj.getString("avatar");
                String fName = likeObj.getString("first_name");
                String lName = likeObj.getString("last_name");
                String username = likeObj.getString("username");
                String dateCreated = likeObj.getString("date_created");
                String dateModified = likeObj.getString("date_modified");
                boolean isMessage = likeObj.getInt("is_message") == 1;
                boolean isDeleted = likeObj.getInt("is_deleted") == 1;

                Like like = new Like(ID, userId, contentId, userType, dateCreated, dateModified,
                        username, avatar, fName, lName, isMessage, isDeleted);

                // Only the first like from each user is kept: likes from users 5, 8 and 5 give two
                // entries, for 5 and 8, and the later like from user 5 is dropped.
                boolean isDuplicate = false;
                for (Like tempLike : likes) {
                    if (tempLike.getUserId() == like.getUserId()) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (!isDuplicate) {
                    likes.add(like);
                }
            }
            // Callers compare the result with contains, so returning null here makes their own
            // contains call throw.
            return likes;
        } catch (Exception ex) {
            Log.d(TAG, "***** parseLikes: Exception *****");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the comments of a stream item
     * @param messageResponse:
     * JSONObject
     * @return comments:
     * ArrayList<Comment>
     */
    private ArrayList<Comment> parseComments(JSONObject messageResponse) {
        try {
            // A missing "comments" array throws and the method returns null, discarding every
            // comment.
            JSONArray commentsArray = messageResponse.getJSONArray("comments");
            ArrayList<Comment> comments = new ArrayList<>();

            for (int x = 0; x < commentsArray.length(); x++) {
                JSONObject commentObj = commentsArray.getJSONObject(x);

                // As in the stream items, null or missing numbers default to 0 and text fields
                // default to an empty string.
                long id = commentObj.isNull("id") ? 0 : commentObj.getLong("id");
                long userID = commentObj.isNull("user_id") ? 0 : commentObj.getLong("user_id");
                long messageId = commentObj.isNull("message_id") ? 0 : commentObj.getLong("message_id");
                String message = commentObj.isNull("comment") ? "" : commentObj.getString("comment");
                // The domain base URL is always prepended, even when the avatar is null.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + (commentObj.isNull("avatar") ? "" : commentObj.getString("avatar"));
                String fName = commentObj.isNull("first_name") ? "" : commentObj.getString("first_name");
                String lName = commentObj.isNull("last_name") ? "" : commentObj.getString("last_name");
                String username = commentObj.isNull("username") ? "" : commentObj.getString("username");
                String dateCreated = commentObj.isNull("date_created") ? "" : commentObj.getString("date_created");
                String dateModified = commentObj.isNull("date_modified") ? "" : commentObj.getString("date_modified");
                String currentDate = commentObj.isNull("current_date") ? "" : commentObj.getString("current_date");
                // "comment_likes" must be present, or getJSONArray throws and the whole comment
                // list becomes null.
                ArrayList<Like> cLikes = parseLikes(commentObj.getJSONArray("comment_likes"));
                // Unlike the other fields, is_deleted has no null guard and must be present for
                // every comment.
                boolean isDeleted = commentObj.getInt("is_deleted") == 1;

                // The same probe Like as for messages, rebuilt for each comment from a new profile
                // object, so isLiked reflects the current user for every comment.
                Like like = new Like();
                VibeVSmartProfile mprofile = new VibeVSmartProfile(mContext);
                like.setUserId(Long.parseLong(mprofile.getUserID()));
                boolean isLiked = cLikes.contains(like);

                Comment comment = new Comment(id, userID, messageId, message, dateCreated, dateModified,
                        username, avatar, fName, lName, currentDate, cLikes, isDeleted, isLiked);
                comments.add(comment);

                Log.d(TAG, "***** parseComments *****: " + message);
            }
            // Comments keep the order they have in the reply; no duplicates are removed here.
            return comments;
        } catch (Exception ex) {
            Log.d(TAG, "***** parseComments: Exception *****");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the url data of a stream item
     * @param messageResponse:
     * JSONObject
     * @return urlData:
     * ArrayList<UrlData>
     */
    private ArrayList<UrlData> parseUrlData(JSONObject messageResponse) {
        try {
            // A missing "url_data" array returns null, and parseStreamItems then keeps its
            // placeholder entry.
            JSONArray uDataArray = messageResponse.getJSONArray("url_data");
            ArrayList<UrlData> uDataList = new ArrayList<>();
            for (int x = 0; x < uDataArray.length(); x++) {
                JSONObject uDataObj = uDataArray.getJSONObject(x);
                long contentID = uDataObj.isNull("content_id") ? 0 : uDataObj.getLong("content_id");
                String uuid = uDataObj.isNull("uuid") ? "" : uDataObj.getString("uuid");
                String text = uDataObj.isNull("text") ? "" : uDataObj.getString("text");
                // Both image paths always get the domain base URL, so a null image becomes the
                // bare base URL.
                String image = VibeConstants.getDomainBaseURL(mContext) + (uDataObj.isNull("image") ? "" : uDataObj.getString("image"));
                String thumbImg = VibeConstants.getDomainBaseURL(mContext) + (uDataObj.isNull("thumb_img") ? "" : uDataObj.getString("thumb_img"));
                String title = uDataObj.isNull("title") ? "" : uDataObj.getString("title");
                String canonicalUrl = uDataObj.isNull("canonicalUrl") ? "" : uDataObj.getString("canonicalUrl");
                String url = uDataObj.isNull("url") ? "" : uDataObj.getString("url");
                String description = uDataObj.isNull("description") ? "" : uDataObj.getString("description");
                String msgType = uDataObj.isNull("msg_type") ? "" : uDataObj.getString("msg_type");
                // is_video and is_image are required; only "yes", ignoring case, is true, and a
                // missing key makes the whole list null.
                boolean isVideo = uDataObj.getString("is_video").equalsIgnoreCase("yes");
                boolean isImage = uDataObj.getString("is_image").equalsIgnoreCase("yes");

                UrlData urlData = new UrlData(contentID, uuid, text, image, thumbImg, title, canonicalUrl,
                        url, description, isVideo, isImage, msgType);
                uDataList.add(urlData);

            }
            return uDataList;
        } catch (Exception ex) {
            Log.d(TAG, "***** parseUrlData: Exception *****");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get user's group. to act as the social stream's course
     * @param userID:
     * int
     */
    public void getGroups(int userID) {
        // The user id is the only path parameter; replies go to parseUserGroup.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getusergroups/" + userID;

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_GROUPS);

        Log.d(TAG, " getGroups url: " + url);
    }

    /**
     * Parse result from getGroups
     * @param response:
     * JSONObject
     * @return userGroups:
     * ArrayList<UserGroup>
     */
    public ArrayList<UserGroup> parseUserGroup(JSONObject response) {
        // Returns null unless the status is success and the records are not an empty "{}"; one bad
        // group discards the whole result.
        try {
            JSONObject meta = response.getJSONObject("_meta");

            boolean success = meta.getString("status").equalsIgnoreCase("success");
            // The same "{}" text test as in parseStreamItems, so a bare "{}" counts as no records.
            boolean hasRecords = !response.getString("records").replace("{}", "").isEmpty();

            if (success && hasRecords) {
                ArrayList<UserGroup> userGroups = new ArrayList<>();
                JSONArray userGroupArray = response.getJSONArray("records");

                for (int x = 0; x < userGroupArray.length(); x++) {
                    JSONObject userGroupObject = userGroupArray.getJSONObject(x);

                    int id = userGroupObject.getInt("id");
                    int userId = userGroupObject.getInt("user_id");
                    int groupId = userGroupObject.getInt("group_id");
                    String name = userGroupObject.getString("name");
                    String section = userGroupObject.getString("section");
                    // Dates are parsed into Date objects here, unlike the stream items, which keep
                    // their dates as text; an unparseable date becomes null instead of failing the
                    // group.
                    Date dateCreated = getDateFromString(userGroupObject.getString("date_created"));
                    Date dateModified = getDateFromString(userGroupObject.getString("date_modified"));

                    UserGroup userGroup = new UserGroup(id, userId, groupId, name, section, dateCreated, dateModified, false);
                    userGroups.add(userGroup);
                }

                return userGroups;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null covers a failed status, empty records and any exception alike.
        return null;
    }

    /**
     * Parse String and get date format
     * @param date:
     * String
     * @return Date
     */
    private Date getDateFromString(String date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls; it uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Expects text such as "yyyy-MM-dd HH:mm:ss"; any other shape throws ParseException
            // and gives null, while text after a valid prefix is ignored by DateFormat.parse.
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get social stream emotions
     */
    public void getEmotions() {
        // Unlike the other URLs, this one ends with a slash.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getemoticons/";

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_EMOTIONS);

        Log.d(TAG, " getEmotions url: " + url);
    }

    /**
     * Parse result from getEmotions
     * @param response:
     * JSONObject
     * @return emotions:
     * ArrayList<Emotion>
     */
    public ArrayList<Emotion> parseEmotions(JSONObject response) {
        // Returns a list on success and null otherwise, including when the error branch itself
        // throws.
        try {
            JSONObject meta = response.getJSONObject("_meta");

            if (meta.getString("status").equalsIgnoreCase("success")) {
                ArrayList<Emotion> emotions = new ArrayList<>();
                JSONArray emoticonsArray = response.getJSONArray("records");

                for (int x = 0; x < emoticonsArray.length(); x++) {
                    JSONObject emoticonObj = emoticonsArray.getJSONObject(x);

                    int id = emoticonObj.getInt("id");
                    String name = emoticonObj.getString("name");
                    String chars = emoticonObj.getString("chars");
                    // Icon paths always get the domain base URL.
                    String iconURL = VibeConstants.getDomainBaseURL(mContext) + emoticonObj.getString("icon_url");
                    String iconText = emoticonObj.getString("icon_text");
                    boolean isDeleted = emoticonObj.getInt("is_deleted") == 1;
                    Date dateCreated = getDateFromString(emoticonObj.getString("date_created"));
                    Date dateModified = getDateFromString(emoticonObj.getString("date_modified"));

                    // The last argument is a local file path built from the emoticon name, such as
                    // the emotions directory plus "smile.png" for the name "smile".
                    Emotion emotion = new Emotion(id, name, chars, iconURL, iconText, isDeleted, dateCreated, dateModified, VibeConstants.VSMART_EMOTIONS_DIRECTORY + name + ".png");
                    emotions.add(emotion);
                }
                return emotions;
            } else {
                // Expects "records" to be an object with "vs_status_message"; if it is not,
                // getJSONObject throws and the catch returns null.
                Log.d(TAG, "***** Get Emotions: Database Error *****");
                JSONObject error = response.getJSONObject("records");
                Log.d(TAG, "*****   error: " + error.getString("vs_status_message"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get social stream stickers
     */
    public void getStickers() {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getstickers";

        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STICKERS);

        Log.d(TAG, " getStickers url: " + url);
    }

    /**
     * Parse result from getStickers
     * @param response:
     * JSONObject
     * @return stickers:
     * ArrayList<Stickers>
     */
    public ArrayList<Stickers> parseStickers(JSONObject response) {
        // Each record is a category holding a nested "stickers" array; one bad sticker makes the
        // whole result null.
        try {
            JSONObject meta = response.getJSONObject("_meta");

            if (meta.getString("status").equalsIgnoreCase("success")) {
                ArrayList<Stickers> stickers = new ArrayList<>();
                JSONArray stickerArray = response.getJSONArray("records");

                for (int x = 0; x < stickerArray.length(); x++) {
                    JSONObject stickerObj = stickerArray.getJSONObject(x);
                    // Spaces become underscores so the category can be used in a file name: "Happy
                    // Cats" becomes "Happy_Cats" and later "Happy_Cats.png".
                    String category = stickerObj.getString("category").replace(" ", "_");
                    String coverURL = VibeConstants.getDomainBaseURL(mContext) + stickerObj.getString("cover_url");
                    JSONArray childStickerArray = stickerObj.getJSONArray("stickers");
                    ArrayList<Stickers.Sticker> childStickers = new ArrayList<>();

                    for (int y = 0; y < childStickerArray.length(); y++) {
                        JSONObject childStickerObj = childStickerArray.getJSONObject(y);
                        int id = childStickerObj.getInt("id");
                        int catID = childStickerObj.getInt("cat_id");
                        int isDeleted = childStickerObj.getInt("is_deleted");
                        String name = childStickerObj.getString("name").replace(" ", "_");
                        String stkURL = VibeConstants.getDomainBaseURL(mContext) + childStickerObj.getString("sticker_url");
                        String stk = childStickerObj.getString("sticker");
                        String dateCreated = childStickerObj.getString("date_created");

                        // The local path comes from the sticker name after the same
                        // space-to-underscore step, under the stickers directory.
                        Stickers.Sticker sticker = new Stickers.Sticker(id, catID, name, stkURL, stk, isDeleted, dateCreated, VibeConstants.VSMART_STICKERS_DIRECTORY + name + ".png");
                        childStickers.add(sticker);
                    }
                    // The cover file is named after the category under the cover directory; the
                    // final flag always starts false.
                    stickers.add(new Stickers(category, coverURL, childStickers, VibeConstants.VSMART_STICKER_COVERS_DIRECTORY + category + ".png", false));
                }
                return stickers;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Post to Social Stream
     * @param sMessage:
     * StreamMessage
     */
    public void postNewMessage(final StreamMessage sMessage) {
        // Builds the body for a new message; username and avatar come from the stored profile, not
        // from sMessage.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/postmessage";
        Log.d(TAG, " postNewMessage url: " + url);

        JSONObject sJson = new JSONObject();
        try {
            // Two separate profile objects are read here, one for the username and one for the
            // avatar URL.
            sJson.put("username", new VibeVSmartProfile(mContext).getUName());
            sJson.put("avatar", new VibeVSmartProfile(mContext).getAvatarURL());
            sJson.put("user_id", sMessage.getUser_id());
            sJson.put("group_id", sMessage.getGroup_id());
            sJson.put("emoticon_id", sMessage.getEmoticon_id());
            sJson.put("message", sMessage.getMessage());
            sJson.put("is_message", sMessage.getIsMessage());
            // The boolean is sent as 1 or 0.
            sJson.put("is_attached", sMessage.isAttached() ? 1 : 0);

            // getTitle must not return null; isEmpty on null throws, the catch only prints it, and
            // the request is still sent without the fields that were not yet added.
            if (!sMessage.getTitle().isEmpty()) {   //  Optional title for the message
                sJson.put("b_title", sMessage.getTitle());
            }

            // -1 means no sub group, so sub_group_id is sent only for a real sub group.
            if(sMessage.getSubGroupId() != -1){
                sJson.put("sub_group_id", sMessage.getSubGroupId());
            }

            Log.d(TAG, "json -> " + sJson.toString());
        } catch (Exception ex) {
            // Errors are only printed; the request below always goes out with whatever fields were
            // put before the failure.
            ex.printStackTrace();
        }

        // Sent with the body and a true flag, under POST_NEW_MESSAGE.
        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_NEW_MESSAGE);
    }


    /**
     * Get items from the socket. e.g., newly added/deleted messages and comments
     * @param response:
     * JSONObject
     * @return socketItems:
     * ArrayList<StreamSocket>
     */
    public ArrayList<StreamSocket> getSocketItems(JSONObject response) {
        // Parses a socket payload whose "users" array holds new or changed messages and comments;
        // any failure returns null instead of a partial list.
        try {
            ArrayList<StreamSocket> socketItems = new ArrayList<>();
            JSONArray socketItemsArray = response.getJSONArray("users");

            for (int x = 0; x < socketItemsArray.length(); x++) {
                JSONObject socketItemObject = socketItemsArray.getJSONObject(x);

                long id = socketItemObject.getLong("id");
                long userID = socketItemObject.getLong("user_id");
                // A field equal to the empty string becomes 0; otherwise getLong reads it, so "14"
                // or 14 both give 14, while a missing key throws and makes the whole result null.
                long groupID = !socketItemObject.get("group_id").equals("") ? socketItemObject.getLong("group_id") : 0;
                long subGroupID = !socketItemObject.get("subgroup_id").equals("") ? socketItemObject.getLong("subgroup_id") : 0;
                long parentID = !socketItemObject.get("parent_id").equals("") ? socketItemObject.getLong("parent_id") : 0;
                long emoticonID = !socketItemObject.get("emoticon_id").equals("") ? socketItemObject.getLong("emoticon_id") : 0;
                // message, type and the link preview fields default to an empty string when null
                // or missing.
                String message = socketItemObject.isNull("message") == false ? socketItemObject.getString("message") : "";
                Log.d(TAG, "TEST2 getSocketItems message: " + message);
                // avatar is required and always prefixed with the domain base URL.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + socketItemObject.getString("avatar");
                String fName = socketItemObject.getString("first_name");
                String lName = socketItemObject.getString("last_name");
                String type = socketItemObject.isNull("type") == false ? socketItemObject.getString("type") : "";
                String dateCreated = socketItemObject.getString("date_created");
                String dateModified = socketItemObject.getString("date_modified");
                String iconUrl = socketItemObject.isNull("icon_url") == false ? VibeConstants.getDomainBaseURL(mContext) + socketItemObject.getString("icon_url") : "";

                String msgType = !socketItemObject.isNull("msg_type") ? socketItemObject.getString("msg_type") : "";
                String title = !socketItemObject.isNull("title") ? socketItemObject.getString("title") : "";
                String desc = !socketItemObject.isNull("description") ? socketItemObject.getString("description") : "";
                String cURL = !socketItemObject.isNull("canonicalUrl") ? socketItemObject.getString("canonicalUrl") : "";
                String thumbImg = !socketItemObject.isNull("thumb_img") ? VibeConstants.getDomainBaseURL(mContext) + socketItemObject.getString("thumb_img") : "";
                String image = !socketItemObject.isNull("image") ? socketItemObject.getString("image") : "";
                String url = !socketItemObject.isNull("url") ? socketItemObject.getString("url") : "";
                String ico = !socketItemObject.isNull("icon_text") ? socketItemObject.getString("icon_text") : "";
                // is_deleted is required; is_image and is_video below default to false when null
                // and otherwise must equal "yes", ignoring case.
                boolean isDeleted = socketItemObject.getInt("is_deleted") == 1;
                boolean isImage = !socketItemObject.isNull("is_image") ? socketItemObject.getString("is_image").equalsIgnoreCase("yes") : false;
                boolean isVideo = !socketItemObject.isNull("is_video") ? socketItemObject.getString("is_video").equalsIgnoreCase("yes") : false;

                StreamSocket other = new StreamSocket(id, userID, groupID, subGroupID, parentID, emoticonID, ico, iconUrl, avatar, fName, lName, message, type,
                        msgType, desc, cURL, thumbImg, image, title, url, dateModified, dateCreated, isVideo, isImage, isDeleted);
                Log.d(TAG, "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + socketItems.contains(other));

                // Duplicates are dropped by StreamSocket.equals, so what counts as the same item
                // is decided there; the first copy is kept.
                if (!socketItems.contains(other)) {
                    socketItems.add(other);
                }
            }
            return socketItems;
        } catch (Exception ex) {
            Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get the list of online users
     * @param response:
     * JSONObject
     * @return onlineStatusList:
     * ArrayList<OnlineStatus>
     */
    public ArrayList<OnlineStatus> getOnlineList(JSONObject response) {
        // Reads the same "users" key as getSocketItems but expects connection records; every field
        // is required, and a missing one returns null.
        try {
            ArrayList<OnlineStatus> onlineStatusList = new ArrayList<>();
            JSONArray socketItemsArray = response.getJSONArray("users");

            for (int x = 0; x < socketItemsArray.length(); x++) {
                JSONObject socketItemObject = socketItemsArray.getJSONObject(x);

                long id = socketItemObject.getLong("id");
                long userID = socketItemObject.getLong("user_id");
                String sectionID = socketItemObject.getString("section_id");
                String socketID = socketItemObject.getString("socket_id");
                String deviceID = socketItemObject.getString("device_id");
                String model = socketItemObject.getString("model");
                String platform = socketItemObject.getString("platform");
                String type = socketItemObject.getString("type");
                String username = socketItemObject.getString("username");

                OnlineStatus onlineStatusOther = new OnlineStatus(id, userID, sectionID, socketID, deviceID,
                        model, platform, type, username);

                Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: " + onlineStatusList.contains(onlineStatusOther));
                // Duplicate entries are removed through OnlineStatus.equals, keeping the first one
                // seen.
                if (!onlineStatusList.contains(onlineStatusOther)) {
                    onlineStatusList.add(onlineStatusOther);
                }
            }
            return onlineStatusList;
        } catch (Exception ex) {
            Log.d(TAG, "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Delete a message
     *
     * @param topicId:
     * long
     */
    public void postDeleteMessage(long topicId) {
        // The message id goes in the path, so topicId 55 produces ".../removemessage/55".
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/removemessage/" + topicId;

        Log.d(TAG, " postDeleteMessage url: " + url);

        // An empty body is still passed, keeping this call on the same write path as the other
        // posts.
        JSONObject sJson = new JSONObject();

        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_DELETE_MESSAGE);
    }

    /**
     * Edit a message
     *
     * @param messageId:
     * long
     * @param sMessage:
     * StreamMessage
     */
    public void postEditMessage(long messageId, final StreamMessage sMessage) {
        // Unlike postNewMessage, this body has no username, avatar, is_attached or sub_group_id;
        // the id to edit goes in the path.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/putmessage/" + messageId;
        Log.d(TAG, " postEditMessage url: " + url);

        // As in postNewMessage, a null title throws inside the try and the request still goes out
        // without the fields not yet added.
        JSONObject sJson = new JSONObject();

        try {
            sJson.put("user_id", sMessage.getUser_id());
            sJson.put("group_id", sMessage.getGroup_id());
            sJson.put("emoticon_id", sMessage.getEmoticon_id());
            sJson.put("message", sMessage.getMessage());
            sJson.put("is_message", sMessage.getIsMessage());

            if (!sMessage.getTitle().isEmpty()) {   //  Optional title for the message
                sJson.put("b_title", sMessage.getTitle());
            }

            Log.d(TAG, "json -> " + sJson.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_EDIT_MESSAGE);
    }

    /**
     * Post a comment
     *
     * @param comment:
     * Comment
     */
    public void postNewComment(Comment comment) {
        // All fields come from the Comment object, unlike postNewMessage, which reads username and
        // avatar from the profile.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/postcomment";

        Log.d(TAG, " postNewComment url: " + url);

        JSONObject sJson = new JSONObject();
        try {
            sJson.put("username", comment.getUsername());
            sJson.put("avatar", comment.getAvatar());
            sJson.put("user_id", comment.getUserId());
            sJson.put("message_id", comment.getMessageId());
            sJson.put("comment", comment.getComment());
            // The deleted flag is sent as 1 or 0.
            sJson.put("is_deleted", comment.isDeleted() ? 1 : 0);

            Log.d(TAG, "json -> " + sJson.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_NEW_COMMENT);
    }

    /**
     * Delete a comment
     *
     * @param commentId:
     * long
     */
    public void postDeleteComment(long commentId) {
        // The comment id goes in the path with an empty body, the same shape as postDeleteMessage.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/removecomment/" + commentId;

        Log.d(TAG, " postDeleteComment url: " + url);

        JSONObject sJson = new JSONObject();

        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_DELETE_COMMENT);
    }

    /**
     * Edit a comment
     *
     * @param commentId:
     * long
     * @param message:
     * String
     */
    public void postEditComment(long commentId, String message) {
        // Uses the v2 path, which places the id before the "edit" segment, so commentId 8 gives
        // ".../v2/streams/comments/8/edit".
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/streams/comments/" + commentId + "/edit";
        Log.d(TAG, " postNewMessage url: " + url);

        JSONObject sJson = new JSONObject();

        try {
            // Only the new text is sent; the comment's other fields are not part of the body.
            sJson.put("comment", message);

            Log.d(TAG, "json -> " + sJson.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, sJson, null, true, false, null, mInterface, POST_EDIT_COMMENT);
    }

    /**
     * Like Post
     *
     * @param like:
     * Like
     */
    public void postLikeItem(Like like) {
        // The same endpoint serves likes on messages and on comments; content_id names the target,
        // and is_message tells the two apart.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/postlike";
        Log.d(TAG, " postLikeMessage url: " + url);

        JSONObject jsPost = new JSONObject();
        try {
            jsPost.put("user_id", like.getUserId());
            jsPost.put("content_id", like.getContentId());
            jsPost.put("username", like.getUsername());
            jsPost.put("avatar", like.getAvatar());
            // Both booleans are sent as 1 or 0.
            jsPost.put("is_message", like.isMessage() ? 1 : 0);
            jsPost.put("is_deleted", like.isDeleted() ? 1 : 0);

            Log.d(TAG, "postLikeItem json -> " + jsPost.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, jsPost, null, true, false, null, mInterface, POST_LIKE_MSG);
    }

    /**
     * Unlike Post
     *
     * @param likeId:
     * long
     */
    public void postUnlikeItem(long likeId) {
        // Takes the id of the like itself, not of the liked content, and sends it in the path with
        // an empty body.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/removelike/" + likeId;
        Log.d(TAG, " postUnlikeMessage url: " + url);

        JSONObject json = new JSONObject();

        new HttpClientHelper().executeInBackground(mContext, url, json, null, true, false, null, mInterface, POST_UNLIKE_MSG);
    }

    /**
     * Creates Sub Group
     * @param subgroup:
     * SubGroup
     */
    public void postCreateSubGroup(SubGroup subgroup){
        // Members go out as a plain array of user ids, so ids 3 and 7 become "members":[3,7].
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/post-add-sub-group";
        Log.d(TAG, " postCreateSubGroup url: " + url);

        JSONObject json = new JSONObject();
        try {
            json.put("name", subgroup.getName());
            json.put("group_id", subgroup.getGroupId());
            json.put("user_id",subgroup.getUserId());

            JSONArray members = new JSONArray();

            // getMemberIDs must not be null; the for-each would throw, and the catch would leave
            // members out of the body.
            for(int memId : subgroup.getMemberIDs()){
                members.put(memId);
            }

            json.put("members", members);

            Log.d(TAG, "json -> " + json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, json, null, true, false, null, mInterface, POST_CREATE_SUBGROUP);
    }

    /**
     * Update Sub Group
     * @param subgroup:
     * SubGroup
     */
    public void postUpdateSubGroup(SubGroup subgroup){
        // The sub group id goes in the path; the body carries only the name and the two id lists,
        // not group_id or user_id.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/post-update-sub-group/" + subgroup.getId();
        Log.d(TAG, "postUpdateSubGroup url: " + url);
        Log.d(TAG, "subgroup.getMemberIDs().size(): " + subgroup.getMemberIDs().size());
        Log.d(TAG, "subgroup.getDeletedMemberIDs().size(): " + subgroup.getDeletedMemberIDs().size());

        JSONObject json = new JSONObject();
        try {
            // Both lists are sent in full every time, current members under "members" and removed
            // ones under "deleted_members".
            json.put("name", subgroup.getName());

            JSONArray members = new JSONArray();
            for(int memId : subgroup.getMemberIDs()){
                members.put(memId);
            }
            json.put("members", members);

            JSONArray deletedMems = new JSONArray();
            for(int memId : subgroup.getDeletedMemberIDs()){
                deletedMems.put(memId);
            }
            json.put("deleted_members", deletedMems);

            Log.d(TAG, "json -> " + json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, json, null, true, false, null, mInterface, POST_UPDATE_SUBGROUP);
    }

    /**
     * Remove Sub Group
     * @param subgroup:
     * SubGroup
     */
    public void postRemoveSubGroup(SubGroup subgroup){
        // The sub group id goes in the path, and name, user id and group id are also sent in the
        // body.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/post-remove-sub-group/" + subgroup.getId();
        Log.d(TAG, "postRemoveSubGroup url: " + url);

        JSONObject json = new JSONObject();
        try {
            json.put("name", subgroup.getName());
            json.put("user_id", subgroup.getUserId());
            json.put("group_id", subgroup.getGroupId());

            Log.d(TAG, "postRemoveSubGroup json -> " + json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new HttpClientHelper().executeInBackground(mContext, url, json, null, true, false, null, mInterface, POST_REMOVE_SUBGROUP);
    }

    /**
     * Get students of a course section
     * @param csId:
     * int
     */
    public void getStudentsByCsId(int csId) {

        // Uses the v2 courses path with the course section id, and replies go to parseStudentList.
        try {
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/studentsbycsid/" + csId;
            Log.d(TAG, "getStudentsByCsId url: " + url);

            // The try only covers building and starting the request; failures are printed and not
            // reported to mInterface.
            new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_ALL_STUDENTS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse result from getStudentsByCsId
     * @param response:
     * JSONObject
     * @return studentList:
     * ArrayList<SubGroupMember>
     */
    public ArrayList<SubGroupMember> parseStudentList(JSONObject response) {

        // Always returns a list, never null; it is empty on a failed status, an object in records
        // or any exception.
        ArrayList<SubGroupMember> studentList = new ArrayList<>();
        try {
            Log.d(TAG, "parseStudentList response : " + response);
            JSONObject meta = response.getJSONObject("_meta");

            // The status must be exactly "SUCCESS", case included, unlike the case-insensitive
            // checks elsewhere.
            if (meta.getString("status").equals("SUCCESS")) {

                // An object in "records" is skipped and yields an empty list.
                if (response.get("records") instanceof JSONArray) {
                    JSONArray studentsArray = response.getJSONArray("records");

                    for (int x = 0; x < studentsArray.length(); x++) {
                        JSONObject memberObject = studentsArray.getJSONObject(x);

                        // Only a null id is allowed and becomes -1; names and avatar are required,
                        // and the avatar is kept as it arrives, without the domain base URL.
                        int studentID = memberObject.isNull("id") ? -1: Integer.parseInt(memberObject.getString("id"));
                        String studentFName = memberObject.getString("first_name");
                        String studentLName = memberObject.getString("last_name");
                        String studentAvatar = memberObject.getString("avatar");

                        // Every member gets user type id 4, whatever the reply holds.
                        SubGroupMember mem = new SubGroupMember(studentID, 4, studentFName, studentLName, studentAvatar);
                        studentList.add(mem);
                    }
                }
                // Both branches return the same list, so the status affects only whether records
                // were read.
                return studentList;
            }else{
                return  studentList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return studentList;
    }

}
