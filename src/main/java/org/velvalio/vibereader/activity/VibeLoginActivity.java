/*
 * Runs the login screen: it takes credentials, checks Android storage and system-settings
 * permissions, tests connectivity, signs in on a background task and then opens the home screen
 * with the user's shelf book list. A regular login chains TryLoginTask (connection check) into
 * LoginTask (login, client data, book move), and each step runs only after the previous one
 * reports success. Guest logins take a separate path: a plain thread that reports back through
 * loginToVSmartHandler on the UI thread. The profile and the API helpers are built once in
 * setupData and shared by all later steps, so setupData must run before setupViews. A network
 * receiver, registered in onResume and removed in onPause, refreshes the visibility of the "use
 * previous data" button whenever connectivity changes.
 */
package org.velvalio.vibereader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.api.ServerAPI;
import org.velvalio.vibereader.api.VSmartDownloadAPI;
import org.velvalio.vibereader.api.VSmartLoginAPI;
import org.velvalio.vibereader.api.VSmartUsersAPI;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.loginsettings.LoginSettingsDialog;
import org.velvalio.vsmart.module.loginsettings.LoginSettingsListener;
import org.velvalio.vsmart.utility.CheckConnectionTask;

import symevia.helper.httpclienthelper.HttpClientInterface;

@SuppressLint("HandlerLeak")
public class VibeLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Counts taps on the logo, up to 6, for the hidden device-id dialog in setupViews.
     */
    private int logoClicks = 0;
    /**
     * Written by background threads (setupVSmartData, the guest thread) and read afterwards on
     * those same threads to pick the success or failure path.
     */
    private boolean success = false;
    /**
     * True only when the stored profile has both a non-null, non-empty user ID and email.
     */
    private boolean hasData = false;
    private EditText mUsernameBox;
    private EditText mPasswordBox;
    /**
     * Stays null here; this class gives it no view and no listener.
     */
    private Button skipLogin = null;

    private ServerAPI serverAPI;
    private Dialog mProgDialog;
    private VibeVSmartAPI mVSmartAPI;
    private VibeVSmartProfile mVSmartProfile;
    private VSmartLoginAPI mVSmartLoginAPI;

    private ImageView mVsmartLogo;
    private Button usePrev;
    private View buttonLine;

    private VSmartDownloadAPI mVSmartDownloadAPI;
    private VibeShelfBookListWrapper mShelfWrapper;
    private ArrayList<VibeShelfBook> mVibeShelfBooks;
    private ArrayList<VibeServerBook> mVSmartServerBooks;
    private ArrayList<DashboardModuleModel> activeModules;

    private VSmartUsersAPI mVSmartUsersAPI;
    /**
     * Passed as the string "2" to postLogActivities when a successful login is logged.
     */
    public final int SYSTEM = 2;

    private LoginSettingsDialog mLoginSettingsDialog;

    /**
     * Handles only GET_API_VERSION: the response is stored through serverAPI and a failure is
     * logged; other request codes are ignored.
     */
    private HttpClientInterface userAPIHTTPInterface = new HttpClientInterface() {
        @Override
        public void onHttpClientResponse(int requestCode, JSONObject response) {
            if (requestCode == ServerAPI.GET_API_VERSION) {
                serverAPI.saveApiVersion(response);
            }
        }

        @Override
        public void onHttpClientErrorException(int requestCode, Exception e) {
            if (requestCode == ServerAPI.GET_API_VERSION) {
                Log.e("TEST", "Cannot get API Version!");
            }
        }

        @Override
        public void onBeforeExecute(int i) {

        }

        @Override
        public void onAfterExecute(int i) {

        }
    };

    /**
     * Message codes that loginToVSmartHandler handles; MSG_CONNECTED falls through to the default
     * case and does nothing.
     */
    public static final int MSG_LOGIN_SUCCESS = 0;
    public static final int MSG_LOGIN_FAILED = 1;
    public static final int MSG_CONNECTED = 2;

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread even when a worker thread sends the message; this lets the guest login touch views
     * and dialogs safely.
     */
    private Handler loginToVSmartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    Log.d("TEST", "********** LOGIN SUCCESS **********");
                    // Mirrors LoginTask.onPostExecute: it marks a previous login, hides the
                    // progress dialog, makes sure the user's book directory exists, then leaves
                    // for the dashboard.
                    mVSmartProfile.setPreviousLogin(true);
                    VibeGUIUtility.hideProgressDialog(VibeLoginActivity.this);
                    VibeFileManager.createUserBookDirectory(VibeLoginActivity.this, mVSmartProfile.getUName());
                    startDashBoardActivity();
                    break;
                case MSG_LOGIN_FAILED:
                    Log.d("TEST", "********** LOGIN FAILED **********");
                    VibeGUIUtility.hideProgressDialog(VibeLoginActivity.this);
                    VibeGUIUtility.showDialog(VibeLoginActivity.this, getString(R.string.error_login_title), mVSmartLoginAPI.getErrorMessage());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any exception while inflating the layout or wiring data and views is logged and closes the
     * activity instead of leaving a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.login);
            // setupData must come first, because setupViews reads mVSmartProfile and uses the API
            // helpers it creates.
            setupData();
            setupViews();
        } catch (Exception e) {
            Log.d("TEST", "Error in Login Activity");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The static connection status is set only when it is still null, so a value left by an
     * earlier instance in the same process is kept.
     */
    private void setupData() {
        if (mConnectionStatus == null) {
            mConnectionStatus = ConnectionStatus.NOT_CONNECTED;
        }

        // The caller may pass a shelf list; without one, an empty list is used and mShelfWrapper
        // stays null until a server sync builds it.
        mShelfWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
        if (mShelfWrapper != null) {
            mVibeShelfBooks = mShelfWrapper.getBookList();
        } else {
            mVibeShelfBooks = new ArrayList<VibeShelfBook>();
        }

        // Every API helper below shares this one profile instance, so values any of them save
        // through it are visible to the others.
        mVSmartProfile = new VibeVSmartProfile(this);
        serverAPI = new ServerAPI(this, mVSmartProfile, userAPIHTTPInterface);
        mVSmartAPI = new VibeVSmartAPI(this, mVSmartProfile);
        mVSmartLoginAPI = new VSmartLoginAPI(this, mVSmartProfile);
        mVSmartDownloadAPI = new VSmartDownloadAPI(this, mVSmartProfile);
        mVSmartUsersAPI = new VSmartUsersAPI(this);

        String userId = mVSmartProfile.getUserID();
        String email = mVSmartProfile.getEmail();

        hasData = userId != null && email != null && !userId.isEmpty() && !email.isEmpty();
    }

    /**
     * Uses the shorter screen side as the reference width, so guest buttons keep the same size in
     * portrait and landscape; for example, on a 1080x1920 screen the width is 1080 and each guest
     * button is 216px wide.
     */
    private void setupViews() {
        int width = VibeGUIUtility.getScreenWidth(this);
        int height = VibeGUIUtility.getScreenHeight(this);
        if (width > height)
            width = height;

        logoClicks = 0;
        mVsmartLogo = (ImageView) findViewById(R.id.loging_page_logo);
        mVsmartLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps 1 to 6 only raise the counter from 0 to 6; the seventh tap and every tap
                // after it open the device-id dialog, because the counter is never reset here.
                if (logoClicks >= 6) {
                    showDeviceId();
                } else {
                    logoClicks++;
                }
            }
        });

        mUsernameBox = (EditText) findViewById(R.id.login_page_username);
        mUsernameBox.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_username), null);

        // Prefills the username field with the saved email, when there is one, so a returning user
        // only types the password.
        if (mVSmartProfile.getEmail() != null && mVSmartProfile.getEmail().length() != 0) {
            mUsernameBox.setText(mVSmartProfile.getEmail());
        }

        mPasswordBox = (EditText) findViewById(R.id.login_page_password);
        mPasswordBox.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_password), null);
        mPasswordBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard starts the same login as the sign-in button;
                // returning false lets the default editor action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginToVSmart();
                }
                return false;
            }
        });

        CheckBox showPwd = (CheckBox) findViewById(R.id.login_page_show_pword);
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation method shows the password as plain text, and unchecking
                // puts masking back.
                if (buttonView.isChecked()) {
                    mPasswordBox.setTransformationMethod(null);
                } else {
                    mPasswordBox.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        // The sign-in button, both guest links and the use-previous button all route to this
        // activity's onClick, which chooses what to do by view ID.
        findViewById(R.id.login_page_sign_in_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.login_page_sign_up_link)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.login_page_forgot_pw_link)).setMovementMethod(LinkMovementMethod.getInstance());

        // GUEST BUTTONS
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) (width * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView guestStudent = (TextView) findViewById(R.id.login_page_guest_student);
        guestStudent.setLayoutParams(layoutParam);
        guestStudent.setMovementMethod(LinkMovementMethod.getInstance());
        guestStudent.setOnClickListener(this);

        TextView guestTeacher = (TextView) findViewById(R.id.login_page_guest_teacher);
        guestTeacher.setLayoutParams(layoutParam);
        guestTeacher.setMovementMethod(LinkMovementMethod.getInstance());
        guestTeacher.setOnClickListener(this);


        Button loginSettings = (Button) findViewById(R.id.login_settings_button);
        loginSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings dialog prefilled with the current school code, domain, API
                // and book base URLs.
                mLoginSettingsDialog.show(VibeConstants.getSchoolCodeSettings(VibeLoginActivity.this),
                        VibeConstants.getDomainBaseURL(VibeLoginActivity.this),
                        VibeConstants.getAPIBaseURL(VibeLoginActivity.this),
                        VibeConstants.getBookBaseURL(VibeLoginActivity.this));
            }
        });

        // Its visibility is set later by TrySetUserPreview, after the connection check.
        usePrev = (Button) findViewById(R.id.login_page_use_prev_data);
        usePrev.setTypeface(VibeFont.getBoldTypeFace(this));
        usePrev.setOnClickListener(this);

        setUserPreview();

        // Fallback values shown in the version label if the version name or package info lookup
        // throws.
        String version = "1.0";
        int build = 2013;
        try {
            version = VibeConstants.getVersionName(this);
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            build = pkgInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView versionDisplay = (TextView) findViewById(R.id.login_page_version);
        versionDisplay.setTypeface(VibeFont.getNormalTypeFace(this));
        versionDisplay.setText(getString(R.string.label_version) + " " + version + " | " + getString(R.string.label_build) + " " + build);

        LoginSettingsListener loginSettingsListener = new LoginSettingsListener() {
            @Override
            public void onCancel() {
                mLoginSettingsDialog.dismiss();
            }

            // Saves all four settings from the dialog, then requests the API version again;
            // userAPIHTTPInterface stores the response.
            @Override
            public void onSave() {
                mLoginSettingsDialog.dismiss();
                mVSmartAPI.saveSchoolCodeSetting(mLoginSettingsDialog.getSchoolCodeSettings());
                mVSmartAPI.saveDomainBaseURL(mLoginSettingsDialog.getDomainUrl());
                mVSmartAPI.saveApiBaseURL(mLoginSettingsDialog.getApiServiceUrl());
                mVSmartAPI.saveBookBaseURL(mLoginSettingsDialog.getBookServiceUrl());

                serverAPI.getApiVersion();
            }

            @Override
            public void onReset() {
                mLoginSettingsDialog.reset();
            }
        };

        // Created after the settings button listener is set, but that listener only reads this
        // field when tapped, which is after setupViews has finished.
        mLoginSettingsDialog = new LoginSettingsDialog(this, loginSettingsListener);

        // Shows the settings dialog on the first launch only, then saves the flag as false so
        // later launches skip it.
        if (VibeConstants.isLoginSettingsFirstShown(this)) {
            mLoginSettingsDialog.show();
            mVSmartAPI.saveLoginSettingsFirstShown(false);
        }
    }

    /**
     * Lets the user edit the domain, API and book base URLs directly; Save persists all three and
     * refetches the API version, Reset only refills the fields without saving, and Cancel drops
     * any edits.
     */
    private void showBaseURLUpdate() {
        final VibeDialog dialog = new VibeDialog(this);
        ScrollView layout = new ScrollView(this);
        dialog.setTitleText("Change Base URL");
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(infService);
        View view = inflater.inflate(R.layout.base_url_dialog, null);
        // The fresh ScrollView has no children yet, so removeAllViews does nothing before the
        // inflated form is added.
        layout.removeAllViews();
        layout.addView(view);

        TextView lblDomainUrl = (TextView) view.findViewById(R.id.dialog_lbl_domain_url);
        lblDomainUrl.setText(R.string.title_edit_domain_url);
        lblDomainUrl.setTypeface(VibeFont.getBoldTypeFace(this));

        TextView lblApiUrl = (TextView) view.findViewById(R.id.dialog_lbl_api_url);
        lblApiUrl.setText(R.string.title_edit_api_url);
        lblApiUrl.setTypeface(VibeFont.getBoldTypeFace(this));

        TextView lblBookUrl = (TextView) view.findViewById(R.id.dialog_lbl_api_book);
        lblBookUrl.setText(R.string.title_edit_book_url);
        lblBookUrl.setTypeface(VibeFont.getBoldTypeFace(this));

        final EditText domainIpBox = (EditText) view.findViewById(R.id.dialog_box_domain_url);
        domainIpBox.setText(VibeConstants.getDomainBaseURL(this));
        domainIpBox.setTypeface(VibeFont.getNormalTypeFace(this));

        final EditText apiIpBox = (EditText) view.findViewById(R.id.dialog_box_api_url);
        apiIpBox.setText(VibeConstants.getAPIBaseURL(this));
        apiIpBox.setTypeface(VibeFont.getNormalTypeFace(this));

        final EditText bookIpBox = (EditText) view.findViewById(R.id.dialog_box_api_book);
        bookIpBox.setText(VibeConstants.getBookBaseURL(this));
        bookIpBox.setTypeface(VibeFont.getNormalTypeFace(this));

        dialog.setBody(layout);

        dialog.setLeftBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVSmartAPI.saveDomainBaseURL(domainIpBox.getText().toString());
                mVSmartAPI.saveApiBaseURL(apiIpBox.getText().toString());
                mVSmartAPI.saveBookBaseURL(bookIpBox.getText().toString());
                serverAPI.getApiVersion();
                dialog.dismiss();
            }
        });

        dialog.setMidBtn(getString(R.string.button_reset), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These defaults are only placed in the fields; nothing is stored until Save is
                // pressed.
                domainIpBox.setText("http://www.school-portal.example");
                apiIpBox.setText("http://api.school-portal.example");
                bookIpBox.setText("http://oauth.school-portal.example");
            }
        });

        dialog.setRightBtn(getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a button-less dialog showing the profile's device ID, reached through the hidden
     * logo-tap gesture.
     */
    private void showDeviceId() {
        final VibeDialog dialog = new VibeDialog(this);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        layout.setLayoutParams(layoutParams);

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;
        textViewParams.setMargins(10, 10, 10, 10);

        textView.setPadding(10, 10, 10, 10);
        textView.setLayoutParams(textViewParams);
        textView.setTypeface(VibeFont.getBoldTypeFace(this));
        layout.addView(textView);

        textView.setText(mVSmartProfile.getDeviceID());

        dialog.setTitleText("Device Id");
        dialog.setBody(layout);
        dialog.hideButtons();
        dialog.show();
    }

    /**
     * Dispatches by view ID; the skip-login case opens the bookshelf as a guest without any server
     * login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_page_use_prev_data:
                startDashBoardActivity();
                break;
            case R.id.login_page_sign_in_button:
                loginToVSmart();
                break;
            case R.id.login_page_guest_student:
                loginAsGuest("student");
                break;
            case R.id.login_page_guest_teacher:
                loginAsGuest("teacher");
                break;
            case R.id.login_page_use_skip_login:
                startTextbooksModule();
                break;
        }
    }

    // START DASHBOARD ACTIVITY
    private void startDashBoardActivity() {
        // Resets the selected module to 0 before the home screen opens.
        mVSmartProfile.setModuleId(0);

        // POST LOGIN ACTIVITY
        mVSmartAPI.postLogActivities(mVSmartProfile.getUserID(), String.valueOf(SYSTEM), "Login successful via Android Device");

        Intent intent = new Intent(this, VSmartHomeActivity.class);
        // The wrapper may be null when no shelf list came in the intent and no server sync has
        // built one.
        intent.putExtra("shelf_booklist_wrapper", mShelfWrapper);
        startActivity(intent);
        // Finishing the activity keeps the back button from returning to the login screen; the
        // fade transition is applied after the switch.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    // PERMISSIONS

    private void loginToVSmart() {
        String username = mUsernameBox.getText().toString();
        String password = mPasswordBox.getText().toString();

        if (username.length() != 0 && password.length() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When Android asks for a rationale, a dialog explains the need and can open
                    // this app's details page in system settings; no permission request is made on
                    // this path.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(VibeLoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Explain why the permission is needed and offer the app settings
                        final VibeDialog dialog = new VibeDialog(this);
                        dialog.setTitleText(getString(R.string.set_permissions));
                        dialog.setMessageText(getString(R.string.set_permissions_message_storage));
                        dialog.setNegativeBtn(getString(R.string.goto_settings), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        dialog.setPositiveBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(VibeLoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, VibeConstants.WRITE_STORAGE);
                    }
                } else if (!Settings.System.canWrite(this)) {
                    final VibeDialog dialog = new VibeDialog(this);
                    dialog.setTitleText(getString(R.string.set_permissions));
                    dialog.setMessageText(getString(R.string.set_permissions_message_system));
                    dialog.setNegativeBtn(getString(R.string.goto_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            startActivity(settingsIntent);
                        }
                    });
                    dialog.setPositiveBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Runs only once both permissions are in place.
                    new TryLoginTask().execute(this);
                }
            } else {
                new TryLoginTask().execute(this);
            }
        } else {
            // Empty username or password never reaches the network.
            showMessageDialog(getString(R.string.error_empty_field_title), getString(R.string.error_empty_field_message));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case VibeConstants.WRITE_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // permissions is denied
                    final VibeDialog demoDialog = new VibeDialog(this);
                    demoDialog.setTitleText(getString(R.string.set_permissions));
                    demoDialog.setMessageText(getString(R.string.set_permissions_message_storage));
                    demoDialog.setPositiveBtn(getString(R.string.goto_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            demoDialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    demoDialog.setNegativeBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            demoDialog.dismiss();
                        }
                    });
                    demoDialog.show();
                }
                return;
        }
    }

    //****** Enum declaration: Connection Status
    public enum ConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    //****** Static Variable: Connection Status
    public static ConnectionStatus mConnectionStatus;

    /**
     * Guest login for the given position runs on a worker thread; the online check happens first
     * so no progress dialog is shown when offline.
     */
    private void loginAsGuest(final String position) {
        if (VibeConnectionUtility.isOnline(this)) {
            VibeGUIUtility.showProgressDialog(this, getResources().getString(R.string.status_logging_in));

            new Thread() {
                public void run() {
                    try {
                        // Network login and client-data setup must run off the UI thread; results
                        // reach the UI only through the handler.
                        success = mVSmartLoginAPI.loginAsGuest(position);
                        if (success) {
                            setupClientData();
                            loginToVSmartHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                        } else {
                            loginToVSmartHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception is turned into the failure message, so the progress dialog
                        // is always hidden.
                        loginToVSmartHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                }
            }.start();
        } else {
            VibeGUIUtility.showDialog(this, getString(R.string.error_no_connection_title), getString(R.string.error_no_connection_message_for_download));
        }
    }

    /**
     * Reads the current field text and stores the login outcome in success; it must run on a
     * background thread because it makes a network login call.
     */
    private void setupVSmartData() {
        String username = mUsernameBox.getText().toString();
        String password = mPasswordBox.getText().toString();

        success = mVSmartLoginAPI.login(username, password);
        Log.d("TEST", "---- login: " + success);
    }

    /**
     * Opens the reader database, syncs files from the shared reader directory, then from the
     * user's hidden subdirectory (for example "<reader dir>/.alice/" for user name "alice"),
     * reconciles the two, and closes the database.
     */
    private void setupLocalBooks() {
        VibeReaderDB.openDatabase();
        Log.d("TEST", "---------- sync vibereader directory ---------");
        VibeFileManager.syncFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, false, 0);

        Log.d("TEST", "---------- sync user's directory ---------");
        VibeFileManager.syncUserFilesToDatabase(this, (VibeConstants.VIBE_READER_DIRECTORY + "/." + mVSmartProfile.getUName() + "/"), false);
        VibeFileManager.updateDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, (VibeConstants.VIBE_READER_DIRECTORY + "/." + mVSmartProfile.getUName() + "/"));
        VibeReaderDB.closeDatabase();
    }

    /**
     * Gets an auth token with the stored email and password; only when a token comes back does it
     * bind the device, save the bind result and fetch the user info with that token.
     */
    private void setupClientData() {
        String authToken = mVSmartDownloadAPI.getAuthToken(mVSmartProfile.getEmail(), mVSmartProfile.getPassword());

        // BIND DEVICE ID TO USERNAME AND PASSWORD
        if (authToken != null) {
            boolean isBinded = mVSmartDownloadAPI.bindDevice();
            Log.d("TEST", "---> bind device: " + isBinded);
            mVSmartProfile.setDeviceBinded(isBinded);
            mVSmartDownloadAPI.getAuthUserInfo(authToken);
        }
    }

    /**
     * Merges the server book list into the local shelf database: each server book matched locally
     * is marked DOWNLOADED, and each unmatched one is inserted as a new shelf book. The user ID
     * must be a numeric string, or parseInt throws.
     */
    private void setupVSmartServerBooks() {
        mVSmartServerBooks = mVSmartDownloadAPI.getBookList();
        Log.d("TEST", "***** server books: " + mVSmartServerBooks.size());

        VibeShelfBookDB.openDatabase();
        mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mVSmartProfile.getUserID()));
        VibeShelfBookDB.closeDatabase();
        Log.d("TEST", "***** 1shelf books: " + mVibeShelfBooks.size());

        if (mVSmartServerBooks != null) {
            int added = 0;
            // Example: with 3 server books and 1 of them already on the shelf, that one is marked
            // DOWNLOADED, 2 rows are inserted, and added ends at 2.
            for (int i = 0; i < mVSmartServerBooks.size(); i++) {
                VibeServerBook serverBook = mVSmartServerBooks.get(i);
                boolean exist = false;

                for (VibeShelfBook shelfBook : mVibeShelfBooks) {
                    // Matches by UUID when the shelf book has one, and falls back to a
                    // case-insensitive formatted-title match otherwise; exist only holds the
                    // result for the current shelf book, and the loop breaks at the first match.
                    if (!shelfBook.getBookUUID().isEmpty()) {
                        exist = serverBook.getBookUUID().equalsIgnoreCase(shelfBook.getBookUUID());
                    } else {
                        exist = serverBook.getFormattedTitle().equalsIgnoreCase(shelfBook.getFormattedTitle());
                    }
                    if (exist) {
                        serverBook.setStatus(VibeServerBook.Status.DOWNLOADED);
                        break;
                    }
                }

                if (!exist) {
                    VibeShelfBook newShelfBook = new VibeShelfBook(
                            serverBook.getBookId(),
                            serverBook.getFileName(this, serverBook.getContentType().equalsIgnoreCase("pdf")),
                            serverBook.getTitle(),
                            serverBook.getAuthor(),
                            serverBook.getPublisher(),
                            serverBook.getFileSize(),
                            null,
                            null,
                            -1,
                            -1,
                            -1,
                            -1,
                            1,
                            serverBook.getContentType().equalsIgnoreCase("pdf") ? 1 : 0,
                            serverBook.getBookUUID(),
                            serverBook.getSKU(),
                            serverBook.getRevision(),
                            serverBook.getCover(),
                            0,
                            serverBook.getBookCategory(),
                            0
                    );
                    // The database is opened and closed around each insert, so each one stands
                    // alone.
                    VibeShelfBookDB.openDatabase();
                    VibeShelfBookDB.insertShelfBook(this, newShelfBook, Integer.parseInt(mVSmartProfile.getUserID()));
                    VibeShelfBookDB.closeDatabase();
                    added++;
                }
            }

            Log.d("TEST", "***** added books: " + added);
            VibeShelfBookDB.openDatabase();
            // Reloads the shelf after the inserts so the wrapper handed to the dashboard includes
            // the new rows.
            mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mVSmartProfile.getUserID()));
            VibeShelfBookDB.closeDatabase();
            mShelfWrapper = new VibeShelfBookListWrapper(mVibeShelfBooks);
            Log.d("TEST", "***** 2shelf books: " + mVibeShelfBooks.size());
        } else {
            Log.d("TEST", "***** Server books = NULL *****");
        }
    }

    /**
     * Fetches the default avatars on a worker thread and only logs how many came back; the caller
     * does not wait for it to finish.
     */
    private void setupVSmartDefaultAvatars() {
        new Thread() {
            @Override
            public void run() {
                Log.d("TEST", "***** default avatars download START *****");
                Log.d("TEST", "++++++++++ default avatars: " + mVSmartUsersAPI.getDefaultAvatars().size());
                Log.d("TEST", "***** default avatars download FINISH *****");
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver registered in onResume; the two calls must stay paired, or
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        // Each resume re-registers for connectivity broadcasts and requests the API version again.
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
        serverAPI.getApiVersion();
    }


    /**
     * On every connectivity broadcast it reruns the connection check that decides whether the
     * use-previous button is visible.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUserPreview();
        }
    };

    /**
     * Starts TrySetUserPreview, passing this activity to the connection check.
     */
    public void setUserPreview() {
        new TrySetUserPreview().execute(this);
    }


    private class setUserPreview extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            return true;
        }
    }

    /**
     * A false result is the case TryLoginTask treats as having no connection; then the
     * use-previous button is shown only if the profile has a previous login, and in every other
     * case it is hidden. The null checks cover results that arrive before the button is found.
     */
    private class TrySetUserPreview extends CheckConnectionTask {
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                if (mVSmartProfile.hasPreviousLogin()) {
                    if (usePrev != null) {
                        usePrev.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (usePrev != null) {
                        usePrev.setVisibility(View.GONE);
                    }
                }
            } else {
                if (usePrev != null) {
                    usePrev.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Expects exactly one parameter and calls getApiVersion only when it is true; it always
     * returns true.
     */
    private class GetApiVersionTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            Boolean result = true;
            if (params[0]) {
                serverAPI.getApiVersion();
            }
            return result;
        }
    }

    /**
     * Passes the connection check result straight on, so the API version is requested only when
     * the check returns true.
     */
    private class TryGetApiVersion extends CheckConnectionTask {
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            new GetApiVersionTask().execute(result);
        }
    }


    /**
     * Shows a dialog with one dismiss button; the listener closes it only when the click comes
     * from the neutral button ID.
     */
    private void showMessageDialog(String title, String message) {
        final VibeDialog dialog = new VibeDialog(this);

        dialog.setTitleText(title);
        dialog.setMessageText(message);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_btn_neutral) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setNeutralBtn(getString(R.string.button_dismiss), listener);
        dialog.show();
    }

    /**
     * Builds a title-less progress dialog with a transparent background; it cannot be cancelled,
     * so the user cannot dismiss it while login runs, and a failing show is only logged.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.progress_dialog, null);

        mProgDialog = new Dialog(this);

        mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mProgDialog.setContentView(v);

        TextView msg = (TextView) mProgDialog.findViewById(R.id.dialog_message);
        msg.setText(getResources().getString(R.string.status_logging_in));
        mProgDialog.setCancelable(false);
        try {
            mProgDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after dismissing, so repeat calls and calls with no dialog open do nothing.
     */
    private void hideLoadingDialog() {
        if (mProgDialog != null) {
            mProgDialog.dismiss();
            mProgDialog = null;
        }
    }

    /**
     * The progress dialog appears before the connection check starts; on success it stays up
     * through LoginTask, which hides it, and on failure it is hidden here before the no-connection
     * dialog.
     */
    private class TryLoginTask extends CheckConnectionTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Login starts only after the connection check returns true, so no credentials are
                // sent when offline.
                new LoginTask().execute("");
            } else {
                hideLoadingDialog();
                VibeGUIUtility.showDialog(VibeLoginActivity.this, getString(R.string.error_no_connection_title), getString(R.string.error_no_connection_message_for_download));
            }
        }
    }

    /**
     * Runs the credential login in the background and, on success, sets up the client data and
     * moves local books into the user's directory; any exception counts as failure.
     */
    private class LoginTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                setupVSmartData();
                if (success) {
                    setupClientData();

                    // MOVE LOCAL BOOKS TO CLIENT'S DIRECTORY
                    VibeVSmartProfile profile = new VibeVSmartProfile(getApplicationContext());
                    VibeFileUtility.moveBooks(profile.getUName(), profile.getUserID());
                    Log.d("TEST", "USER: " + profile.getPosition());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading dialog is hidden before either outcome so it never stays on top of the
            // next dialog or screen.
            hideLoadingDialog();
            if (result) {
                Log.d("TEST", "********** LOGIN SUCCESS **********");
                mVSmartProfile.setPreviousLogin(true);
                VibeFileManager.createUserBookDirectory(VibeLoginActivity.this, mVSmartProfile.getUName());
                startDashBoardActivity();
            } else {
                Log.d("TEST", "********** LOGIN FAILED **********");
                // The failure dialog shows whatever error message the login API holds, including
                // after an exception.
                showMessageDialog(getString(R.string.error_login_title), mVSmartLoginAPI.getErrorMessage());
            }
        }
    }

    /**
     * Skips the server and saves the literal user name "guest" and user ID "-2" before opening the
     * bookshelf, so the guest book directory is created under that name.
     */
    private void startTextbooksModule() {
        if (mVSmartProfile == null) {
            mVSmartProfile = new VibeVSmartProfile(this);
        }
        mVSmartProfile.saveUName("guest");
        mVSmartProfile.saveUserID("-2");

        VibeFileManager.createUserBookDirectory(this, mVSmartProfile.getUName());
        Intent intent = new Intent(this, VibeBookshelfActivity.class);
        intent.putExtra("shelf_booklist_wrapper", mShelfWrapper);
        startActivity(intent);
        // Finishing here keeps back navigation from returning to the login screen, as in
        // startDashBoardActivity.
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
