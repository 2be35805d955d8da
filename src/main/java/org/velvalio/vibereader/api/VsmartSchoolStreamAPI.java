/*
 * Builds school stream and announcement requests and parses announcement replies. Each static URL
 * method composes an endpoint from the API base URL in VibeConstants. The matching instance method
 * passes that URL to a new HttpClientHelper along with the listener from the constructor and its
 * own request code, and the two posting methods also send a JSON body. The getAnnouncements
 * overload that takes a JSONObject is used on its own: it turns an announcements reply into model
 * objects and catches any JSONException itself.
 */
package org.velvalio.vibereader.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VsmartAnnouncementsModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartSchoolStreamAPI {
    /**
     * Request codes, one per request method, handed to the helper together with the shared
     * listener so the replies can be told apart.
     */
    public static final int SCHOOLSTREAM = 1;
    public static final int MORESCHOOLSTREAM = 2;
    public static final int POSTANNOUNCEMENT = 3;
    public static final int ANNOUNCEMENTS = 4;
    public static final int ADDTOCALENDAR = 5;

    private Context mContext;
    private HttpClientInterface mListener;

    public VsmartSchoolStreamAPI(Context context, HttpClientInterface listener) {
        mContext = context;
        mListener = listener;
    }
    /**
     * Static, so endpoints can be built without an instance; IDs are appended to the path
     * unencoded.
     */
    public static String schoolStreamURL(Context context, int group_id) {
        return VibeConstants.getAPIBaseURL(context) + "/v1/stream/getgroupmessages/" + group_id;
    }

    public static String moreSchoolStreamURL(Context context, int group_id, int id) {
        return VibeConstants.getAPIBaseURL(context) + "/v1/stream/getprevgroupmessages/" + group_id +"/"+id;
    }

    public static String postAnnouncementURL(Context context) {
        return VibeConstants.getAPIBaseURL(context) + "/v1/stream/postmessage";
    }

    public static String announcementURL(Context context, int user_id) {
        return VibeConstants.getAPIBaseURL(context) + "/v1/announcements/getannouncements/"+ user_id;
    }

    public static String addToCalenderURL(Context context) {
        return VibeConstants.getAPIBaseURL(context) + "/v1/announcements/addtocalendar";
    }

    public void getSchoolStreams(int group_id){
        String schoolStreamURL_ = schoolStreamURL(mContext,group_id);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, schoolStreamURL_,null,null,false,false,null,mListener,SCHOOLSTREAM);
    }

    /**
     * Fetches a group's earlier messages; id follows group_id in the path unchanged.
     */
    public void getMoreSchoolStreams(int group_id, int id){
        String moreSchoolStreamURL_ = moreSchoolStreamURL(mContext,group_id,id);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, moreSchoolStreamURL_,null,null,false,false,null,mListener,MORESCHOOLSTREAM);
    }

    /**
     * Sends the JSON body and passes true as the fifth argument, as addToCalendar does, while the
     * fetch calls pass no body and false.
     */
    public void postAnnouncements(JSONObject body){
        String postAnnouncementURL_ = postAnnouncementURL(mContext);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, postAnnouncementURL_,body,null,true,false,null,mListener,POSTANNOUNCEMENT);
    }

    public void getAnnouncements(int user_id){
        String announcementURL_ = announcementURL(mContext,user_id);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, announcementURL_,null,null,false,false,null,mListener,ANNOUNCEMENTS);
    }

    public void addToCalendar(JSONObject body){
        String addToCalendarURL_ = addToCalenderURL(mContext);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, addToCalendarURL_,body,null,true,false,null,mListener,ADDTOCALENDAR);
    }


    /**
     * Returns an empty list when _meta is missing, when _meta.status is not success (compared
     * case-insensitively) or when records is empty. A JSONException stops the loop but is
     * swallowed, so records parsed before the bad one are still returned. NumberFormatException
     * from Integer.parseInt is not caught and reaches the caller.
     */
    public ArrayList<VsmartAnnouncementsModel> getAnnouncements(JSONObject jsonObject) {

        ArrayList<VsmartAnnouncementsModel> vsmartAnnouncementsModels = new ArrayList<>();

        try {

            JSONObject jsonMeta = jsonObject.getJSONObject("_meta");
            String stringStatus = jsonMeta.getString("status");
            if (stringStatus.equalsIgnoreCase("success")) {
                JSONArray jsonRecords = jsonObject.getJSONArray("records");
                if (jsonRecords.length() > 0) {
                    for (int i = 0; i < jsonRecords.length(); i++) {
                        JSONObject jsonItem = jsonRecords.getJSONObject(i);
                        String id = jsonItem.getString("id");
                        // A record without group_id gets group ID 0; every other field is
                        // required, and a missing one ends parsing through the catch below.
                        String group_id = jsonItem.has("group_id")?jsonItem.getString("group_id"):"0";
                        String user_id = jsonItem.getString("user_id");
                        String title = jsonItem.getString("title");
                        String details = jsonItem.getString("details");
                        String first_name = jsonItem.getString("first_name");
                        String last_name = jsonItem.getString("last_name");
                        String event_start = jsonItem.getString("event_start");
                        String event_end = jsonItem.getString("event_end");
                        String is_deleted = jsonItem.getString("is_deleted");
                        String date_created = jsonItem.getString("date_created");
                        String date_modified = jsonItem.getString("date_modified");

                        // is_deleted is true only for the string "1"; any other value, such as "0"
                        // or "true", gives false.
                        VsmartAnnouncementsModel vsmartAnnouncementsModel = new VsmartAnnouncementsModel(
                                Integer.parseInt(id),
                                Integer.parseInt(group_id),
                                Integer.parseInt(user_id),
                                title,
                                details,
                                first_name,
                                last_name,
                                event_start,
                                event_end,
                                (is_deleted.equalsIgnoreCase("1")?true:false),
                                date_created,
                                date_modified
                        );
                        vsmartAnnouncementsModels.add(vsmartAnnouncementsModel);
                    }
                } else {
                    // Logged as an error, but the result is the same empty list a non-success
                    // status returns, and that case is not logged.
                    Log.e("TEST", "Announcement records are Empty.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vsmartAnnouncementsModels;
    }
}
