/*
 * Shows one test's details and its question list, and lets the user deploy it, export it to PDF,
 * comment on it, edit, delete or preview it. onCreateView runs setupData and then setupViews, and
 * each onResume reconnects the socket and re-requests the test info. Every server call made
 * through mTestGuruAPI comes back through the four HttpClientInterface callbacks, each of which
 * switches on the request type. The parsed TestModel in mTest feeds displayTestInfo and
 * searchAndSort, which refill the shared mQuestions list used by the adapter and the preview
 * dialog. Deploy and PDF both fetch the section list first, and the isDeployClicked flag decides
 * which dialog receives and shows it.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_5.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.testmanagement.TestComment;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The screen is its own HTTP listener, question-row listener and section-dialog listener, so
 * replies to its requests and clicks in its dialogs all land back in this class.
 */
public class TestInfoModule extends VSmartModule
        implements HttpClientInterface, TestQuestionAdapter.TestQuestionItemListener, SectionListDialog.SectionDialogListener
{
    private boolean isEdit = false;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Read from the "test_id" argument and reused in every request and in the comment screen's
     * "quizId".
     */
    private int mTestId;
    /**
     * Stays null until a GET_TEST_INFO response parses, which is why searchAndSort,
     * displayTestInfo, onDeployTest and onSaveToPDF check it first.
     */
    private TestModel mTest;
    private int mCourseId;
    private int mPackageTypeId;
    private int mTeacherID;
    private TestQuestionAdapter mAdapter;
    private ListView mQuestionList;
    private QuestionPreviewDialog mDialog;
    /**
     * Filtered and sorted subset of mTest's questions; searchAndSort rebuilds it and hands it to
     * both the adapter and the preview dialog.
     */
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Set to true by the deploy option and false by the PDF option; the GET_SECTION_LIST response
     * and onAfterExecute read it to pick which dialog gets the sections and is shown.
     */
    private boolean isDeployClicked = false;
    /**
     * Reset in onBeforeExecute, set from the deploy response, and read in onAfterExecute to decide
     * on the success toast.
     */
    private boolean isDeploySuccess = false;
    private SectionListDialog mDeployDialog;
    private SaveToPdfDialog mSaveToPdfDialog;
    private LinearLayout deploy;
    private LinearLayout pdf;
    /**
     * Trimmed search text; the empty default matches every question.
     */
    private String mKeyword = "";
    private EditText mSearch;
    /**
     * Process id from a successful PDF request; -1 means none was returned.
     */
    private int mProcessId =  -1;
    private VibeVSmartProfile mProfile;
    private SocketHandler mSocketHandler;
    /**
     * Toggled by the sort icon: true sorts the list by ascending id, false by descending id.
     */
    private boolean isSort = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs inside the try, so a failure in setupData or setupViews (for
        // example a non-numeric user ID) produces a toast and a return instead of a broken screen.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.test_guruv2_test_info_module, container, false);
            mHomeCallback.hideProfileInfo();
            setupData(savedInstanceState);
            setupViews();
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().SUCCESS");
        }
        catch (Exception ex) {
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().ERROR");
            ex.printStackTrace();
            // Splits the exception text on dots and keeps the last piece, so
            // "java.lang.NullPointerException" becomes "NullPointerException" in the toast.
            String[] mList = ex.toString().split("\\.");
            int maxIndex = mList.length - 1;
            String errorMessage = "Unable to open Question List. \n[Error: " + mList[maxIndex] + "]";
            VibeGUIUtility.showToast(mContext, errorMessage);
            // Leaves the screen after the error toast, because the views may be only partly set
            // up.
            mHomeCallback.goBack();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Pairs with disconnectSocket in onPause; the test info is re-requested on every resume,
        // so the screen reloads whenever it comes back to the front.
        super.onResume();
        mSocketHandler.startSocket();
        startApiCalls();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The socket stays open only while the screen is in the foreground.
        mSocketHandler.disconnectSocket();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);

        mProfile = new VibeVSmartProfile(mContext);
        // Integer.parseInt throws on a non-numeric ID, and the catch in onCreateView handles that.
        mTeacherID = Integer.parseInt(mProfile.getUserID());
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        mCourseId = mPref.getTestGuruCourseId();
        mPackageTypeId = mPref.getTestGuruPackageId();
        // Bundle.getInt returns 0 when "test_id" is absent.
        mTestId = getArguments().getInt("test_id");
        mQuestions = new ArrayList<>();
        int width = VibeGUIUtility.getScreenWidth(mContext);
        mSocketHandler = new SocketHandler(mContext, width);
    }

    @Override
    protected void setupViews() {
        TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);
        String packageName = mPref.getTestGuruPackageName();
        String packageImage = mPref.getTestGuruPackageImageUrl();
        final ImageView imvPackageName = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // The package image path is relative and is joined to the domain base URL with a slash.
        String imgURL = VibeConstants.getDomainBaseURL(mContext)+"/"+ packageImage;
        Picasso.with(mContext).load(imgURL).into(imvPackageName);
        // The shared layout's own search box is hidden because this screen uses the test_search
        // field instead.
        EditText mOldSearch = (EditText) view.findViewById(R.id.search_input_box);
        mOldSearch.setVisibility(View.GONE);

        Button btnBack =  (Button) view.findViewById(R.id.header_back);
        Button btnHeader1 = (Button) view.findViewById(R.id.header_btn1);
        Button btnHeader2 = (Button) view.findViewById(R.id.header_btn2);
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // This is a provisional title from the arguments; displayTestInfo replaces it with the
        // loaded test's name.
        tvTitle.setText(getArguments().getString("test_name"));
        btnBack.setText("");
        btnHeader2.setVisibility(View.INVISIBLE);
        btnHeader1.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        mQuestionList = (ListView) view.findViewById(R.id.question_list);
        // Starts empty; searchAndSort fills it once the test info arrives.
        mAdapter = new TestQuestionAdapter(mContext, this, new ArrayList<QuestionModel>());
        mQuestionList.setAdapter(mAdapter);

        // The preview dialog starts empty at index 0, and searchAndSort later gives it the
        // filtered questions.
        mDialog =  new QuestionPreviewDialog(mContext, new ArrayList<QuestionModel>(),0);

        deploy = (LinearLayout) view.findViewById(R.id.test_option_deploy);
        deploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDeployDialog is assigned later in this method, but it already exists by the
                // time a click can arrive. The dialog is shown only after the section list comes
                // back, in onAfterExecute.
                isDeployClicked = true;
                mDeployDialog.setMode(true);
                mTestGuruAPI.getSectionList(mTeacherID, mTestId, mCourseId);
            }
        });

        LinearLayout comment = (LinearLayout) view.findViewById(R.id.test_option_comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen identifies the test by the key "quizId" rather than
                // "test_id".
                TestComment fragComment = new TestComment();
                Bundle data = new Bundle();
                data.putInt("quizId", mTestId);
                fragComment.setArguments(data);
                startNewFragment(fragComment);
            }
        });

        pdf = (LinearLayout) view.findViewById(R.id.test_option_pdf);
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same section-list request as deploy; the false flag routes the result to the
                // save-to-PDF dialog.
                isDeployClicked = false;
                mTestGuruAPI.getSectionList(mTeacherID, mTestId, mCourseId);
            }
        });

        LinearLayout edit = (LinearLayout) view.findViewById(R.id.test_option_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the whole parcelable test together with the course,
                // package and time limit.
                Bundle data = new Bundle();
                data.putParcelable("test_item", mTest);
                data.putInt("course_id", mCourseId);
                data.putInt("package_id", mPackageTypeId);
                data.putString("time_limit", mTest.getTimeLimit());
                TestGuruTestCreate2 classCreate = new TestGuruTestCreate2();
                classCreate.setArguments(data);
                startNewFragment(classCreate, null);
            }
        });

        LinearLayout delete = (LinearLayout) view.findViewById(R.id.test_option_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            FlatDialog dialog;
            @Override
            public void onClick(View v) {
                // The test name is embedded between <b> tags in the confirmation message.
                dialog = new FlatDialog(mContext, "",
                        mContext.getResources().getString(R.string.msg_do_you_want_to_remove) + " <b>" + mTest.getName() + "</b>?",
                        "YES", "NO", new FlatDialog.FlatDialogListener() {
                    @Override
                    public void onPositiveOnClick() {
                        // The delete request goes out only when online; its completion in
                        // onAfterExecute closes this screen.
                        if(VibeConnectionUtility.isOnline(mContext))
                        {
                            mTestGuruAPI.getTestDeleteV2(mTest.getId());
                        }
                        else
                        {
                            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Dismissed in both branches, so an offline attempt also closes the dialog
                        // after the toast.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeOnClick() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();
            }
        });

        int width = VibeGUIUtility.getPXfromDP(mContext, VibeGUIUtility.getScreenWidth(mContext));
        // Both section dialogs start with no sections; setSections fills them when a
        // GET_SECTION_LIST response arrives.
        mDeployDialog = new SectionListDialog(mContext,  new ArrayList<SectionModel>(), this, width);
        mSaveToPdfDialog = new SaveToPdfDialog(mContext,  new ArrayList<SectionModel>(), this, width);

        TextView preview = (TextView) view.findViewById(R.id.test_preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the edit option, the preview passes its bundle through startNewFragment's
                // second argument.
                Bundle data = new Bundle();
                data.putParcelable("test_item", mTest);
                data.putInt("package_id", mPackageTypeId);
                data.putInt("course_id", mCourseId);
                TestPreviewModule classCreate = new TestPreviewModule();
                startNewFragment(classCreate, data);
            }
        });

        mSearch = (EditText) view.findViewById(R.id.test_search);
        // Disabled until GET_TEST_INFO completes, because filtering needs mTest's questions.
        mSearch.setEnabled(false);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, so the list is filtered again as the user types.
                mKeyword = mSearch.getText().toString().trim();
                searchAndSort();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ImageView sort =  (ImageView)view.findViewById(R.id.test_sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between ascending and descending order and applies it at once.
                isSort = !isSort;
                searchAndSort();
            }
        });
    }

    /**
     * Filters mTest's full question list by mKeyword into mQuestions, passes the result to the
     * preview dialog and adapter, and then sorts mQuestions in place.
     */
    private void searchAndSort() {
        if(mTest!=null)
        {
            // Filtering runs only when the test has at least one question.
            if(mTest.getQuestions().size()>0)
            {
                mQuestions.clear();
                for (QuestionModel m : mTest.getQuestions()) {
                    // The match is case-insensitive on the question name, so the keyword "math"
                    // matches "Basic Math". An empty keyword matches everything because
                    // contains("") is always true.
                    if(mKeyword=="" || m.getName().toLowerCase().contains(mKeyword.toLowerCase())){
                        mQuestions.add(m);
                    }
                }

                // The preview dialog is updated only when something matched; the adapter always
                // receives the list, even when it is empty.
                if(mTest.getQuestions()!=null && mQuestions.size()>0)
                    mDialog.updateData(mQuestions, 0);

                mAdapter.setQuestions(mQuestions);
            }

            //sort order
            if(isSort) {
                // Collections.sort is stable, so several sorts in a row leave the last comparator
                // as the main key. The final sort by id decides the order: ids 7, 3, 5 come out as
                // 3, 5, 7.
                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m1, QuestionModel m2) {
                        return m1.getDateModified().compareTo(m2.getDateModified());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m2, QuestionModel m1) {
                        return m2.getName().compareToIgnoreCase(m1.getName());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m2, QuestionModel m1) {
                        return m2.getQuestionText().compareToIgnoreCase(m1.getQuestionText());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m1, QuestionModel m2) {
                        if(m1.getId() < m2.getId())
                            return -1;
                        else
                            return 1;
                    }
                });
            }
            else
            {
                // This branch mirrors the one above with every comparison reversed; the final id
                // sort turns 3, 7, 5 into 7, 5, 3.
                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m1, QuestionModel m2) {
                        return m2.getDateModified().compareTo(m1.getDateModified());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m2, QuestionModel m1) {
                        return m1.getName().compareToIgnoreCase(m2.getName());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m2, QuestionModel m1) {
                        return m1.getQuestionText().compareToIgnoreCase(m2.getQuestionText());
                    }
                });

                Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                    public int compare(QuestionModel m1, QuestionModel m2) {
                        if(m2.getId() < m1.getId())
                            return -1;
                        else
                            return 1;
                    }
                });
            }
        }
    }

    private void startApiCalls(){
        // When offline, only a toast appears and the loading panel stays visible, since only a
        // GET_TEST_INFO response hides it.
        if(VibeConnectionUtility.isOnline(mContext))
        {
            mTestGuruAPI.getTestInfoV2(mTestId, 20, 1,"");
        }
        else
        {
            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAfterExecute(int requestType) {
        switch (requestType){
            // Ends the host's loading state started in onBeforeExecute and enables the search
            // field now that questions can be filtered.
            case VsmartTestGuruAPI.GET_TEST_INFO:
                mHomeCallback.onLoadingFinished();
                mSearch.setEnabled(true);
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                // After a delete request finishes, the screen closes.
                mHomeCallback.goBack();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                VibeGUIUtility.hideProgressDialog(mContext);
                // The progress dialog is always hidden, but the success toast appears only if the
                // response contained "SUCCESS".
                if (isDeploySuccess) {
                    ToastHandler.ShowToast(mContext, "Test Deployed Successfully");
                }
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                // Shows the dialog picked by the same flag that routed the parsed sections in
                // onHttpClientResponse.
                if(isDeployClicked)
                    mDeployDialog.showDialog();
                else
                    mSaveToPdfDialog.showDialog();
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                // The progress dialog is not hidden here; that depends on the response branches
                // below and on the socket handler.
                if (mSaveToPdfDialog.isSaveToPdf())
                {
                    ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_pdf_saved_playist));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestType) {
        // Each case sets up a loading indicator that the matching case in onAfterExecute or
        // onHttpClientErrorException removes.
        switch (requestType){
            case VsmartTestGuruAPI.POST_TEST_DELETE:
            case VsmartTestGuruAPI.GET_TEST_INFO:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                // Cleared before each deploy so that an earlier success cannot trigger the success
                // toast for a later deploy.
                isDeploySuccess = false;
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                String loading = mContext.getResources().getString(R.string.status_loading);
                VibeGUIUtility.showProgressDialog(mContext, loading);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception e) {
        // Each case undoes the loading indicator that onBeforeExecute showed for the same request
        // type.
        switch (requestType){
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                mHomeCallback.onLoadingFinished();
                e.printStackTrace();
                ToastHandler.ShowToast(mContext, "Delete was unsuccessful.");
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO:
                // A failed info load gives no toast, and the loading panel stays on screen.
                mHomeCallback.onLoadingFinished();
                e.printStackTrace();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                String message = e.getMessage();
                e.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: " + message);
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                // Only the progress dialog is closed, and the failure is logged.
                VibeGUIUtility.hideProgressDialog(mContext);
                e.printStackTrace();
                Log.d("TEST", "[TestInfoModule] Get Section List: " + e.getMessage());
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                String mMessage = e.getMessage();
                e.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: " + mMessage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestType, JSONObject response) {
        switch (requestType){
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                mHomeCallback.onLoadingFinished();
                ToastHandler.ShowToast(mContext, "Test was deleted successfully");
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO:
                try {
                    // Parse failures go to the catch below, which shows the no_available_data text
                    // inside the still-visible loading panel.
                    mTest = mTestGuruAPI.parseTestInfoV2(response);
                    ((LinearLayout) view.findViewById(R.id.test_loading)).setVisibility(View.GONE);
                    ((LinearLayout) view.findViewById(R.id.test_option_layout)).setVisibility(View.VISIBLE);

                    // displayTestInfo checks mTest for null itself, but setDeployVisibility does
                    // not, so only the latter is guarded here.
                    displayTestInfo();

                    if(mTest != null)
                        setDeployVisibility();
                } catch (JSONException e) {
                    ToastHandler.ShowToast(mContext, "Data is broken");
                    ((TextView)((LinearLayout) view.findViewById(R.id.test_loading)).findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                // Success means the text "SUCCESS" appears anywhere in the serialized response,
                // matched case-sensitively.
                isDeploySuccess = response.toString().contains("SUCCESS");
                if (!isDeploySuccess) {
                    ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                }
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: " + response.toString());
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                try {
                    // Sections go to the same dialog that onAfterExecute will show for this
                    // request.
                    ArrayList<SectionModel> mSections = mTestGuruAPI.parseSection(response);
                    if (isDeployClicked)
                        mDeployDialog.setSections(mSections);
                    else
                        mSaveToPdfDialog.setSections(mSections);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[Test Info Module] onHttpClientResponse GET_SECTION_LIST: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                try {
                    String status;
                    // A missing "_meta" object throws into the catch below, while a null status is
                    // treated as "fail".
                    JSONObject meta = response.getJSONObject("_meta");
                    status = meta.isNull("status") ? "fail" : meta.getString("status");

                    // Compared ignoring case, so "success" also counts.
                    if(status.equalsIgnoreCase("SUCCESS"))
                    {
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + response.toString());
                        JSONObject records = response.getJSONObject("records");
                        // process_id is read as a string and parsed, so "42" becomes 42, and a
                        // null value gives -1.
                        mProcessId = records.isNull("process_id") ? -1 : Integer.parseInt(records.getString("process_id"));

                        if(mProcessId!=-1)
                        {
                            // Builds the status request from the process id, the user and device
                            // IDs and the test id, and passes it to the socket handler to track.
                            JSONObject jsonForProcessID  = mSocketHandler
                                    .getProcessIdStatusJSON(mProcessId, mProfilePreference.getUserID(), mProfilePreference.getDeviceID(), mTestId);
                            if (jsonForProcessID!=null) {
                                    mSocketHandler.onProcessIdStatus(jsonForProcessID);
                                } else {
                                    // The failure branches hide the progress dialog. In the success
                                    // path, the socket handler takes over the process status.
                                    VibeGUIUtility.hideProgressDialog(mContext);
                                    Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
                                }
                        }
                        else
                        {
                            VibeGUIUtility.hideProgressDialog(mContext);
                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [Invalid ProcessId]" + response.toString());
                        }
                    }
                    else
                    {
                        VibeGUIUtility.hideProgressDialog(mContext);
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + response.toString());
                    }
                }
                catch (Exception er)
                {
                    // Any error here, including a non-numeric process_id, ends the wait.
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                    er.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Approve status 1 shows only the deploy option, and 0 and 2 hide both options. The PDF option
     * is hidden in every listed case, and any other status leaves both options as they were.
     */
    private void setDeployVisibility() {
        switch (mTest.getApproveStatus())
        {
            case 0: {
                deploy.setVisibility(View.GONE);
                pdf.setVisibility(View.GONE);
                break;
            }
            case 1: {
                deploy.setVisibility(View.VISIBLE);
                pdf.setVisibility(View.GONE);
                break;
            }
            case 2: {
                deploy.setVisibility(View.GONE);
                pdf.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void displayTestInfo() {
        if(mTest != null)
        {
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);

            TextView title = (TextView) view.findViewById(R.id.header_title);
            // Replaces the provisional title taken from the arguments.
            title.setText(mTest.getName());

            TextView instruction      = (TextView) view.findViewById(R.id.test_instruction);
            // Lets a long instruction text scroll inside its view.
            instruction.setMovementMethod(new ScrollingMovementMethod());
            TextView time_limit       = (TextView) view.findViewById(R.id.time_limit);
            TextView attempts        = (TextView) view.findViewById(R.id.test_attempts);
            TextView open_date        = (TextView) view.findViewById(R.id.start_date);
            TextView close_date       = (TextView) view.findViewById(R.id.end_date);
            TextView passing_score    = (TextView) view.findViewById(R.id.passing_score);
            TextView total_score      = (TextView) view.findViewById(R.id.total_points);
            TextView quizCount        = (TextView) view.findViewById(R.id.assigned_questions);
            TextView tvTotalPointsLbl = (TextView) view.findViewById(R.id.label_total_points);
            TextView tvTotalAttemptsLbl = (TextView) view.findViewById(R.id.label_max_attempts);

            //Show the total score without decimals when it is a whole number
            String strTotalScore = String.valueOf(mTest.getTotalScore());
            double strToDouble = mTest.getTotalScore();

            // A whole total has equal ceiling and value, so 10.0 is shown as "10" while 7.5 stays
            // "7.5".
            if(Math.ceil(strToDouble) == strToDouble)
            {
                strTotalScore = String.valueOf(Math.round(mTest.getTotalScore()));
            }

            // Fewer than 2 questions gives "item" and more than 1 point gives "points", so 3
            // questions worth 10 points read "(3 items / 10 points)", and 1 question worth 1 point
            // reads "(1 item / 1 point)".
            quizCount.setText(mContext.getString(R.string.label_assigned_questions) + " (" + mTest.getQuestions().size() +
                            (mTest.getQuestions().size() < 2 ? " item / " : " items / ") + strTotalScore + " " +
                            (mTest.getTotalScore() > 1 ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point)) + ")");

            // Below 2 points the singular label is used; otherwise the layout's default label
            // stays.
            if(mTest.getTotalScore() < 2)
                tvTotalPointsLbl.setText(mContext.getString(R.string.label_total_point));

            if(mTest.getAttempts() > 1)
                tvTotalAttemptsLbl.setText(mContext.getString(R.string.label_max_attempts2));

            instruction.setText(mTest.getGeneralInstruction());
            attempts.setText(String.valueOf(mTest.getAttempts()));
            time_limit.setText(mTest.getTimeLimit());
            String open  = mTest.getFormattedOpenDate();
            String close = mTest.getFormattedCloseDate();
            open_date.setText(open);
            // The close date turns red only for an expired test that has a close date; an empty
            // close date shows the no-expiry text instead.
            if(mTest.isExpired() && !close.isEmpty()){
                close_date.setTextColor(mContext.getResources().getColor(R.color.red));
            }
            close_date.setText(close.isEmpty()?mContext.getString(R.string.label_no_expiry2):close);
            passing_score.setText(String.valueOf(mTest.getPassingRate()));
            total_score.setText(String.valueOf(strTotalScore));

            // Called last so that the question list fills once the test fields are shown.
            searchAndSort();
        }
    }

    @Override
    public void showQuestionPreview(int position)
    {
        // The position indexes the filtered list that searchAndSort last gave the dialog.
        mDialog.setIndex(position);
        mDialog.showDialog();
    }

    @Override
    public void onDeployTest(JSONObject data) {
        // Sends the sections selected in the deploy dialog with the test id; nothing is sent
        // before the test info has loaded.
        if (mTest != null)
            mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mTest.getId());
    }

    @Override
    public void onSaveToPDF(JSONObject json, boolean isKeyPointsOnly) {
        if (mTest != null) {
            // The socket handler gets the test before the PDF request is sent, and it later
            // receives the process id from the POST_GENERATE_PDF response.
            mSocketHandler.setSelectedTest(mTest);

            if (VibeConnectionUtility.isOnline(mContext)) {
                // The key-points-only choice from the dialog is passed through to the request
                // together with the selected sections.
                mTestGuruAPI.postGeneratePdf(mSaveToPdfDialog.getSelectedItems(), Integer.parseInt(mProfilePreference.getUserID()), mCourseId, mTest.getId(), isKeyPointsOnly);
            } else
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
        }
    }
}
