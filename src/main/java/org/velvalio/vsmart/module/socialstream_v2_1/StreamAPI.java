/*
 * Wraps the social stream's HTTP endpoints. Each request method builds a URL from VibeConstants'
 * API base URL and hands it to a new HttpClientHelper, together with the shared
 * HttpClientInterface and one of the request-code constants. Separate parse methods turn a
 * response JSONObject into model lists: bad words, stream items with their likes, comments and
 * link previews, user groups, emoticons, sticker categories, and socket and online-user entries.
 * Most parsers return null on a failed status or a parse error, but parseBadWords returns an empty
 * or partial list instead. The stored Context is used throughout for base URLs, the logged-in
 * profile and toasts.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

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

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class StreamAPI {
    /**
     * Request codes passed to executeInBackground: the 1000x values tag read requests and the
     * 2000x values tag write requests, and all thirteen values are distinct, so one handler can
     * tell the requests apart.
     */
    public static final int GET_BAD_WORDS = 10001;
    public static final int GET_STREAM_ITEMS = 10002;
    public static final int GET_GROUPS = 10003;
    public static final int GET_EMOTIONS = 10004;
    public static final int GET_STICKERS = 10005;
    public static final int POST_NEW_MESSAGE = 20001;
    public static final int POST_DELETE_MESSAGE = 20002;
    public static final int POST_EDIT_MESSAGE = 20003;
    public static final int POST_NEW_COMMENT = 20004;
    public static final int POST_DELETE_COMMENT = 20005;
    public static final int POST_EDIT_COMMENT = 20006;
    public static final int POST_LIKE_MSG = 20007;
    public static final int POST_UNLIKE_MSG = 20008;

    /**
     * Callback object handed to every HttpClientHelper call; it is set once in the constructor and
     * shared by all requests.
     */
    private HttpClientInterface mInterface;
    /**
     * Used to resolve the API and domain base URLs, to build VibeVSmartProfile for the logged-in
     * user's id, name and avatar, and to show the toast on unexpected stream parse errors.
     */
    private Context mContext;
    /**
     * Includes the leading colon so it can be appended directly after a host name.
     */
    public static final String SOCKETIO_PORT = ":8000";


    /**
     * Stores the context and callback that every later request uses; neither is checked for null
     * here.
     */
    public StreamAPI(Context ctx, HttpClientInterface cfm) {
        this.mContext = ctx;
        this.mInterface = cfm;
    }

    /**
     * Read request with no body: the null body and false flag mark the GET-style calls, whereas
     * the write methods pass a JSONObject and true.
     */
    public void getBadWords() {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/getbadwords";

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_BAD_WORDS);

        Log.d("TEST", "[StreamAPI] getBadWords url: "+url);
    }

    /**
     * Never returns null: a non-success status gives an empty list, and a JSONException part-way
     * through returns the words parsed before the failing record, so a bad third record leaves two
     * entries.
     */
    public ArrayList<BadWord> parseBadWords(JSONObject jsonObject) {
        ArrayList<BadWord> badWords = new ArrayList<>();

        try {
            // _meta and its status are required; if either is missing, a JSONException is thrown
            // and the result is an empty list.
            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");
            boolean success = jsonMeta.getString("status").equalsIgnoreCase("success");

            if(success) {
                JSONArray jsonRecords = jsonObject.getJSONArray("records");
                for(int i=0; i<jsonRecords.length(); i++) {
                    JSONObject jsonRecord = jsonRecords.getJSONObject(i);
                    // The id is read as a string, and Integer.parseInt throws
                    // NumberFormatException on non-numeric text. The JSONException catch below
                    // does not handle that exception, so it reaches the caller.
                    int id = Integer.parseInt(jsonRecord.getString("id"));
                    String word = jsonRecord.getString("word");
                    String replaceText = jsonRecord.getString("replace_text");
                    // Compared as text, so a numeric 1 (getString yields "1") and the string "1"
                    // both count as deleted; any other value counts as not deleted.
                    boolean isDeleted = jsonRecord.getString("is_deleted").equalsIgnoreCase("1");
                    String dateCreated = jsonRecord.getString("date_created");
                    String dateModified = jsonRecord.getString("date_modified");

                    BadWord badWord = new BadWord(id, word, replaceText, isDeleted, dateCreated, dateModified);
                    badWords.add(badWord);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return badWords;
    }

    /**
     * group_id is appended to the path as a decimal number, e.g. 12 gives .../getgroupmessages/12.
     */
    public void getStreamItems(int group_id) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/getgroupmessages/"+group_id;

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STREAM_ITEMS);
        Log.d("TEST", "[StreamAPI] getStreamItems url: "+url);
    }

    /**
     * Returns one StreamItem per record in response order, or null for a zero count, a non-success
     * status, an empty records value or any parse error. JSON errors are only logged, while any
     * other exception also shows an "Unknown Server Error" toast.
     */
    public ArrayList<StreamItem> parseStreamItems(JSONObject jsonObject) {
        try {
            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");
            // count is checked before status, so count 0 returns null even when the status is
            // success; a missing count throws and ends in the JSONException branch.
            int count = jsonMeta.getInt("count");
            if(count == 0) return null;

            boolean success = jsonMeta.getString("status").equalsIgnoreCase("success");
            // Strips every "{}" from the raw text of records: "{}" becomes empty and counts as an
            // error, while an array such as "[{...}]" keeps other characters and passes.
            boolean isError = jsonObject.getString("records").replace("{}", "").isEmpty();

            if (success && !isError) {
                ArrayList<StreamItem> streamItems = new ArrayList<>();
                JSONArray jsonRecords = jsonObject.getJSONArray("records");

                for (int i = 0; i < jsonRecords.length(); i++) {
                    JSONObject jsonRecord = jsonRecords.getJSONObject(i);

                    String title = "";
                    String message = "";
                    String avatar = "";

                    // isNull is also true for a missing key, so absent ids fall back to 0 instead
                    // of throwing.
                    long id = jsonRecord.isNull("id") ? 0 : jsonRecord.getLong("id");
                    long user_id = jsonRecord.isNull("user_id") ? 0 : jsonRecord.getLong("user_id");
                    // Read as an int and widened to long, unlike the other ids.
                    long emoticon_id = jsonRecord.isNull("emoticon_id") ? 0 : jsonRecord.getInt("emoticon_id");

                    // This key is camelCase, while every other key here uses underscores.
                    int attach_count = jsonRecord.isNull("attachCount") ? 0 : jsonRecord.getInt("attachCount");
                    title = jsonRecord.isNull("b_title") ? "" : jsonRecord.getString("b_title");
                    message = jsonRecord.isNull("message") ? "" : jsonRecord.getString("message");
                    // The domain prefix is added even when avatar is null, so a missing avatar
                    // yields the bare domain base URL rather than an empty string.
                    avatar = VibeConstants.getDomainBaseURL(mContext) + (jsonRecord.isNull("avatar") ? "" : jsonRecord.getString("avatar"));


                    String first_name = jsonRecord.isNull("first_name") ? "" : jsonRecord.getString("first_name");
                    String last_name = jsonRecord.isNull("last_name") ? "" : jsonRecord.getString("last_name");
                    String username = jsonRecord.isNull("username") ? "" : jsonRecord.getString("username");

                    String date_created = jsonRecord.isNull("date_created") ? "" : jsonRecord.getString("date_created");
                    String date_modified = jsonRecord.isNull("date_modified") ? "" : jsonRecord.getString("date_modified");
                    String current_date = jsonRecord.isNull("current_date") ? "" : jsonRecord.getString("current_date");

                    // Unlike avatar, icon_url stays empty when absent and gets the domain prefix
                    // only when present.
                    String icon_url = jsonRecord.isNull("icon_url") ? "" : VibeConstants.getDomainBaseURL(mContext) + jsonRecord.getString("icon_url");
                    String icon_text = jsonRecord.isNull("icon_text") ? "" : jsonRecord.getString("icon_text");

                    // optInt yields 0 for a missing or non-numeric value and converts numeric
                    // strings, so both "1" and 1 mean true.
                    boolean is_deleted = jsonRecord.optInt("is_deleted") == 1;
                    boolean is_attached = jsonRecord.optInt("is_attached") == 1;

                    // post_likes is required: getJSONArray throws when it is missing, and the
                    // whole parse returns null. If parseLikes returns null, the contains call
                    // below throws NullPointerException, which the generic catch turns into a
                    // toast and a null result.
                    ArrayList<Like> postLikes = parseLikes(jsonRecord.getJSONArray("post_likes"));
                    // Probe Like carrying only the current user's id; whether it matches depends
                    // on how Like.equals compares likes. A non-numeric profile user id makes
                    // Long.parseLong throw, which also ends in the generic catch.
                    Like like = new Like();
                    like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                    boolean isLiked = postLikes.contains(like);
                    ArrayList<Comment> postComments;
                    // parseComments returns null on any comment error, and that null is passed
                    // into the StreamItem unchanged rather than failing the item here.
                    postComments = parseComments(jsonRecord);

                    ArrayList<UrlData> urlData_array = new ArrayList<>();
                    // default entry, used when url_data cannot be parsed
                    UrlData urlDataInit = new UrlData(0, "", "", "", "", "", "", "", "", false, false, "message");
                    urlData_array.add(urlDataInit);
                    ArrayList<UrlData> urlData_array_parsed = parseUrlData(jsonRecord);
                    // parseUrlData is called again when the first call returned non-null. That
                    // result replaces the single-placeholder list, so an empty url_data array
                    // yields an empty list rather than the placeholder.
                    if(urlData_array_parsed != null) urlData_array = parseUrlData(jsonRecord);

                    StreamItem streamItem = new StreamItem(id, user_id, 0, emoticon_id, attach_count,
                            title, message, avatar, username, first_name, last_name, date_created,
                            date_modified, current_date, icon_url, icon_text, is_attached, is_deleted,
                            isLiked, postLikes, postComments, urlData_array);
                    streamItems.add(streamItem);
                }

                return streamItems;
            } else {

                // Reached for a non-success status, or when records is empty after every "{}" is
                // removed.
                Log.d("TEST", "***** Get Stream Items: Database Error *****");

                if(jsonObject.getString("records").equals("{}")) {
                    Log.e("TEST","Empty Stream Records");
                } else {
                    // Expects records to be an object holding vs_status_message; if records is an
                    // array or lacks that key, the JSONException branch returns null instead.
                    String error = jsonObject.getJSONObject("records").getString("vs_status_message");
                    Log.d("TEST", "*****   error: " + error);
                }


                return null;
            }
        } catch (JSONException e) {
            Log.d("TEST", "***** Get Stream Items: Result is not JSONObject compatible *****");
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "***** Get Stream Items: Exception *****");
            ToastHandler.ShowToast(mContext, "Unknown Server Error");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every field is required, so any missing key or wrong type aborts the whole array and returns
     * null rather than a partial list.
     */
    private ArrayList<Like> parseLikes (JSONArray jsonLikes) {
        try {
            ArrayList<Like> postLikes = new ArrayList<>();

            for(int i=0; i<jsonLikes.length(); i++) {
                JSONObject jsonLikeItem = jsonLikes.getJSONObject(i);

                long like_id = jsonLikeItem.getLong("id");
                long user_id = jsonLikeItem.getLong("user_id");
                long content_id = jsonLikeItem.getLong("content_id");

                String user_type = jsonLikeItem.getString("user_type");
                // The domain base URL is prefixed to the relative avatar path.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + jsonLikeItem.getString("avatar");
                String first_name = jsonLikeItem.getString("first_name");
                String last_name = jsonLikeItem.getString("last_name");
                String username= jsonLikeItem.getString("username");
                String date_created = jsonLikeItem.getString("date_created");
                String date_modified = jsonLikeItem.getString("date_modified");

                // getInt also converts numeric strings; any value other than 1 means false.
                boolean is_message = (jsonLikeItem.getInt("is_message")==1);
                boolean is_deleted = (jsonLikeItem.getInt("is_deleted")==1);

                Like postLike = new Like(like_id, user_id, content_id, user_type, date_created, date_modified,
                        username, avatar, first_name, last_name, is_message, is_deleted);

                // keep only one like per user
                boolean ctnFlag = false;
                // Linear scan, so the first like seen for a user wins: likes from users 5, 7, 5
                // give a list for 5 and 7 only, keeping the first like's id and dates for user 5.
                for(Like like : postLikes) {
                    if (like.getUserId() == postLike.getUserId()) {
                        ctnFlag = true;
                        break;
                    }
                }

                if(!ctnFlag) postLikes.add(postLike);
            }

            return postLikes;
        } catch (Exception e) {
            Log.d("TEST", "***** parseLikes: Exception *****");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the comments array is missing or any comment fails, including a missing
     * comment_likes array or a missing or non-numeric is_deleted. Optional ids and text fields
     * default to 0 or "".
     */
    private ArrayList<Comment> parseComments(JSONObject jsonObject) {
        try {
            JSONArray jsonComments = jsonObject.getJSONArray("comments");
            ArrayList<Comment> postComments = new ArrayList<>();

            for(int i=0; i<jsonComments.length(); i++) {
                JSONObject jsonCommentItem = jsonComments.getJSONObject(i);

                long comment_id = jsonCommentItem.isNull("id") ? 0 : jsonCommentItem.getLong("id");
                long user_id = jsonCommentItem.isNull("user_id") ? 0 : jsonCommentItem.getLong("user_id");
                long message_id = jsonCommentItem.isNull("message_id") ? 0 : jsonCommentItem.getLong("message_id");

                String comment = jsonCommentItem.isNull("comment") ? "" : jsonCommentItem.getString("comment");
                String avatar = VibeConstants.getDomainBaseURL(mContext) + (jsonCommentItem.isNull("avatar") ? "" : jsonCommentItem.getString("avatar"));
                String first_name = jsonCommentItem.isNull("first_name") ? "" : jsonCommentItem.getString("first_name");
                String last_name = jsonCommentItem.isNull("last_name") ? "" : jsonCommentItem.getString("last_name");
                String username= jsonCommentItem.isNull("username") ? "" : jsonCommentItem.getString("username");
                String date_created = jsonCommentItem.isNull("date_created") ? "" : jsonCommentItem.getString("date_created");
                String date_modified = jsonCommentItem.isNull("date_modified") ? "" : jsonCommentItem.getString("date_modified");
                String current_date = jsonCommentItem.isNull("current_date") ? "" : jsonCommentItem.getString("current_date");

                // If parseLikes fails it returns null and the contains call below throws, so one
                // bad like discards every comment of the message.
                ArrayList<Like> commentLikes = parseLikes(jsonCommentItem.getJSONArray("comment_likes"));

                boolean isDeleted = (jsonCommentItem.getInt("is_deleted")==1);
                // Same probe as in parseStreamItems: a Like holding only the current user's id,
                // matched through Like.equals; a non-numeric profile id also ends in null.
                Like like = new Like();
                like.setUserId(Long.parseLong(new VibeVSmartProfile(mContext).getUserID()));
                boolean isLiked = commentLikes.contains(like);


                Comment postComment = new Comment(comment_id, user_id, message_id,
                        comment, date_created, date_modified,
                        username, avatar, first_name, last_name, current_date, commentLikes, isDeleted, isLiked);

                postComments.add(postComment);

                Log.d("TEST", "***** parseComments *****: "+comment);
            }

            return postComments;
        } catch (Exception e) {
            Log.d("TEST", "***** parseComments: Exception *****");
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns null when url_data is missing or any entry fails, which makes parseStreamItems keep
     * its placeholder; an empty array returns an empty list.
     */
    private ArrayList<UrlData> parseUrlData(JSONObject jsonObject) {
        try {
            JSONArray urlData = jsonObject.getJSONArray("url_data");
            ArrayList<UrlData> urlDataArray = new ArrayList<>();

            for(int i=0; i<urlData.length(); i++) {
                JSONObject resultItem = urlData.getJSONObject(i);

                long content_id = resultItem.isNull("content_id") ? 0 : resultItem.getLong("content_id");
                String uuid = resultItem.isNull("uuid") ? "" : resultItem.getString("uuid");
                String text = resultItem.isNull("text") ? "" : resultItem.getString("text");
                // image and thumb_img always get the domain prefix, so a null value becomes the
                // bare base URL.
                String image = VibeConstants.getDomainBaseURL(mContext) + (resultItem.isNull("image") ? "" : resultItem.getString("image"));
                String thumb_img = VibeConstants.getDomainBaseURL(mContext) + (resultItem.isNull("thumb_img") ? "" : resultItem.getString("thumb_img"));
                String title= resultItem.isNull("title") ? "" : resultItem.getString("title");
                String canonicalUrl = resultItem.isNull("canonicalUrl") ? "" : resultItem.getString("canonicalUrl");
                String url= resultItem.isNull("url") ? "" : resultItem.getString("url");
                String description = resultItem.isNull("description") ? "" : resultItem.getString("description");

                String msgType = resultItem.isNull("msg_type") ? "" : resultItem.getString("msg_type");
                // is_video and is_image are required and read as text, and only a case-insensitive
                // "yes" sets the flag, so "YES" is true and "1" is false. A missing key throws and
                // the whole method returns null.
                boolean isVideo = (resultItem.getString("is_video").equalsIgnoreCase("yes"));
                boolean isImage = (resultItem.getString("is_image").equalsIgnoreCase("yes"));

                urlDataArray.add(new UrlData(content_id, uuid, text, image, thumb_img, title, canonicalUrl, url, description,
                        isVideo, isImage, msgType));
            }

            return urlDataArray;
        } catch (Exception e) {
            Log.d("TEST", "***** parseUrlData: Exception *****");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * user_id is appended to the path as a decimal number.
     */
    public void getGroups(int user_id) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/getusergroups/"+user_id;

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_GROUPS);

        Log.d("TEST", "[StreamAPI] getGroups url: "+url);
    }

    /**
     * Returns null on a non-success status, an empty "{}" records value or any exception,
     * including a records value that is not an array. Otherwise it returns one UserGroup per
     * record, each built with a final constructor argument of false.
     */
    public ArrayList<UserGroup> parseUserGroup(JSONObject jsonObject) {
        try {
            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");

            boolean success = jsonMeta.getString("status").equalsIgnoreCase("success");
            boolean isError = jsonObject.getString("records").replace("{}", "").isEmpty();

            if(success && !isError) {
                ArrayList<UserGroup> userGroups = new ArrayList<>();
                JSONArray jsonRecords = jsonObject.getJSONArray("records");

                for(int i=0; i<jsonRecords.length(); i++) {
                    JSONObject jsonRecord = jsonRecords.getJSONObject(i);

                    // These ids are required and must be int-convertible: a string such as "4"
                    // converts, while "x" aborts the whole list.
                    int id = jsonRecord.getInt("id");
                    int user_id = jsonRecord.getInt("user_id");
                    int group_id = jsonRecord.getInt("group_id");
                    String name = jsonRecord.getString("name");
                    String section = jsonRecord.getString("section");
                    // Unparseable date text becomes a null Date rather than failing the record.
                    Date date_created = getDateFromString(jsonRecord.getString("date_created"));
                    Date date_modified = getDateFromString(jsonRecord.getString("date_modified"));

                    UserGroup userGroup = new UserGroup(id, user_id, group_id, name, section, date_created, date_modified, false);
                    userGroups.add(userGroup);
                }

                return userGroups;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the pattern yyyy-MM-dd HH:mm:ss in the default locale and time zone; a ParseException
     * is printed and null is returned. A new formatter is created on each call, so no
     * SimpleDateFormat instance is shared between callers.
     */
    private Date getDateFromString(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The path ends in a slash, unlike the other read endpoints.
     */
    public void getEmotions() {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/getemoticons/";

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_EMOTIONS);

        Log.d("TEST", "[StreamAPI] getEmotions url: "+url);
    }

    /**
     * Returns null on a non-success status or any exception. The non-success branch also reads
     * records as an object to log vs_status_message, and a failure there is caught the same way.
     */
    public ArrayList<Emotion> parseEmotions(JSONObject jsonObject) {
        try {
            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");
            boolean success = jsonMeta.getString("status").equalsIgnoreCase("success");

            if (success) {
                ArrayList<Emotion> emotions = new ArrayList<>();
                JSONArray jsonEmoticons= jsonObject.getJSONArray("records");
                for (int i=0; i<jsonEmoticons.length(); i++) {
                    JSONObject jsonEmoticon = jsonEmoticons.getJSONObject(i);

                    int id = jsonEmoticon.getInt("id");
                    String name = jsonEmoticon.getString("name");
                    String chars = jsonEmoticon.getString("chars");
                    String icon_url = VibeConstants.getDomainBaseURL(mContext) + jsonEmoticon.getString("icon_url");
                    String icon_text = jsonEmoticon.getString("icon_text");
                    boolean isDeleted = (jsonEmoticon.getInt("is_deleted") == 1);
                    Date createdDate = getDateFromString(jsonEmoticon.getString("date_created"));
                    Date modifiedDate = getDateFromString(jsonEmoticon.getString("date_modified"));
                    // The local file path uses the raw name, so spaces are kept, unlike sticker
                    // names.
                    String icon = VibeConstants.VSMART_EMOTIONS_DIRECTORY + name + ".png";

                    Emotion emotion = new Emotion(id, name, chars, icon_url, icon_text, isDeleted, createdDate, modifiedDate, icon);
                    emotions.add(emotion);
                }

                return emotions;
            } else {
                Log.d("TEST", "***** Get Emotions: Database Error *****");
                String error = jsonObject.getJSONObject("records").getString("vs_status_message");
                Log.d("TEST", "*****   error: " + error);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void getStickers () {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/getstickers";

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STICKERS);

        Log.d("TEST", "[StreamAPI] getStickers url: "+url);
    }

    /**
     * Builds one Stickers entry per category, each holding its stickers in response order. A
     * non-success status falls through to the final null, and a missing field in any sticker
     * discards the whole result.
     */
    public ArrayList<Stickers> parseStickers(JSONObject jsonObject) {
        try {
            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");
            boolean success = jsonMeta.getString("status").equalsIgnoreCase("success");

            if(success) {
                ArrayList<Stickers> stickers = new ArrayList<>();
                JSONArray jsonCategories = jsonObject.getJSONArray("records");
                for(int i=0; i<jsonCategories.length(); i++) {
                    JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                    // Spaces become underscores before the name is reused: "Happy Cats" gives
                    // category Happy_Cats and cover path directory + Happy_Cats.png, and the
                    // stored category keeps the underscores.
                    String category = jsonCategory.getString("category").replace(" ", "_");
                    String cover_url = VibeConstants.getDomainBaseURL(mContext) + jsonCategory.getString("cover_url");
                    String cat_cover = VibeConstants.VSMART_STICKER_COVERS_DIRECTORY + category +".png";

                    JSONArray jsonStickers = jsonCategory.getJSONArray("stickers");
                    ArrayList<Stickers.Sticker> categoryStickers = new ArrayList<>();

                    for (int j=0; j<jsonStickers.length(); j++) {
                        JSONObject jsonSticker = jsonStickers.getJSONObject(j);
                        int id = jsonSticker.getInt("id");
                        int cat_id = jsonSticker.getInt("cat_id");

                        int is_deleted = jsonSticker.getInt("is_deleted");
                        // Sticker names are changed the same way, so the stored name and the local
                        // file name match.
                        String name = jsonSticker.getString("name").replace(" ", "_");
                        String sticker_url = VibeConstants.getDomainBaseURL(mContext) + jsonSticker.getString("sticker_url");
                        String sticker = jsonSticker.getString("sticker");
                        String date_created = jsonSticker.getString("date_created");
                        String sticker_path = VibeConstants.VSMART_STICKERS_DIRECTORY + name + ".png";

                        Stickers.Sticker stickerItem = new Stickers.Sticker(id, cat_id, name, sticker_url, sticker, is_deleted, date_created, sticker_path);
                        categoryStickers.add(stickerItem);
                    }

                    // The final constructor argument is false for every parsed category.
                    stickers.add(new Stickers(category, cover_url, categoryStickers, cat_cover, false));
                }

                return stickers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    /* POST REQUEST */
    public void postNewMessage (StreamMessage streamMessage) {
        // Builds the JSON body and sends it in the same call. If building throws part-way, for
        // example on a null title, the error is only printed and the request still goes out with
        // the fields added so far.
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/postmessage";

        Log.d("TEST", "[StreamAPI] postNewMessage url: "+url);

        JSONObject jsonPost = new JSONObject();
        try {
            // avatar link and username are taken from the login info
            jsonPost.put("username", new VibeVSmartProfile(mContext).getUName());
            jsonPost.put("avatar", new VibeVSmartProfile(mContext).getAvatarURL());
            jsonPost.put("user_id", streamMessage.getUser_id());
            jsonPost.put("group_id", streamMessage.getGroup_id());
            jsonPost.put("emoticon_id", streamMessage.getEmoticon_id());
            jsonPost.put("message", streamMessage.getMessage());
            jsonPost.put("is_message", streamMessage.getIsMessage());
            // The boolean is sent as 1 or 0.
            jsonPost.put("is_attached", streamMessage.isAttached() ? 1 : 0);
            // b_title is left out entirely for an empty title, so the body then has no title key
            // rather than an empty one.
            if(!streamMessage.getTitle().isEmpty()) jsonPost.put("b_title", streamMessage.getTitle());

            Log.d("TEST", "json -> "+jsonPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClientHelper gt = new HttpClientHelper();
        // A body plus the true flag is the POST-style call shape shared by all write methods.
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_NEW_MESSAGE);
    }

    /* SOCKET IO FUNCTIONS */
    public ArrayList<StreamSocket> getSocketItems(JSONObject jsonObject) {
        // Parses a socket payload's users array into StreamSocket entries, skipping any entry
        // already in the list by StreamSocket.equals; any failure returns null.
        try {
            ArrayList<StreamSocket> sockets = new ArrayList<>();
            JSONArray jsonUsers = jsonObject.getJSONArray("users");
            int size = jsonUsers.length();

            for (int i = 0; i < size; i++) {
                JSONObject jsonUser = jsonUsers.getJSONObject(i);
                long id = jsonUser.getLong("id");
                long user_id = jsonUser.getLong("user_id");
                // get throws for a missing key, so group_id, parent_id and emoticon_id must be
                // present. JSON null or the empty string maps to 0, and getLong accepts a number
                // or a numeric string, e.g. "42" gives 42.
                long groupId = JSONObject.NULL.equals(jsonUser.get("group_id")) || jsonUser.get("group_id").equals("") ? 0 : jsonUser.getLong("group_id");
                long parentId = JSONObject.NULL.equals(jsonUser.get("parent_id")) || jsonUser.get("parent_id").equals("") ? 0 : jsonUser.getLong("parent_id");
                long emoticonId = JSONObject.NULL.equals(jsonUser.get("emoticon_id")) || jsonUser.get("emoticon_id").equals("") ? 0 : jsonUser.getLong("emoticon_id");
                String message = jsonUser.isNull("message") ? "" : jsonUser.getString("message");

                Log.d("TEST", "TEST2 getSocketItems message: "+message);

                // avatar, first_name, last_name, date_created, date_modified, id, user_id and
                // is_deleted are required; the other text fields default to "" when null or
                // absent.
                String avatar = VibeConstants.getDomainBaseURL(mContext) + jsonUser.getString("avatar");
                String firstName = jsonUser.getString("first_name");
                String lastName = jsonUser.getString("last_name");
                String type = jsonUser.isNull("type") ? "" : jsonUser.getString("type");
                String dateCreated = jsonUser.getString("date_created");
                String dateModified = jsonUser.getString("date_modified");
                // icon_url and thumb_img get the domain prefix only when present, while image is
                // kept as received.
                String iconUrl = jsonUser.isNull("icon_url") ? "" : VibeConstants.getDomainBaseURL(mContext)+jsonUser.getString("icon_url");
                String msgType = jsonUser.isNull("msg_type") ? "" : jsonUser.getString("msg_type");
                String title = jsonUser.isNull("title") ? "" : jsonUser.getString("title");
                String description = jsonUser.isNull("description") ? "" : jsonUser.getString("description");
                String canonicalUrl = jsonUser.isNull("canonicalUrl") ? "" : jsonUser.getString("canonicalUrl");
                String thumbImg = jsonUser.isNull("thumb_img") ? "" : VibeConstants.getDomainBaseURL(mContext)+jsonUser.getString("thumb_img");
                String image = jsonUser.isNull("image") ? "" : jsonUser.getString("image");
                String url = jsonUser.isNull("url") ? "" : jsonUser.getString("url");
                String iconText = jsonUser.isNull("icon_text") ? "" : jsonUser.getString("icon_text");
                boolean isDeleted = (jsonUser.getInt("is_deleted") == 1);
                // Only a case-insensitive "yes" sets the flag; a null or absent value means false.
                boolean isImage = jsonUser.isNull("is_image") ? false : jsonUser.getString("is_image").equalsIgnoreCase("yes");
                boolean isVideo = jsonUser.isNull("is_video") ? false : jsonUser.getString("is_video").equalsIgnoreCase("yes");

                StreamSocket socket = new StreamSocket(id, user_id, groupId, parentId, emoticonId, iconText, iconUrl, avatar, firstName, lastName,
                        message, type, msgType, description, canonicalUrl, thumbImg, image, title, url, dateModified, dateCreated, isVideo, isImage, isDeleted);
                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + sockets.contains(socket));
                // Duplicates are decided by StreamSocket.equals, and the first occurrence is kept.
                if (!sockets.contains(socket)) sockets.add(socket);
            }
            return sockets;
        } catch (Exception e) {
            Log.d("TEST","***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every field is required, so one bad user aborts the list and returns null. Entries equal
     * under OnlineStatus.equals are kept once, and the first occurrence wins.
     */
    public ArrayList<OnlineStatus> getOnlineList (JSONObject jsonObject) {
        try {
            ArrayList<OnlineStatus> onlineList = new ArrayList<>();

            JSONArray jsonUsers = jsonObject.getJSONArray("users");
            int size = jsonUsers.length();

            for (int i = 0; i < size; i++) {
                JSONObject jsonUser = jsonUsers.getJSONObject(i);
                long id = jsonUser.getLong("id");
                long user_id = jsonUser.getLong("user_id");
                String section_id = jsonUser.getString("section_id");
                String socket_id = jsonUser.getString("socket_id");
                String device_id = jsonUser.getString("device_id");
                String model = jsonUser.getString("model");
                String platform = jsonUser.getString("platform");
                String type = jsonUser.getString("type");
                String username = jsonUser.getString("username");

                OnlineStatus onlineStatus = new OnlineStatus(id, user_id, section_id, socket_id, device_id,
                        model, platform, type, username);
                Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: " + onlineList.contains(onlineStatus));
                if (!onlineList.contains(onlineStatus)) onlineList.add(onlineStatus);
            }

            return onlineList;
        } catch (Exception e) {
            Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The message id goes in the path; the empty JSONObject body still makes this a POST-style
     * call.
     */
    public void postDeleteMessage(long msg_id) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/removemessage/"+msg_id;

        Log.d("TEST", "[StreamAPI] postDeleteMessage url: "+url);

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, new JSONObject(), null, true, false, null, mInterface, POST_DELETE_MESSAGE);
    }
    /**
     * Sends to putmessage with the id in the path. Unlike postNewMessage it omits username, avatar
     * and is_attached, and it applies the same empty-title rule for b_title. A body-building error
     * is printed and the partial body is still sent.
     */
    public void postEditMessage(long msg_id, StreamMessage streamMessage) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/putmessage/"+msg_id;

        Log.d("TEST", "[StreamAPI] postEditMessage url: "+url);

        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("user_id", streamMessage.getUser_id());
            jsonPost.put("group_id", streamMessage.getGroup_id());
            jsonPost.put("emoticon_id", streamMessage.getEmoticon_id());
            jsonPost.put("message", streamMessage.getMessage());
            jsonPost.put("is_message", streamMessage.getIsMessage());
            if(!streamMessage.getTitle().isEmpty()) jsonPost.put("b_title", streamMessage.getTitle());

            Log.d("TEST", "json -> "+jsonPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_EDIT_MESSAGE);
    }
    /**
     * Every value comes from the Comment argument, not from the logged-in profile as in
     * postNewMessage; is_deleted is sent as 1 or 0.
     */
    public void postNewComment(Comment comment) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/postcomment";

        Log.d("TEST", "[StreamAPI] postNewMessage url: "+url);

        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("username", comment.getUsername());
            jsonPost.put("avatar", comment.getAvatar());
            jsonPost.put("user_id", comment.getUserId());
            jsonPost.put("message_id", comment.getMessageId());
            jsonPost.put("comment", comment.getComment());
            jsonPost.put("is_deleted", comment.isDeleted() ? 1 : 0);

            Log.d("TEST", "json -> "+jsonPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_NEW_COMMENT);
    }
    /**
     * The comment id goes in the path with an empty body.
     */
    public void postDeleteComment(long comment_id) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/removecomment/"+comment_id;

        Log.d("TEST", "[StreamAPI] postDeleteComment url: "+url);

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, new JSONObject(), null, true, false, null, mInterface, POST_DELETE_COMMENT);
    }
    /**
     * Uses a v2 streams path with the id in the path, unlike the v1 endpoints used elsewhere; the
     * body carries only the new comment text.
     */
    public void postEditComment(long comment_id, String comment) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v2/streams/comments/"+comment_id+"/edit";

        Log.d("TEST", "[StreamAPI] postNewMessage url: "+url);

        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("comment", comment);

            Log.d("TEST", "json -> "+jsonPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_EDIT_COMMENT);
    }
    /**
     * content_id and both flags come straight from the Like argument, and the flags are sent as 1
     * or 0.
     */
    public void postLikeItem(Like like) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/postlike";

        Log.d("TEST", "[StreamAPI] postLikeMessage url: "+url);

        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("user_id", like.getUserId());
            jsonPost.put("content_id", like.getContentId());
            jsonPost.put("username", like.getUsername());
            jsonPost.put("avatar", like.getAvatar());
            jsonPost.put("is_message", like.isMessage() ? 1 : 0);
            jsonPost.put("is_deleted", like.isDeleted() ? 1 : 0);

            Log.d("TEST", "json -> "+jsonPost.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_LIKE_MSG);
    }

    /**
     * Takes the like's own id, not the content id, and sends an empty body tagged POST_UNLIKE_MSG.
     */
    public void postUnlikeItem(long like_id) {
        String baseURL = VibeConstants.getAPIBaseURL(mContext);
        String url = baseURL+"/v1/stream/removelike/"+like_id;

        Log.d("TEST", "[StreamAPI] postUnlikeMessage url: "+url);

        JSONObject jsonPost = new JSONObject();

        HttpClientHelper gt = new HttpClientHelper();
        gt.executeInBackground(mContext, url, jsonPost, null, true, false, null, mInterface, POST_UNLIKE_MSG);
    }


}
