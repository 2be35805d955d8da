/*
 * Blocking HTTP client for two gradebook endpoints: a user's assessment grades in a course
 * section, and a user's course list. The constructor builds both URLs from the API base URL and
 * sets 60-second connect and read timeouts. Each call opens a fresh DefaultHttpClient, reads the
 * whole body, turns null values into empty ones, parses the JSON envelope and, when "_meta.status"
 * is "success", maps each record into a model object. On failure a call returns null and records a
 * reason that getErrorMessage and getErrorDetails expose afterwards. The calls do network I/O on
 * the calling thread, so Android forbids running them on the main thread.
 */
package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartAssessmentGrades;
import org.velvalio.vibereader.model.VSmartCourseList;
import org.velvalio.vibereader.model.VibeJSONObject;

public class VSmartGradebookAPI {

    /**
     * Static, like both endpoint URLs, so the most recently constructed instance sets them for all
     * instances.
     */
    private static String VSMART_DOMAIN;
    private Context mContext;
    private static String VSMART_GRADEBOOK_GET_QUIZZES;
    private static String VSMART_GRADEBOOK_GET_COURSELIST;
    private HttpParams mHttpParams;
    /**
     * Both timeouts are in milliseconds and are applied once, in setupHttpClient.
     */
    private int mTimeout = 60000;
    private int mSocketTimeout = 60000;
    /**
     * Neither error field is reset at the start of a call. A timeout sets only the message, so the
     * details can still hold the text of an earlier exception.
     */
    private String mErrorMessage = "Unknown Server Error";
    private String mErrorDetails = "None";

