/*
 * Holds the shared constants for the reader app: server URL builders, preference keys, request
 * codes, storage paths and resource tables. It also has a few helpers that read stored settings,
 * device information and the bundled VERSION asset. The base URL getters read the private
 * VibeReaderPreferences file and fall back to the DEFAULT_* URLs when nothing is stored. Each
 * builder method takes such a base as its first argument and appends a fixed `/v1/...` path plus
 * the given ids. getVersionName and getBuildDate both parse the same comma-separated VERSION asset
 * and share closeQuietly for cleanup. Several static fields are not final, so their values are
 * shared, changeable state for the whole process.
 */
package org.velvalio.vibereader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeConstants {

    public static final String VSMART_USER_ID = "user_id";

    public static final String GLOBAL_NOTIFICATION = "org.velvalio.vsmart";
    /**
     * Fixed negative id; every other int constant in this class is zero or positive.
     */
    public static final int VSMART_STREAM_END_FOOTER_ID = -99;

    public static final String VSMART_PLATFORM = "vsmart";
    public static final String VSMART_DEVICE = "android";
    /**
     * Fallback for getAPIBaseURL when no api_base_url is stored; the domain and book-mapping
     * defaults on the next two lines play the same role for getDomainBaseURL and getBookBaseURL.
     */
    public static final String DEFAULT_API_BASE_URL = "http://api.school-platform.example";
    public static final String DEFAULT_DOMAIN_BASE_URL ="http://www.school-platform.example";
    public static final String DEFAULT_BOOKMAPPING_URL = "http://oauth.school-platform.example";
    public static final String NOTIFICATION_LIST = "notif_list";
    public static final String NOTIFICATION_COUNT = "notif_count";

    public static final String API_VERSION_2 = "2.5";

    /**
     * Declared without final, unlike most fields here, so any assignment elsewhere changes the
     * value for the whole process; the same holds for GRADECOLLECTION, the list and tag keys,
     * FONT_OFFSET and NOTE_FONT.
     */
    public static String COURSEITEM = "course_item";
    public static String GRADECOLLECTION = "course_collections";
    /**
     * These prefixes end in '?', so callers append only a query string; the social stream prefix
     * carries an explicit port while the quiz and grades prefixes use the scheme default.
     */
    public static final String DOM_VSMART_URL_SOCIAL_STREAM_PREFIX = "http://portal.reader-service.example:8080/?";
    public static final String DOM_VSMART_URL_QUIZ_PREFIX = "http://portal.reader-service.example/quizzes.php?";
    public static final String DOM_VSMART_URL_GRADES_PREFIX = "http://portal.reader-service.example/grades.php?";
    public static final String DOM_VSMART_URL_LOGIN = "https://portal.reader-service.example/rest/api.php?rquest=login";

    /**
     * Port suffix with its leading colon, ready to be appended directly after a host name.
     */
    public static final String VSMART_SOCKETIO_PORT = ":8000";

    /**
     * @param baseUrl base URL of the API
     */
    public static String getSaveTextbookDataURL(String baseUrl) {
        return baseUrl + "/v1/textbooks/exercise";
    }

    public static String getTextbookData(String baseUrl) {
        return baseUrl + "/v1/textbooks/exercises";
    }

    public static String getTextbookDataByChapter(String baseUrl) {
        return baseUrl + "/v1/textbooks/exercise_chapter";
    }

    /**
     * The user id is appended raw as the last segment, so 'u1' gives baseUrl +
     * '/v1/playlist/list/u1'. Only getTextbookDateModified and getPostScore encode any segment.
     */
    public static String getPlaylist(String baseUrl, String UserID) {
        return baseUrl + "/v1/playlist/list/" + UserID;
    }

    public static String getNotifications(String baseUrl, String GroupID,
                                          String key) {
        // Two raw segments in group-then-key order: group 'g7' and key 'k' give
        // '/v1/notification/g7/k'.
        return baseUrl + "/v1/notification/" + GroupID + "/" + key;

    }

    /**
     * The int id is turned into text by string concatenation, so 42 becomes
     * '/v1/playlist/update_meta/42' and a negative id keeps its minus sign.
     */
    public static String updatePlaylistMeta(String baseUrl, int Id) {
        return baseUrl + "/v1/playlist/update_meta/" + Id;
    }

    /**
     * Unlike update_meta, the id comes before the action here: 5 gives '/v1/playlist/5/delete'.
     */
    public static String deletePlaylistItem(String baseUrl, int PlaylistId) {
        return baseUrl + "/v1/playlist/" + PlaylistId + "/delete";
    }

    public static String getUserCourseList(String baseUrl, String userId) {
        return baseUrl + "/v1/stream/getusergroups/" + userId;
    }

    public static String getFileDLlink(String baseUrl, String Id) {
        return baseUrl + "/v1/playlist/download/" + Id;
    }

    public static String getUploadLink(String baseUrl, String UserId) {
        return baseUrl + "/v1/playlist/upload/" + UserId;
    }

    public static String getMessageDetail(String baseUrl, String messageId) {
        return baseUrl + "/v1/stream/getmessage/" + messageId;
    }

    public static String getCommentDetail(String baseUrl, String messageId) {
        return baseUrl + "/v1/stream/getcomment/" + messageId;
    }

    /**
     * The user id comes before the group id; passing them swapped still builds a well-formed path,
     * just for the wrong pair.
     */
    public static String getQuiz(String baseUrl, String UserId, String GroupId) {
        return baseUrl + "/v1/quiz/list/myquizzes/" + UserId + "/" + GroupId;
    }

    public static String getUserCourse(String baseUrl, String UserId) {
        return baseUrl + "/v1/courses/user/list/" + UserId;
    }

    public static String getGrades(String baseUrl, String GroupId) {
        return baseUrl + "/v1/courses/usergrades/" + GroupId;
    }

    public static String getExerciseLink(String baseUrl) {
        return baseUrl + "/v1/assessment/book";
    }

    public static String getQuestion(String baseUrl, String QuizId,
                                     String exerciseNum, String UserId) {
        // getStartServerTimer takes the same three ids in the same order as this method and
        // differs only in the 'run' versus 'prerun' segment.
        return baseUrl + "/v1/quiz/prerun/" + QuizId + "/" + exerciseNum + "/" + UserId;
    }

    public static String getStartServerTimer(String baseUrl, String QuizId,
                                             String exerciseNum, String UserId) {
        return baseUrl + "/v1/quiz/run/" + QuizId + "/" + exerciseNum + "/" + UserId;
    }

    public static String getTextbookDateModified(String baseUrl, String BookName,
                                                 String ChapName, String ChapNum, String Section, String UserID) {
        // Only BookName goes through Uri.encode, which percent-encodes spaces and reserved
        // characters, so 'My Book' becomes 'My%20Book'. ChapName, ChapNum, Section and UserID are
        // appended as given, so a slash inside any of them adds an extra path level.
        return baseUrl + "/v1/textbooks/datemodified/"
                + Uri.encode(BookName) + "/" + ChapName + "/" + ChapNum
                + "/" + Section + "/" + UserID;
    }

    public static String getPreview(String baseUrl, String QuizID, String LogID) {
        return baseUrl + "/v1/quiz/preview/" + QuizID + "/" + LogID;
    }

    public static String GRADELIST = "key_gradeList";
    public static String EXAMLIST = "key_examList";
    public static String EXAM = "key_exam";
    public static String QUIZLIST = "key_quizList";

    public static String GRADETAG = "tag_grade";
    public static String QUIZTAG = "tag_quiz";
    public static String EXAMTAG = "tag_exam";
    public static final String LOCKINOUT = "Lockinout_data";

    //preference
    public static final String VIBE_READER_PREFERENCES_VSMART_DOMAIN_BASE_URL = "domain_base_url";
    public static final String VIBE_READER_PREFERENCES_VSMART_API_BASE_URL = "api_base_url";
    public static final String VIBE_READER_PREFERENCES_VSMART_BOOK_BASE_URL = "book_base_url";
    public static final String VIBE_READER_PREFERENCES_VSMART_DOMAIN_FIRST_INSTALL = "domain_first_install";
    public static final String VIBE_READER_PREFERENCES_VSMART_DOMAIN_FIRST_SHOWN = "domain_first_shown";
    public static final String VIBE_READER_PREFERENCES_VSMART_DOMAIN_SCHOOL_CODE = "domain_school_code";

    /**
     * Each getter from here on opens the private VibeReaderPreferences file and returns the stored
     * value, or the given default when the key is absent. VIBE_READER_PREFERENCES is declared
     * further down, but as a compile-time constant it can be used here. Nothing in this class
     * writes these keys.
     */
    public static String getDomainBaseURL(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(VIBE_READER_PREFERENCES_VSMART_DOMAIN_BASE_URL, VibeConstants.DEFAULT_DOMAIN_BASE_URL);
    }

    public static String getAPIBaseURL(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(VIBE_READER_PREFERENCES_VSMART_API_BASE_URL, VibeConstants.DEFAULT_API_BASE_URL);
    }

    public static String getBookBaseURL(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(VIBE_READER_PREFERENCES_VSMART_BOOK_BASE_URL, VibeConstants.DEFAULT_BOOKMAPPING_URL);
    }

    public static String getSchoolCodeSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        // The school code falls back to the literal 'vs' when unset.
        return prefs.getString(VIBE_READER_PREFERENCES_VSMART_DOMAIN_SCHOOL_CODE, "vs");
    }

    public static boolean isLoginSettingsFirstShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        // Both first-run flags default to true, so a fresh install with no stored key reports true
        // until some other code stores false.
        return prefs.getBoolean(VIBE_READER_PREFERENCES_VSMART_DOMAIN_FIRST_SHOWN, true);
    }

    public static boolean isFirstInstall(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(VIBE_READER_PREFERENCES_VSMART_DOMAIN_FIRST_INSTALL, true);
    }


    /**
     * Only getSchoolCodeBase64 reads this key; the plain school code key and the auth token key
     * below have no getter in this class.
     */
    public static final String VIBE_READER_PREFERENCES_VSMART_SCHOOL_CODE_BASE64 = "school_code_base64";
    public static String getSchoolCodeBase64(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(VIBE_READER_PREFERENCES, Context.MODE_PRIVATE);
            // The default is built on every call. Base64.DEFAULT, unlike NO_WRAP, ends the
            // encoding with a line terminator, so the default value carries a trailing newline.
            return prefs.getString(VIBE_READER_PREFERENCES_VSMART_SCHOOL_CODE_BASE64, Base64.encodeToString("SCHOOL".getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception  e) {
            Log.d("TEST", "********** ERROR @ getSchoolCodeBase64() **********");
        }
        return "";
    }

    public static final String VIBE_READER_PREFERENCES_VSMART_SCHOOL_CODE = "school_code";
    public static final String VIBE_READER_PREFERENCES_VSMART_AUTH_TOKEN = "vsmart_auth_token";


    public static String getPostScore(String baseUrl, String UserID, String UserName,
                                      String Score) {
        // UserName is encoded with Uri.encode, but UserID and Score are not. For example, id 9,
        // name 'A B' and score 80 give '/v1/quiz/add/attempt/answers/9/A%20B/80'.
        return baseUrl + "/v1/quiz/add/attempt/answers/" + UserID + "/" + Uri.encode(UserName) + "/" + Score;
    }

    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID secure setting through the content resolver. The value comes from
        // the platform, not from the preference file that VIBE_READER_PREFERENCES_DEVICE_ID keys
        // into.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    public static String getVersionName(Context context) {
        String output;
        BufferedReader reader = null;

        try {
            // The VERSION asset is read in full here and again in getBuildDate. Both expect one
            // comma-separated layout: fields 0 and 1 for the version, field 2 for the date.
            InputStream iS = context.getAssets().open("VERSION");
            reader = new BufferedReader(new InputStreamReader(iS));
            StringBuilder text = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, so the split below treats the whole file
                // as a single line and a field broken across lines becomes one joined field.
                text.append(line);
            }

            String[] texts = text.toString().split(",");
            // Needs at least two fields: 'Reader,2.1,20150101' gives 'Reader, 2.1'. A file with no
            // comma throws ArrayIndexOutOfBoundsException, which the catch turns into the
            // fallback.
            output = texts[0] + ", " + texts[1];
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for any failure, including a missing asset or a read error.
            output = "Cocoon 1.0";
        } finally {
            closeQuietly(reader);
        }

        return output;
    }

    public static String getBuildDate(Context context) {
        // Returned unchanged when the asset is missing, has fewer than three fields, or
        // changeDateFormat throws.
        String buildDate = "January 1, 2015";
        BufferedReader reader = null;
        try {
            InputStream iS = context.getAssets().open("VERSION");
            reader = new BufferedReader(new InputStreamReader(iS));
            StringBuilder text = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            // Hands the third comma field to VibeGUIUtility.changeDateFormat with source pattern
            // yyyyMMdd and target pattern 'MMMM dd, yyyy'. Any value it returns without throwing
            // replaces the default.
            buildDate = VibeGUIUtility.changeDateFormat(text.toString().split(",")[2], "yyyyMMdd", "MMMM dd, yyyy");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike. The reader is still null when open throws, and
            // closeQuietly returns early in that case.
            closeQuietly(reader);
        }
        return buildDate;
    }

    /**
     * Closing the BufferedReader also closes the wrapped asset stream. A close failure is printed,
     * not rethrown, so it never replaces the caller's result or pending exception.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getDRMErrorMsg(Context context, int errorCode){
        // Codes 1 to 7 each map to their own string resource; zero, negatives and anything above 7
        // get the default message.
        switch (errorCode){
            case 1: return context.getString(R.string.error_drm_1);
            case 2: return context.getString(R.string.error_drm_2);
            case 3: return context.getString(R.string.error_drm_3);
            case 4: return context.getString(R.string.error_drm_4);
            case 5: return context.getString(R.string.error_drm_5);
            case 6: return context.getString(R.string.error_drm_6);
            case 7: return context.getString(R.string.error_drm_7);
            default: return context.getString(R.string.error_drm_default);
        }
    }

    public static final int SCREEN_LIMIT_SIZE = 500;

    /**
     * Request codes 1 to 4, 11 and 12 are distinct from one another. SELECT_CAMERA and
     * SELECT_GALLERY further down reuse 0 and 1, so the value 1 alone can't tell PICK_FROM_CAMERA
     * from SELECT_GALLERY.
     */
    public static final int PICK_FROM_CAMERA = 1;
    public static final int CROP_FROM_CAMERA = 2;
    public static final int PICK_FROM_FILE = 3;
    public static final int REQUEST_CODE_IMPORT = 4;

    public static final int WRITE_STORAGE = 11;
    public static final int WRITE_SETTINGS = 12;

    public static final String GENERAL_NOTEBOOK_NAME = "General";

    public static final String VIBE_READER_TITLE = "VIBE READER";
    public static final String VIBE_BOOKSTORE_URL = "http://www.bookstore.example/";
    public static final String VIBE_SERVER_URL = "http://reader-service.example";

    public static final String PAGE_END_MARK = "VibePageEnd";

    public static final String VSMART_MODULE_ID = "module_type_id";
    public static final String VSMART_CLOUD_BOOK_DOWNLOAD_URL = "http://www.reader-service.example/book/download/epub/";

    /**
     * UNKNOWN is the catch-all member. Ordinals follow declaration order, so inserting a type
     * before it shifts the ordinal of every later member.
     */
    public enum FILE_TYPE {JPG, PNG, GIF, TIFF, MP3, MP4, DOC, DOCX, RTF, TXT, XLS, XLSX, PPT, PPTX, XML, HTML, PDF, UNKNOWN}

    public static final String KEY_BOOK_TO_DOWNLOAD = "book_to_download";
    public static final String KEY_BOOK_INDEX = "book_index";
    public static final String KEY_VSMART_BOOK_TO_READ = "vsmart_book_to_read";
    public static final String KEY_SHELF_BOOK_TO_READ = "shelf_book_to_read";

    public static final String KEY_ADD_IDEA_TO_NOTE = "add_idea_to_note";
    public static final String KEY_ADD_STREAM_TO_NOTE = "add_stream_to_note";
    public static final String KEY_SHELF_BOOKLIST_WRAPPER = "shelf_booklist_wrapper";
    public static final String KEY_STREAM_TO_ADD = "stream_to_add";
    public static final String KEY_STREAM_TITLE = "stream_title";
    public static final String KEY_IDEA_TO_ADD = "idea_to_add";

    public static final String KEY_VSMART_WEB_TO_LOAD = "vsmart_web_to_load";
    public static final String KEY_VSMART_MODEL_TO_LOAD = "vsmart_model_to_load";
    public static final String KEY_VSMART_PROFILE_FNAME = "vsmart_profile_fname";
    public static final String KEY_VSMART_PROFILE_LNAME = "vsmart_profile_lname";
    /**
     * Computed once, when the class is first initialised, from the external storage root; every
     * directory below is derived from it at that same moment. Some derived paths end with '/' and
     * some do not, so code that appends a file name must check which form it has.
     */
    public static final String VIBE_READER_DIRECTORY = Environment.getExternalStorageDirectory() + "/VSmart";
    public static final String VIBE_READER_THUMBNAILS_DIRECTORY = VIBE_READER_DIRECTORY + "/.thumbnails";
    public static final String VIBE_READER_DRAWINGS_DIRECTORY = VIBE_READER_DIRECTORY + "/.drawings";
    public static final String VIBE_READER_CACHE_DIRECTORY = VIBE_READER_DIRECTORY + "/.cache";
    public static final String VIBE_READER_DOWNLOAD_CACHE_DIRECTORY = VIBE_READER_DIRECTORY + "/.downloads";
    public static final String VSMART_PROFILE_PIC_DIRECTORY = VIBE_READER_DIRECTORY + "/.avatars/";
    public static final String VSMART_STICKER_COVERS_DIRECTORY = VIBE_READER_DIRECTORY + "/.sticker_covers/";
    public static final String VSMART_STICKERS_DIRECTORY = VIBE_READER_DIRECTORY + "/.stickers/";
    public static final String VSMART_EMOJIS_DIRECTORY = VIBE_READER_DIRECTORY + "/.emojis/";
    public static final String VSMART_EMOTIONS_DIRECTORY = VIBE_READER_DIRECTORY + "/.emotions/";

    public static final String VSMART_PEOPLE_PIC_DIRECTORY = VIBE_READER_DIRECTORY + "/.people_pic/";

    public static final String VIBE_READER_NEWS_CACHE_DIRECTORY = VIBE_READER_DIRECTORY + "/.news";
    /**
     * The image directory sits inside the news directory rather than directly under the root, so
     * it inherits that directory's dot-prefixed name.
     */
    public static final String VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY = VIBE_READER_NEWS_CACHE_DIRECTORY + "/images";
    public static final String VIBE_READER_AUDIO_DIRECTORY = VIBE_READER_DIRECTORY + "/.audio/";

    public static final String VSMART_PLAYLIST_DIRECTORY = VIBE_READER_DIRECTORY + "/playlist/";

    /**
     * The array reference is final but its elements are not, so writing to an index changes the
     * list for every reader in the process.
     */
    public static final String[] SUPPORTED_FILE_EXTENSIONS = {".vibe", ".epub", ".pdf"};

    public static final String INTERACTIVE_EXERCISES = "Interactive Exercise";

    public static final int VSMART_NOTE_VIEW_TYPE_GRID = 0;
    public static final int VSMART_NOTE_VIEW_TYPE_LIST = 1;

    public static final String VSMART_NOTE_PREFERENCES_VIEW = "vsmart_note_view";
    public static final String VSMART_NOTE_PREFERENCES_COLOR_FILTER = "vsmart_note_color";
    public static final String VSMART_NOTE_PREFERENCES_TAG_FILTER = "vsmart_note_tag";
    public static final String VSMART_NOTE_PREFERENCES_FOLDER_FILTER = "vsmart_note_folder";

    public static final String EVERNOTE_EXTRA_TAGS = "TAG_NAME_LIST";
    /**
     * Intent action strings are matched exactly by the platform when it resolves an intent, so
     * these values can't change without breaking that match.
     */
    public static final String EVERNOTE_NEW_NOTE = "com.evernote.action.CREATE_NEW_NOTE";
    public static final String EVERNOTE_SEARCH_NOTE = "com.evernote.action.SEARCH_NOTES";
    public static final String EVERNOTE_QUICK_SEND = "QUICK_SEND";

    public static final int VSMART_NOTES_CHAR_LIMIT = 5000;

    /**
     * Six entries, index-aligned with NOTE_COLOR_IDS, so entry i of each array belongs to the same
     * note colour. Adding a colour means extending both arrays in the same order.
     */
    public static final int[] NOTE_BODY_COLOR_IDS = {
            R.color.note_1_body,
            R.color.note_2_body,
            R.color.note_3_body,
            R.color.note_4_body,
            R.color.note_5_body,
            R.color.note_6_body
    };

    public static final int[] NOTE_COLOR_IDS = {
            R.color.note_1,
            R.color.note_2,
            R.color.note_3,
            R.color.note_4,
            R.color.note_5,
            R.color.note_6
    };

    //SHELF POLICY
    public static final int SHELF_ROW_WIDTH = 175;
    public static final int SHELF_ROW_HEIGHT = 200;

    /**
     * Contiguous values 0 to 11, so they can index a 12-entry array directly.
     */
    public static final int VSMART_WEB_GRADEBOOKS = 0;
    public static final int VSMART_WEB_SOCIAL_STREAM = 1;
    public static final int VSMART_WEB_CLASSES = 2;
    public static final int VSMART_WEB_QUIZ = 3;
    public static final int VSMART_WEB_NOTES = 4;
    public static final int VSMART_WEB_SCHOOL_STREAM = 5;
    public static final int VSMART_WEB_ANALYTICS = 6;
    public static final int VSMART_WEB_CALENDAR = 7;
    public static final int VSMART_WEB_PLAYLIST = 8;
    public static final int VSMART_WEB_EDUC_APPS = 9;
    public static final int VSMART_WEB_AWARDS = 10;
    public static final int VSMART_WEB_LESSON_PLAN = 11;

    /**
     * The four thresholds rise in order, 85 < 90 < 95 < 98, and none repeats.
     */
    public static final int BRONZE_MEDAL = 85;
    public static final int SILVER_MEDAL = 90;
    public static final int GOLD_MEDAL = 95;
    public static final int PLATINUM_MEDAL = 98;

    /**
     * File name shared by every preference getter above. Changing it points all of them at a new,
     * empty file, so each getter returns its default.
     */
    public static final String VIBE_READER_PREFERENCES = "VibeReaderPreferences";

    public static final String VIBE_READER_PREFERENCES_SECTION = "section";
    public static final String VIBE_READER_PREFERENCES_SCHOOL = "school";
    public static final String VIBE_READER_PREFERENCES_LEVEL = "level";
    public static final String VIBE_READER_PREFERENCES_LOGGED_USER = "logged_user";
    public static final String VIBE_READER_PREFERENCES_FIRST_NAME = "first_name";
    public static final String VIBE_READER_PREFERENCES_MIDDLE_NAME = "middle_name";
    public static final String VIBE_READER_PREFERENCES_LAST_NAME = "last_name";
    public static final String VIBE_READER_PREFERENCES_PASSWORD = "password";
    public static final String VIBE_READER_PREFERENCES_LICENSE = "license";
    public static final String VIBE_READER_PREFERENCES_DEVICE_ID = "device_id";
    public static final String VIBE_READER_PREFERENCES_AUTH_TOKEN = "auth_token";
    public static final String VIBE_READER_PREFERENCES_IS_COORDINATOR = "is_coordinator";

    public static final String VIBE_READER_PREFERENCES_PROFILE_STUDENT_CONN = "profile_student_conn";
    public static final String VIBE_READER_PREFERENCES_PROFILE_TEACHER_CONN = "profile_teacher_conn";

    public static final String VIBE_READER_PREFERENCES_PROFILE_ID = "profile_id";
    public static final String VIBE_READER_PREFERENCES_PROFILE_NAME = "profile_name";
    public static final String VIBE_READER_PREFERENCES_PROFILE_USERNAME = "profile_username";
    public static final String VIBE_READER_PREFERENCES_PROFILE_PASSWORD = "profile_password";
    public static final String VIBE_READER_PREFERENCES_PROFILE_TYPE_ID = "profile_type_id";
    public static final String VIBE_READER_PREFERENCES_PROFILE_EMAIL = "profile_email";
    public static final String VIBE_READER_PREFERENCES_PROFILE_VIBE_ID = "profile_vibe_id";
    public static final String VIBE_READER_PREFERENCES_PROFILE_FNAME = "profile_fname";
    public static final String VIBE_READER_PREFERENCES_PROFILE_LNAME = "profile_lname";
    public static final String VIBE_READER_PREFERENCES_PROFILE_STATUS = "profile_status";
    public static final String VIBE_READER_PREFERENCES_PROFILE_PRELOADED_STARTED = "profile_preloaded_started";
    public static final String VIBE_READER_PREFERENCES_PROFILE_MNAME = "profile_mname";
    public static final String VIBE_READER_PREFERENCES_PROFILE_SUFFIX = "profile_suffix";
    public static final String VIBE_READER_PREFERENCES_PROFILE_POSITION = "profile_position";
    public static final String VIBE_READER_PREFERENCES_PROFILE_DEVICE_BINDED = "profile_binded";
    public static final String VIBE_READER_PREFERENCES_PROFILE_DEVICE_ID = "profile_device_id";
    /**
     * This stored key lacks the 'profile_' prefix its neighbours use, as do the guest and
     * school-year keys below, so a search of stored data by that prefix misses them.
     */
    public static final String VIBE_READER_PREFERENCES_PROFILE_REFRESH_TOKEN = "refresh_token";
    public static final String VIBE_READER_PREFERENCES_PROFILE_SCOPE = "profile_scope";
    public static final String VIBE_READER_PREFERENCES_PROFILE_AVATAR_URL = "profile_avatar";
    public static final String VIBE_READER_PREFERENCES_PROFILE_ACCESS_TOKEN = "profile_access_token";
    public static final String VIBE_READER_PREFERENCES_PROFILE_TOKEN_TYPE = "profile_token_type";
    public static final String VIBE_READER_PREFERENCES_PROFILE_EXPIRATION = "profile_expiration";
    public static final String VIBE_READER_PREFERENCES_PROFILE_DRM_ID = "profile_drm_id";
    public static final String VIBE_READER_PREFERENCES_PROFILE_DRM_VERSION = "profile_drm_version";
    public static final String VIBE_READER_PREFERENCES_PROFILE_SUBJECTS = "profile_subjects";
    public static final String VIBE_READER_PREFERENCES_PROFILE_VISIBILITY_STATUS = "profile_visibility_status";
    public static final String VIBE_READER_PREFERENCES_PROFILE_VISIBILITY_STATUS_FLAG = "profile_visibility_status_flag";
    public static final String VIBE_READER_PREFERENCES_PROFILE_VIBE_ISGUEST = "is_guest";
    public static final String VIBE_READER_PREFERENCES_PROFILE_USER_SY_ID = "user_schoolyear_id";
    public static final String VIBE_READER_PREFERENCES_PROFILE_LOGOUT = "profile_logout";

    public static final String VIBE_READER_PREFERENCES_PAGE_FONT_TYPE = "page_font_type";

    public static final String VIBE_READER_PREFERENCES_PAGE_COLOR_ID = "page_color_id";

    public static final String VIBE_READER_PREFERENCES_GLOBAL_SETTINGS_PAGINATION = "global_settings_pagination";

    public static final String VIBE_READER_PREFERENCES_PEN_SIZE = "pen_size";
    public static final String VIBE_READER_PREFERENCES_PAGE_BG_COLOR = "page_bg_color";
    public static final String VIBE_READER_PREFERENCES_PAGE_FONT_TYPE_INDEX = "page_font_type_index";
    /**
     * A boolean value, not a preference key like the strings around it.
     */
    public static final boolean VIBE_READER_PREFERENCES_PAGE_FONT_TYPE_CB = false;
    public static final String VIBE_READER_PREFERENCES_FONT_SIZE = "font_size";
    public static final String VIBE_READER_PREFERENCES_FONT_FAMILY = "font_family";
    public static final String VIBE_READER_PREFERENCES_FONT_COLOR = "font_color";
    public static final String VIBE_READER_PREFERENCES_FONT_BACKGROUND_COLOR = "font_background_color";
    public static final String VIBE_READER_PREFERENCES_FONT_WEIGHT = "font_weight";
    public static final String VIBE_READER_PREFERENCES_FONT_STATE = "font_state";

    public static final String VIBE_READER_PREFERENCES_CURRENT_TOGGLEBACKGROUND = "current_background";
    public static final String VIBE_READER_PREFERENCES_CURRENT_HEADERBACKGROUND = "current_header_background";
    public static final String VIBE_READER_PREFERENCES_CURRENT_FONT = "current_font";

    public static final String VIBE_READER_PREFERENCES_BRIGHTNESS = "web_brightness";

    public static int FONT_OFFSET = 125;

    /**
     * Thirteen ascending sizes from 18 to 70; index 0 holds the smallest.
     */
    public static int[] NOTE_FONT = {
            18, 20, 22, 25, 30, 40, 45, 50, 55, 60, 62, 65, 70
    };

    public static final int SELECT_CAMERA = 0;
    public static final int SELECT_GALLERY = 1;

    /**
     * Bounds of the brightness range, 75 to 150; the maximum is exactly twice the minimum.
     */
    public static final int MIN_BRIGHTNESS = 75;
    public static final int MAX_BRIGHTNESS = 150;

    public static final int MIN_PWORD_CHARACTER = 6;

    //PagePref
    public static final String PDF_PREFERENCES = "PdfSharedPreferences";
    public static final String COURSE_PREFERENCES = "CourseSharedPreferences";
    public static final String TEST_GURU_PREFERENCES = "TestGuruSharedPreferences";

    //User ID Preferences
    public static final String USERID = "key_username";

    //FRAGMENT IDs
    public static final int ALL = 1;
    public static final int SYSTEM = 2;
    public static final int SOCIAL_STREAM = 3;
    public static final int SCHOOL_STREAM = 4;
    public static final int TEST_GURU = 5;
    public static final int COURSE = 6;
    public static final int NOTES = 7;
    public static final int TEXTBOOKS = 8;
    public static final int GRADEBOOK = 9;
    public static final int CALENDAR = 10;
    public static final int EDUCATIONAL_APPS = 11;
    public static final int LESSON_PLAN = 12;
    public static final int ANALYTICS = 13;
    public static final int PLAY_LIST = 14;
    public static final int CURRICULUM_PLANNER = 22;
    public static final int GRADEBOOK_REPORTS = 23;

    //PlaylistPref
    public static final String PLAYLIST_DOWNLOAD_RECEIVER = "download_receiver";
    public static final String PLAYLIST_DOWNLOAD_KEY = "download_key";
    public static final String PLAYLIST_DOWNLOAD_URL = "download_url";
    /**
     * Its value is 'download_file_destination', which does not follow the 'downloaded' wording of
     * the constant's name.
     */
    public static final String PLAYLIST_DOWNLOADED_FILE_DESTINATION = "download_file_destination";
    public static final String PLAYLIST_DOWNLOAD_PROGRESS = "download_progress";

    public static final String PBS_SHOW_TESTAMENTS = "pbs show testaments";

}
