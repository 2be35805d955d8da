/*
 * Shows a splash screen, makes sure external-storage write access is in place, runs one-time
 * startup work off the main thread and then opens either the login screen or the home screen.
 * onResume controls the flow. On Android 6.0 and up it shows a permission dialog or requests the
 * permission, and it posts an InitialSetup task 300 ms later only once access is granted, with
 * mSetupStarted making sure it is posted at most once. InitialSetup's background step creates the
 * database, saves the device ID, prepares directories and copies bundled books into the reader
 * directory. Its main-thread step checks storage again and picks the next activity. The profile's
 * preloaded flag and mVibeShelfBooks are shared by preloadShelf, setupShelf and setupShelfBooks,
 * so bundled books are copied and synced only while that flag is unset; the shelf list read there
 * goes to the login screen in an intent extra.
 */
package org.velvalio.vibereader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeFileUtility.SDCardStatus;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeSplashActivity extends Activity {

    /**
     * Shelf list read from the database after bundled books are synced. It stays null on any run
     * where the preloaded flag was already set, because only the first-run branches assign it.
     */
    private ArrayList<VibeShelfBook> mVibeShelfBooks;
    /**
     * Set before the delayed setup is posted, so a later onResume (for example after the
     * permission prompt or a settings screen) does not queue a second InitialSetup.
     */
    private boolean mSetupStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // Must follow setContentView because setupViews looks up the splash text views by id.
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only ask for these permissions on runtime when running Android 6.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every resume repeats this check, but setup is posted only once while the permission
            // is granted.
            int hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Each of the three branches below returns without posting setup. The task starts only
            // on a later onResume, once this check sees the permission granted.
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                // True after the user has denied the request once before. The dialog then sends
                // them to the app's details settings page instead of prompting again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.d("TEST", "Should SHow Permission");
                    final VibeDialog customdialog = new VibeDialog(this);
                    customdialog.setTitleText(getString(R.string.set_permissions));
                    customdialog.setCancelable(false);
                    customdialog.setMessageText(getString(R.string.set_permissions_message_storage));

                    customdialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customdialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            // Finishing here means the next launch starts the splash again from
                            // onCreate, rather than resuming it after the settings screen.
                            finish();
                        }
                    });
                    customdialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customdialog.dismiss();
                            finish();
                        }
                    });
                    customdialog.show();
                } else if (!Settings.System.canWrite(this)) { // Check if we can write to system settings
                    final VibeDialog customdialog = new VibeDialog(this);
                    customdialog.setTitleText(getString(R.string.set_permissions));
                    customdialog.setMessageText(getString(R.string.set_permissions_message_system));

                    customdialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customdialog.dismiss();
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            startActivity(myIntent);
                        }
                    });
                    customdialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customdialog.dismiss();
                            finish();
                        }
                    });
                    customdialog.show();
                } else {
                    Log.d("TEST", "Should Not SHow Permission");
                    // The result arrives in onRequestPermissionsResult under this request code. A
                    // grant does not start setup there; the activity resumes after the prompt, and
                    // that onResume sees the grant and posts the task.
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ANDROID_PERMISSIONS);
                }
            }
            else if (!mSetupStarted) {
                mSetupStarted = true;
                // Created on the main thread, so the runnable, and with it AsyncTask.execute, runs
                // on the UI thread as AsyncTask requires. The task starts 300 ms after this
                // resume, and its string argument is ignored by doInBackground.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new InitialSetup().execute("");
                    }
                }, 300);
            }
        } // This section is for Android versions prior to Android 6.
        else if (!mSetupStarted) {
            // Below Android 6.0 storage access is granted at install, so setup is posted without
            // any permission check.
            mSetupStarted = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new InitialSetup().execute("");
                }
            }, 300);
        }

        Log.d("TEST", ">>>>>>>>>>>>>>>> language: " + Locale.getDefault().getLanguage().toLowerCase(Locale.US));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key keeps the user on the splash until setup opens the next screen
        // or a dialog finishes the activity. All other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the setup steps in order on a worker thread, then makes the navigation decision on the
     * main thread. The progress type is unused, and doInBackground returns true on every path that
     * does not throw.
     */
    private class InitialSetup extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... arg) {
            printDensity();
            // The database is created before preloadShelf opens it, and setupDirectories runs
            // before preloadShelf lists and copies files into the reader directory.
            setupDatabase();
            setupDeviceID();
            setupDirectories();
            preloadShelf();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // setupShelf checks storage again on the main thread and returns false with an error
            // dialog when storage is missing, full or read-only; closing that dialog finishes the
            // activity. If preloadShelf already set the preloaded flag, setupShelf skips its own
            // copy and sync.
            if (setupShelf()) {
                startLoginActivity();
            }
        }
    }

    private void printDensity() {
        // Only the listed DisplayMetrics buckets are logged; a density matching none of them logs
        // nothing.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                Log.d("TEST", ">>>>>>>>>> DENSITY_LOW <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.d("TEST", ">>>>>>>>>> DENSITY_MEDIUM <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_TV:
                Log.d("TEST", ">>>>>>>>>> DENSITY_TV <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Log.d("TEST", ">>>>>>>>>> DENSITY_HIGH <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Log.d("TEST", ">>>>>>>>>> DENSITY_XHIGH <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_400:
                Log.d("TEST", ">>>>>>>>>> DENSITY_400 <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Log.d("TEST", ">>>>>>>>>> DENSITY_XXHIGH <<<<<<<<<");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.d("TEST", ">>>>>>>>>> DENSITY_XXXHIGH <<<<<<<<<");
                break;
        }
    }

    private void setupDatabase() {
        // Creates the database object, then opens and closes it once, so later steps can open it
        // again on their own.
        VibeReaderDB.createVibeReaderDB(this);
        VibeReaderDB.openDatabase();
        VibeReaderDB.closeDatabase();
    }

    private void setupDeviceID() {
        VibeVSmartProfile vibeProfile = new VibeVSmartProfile(VibeSplashActivity.this);
        // The ANDROID_ID from secure settings is passed to the profile as returned, with no
        // checks.
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        vibeProfile.saveDeviceID(deviceID);
    }

    private void setupDirectories() {
        VibeFileManager.createDirectories();
        // listFiles returns null if the profile picture directory is missing or unreadable, and
        // that null is passed through as is.
        VibeFileUtility.removeDuplicateImageFiles(new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY).listFiles());
    }

    private void preloadShelf() {
        // Copying and syncing need writable storage. Any other status returns without touching the
        // preloaded flag and leaves the work to setupShelf, which then shows the matching error
        // dialog.
        if (VibeFileUtility.getSDCardStatus(getApplicationContext()) != SDCardStatus.SDCARD_AVAILABLE) {
            return;
        }
        VibeVSmartProfile vibeProfile = new VibeVSmartProfile(this);
        // The flag is set only after copy, sync and shelf read all finish. If any of them throws,
        // it stays unset and the work runs again on the next start.
        if (!vibeProfile.isPreloadedStarted()) {
            initPreloadedEbooks();
            VibeReaderDB.openDatabase();
            // Scans the reader directory, which now holds the copied bundled books, into the
            // database before the shelf list is read back.
            VibeFileManager.syncFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, false, 1);
            // The stored user ID is parsed as an int. A null or non-numeric value makes parseInt
            // throw NumberFormatException.
            mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(vibeProfile.getUserID()));
            VibeReaderDB.closeDatabase();
            vibeProfile.setIsPreloadedStarted(true);
        }
    }

    @SuppressWarnings("deprecation")
    private void setupViews() {
        // Text sizes scale with the screen width in portrait and the height in landscape. With
        // 1080 px the loading text gets (int)(0.02*1080)=21 and the version text
        // (int)(0.015*1080)=16, both applied as dip.
        int display = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? VibeGUIUtility
                .getScreenWidth(this) : VibeGUIUtility.getScreenHeight(this);

        TextView loading = (TextView) findViewById(R.id.splash_loading_text);
        loading.setTypeface(VibeFont.getNormalTypeFace(this));
        loading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (0.02 * display));
        String versionName = "1.0";
        int versionCode = 2013;
        // Keeps the fallback values when a lookup throws. If only the package lookup fails, the
        // label pairs the real version name with the fallback build number.
        try {
            versionName = VibeConstants.getVersionName(this);
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView version = (TextView) findViewById(R.id.splash_version);
        version.setTypeface(VibeFont.getNormalTypeFace(this));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (display * 0.015));
        // Built as version label, name, a bar, then build label and code. With name 2.1 and code 5
        // the text after the labels reads 2.1 | 5.
        version.setText(getString(R.string.label_version) + " " + versionName + " | " + getString(R.string.label_build) + " " + versionCode);
    }

    /**
     * Worker-thread variant of setupShelf. With storage available it copies and syncs bundled
     * books on a new thread, sleeping 300 ms after the sync and again at the end, but returns at
     * once and opens no screen. Any other status hides the progress dialog and shows an error
     * dialog.
     */
    private void setupShelfBooks() {
        SDCardStatus cardStatus = VibeFileUtility.getSDCardStatus(getApplicationContext());

        switch (cardStatus) {
            case SDCARD_NOT_AVAILABLE: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_not_available_title), getResources().getString(R.string.error_loading_book_message));
            }
            break;
            case SDCARD_AVAILABLE: {
                new Thread() {
                    @Override
                    public void run() {
                        VibeVSmartProfile vibeProfile = new VibeVSmartProfile(VibeSplashActivity.this);
                        if (!vibeProfile.isPreloadedStarted()) {
                            initPreloadedEbooks();
                            VibeReaderDB.openDatabase();
                            VibeFileManager.syncFilesToDatabase(VibeSplashActivity.this, VibeConstants.VIBE_READER_DIRECTORY, false, 1);
                            // mVibeShelfBooks is written here from this worker thread, not from
                            // the main thread.
                            mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(new VibeVSmartProfile(VibeSplashActivity.this).getUserID()));
                            Log.d("TEST",
                                    "***** setupShelfBooks()::mVibeShelfBooks: "
                                            + mVibeShelfBooks.size());
                            VibeReaderDB.closeDatabase();

                            int delay = 300;
                            try {
                                Thread.sleep(delay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            vibeProfile.setIsPreloadedStarted(true);
                        }

                        int delay = 300;
                        try {
                            Thread.sleep(delay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.start();
            }
            break;
            case SDCARD_INSUFFICIENT_MEMORY: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_insufficient_memory_title), getResources().getString(R.string.error_sdcard_insufficient_memory_message));
            }
            break;
            case SDCARD_READ_ONLY: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_read_only_title), getResources().getString(R.string.error_sdcard_read_only_message));
            }
            break;
        }
    }

    /**
     * Copies each .epub or .vibe file at the asset root into storage, unless a file with the same
     * name, ignoring case, already sits in the reader directory. For example, assets a.epub and
     * b.vibe with B.VIBE on disk copy only a.epub.
     */
    private void initPreloadedEbooks() {
        File[] files = new File(VibeConstants.VIBE_READER_DIRECTORY).listFiles();
        ArrayList<String> filenames = new ArrayList<String>();

        // listFiles gives null when the directory is missing or unreadable. The name list then
        // stays empty and every matching asset is copied.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                filenames.add(files[i].getName());
            }
        }

        AssetManager assetManager = getAssets();
        VibeShelfBookDB.openDatabase();

        try {
            // list("") returns only the names at the top level of the assets folder, not the
            // contents of subfolders.
            String filename[] = assetManager.list("");
            boolean exist = false;
            if (filename != null) {
                for (int j = 0; j < filename.length; j++) {
                    String name = filename[j];
                    // The extension match is case-sensitive, so an asset ending in .EPUB is
                    // skipped.
                    if (name.endsWith(".epub") || name.endsWith(".vibe")) {
                        Log.d("TEST", "[VibeSplash initPreloadedEbooks] name ---- " + name);
                        // A mismatch resets exist and a match sets it and breaks, so after the
                        // loop it is true only when some existing name matched. With an empty list
                        // it keeps its initial false.
                        for (String s : filenames) {
                            if (name.equalsIgnoreCase(s)) {
                                exist = true;
                                break;
                            } else {
                                exist = false;
                            }
                        }
                        if (!exist) {
                            VibeFileManager.copyAssetEpubs(getApplicationContext(), name);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancelable, so back or an outside tap only dismisses the dialog. Only the OK button also
     * finishes the activity.
     */
    private void showErrorDialog(String title, String message) {
        final AlertDialog.Builder noSDCardDialog = new AlertDialog.Builder(this);
        noSDCardDialog.setTitle(title).setMessage(message).setCancelable(true)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        noSDCardDialog.create().show();
    }

    /**
     * Chooses the next screen from the profile's logout flag. Logged-out users go to login with
     * this run's shelf list; everyone else has moveBooks called with their user name and ID before
     * the home screen opens.
     */
    private void startLoginActivity() {
        VibeVSmartProfile vibeProfile = new VibeVSmartProfile(VibeSplashActivity.this);
        String uid = vibeProfile.getUserID();
        String email = vibeProfile.getEmail();
        String username = vibeProfile.getUName();

        Log.d("TEST", "--- uid: " + uid);
        Log.d("TEST", "--- email: " + email);
        Log.d("TEST", "--- username: " + username);

        if (vibeProfile.isLoggedOut()) {
            startLogin();
        } else {
            VibeFileUtility.moveBooks(username, uid);
            startDashBoardActivity();
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made from onResume.
     */
    private static final int REQUEST_CODE_ANDROID_PERMISSIONS = 11;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ANDROID_PERMISSIONS) {
            // Show the settings dialog when the storage permission was not granted
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final VibeDialog customdialog = new VibeDialog(this);
                customdialog.setTitleText(getString(R.string.set_permissions));
                customdialog.setCancelable(false);
                customdialog.setMessageText(getString(R.string.set_permissions_message_storage));

                customdialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customdialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                });
                customdialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customdialog.dismiss();
                        finish();
                    }
                });

                customdialog.show();
            }
        }
    }

    /**
     * Unlike startLogin, this reads a fresh shelf list for the current user ID instead of using
     * mVibeShelfBooks. It uses the same extra key as the other launch paths.
     */
    private void startDashBoardActivity() {
        VibeShelfBookDB.openDatabase();
        VibeShelfBookListWrapper shelfList = new VibeShelfBookListWrapper(VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(new VibeVSmartProfile(VibeSplashActivity.this).getUserID())));
        Intent intent = new Intent(VibeSplashActivity.this, VSmartHomeActivity.class);
        intent.putExtra("shelf_booklist_wrapper", shelfList);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish so this switch uses the fade animations
        // instead of the default transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startLogin() {
        // mVibeShelfBooks is only assigned in preloadShelf (or setupShelf) on the run that loads
        // preloaded books. On other runs it keeps its earlier value.
        VibeShelfBookListWrapper shelfList = new VibeShelfBookListWrapper(mVibeShelfBooks);
        Intent intent = new Intent(VibeSplashActivity.this, VibeLoginActivity.class);
        intent.putExtra("shelf_booklist_wrapper", shelfList);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Hands mVibeShelfBooks, which may still be null, to the bookshelf screen under the shared
     * extra key, then closes the splash.
     */
    private void startShelfActivity() {
        // start executing shelf activity
        VibeShelfBookListWrapper shelfList = new VibeShelfBookListWrapper(mVibeShelfBooks);
        Intent intent = new Intent(VibeSplashActivity.this, VibeBookshelfActivity.class);
        intent.putExtra("shelf_booklist_wrapper", shelfList);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Opens the notes screen with no extras, closes the splash and fades between the two.
     */
    private void startVSmartNotesActivity() {
        startActivity(new Intent(VibeSplashActivity.this, VibeVSmartNoteActivity.class));
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Returns true only when storage is available, after copying and syncing bundled books if the
     * preloaded flag is still unset. The three error statuses hide the progress dialog, show an
     * error dialog and return false, so InitialSetup opens no screen.
     */
    private boolean setupShelf() {
        SDCardStatus cardStatus = VibeFileUtility.getSDCardStatus(this.getApplicationContext());
        switch (cardStatus) {
            case SDCARD_AVAILABLE: {
                VibeVSmartProfile vibeProfile = new VibeVSmartProfile(this);
                if (!vibeProfile.isPreloadedStarted()) {
                    initPreloadedEbooks();
                    VibeReaderDB.openDatabase();
                    VibeFileManager.syncFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, false, 1);
                    mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(new VibeVSmartProfile(this).getUserID()));
                    Log.d("TEST",
                            "***** setupShelfBooks()::mVibeShelfBooks: "
                                    + mVibeShelfBooks.size());
                    VibeReaderDB.closeDatabase();
                    vibeProfile.setIsPreloadedStarted(true);
                }

                return true;
            }
            case SDCARD_NOT_AVAILABLE: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_not_available_title), getResources().getString(R.string.error_loading_book_message));
            }
            break;
            case SDCARD_INSUFFICIENT_MEMORY: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_insufficient_memory_title), getResources().getString(R.string.error_sdcard_insufficient_memory_message));
            }
            break;
            case SDCARD_READ_ONLY: {
                VibeGUIUtility.hideProgressDialog(this);
                showErrorDialog(getResources().getString(R.string.error_sdcard_read_only_title), getResources().getString(R.string.error_sdcard_read_only_message));
            }
            break;
        }

        return false;
    }

}
