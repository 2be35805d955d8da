/*
 * Shows the questions of one test, taken from the fragment arguments, in a preview screen with two
 * modes: an editable mode with add, save and remove buttons, or a read-only mode whose header
 * button opens a menu for deploying, exporting to PDF or editing the test. Edits change the test's
 * question list in place. Unless the screen was opened from test creation, each edit is sent to
 * the server at once through updateTest as an edit request; from creation, the save button posts a
 * create request instead. Deploy and PDF export both fetch the section list first, and the shared
 * isDeployClicked flag decides which dialog receives and shows it. Every server reply returns
 * through tgHttpClientHelper, keyed by request code, which drives progress dialogs, toasts and
 * navigation; PDF generation may continue through the socket handler, which is started in onResume
 * and disconnected in onPause.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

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
import org.velvalio.vsmart.module.testguru_v2_1.TestAssignQuestionList;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Implements both the quick action menu callbacks and the dialog callbacks; both dialogs are built
 * in setupViews with this module as their listener.
 */
public class TestQuestionModule extends VSmartModule implements TestQuestionModuleQuickActionHandler.VSmartSocStreamQuickActionClickListener, SectionListDialog.SectionDialogListener {

    //region Members
    private int mProcessId = -1;
    /**
     * The test being previewed; its question list is the one list that adding, removing and saving
     * all change, and the one updateTest serialises.
     */
    private TestModel mTest;
    /**
     * Header button that removes the selected question in editable mode and opens the menu in
     * read-only mode; showHideRemoveIcon sets its visibility from the question count.
     */
    private Button hRemove;
    /**
     * Null when built with the no-argument constructor; otherwise told of each confirmed removal.
     */
    private TestQuestionModuleListener mListener;
    private TestQuestionModuleQuickActionHandler mQuickAction;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Created in setupData with the screen width; besides holding the socket, it builds the
     * process status request for a PDF job.
     */
    private SocketHandler mSocketHandler;
    /**
     * mCourseId is filled only by startAvailableQuestions; mTeacherID is parsed from the profile
     * user id in setupData, so a non-numeric id aborts view creation through the catch in
     * onCreateView.
     */
    private int mCourseId, mTeacherID;
    private int packageTypeId;
    /**
     * isFromCreate picks a create request over an edit request and leaves all saving to the save
     * button; canSave is false only for the no-argument constructor and selects the read-only
     * header.
     */
    private Boolean isFromCreate = false, canSave = true;
    /**
     * Set only by the save button and never cleared in this class; a successful edit response
     * leaves the screen only while it is set.
     */
    private boolean isSaveClicked = false;
    /**
     * Renders the question list and tracks the selection; its getIndex and getSelectedQuestion
     * drive removal.
     */
    private TestQuestionPreviewHandler mHandler;

    //Deploy test
    private boolean isDeployClicked = false;
    /**
     * Receives sections from the section list reply only while isDeployClicked is true; otherwise
     * they go to the PDF dialog.
     */
    private SectionListDialog mDeployDialog;

    //Save to pdf
    private SaveToPdfDialog mSaveToPdfDialog;

