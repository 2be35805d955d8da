/*
 * Lists tests filtered by course, approval status and search text, loads further pages as the user
 * scrolls, and lets each test be approved or disapproved. onCreate builds the fixed status
 * choices, setupViews wires the spinners, search box, list and listeners, and setupData then
 * requests the course list and page 1 of tests. Refresh, search, filter changes and successful
 * approvals all reload page 1 using the current courseId, statusId and searchKey, while scrolling
 * to the end asks for the next page. loadMore tells the response handler whether to append or
 * replace, loading blocks repeated page requests until a reply arrives, and firstLoad keeps
 * spinner callbacks from reloading before the first tests request has finished. Tapping a test
 * opens TestInfo with that quiz's id and name.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class TestManagement extends VSmartModule {

    private static final String TAG = "TestManagement";
    private TestManagementAPI api;
    private TextView tvNoData;
    private ArrayList<Course> courses;
    /**
     * The status spinner's fixed choices, filled once in onCreate.
     */
    private ArrayList<Status> status = new ArrayList<>();
    private SpinCourseAdapter spinCourseAdapter;
    private SpinStatusAdapter spinStatusAdapter;
    private SwipeMenuRecyclerView rcvTest;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RcvTestAdapter rcvTestAdapter;
    private Spinner spinCourse, spinStatus;
    private EditText etSearch;
    /**
     * Both filters start at -1, the id given to the "All Status" entry, so the first request is
     * not narrowed by status.
     */
    private int userId, courseId = -1, statusId = -1;
    private String searchKey = "";
    /**
     * loading guards the scroll listener against duplicate page requests. loadMore makes a tests
     * response append rather than replace. firstLoad is true from onCreate until the first tests
     * request finishes.
     */
    private boolean loading = false, loadMore, firstLoad = false;
    /**
     * Last parsed tests response; the scroll listener reads its pagination to decide whether a
     * next page exists.
     */
    private GetTests testData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        // Ids map as -1 All Status, 0 Pending, 1 Approved, 2 Disapproved. These are the same
        // numbers postApproveTest receives below: 1 to approve, 2 to disapprove.
        Status s = new Status();
        s.setId(-1);
        s.setStatus("All Status");
        Status p = new Status();
        p.setId(0);
        p.setStatus("Pending");
        Status a = new Status();
        a.setId(1);
        a.setStatus("Approved");
        Status d = new Status();
        d.setId(2);
        d.setStatus("Disapproved");
        status.add(s);
        status.add(p);
        status.add(a);
        status.add(d);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView ***");

        // setupViews must precede setupData so that the adapters and the no-data text exist before
        // any response is handled; spinner listeners rely on api, which setupData creates.
        try {
            view = inflater.inflate(R.layout.test_guruv2_test_management, container, false);
            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e) {
            Log.d("TEST", "TestManagement onCreateView ERROR ***");
            e.printStackTrace();
            return null;
        }
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        userId = Integer.valueOf(mProfilePreference.getUserID());
        api = new TestManagementAPI(mContext, httpClientInterface);
        // The courses and tests requests are issued back to back with no ordering between their
        // replies; both show and hide the same progress dialog.
        api.getCourses(userId);
        api.getTests(userId, courseId, statusId, 1, searchKey);
    }

    @Override
    protected void setupViews() {
        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_parent);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.grey_header_bg));

        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.test_management));

        Button headerBack = (Button) view.findViewById(R.id.header_back);
        // The back button shows no label on this screen.
        headerBack.setText("");
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeCallback.goBack();
            }
        });

//-----------------------No Data textView----------------------------------
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        tvNoData.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

//-------------------------spinner course----------------------------------------------
        spinCourse = (Spinner) view.findViewById(R.id.spinCourse);
        // The course spinner starts empty and is filled from the GET_COURSES response.
        spinCourseAdapter = new SpinCourseAdapter(mContext, R.layout.gradebookv2_spinner, new ArrayList<Course>());
        spinCourse.setAdapter(spinCourseAdapter);

//------------------------spinner status-----------------------------------------------
        spinStatus = (Spinner) view.findViewById(R.id.spinStatus);
        spinStatusAdapter = new SpinStatusAdapter(mContext, R.layout.gradebookv2_spinner, status);
        spinStatus.setAdapter(spinStatusAdapter);

//------------------------search editText-----------------------------------------------
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a query; returning true consumes it,
                // and every other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                } else
                    return false;
            }
        });

