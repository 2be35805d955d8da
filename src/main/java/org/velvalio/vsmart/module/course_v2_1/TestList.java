/*
 * Shows one course's details together with either its student roster, when the profile position is
 * "teacher", or its paged list of tests for any other position, loading both through
 * CourseModuleAPI. Results come back through the HttpClientInterface callbacks, which switch on
 * the request code. Setup reads the course from the fragment arguments and starts the first
 * request, then builds the views, the search box and the password dialog, in that order. Each test
 * page is appended to mTestList, while search and sort work on copies and keep the filtered list,
 * so a sort applies to what is on screen. Tapping a test, after an optional password check, posts
 * a pre-run request, and a successful response opens the player fragment with the parsed test.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.db.TestPlayerTimeCorrectionDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.model.TestPlayerTimeCorrection;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartCourseTeacherStudentAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.course_v1.CourseTestPlayer;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The fragment acts as its own click, HTTP-callback and scroll listener, and mTestItem holds the
 * test picked by the last tap so the password dialog and the pre-run response can both refer back
 * to it.
 */
public class TestList extends VSmartModule implements View.OnClickListener ,
        HttpClientInterface, AbsListView.OnScrollListener {
    public static final String KEY = "fragFragCoursePlayerQuizList_key";
    /**
     * Returned by getModuleTag to identify this module.
     */
    public static String Tag = "fragFragCoursePlayerQuizList_tag";

    private View view;
    private CourseModuleAPI mCourseAPI;
    private SearchView searchView;
    private Button btnTest;
    private Button btnStudentList;
    private TextView tvNoData;
    private PullToRefreshListView lvStudent;
    private PullToRefreshListView lvTest;
    private RelativeLayout rlTest;
    private RelativeLayout rlStudent;
    private Button btnLoadMore;
    private CourseListModel mCourseItem;
    /**
     * Every test loaded so far across all fetched pages; fetch responses append to it and a
     * pull-to-refresh clears it first.
     */
    private ArrayList<TestModel> mTestList;
    private VSmartCourseTeacherStudentAdapter mStudentAdapter;
    private TestListAdapter mTestAdapter;
    /**
     * Paging state of the most recently parsed test page (current page, total pages, next page),
     * used to decide whether more can be loaded.
     */
    private FilteredTests mTestData;
    private ArrayList<VSmartCourseStudent> mStudentList = null;
    /**
     * Holds the last-item count that already triggered a page request in onScroll, so one scroll
     * position cannot ask for the same page twice.
     */
    private int preLast;
    private Dialog dialog;
    private TestModel mTestItem;
    /**
     * Sort direction toggle shared by both lists: false means the next sort is ascending, and true
     * means it is descending.
     */
    private boolean isClick = false;
    private Dialog mPostDialog;
    /**
     * Result of the latest non-empty test search; sortList sorts this instead of the full list
     * while the query is non-empty.
     */
    private ArrayList<TestModel> mTestListFilter = new ArrayList<>();
    private ArrayList<VSmartCourseStudent> mStudentListFilter = new ArrayList<>();

    /**
     * Filters the test adapter by a case-insensitive substring match on description or name, and
     * restores the full list when the text is empty; any exception is logged and swallowed.
     */
    private TextWatcher onTextWatch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<TestModel> filtered = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mTestList.size(); i++) {
                        TestModel model = mTestList.get(i);
                        String itemDesc = model.getDescription().toLowerCase(Locale.US);
                        String itemName = model.getName().toLowerCase(Locale.US);
                        String text = s.toString().toLowerCase(Locale.US);
                        // The else-if adds a test that matches in both fields only once.
                        if (itemDesc.contains(text)) {
                            filtered.add(mTestList.get(i));
                        } else if (itemName.contains(text)) {
                            filtered.add(mTestList.get(i));
                        }
                    }
                    mTestAdapter.updateList(filtered);
                } else {
                    mTestAdapter.updateList(mTestList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.coursev2_test_list_module, container, false);
        // setupData must run first because setupViews reads mCourseItem and mTestList, and the
        // password dialog has to exist before any list item can be tapped.
        setupData(savedInstanceState);
        setupViews();
        setUpPassDialog();

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        try {
            if (getArguments() != null) {
                // The course arrives as a Parcelable under this key; with no arguments mCourseItem
                // stays null, and the calls below fail into the catch.
                mCourseItem = (CourseListModel) getArguments().getParcelable("CourseStudentModule_key");
                Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem --> " + mCourseItem);
            }
            Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem2 --> " + mCourseItem);
            mTestData = new FilteredTests(mTestList);
            mTestList = new ArrayList<>();
            mCourseAPI = new CourseModuleAPI(mContext, this);
            // A teacher loads the student roster for the course section id, and anyone else loads
            // the first page of tests using the page size from the profile settings.
            if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mCourseAPI.getStudentsByCsId(mCourseItem.getCs_id());
            } else {
                mCourseAPI.getTestsV2(mCourseItem.getCourse_id(),
                        1, mProfilePreference.getPaginationSettings());
            }
        } catch (Exception e) {
            // Any failure here, such as a missing course, is only logged, leaving the screen
            // without a request in flight.
            e.printStackTrace();
        }
    }


    @Override
    protected void setupViews() {
        RelativeLayout headerParent = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerParent.setBackgroundColor(mContext.getResources().getColor(R.color.red));

        final TextView hTitle = (TextView) view.findViewById(R.id.header_title);
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hTitle.setText(mCourseItem.getCourse_name());

        TextView hBack = (TextView) view.findViewById(R.id.header_back);
        hBack.setText("");
        hBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        searchView = (SearchView) view.findViewById(R.id.etSearch);
        // The SearchView's inner text field and search icon are reached through their framework
        // ids, looked up by name at run time, so their colours and image can be restyled.
        int searchPlateId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(Color.WHITE);
        searchPlate.setHintTextColor(Color.LTGRAY);

        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.vibe_search_37px);

        // Filtering runs on every keystroke through onTextChange; returning false lets the
        // SearchView keep its default handling of the submit and change events.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                onTextChange(query);
                return false;
            }
        });

        // Closing the search restores the course name that the layout listener below blanked out.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hTitle.setText(mCourseItem.getCourse_name());
                return false;
            }
        });

        // When the search view is expanded from its icon, the header title is cleared so the two
        // do not overlap.
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (searchView.isIconfiedByDefault() && !searchView.isIconified())
                    hTitle.setText("");
            }
        });


        LinearLayout layoutTabs = (LinearLayout) view.findViewById(R.id.layoutTabs);
        btnTest = (Button) view.findViewById(R.id.btnTest);
        btnTest.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnTest.setEnabled(false);

        btnStudentList = (Button) view.findViewById(R.id.btnStudentList);
        btnStudentList.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnStudentList.setEnabled(false);

        tvNoData = (TextView) view.findViewById(R.id.no_data_prompt);
        tvNoData.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        lvTest = (PullToRefreshListView) view.findViewById(R.id.lvTest);
        lvStudent = (PullToRefreshListView) view.findViewById(R.id.lvStudent);

        rlTest = (RelativeLayout) view.findViewById(R.id.rlTest);
        rlStudent = (RelativeLayout) view.findViewById(R.id.rlStudent);

        // The "Load More" button is built in code and attached as a list footer, then hidden until
        // a fetch response reports more pages.
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));

        // The footer is added before the adapter is set further down, which older Android list
        // views require.
        lvTest.getRefreshableView().addFooterView(btnLoadMore);
        btnLoadMore.setVisibility(Button.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is made only while pages remain, for example on page 2 of 5 it asks
                // for getNextPage().
                if (mTestData.getTotalPages() > mTestData.getCurrent()) {
                    mCourseAPI.getTestsV2(mCourseItem.getCourse_id(),
                            mTestData.getNextPage(),
                            mProfilePreference.getPaginationSettings());
                }
            }
        });

        // Teachers see only the student panel: the student tab and list become visible, while the
        // test panel and test tab are hidden.
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            layoutTabs.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            btnStudentList.setVisibility(Button.VISIBLE);
            lvStudent.setVisibility(View.VISIBLE);
            rlStudent.setVisibility(View.VISIBLE);
            rlTest.setVisibility(View.GONE);
            btnTest.setVisibility(Button.GONE);

            // The adapter starts empty, and the roster is pushed in later through setData once the
            // student request completes.
            mStudentList = new ArrayList<>();
            mStudentAdapter = new VSmartCourseTeacherStudentAdapter(mContext, mStudentList);
            lvStudent.setOnRefreshListener(onListViewPulled2);
            lvStudent.setAdapter(mStudentAdapter);
        }

        ImageButton btnSort = (ImageButton) view.findViewById(R.id.btnSort);

        TextView txtSchedule = (TextView) view.findViewById(R.id.txtSchedule);
        TextView txtSection = (TextView) view.findViewById(R.id.txtSection);
        TextView txtCourseCode = (TextView) view.findViewById(R.id.txtCourseCode);
        TextView txtRoom = (TextView) view.findViewById(R.id.txtRoom);
        TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        txtSchedule.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtSection.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtCourseCode.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtRoom.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtDescription.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        TextView txtScheduleAns = (TextView) view.findViewById(R.id.txtScheduleAns);
        TextView txtSectionAns = (TextView) view.findViewById(R.id.txtSectionAns);
        TextView txtCourseCodeAns = (TextView) view.findViewById(R.id.txtCourseCodeAns);
        TextView txtRoomAns = (TextView) view.findViewById(R.id.txtRoomAns);
        TextView txtDescriptionAns = (TextView) view.findViewById(R.id.txtDescriptionAns);
        txtScheduleAns.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        txtSectionAns.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        txtCourseCodeAns.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        txtRoomAns.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        txtDescriptionAns.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        txtScheduleAns.setText(mCourseItem.getSchedule());
        txtSectionAns.setText(mCourseItem.getSection_name());
        txtCourseCodeAns.setText(mCourseItem.getCourse_code());
        txtRoomAns.setText(mCourseItem.getVenue());
        txtDescriptionAns.setText(mCourseItem.getDescription());

        btnSort.setOnClickListener(this);
        mTestAdapter = new TestListAdapter(mContext, mTestList);
        lvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is taken from the AdapterView rather than from mTestList, so it matches
                // what the adapter is currently showing, which may be a filtered or sorted list.
                TestModel item = (TestModel) adapterView.getItemAtPosition(position);

                // A password that is empty or is the literal text "null" counts as none, and the
                // test starts at once; otherwise the dialog asks for it first.
                if(item.getPassword().equals("null") || item.getPassword().isEmpty()){
                    mTestItem = item;
                    preRunTest(item);
                }else{
                    dialog.show();
                    // mTestItem must be set here because the unlock button compares the entered
                    // password against it.
                    mTestItem = item;
                }
            }
        });
        lvTest.setOnRefreshListener(onListViewPulled);
        lvTest.setAdapter(mTestAdapter);
    }

    /**
     * Posts the pre-run request for a test, but only when a connection is available; otherwise it
     * shows a no-connection dialog and sends nothing.
     */
    private void preRunTest(TestModel item){
        if(VibeConnectionUtility.isOnline(mContext)) {
            /**Check if it came from Server Outage
             * if true get remaining time and send it to server
             * else send empty string / default value,
             * */
            if (isFromServerOut(item.getId())){
                VibeReaderDB.openDatabase();
                TestPlayerTimeCorrectionDB dbCorrection = new TestPlayerTimeCorrectionDB();
                long userid = Long.parseLong(mProfilePreference.getUserID());
                long testid = item.getId();
                // The stored record's id is found from a probe correction built with this user and
                // test, and then that full record is loaded.
                TestPlayerTimeCorrection correction = dbCorrection.getItemCorrection(dbCorrection.getId(
                        new TestPlayerTimeCorrection(userid, testid, 0L, 0L, "testing")));
                // Stored seconds are turned into milliseconds for the formatter, for example 90
                // seconds becomes 90000 ms and "00:01:30".
                mCourseAPI.postPreRunTest(Integer.parseInt(mProfilePreference.getUserID()), item.getId(),
                        Integer.parseInt(mCourseItem.getCs_id()), getRemainingTimeJSON(correction.getSecRemaining() * 1000L));
                VibeReaderDB.closeDatabase();

            } else {
                mCourseAPI.postPreRunTest(Integer.parseInt(mProfilePreference.getUserID()), item.getId(),
                        Integer.parseInt(mCourseItem.getCs_id()), getRemainingTimeJSON());
            }
        }else{
            VibeGUIUtility.showDialog(mContext, getString(R.string.error_no_connection_title)
                    , getString(R.string.label_pls_check_internet_connection));
        }

    }

    /**
     * Builds the request body for a fresh start, with time_remaining set to an empty string.
     */
    public JSONObject getRemainingTimeJSON(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("time_remaining", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Formats a millisecond count as hh:mm:ss under time_remaining, for example 3725000 ms gives 1
     * hour, 2 minutes and 5 seconds, which is sent as "01:02:05".
     */
    public JSONObject getRemainingTimeJSON(long millisUntilFinished){
        JSONObject obj = new JSONObject();
        try {
            int hours   = (int) ((millisUntilFinished / 3600000) % 60);
            int minutes = (int) ((millisUntilFinished / 60000) % 60);
            int seconds = (int) ((millisUntilFinished / 1000) % 60);
            String h, m, s;
            // A one-digit value gets a leading zero, so 5 becomes "05" while 12 stays "12".
            h = String.valueOf(hours).length() > 1 ? "" + hours : "0" + hours;
            m = String.valueOf(minutes).length() > 1 ? "" + minutes : "0" + minutes;
            s = String.valueOf(seconds).length() > 1 ? "" + seconds : "0" + seconds;
            obj.put("time_remaining", h + ":" + m + ":" + s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Opens the player for a parsed pre-run test, passing along the course name and section id it
     * needs.
     */
    protected void openPlayerModule(StudentTest test) {
        PlayerModule fragment = new PlayerModule();
        Bundle bundle = new Bundle();
        bundle.putParcelable("test_item",test);
        bundle.putString("cs_name",mCourseItem.getCourse_name());
        bundle.putString("cs_id",mCourseItem.getCs_id());
        startNewFragment(fragment, bundle);
    }

    /**
     * The password dialog is built once and reused for every tap, while the test it checks against
     * changes with mTestItem.
     */
    private void setUpPassDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = dialog.getLayoutInflater().inflate(R.layout.coursev2_test_password_dialog, null);

        TextView tvPass = (TextView) dialogView.findViewById(R.id.tvPass);
        final EditText etPass = (EditText) dialogView.findViewById(R.id.etPass);
        final Button btnUnlock = (Button) dialogView.findViewById(R.id.btnUnlock);

        tvPass.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etPass.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        btnUnlock.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        etPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Pressing the keyboard's Go action submits the password the same way as tapping
                // Unlock.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnUnlock.performClick();
                    return true;
                }
                return false;
            }
        });


        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPass.getText().toString().isEmpty()) {
                    VibeGUIUtility.showToast(mContext, "Password can't be empty!");
                } else {
                    // The comparison is exact and case-sensitive; on a match the dialog closes and
                    // the pre-run request starts for the chosen test.
                    if (mTestItem.getPassword().equals(etPass.getText().toString())) {
                        dialog.dismiss();
                        preRunTest(mTestItem);
                    } else {
                        VibeGUIUtility.showToast(mContext, "Invalid password!");
                    }
                }
            }
        });

        dialog.setContentView(dialogView);
    }

    /**
     * Filters whichever list is shown for the user's role, using case-insensitive substring
     * matches: students on first name, last name or email, and tests on description or name.
     */
    protected void onTextChange(String query) {
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            ArrayList<VSmartCourseStudent> filtered = new ArrayList<>();
            if (query.length() > 0) {
                for (int i = 0; i < mStudentList.size(); i++) {
                    VSmartCourseStudent item = mStudentList.get(i);
                    String itemName = item.getFirst_name().toLowerCase(Locale.US);
                    String itemLName = item.getLast_name().toLowerCase(Locale.US);
                    String itemEmail = item.getEmail().toLowerCase(Locale.US);
                    // Each student is tested field by field in an else-if chain, so it is added
                    // once even when several fields match.
                    if (itemName.contains(query.toString().toLowerCase(Locale.US))) {
                        filtered.add(mStudentList.get(i));
                    } else if (itemLName.contains(query.toString().toLowerCase(Locale.US))) {
                        filtered.add(mStudentList.get(i));
                    } else if (itemEmail.contains(query.toString().toLowerCase(Locale.US))) {
                        filtered.add(mStudentList.get(i));
                    }
                }
                // The filtered list is kept so that sortList orders only the matching students
                // while the query is non-empty.
                mStudentListFilter = filtered;
                mStudentAdapter.setData(filtered);
            } else {
                // An empty query stores the full list itself, not a copy, as the current filter.
                mStudentListFilter = mStudentList;
                mStudentAdapter.setData(mStudentList);
            }
        } else {
            ArrayList<TestModel> filtered = new ArrayList<>();
            if (query.length() > 0) {

                for (int i = 0; i < mTestList.size(); i++) {
                    TestModel model = mTestList.get(i);
                    String itemDesc = model.getDescription().toLowerCase(Locale.US);
                    String itemName = model.getName().toLowerCase(Locale.US);

                    if (itemDesc.contains(query.toString().toLowerCase(Locale.US))) {
                        filtered.add(mTestList.get(i));
                    } else if (itemName.contains(query.toString().toLowerCase(Locale.US))) {
                        filtered.add(mTestList.get(i));
                    }
                }
                mTestListFilter = filtered;
                mTestAdapter.updateList(filtered);
            } else {
                mTestListFilter = mTestList;
                mTestAdapter.updateList(mTestList);
            }
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingFinished();
                lvTest.onRefreshComplete();

                // The adapter is handed the full accumulated list, so an active search filter is
                // not reapplied after a new page arrives.
                if (mTestList.size() > 0) {
                    lvTest.setVisibility(View.VISIBLE);
                    mTestAdapter.updateList(mTestList);
                } else
                    lvTest.setVisibility(View.GONE);

                break;

            case CourseModuleAPI.POST_PRE_RUN_TEST:
                mHomeCallback.onLoadingFinished();
                break;

            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingFinished();
                lvStudent.onRefreshComplete();
                // The roster stored by the response handler is shown here, and its count goes into
                // the tab label, for example "Student List (12)".
                if (mStudentList != null && mStudentList.size() > 0) {
                    lvStudent.setVisibility(View.VISIBLE);
                    mStudentAdapter.setData(mStudentList);
                    btnStudentList.setText("Student List (" + mStudentList.size() + ")");
                } else {
                    lvStudent.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingStart();
                break;

            case CourseModuleAPI.POST_PRE_RUN_TEST:
                mHomeCallback.onLoadingStart();
                break;

            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        e.printStackTrace();
        switch (requestCode) {
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingFinished();
                lvTest.onRefreshComplete();
                break;

            case CourseModuleAPI.POST_PRE_RUN_TEST:
                ToastHandler.ShowToast(mContext, "Error in Pre Run!!!");
                e.printStackTrace();
                break;

            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingFinished();
                lvStudent.onRefreshComplete();
                break;

        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject json) {
        switch (requestCode){
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingFinished();
                lvTest.onRefreshComplete();
                mTestData = mCourseAPI.parseTestData(json);
                // New items are appended to what is already loaded, so page 2 adds to page 1; a
                // pull-to-refresh clears the list first to avoid duplicates.
                mTestList.addAll(mTestData.getItems());
                // "Load More" stays visible while the parsed current page is below the total, for
                // example page 1 of 3.
                if (mTestData.getCurrent() < mTestData.getTotalPages()) {
                    btnLoadMore.setVisibility(Button.VISIBLE);
                } else {
                    btnLoadMore.setVisibility(Button.GONE);
                }
                // The test tab label shows the running total of tests loaded so far, not the
                // server's full count.
                btnTest.setText(mContext.getString(R.string.button_available_tests) + " (" + mTestList.size() + ") ");
                break;

            case CourseModuleAPI.POST_PRE_RUN_TEST:
                try {
                    JSONObject mMeta = json.getJSONObject("_meta");
                    // Only a "success" status in the _meta object goes on to parse the test; any
                    // other status shows records.more, or a default invalid-test message when that
                    // is null.
                    if(mMeta.getString("status").equalsIgnoreCase("success")){

                        StudentTest studentTest = mCourseAPI.parsePreRunData(json,
                                Integer.parseInt(mProfilePreference.getUserID()),
                                mTestItem);

                        // The player opens only for a parsed test that has at least one question;
                        // otherwise records.message, or a default invalid-question message, is
                        // shown.
                        if (studentTest != null && studentTest.getTest() != null
                                && studentTest.getTest().getQuestions() != null
                                && studentTest.getTest().getQuestions().size() > 0 ) {

                            // Remaining attempts are the allowed attempts minus those already
                            // used, for example 3 allowed and 1 used leaves 2; a negative result
                            // is clamped to 0.
                            int attempt = studentTest.getTest().getAttempts() - studentTest.getCount();
                            if(attempt < 0) attempt = 0;

                            if(attempt >= 0){
                                openPlayerModule(studentTest);
                            }
                            else{
                                ToastHandler.ShowToast(mContext, "Quiz Attempts Exceeded!");
                            }
                        } else {
                            JSONObject records = json.getJSONObject("records");
                            String msg = records.isNull("message") ? mContext.getString(R.string.msg_invalid_question) : records.getString("message");
                            ToastHandler.ShowToast(mContext, msg);
                        }

                    }
                    else{
                        JSONObject records = json.getJSONObject("records");
                        String msg = records.isNull("more") ?mContext.getString(R.string.msg_invalid_test) : records.getString("more");
                        ToastHandler.ShowToast(mContext, msg);
                    }
                }catch (Exception e) {
                    // A missing _meta or records object, or a parse failure, ends the loading
                    // indicator and shows the generic invalid-test message.
                    e.printStackTrace();
                    mHomeCallback.onLoadingFinished();
                    ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_invalid_test));
                }
                break;

            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingFinished();
                lvStudent.onRefreshComplete();
                // Each response replaces the roster entirely, which is why the student refresh
                // does not clear it beforehand.
                mStudentList = mCourseAPI.parseStudentList(json);
                Log.d("TEST", "[TestList] onHttpClientResponse mStudentList " + mStudentList.size());

                break;

        }
    }

    /**
     * Sorts a copy of the visible list, the filtered one while a query is present and the full one
     * otherwise, and alternates between ascending and descending order on each call.
     */
    public void sortList() {
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            try {
                Comparator<VSmartCourseStudent> comparator;
                ArrayList<VSmartCourseStudent> temp = new ArrayList<>();

                if(searchView.getQuery().length() > 0)
                    temp.addAll(mStudentListFilter);
                else
                    temp.addAll(mStudentList);

                // Sort by first name, then (stable) by last name
                if (!isClick) {
                    comparator = new Comparator<VSmartCourseStudent>() {
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return lhs.getFirst_name().compareToIgnoreCase(rhs.getFirst_name());
                        }
                    };
                    // Collections.sort is stable, so after the second pass the students are
                    // ordered by last name, with first name breaking ties; for example Ann Lee,
                    // Bob Kim and Al Lee become Bob Kim, Al Lee, Ann Lee.
                    Collections.sort(temp, comparator);
                    comparator = new Comparator<VSmartCourseStudent>() {
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return lhs.getLast_name().compareToIgnoreCase(rhs.getLast_name());
                        }
                    };
                    Collections.sort(temp, comparator);
                    isClick = true;
                } else {
                    comparator = new Comparator<VSmartCourseStudent>() {
                        public int compare(VSmartCourseStudent obj1, VSmartCourseStudent obj2) {
                            return obj2.getFirst_name().compareToIgnoreCase(obj1.getFirst_name());
                        }
                    };
                    // The descending branch reverses both comparators, which gives last names from
                    // Z to A with ties ordered by first name from Z to A.
                    Collections.sort(temp, comparator);
                    comparator = new Comparator<VSmartCourseStudent>() {
                        public int compare(VSmartCourseStudent obj1, VSmartCourseStudent obj2) {
                            return obj2.getLast_name().compareToIgnoreCase(obj1.getLast_name());
                        }
                    };
                    Collections.sort(temp, comparator);
                    isClick = false;
                }

                // Only the adapter receives the sorted copy, while mStudentList keeps its loaded
                // order.
                mStudentAdapter.setData(temp);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                final Comparator<TestModel> comparator;
                ArrayList<TestModel> temp = new ArrayList<>();

                if(searchView.getQuery().length() > 0)
                    temp.addAll(mTestListFilter);
                else
                    temp.addAll(mTestList);

                // Tests are sorted by name only, ignoring case, in ascending or descending order
                // depending on the toggle.
                if (!isClick) {
                    comparator = new Comparator<TestModel>() {
                        public int compare(TestModel obj1, TestModel obj2) {
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    };
                    Collections.sort(temp, comparator);
                    isClick = true;
                } else {
                    comparator = new Comparator<TestModel>() {
                        public int compare(TestModel obj1, TestModel obj2) {
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    };
                    Collections.sort(temp, comparator);
                    isClick = false;
                }

                for(TestModel t : temp){
                    Log.d("QUIZ", "onClickedSort------------------" + t.getName());
                }
                mTestAdapter.updateList(temp);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSort:
                sortList();
                break;

            case R.id.btnTest:
                btnTest.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                btnTest.setTextColor(mContext.getResources().getColor(R.color.white));
                btnStudentList.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                btnStudentList.setTextColor(mContext.getResources().getColor(R.color.blue));
                rlTest.setVisibility(View.VISIBLE);
                rlStudent.setVisibility(View.GONE);
                break;

            case R.id.btnStudentList:
                btnStudentList.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                btnStudentList.setTextColor(mContext.getResources().getColor(R.color.white));
                btnTest.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                btnTest.setTextColor(mContext.getResources().getColor(R.color.blue));
                rlTest.setVisibility(View.GONE);
                rlStudent.setVisibility(View.VISIBLE);
                break;

            case R.id.btnCancel:
                // mPostDialog is dismissed here; it is not created anywhere in this file.
                mPostDialog.dismiss();
                break;

        }
    }

    /**
     * A pull on the test list clears the search text without submitting it, empties the loaded
     * tests and fetches page 1 again.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            searchView.setQuery("", false);
            // The list is cleared first because fetch responses append rather than replace.
            mTestList.clear();
            mCourseAPI.getTestsV2(mCourseItem.getCourse_id(),
                    1,
                    mProfilePreference.getPaginationSettings());
        }

    };

    /**
     * A pull on the student list clears the search text and reloads the whole roster in one
     * request.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled2 = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            searchView.setQuery("", false);
            mCourseAPI.getStudentsByCsId(mCourseItem.getCs_id());
        }
    };

    /**
     * Opens the course test player with the chosen test, its availability record and the current
     * course.
     */
    public void startTestPlayer(TestModel quizItem, TestPlayerAvail_Record testPlayer) {
        Log.d("test", "[startFragTestPlayer]");
        Bundle bundle = new Bundle();
        bundle.putParcelable("selQuiz", quizItem);
        bundle.putParcelable("SELECTEDRECORD", testPlayer);
        bundle.putParcelable("course_item", mCourseItem);
        startNewFragment(new CourseTestPlayer(), bundle);
    }

    @Override
    public String getModuleTag() {
        return Tag;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == android.R.id.list) {
            // For example, with rows 10 to 19 visible out of 20, lastItem is 10 + 10 = 20, which
            // equals the total, so the bottom has been reached.
            final int lastItem = firstVisibleItem + visibleItemCount;

            if (lastItem == totalItemCount) {
                // Remembering lastItem stops repeated scroll events at the same bottom from
                // requesting the same page again.
                if (preLast != lastItem) {
                    preLast = lastItem;
                    if (mTestData.getTotalPages() > mTestData.getCurrent()) {
                        mCourseAPI.getTestsV2(mCourseItem.getCourse_id(),
                                mTestData.getNextPage(),
                                mProfilePreference.getPaginationSettings());
                    }
                }
            }
        }
    }

    /**
     * Reports whether any locally stored time-correction records exist for this user and test,
     * which preRunTest takes to mean the attempt was cut off earlier; a null result from the query
     * counts as none.
     */
    public boolean isFromServerOut(int testid) {
        TestPlayerTimeCorrectionDB dbCorrection = new TestPlayerTimeCorrectionDB();
        long userid = Long.parseLong(mProfilePreference.getUserID());
        TestPlayerTimeCorrection correction = new TestPlayerTimeCorrection(userid, testid, 0L, 0L, "testing");
        ArrayList<TestPlayerTimeCorrection> list = (ArrayList<TestPlayerTimeCorrection>) dbCorrection.getAllTimeCorrectionTestID(correction);
        if(list != null) return  list.size() > 0;
        return false;
    }

}
