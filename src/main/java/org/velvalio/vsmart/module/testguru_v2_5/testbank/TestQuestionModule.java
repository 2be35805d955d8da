/*
 * Shows a preview of one test's questions and lets a teacher change or publish that test. Built
 * with the two-argument constructor, the screen offers editing: removing a question, adding
 * questions from a picker dialog, and saving. Built with the no-argument constructor, it is
 * read-only and offers a menu to deploy the test, save it as a PDF, or open the test editor.
 * setupData reads the test from the fragment arguments and builds the API client, the quick-action
 * menu and the socket handler; setupViews then builds the header, the preview handler and two
 * section dialogs. Every server reply arrives in one callback object that branches on the request
 * type. The question list of mTest is changed in place and is what updateTest sends; the socket
 * runs from onResume to onPause and receives the process ID of a PDF request.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.TestAssignQuestionList;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Receives menu choices from the quick-action handler (deploy, save to PDF, edit) and
 * confirmations from the section dialogs through onDeployTest and onSaveToPDF.
 */
public class TestQuestionModule extends VSmartModule implements TestQuestionModuleQuickActionHandler.VSmartSocStreamQuickActionClickListener, SectionListDialog.SectionDialogListener {

    /**
     * Built in setupData; its third argument is true only when the test's approve status is 1.
     */
    private TestQuestionModuleQuickActionHandler mQuickAction;
    private TestQuestionModuleListener mListener;
    /**
     * Comes from the "test_item" argument. Removal and assignment change its question list
     * directly, and updateTest serializes that list for the server.
     */
    private TestModel mTest;
    private TestQuestionPreviewHandler mHandler;
    /**
     * Both dialogs are filled by the same GET_SECTION_LIST request; isDeployClicked decides which
     * one receives the sections and is shown.
     */
    private SectionListDialog mDeployDialog;
    private SaveToPdfDialog mSaveToPdfDialog;
    private VsmartTestGuruAPI mTestGuruAPI;
    private int mTeacherID;
    /**
     * True makes updateTest post a create request. False makes every removal or assignment post an
     * edit request at once.
     */
    private Boolean isFromCreate = false;
    /**
     * The no-argument constructor sets this false, which gives the read-only menu layout; the
     * two-argument constructor leaves it true, which gives the editing controls.
     */
    private Boolean canSave = true;
    /**
     * Set by the two menu handlers before the section list is requested, and read by both the
     * response callback and onAfterExecute.
     */
    private boolean isDeployClicked = false;
    /**
     * Written by the deploy response and read in onAfterExecute to decide on the success toast;
     * onDeployTest resets it before each request.
     */
    private boolean isDeploySuccess = false;
    /**
     * Set by the save button, which already navigates back, so that a failed save reply does not
     * call goBack a second time.
     */
    private boolean hasLeftScreen = false;
    /**
     * -1 means no PDF process ID was received. packageTypeId and mCourseId are assigned only in
     * startAvailableQuestions.
     */
    private int mProcessId = -1, packageTypeId, mCourseId;
    private SocketHandler mSocketHandler;
    /**
     * Handles every API request made by this screen, branching on the request type.
     * onBeforeExecute shows a progress dialog. For section list, deploy, create and edit,
     * onAfterExecute hides it. For PDF generation, this class hides it only on the failure paths.
     */
    private HttpClientInterface tgHttpClientHelper = new HttpClientInterface() {

        @Override
        public void onHttpClientResponse(int requestType, JSONObject jsonData) {
            String status;
            boolean success;

            switch (requestType) {
                case VsmartTestGuruAPI.POST_TEST_EDIT: // test edit
                    // Success means the text "SUCCESS" appears anywhere in the serialized reply,
                    // not in a particular field; the PDF branch reads _meta.status instead.
                    success = jsonData.toString().contains("SUCCESS") ? true : false;
                    Log.d("MARLOW", jsonData.toString());
                    if (success) {

                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_test_updated_success));

                        // After a successful edit, the preview is refreshed from the updated list
                        // and the remove icon is re-evaluated, which is how edit-mode removals and
                        // assignments reach the screen.
                        mHandler.setQuestions(mTest.getQuestions());
                        showHideRemoveIcon();
                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                        // When the save fails, the screen is left unless the save button has
                        // already navigated away.
                        if (!hasLeftScreen) {
                            mHomeCallback.goBack();
                        }
                    }
                    break;
                case VsmartTestGuruAPI.POST_TEST_CREATE: // test create
                    success = jsonData.toString().contains("SUCCESS") ? true : false;

                    if (success) {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_success_in_saving));
                        Bundle options = new Bundle();
                        options.putInt("folder_item_count", 0);
                        // After a successful create, this opens a fresh TestListModule with
                        // folder_item_count 0 instead of simply going back.
                        mHomeCallback.goBackTo(3, new TestListModule(), options);

                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                        if (!hasLeftScreen) {
                            mHomeCallback.goBack();
                        }
                    }
                    break;
                case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
                    try {

                        // The parsed sections go to the dialog that matches the menu item last
                        // chosen; if parsing throws, that dialog keeps its previous sections and
                        // is still shown in onAfterExecute.
                        ArrayList<SectionModel> result = mTestGuruAPI.parseSection(jsonData);
                        if (isDeployClicked) {
                            mDeployDialog.setSections(result);
                        } else mSaveToPdfDialog.setSections(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHandler.ShowToast(mContext, e.getMessage());
                        Log.d("TEST", "[TestQuestionModule] onHttpClientResponse " + "GET_SECTION_LIST: " + e.getMessage());
                    }
                    break;
                case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
                    // Stored rather than toasted here, because the success toast comes from
                    // onAfterExecute.
                    isDeploySuccess = jsonData.toString().contains("SUCCESS");
                    if (isDeploySuccess) {
                        Log.d("TEST", "[TestQuestionModule] POST_TEST_DEPLOY: [SUCCESS]" + jsonData.toString());
                    } else {
                        ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                        Log.d("TEST", "[TestQuestionModule] POST_TEST_DEPLOY: [FAIL]" + jsonData.toString());
                    }

                    break;
                case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
                    try {

                        // getJSONObject throws when _meta or records is missing; the catch below
                        // then hides the progress dialog and reports failure. A null status counts
                        // as "fail".
                        JSONObject _meta = jsonData.getJSONObject("_meta");

                        status = _meta.isNull("status") ? "fail" : _meta.getString("status");

                        if (status.equalsIgnoreCase("SUCCESS")) {

                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + jsonData.toString());
                            JSONObject records = jsonData.getJSONObject("records");

                            // process_id arrives as a string. A null value leaves -1, which skips
                            // the socket status lookup. A non-numeric value throws into the catch
                            // below.
                            mProcessId = records.isNull("process_id") ? -1 : Integer.parseInt(records.getString("process_id"));

                            if (mProcessId != -1) {
                                // Asks the socket handler for the status of the process using the
                                // user ID, device ID and test ID. A non-null result is handed
                                // straight to onProcessIdStatus; a null result ends the wait with
                                // only a log entry.
                                JSONObject resultJSON = mSocketHandler.getProcessIdStatusJSON(
                                        mProcessId,
                                        mProfilePreference.getUserID(),
                                        mProfilePreference.getDeviceID(),
                                        mTest.getId()
                                );

                                if (resultJSON != null) {
                                    mSocketHandler.onProcessIdStatus(resultJSON);

                                } else {
                                    VibeGUIUtility.hideProgressDialog(mContext);
                                    Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + " Invalid JSON data");
                                }
                            } else {
                                VibeGUIUtility.hideProgressDialog(mContext);
                                ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                            }
                        } else {
                            VibeGUIUtility.hideProgressDialog(mContext);
                            ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + jsonData.toString());
                        }

                    } catch (Exception ex) {
                        // Catches JSONException from the lookups and NumberFormatException from
                        // parsing process_id alike.
                        VibeGUIUtility.hideProgressDialog(mContext);
                        ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                        ex.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onHttpClientErrorException(int requestType, Exception exception) {
            switch (requestType) {

                // Create and edit share one error path: a toast and a hidden dialog. Unlike a
                // failed reply, an exception does not navigate back.
                case VsmartTestGuruAPI.POST_TEST_CREATE:
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    exception.printStackTrace();
                    Log.d("TEST", "[TestQuestionModule] " + "Get Section List: " + exception.getMessage());
                    break;
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                    exception.printStackTrace();
                    Log.d("TEST", "[TestQuestionModule] POST_TEST_DEPLOY: " + exception.getMessage());
                    break;
                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                    exception.printStackTrace();
                    Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: " + exception.getMessage());
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onBeforeExecute(int requestType) {
            switch (requestType) {
                // Section list, deploy and PDF show a generic loading message; create and edit
                // show a saving message.
                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                    break;
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                case VsmartTestGuruAPI.POST_TEST_CREATE:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.label_saving_in_progress));
                    break;
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                    break;
                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAfterExecute(int requestType) {
            switch (requestType) {
                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Shows the same dialog that received the sections in onHttpClientResponse,
                    // after the loading dialog is hidden.
                    if (isDeployClicked) {
                        mDeployDialog.showDialog();
                    } else mSaveToPdfDialog.showDialog();
                    break;
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Names the test in the success toast; a failed deploy was already reported in
                    // the response callback.
                    if (isDeploySuccess) {
                        ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_deploy_success) + " " + mTest.getName());
                    }
                    break;
                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    // Toasts only when the dialog reports save-to-PDF mode. This branch leaves the
                    // progress dialog alone.
                    if (mSaveToPdfDialog.isSaveToPdf()) {
                        ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_pdf_saved_playist));
                    }
                    break;
                case VsmartTestGuruAPI.POST_TEST_CREATE:
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    private Button hRemove;

    /**
     * Read-only preview: canSave false selects the menu layout, and there is no listener to notify
     * after removals.
     */
    public TestQuestionModule() {
        canSave = false;
        mListener = null;
    }

    /**
     * Editing preview: the listener receives the test after each removal, and isFromCreate chooses
     * between create and edit requests.
     */
    public TestQuestionModule(boolean isFromCreate, TestQuestionModuleListener listener) {
        mListener = listener;
        this.isFromCreate = isFromCreate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Any exception from setupData or setupViews, including the NullPointerException for a
            // missing test, is caught below, toasted, and followed by goBack.
            view = inflater.inflate(R.layout.test_guruv2_test_question_prev_module, container, false);
            setupData(savedInstanceState);
            setupViews();

            Log.d("TEST", "--------------- TestQuestionModule.onCreateView().SUCCESS");
        } catch (Exception ex) {
            Log.d("TEST", "--------------- TestQuestionModule.onCreateView().ERROR");

            ex.printStackTrace();

            // Keeps only the text after the last dot of the exception's toString, so
            // "java.lang.NullPointerException" becomes "NullPointerException".
            String[] e = ex.toString().split("\\.");
            String message = e[e.length - 1];

            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + message + "]");
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Requires a parcelable "test_item" argument. Without it, the thrown exception is handled
        // in onCreateView, which leaves the screen.
        mTest = getArguments().getParcelable("test_item");
        if (mTest == null){
            throw new NullPointerException();
        }

        mTestGuruAPI = new VsmartTestGuruAPI(mContext, tgHttpClientHelper);
        mQuickAction = new TestQuestionModuleQuickActionHandler(mContext, this, mTest.getApproveStatus() == 1);
        // parseInt throws on a non-numeric user ID, and onCreateView handles it like any other
        // setup failure.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());

        int mScreenWidth = VibeGUIUtility.getScreenWidth(mContext);
        // Built here but connected only in onResume.
        mSocketHandler = new SocketHandler(mContext, mScreenWidth);
    }

    @Override
    protected void setupViews() {
        setupHeaders();

        // setupHeaders runs first and registers listeners that read mHandler, but they run only on
        // clicks, after this assignment.
        mHandler = new TestQuestionPreviewHandler(view, mContext, mTest.getQuestions());

        int mScreenWidth = VibeGUIUtility.getScreenWidth(mContext);
        // The value from getScreenWidth goes through getPXfromDP and is used as the width of both
        // dialogs.
        int width = VibeGUIUtility.getPXfromDP(mContext, mScreenWidth);
        // Both dialogs start with no sections; they are filled when GET_SECTION_LIST returns.
        mDeployDialog = new SectionListDialog(mContext, new ArrayList<SectionModel>(), this, width);
        mSaveToPdfDialog = new SaveToPdfDialog(mContext, new ArrayList<SectionModel>(), this, width);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        mHomeCallback.hideProfileInfo();
        // The socket runs only between resume and pause, so PDF status can reach the socket
        // handler only while the screen is in the foreground.
        mSocketHandler.startSocket();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSocketHandler.disconnectSocket();
    }

    @SuppressLint("NewApi")
    private void setupHeaders() {
        TestGuruSharedPreference testSharedPref = new TestGuruSharedPreference(mContext);
        // The image URL is the domain base URL, a slash, and the path stored in the preferences.
        String imgCourse = testSharedPref.getTestGuruPackageImageUrl();
        String title = testSharedPref.getTestGuruPackageName();

        ImageView imvImage = (ImageView)view.findViewById(R.id.imvPackageImg);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvPackageName);
        LinearLayout layoutHeader = (LinearLayout)view.findViewById(R.id.course_list_header);

        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTitle.setText(title);
        int mFontSize = 14;
        tvTitle.setTextSize(mFontSize);

        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) + "/" + imgCourse)
                .into(imvImage);
        int color = mContext.getResources().getColor(R.color.color_white);
        layoutHeader.setBackgroundColor(color);

        TextView header_title = (TextView) view.findViewById(R.id.header_title);
        Button header_back = (Button) view.findViewById(R.id.header_back);
        Drawable d = mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_menu_toggle);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is given a 25x30
        // box starting 5 pixels in.
        d.setBounds(5, 0, 30, 30);
        header_back.setCompoundDrawablePadding(30);
        header_back.setCompoundDrawables(d, null, null, null);
        header_back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // test_name is optional; without it the header title keeps its layout text.
        if (getArguments().containsKey("test_name")) {
            header_title.setText(getArguments().getString("test_name"));
        }
        header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        header_back.setText("");

        // The same header button serves as the menu button in read-only mode and as the delete
        // button in editing mode.
        hRemove = (Button) view.findViewById(R.id.header_btn2);
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        Button btnAddQuestion = (Button)view.findViewById(R.id.btn_add_question);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        btnCancel.setText("Close Preview");

        // The read-only layout hides saving and adding, and turns hRemove into the quick-action
        // menu trigger.
        if (!canSave) {
            btnSave.setVisibility(View.GONE);
            btnAddQuestion.setVisibility(View.GONE);

            int w = 30;
            int h = 30;
            int l = 5;
            int t = 5;
            int r = 5;
            int b = 5;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(l, t, r, b);
            hRemove.setBackground(mContext.getResources().getDrawable(R.drawable.btn_menu));
            hRemove.setLayoutParams(params);
            hRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuClicked(view);
                }
            });
        } else {
            int w = 30;
            int h = 30;
            int l = 5;
            int t = 5;
            int r = 5;
            int b = 5;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(l, t, r, b);
            hRemove.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_delete_white));
            hRemove.setLayoutParams(params);
            hRemove.setOnClickListener(new View.OnClickListener() {
                FlatDialog dialog;

                @Override
                public void onClick(View view) {
                    // Asks for confirmation, showing the selected question's name in bold through
                    // the message's <b> tags.
                    dialog = new FlatDialog(mContext, "", mContext.getResources().getString(R.string.msg_do_you_want_to_remove) + " <b>" + mHandler.getSelectedQuestion().getName() + "</b>?", "YES", "NO", new FlatDialog.FlatDialogListener() {
                        @Override
                        public void onPositiveOnClick() {
                            // Removes by the handler's current index. In edit mode, the preview
                            // refreshes only when the edit reply succeeds; in create mode, it
                            // refreshes at once.
                            mTest.getQuestions().remove(mHandler.getIndex());
                            if (!isFromCreate) {
                                updateTest();
                            } else {
                                mHandler.setQuestions(mTest.getQuestions());
                            }
                            // Hides the button when one question is left, so this button cannot
                            // remove the last remaining question.
                            showHideRemoveIcon();
                            dialog.dismiss();
                            if (mListener != null) {
                                mListener.onGoBack(mTest);
                            }
                        }

                        @Override
                        public void onNegativeOnClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.showDialog();
                }
            });
            btnAddQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAvailableQuestions();
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the request and leaves at once; hasLeftScreen keeps a later failure
                    // reply from calling goBack again.
                    updateTest();
                    hasLeftScreen = true;
                    mHomeCallback.goBack();
                }
            });

            // Sets the initial icon state from the starting question count.
            showHideRemoveIcon();

        }

        // header_btn1 is hidden in both modes.
        view.findViewById(R.id.header_btn1).setVisibility(View.GONE);

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button toggles the preview handler's menu instead of navigating.
                mHandler.toggleMenu();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving; changes already sent by edit-mode requests remain sent.
                mHomeCallback.goBack();
            }
        });
    }

    private void showHideRemoveIcon() {
        // With one question the button is invisible; with zero or two or more questions it is
        // visible.
        if (mTest.getQuestions().size() == 1) {
            hRemove.setVisibility(View.INVISIBLE);
        } else {
            hRemove.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request body from mTest, sending booleans as 1 or 0 and question IDs as strings
     * (IDs 12 and 40 become ["12","40"]). When online, it posts a create or an edit request
     * depending on isFromCreate; offline, it only toasts. Any exception is printed and nothing is
     * sent. Callers ignore the returned object.
     */
    private JSONObject updateTest() {
        JSONObject jTest = new JSONObject();
        try {
            jTest.put("name", mTest.getName());
            jTest.put("general_instruction", mTest.getGeneralInstruction());
            jTest.put("attempts", mTest.getAttempts());
            jTest.put("time_limit", mTest.getTimeLimit());
            jTest.put("passing_rate", mTest.getPassingRate());
            jTest.put("is_graded", mTest.isGraded() ? 1 : 0);
            // Formats the dates as abbreviated weekday, full month name, and 12-hour time with
            // AM/PM, always in English names. convertDisplayTimeToServerTime then converts the text.
            SimpleDateFormat sdf = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
            jTest.put("date_open", VibeGUIUtility.convertDisplayTimeToServerTime(sdf.format(mTest.getOpenDate())));
            // A test with no expiry sends "0" as its close date.
            jTest.put("date_close", mTest.isNoExpiry() ? "0" :
                    VibeGUIUtility.convertDisplayTimeToServerTime(sdf.format(mTest.getCloseDate())));
            jTest.put("is_shuffle_answers", mTest.isShuffleChoices() ? 1 : 0);
            jTest.put("is_shuffle_questions", mTest.isShuffleQuestions() ? 1 : 0);
            jTest.put("is_forced_complete", mTest.isForcedSubmit() ? 1 : 0);
            jTest.put("show_score", mTest.isShowScore() ? 1 : 0);
            jTest.put("show_result", mTest.isShowResult() ? 1 : 0);
            jTest.put("show_correct_answers", mTest.isShowCorrectAnswer() ? 1 : 0);
            jTest.put("show_feedbacks", mTest.isShowFeedbacks() ? 1 : 0);
            jTest.put("allow_review", mTest.isAllowReview() ? 1 : 0);
            // An empty password is put as null, and org.json removes a key that is given a null
            // value, so "password" is left out of the body.
            if (!mTest.getPassword().isEmpty()) {
                jTest.put("password", mTest.getPassword());
            } else {
                jTest.put("password", null);
            }
            jTest.put("course_period_id", mTest.getCoursePeriodId());
            jTest.put("quiz_type_id", mTest.getQuizTypeId());

            JSONArray jAquestion = new JSONArray();
            for (QuestionModel q : mTest.getQuestions()) {
                jAquestion.put(String.valueOf(q.getId()));
            }
            Log.d("TEST", "TestGuruTestCreate2 jAquestion.toString(): " + jAquestion.toString());

            jTest.put("question_ids", jAquestion);
            Log.d("TEST", "TestGuruTestCreate2 jTest.toString(): " + jTest.toString());

            if (VibeConnectionUtility.isOnline(mContext)) {
                if (isFromCreate) {
                    VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
                    // A non-numeric user ID throws here and is swallowed by the catch below, so no
                    // request is made.
                    mTestGuruAPI.postTestCreateV2(Integer.valueOf(mProfilePreference.getUserID()), jTest);
                } else {
                    VibeGUIUtility.showProgressDialog(mContext, "Please wait while updating test");
                    mTestGuruAPI.postTestEditV2(Integer.parseInt(mProfilePreference.getUserID()), jTest, mTest.getId());
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jTest;
    }

    public void startAvailableQuestions() {

        TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);
        // The package and course IDs come from the shared preferences, not from this fragment's
        // arguments.
        packageTypeId = mPref.getTestGuruPackageId();
        // This is the only place mCourseId is assigned. onSaveToPDF reads the course ID itself.
        mCourseId = mPref.getTestGuruCourseId();
        float totalPoints = getPoints();

        Bundle mBundle = new Bundle();
        mBundle.putInt("package_id", packageTypeId);
        // The picker receives the current question IDs and their point total so it can account for
        // the questions already in the test.
        mBundle.putIntegerArrayList("getSelectedIDs", getSelectedIDs());
        mBundle.putInt("course_id", mCourseId);
        mBundle.putFloat("points", totalPoints);
        TestAssignQuestionList mTestAssignQuestionListDialog = new TestAssignQuestionList(assignQuestionListener);
        mTestAssignQuestionListDialog.setArguments(mBundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removes any fragment already tagged "dialog" so that only one picker is attached; the
        // back stack entry lets Back pop the transaction.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        mTestAssignQuestionListDialog.show(ft, "dialog");
    }

    /**
     * TestAssignQuestionListener
     */
    private TestAssignQuestionList.TestAssignQuestionListListener assignQuestionListener = new TestAssignQuestionList.TestAssignQuestionListListener() {
        @Override
        public void onAssignClicked(ArrayList<QuestionModel> list, ArrayList<Integer> mAssignQuestionIds) {
            Log.d("TEST", "TestGuruTestCreate2 onAssignClicked ");

            // Add the newly marked questions to the existing list.
            for (QuestionModel mark : list) {
                // getSelectedIDs is rebuilt on each pass from the growing list, so a question
                // repeated in the incoming list is added only once.
                if (!getSelectedIDs().contains(mark.getId())) {
                    mTest.getQuestions().add(mark);
                }
            }
            Log.d("TEST", "TestGuruTestCreate2 mAssignQuestions.size(): " + mTest.getQuestions().size());

            // Remove the questions that are no longer assigned
            ArrayList<QuestionModel> removeQuestions = new ArrayList<>();
            // The questions are collected first and removed afterwards, because removing them
            // while iterating would throw ConcurrentModificationException.
            for (QuestionModel question : mTest.getQuestions()) {
                if (!mAssignQuestionIds.contains(question.getId())) {
                    removeQuestions.add(question);
                }
            }
            mTest.getQuestions().removeAll(removeQuestions);

                // In edit mode, the preview and icon are refreshed by the successful edit reply
                // rather than here.
                if (!isFromCreate) {
                    updateTest();
                } else {
                    mHandler.setQuestions(mTest.getQuestions());
                    showHideRemoveIcon();
                }
            }
        };

    private float getPoints() {
        // Sums the points of every question; a null or empty list gives 0 (points of 2 and 3.5
        // give 5.5).
        Float mPoints = 0F;

        // Total the current set of question point
        if (mTest.getQuestions() != null && mTest.getQuestions().size() > 0) {
            for (QuestionModel qM : mTest.getQuestions()) {
                mPoints += qM.getPoints();
            }
        }

        return mPoints;
    }

    /**
     * Get the IDs of the questions currently in the test.
     *
     * @return
     */
    private ArrayList<Integer> getSelectedIDs() {
        // IDs keep the order of the test's question list and may repeat if the list repeats a
        // question.
        ArrayList<Integer> selectedIDs = new ArrayList<>();

        // Current list of question
        for (QuestionModel qM : mTest.getQuestions()) {
            selectedIDs.add(qM.getId());
        }

        return selectedIDs;
    }

    private void menuClicked(View anchor) {
        // Opens the quick-action popup anchored to the menu button.
        mQuickAction.mMenuQuickAction.show(anchor);
    }

    @Override
    public void onItemMenuDeployClicked() {
        // The flag is set before the request so that the section reply fills and shows the deploy
        // dialog.
        isDeployClicked = true;
        int courseId = new TestGuruSharedPreference(mContext).getTestGuruCourseId();
        mDeployDialog.setMode(true);
        mTestGuruAPI.getSectionList(mTeacherID, mTest.getId(), courseId);
    }

    @Override
    public void onItemMenuSaveToPDFClicked() {
        // Clearing the flag sends the section reply to the save-to-PDF dialog instead.
        isDeployClicked = false;
        int courseId = new TestGuruSharedPreference(mContext).getTestGuruCourseId();
        mTestGuruAPI.getSectionList(mTeacherID, mTest.getId(), courseId);
    }

    @Override
    public void onItemMenuEditClicked() {
        // Opens the test editor with this test and with the package and course IDs from this
        // fragment's arguments; getInt gives 0 for a missing key.
        Bundle args = new Bundle();
        args.putParcelable("test_item", mTest);
        int package_id = getArguments().getInt("package_id");
        int course_id = getArguments().getInt("course_id");
        args.putInt("package_id", package_id);
        args.putInt("course_id", course_id);
        args.putString("course_name", mContext.getResources().getString(R.string.test_all));

        TestGuruTestCreate2 testGuruTestCreate2 = new TestGuruTestCreate2();
        testGuruTestCreate2.setArguments(args);
        startNewFragment(testGuruTestCreate2, null);
    }

    @Override
    public void onDeployTest(JSONObject jData) {
        if (mTest != null) {
            // Resetting the flag keeps an earlier successful deploy from producing a success toast
            // for this one.
            isDeploySuccess = false;
            mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mTest.getId());
        }
    }

    @Override
    public void onSaveToPDF(JSONObject jData, boolean sendEmail) {

        if (mTest != null) {
            // Gives the socket handler the test before the request is made, so the status handling
            // in the PDF reply has a test to work with.
            mSocketHandler.setSelectedTest(mTest);

            if (VibeConnectionUtility.isOnline(mContext)) {
                // The course ID is read from the preferences at call time. This call does not use
                // the mCourseId field.
                mTestGuruAPI.postGeneratePdf(
                        mSaveToPdfDialog.getSelectedItems(),
                        Integer.parseInt(mProfilePreference.getUserID()),
                        new TestGuruSharedPreference(mContext).getTestGuruCourseId(),
                        mTest.getId(),
                        sendEmail
                );
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Notified after each confirmed question removal, with the test whose question list has
     * already been changed.
     */
    public interface TestQuestionModuleListener {
        void onGoBack(TestModel test);
    }
}