//------------------------recyclerView---------------------------------
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        rcvTest = (SwipeMenuRecyclerView) view.findViewById(R.id.rcvTest);
        mLayoutManager = new LinearLayoutManager(mContext);
        rcvTest.setLayoutManager(mLayoutManager);
        rcvTestAdapter = new RcvTestAdapter(mContext, new ArrayList<Test>(), rcvTestInterface, mProfilePreference.getUserID());
        rcvTest.setAdapter(rcvTestAdapter);

        setUpViewListeners();


    }

    /**
     * Typed text is trimmed, so blank input searches with "", the same key as the initial load.
     * Clearing loadMore makes the page-1 reply replace the current list.
     */
    private void performSearch() {
        loadMore = false;
        searchKey = etSearch.getText().toString().trim();
        api.getTests(userId, courseId, statusId, 1, searchKey);
    }

    public void setUpViewListeners() {

        spinCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected course's id becomes the filter for this and every later tests
                // request.
                Course course = (Course) parent.getItemAtPosition(position);
                courseId = course.getId();
                // Spinner selections are only recorded while firstLoad is true. A reload happens
                // only once the first tests request has finished.
                if (!firstLoad) {
                    loadMore = false;
                    api.getTests(userId, courseId, statusId, 1, searchKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Status status = (Status) adapterView.getItemAtPosition(position);
                statusId = status.getId();
                if (!firstLoad) {
                    loadMore = false;
                    api.getTests(userId, courseId, statusId, 1, searchKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore = false;
                api.getTests(userId, courseId, statusId, 1, searchKey);
            }
        });

        rcvTest.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never pages.
                if (dy > 0) {

                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The end is reached when the first visible position plus the visible count
                    // covers the total. For example, first visible 40 plus 10 visible, against 50
                    // items, gives 50 >= 50.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        Log.d(TAG, "Last Item!");
                        // For example, current_page 2 of total_pages 5 requests page 3, while page
                        // 5 of 5 requests nothing.
                        if (testData.getPagination().getCurrent_page() < testData.getPagination().getTotal_pages()) {
                            loadMore = true;
                            api.getTests(userId, courseId, statusId, (testData.getPagination().getCurrent_page() + 1), searchKey);
                            // loading is cleared only when the tests response is handled or the
                            // request fails.
                            loading = true;
                        }
                    }
                }
            }
        });
    }

    HttpClientInterface httpClientInterface = new HttpClientInterface() {

        @Override
        public void onBeforeExecute(int reference_code) {
            switch (reference_code) {

                case TestManagementAPI.GET_COURSES: // get courses
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                    break;

                case TestManagementAPI.GET_TESTS: // get tests
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                    break;

                case TestManagementAPI.POST_APPROVE_TEST: // approve / disapprove test
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                    break;

            }


        }

        @Override
        public void onHttpClientResponse(int reference_code, JSONObject content) {
            switch (reference_code) {

                case TestManagementAPI.GET_COURSES:
                    // The course list returned by the server replaces the spinner's contents
                    // wholesale.
                    courses = api.parseCourses(content);
                    spinCourseAdapter.setData(courses);
                    break;

                case TestManagementAPI.GET_TESTS:
                    testData = api.parseTests(content);

                    // An empty result shows the no-data text and clears the list unless it was a
                    // scroll-triggered page.
                    if (testData.getTests() != null && testData.getTests().size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        // A scroll-triggered page is appended after the existing rows, and any
                        // other load replaces them.
                        if (loadMore) {
                            rcvTestAdapter.addData(testData.getTests());
                        } else {
                            rcvTestAdapter.setData(testData.getTests());
                        }
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        if (!loadMore) {
                            rcvTestAdapter.setData(new ArrayList<Test>());
                        }
                    }
                    // Clearing loading here re-enables scroll paging after each handled tests
                    // reply.
                    loading = false;
                    break;

                case TestManagementAPI.POST_APPROVE_TEST:
                    try {
                        Log.d(TAG, "onHttpClientResponse POST_APPROVE_TEST : " + content);

                        // Only a "success" status in "_meta" triggers the confirmation toast and
                        // reload. Any other status, or a missing key, changes nothing on screen.
                        JSONObject meta = content.getJSONObject("_meta");
                        String status = meta.getString("status");

                        if (status.equalsIgnoreCase("success")) {
                            JSONObject records = content.getJSONObject("records");
                            String message = records.isNull("message") ? "" : records.getString("message");
                            VibeGUIUtility.showToast(mContext, "Done processing test approval requests.");
                            loadMore = false;
                            // Page 1 is reloaded with the current filters so the approved or
                            // disapproved test shows its new state.
                            api.getTests(userId, courseId, statusId, 1, searchKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onHttpClientErrorException(int reference_code, Exception exception) {

            switch (reference_code) {

                case TestManagementAPI.GET_COURSES:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;

                case TestManagementAPI.GET_TESTS:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // A failed fetch also clears loading, so the next downward scroll can try the
                    // same page again.
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                    break;

                case TestManagementAPI.POST_APPROVE_TEST:
                    // Approval failures show the exception's message before the progress dialog is
                    // hidden.
                    VibeGUIUtility.showToast(mContext, exception.getMessage());
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
            }

        }

        @Override
        public void onAfterExecute(int reference_code) {
            switch (reference_code) {

                case TestManagementAPI.GET_COURSES:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;

                case TestManagementAPI.GET_TESTS:
                    // Clearing firstLoad here lets later spinner selections trigger reloads.
                    firstLoad = false;
                    VibeGUIUtility.hideProgressDialog(mContext);
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                case TestManagementAPI.POST_APPROVE_TEST:
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
            }

        }
    };


    RcvTestInterface rcvTestInterface = new RcvTestInterface() {
        @Override
        public void onItemClicked(int quizId, String quizName) {
            // TestInfo receives the quiz id and name through its arguments.
            TestInfo testInfo = new TestInfo();

            Bundle bundle = new Bundle();
            bundle.putInt("quizId", quizId);
            bundle.putString("quizName", quizName);
            testInfo.setArguments(bundle);

            startNewFragment(testInfo);
        }

        @Override
        public void onApproveClicked(int quizId) { //STATUS :  0=pending, 1=approved, 2=disapprove
            // Sends status 1 (approve) with the current user id.
            api.postApproveTest(quizId, 1, mProfilePreference.getUserID());
        }

        @Override
        public void onDisApprovedClicked(int quizId) { //STATUS : 1--> approve, 2--> disapprove
            // Sends status 2 (disapprove), the same code the status spinner uses for
            // "Disapproved".
            api.postApproveTest(quizId, 2, mProfilePreference.getUserID());
        }
    };
}
