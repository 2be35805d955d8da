/*
 * Keeps the signed-in user's profile fields, tokens, flags and a few app settings as key-value
 * entries in one SharedPreferences file named "VibeReaderPreferences". The constructor opens that
 * file, and every instance method then reads or writes it. Each setter opens an editor, writes one
 * key and saves it: most save with commit, while the module id, API version and unseen
 * notification count save with apply. Each getter reads the same key and returns a fixed default
 * when nothing has been stored. Two methods pick the newest file in the profile picture directory
 * by modification time, getName builds a display name from the stored name parts, and the static
 * reset changes only the logged-out flag.
 */
package org.velvalio.vibereader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles storing of data locally based on vsmart's auth
 *
 */
public class VibeVSmartProfile {

    /**
     * Key for the API version, written by setApiVersion and read by getApiVersion, which
     * isVersion2_1 then checks against 0.
     */
    private static final String API_VERSION = "api_server_version";

    /**
     * SharedPreferences returns the same store for the same name within a process, so a value
     * saved through one instance of this class can be read through any other.
     */
    private SharedPreferences mSharedPreferences;
    private final static String TAG = "VibeVSmartProfile";
    /**
     * Key for the current module id, read by getModuleId with a default of 0.
     */
    private static final String MODULE_ID = "save_current_module_id";
    /**
     * Key for the unseen notification count, read by getUnseenNotificationCount with a default of
     * 0.
     */
    private static final String UNSEEN_NOTIFICATION_COUNT = "unseen_notification_count";


    /**
     * Instantiates the shared preference context
     */
    public VibeVSmartProfile(Context context) {
        // Mode 0 is the private mode, so only this app can open the file.
        mSharedPreferences = context.getSharedPreferences("VibeReaderPreferences", 0);
    }


