/*
 * Holds app-wide static state read and written across activities, such as the current screen,
 * activity references, the client, book lists and screen metrics. It also has helpers that keep
 * each user's allocated textbook UUIDs in the VibeReaderPreferences SharedPreferences file. The
 * save helper adds one UUID to the front of a slash-separated string stored under the username.
 * The read helper splits that string back into a list and removes duplicates.
 */
package org.velvalio.vibereader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeDashboardActivity;
import org.velvalio.vibereader.activity.VibeFromFileEpubActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.activity.VibeNewsReaderActivity;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.activity.VibeVSmartWebActivity;
import org.velvalio.vibereader.logic.client.VibeClient;
import org.velvalio.vibereader.logic.client.VibeAuthenticationToken;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.model.VibeShelfBook;

public class VibeGlobalData {

    /**
     * Every field is static and starts as null, 0 or false until other code assigns it; nothing in
     * this class sets them.
     */
    public static VibeScreen mCurrentScreen;
    public static VibeLoginActivity mVibeLoginActivity;
    public static VibeBookshelfActivity mVibeBookshelfActivity;
    public static VibeDashboardActivity mVibeDashboardActivity;
    public static VibeVSmartWebActivity mVibeSocialStreamActivity;
    public static VibeFromFileEpubActivity mVibeFromFileEpubActivity;
    public static VibeNewsReaderActivity mVibeNewsReaderActivity;
    public static VibeReaderActivity mVibeReaderActivity;
    public static SharedPreferences mSharedPreferences;
    public static VibeClient mVibeClient;
    public static VibeBook mVibeBook;
    public static ArrayList<VibeServerBook> mVibeServerBooks;
    public static ArrayList<VibeShelfBook> mVibeShelfBooks;
    public static int gSmallTextSize;
    public static int gMediumTextSize;
    public static int gLargeTextSize;
    public static int gXSmallTextSize;
    public static Class<?> mCurrentClass;
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static int mScreenBase;
    public static ArrayList<VibeShelfBook> mCurrentVibeShelfBooks;
    public static VibeLoginActivity.ConnectionStatus mConnectionStatus;
    public static boolean isSearchInterrupted;
    public static VibeAuthenticationToken mVsmartAuthToken;
    public static WebView mVsmartWebView;
    public static VibeVSmartProfile mVsmartProfile;
    public static int mVsmartWebToLoad;

    // Save the UUID of the books of a specific user in SharedPreferences
    public static boolean saveUserAllocatedTextbook(Context context, String username, String UUID){
        try {
            SharedPreferences prefs = context.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
            String allocatedBooks = prefs.getString(username, null);

            SharedPreferences.Editor editor = prefs.edit();
            // The new UUID goes in front, followed by a slash: a stored "b" plus UUID "a" becomes
            // "a/b". Duplicates are not checked here, so saving the same UUID twice stores it
            // twice; getUserAllocatedTextbook removes them when reading.
            allocatedBooks = allocatedBooks != null ? (UUID + "/" + allocatedBooks) : UUID;
            editor.putString(username, allocatedBooks);
            // commit writes synchronously, and its boolean result is ignored; the method returns
            // false only when an exception is thrown.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Retrieves the UUID of the books of a specific user from SharedPreferences
    public static List<String> getUserAllocatedTextbook(Context context, String username){
        List<String> allocatedBooks = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
        // A user with no entry yields an empty list.
        String uuids = prefs.getString(username, "");
        if (uuids.isEmpty()) {
            return allocatedBooks;
        }

        // split drops trailing empty strings, so a value ending in "/" adds no empty UUID, but an
        // empty segment in the middle such as "a//b" is kept.
        String[] uuidArray = uuids.split("/");

        for (String uuid : uuidArray){
            allocatedBooks.add(uuid);
        }

        // Passing through a HashSet removes duplicates but loses the stored order: "a/b/a" yields
        // a and b in no guaranteed order.
        Set<String> uuidSet = new HashSet<>();
        uuidSet.addAll(allocatedBooks);
        allocatedBooks.clear();
        allocatedBooks.addAll(uuidSet);

        return allocatedBooks;
    }

    /**
     * The values mCurrentScreen can hold.
     */
    public enum VibeScreen {
        Home,
        Textbooks,
        Gradebooks,
        Quizzes,
        SocialStream
    };
}
