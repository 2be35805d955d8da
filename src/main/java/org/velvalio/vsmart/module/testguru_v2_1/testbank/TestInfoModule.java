/*
 * Shows one test's details and question list, and runs its actions: deploy, save to PDF, edit,
 * delete and preview. onCreateView reads ids from preferences and arguments and builds the views.
 * Every onResume starts the socket and requests the test info, and that response fills mTest and
 * the detail fields. Each server call goes through VsmartTestGuruAPI and returns through the
 * HttpClientInterface callbacks, switched on the request id. onBeforeExecute shows a loading
 * indicator, and the later callbacks hide it. Deploy and save to PDF share the section list
 * request, and isDeployClicked records which dialog gets the sections.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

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
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Fragment module that acts as the HTTP callback for its own API object, as the item listener for
 * the question adapter and as the listener for the deploy and PDF section dialogs.
 */
public class TestInfoModule extends VSmartModule implements HttpClientInterface,
        TestQuestionAdapter.TestQuestionItemListener,
        SectionListDialog.SectionDialogListener {
    private boolean        isEdit           = false;
    /**
     * Set by the deploy and PDF option clicks before the shared section list request. It decides
     * which dialog receives the parsed sections and which one is shown afterwards.
     */
    private boolean isDeployClicked = false;
    private int            mTeacherID;
    private int            mCourseId;
    private int            mTestId;
    /**
     * Trimmed search text. Filtering is case-insensitive, and contains("") is true, so an empty
     * keyword keeps every question.
     */
    private String         mKeyword         = "";
    /**
     * Process id returned by the PDF generation request. -1 means none was returned.
     */
    private int            mProcessId       = -1;
    /**
     * Sort direction toggle: true sorts ascending, false sorts descending. It starts false, so the
     * first display is descending.
     */
    private boolean isSort = false;

    private VsmartTestGuruAPI                 mTestGuruAPI;
    /**
     * Loaded test. It stays null until the GET_TEST_INFO response is parsed, which is why the sort
     * click and the deploy and PDF callbacks check it.
     */
    private TestModel mTest;
    /**
     * Filtered and sorted subset of mTest's questions. The adapter and the preview dialog are both
     * fed from this list, so preview positions refer to this order.
     */
    private ArrayList<QuestionModel> mQuestions;
    private int                               mPackageTypeId;
    private ListView                          mQuestionList;
    private TestQuestionAdapter mAdapter;
    private QuestionPreviewDialog mDialog;
    private VibeVSmartProfile                 mProfile;
    private EditText                          mSearch;
    private SectionListDialog mDeployDialog;
    private SaveToPdfDialog                   mSaveToPdfDialog;
    private SocketHandler                     mSocketHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call must come before inflation, because the work below relies on
        // inherited fields such as mContext and mHomeCallback.
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.test_guruv2_test_info_module_v2_1, container, false);

            mHomeCallback.hideProfileInfo();

            // setupData runs before setupViews: the views need mTestGuruAPI and the ids, and the
            // click listeners call into them.
            setupData(savedInstanceState);
            setupViews();

            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- TestGuruQuestionList.onCreateView().ERROR");
            e.printStackTrace();

            // Keeps only the text after the last dot of the exception string. For example,
            // "java.lang.NullPointerException" becomes "NullPointerException" in the toast.
            String[] error = e.toString().split("\\.");
            String errorMsg = error[error.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: " + errorMsg + "]");
            // Any failure while building the screen, including a non-numeric user id in setupData,
            // leaves the module instead of showing a half-built view.
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The socket lives only while the module is visible. onPause disconnects it, so each
        // resume reconnects it.
        mSocketHandler.startSocket();
        // The test info is requested again on every resume, so returning from the edit screen
        // shows the current data.
        startApiCalls();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSocketHandler.disconnectSocket();
    }

    @Override
    protected void setupData(Bundle savedInstance) {
        final TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
        mProfile = new VibeVSmartProfile(mContext);
        // The profile's user id must be numeric, or parseInt throws. onCreateView catches that and
        // goes back.
        mTeacherID = Integer.parseInt(mProfile.getUserID());

        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        mCourseId = preference.getTestGuruCourseId();
        mPackageTypeId = preference.getTestGuruPackageId();
        // Requires a non-null arguments bundle. getInt returns 0 when "test_id" is absent.
        mTestId = getArguments().getInt("test_id");
        mQuestions = new ArrayList<>();

        int width = VibeGUIUtility.getScreenWidth(mContext);
        // The socket handler is created here but only started in onResume, which runs after
        // onCreateView.
        mSocketHandler = new SocketHandler(mContext, width);
    }

    @Override
    protected void setupViews() {
        TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
        String packageName = preference.getTestGuruPackageName();
        String packageImageUrl = preference.getTestGuruPackageImageUrl();

        ImageView packageImage = (ImageView) view.findViewById(R.id.imvPackageImg);
        TextView packageTitle = (TextView) view.findViewById(R.id.tvPackageName);
        packageTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        packageTitle.setText(packageName);

        String packageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + packageImageUrl;
        Picasso.with(mContext).load(packageUrl).into(packageImage);

        EditText searchInputBox = (EditText) view.findViewById(R.id.search_input_box);
        // The shared header search box is hidden. This screen filters through its own test_search
        // field instead.
        searchInputBox.setVisibility(View.GONE);

        Button mHeaderBack = (Button) view.findViewById(R.id.header_back);
        Button mHeaderButton1 = (Button) view.findViewById(R.id.header_btn1);
        Button mHeaderButton2 = (Button) view.findViewById(R.id.header_btn2);

        TextView mScreenTitle = (TextView) view.findViewById(R.id.header_title);
        mScreenTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mScreenTitle.setText(getArguments().getString("test_name"));

        // The header's two extra buttons are hidden, leaving only the back button active.
        mHeaderBack.setText("");
        mHeaderButton2.setVisibility(View.INVISIBLE);
        mHeaderButton1.setVisibility(View.INVISIBLE);

        mHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        mQuestionList = (ListView) view.findViewById(R.id.question_list);
        // The adapter and the preview dialog start empty. searchAndSort fills both once the test
        // info has arrived.
        mAdapter = new TestQuestionAdapter(mContext, this, new ArrayList<QuestionModel>());
        mQuestionList.setAdapter(mAdapter);

        mDialog = new QuestionPreviewDialog(mContext, new ArrayList<QuestionModel>(), 0);

        LinearLayout deployTest = (LinearLayout) view.findViewById(R.id.test_option_deploy);
        deployTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeployClicked = true;
                // Puts the section dialog in its deploy mode before the shared section list
                // request. The response then fills this dialog, because isDeployClicked is true.
                mDeployDialog.setMode(true);
                // The dialog is not shown here. onAfterExecute shows it for GET_SECTION_LIST,
                // after the response has supplied its sections.
                mTestGuruAPI.getSectionList(mTeacherID, mTestId, mCourseId);
            }
        });

        LinearLayout saveToPdf = (LinearLayout) view.findViewById(R.id.test_option_pdf);
        saveToPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag cleared, the same section list request fills and shows the
                // save-to-PDF dialog instead.
                isDeployClicked = false;
                mTestGuruAPI.getSectionList(mTeacherID, mTestId, mCourseId);
            }
        });

        LinearLayout editTest = (LinearLayout) view.findViewById(R.id.test_option_edit);
        editTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the loaded test and its ids to the create screen for editing. It reads
                // mTest, which is set by the GET_TEST_INFO response.
                Bundle bundle = new Bundle();
                bundle.putParcelable("test_item", mTest);
                bundle.putString("time_limit", mTest.getTimeLimit());
                bundle.putInt("package_id", mPackageTypeId);
                bundle.putInt("course_id", mCourseId);

                TestGuruTestCreate2 module = new TestGuruTestCreate2();
                module.setArguments(bundle);
                startNewFragment(module, null);
            }
        });

        LinearLayout deleteTest = (LinearLayout) view.findViewById(R.id.test_option_delete);
        deleteTest.setOnClickListener(new View.OnClickListener() {
            // Held as a field of the listener so the dialog's own button callbacks can dismiss it.
            FlatDialog dialog;

            @Override
            public void onClick(View v) {
                dialog = new FlatDialog(mContext, "",
                        mContext.getResources()
                        .getString(R.string.msg_do_you_want_to_remove) + " <b>" + mTest.getName() + "</b>?",
                        "YES", "NO",
                        new FlatDialog.FlatDialogListener() {
                    @Override
                    public void onPositiveOnClick() {
                        // Asks for deletion only when online. On success the response shows a
                        // toast, and onAfterExecute goes back to the previous screen.
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            mTestGuruAPI.getTestDeleteV2(mTest.getId());
                        } else {
                            Toast.makeText(mContext,
                                    getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed whether the delete request was sent or the
                        // offline toast was shown.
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

        // Both section dialogs get this width. It is the screen width passed through getPXfromDP.
        int w = VibeGUIUtility.getPXfromDP(mContext, VibeGUIUtility.getScreenWidth(mContext));
        // Both dialogs are created here with empty section lists, and the section list response
        // fills them later. They are created after the click listeners that use them, which only
        // run on a later tap.
        mDeployDialog = new SectionListDialog(mContext, new ArrayList<SectionModel>(), this, w);
        mSaveToPdfDialog = new SaveToPdfDialog(mContext, new ArrayList<SectionModel>(), this, w);

        TextView preview = (TextView) view.findViewById(R.id.test_preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("test_item", mTest);
                startNewFragment(new TestPreviewModule(), bundle);
            }
        });

        mSearch = (EditText) view.findViewById(R.id.test_search);
        // Disabled until onAfterExecute for GET_TEST_INFO enables it, so typing cannot filter
        // before mTest exists.
        mSearch.setEnabled(false);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates the keyword and rebuilds the filtered list at once.
                mKeyword = mSearch.getText().toString().trim();
                searchAndSort();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView sort = (ImageView) view.findViewById(R.id.test_sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the test is loaded, because searchAndSort reads mTest's questions.
                if (mTest == null) {
                    return;
                }
                // Each tap flips the direction and re-sorts the current filter result.
                isSort = !isSort;
                searchAndSort();
            }
        });
    }

    /**
     * Rebuilds mQuestions from mTest's questions that match the keyword, then orders it with four
     * stable sorts. It runs after the test info loads, on each search keystroke and on each sort
     * tap.
     */
    private void searchAndSort() {
        // When the test has no questions, the filter step is skipped and mQuestions is left
        // unchanged.
        if (mTest.getQuestions().size() > 0) {
            mQuestions.clear();

            for (QuestionModel question : mTest.getQuestions()) {
                // Matches the keyword anywhere in the question name, ignoring case. For example,
                // the keyword "alg" keeps a question named "Algebra 1".
                if (mKeyword == "" || question.getName().toLowerCase().contains(mKeyword.toLowerCase())) {
                    mQuestions.add(question);
                }
            }

            // The preview dialog is updated only when at least one question matched, so a search
            // with no match keeps its previous list.
            if (mTest.getQuestions() != null && mQuestions.size() > 0) {
                mDialog.updateData(mQuestions, 0);
            }

            mAdapter.setQuestions(mQuestions);
        }

        // Collections.sort is stable, so the last sort decides the order. Each earlier sort only
        // orders ties left by the later ones. The resulting key priority is id, then question
        // text, then name, then date modified.
        if (isSort) {
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return lhs.getDateModified().compareTo(rhs.getDateModified());

                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return lhs.getQuestionText().compareToIgnoreCase(rhs.getQuestionText());
                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    // A three-way comparison instead of subtracting the ids, so large ids cannot
                    // overflow the int result. For example, ids 3, 1, 2 sort to 1, 2, 3.
                    return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
                }
            });
        } else {
            // The same four keys in reverse. Each comparator swaps lhs and rhs, so ids 3, 1, 2
            // sort to 3, 2, 1.
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return rhs.getDateModified().compareTo(lhs.getDateModified());

                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return rhs.getName().compareToIgnoreCase(lhs.getName());
                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    return rhs.getQuestionText().compareToIgnoreCase(lhs.getQuestionText());
                }
            });
            Collections.sort(mQuestions, new Comparator<QuestionModel>() {
                @Override
                public int compare(QuestionModel lhs, QuestionModel rhs) {
                    // Descending id order, written as a three-way comparison to avoid overflow
                    // from subtraction.
                    return rhs.getId() < lhs.getId() ? -1 : (rhs.getId() == lhs.getId() ? 0 : 1);
                }
            });
        }
    }

    private void startApiCalls() {
        if (VibeConnectionUtility.isOnline(mContext)) {
            // Requests this test's info. The result arrives in onHttpClientResponse under
            // GET_TEST_INFO.
            mTestGuruAPI.getTestInfoV2(mTestId, 20, 1, "");
        } else {
            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAfterExecute(int id) {
        switch (id) {
            // Goes back after a delete request has completed. The success toast is shown in the
            // response callback.
            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                mHomeCallback.goBack();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Test Deployed Successfully");
                break;
            // Ends the home loading state started in onBeforeExecute and lets the user search.
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingFinished();
                mSearch.setEnabled(true);
                break;
            // Shows the dialog that the response step filled, chosen by the same isDeployClicked
            // flag.
            case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
                VibeGUIUtility.hideProgressDialog(mContext);
                if (isDeployClicked) {
                    mDeployDialog.showDialog();
                } else {
                    mSaveToPdfDialog.showDialog();
                }
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
                // The progress dialog shown in onBeforeExecute is not hidden in this callback for
                // request 146. This class hides it in the error callback, when the response reports
                // a failure, no process id or an unreadable body, or when the status JSON is null.
                if (mSaveToPdfDialog.isSaveToPdf()) {
                    // The saved-to-playlist toast appears only when the PDF dialog reports
                    // save-to-PDF as selected.
                    ToastHandler.ShowToast(mContext, mContext.getResources().
                            getString(R.string.msg_pdf_saved_playist));
                }
                break;
        }
    }

    @Override
    public void onBeforeExecute(int id) {
        // Delete and test info use the home loading indicator. Deploy, section list and PDF use a
        // progress dialog, which the other callbacks must hide.
        switch (id) {
            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().
                        getString(R.string.status_loading));
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int id, Exception e) {
        // Each case undoes the loading indicator that onBeforeExecute started for the same id.
        switch (id) {
            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                mHomeCallback.onLoadingFinished();
                e.printStackTrace();
                ToastHandler.ShowToast(mContext, "Delete was unsuccessful.");
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                e.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: " + e.getMessage());
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingFinished();
                e.printStackTrace();
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
                VibeGUIUtility.hideProgressDialog(mContext);
                e.printStackTrace();
                Log.d("TEST", "[TestInfoModule] Get Section List: " + e.getMessage());
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                e.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: " + e.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int id, JSONObject json) {
        switch (id) {
            case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
                // Ends the loading state here. onAfterExecute then leaves the screen.
                mHomeCallback.onLoadingFinished();
                ToastHandler.ShowToast(mContext, "Test was deleted successfully");
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // test deploy
                // The deploy response is only logged. The progress dialog and the success toast
                // are handled in onAfterExecute.
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: [SUCCESS]" + json.toString());
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                try {
                    // Any JSONException while parsing skips the reveal of the option layout and
                    // shows the no-data message inside the loading area instead.
                    mTest = mTestGuruAPI.parseTestInfoV2(json);
                    LinearLayout mLoading = (LinearLayout) view.findViewById(R.id.test_loading);
                    mLoading.setVisibility(View.GONE);

                    LinearLayout mOption = (LinearLayout) view.findViewById(R.id.test_option_layout);
                    mOption.setVisibility(View.VISIBLE);

                    displayTestInfo();
                } catch (JSONException e) {
                    ToastHandler.ShowToast(mContext, "Data is broken");
                    LinearLayout mLoading = (LinearLayout) view.findViewById(R.id.test_loading);
                    TextView mNoData = (TextView) mLoading.findViewById(R.id.no_available_data);
                    mNoData.setVisibility(View.VISIBLE);

                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST: // section list
                try {
                    // Sections go to the deploy dialog or the PDF dialog, whichever option set
                    // isDeployClicked. On a parse error, neither dialog is updated.
                    ArrayList<SectionModel> sections = mTestGuruAPI.parseSection(json);
                    if (isDeployClicked) {
                        mDeployDialog.setSections(sections);
                    } else {
                        mSaveToPdfDialog.setSections(sections);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[Test Info Module] onHttpClientResponse GET_SECTION_LIST: " + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF: // generate pdf
                try {
                    // A missing "_meta" or "records" object throws and reaches the broad catch
                    // below, which hides the progress dialog and shows the failure toast.
                    JSONObject meta = json.getJSONObject("_meta");
                    // A null or absent status counts as failure. The check for "SUCCESS" ignores
                    // case.
                    String stat = meta.isNull("status") ? "fail" : meta.getString("status");
                    if (stat.equalsIgnoreCase("SUCCESS")) {
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + json.toString());
                        JSONObject records = json.getJSONObject("records");
                        // process_id arrives as a string and is parsed to int. -1 means no process
                        // id, and in that case the progress dialog is hidden and a toast is shown.
                        mProcessId = records.isNull("process_id") ? -1
                                : Integer.parseInt(records.getString("process_id"));
                        if (mProcessId != -1) {
                            // Builds the status payload for this process from the user and device
                            // ids, and passes it to the socket handler. When no payload can be
                            // built, the progress dialog is closed here.
                            JSONObject data = mSocketHandler.getProcessIdStatusJSON(mProcessId,
                                    mProfilePreference.getUserID(), mProfilePreference.getDeviceID());
                            if (data != null) {
                                mSocketHandler.onProcessIdStatus(data);
                            } else {
                                VibeGUIUtility.hideProgressDialog(mContext);
                                Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
                            }
                        } else {
                            VibeGUIUtility.hideProgressDialog(mContext);
                            ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                        }
                    } else {
                        // A status other than success ends the request with a failure toast and
                        // logs the full response.
                        VibeGUIUtility.hideProgressDialog(mContext);
                        ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + json.toString());
                    }
                } catch (Exception e) {
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fills the detail fields from mTest and then builds the question list. It does nothing while
     * mTest is null.
     */
    private void displayTestInfo() {
        if (mTest != null) {
            TextView title = (TextView) view.findViewById(R.id.header_title);
            title.setText(mTest.getName());

            TextView instruction = (TextView) view.findViewById(R.id.test_instruction);
            instruction.setMovementMethod(new ScrollingMovementMethod());

            TextView timeLimit = (TextView) view.findViewById(R.id.time_limit);
            TextView attempt = (TextView) view.findViewById(R.id.test_attempts);
            TextView startDate = (TextView) view.findViewById(R.id.start_date);
            TextView endDate = (TextView) view.findViewById(R.id.end_date);
            TextView passingRate = (TextView) view.findViewById(R.id.passing_score);
            TextView totalScore = (TextView) view.findViewById(R.id.total_points);

            TextView test_questions = (TextView) view.findViewById(R.id.assigned_questions);
            TextView total_points = (TextView) view.findViewById(R.id.label_total_points);
            TextView max_attempt = (TextView) view.findViewById(R.id.label_max_attempts);

            float pts = mTest.getTotalScore();
            String mPoints = String.valueOf(pts);
            // Drops the decimal part only for whole numbers. For example, 10.0 shows as "10",
            // while 7.5 stays "7.5".
            if (Math.ceil(pts) == pts) {
                mPoints = String.valueOf(Math.round(pts));
            }

            String items_num = String.valueOf(mTest.getQuestions().size());
            // Builds a summary such as "(1 item / 1 point)" or "(5 items / 12.5 points)". The item
            // label is singular below 2 questions, and the point label is singular unless the
            // total exceeds 1.
            test_questions.setText(mContext.getString(R.string.label_assigned_questions) +
                    " (" + items_num + (mTest.getQuestions().size() < 2 ? " item / " : " items / ") + mPoints +
                    " " + (mTest.getTotalScore() > 1 ?
                    mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point))
                    + ")");

            // Singular total label when the score is below 2. Otherwise the layout's own label
            // text stays.
            if (mTest.getTotalScore() < 2) {
                total_points.setText(mContext.getString(R.string.label_total_point));
            }

            // Switches to the alternate max-attempts label only for more than one attempt.
            if (mTest.getAttempts() > 1) {
                max_attempt.setText(mContext.getString(R.string.label_max_attempts2));
            }

            instruction.setText(mTest.getGeneralInstruction());
            attempt.setText(String.valueOf(mTest.getAttempts()));
            timeLimit.setText(mTest.getTimeLimit());

            SimpleDateFormat ft = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
            startDate.setText(mTest.getFormattedOpenDate());

            String closedDate = mTest.getFormattedCloseDate();
            // Red marks an expired test, but only when a close date exists to show.
            if (mTest.isExpired() && !closedDate.isEmpty()) {
                endDate.setTextColor(mContext.getResources().getColor(R.color.red));
            }
            // An empty close date means no expiry, so the no-expiry label is shown in its place.
            endDate.setText(closedDate.isEmpty() ? mContext.getString(R.string.label_no_expiry2) :
                    closedDate);
            passingRate.setText(String.valueOf(mTest.getPassingRate()));
            totalScore.setText(String.valueOf(mPoints));

            // Fills the list from the freshly loaded test using the current keyword and sort
            // direction.
            searchAndSort();
        }
    }

    @Override
    public void showQuestionPreview(int position) {
        // The position is an index into mQuestions, the list the dialog received from
        // searchAndSort.
        mDialog.setIndex(position);
        mDialog.showDialog();
    }

    @Override
    public void onDeployTest(JSONObject data) {
        if (mTest != null) {
            // Deploys to the sections selected in the deploy dialog. The passed JSON is not used.
            mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mTest.getId());
        }
    }

    @Override
    public void onSaveToPDF(JSONObject data, boolean isAddToPlayList) {
        if (mTest != null) {
            // Gives the socket handler the current test before the PDF request is sent.
            mSocketHandler.setSelectedTest(mTest);
            if (VibeConnectionUtility.isOnline(mContext)) {
                // Sends the sections selected in the PDF dialog, the user id from
                // mProfilePreference, the course, the test id and the playlist choice. The reply
                // arrives under POST_GENERATE_PDF.
                mTestGuruAPI.postGeneratePdf(mSaveToPdfDialog.getSelectedItems(),
                        Integer.parseInt(mProfilePreference.getUserID()),
                        mCourseId, mTest.getId(), isAddToPlayList);
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