    ////////////////
    // Setter(s)!
    ////////////////
    //local prefs
    public void saveToken(String token) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("vsmart_auth_token", token);
        // commit writes the change to disk before it returns, so a read made right after this call
        // sees the new token.
        editor.commit();
    }

    public void saveUName(String name) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_username", name);
        editor.commit();
    }

    public void saveUserID(String userID) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_id", userID);
        editor.commit();
    }

    public void saveUserSchhoYearID(String user_schoolyear_id) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("user_schoolyear_id", user_schoolyear_id);
        editor.commit();
    }

    public void saveDRMUserID(String drm_user_id) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_drm_id", drm_user_id);
        editor.commit();
    }

    public void saveVibeID(String vibe_id) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_vibe_id", vibe_id);
        editor.commit();
    }

    /**
     * The flag is saved under "is_guest", and isGuest returns false until it has been set.
     */
    public void setLoggedUserType(boolean isGuest) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putBoolean("is_guest", isGuest);
        editor.commit();
    }

    public boolean isGuest() {
        return mSharedPreferences.getBoolean("is_guest", false);
    }

    public void setIsCoordinator(boolean isCoordinator) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putBoolean("is_coordinator", isCoordinator);
        editor.commit();
    }

    public boolean isCoordinator() {
        return mSharedPreferences.getBoolean("is_coordinator", false);
    }

    /**
     * Stored as a plain string and returned by getDeviceID, which gives an empty string if it has
     * never been saved.
     */
    public void saveDeviceID(String deviceID) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_device_id", deviceID);
        editor.commit();
    }

    public void saveStatus(String status) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_status", status);
        editor.commit();
    }

    public void saveEmail(String email) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_email", email);
        editor.commit();
    }

    public void savePassword(String password) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_password", password);
        editor.commit();
    }

    public void saveAvatarURL(String avatarURL) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_avatar", avatarURL);
        editor.commit();
    }

    public void savePosition(String position) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_position", position);
        editor.commit();
    }

    public void saveFName(String fname) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_fname", fname);
        editor.commit();
    }

    public void saveMName(String mname) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_mname", mname);
        editor.commit();
    }

    public void saveLName(String lname) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_lname", lname);
        editor.commit();
    }

    public void saveSuffix(String suffix) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_suffix", suffix);
        editor.commit();
    }

    public void saveSubjects(String subjects) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_subjects", subjects);
        editor.commit();
    }

    public void saveLink(String link) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_link", link);
        editor.commit();
    }

    /**
     * The student and teacher connection counts are stored as ints, and both getters return 0 when
     * nothing has been saved.
     */
    public void saveStudentConns(int studentConns) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt("profile_student_conn", studentConns);
        editor.commit();
    }

    public void saveTeacherConns(int teacherConns) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt("profile_teacher_conn", teacherConns);
        editor.commit();
    }

    /**
     * isProfileVisible and getProfileFlag both default to true, so a profile is treated as visible
     * until false is saved.
     */
    public void setProfileVisibility(boolean isVisible) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("profile_visibility_status", isVisible);
        editor.commit();
    }

    public void setProfileFlag(boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("profile_visibility_status_flag", value);
        editor.commit();
    }

    public void saveTokenType(String tokenType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("profile_token_type", tokenType);
        editor.commit();
    }

    /**
     * The value is stored as a long, but getExpiration narrows it to an int when it reads it back.
     */
    public void saveExpiration(long expiration) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("profile_expiration", expiration);
        editor.commit();
    }

    public void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("profile_access_token", accessToken);
        editor.commit();
    }

    public void saveScope(String scope) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("profile_scope", scope);
        editor.commit();
    }

    public void saveRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("refresh_token", refreshToken);
        editor.commit();
    }

    public void saveDRMVersion(String version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("profile_drm_version", version);
        editor.commit();
    }

    /**
     * Read back by isDeviceBinded, which defaults to false.
     */
    public void setDeviceBinded(boolean isDeviceBinded) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("profile_binded", isDeviceBinded);
        editor.commit();
    }

    public void setIsPreloadedStarted(boolean bool) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("profile_preloaded_started", bool);
        editor.commit();
    }

    /**
     * isLoggedOut defaults to true, so a store with no saved value reads as logged out, which is
     * the same state that reset writes.
     */
    public void setIsLoggedOut(boolean loggedOut) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("profile_logout", loggedOut);
        editor.commit();
    }

    /**
     * getServerVersion returns 1 when no value has been saved.
     */
    public void setServerVersion(int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("profile_server_version", value);
        editor.commit();
    }

    /**
     * Saved under "hasPreviousLogin", which is read by hasPreviousLogin and defaults to false.
     */
    public void setPreviousLogin(boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("hasPreviousLogin", value);
        editor.commit();
    }

    // Decodes the most recently modified file in the profile picture directory
    public Bitmap getPicture() {
        File directory = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
        // listFiles returns null when the directory does not exist or is not a directory, and the
        // null check below then leaves the list empty.
        File[] files = directory.listFiles();

        List<File> fileDirectories = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                fileDirectories.add(f);
            }
        }

        // The comparator puts the newest file first. For example, files with times 100, 300 and
        // 200 come out as 300, 200, 100, so index 0 holds the one modified at 300. Files with
        // equal times keep their listing order, because Collections.sort is stable.
        Collections.sort(fileDirectories, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified(), r = rhs.lastModified();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        Bitmap newBitmap = null;
        if (fileDirectories.size() > 0) {
            // decodeFile returns null when the file cannot be decoded as an image, so a caller can
            // get null here even when the directory has files.
            newBitmap = BitmapFactory.decodeFile(fileDirectories.get(0).getAbsolutePath());
        }
        return newBitmap;
    }

    ///////////////////////
    // Setinitial prof pic
    ///////////////////////
    public void setProfilePic(String fileDirectory) {
        // Only stores the given path string. getProfilePicDirectory does not read it and scans the
        // directory instead.
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putString("profile_image_directory", fileDirectory);
        editor.commit();
    }

    public String getProfilePic() {
        // Returns an empty string until setProfilePic has been called.
        return mSharedPreferences.getString("profile_image_directory", "");
    }

    ///////////////////////
    // get profile pic
    ///////////////////////
    public String getProfilePicDirectory() {
        // The method returns this empty string when the directory is missing or holds no files.
        String newString = "";
        File directory = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
        File[] files = directory.listFiles();

        List<File> fileDirectories = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                fileDirectories.add(f);
            }
        }

        // Uses the same newest-first ordering as getPicture, so both methods choose the same file.
        Collections.sort(fileDirectories, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified(), r = rhs.lastModified();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        if (fileDirectories.size() > 0) {
            // The path may point to a subdirectory, because listFiles also returns directories and
            // nothing here filters them out.
            newString = fileDirectories.get(0).getAbsolutePath();
        }
        return newString;
    }

    ////////////////
    // Other Stuff
    ////////////////
    public String getName() {
        // Returns null unless both the first and last names are non-empty. For example, fname
        // "ana", mname "luz", lname "cruz" and suffix "" give "Ana L. Cruz " with a trailing
        // space. Each getter call reads the store again.
        String fullname = null;
        if (getFName().length() != 0 && getLName().length() != 0) {
            // Only the first letter is uppercased and the rest is kept as stored. Calling toString
            // on a String returns the same string.
            String userFName = ("" + getFName().charAt(0)).toUpperCase() + getFName().toString().substring(1);
            String userLName = ("" + getLName().charAt(0)).toUpperCase() + getLName().toString().substring(1);
            // The middle name is shortened to its initial followed by ". ", and the uppercasing
            // only affects that initial. With an empty middle name the part is skipped, so the
            // result has no extra space.
            String userMName = (getMName().length() != 0) ? ("" + getMName().charAt(0) + ". ").toUpperCase() : "";
            // An empty suffix still leaves the space before it in the result.
            String userSuffix = getSuffix();
            fullname = userFName + " " + userMName + userLName + " " + userSuffix;
        }
        return fullname;
    }

    /**
     * Always returns "2" and does not read any stored value.
     */
    public String getSTATIC_UserID() {
        return String.valueOf(2);
    }


    ////////////////
    // Getter(s)!
    ////////////////
    public String getToken() {
        return mSharedPreferences.getString("vsmart_auth_token", "");
    }

    public String getUName() {
        // Returns "guest" when no username has been saved, not an empty string.
        return mSharedPreferences.getString("profile_username", "guest");
    }

    public String getFName() {
        return mSharedPreferences.getString("profile_fname", "");
    }

    public String getMName() {
        return mSharedPreferences.getString("profile_mname", "");
    }

    public String getLName() {
        return mSharedPreferences.getString("profile_lname", "");
    }

    public String getSuffix() {
        return mSharedPreferences.getString("profile_suffix", "");
    }

    public String getSubjects() {
        return mSharedPreferences.getString("profile_subjects", "");
    }

    public String getLink() {
        return mSharedPreferences.getString("profile_link", "");
    }

    public int getStudentConns() {
        return mSharedPreferences.getInt("profile_student_conn", 0);
    }

    public int getTeacherConns() {
        return mSharedPreferences.getInt("profile_teacher_conn", 0);
    }

    public boolean isProfileVisible() {
        return mSharedPreferences.getBoolean("profile_visibility_status", true);
    }

    public String getUserID() {
        // Returns "-1" when no id has been saved, which callers can tell apart from a real id.
        return mSharedPreferences.getString("profile_id", "-1");
    }

    public boolean getProfileFlag() {
        return mSharedPreferences.getBoolean("profile_visibility_status_flag", true);
    }

    public String getUserSchoolYearID() {
        // Returns the value stored by saveUserSchhoYearID under "user_schoolyear_id".
        return mSharedPreferences.getString("user_schoolyear_id", "");
    }

    public String getDRMUserID() {
        return mSharedPreferences.getString("profile_drm_id", "");
    }

    public String getVibeID() {
        return mSharedPreferences.getString("profile_vibe_id", "");
    }

    public String getDeviceID() {
        return mSharedPreferences.getString("profile_device_id", "");
    }

    public String getStatus() {
        return mSharedPreferences.getString("profile_status", "");
    }

    public String getEmail() {
        return mSharedPreferences.getString("profile_email", "");
    }

    public String getPassword() {
        return mSharedPreferences.getString("profile_password", "");
    }

    public String getAvatarURL() {
        return mSharedPreferences.getString("profile_avatar", "");
    }

    public String getPosition() {
        return mSharedPreferences.getString("profile_position", "");
    }

    public int getExpiration() {
        // Reads the long written by saveExpiration and casts it to an int, so values outside the
        // int range wrap around.
        return (int) mSharedPreferences.getLong("profile_expiration", 0);
    }

    public String getAccessToken() {
        return mSharedPreferences.getString("profile_access_token", "");
    }

    public String getScope() {
        return mSharedPreferences.getString("profile_scope", "");
    }

    public String getRefreshToken() {
        return mSharedPreferences.getString("refresh_token", "");
    }

    public String getDRMVersion() {
        // Returns "1.0" when no DRM version has been saved.
        return mSharedPreferences.getString("profile_drm_version", "1.0");
    }

    public boolean isDeviceBinded() {
        return mSharedPreferences.getBoolean("profile_binded", false);
    }

    public boolean isPreloadedStarted() {
        return mSharedPreferences.getBoolean("profile_preloaded_started", false);
    }

    public boolean isLoggedOut() {
        // Defaults to true, so until a login saves false the user counts as logged out.
        return mSharedPreferences.getBoolean("profile_logout", true);
    }

    public boolean hasPreviousLogin() {
        return mSharedPreferences.getBoolean("hasPreviousLogin", false);
    }


    public void saveUserTypeId(int userTypeId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("profile_type_id", userTypeId);
        editor.commit();
    }

    public void savePaginationSettings(int pagination) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("global_settings_pagination", pagination);
        editor.commit();
    }

    public int getUserTypeId() {
        // Returns 0 when no user type has been saved.
        return mSharedPreferences.getInt("profile_type_id", 0);
    }

    public int getPaginationSettings() {
        // Page size defaults to 20 when no pagination setting has been stored.
        return mSharedPreferences.getInt("global_settings_pagination", 20);
    }

    public int getServerVersion() {
        return mSharedPreferences.getInt("profile_server_version", 1);
    }

    /**
     * Static, so it works without an instance. It opens the same file by name and sets only the
     * logout flag to true, leaving every other stored entry in place.
     */
    public static void reset(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VibeReaderPreferences", 0);
        SharedPreferences.Editor spe = sp.edit();

        spe.putBoolean("profile_logout", true);
        spe.commit();
    }

    public int getModuleId() {
        return mSharedPreferences.getInt(MODULE_ID, 0);
    }

    public void setModuleId(int moduleId) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt(MODULE_ID, moduleId);
        // apply updates the in-memory copy at once and writes to disk in the background, which is
        // why the log line below already reads the new value.
        editor.apply();
        Log.d(TAG, "onNo setModuleId : " + mSharedPreferences.getInt(MODULE_ID, 0));
    }

    public int getApiVersion() {
        // Returns 0 when setApiVersion has never been called, which isVersion2_1 treats as version
        // 2.1.
        return mSharedPreferences.getInt(API_VERSION, 0);
    }

    public void setApiVersion(int apiVersion) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt(API_VERSION, apiVersion);
        // Saved with apply, so the value can be read in this process at once even before it
        // reaches disk.
        editor.apply();
    }

    public boolean isVersion2_1() {
        Log.d(TAG, "isVersion2_1 : " + (getApiVersion() == 0));
        // Returns true for a stored value of 0 and also when no value was ever saved. Any other
        // number gives false. getApiVersion is called twice, once for the log line and once for
        // the result.
        return getApiVersion() == 0;
    }

    public void setUnseenNotificationCount(int count) {
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        editor.putInt(UNSEEN_NOTIFICATION_COUNT, count);
        // The count is saved with apply and read back by getUnseenNotificationCount, which returns
        // 0 when nothing has been saved.
        editor.apply();
    }

    public int getUnseenNotificationCount() {
        return mSharedPreferences.getInt(UNSEEN_NOTIFICATION_COUNT, 0);
    }
}
