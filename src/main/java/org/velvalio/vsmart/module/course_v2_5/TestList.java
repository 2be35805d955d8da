/*
 * Shows one course's details together with either its tests (for students) or its enrolled
 * students (for teachers), chosen by whether the profile position equals "teacher" ignoring case.
 * setupData reads the course from the fragment arguments and sends the first request through
 * CourseModuleAPI. Results come back through the HttpClientInterface callbacks: onBeforeExecute
 * starts the loading indicator, onHttpClientResponse parses and stores the data, and
 * onAfterExecute hands the stored data to the adapters. Tests arrive page by page and are appended
 * to mTestList; further pages come from the load-more footer or from scrolling to the end. Tapping
 * a test posts a pre-run request, after a password dialog if the test has a password, and a
 * successful reply opens the player fragment. The search box filters the current role's list, and
 * the sort button reorders it.
 */
package org.velvalio.vsmart.module.course_v2_5;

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
import java.util.concurrent.TimeUnit;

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
import org.velvalio.vsmart.module.testguru_v2_5.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestList extends VSmartModule implements View.OnClickListener, HttpClientInterface, AbsListView.OnScrollListener {

    public static final String KEY = "fragFragCoursePlayerQuizList_key";
    /**
     * Returned by getModuleTag as this module's tag.
     */
    public static String Tag = "fragFragCoursePlayerQuizList_tag";
    /**
     * Every test loaded so far, across all pages. Fetch responses append to it, and a
     * pull-to-refresh clears it before reloading page 1. The adapter, the filters and the sort all
     * read from it.
     */
    private ArrayList<TestModel> mTestList;

    private View view;
    private Button btnTest, btnStudentList;
    private TextView tvNoData;
    private SearchView searchView;

    private TestListAdapter mTestAdapter;
    private CourseModuleAPI mCourseAPI;
    private PullToRefreshListView lvTest, lvStudent;
    private Dialog dialog, mPostDialog;
    private CourseListModel mCourseItem;
    private TestModel mTestItem;
    /**
     * Paging state from the latest tests response: current page, total pages and next page. It
     * decides whether the load-more footer shows and which page is requested next.
     */
    private FilteredTests mTestData;
    private RelativeLayout rlTest, rlStudent;
    private Button btnLoadMore;
    private ArrayList<VSmartCourseStudent> mStudentList;
    private VSmartCourseTeacherStudentAdapter mStudentAdapter;
    /**
     * Row count at which onScroll last asked for a page. Reaching the same list end again without
     * new rows then sends no second request.
     */
    private int preLast;
    /**
     * Sort direction toggle shared by both roles. False means the next sort is ascending, true
     * means it is descending, and each call to sortList flips it.
     */
    private boolean isClick = false;
    /**
     * Latest filtered tests from onTextChange. sortList sorts this list instead of the full one
     * while the search query is not empty.
     */
    private ArrayList<TestModel> mTestListFilter = new ArrayList<>();
    /**
     * Latest filtered students from onTextChange. sortList uses it in the same way as the tests
     * filter list.
     */
    private ArrayList<VSmartCourseStudent> mStudentListFilter = new ArrayList<>();
    /**
     * Filters tests by the same rules as the non-teacher branch of onTextChange. The text is
     * lower-cased and matched as a substring of each test's description or name; empty text
     * restores the full list, and any exception is only logged.
     */
    private TextWatcher onTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<TestModel> list = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mTestList.size(); i++) {
                        TestModel item = mTestList.get(i);
                        String description = item.getDescription().toLowerCase(Locale.US);
                        String testName = item.getName().toLowerCase(Locale.US);
                        String filterName = s.toString().toLowerCase(Locale.US);
                        if (description.contains(filterName)) {
                            list.add(mTestList.get(i));
                        } else if (testName.contains(filterName)) {
                            list.add(mTestList.get(i));
                        }
                    }
                    mTestAdapter.updateList(list);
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
    };

    /**
     * Pull-to-refresh on the tests list. It clears the search so no old filter remains, then
     * empties mTestList, because responses append and a reload of page 1 would otherwise duplicate
     * items.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            searchView.setQuery("", false);
            mTestList.clear();
            mCourseAPI.getTestsV2(mCourseItem.getCourse_id(), 1, mProfilePreference.getPaginationSettings());
        }
    };

    /**
     * Pull-to-refresh on the student list. The student response replaces mStudentList, so nothing
     * needs to be cleared first.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled2 = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            searchView.setQuery("",false);
            mCourseAPI.getStudentsByCsId(mCourseItem.getCs_id());
        }
    };

    /**
     * Data setup runs before view setup because setupViews reads mCourseItem and builds the tests
     * adapter on mTestList. The password dialog is built last, and item clicks show it only if it
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.coursev2_test_list_module, container, false);
        setupData(savedInstanceState);
        setupViews();
        setUpPassDialog();
        return view;
    }

    /**
     * Reads the course and sends the first request for the current role. Any exception here is
     * only logged.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        try {
            if (getArguments() != null) {
                // The course arrives as a parcelable under this key. Without arguments mCourseItem
                // stays null, and setupViews reads from it.
                mCourseItem = getArguments().getParcelable("CourseStudentModule_key");
                Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem --> " + mCourseItem);
            }
            Log.d("TEST", "CoursePlayerQuizList setupData mCourseItem2 --> " + mCourseItem);
            mTestData = new FilteredTests(mTestList);
            mTestList = new ArrayList<>();
            mCourseAPI = new CourseModuleAPI(mContext, this);

            // Teachers start with the student list for this course's cs id. Everyone else starts
            // with page 1 of the tests, using the profile's page size.
            if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
                mCourseAPI.getStudentsByCsId(mCourseItem.getCs_id());
            } else {
                mCourseAPI.getTestsV2(mCourseItem.getCourse_id(), 1, mProfilePreference.getPaginationSettings());
            }
        } catch (Exception e) {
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
        TextView headerBack = (TextView) view.findViewById(R.id.header_back);
        headerBack.setText("");
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        searchView = (SearchView) view.findViewById(R.id.etSearch);
        // The SearchView's inner text field and magnifier icon have no public accessors. Their
        // framework ids are therefore looked up by name so that the text colours and the icon can
        // be changed.
        int searchTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) searchView.findViewById(searchTextId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.LTGRAY);

        int magId = getResources().getIdentifier("android:id/search_button",null, null);
        final ImageView magImage = (ImageView) searchView.findViewById(magId);
        magImage.setImageResource(R.drawable.vibe_search_37px);
        // Every change to the query refilters the list for the current role. Returning false
        // leaves the default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onTextChange(newText);
                return false;
            }
        });
        // Closing the search puts back the course name that the layout listener below blanks.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hTitle.setText(mCourseItem.getCourse_name());
                return false;
            }
        });
        // When a search box that is iconified by default is shown expanded, the header title is
        // cleared so it does not sit next to the open field.
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
                    hTitle.setText("");
                }
            }
        });


        LinearLayout layoutTabs = (LinearLayout) view.findViewById(R.id.layoutTabs);
        btnTest = (Button) view.findViewById(R.id.btnTest);
        btnTest.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // Both tab buttons start disabled. For teachers, only the student tab is made visible
        // below.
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

        // The load-more button is added as a footer of the tests list. It stays hidden until a
        // response reports more pages.
        btnLoadMore = new Button(mContext);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources().getColorStateList(R.color.color_white));
        lvTest.getRefreshableView().addFooterView(btnLoadMore);
        btnLoadMore.setVisibility(View.GONE);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the next page only while pages remain; for example, page 2 of 5
                // requests getNextPage(). On the last page, a tap does nothing.
                if (mTestData.getTotalPages() > mTestData.getCurrent()) {
                    mCourseAPI.getTestsV2(mCourseItem.getCourse_id(), mTestData.getNextPage(), mProfilePreference.getPaginationSettings());
                }
            }
        });

        // Teacher layout: the student panel and list are shown, and the tests panel and tab are
        // hidden. The student adapter starts on an empty list, which setData later swaps for the
        // parsed students.
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            layoutTabs.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            btnStudentList.setVisibility(View.VISIBLE);
            lvStudent.setVisibility(View.VISIBLE);
            rlStudent.setVisibility(View.VISIBLE);
            rlTest.setVisibility(View.GONE);
            btnTest.setVisibility(View.GONE);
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
        // The adapter starts on the shared mTestList. Later changes go through updateList with the
        // full, filtered or sorted list.
        mTestAdapter = new TestListAdapter(mContext, mTestList);
        lvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter view, not from mTestList, because the shown
                // list may be filtered or sorted, so its positions need not match mTestList.
                TestModel item = (TestModel) parent.getItemAtPosition(position);
                // A password that is empty or the literal text "null" counts as no password, and
                // the pre-run starts at once. Otherwise the item is kept in mTestItem, and the
                // dialog's unlock button checks the password against it.
                if (item.getPassword().equals("null") || item.getPassword().isEmpty()) {
                    mTestItem = item;
                    preRunTest(item);
                } else {
                    if (dialog != null) {
                        if (!dialog.isShowing())
                            dialog.show();
                    }
                    mTestItem = item;
                }
            }
        });
        lvTest.setOnRefreshListener(onListViewPulled);
        lvTest.setAdapter(mTestAdapter);
    }

    /**
     * Needs a connection; offline, only an error dialog appears. If the local time-correction
     * table has rows for this user and test, the saved seconds remaining are read and sent as
     * HH:MM:SS. Otherwise the request carries an empty time_remaining.
     */
    private void preRunTest(TestModel item) {
        if (VibeConnectionUtility.isOnline(mContext)) {
            if (isFromServerOut(item.getId())){
                // The local database is opened only for this lookup and is closed after the
                // request is posted.
                VibeReaderDB.openDatabase();
                TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();
                long userId = Long.parseLong(mProfilePreference.getUserID());
                long testId = item.getId();
                TestPlayerTimeCorrection t = new TestPlayerTimeCorrection(userId, testId, 0L, 0L, "testing");
                TestPlayerTimeCorrection result = db.getItemCorrection(db.getId(t));
                int id = item.getId();
                int csid = Integer.parseInt(mCourseItem.getCs_id());
                // Seconds are multiplied by 1000 because getRemainingTimeJSON takes milliseconds.
                // For example, 90 saved seconds become 90000 ms and are sent as "00:01:30".
                mCourseAPI.postPreRunTest(Integer.parseInt(mProfilePreference.getUserID()), id, csid, getRemainingTimeJSON(result.getSecRemaining() * 1000L));
                VibeReaderDB.closeDatabase();
            }else{
                mCourseAPI.postPreRunTest(Integer.parseInt(mProfilePreference.getUserID()), item.getId(), Integer.parseInt(mCourseItem.getCs_id()), getRemainingTimeJSON());
            }
        } else {
            VibeGUIUtility.showDialog(mContext, getString(R.string.error_no_connection_title),
                    getString(R.string.label_pls_check_internet_connection));
        }
    }

    /**
     * Builds the pre-run payload with an empty time_remaining. It is used when no saved time
     * exists for the test.
     */
    public JSONObject getRemainingTimeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("time_remaining", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Turns milliseconds into a zero-padded HH:MM:SS string under time_remaining, taking each
     * field as the whole unit count modulo 60. For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2
     * minutes and 3725 % 60 = 5 seconds, so the string is "01:02:05".
     */
    public JSONObject getRemainingTimeJSON(long remainingTime) {
        JSONObject json = new JSONObject();
        try {
            int hours = (int) (TimeUnit.MILLISECONDS.toHours(remainingTime) % 60);
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(remainingTime) % 60);
            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(remainingTime) % 60);
            String hourText, minText, secText;

            // A one-digit value gets a leading zero, so 7 becomes "07" and 12 stays "12"; minutes
            // and seconds below are handled the same way.
            if (String.valueOf(hours).length() > 1) {
                hourText = "" + hours;
            } else {
                hourText = "0" + hours;
            }
            if (String.valueOf(minutes).length() > 1) {
                minText = "" + minutes;
            } else {
                minText = "0" + minutes;
            }

            if (String.valueOf(seconds).length() > 1) {
                secText = "" + seconds;
            } else {
                secText = "0" + seconds;
            }
            String timeRemaining = hourText + ":" + minText + ":" + secText;
            json.put("time_remaining", timeRemaining);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Starts PlayerModule with a bundle holding the parsed pre-run test, this course's name and
     * its cs id.
     */
    protected void openPlayerModule(StudentTest studentTest) {
        PlayerModule playerModule = new PlayerModule();
        Bundle extras = new Bundle();
        extras.putParcelable("test_item", studentTest);
        extras.putString("cs_name", mCourseItem.getCourse_name());
        extras.putString("cs_id", mCourseItem.getCs_id());
        startNewFragment(playerModule, extras);
    }

    /**
     * Builds the password dialog once. It is reused for every protected test and checks whichever
     * test mTestItem holds when unlock is pressed.
     */
    private void setUpPassDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = dialog.getLayoutInflater();
        View vWidget = inflater.inflate(R.layout.coursev2_test_password_dialog, null);
        TextView tvPass = (TextView) vWidget.findViewById(R.id.tvPass);
        final EditText etPass = (EditText) vWidget.findViewById(R.id.etPass);
        final Button btnUnlock = (Button) vWidget.findViewById(R.id.btnUnlock);
        tvPass.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etPass.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        btnUnlock.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // The keyboard's Go action does the same as pressing the unlock button; other editor
        // actions are left to the default handling.
        etPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnUnlock.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected before any comparison. An exact, case-sensitive match
                // closes the dialog and starts the pre-run. Anything else shows a toast and leaves
                // the dialog open for another try.
                if (etPass.getText().toString().isEmpty()) {
                    VibeGUIUtility.showToast(mContext, "Password can't be empty!");
                } else if (mTestItem.getPassword().equals(etPass.getText().toString())) {
                    dialog.dismiss();
                    preRunTest(mTestItem);
                } else {
                    VibeGUIUtility.showToast(mContext, "Invalid password!");
                }
            }
        });
        dialog.setContentView(vWidget);
    }

    /**
     * Case-insensitive substring filter for the current role: students match on first name, last
     * name or email, and tests match on description or name. Each item is added once, at the first
     * field that matches. The result is stored in the filter list so sortList can sort what is
     * shown, and an empty query points the filter at the full list. For example, the query "ann"
     * keeps a student whose last name is "Hanna".
     */
    protected void onTextChange(String newText) {
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            ArrayList<VSmartCourseStudent> list = new ArrayList<>();
            if (newText.length() > 0) {
                for (int i = 0; i < mStudentList.size(); i++) {
                    VSmartCourseStudent item = mStudentList.get(i);
                    String fname = item.getFirst_name().toLowerCase(Locale.US);
                    String lname = item.getLast_name().toLowerCase(Locale.US);
                    String email = item.getEmail().toLowerCase(Locale.US);
                    String filterName = newText.toString().toLowerCase(Locale.US);
                    if (fname.contains(filterName)) {
                        list.add(mStudentList.get(i));
                    } else if (lname.contains(filterName)) {
                        list.add(mStudentList.get(i));
                    } else if (email.contains(filterName)) {
                        list.add(mStudentList.get(i));
                    }
                }
                mStudentListFilter = list;
                mStudentAdapter.setData(list);
            } else {
                mStudentListFilter = mStudentList;
                mStudentAdapter.setData(mStudentList);
            }
        } else {
            ArrayList<TestModel> list = new ArrayList<>();
            if (newText.length() > 0) {
                for (int i = 0; i < mTestList.size(); i++) {
                    TestModel item = mTestList.get(i);
                    String description = item.getDescription().toLowerCase(Locale.US);
                    String testName = item.getName().toLowerCase(Locale.US);
                    String filterName = newText.toString().toLowerCase(Locale.US);
                    if (description.contains(filterName)) {
                        list.add(mTestList.get(i));
                    } else if (testName.contains(filterName)) {
                        list.add(mTestList.get(i));
                    }
                }
                mTestListFilter = list;
                mTestAdapter.updateList(list);
            } else {
                mTestListFilter = mTestList;
                mTestAdapter.updateList(mTestList);
            }
        }
    }

    // Task ids: 1 = tests list, 3 = pre-run test, 7 = students list
    @Override
    public void onAfterExecute(int taskID) {
        // Final step for each task: stops the loading indicator and the pull-to-refresh spinner,
        // then shows the data the response handler stored. An empty result hides the list instead.
        switch (taskID) {
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingFinished();
                lvTest.onRefreshComplete();
                if (mTestList.size() > 0) {
                    lvTest.setVisibility(View.VISIBLE);
                    mTestAdapter.updateList(mTestList);
                } else {
                    lvTest.setVisibility(View.GONE);
                }
                break;
            case CourseModuleAPI.POST_PRE_RUN_TEST:
                mHomeCallback.onLoadingFinished();
                break;
            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingFinished();
                lvStudent.onRefreshComplete();
                if (mStudentList != null && mStudentList.size() > 0) {
                    lvStudent.setVisibility(View.VISIBLE);
                    mStudentAdapter.setData(mStudentList);
                    // The student tab label shows the count; for example, 24 students read
                    // "Student List (24)".
                    btnStudentList.setText("Student List (" + mStudentList.size() + ")");
                } else {
                    lvStudent.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBeforeExecute(int taskID) {
        // Each of the three known tasks starts the shared loading indicator; any other id does
        // nothing.
        switch (taskID) {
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

    /**
     * Logs the failure. The tests and student tasks stop the loading indicator and the
     * pull-to-refresh spinner, while a failed pre-run only shows a toast.
     */
    @Override
    public void onHttpClientErrorException(int taskID, Exception e) {
        e.printStackTrace();
        switch (taskID) {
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

    /**
     * Stores each task's result: tests are appended along with their paging state, the pre-run
     * reply opens the player or shows a message, and students replace the stored list.
     */
    @Override
    public void onHttpClientResponse(int taskID, JSONObject hResponse) {
        switch (taskID) {
            case CourseModuleAPI.COURSE_API_FETCH_QUIZZES:
                mHomeCallback.onLoadingFinished();
                lvTest.onRefreshComplete();
                // The paging state is replaced and the new items are appended, so page 2 adds to
                // page 1. The footer shows only while the current page is below the total; for
                // example, page 3 of 3 hides it.
                mTestData = mCourseAPI.parseTestData(hResponse);
                mTestList.addAll(mTestData.getItems());
                if (mTestData.getCurrent() < mTestData.getTotalPages()) {
                    btnLoadMore.setVisibility(View.VISIBLE);
                } else {
                    btnLoadMore.setVisibility(View.GONE);
                }

                // The tab counts the tests loaded so far, not the total on the server.
                btnTest.setText(mContext.getString(R.string.button_available_tests) + " (" + mTestList.size() + ") ");
                break;
            case CourseModuleAPI.POST_PRE_RUN_TEST:
                try {
                    // The reply's _meta.status decides the outcome. On success, the pre-run data
                    // is parsed with the user id and the chosen test. Otherwise the server's
                    // records.more text, or a default invalid-test message if it is null, is
                    // shown.
                    if (hResponse.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
                        StudentTest studentTest = mCourseAPI.parsePreRunData(hResponse, Integer.parseInt(mProfilePreference.getUserID()), mTestItem);
                        int remaining;
                        // The player opens only when the parsed test has at least one question.
                        // Otherwise the server's records.message, or a default invalid-question
                        // message, is shown.
                        if (studentTest != null && studentTest.getTest() != null && studentTest.getTest().getQuestions() != null && studentTest.getTest().getQuestions().size() > 0) {
                            // Remaining attempts are allowed attempts minus used ones, floored at
                            // zero; for example, 3 allowed and 1 used leaves 2.
                            remaining = studentTest.getTest().getAttempts() - studentTest.getCount();
                            if (remaining < 0) {
                                remaining = 0;
                            }
                            if (remaining >= 0) {
                                openPlayerModule(studentTest);
                            } else {
                                ToastHandler.ShowToast(mContext, "Quiz Attempts Exceeded!");
                            }
                        } else {
                            JSONObject jsonObject = hResponse.getJSONObject("records");
                            String message = "";
                            if (!jsonObject.isNull("message")){
                                message = jsonObject.getString("message");
                            }else{
                                message = mContext.getString(R.string.msg_invalid_question);
                            }
                            ToastHandler.ShowToast(mContext, message);
                        }
                    } else {
                        JSONObject jsonObject = hResponse.getJSONObject("records");
                        String more = "";
                        if (!jsonObject.isNull("more")) {
                            more = jsonObject.getString("more");
                        }else {
                            more = mContext.getString(R.string.msg_invalid_test);
                        }
                        ToastHandler.ShowToast(mContext, more);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHomeCallback.onLoadingFinished();
                }

                break;

            case CourseModuleAPI.COURSE_GET_STUDENT_BYCSID:
                mHomeCallback.onLoadingFinished();
                lvStudent.onRefreshComplete();
                // The parsed list replaces mStudentList rather than being appended; onAfterExecute
                // then gives it to the adapter.
                mStudentList = mCourseAPI.parseStudentList(hResponse);
                Log.d("TEST", "[TestList] onHttpClientResponse mStudentList " + mStudentList.size());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab buttons swap blue and white colours and show only their own panel. The sort
        // button sorts the shown list, and btnCancel closes mPostDialog.
        switch (v.getId()) {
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
            case R.id.btnSort:
                sortList();
                break;
            case R.id.btnCancel:
                mPostDialog.dismiss();
                break;
        }
    }

    /**
     * Sorts a copy of the shown list and hands it to the adapter: the filtered list while the
     * search query is not empty, the full list otherwise. The stored lists keep their load order.
     * The direction alternates on each call through isClick, and any exception is only logged.
     */
    public void sortList() {
        if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
            try {
                ArrayList<VSmartCourseStudent> sortList = new ArrayList<>();
                if (searchView.getQuery().length() > 0) {
                    sortList.addAll(mStudentListFilter);
                } else {
                    sortList.addAll(mStudentList);
                }
                if (!isClick) {
                    // Two stable sorts, first by first name and then by last name, order students
                    // by last name with ties in first-name order. For example, Ann Lee, Bo Kim and
                    // Al Lee become Bo Kim, Al Lee and Ann Lee.
                    Collections.sort(sortList, new Comparator<VSmartCourseStudent>() {
                        @Override
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return lhs.getFirst_name().compareToIgnoreCase(rhs.getFirst_name());
                        }
                    });
                    Collections.sort(sortList, new Comparator<VSmartCourseStudent>() {
                        @Override
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return lhs.getLast_name().compareToIgnoreCase(rhs.getLast_name());
                        }
                    });
                    isClick = true;
                } else {
                    // The same two passes with the operands swapped give last names in descending
                    // order and ties in descending first-name order.
                    Collections.sort(sortList, new Comparator<VSmartCourseStudent>() {
                        @Override
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return rhs.getFirst_name().compareToIgnoreCase(lhs.getFirst_name());
                        }
                    });

                    Collections.sort(sortList, new Comparator<VSmartCourseStudent>() {
                        @Override
                        public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                            return rhs.getLast_name().compareToIgnoreCase(lhs.getLast_name());
                        }
                    });
                    isClick = false;
                }
                mStudentAdapter.setData(sortList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ArrayList<TestModel> sortList = new ArrayList<>();
                if (searchView.getQuery().length() > 0) {
                    sortList.addAll(mTestListFilter);
                } else {
                    sortList.addAll(mTestList);
                }
                if (!isClick) {
                    // Tests are sorted by name, ignoring case: ascending on one call and
                    // descending on the next.
                    Collections.sort(sortList, new Comparator<TestModel>() {
                        @Override
                        public int compare(TestModel lhs, TestModel rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });
                    isClick = true;
                } else {
                    Collections.sort(sortList, new Comparator<TestModel>() {
                        @Override
                        public int compare(TestModel lhs, TestModel rhs) {
                            return rhs.getName().compareToIgnoreCase(lhs.getName());
                        }
                    });
                    isClick = false;
                }
                for (TestModel string : sortList) {
                    Log.d("QUIZ", "onClickedSort------------------" + string.getName());
                }
                mTestAdapter.updateList(sortList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the course test player with the chosen test, its selected availability record and
     * this course, under the bundle keys selQuiz, SELECTEDRECORD and course_item.
     */
    public void startTestPlayer(TestModel quiz, TestPlayerAvail_Record selectedRecord) {
        Log.d("test", "[startFragTestPlayer]");
        Bundle data = new Bundle();
        data.putParcelable("selQuiz", quiz);
        data.putParcelable("SELECTEDRECORD", selectedRecord);
        data.putParcelable("course_item", mCourseItem);
        CourseTestPlayer testPlayer = new CourseTestPlayer();
        startNewFragment(testPlayer, data);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a list with the framework list id counts, so scrolling in other lists never
        // triggers paging.
        if (view.getId() == android.R.id.list) {
            // The end is reached when the first visible row plus the visible count equals the
            // total; for example, first 10, 5 visible and 15 total. preLast then holds 15, so
            // further scroll events at that end are ignored until new rows arrive.
            final int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                if (preLast != lastItem) { //to avoid multiple calls for last item
                    preLast = lastItem;

                    // A page is requested only while the paging state reports pages left.
                    if (mTestData.getTotalPages() > mTestData.getCurrent()) {
                        mCourseAPI.getTestsV2(mCourseItem.getCourse_id(), mTestData.getNextPage(), mProfilePreference.getPaginationSettings());
                    }
                }
            }
        }
    }

    @Override
    public String getModuleTag() {
        return Tag;
    }

    /**
     * Reports whether the local time-correction table has any rows for this user and test, using a
     * probe record whose times are zero. A null or empty result means no saved time.
     */
    public boolean isFromServerOut(int id) {
        TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();
        long userId = Long.parseLong(mProfilePreference.getUserID());
        long testId = (long) id;
        TestPlayerTimeCorrection item = new TestPlayerTimeCorrection(userId, testId, 0L, 0L, "testing");
        ArrayList<TestPlayerTimeCorrection> items = (ArrayList<TestPlayerTimeCorrection>) db.getAllTimeCorrectionTestID(item);
        if (items != null) {
            if (items.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