    public VSmartGradebookAPI(Context context) {
        mContext = context;
        VSMART_DOMAIN = VibeConstants.getAPIBaseURL(context);
        setupURLs();
        setupHttpClient();
    }

    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String dateString) {
        Date date = null;
        SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = dateformatJava.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void setupURLs() {
        VSMART_GRADEBOOK_GET_QUIZZES = VSMART_DOMAIN + "/v2/assessment/user/";
        VSMART_GRADEBOOK_GET_COURSELIST = VSMART_DOMAIN + "/v1/courses/user/list/";
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }

    private void setupHttpClient() {
        mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, mTimeout);
        HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
    }

    public ArrayList<VSmartAssessmentGrades> getAssessmentGrades(int userId, int csId) {
        Log.d("TEST", "************** getQuizGrades() **************");

        // For example, userId 12 and csId 7 give the base URL plus "/v2/assessment/user/12/7".
        String urlString = VSMART_GRADEBOOK_GET_QUIZZES + userId + "/" + csId;
        Log.d("TEST", "---> getQuizGrades url: " + urlString);

        // The package's own HttpGet, so the request carries the "code" header.
        HttpGet httpGet = new HttpGet(urlString, mContext);

        BufferedReader in = null;
        HttpClient client = null;
        try {
            client = new DefaultHttpClient(mHttpParams);
            HttpResponse response = client.execute(httpGet);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // readLine strips the line endings, so each line gets the platform separator appended
            // again.
            while ((line = in.readLine()) != null) {
                String str = line + NL;
                sb.append(str);
            }
            in.close();

            //"null" to empty ""
            String result = VibeJSONString.replaceBareNulls(sb.toString().replace("\"null\"", "\"\""));
            JSONObject jObj = new JSONObject(result);

            // A missing "_meta" or "status" throws JSONException, which falls into the generic
            // catch: the call returns null and the details hold the exception text.
            JSONObject metaJObj = jObj.getJSONObject("_meta");
            String status = metaJObj.getString("status");
            Boolean success = status.equalsIgnoreCase("success");
            if (success) {
            	// Records are mapped only when they form an array. A successful response with any
            	// other "records" value falls through to return null without touching the error
            	// fields.
            	if(jObj.get("records") instanceof JSONArray) {
	                JSONArray arrayJObj = jObj.getJSONArray("records");
	                ArrayList<VSmartAssessmentGrades> assessmentList = new ArrayList<VSmartAssessmentGrades>();
	                for (int i = 0; i < arrayJObj.length(); i++) {
	                    VibeJSONObject jsonObj = new VibeJSONObject(arrayJObj.getJSONObject(i));
	                    String _class = jsonObj.getString("class");
	                    String _activityId = jsonObj.getString("activity_type_id");
	                    String _activityName = jsonObj.getString("activity_name");
	                    String _score = jsonObj.getString("score");
	                    String _remarks = jsonObj.getString("remarks");
	                    String _datePerformed = jsonObj.getString("date_performed");
	                    Log.d("TEST", "VSmartGradebookAPI getAssessmentGrades() datePerformed: "+_datePerformed);
	                    
	                    VSmartAssessmentGrades vSmartAssessmentGrades = new VSmartAssessmentGrades(_class, _activityId, _activityName, _score, _remarks, _datePerformed);
	                    assessmentList.add(vSmartAssessmentGrades);
	                }
	                // An empty array gives an empty list, not null, so callers can tell "no
	                // grades" from a failure.
	                return assessmentList;
            	}
            }

        } catch (ConnectTimeoutException cte) {
            Log.d("TEST", "***** Get Quiz Grades: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            cte.printStackTrace();
        } catch (SocketTimeoutException ste) {
            Log.d("TEST", "***** Get Quiz Grades: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            ste.printStackTrace();
        } catch (Exception e) {
            Log.d("TEST", "***** Get Quiz Grades: Exception *****");
            mErrorMessage = "Unknown Server Error";
            mErrorDetails = e.toString();
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        // Reached on any failure, or on a non-success status, which leaves the error fields as
        // they were.
        return null;
    }

    public ArrayList<VSmartCourseList> getCourseList(int userId) {
        Log.d("TEST", "************** getCourseList() **************");

        // For example, userId 12 gives the base URL plus "/v1/courses/user/list/12".
        String urlString = VSMART_GRADEBOOK_GET_COURSELIST + userId;
        Log.d("TEST", "---> getCourseList url: " + urlString);

        HttpGet httpGet = new HttpGet(urlString, mContext);

        BufferedReader in = null;
        HttpClient client = null;
        try {
            client = new DefaultHttpClient(mHttpParams);
            HttpResponse response = client.execute(httpGet);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                String str = line + NL;
                sb.append(str);
            }
            in.close();

            // Same normalisation as in getAssessmentGrades: a quoted "null" becomes "" before the
            // bare nulls are replaced.
            String result = VibeJSONString.replaceBareNulls(sb.toString().replace("\"null\"", "\"\""));
            Log.d("TEST", "---> result : " + result);
            VibeJSONObject jObj = new VibeJSONObject(new JSONObject(result));

            VibeJSONObject metaJObj = new VibeJSONObject(jObj.getJSONObject("_meta"));
            String status = metaJObj.getString("status");
            Boolean success = status.equalsIgnoreCase("success");
            Log.d("TEST", "*****   success : " + success);
            if (success) {
                // Unlike the grades call, this reads "records" with getJSONArray directly, so a
                // non-array value throws and ends in the generic catch, which reports "Unknown
                // Server Error".
                JSONArray arrayJObj = jObj.getJSONArray("records");
                ArrayList<VSmartCourseList> courseList = new ArrayList<VSmartCourseList>();
                for (int i = 0; i < arrayJObj.length(); i++) {
                    VibeJSONObject jsonObj = new VibeJSONObject(arrayJObj.getJSONObject(i));
                    String _courseId = jsonObj.getString("course_id");
                    String _courseName = jsonObj.getString("course_name");
                    String _initial = jsonObj.getString("initial");
                    String _description = jsonObj.getString("description");
                    String _courseCode = jsonObj.getString("course_code");
                    String _csId = jsonObj.getString("cs_id");
                    String _sectionId = jsonObj.getString("section_id");
                    String _sectionName = jsonObj.getString("section_name");
                    String _gradeLevel = jsonObj.getString("grade_level");
                    String _schedule = jsonObj.getString("schedule");
                    String _venue = jsonObj.getString("venue");

                    // Every field is kept as the string read from the record, including the ids.
                    VSmartCourseList vSmartCourseList = new VSmartCourseList(_courseId, _courseName, _initial, _description,
                            _courseCode, _csId, _sectionId, _sectionName,
                            _gradeLevel, _schedule, _venue);
                    courseList.add(vSmartCourseList);
                }
                return courseList;
            }
        } catch (ConnectTimeoutException cte) {
            Log.d("TEST", "***** Get Course List: Connection Timeout *****");
            mErrorMessage = "Connection Timeout";
            cte.printStackTrace();
        } catch (SocketTimeoutException ste) {
            Log.d("TEST", "***** Get Course List: Socket Connection Timeout *****");
            mErrorMessage = "Socket Connection Timeout";
            ste.printStackTrace();
        } catch (Exception e) {
            Log.d("TEST", "***** Get Course List: Exception *****");
            mErrorMessage = "Unknown Server Error";
            mErrorDetails = e.toString();
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        // Null means a failure or a non-success status; check getErrorMessage for the reason.
        return null;
    }
}