    // Request codes: 18 create test, 19 update test, 22 deploy test, 145 section list, 146 generate pdf
    private HttpClientInterface tgHttpClientHelper = new HttpClientInterface() {

        // Shows a progress dialog before each request: deploy, section list and PDF use the
        // loading text, create and edit use the saving text, and any other code shows nothing.
        @Override
        public void onBeforeExecute(int httpCode) {
            switch (httpCode) {
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                    break;

                case VsmartTestGuruAPI.GET_SECTION_LIST:
                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                    break;
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                case VsmartTestGuruAPI.POST_TEST_CREATE:
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.label_saving_in_progress));
                    break;
            }
        }


        // Runs after each request finishes. The deploy success toast is shown here without looking
        // at the response body, and the section list case opens whichever dialog isDeployClicked
        // points at.
        @Override
        public void onAfterExecute(int httpCode) {
            switch (httpCode) {
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_deploy_success) + " " + mTest.getName());
                    break;

                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    if (isDeployClicked) {
                        mDeployDialog.showDialog();
                    } else {
                        mSaveToPdfDialog.showDialog();
                    }
                    break;

                // For 146 the progress dialog is not hidden here; on the response path it is
                // hidden whenever no process status is followed over the socket, and on the error
                // path in onHttpClientErrorException.
                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    // The playlist toast appears only when the PDF dialog's isSaveToPdf is true.
                    if (mSaveToPdfDialog.isSaveToPdf()) {
                        ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_pdf_saved_playist));
                    }
                    break;

                case VsmartTestGuruAPI.POST_TEST_CREATE:
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;

            }
        }


        // Handles a parsed reply per request code. Create and edit count as successful when the
        // reply text contains SUCCESS anywhere; for PDF generation the _meta.status field is
        // compared instead, ignoring case.
        @Override
        public void onHttpClientResponse(int httpCode, JSONObject jObject) {

            switch (httpCode) {
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    Log.d("TEST", "[TestQuestionModule] POST_TEST_DEPLOY: [SUCCESS]" + jObject.toString());
                    break;

                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    try {
                        // On a parse failure setSections is not called, so the dialog keeps its
                        // earlier sections, and the exception message is shown as a toast.
                        ArrayList<SectionModel> sections = mTestGuruAPI.parseSection(jObject);
                        if (isDeployClicked) {
                            mDeployDialog.setSections(sections);
                        } else {
                            mSaveToPdfDialog.setSections(sections);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHandler.ShowToast(mContext, e.getMessage());
                        Log.d("TEST", "[TestQuestionModule] onHttpClientResponse GET_SECTION_LIST: " + e.getMessage());
                    }
                    break;

                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    try {

                        JSONObject jMetaData = jObject.getJSONObject("_meta");
                        // A null status counts as fail, so no process is followed and the progress
                        // dialog is hidden.
                        String mStatus = jMetaData.isNull("status") ? "fail" : jMetaData.getString("status");
                        if (mStatus.equalsIgnoreCase("SUCCESS")) {
                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + jObject.toString());
                            JSONObject jRecords = jObject.getJSONObject("records");

                            // process_id arrives as a string, for example "57" becoming 57; a
                            // missing value gives -1, which hides the progress dialog and stops. A
                            // non-numeric string throws and lands in the catch below, which also
                            // hides it.
                            mProcessId = jRecords.isNull("process_id") ? -1 : Integer.parseInt(jRecords.getString("process_id"));
                            if (mProcessId != -1) {
                                // The status request is built from the process id plus the
                                // profile's user and device ids; when it can be built it is handed
                                // to the socket handler and nothing here hides the progress
                                // dialog.
                                JSONObject json = mSocketHandler.getProcessIdStatusJSON(mProcessId, mProfilePreference.getUserID(), mProfilePreference.getDeviceID());
                                if (json != null) {
                                    mSocketHandler.onProcessIdStatus(json);
                                } else {
                                    VibeGUIUtility.hideProgressDialog(mContext);
                                    Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
                                }
                            } else {
                                VibeGUIUtility.hideProgressDialog(mContext);
                            }

                        } else {
                            VibeGUIUtility.hideProgressDialog(mContext);
                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + jObject.toString());
                        }

                    } catch (Exception e) {
                        VibeGUIUtility.hideProgressDialog(mContext);
                        e.printStackTrace();
                    }
                    break;
                case VsmartTestGuruAPI.POST_TEST_CREATE:
                    // Success calls goBackTo with 3, a new TestListModule and a folder_item_count
                    // of 0; failure calls goBack.
                    boolean isSuccessful = jObject.toString().contains("SUCCESS");
                    if (isSuccessful) {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_success_in_saving));
                        Bundle bundle = new Bundle();
                        bundle.putInt("folder_item_count", 0);
                        mHomeCallback.goBackTo(3, new TestListModule(), bundle);
                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                        mHomeCallback.goBack();
                    }
                    break;
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                    // On success the preview is reloaded from the test's current list, which
                    // already holds the change, and the remove icon is re-evaluated; the screen
                    // closes only on the save button path, so removals and assignments stay on
                    // screen.
                    boolean isSuccess = jObject.toString().contains("SUCCESS");
                    Log.d("TESTGURU", jObject.toString());
                    if (isSuccess) {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_test_updated_success));
                        mHandler.setQuestions(mTest.getQuestions());
                        showHideRemoveIcon();
                        if (isSaveClicked) {
                            mHomeCallback.goBack();
                        }

                    } else {
                        VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                        mHomeCallback.goBack();
                    }
                    break;
            }

        }//end onHttpClientResponse();

        // Each failure hides the progress dialog; deploy and PDF show a fixed toast, create and
        // edit show the failed-saving text, and a section list failure only logs, so no dialog
        // opens.
        @Override
        public void onHttpClientErrorException(int httpCode, Exception exception) {

            switch (httpCode) {
                case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                    exception.printStackTrace();
                    Log.d("TEST", "[TestQuestionModule] POST_TEST_DEPLOY: " + exception.getMessage());
                    break;

                case VsmartTestGuruAPI.GET_SECTION_LIST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    exception.printStackTrace();
                    Log.d("TEST", "[TestQuestionModule] Get Section List: " + exception.getMessage());
                    break;

                case VsmartTestGuruAPI.POST_GENERATE_PDF:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                    exception.printStackTrace();
                    Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: " + exception.getMessage());
                    break;

                case VsmartTestGuruAPI.POST_TEST_CREATE:
                case VsmartTestGuruAPI.POST_TEST_EDIT:
                    VibeGUIUtility.showToast(mContext, mContext.getString(R.string.label_failed_in_saving));
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;

            }

        }//end onHttpClientErrorException();

    };//end tgHttpClientHelper;
    /**
     * Receives the outcome of the question picker opened by startAvailableQuestions.
     */
    private TestAssignQuestionList.TestAssignQuestionListListener assignQuestionListener = new TestAssignQuestionList.TestAssignQuestionListListener() {
        // Merges picked questions into the test, then keeps only those whose id is in markedIDs.
        // Example: test ids 4 and 7, selected 7 and 9, marked 7 and 9: 9 is appended because 7 is
        // present, giving 4, 7, 9, then 4 is removed, leaving 7 and 9. In edit mode the result is
        // sent to the server at once; in create mode only the view is refreshed.
        @Override
        public void onAssignClicked(ArrayList<QuestionModel> selectedQuestion, ArrayList<Integer> markedIDs) {

            //Added
            Log.d("TEST", "TestGuruTestCreate2 onAssignClicked ");
            for (QuestionModel m : selectedQuestion) {
                // getSelectedIDs is rebuilt on each pass, so a question appended earlier in this
                // loop blocks a later duplicate of the same id.
                if (!getSelectedIDs().contains(m.getId())) {
                    mTest.getQuestions().add(m);
                }
            }
            Log.d("TEST", "TestGuruTestCreate2 mAssignQuestions.size(): " + mTest.getQuestions().size());

            //Prep for Removal
            ArrayList<QuestionModel> toBeRemoved = new ArrayList<>();
            // Removals are gathered in a separate list and applied after the loop, so the list
            // being iterated is not changed during iteration.
            for (QuestionModel m : mTest.getQuestions()) {
                if (!markedIDs.contains(m.getId())) {
                    toBeRemoved.add(m);
                }
            }

            mTest.getQuestions().removeAll(toBeRemoved);

            if (!isFromCreate) {
                updateTest();
            } else {
                mHandler.setQuestions(mTest.getQuestions());
                showHideRemoveIcon();
            }

        }
    };

    //endregion

    //region Constructors
    public TestQuestionModule() {
        // The no-argument form gives the read-only header with the menu button and no listener.
        canSave = false;
        mListener = null;
    }

    /**
     * The listener form keeps canSave true, giving the editable header with save, add and remove.
     */
    public TestQuestionModule(boolean isFromCreate, TestQuestionModuleListener listener) {
        this.mListener = listener;
        this.isFromCreate = isFromCreate;
    }
    //endregion

    //region Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception from inflation, setupData or setupViews is caught: the toast names the
        // last dot-separated part of the exception text, e.g. java.lang.NullPointerException gives
        // NullPointerException, and the module goes back.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.test_guruv2_test_question_prev_module, container, false);
            setupData(savedInstanceState);
            setupViews();
            Log.d("TEST", "--------------- TestQuestionModule.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- TestQuestionModule.onCreateView().ERROR");
            e.printStackTrace();
            String error[] = e.toString().split("\\.");
            String errorType = error[error.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorType + "]");
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    protected void setupData(Bundle b) {

        // The test must arrive under test_item; without it setupData throws, so onCreateView
        // reports the error and leaves.
        Bundle bl = getArguments();
        mTest = (TestModel) bl.getParcelable("test_item");
        if (mTest == null) {
            throw new NullPointerException();
        }

        mTestGuruAPI = new VsmartTestGuruAPI(mContext, tgHttpClientHelper);
        mQuickAction = new TestQuestionModuleQuickActionHandler(mContext, this);
        // Parsed once here and reused for both section list requests.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        int width = VibeGUIUtility.getScreenWidth(mContext);
        mSocketHandler = new SocketHandler(mContext, width);
    }

    /**
     * Must run after setupData, since the header and preview read mTest. The dialog width passes
     * the screen width through getPXfromDP; both dialogs start with empty section lists that the
     * section list reply fills later.
     */
    @Override
    protected void setupViews() {
        setupHeaders();
        mHandler = new TestQuestionPreviewHandler(view, mContext, mTest.getQuestions());

        int toPx = VibeGUIUtility.getScreenWidth(mContext);
        int width = VibeGUIUtility.getPXfromDP(mContext, toPx);

        mDeployDialog = new SectionListDialog(mContext, new ArrayList<SectionModel>(), this, width);
        mSaveToPdfDialog = new SaveToPdfDialog(mContext, new ArrayList<SectionModel>(), this, width);
    }

    //endregion

    //region Lifecycle & Private Methods
    @Override
    public void onResume() {
        // hideProfileInfo runs before super.onResume; the socket is opened on every resume to
        // receive PDF process status.
        mHomeCallback.hideProfileInfo();
        mSocketHandler.startSocket();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pairs with startSocket in onResume, so the socket is closed on every pause.
        super.onPause();
        mSocketHandler.disconnectSocket();
    }

    /**
     * Fills the package header from the test guru preferences, loads its image relative to the
     * domain base URL, and sets the title from test_name when present. Then wires hRemove by mode:
     * read-only turns it into a menu button and hides save and add; editable makes it a confirmed
     * delete and wires add and save. Close always goes back and the back button toggles the
     * preview menu.
     */
    @SuppressLint("NewApi")
    private void setupHeaders() {

        TestGuruSharedPreference sharedPreference = new TestGuruSharedPreference(mContext);
        String packageName = sharedPreference.getTestGuruPackageName();
        String packageImageUrl = sharedPreference.getTestGuruPackageImageUrl();

        ImageView packageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        LinearLayout linearLayoutHeader = (LinearLayout) view.findViewById(R.id.course_list_header);

        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        tvPackageName.setTextSize(14);


        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + packageImageUrl).into(packageImg);
        int colorBackground = mContext.getResources().getColor(R.color.color_white);
        linearLayoutHeader.setBackgroundColor(colorBackground);


        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        Button btnBackHeader = (Button) view.findViewById(R.id.header_back);
        Drawable img = mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_menu_toggle);
        // Bounds make the icon 25 by 30 pixels, since setCompoundDrawables draws with the bounds
        // already set on the drawable.
        img.setBounds(5, 0, 30, 30);
        btnBackHeader.setCompoundDrawablePadding(30);
        btnBackHeader.setCompoundDrawables(img, null, null, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnBackHeader.setLayoutParams(layoutParams);
        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        Bundle bl = getArguments();
        if (bl.containsKey("test_name")) {
            headerTitle.setText(bl.getString("test_name"));
        }

        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnBackHeader.setText("");
        hRemove = (Button) view.findViewById(R.id.header_btn2);

        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        Button btnAddQuestion = (Button) view.findViewById(R.id.btn_add_question);

        Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
        btnClose.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        btnClose.setText("Close Preview");

        if (!canSave) {
            btnSave.setVisibility(View.GONE);
            btnAddQuestion.setVisibility(View.GONE);

            LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(30, 30);
            btnLP.setMargins(5, 5, 5, 5);
            hRemove.setBackground(mContext.getResources().getDrawable(R.drawable.btn_menu));
            hRemove.setLayoutParams(btnLP);
            hRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClicked(v);
                }
            });
        } else {
            LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(30, 30);
            btnLP.setMargins(5, 5, 5, 5);
            hRemove.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_delete_white));
            hRemove.setLayoutParams(btnLP);

            hRemove.setOnClickListener(new View.OnClickListener() {
                FlatDialog dialog;

                @Override
                public void onClick(View v) {

                    // The question named in the prompt and the one removed both come from the
                    // preview handler's current selection.
                    dialog = new FlatDialog(mContext,"",mContext.getResources().getString(R.string.msg_do_you_want_to_remove) + " <b>" + mHandler.getSelectedQuestion().getName()+"</b>?",
                            "YES","NO",new FlatDialog.FlatDialogListener() {
                        @Override
                        public void onPositiveOnClick() {
                            // Removing by the handler's index changes mTest directly; in edit mode
                            // updateTest then posts the whole list and the preview refreshes when
                            // the edit reply succeeds, while in create mode the preview refreshes
                            // at once.
                            mTest.getQuestions().remove(mHandler.getIndex());
                            if (!isFromCreate) {
                                updateTest();
                            } else {
                                mHandler.setQuestions(mTest.getQuestions());
                            }
                            showHideRemoveIcon();
                            dialog.dismiss();
                            // Called right after the request is sent, before any reply, so the
                            // listener sees the changed test whatever the save result.
                            if (mListener != null)
                                mListener.onGoBack(mTest);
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
                public void onClick(View v) {
                    startAvailableQuestions();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first so the edit reply closes the screen; in create mode
                    // the create reply navigates either way.
                    isSaveClicked = true;
                    updateTest();
                }
            });

            showHideRemoveIcon();
        }

        view.findViewById(R.id.header_btn1).setVisibility(View.GONE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.toggleMenu();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

    }//end setupHeaders();

    /**
     * Hidden only when exactly one question remains, so the last question cannot be removed from
     * the header; zero, two or more questions show it.
     */
    private void showHideRemoveIcon() {
        if (mTest.getQuestions().size() == 1) {
            hRemove.setVisibility(View.INVISIBLE);
        } else {
            hRemove.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the full test body from mTest, with flags as 1 or 0 and question ids as strings, then
     * posts a create or an edit depending on isFromCreate. Offline, it only shows a toast and
     * sends nothing. Exceptions while building are printed and swallowed, so a failure also sends
     * nothing.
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


            //Date
            SimpleDateFormat sdf = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
            // Dates are formatted in English with a weekday-first display pattern, then converted
            // by convertDisplayTimeToServerTime before being put in the body.
            String openDate = sdf.format(mTest.getOpenDate());
            openDate = VibeGUIUtility.convertDisplayTimeToServerTime(openDate);
            jTest.put("date_open", openDate);

            // A test with no expiry sends the literal "0" as its close date instead of a formatted
            // date.
            String closeDate = "0";
            if (!mTest.isNoExpiry()) {
                closeDate = sdf.format(mTest.getCloseDate());
                closeDate = VibeGUIUtility.convertDisplayTimeToServerTime(closeDate);
            }
            jTest.put("date_close", closeDate);


            jTest.put("is_shuffle_answers", mTest.isShuffleChoices() ? 1 : 0);

            jTest.put("shuffle_questions", mTest.isShuffleQuestions() ? 1 : 0);

            jTest.put("is_forced_complete", mTest.isForcedSubmit() ? 1 : 0);

            jTest.put("show_score", mTest.isShowScore() ? 1 : 0);

            jTest.put("show_result", mTest.isShowResult() ? 1 : 0);

            jTest.put("show_correct_answers", mTest.isShowCorrectAnswer() ? 1 : 0);

            jTest.put("show_feedbacks", mTest.isShowFeedbacks() ? 1 : 0);

            jTest.put("allow_review", mTest.isAllowReview() ? 1 : 0);

            // An empty password is sent as null; with org.json, putting null removes the key, so
            // the body then has no password field.
            if (!mTest.getPassword().isEmpty()) {
                jTest.put("password", mTest.getPassword());
            } else {
                jTest.put("password", null);
            }

            JSONArray jAquestion = new JSONArray();
            // Ids follow the current question order, for example questions 12 and 5 give
            // ["12","5"].
            for (QuestionModel m : mTest.getQuestions()) {
                jAquestion.put(String.valueOf(m.getId()));
            }
            Log.d("TEST", "TestGuruTestCreate2 jAquestion.toString(): " + jAquestion.toString());
            jTest.put("question_ids", jAquestion);
            Log.d("TEST", "TestGuruTestCreate2 jTest.toString(): " + jTest.toString());

            if (VibeConnectionUtility.isOnline(mContext)) {

                if (isFromCreate) {
                    VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
                    // The user id is parsed on each call; the edit request also carries the test
                    // id.
                    mTestGuruAPI.postTestCreateV2(Integer.valueOf(mProfilePreference.getUserID()), jTest);
                } else {
                    VibeGUIUtility.showProgressDialog(mContext, "Please wait while updating test");
                    mTestGuruAPI.postTestEditV2(Integer.parseInt(mProfilePreference.getUserID()), jTest, mTest.getId());
                }

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jTest;
    }

    /**
     * Stores the package and course ids from preferences in fields, then opens the question picker
     * with the current ids and point total. Any fragment already tagged dialog is removed in the
     * same transaction before the picker is shown under that tag, and the transaction is added to
     * the back stack.
     */
    public void startAvailableQuestions() {


        TestGuruSharedPreference sharedPreference = new TestGuruSharedPreference(mContext);
        packageTypeId = sharedPreference.getTestGuruPackageId();
        mCourseId = sharedPreference.getTestGuruCourseId();

        Bundle bl = new Bundle();
        bl.putInt("package_id", packageTypeId);
        bl.putIntegerArrayList("getSelectedIDs", getSelectedIDs());
        bl.putInt("course_id", mCourseId);
        bl.putFloat("points", getPoints());

        TestAssignQuestionList questionList = new TestAssignQuestionList(assignQuestionListener);
        questionList.setArguments(bl);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        questionList.show(ft, "dialog");
    }//end startAvailableQuestions();

    /**
     * Sums question points, for example 2 and 3.5 give 5.5; a null or empty list gives 0.
     */
    private float getPoints() {
        float points = 0;
        if (mTest.getQuestions() != null && mTest.getQuestions().size() > 0) {
            for (QuestionModel m : mTest.getQuestions()) {
                points += m.getPoints();
            }
        }
        return points;
    }

    /**
     * Builds a new id list in question order on each call, so changing it does not touch the test.
     */
    private ArrayList<Integer> getSelectedIDs() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (QuestionModel m : mTest.getQuestions()) {
            ids.add(m.getId());
        }
        return ids;
    }

    /**
     * Shows the quick action menu anchored at the tapped header button.
     */
    private void menuClicked(View view) {
        mQuickAction.mMenuQuickAction.show(view);
    }
    //endregion

    //region Interface

    @Override
    public void onItemMenuDeployClicked() {
        // The flag is set before the request so the section list reply fills and opens the deploy
        // dialog; setMode(true) is applied to that dialog first.
        isDeployClicked = true;
        TestGuruSharedPreference sharedPreference = new TestGuruSharedPreference(mContext);
        int courseId = sharedPreference.getTestGuruCourseId();
        mDeployDialog.setMode(true);
        mTestGuruAPI.getSectionList(mTeacherID, mTest.getId(), courseId);
    }

    @Override
    public void onItemMenuSaveToPDFClicked() {
        // Clearing the flag routes the section list reply to the PDF dialog. Both menu paths ask
        // for sections by teacher, test and the course id from preferences.
        isDeployClicked = false;
        TestGuruSharedPreference sharedPreference = new TestGuruSharedPreference(mContext);
        int courseId = sharedPreference.getTestGuruCourseId();
        mTestGuruAPI.getSectionList(mTeacherID, mTest.getId(), courseId);

    }//end onItemMenuSaveToPDFClicked();

    /**
     * Opens the test editor with the current test and the package id, course id and course name
     * read from preferences.
     */
    @Override
    public void onItemMenuEditClicked() {

        Bundle bl = new Bundle();
        bl.putParcelable("test_item", mTest);
        // The package and course are read from preferences, since packageTypeId and mCourseId
        // are assigned only in startAvailableQuestions.
        bl.putInt("package_id", new TestGuruSharedPreference(mContext).getTestGuruPackageId());
        bl.putInt("course_id", new TestGuruSharedPreference(mContext).getTestGuruCourseId());
        bl.putString("course_name", new TestGuruSharedPreference(mContext).getTestGuruCourseName());

        TestGuruTestCreate2 create = new TestGuruTestCreate2();
        create.setArguments(bl);
        startNewFragment(create, null);
    }


    /**
     * Sends the sections picked in the deploy dialog along with the test id; the outcome arrives
     * through tgHttpClientHelper.
     */
    @Override
    public void onDeployTest(JSONObject jParams) {
        if (mTest != null) {
            mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mTest.getId());
        }
    }

    /**
     * Hands the test to the socket handler before posting, then requests PDF generation for the
     * sections picked in the PDF dialog, passing isSlide through unchanged. Offline, a toast is
     * shown and nothing is sent.
     */
    @Override
    public void onSaveToPDF(JSONObject jParams, boolean isSlide) {
        if (mTest != null) {
            mSocketHandler.setSelectedTest(mTest);
            if (VibeConnectionUtility.isOnline(mContext)) {
                int teacherId = Integer.parseInt(mProfilePreference.getUserID());
                // The course id is read from preferences, as for the section list request, since
                // mCourseId is assigned only in startAvailableQuestions.
                mTestGuruAPI.postGeneratePdf(mSaveToPdfDialog.getSelectedItems(), teacherId, new TestGuruSharedPreference(mContext).getTestGuruCourseId(), mTest.getId(), isSlide);
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Callback used only after a confirmed question removal in the editable header; it receives
     * the changed test.
     */
    public interface TestQuestionModuleListener {
        void onGoBack(TestModel test);
    }
    //endregion
}
