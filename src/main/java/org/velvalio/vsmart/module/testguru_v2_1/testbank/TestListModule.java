/*
 * Shows the signed-in teacher's tests for the course and package stored in Test Guru preferences,
 * with a graded filter, keyword search, a date sort toggle and "Load More" paging. onCreateView
 * runs setupData, then setupViews, then startAPICalls, and any failure there closes the module.
 * Each request goes through the API object and comes back by request type to onBeforeExecute,
 * onHttpClientResponse, onAfterExecute or onHttpClientErrorException. Row actions from
 * TestListAdapter and confirmations from the section dialogs come back through the listener
 * methods at the end. Deploy and save-to-PDF share one section-list request and mSelectedTest,
 * told apart by isDeployClicked.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruTestCreate2;
import org.velvalio.vsmart.module.testguru_v2_1.VsmartTestGuruAPI;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestListModule extends VSmartModule
        implements HttpClientInterface, TestListAdapter.TestListAdapterListener, SectionListDialog.SectionDialogListener {

    /**
     * Source of the course id, package id, image, package name and course name read in setupData.
     */
    private TestGuruSharedPreference mPreference;

    private Spinner mFilterSpinner;
    private EditText mSearchInput;

    /**
     * Stays null until the spinner listener or the search box first sets it. Each fetch sends its
     * current value as the search term.
     */
    private String mKeyword;
    private TestFilterSpinnerAdapter mFilterAdapter;

    private VsmartTestGuruAPI mTestGuruAPI;

    private RelativeLayout mContentParent;
    private LinearLayout mtUIParent;
    private ImageView mtUIImage;
    private TextView mtUIText;
    private Button mtUICreateBtn;
    private ListView mTestList;
    /**
     * Footer button created in setupFooterControls. It is shown only while the last loaded page is
     * below the total page count.
     */
    private Button btnLoadMore;
    // 2 = all, 1 = graded, 0 = non-graded
    private int mFilterId = 2;

    /**
     * Holds the pagination counters and the items loaded so far. Page 1 responses replace the
     * items and later pages append to them.
     */
    private FilteredTests mFilteredTests;
    private TestListAdapter mAdapter;

    private int mTeacherID;
    private int mCourseId;
    /**
     * Flipped by the sort icon and sent with every fetch. In displaySortedTests, false sorts by
     * creation date ascending and true sorts descending.
     */
    private boolean isSorted = false;
    private int mPackageTypeId;
    private String mPackageImage;
    private String mPackageName;
    private String mCourseName;
    private SectionListDialog mDeployDialog;

    /**
     * Decides which dialog the GET_SECTION_LIST result opens. onDeploy sets it to true and
     * onSaveToPDF(TestModel) sets it to false.
     */
    private boolean isDeployClicked = true;
    /**
     * Set by onDeploy or onSaveToPDF(TestModel) before the section request. It is read again when
     * a dialog confirms and when the deploy success toast is built.
     */
    private TestModel mSelectedTest;

    private SocketHandler mSocketHandler;

    /**
     * -1 means no PDF process id was received. Otherwise it holds the id parsed from a successful
     * POST_GENERATE_PDF response.
     */
    private int mProcessId = -1;
    private FlatDialog mDelDialog;
    private SaveToPdfDialog mSaveToPdfDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Setup order matters: setupData builds the adapter, FilteredTests and socket handler
            // that setupViews and the lifecycle methods use.
            view = inflater.inflate(R.layout.test_guru_frag_test_list2, container, false);

            setupData(savedInstanceState);
            setupViews();

            startAPICalls();

            Log.d("TEST","--------------- TestListModule.onCreateView().SUCCESS");
        }catch (Exception e){
            Log.d("TEST","--------------- TestListModule.onCreateView().ERROR");
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception string. For example,
            // "java.lang.NullPointerException" becomes "NullPointerException". If the message
            // itself contains dots, only its last piece is kept.
            String error = e.toString();
            String[] arrErr = error.split("\\.");
            String finalError = arrErr[arrErr.length-1];
            VibeGUIUtility.showToast(mContext, "Unable to open Test List. \n[Error: "+finalError+"]");
            // Any setup failure leaves this module and returns to the previous screen after the
            // toast.
            mHomeCallback.goBack();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with disconnectSocket in onPause, so the socket is open only while the module is
        // in the foreground.
        mSocketHandler.startSocket();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        //disconnect socket connection
        mSocketHandler.disconnectSocket();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mPreference = new TestGuruSharedPreference(mContext);
        // The stored user id must be numeric. Otherwise parseInt throws, and onCreateView's
        // handler closes the module.
        mTeacherID = Integer.parseInt(mProfilePreference.getUserID());
        mFilteredTests = new FilteredTests(new ArrayList<TestModel>());
        // The adapter starts out empty. onAfterExecute passes the loaded items to it after each
        // GET_TEST_LIST request.
        mAdapter = new TestListAdapter(mContext, TestListModule.this, mFilteredTests.getItems());

        mCourseId = mPreference.getTestGuruCourseId();
        mPackageTypeId = mPreference.getTestGuruPackageId();
        mPackageImage = mPreference.getTestGuruPackageImageUrl();
        mPackageName = mPreference.getTestGuruPackageName();
        mCourseName = mPreference.getTestGuruCourseName();
        // The screen width is handed to the socket handler as its image height.
        int imageHeight = VibeGUIUtility.getScreenWidth(mContext);
        mSocketHandler = new SocketHandler(mContext, imageHeight);
    }

    @Override
    protected void setupViews() {
        Button headerBack = (Button)view.findViewById(R.id.header_back);
        Button btn1 = (Button)view.findViewById(R.id.header_btn1);
        Button btn2 = (Button)view.findViewById(R.id.header_btn2);
        TextView title = (TextView)view.findViewById(R.id.header_title);
        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        headerBack.setOnClickListener(mainControlClick);
        btn1.setOnClickListener(mainControlClick);
        btn2.setOnClickListener(mainControlClick);

        // Reads the count passed in the fragment arguments. Bundle.getInt gives 0 when the key is
        // absent. The title keeps this count until the first list load replaces it with the
        // server's filtered total.
        int counter = getArguments().getInt("folder_item_count");
        headerBack.setText("");
        title.setText(mContext.getResources().getString(R.string.test_all) + " (" + counter + ")");
        btn2.setVisibility(View.INVISIBLE);
        btn1.setVisibility(View.INVISIBLE);

        mContentParent = (RelativeLayout)view.findViewById(R.id.content_parent);
        mtUIParent = (LinearLayout)view.findViewById(R.id.empty_ui_parent);
        mtUIImage = (ImageView)view.findViewById(R.id.empty_ui_image);
        mtUIText =(TextView)view.findViewById(R.id.empty_ui_text);
        mtUICreateBtn = (Button)view.findViewById(R.id.empty_ui_create_button);
        mtUIText.setText(mContext.getResources().getString(R.string.label_no_tests_yet));
        mtUIText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mtUICreateBtn.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        mtUICreateBtn.setOnClickListener(mainControlClick);
        mTestList = (ListView)view.findViewById(R.id.list_view_tests);
        // Shows the list and hides the empty-state UI until the first response says otherwise.
        setTestListVisibility(false);

        // The footer is added here, before setAdapter below, the order that older Android ListView
        // versions require for footers.
        setupFooterControls();

        setupFilterControls();
        mTestList.setAdapter(mAdapter);

        int pxDisplay = VibeGUIUtility.getPXfromDP(mContext, VibeGUIUtility.getScreenWidth(mContext));

        // Both dialogs start with no sections. GET_SECTION_LIST fills them through setSections
        // before either one is shown.
        mDeployDialog = new SectionListDialog(mContext, new ArrayList<SectionModel>(), this, pxDisplay);
        mSaveToPdfDialog = new SaveToPdfDialog(mContext, new ArrayList<SectionModel>(), this, pxDisplay);
    }

    private void startAPICalls() {
        // Only creates the API client with this module as its callback. The first test request
        // comes from the spinner's selection listener.
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
    }

    // !important: ***** FILTER ACTIONS *****

    private void setupFilterControls() {
        ArrayList<TextAndID> filterDataList = new ArrayList<>();
        //hardcode status filters: All, Graded, Non-graded

        filterDataList.add(new TextAndID(2, mContext.getResources()
                .getString(R.string.button_all).toUpperCase()));
        // The order here sets the spinner order: All first, so it is the initial selection.
        filterDataList.add(new TextAndID(1, mContext.getResources()
                .getString(R.string.label_graded).toUpperCase()));
        filterDataList.add(new TextAndID(0, mContext.getResources()
                .getString(R.string.label_non_graded).toUpperCase()));

        mFilterSpinner = (Spinner) view.findViewById(R.id.spn_graded);
        mFilterAdapter = new TestFilterSpinnerAdapter(mContext, R.layout.test_guruv2_spinner_test_filter, R.id.tv_testfilter, filterDataList);
        mFilterSpinner.setAdapter(mFilterAdapter);

        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                mKeyword = mSearchInput.getText().toString().trim();
                // The adapter's item id for the chosen entry becomes the filter id. fetchTests
                // compares it with 2 to pick the API overload.
                mFilterId = (int) mFilterAdapter.getItemId(position);

                // Android calls onItemSelected for the spinner's initial selection once it is laid
                // out, so this also triggers the first load of page 1.
                fetchTests();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // ***** setup for search action
        mSearchInput = (EditText) view.findViewById(R.id.test_search);

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only updates mKeyword without fetching. The text is used by the next
                // fetch from search, filter or sort. An emptied box leaves "" so later fetches are
                // not narrowed.
                if (!s.toString().trim().isEmpty()) {
                    mKeyword = mSearchInput.getText().toString().trim();
                } else { // clear keyword if SearchInput was cleared by user
                    mKeyword = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action fetches, and only with a non-empty keyword.
                // Pressing search on an empty box does not reload the unfiltered list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mSearchInput.getText().toString().trim();
                    if (!mKeyword.isEmpty()) {

                        fetchTests();
                    }
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        // ****** SORT BY ACTIONS *****
        ImageView sortIV = (ImageView) view.findViewById(R.id.test_sort);
        sortIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the order and reloads from page 1, so the server returns the list
                // in the new order.
                isSorted = !isSorted;
                fetchTests();
            }
        });
    }

    private void fetchTests(){
        if (VibeConnectionUtility.isOnline(mContext)) {
            // "All" (2) uses the overload without a filter id. Graded (1) and non-graded (0) send
            // the id as well. Both always request page 1.
            if (mFilterId == 2) {
                mTestGuruAPI.getTestsByUserId(mTeacherID, mCourseId, mPackageTypeId,
                        mProfilePreference.getPaginationSettings(), 1, mKeyword, isSorted);
            } else {
                mTestGuruAPI.getTestsByUserId(mTeacherID, mCourseId, mPackageTypeId, mProfilePreference.getPaginationSettings(),
                        1, mKeyword, isSorted, mFilterId);
            }
        } else {
            // Offline: nothing is requested and the current list stays as it is.
            Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection ), Toast.LENGTH_LONG).show();
        }
    }
    private void displaySortedTests() {
        if (!isSorted) {
            // Compares getDateCreated values directly, so every loaded test needs a non-null
            // creation date or compare throws.
            Collections.sort(mFilteredTests.getItems(), new Comparator<TestModel>() {
                public int compare(TestModel o1, TestModel o2) {
                    return o1.getDateCreated().compareTo(o2.getDateCreated());
                }
            });
        } else {
            Collections.sort(mFilteredTests.getItems(), new Comparator<TestModel>() {
                public int compare(TestModel o1, TestModel o2) {
                    return o2.getDateCreated().compareTo(o1.getDateCreated());
                }
            });
        }
    }

    private void setupFooterControls(){
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        btnLoadMore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // The button stays in the footer but is hidden until a response shows more pages.
        mTestList.addFooterView(btnLoadMore);
        btnLoadMore.setVisibility(View.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests when pages remain: with current 1 and total 3 a tap asks for the
                // next page. At 3 of 3 the button is hidden and the check blocks the call. This
                // request always includes mFilterId, including 2.
                if(mFilteredTests.getCurrent() < mFilteredTests.getTotalPages()){
                    if (VibeConnectionUtility.isOnline(mContext)) {
                        mTestGuruAPI.getTestsByUserId(mTeacherID, mCourseId, mPackageTypeId, mProfilePreference.getPaginationSettings(),
                                mFilteredTests.getNextPage(), mKeyword, isSorted, mFilterId);
                    } else {
                        Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    @Override
    public void onAfterExecute(int requestType) {
        switch (requestType) {
            case VsmartTestGuruAPI.GET_TEST_LIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                // Hands the accumulated items to the adapter after onHttpClientResponse has merged
                // the page.
                mAdapter.setItems(mFilteredTests.getItems());
                TextView title = (TextView)view.findViewById(R.id.header_title);
                // The header now shows the server's filtered total, not the number of rows loaded
                // so far.
                title.setText(mContext.getResources().getString(R.string.test_all) + " (" + mFilteredTests.getTotalFiltered() + ")");
                // Zero loaded items switches to the empty-state image, text and create button.
                setTestListVisibility((mFilteredTests.getItems().size() == 0));
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE: // DELETE_TEST_V2
                // After a delete, the list reloads from page 1 with the current filter, keyword
                // and sort.
                fetchTests();
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                // The same section list serves both flows. The flag set by onDeploy or onSaveToPDF
                // picks which dialog opens.
                if (isDeployClicked){
                    mDeployDialog.showDialog();
                }else{
                    mSaveToPdfDialog.showDialog();
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                VibeGUIUtility.hideProgressDialog(mContext);
                // Uses mSelectedTest, which onDeploy set before the section list was requested.
                ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_deploy_success) + " " + mSelectedTest.getName());
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                // The progress dialog is not closed here. onHttpClientResponse closes it on
                // failure paths; otherwise it stays open while the socket handler follows the PDF
                // process.
                if (mSaveToPdfDialog.isSaveToPdf()){
                    ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.msg_pdf_saved_playist));
                }
                break;

        }
    }

    @Override
    public void onBeforeExecute(int requestType) {
        switch (requestType) {
            case VsmartTestGuruAPI.GET_TEST_LIST:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE: // DELETE_TEST_V2
                // Delete uses the host's loading indicator instead of the progress dialog.
                // onLoadingFinished ends it in both the response and the error handler.
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception ex) {
        switch (requestType) {
            case VsmartTestGuruAPI.GET_TEST_LIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                // Clears the loaded items, but the adapter and empty-state UI are not refreshed in
                // this branch.
                mFilteredTests.getItems().clear();
                ToastHandler.ShowToast(mContext, ex.getMessage());
                Log.d("TEST",
                        "[FragTestGuruTestList] onHttpClientErrorException GET_QUESTION_LIST: "
                                + ex.getMessage());
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE: // DELETE_TEST_V2
                // Ends the loading state begun in onBeforeExecute, so a failed delete does not
                // leave the indicator running.
                mHomeCallback.onLoadingFinished();
                ex.printStackTrace();
                ToastHandler.ShowToast(mContext, "Delete was unsuccessful.");
                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                VibeGUIUtility.hideProgressDialog(mContext);
                ex.printStackTrace();
                Log.d("TEST", "[TestListModule] Get Section List: " + ex.getMessage());
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Test Deployed was unsuccessful");
                ex.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: " + ex.getMessage());
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                VibeGUIUtility.hideProgressDialog(mContext);
                ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                ex.printStackTrace();
                Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: " + ex.getMessage());
                break;

        }
    }

    @Override
    public void onHttpClientResponse(int requestType, JSONObject response) {
        switch (requestType) {
            case VsmartTestGuruAPI.GET_TEST_LIST:
                try {
                    // Parses the page, then copies its four pagination counters into the
                    // long-lived mFilteredTests, which keeps the items from earlier pages.
                    FilteredTests filteredTests = mTestGuruAPI.parseTestsByUserId(response);

                    // ***PAGINATION ***
                    mFilteredTests.setCurrent(filteredTests.getCurrent());
                    mFilteredTests.setTotalFiltered(filteredTests.getTotalFiltered());
                    mFilteredTests.setTotalPages(filteredTests.getTotalPages());
                    mFilteredTests.setTotalItems(filteredTests.getTotalItems());

                    // A current page of 1 or less means a fresh search, so earlier items are
                    // dropped. Higher pages from Load More append: page 1 gives rows 1–N, and page
                    // 2 adds the next rows.
                    if (mFilteredTests.getCurrent() <= 1) {
                        mFilteredTests.getItems().clear();
                    }


                    // Both branches append the test, so every parsed item is added whatever the
                    // filter id.
                    for (TestModel test : filteredTests.getItems()) {
                        // ***PAGINATION ***
                        if (mFilterId > 0)
                            mFilteredTests.getItems().add(test);
                        else {
                            mFilteredTests.getItems().add(test);
                        }
                    }
                    Log.d("PAGING", "CUrrent Page: " + mFilteredTests.getCurrent());
                    Log.d("PAGING", "Total Page: " + mFilteredTests.getTotalPages());
                    // Example: after page 2 of 3 the footer shows; after page 3 of 3 it is hidden.
                    if(mFilteredTests.getCurrent() < mFilteredTests.getTotalPages()){
                        btnLoadMore.setVisibility(View.VISIBLE);
                    }else{
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastHandler.ShowToast(mContext, ex.getMessage());
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: "
                            + ex.getMessage());

                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE: // DELETE_TEST_V2
                mHomeCallback.onLoadingFinished();
                ToastHandler.ShowToast(mContext, "Test was deleted successfully");

                break;
            case VsmartTestGuruAPI.GET_SECTION_LIST:
                try {
                    // Both dialogs get the same parsed section list, so either can open when
                    // onAfterExecute runs.
                    ArrayList<SectionModel> sectionModels = mTestGuruAPI.parseSection(response);
                    mDeployDialog.setSections(sectionModels);
                    mSaveToPdfDialog.setSections(sectionModels);
                }catch (JSONException e){
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST", "[Test List Module] onHttpClientResponse GET_SECTION_LIST: "
                            + e.getMessage());
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                Log.d("TEST", "[TestListModule] POST_TEST_DEPLOY: [SUCCESS]" + response.toString());
                break;
            case VsmartTestGuruAPI.POST_GENERATE_PDF:
                try {
                    JSONObject _meta = response.getJSONObject("_meta");
                    // A missing or null status counts as "fail". The comparison ignores case.
                    String status = _meta.isNull("status") ? "fail" : _meta.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Log.d("TEST","[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + response.toString());
                        // getJSONObject throws if "records" is absent. The broad catch below then
                        // closes the progress dialog and shows the failure toast.
                        JSONObject records = response.getJSONObject("records");
                        // process_id arrives as a string and is parsed. A non-numeric value throws
                        // and is caught below, where the progress dialog is closed and a toast shown.
                        mProcessId = records.isNull("process_id") ? -1 : Integer.parseInt(records.getString("process_id"));
                        // Asks the socket handler to build the status request for this process,
                        // user and device. A null result ends the flow with the dialog closed.
                        if (mProcessId != -1) {
                            //look up the process status by process id
                            JSONObject data = mSocketHandler.getProcessIdStatusJSON(mProcessId,
                                    mProfilePreference.getUserID(), mProfilePreference.getDeviceID());
                            if (data != null) {
                                mSocketHandler.onProcessIdStatus(data);
                            } else {
                                VibeGUIUtility.hideProgressDialog(mContext);
                                Log.d("TEST","[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
                            }
                        } else {
                            // A null process_id gives -1, so there is nothing to follow; only the
                            // progress dialog is closed.
                            VibeGUIUtility.hideProgressDialog(mContext);
                        }
                    } else {
                        VibeGUIUtility.hideProgressDialog(mContext);
                        Log.d("TEST","[TestListModule] POST_GENERATE_PDF: [FAIL]" + response.toString());
                    }
                } catch (Exception ex) {
                    VibeGUIUtility.hideProgressDialog(mContext);
                    ToastHandler.ShowToast(mContext, "Trigger to save pdf was unsuccessful");
                    ex.printStackTrace();
                }
                break;

        }
    }

    /**
     * isEmpty true shows the empty-state image, text and create button and hides the list. false
     * does the reverse. The content parent is made visible in both cases.
     */
    private void setTestListVisibility(boolean isEmpty) {
        mContentParent.setVisibility(View.VISIBLE);
        Log.d("TEST","--- question list is empty: " + isEmpty);
        if (isEmpty) {
            mTestList.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);

            mtUIImage.setVisibility(View.VISIBLE);
            mtUIText.setVisibility(View.VISIBLE);
            mtUICreateBtn.setVisibility(View.VISIBLE);
        } else {
            mTestList.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);

            mtUIImage.setVisibility(View.GONE);
            mtUIText.setVisibility(View.GONE);
            mtUICreateBtn.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mainControlClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // header_btn1 and header_btn2 share this listener, but no case matches their ids, so
            // tapping them does nothing.
            switch (view.getId()) {
                case R.id.header_back:
                    mHomeCallback.goBack();
                    break;
                case R.id.empty_ui_create_button:
                    // The create screen receives package id, course id and course name through the
                    // bundle passed to startNewFragment.
                    Bundle bundle = new Bundle();
                    bundle.putInt("package_id", mPackageTypeId);
                    bundle.putInt("course_id", mCourseId);
                    bundle.putString("course_name", mCourseName);

                    startNewFragment(new TestGuruTestCreate2(), bundle);
                    break;
            }
        }
    };

    @Override
    public void onDisplayInfo(TestModel selItem) {
        Bundle bundle = new Bundle();
        // The test info screen receives the test's id and name, plus this module's title string as
        // the previous module label.
        bundle.putInt("test_id", selItem.getId());
        bundle.putString("test_name", selItem.getName());
        bundle.putString("previous_module", mContext.getResources().getString(R.string.test_all));
        startNewFragment(new TestInfoModule(), bundle);
    }

    @Override
    public void onDeleteTest(final TestModel selItem) {
        // The confirmation message puts the test name inside bold tags, after the localized
        // question text.
        mDelDialog = new FlatDialog(mContext, "",
                mContext.getResources().getString(R.string.msg_do_you_want_to_remove) +
                        " <b>" + selItem.getName() + "</b>?" ,
                "YES", "NO", new FlatDialog.FlatDialogListener() {
            @Override
            public void onPositiveOnClick() {
                // YES sends the delete only when online, and the dialog is dismissed either way. A
                // successful delete triggers a reload through onAfterExecute.
                if (VibeConnectionUtility.isOnline(mContext)) {
                    mTestGuruAPI.getTestDeleteV2(selItem.getId());
                } else {
                    Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
                }
                mDelDialog.dismiss();
            }

            @Override
            public void onNegativeOnClick() {
                mDelDialog.dismiss();
            }
        });
        mDelDialog.showDialog();
    }

    @Override
    public void onEditTest(TestModel selItem) {
        Bundle bundle = new Bundle();
        // The whole test goes in as a parcelable, with its time limit, package, course id and
        // course name alongside.
        bundle.putParcelable("test_item", selItem);
        bundle.putString("time_limit", selItem.getTimeLimit());
        bundle.putInt("package_id", mPackageTypeId);
        bundle.putInt("course_id", mCourseId);
        bundle.putString("course_name", mCourseName);

        TestGuruTestCreate2 testGuruTestCreate2 = new TestGuruTestCreate2();
        testGuruTestCreate2.setArguments(bundle);

        // The arguments are set on the fragment directly, so null is passed instead of a bundle,
        // unlike the create path in mainControlClick.
        startNewFragment(testGuruTestCreate2, null);
    }

    @Override
    public void onSaveToPDF (TestModel selItem) {
        // The flag and the selected test must be set before the request, because the
        // GET_SECTION_LIST result reads the flag to pick the save-to-PDF dialog.
        isDeployClicked = false;
        mSelectedTest = selItem;
        mTestGuruAPI.getSectionList(mTeacherID, mSelectedTest.getId(), mCourseId);
    }

    @Override
    public void onDeploy(TestModel selItem) {
        isDeployClicked = true;
        mSelectedTest = selItem;
        // Puts the deploy dialog into mode true before the section list arrives and the dialog is
        // shown.
        mDeployDialog.setMode(true);
        mTestGuruAPI.getSectionList(mTeacherID, mSelectedTest.getId(), mCourseId);
    }

    @Override
    public void onPreviewTest(TestModel selItem) {

    }

    @Override
    public void onDeployTest(JSONObject resdata) {
        // The deploy request is built from the sections chosen in the deploy dialog and the stored
        // test's id. Nothing is sent if no test was chosen.
        if (mSelectedTest != null) {
            if (VibeConnectionUtility.isOnline(mContext)) {
                mTestGuruAPI.postTestDeployV2(mDeployDialog.getSelectedItems(), mSelectedTest.getId());
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveToPDF(JSONObject resdata, boolean isCanceled) {
        if (mSelectedTest != null) {
            // The socket handler gets the test before the request, so later process-status
            // handling has it. The user id must parse as an int. isCanceled goes to the API
            // unchanged.
            mSocketHandler.setSelectedTest(mSelectedTest);
            if (VibeConnectionUtility.isOnline(mContext)) {
                mTestGuruAPI.postGeneratePdf(mSaveToPdfDialog.getSelectedItems(),
                        Integer.parseInt(mProfilePreference.getUserID()), mCourseId, mSelectedTest.getId(), isCanceled);
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }
}
