/*
 * Shows the courses for the profile's user ID in a pull-to-refresh list that can be searched and
 * sorted, and opens TestList for a tapped course. Loading runs in two steps. setupData asks
 * mUserApi for pagination, and userAPIInterface saves that result and only then asks
 * CourseModuleAPI for the courses. The parsed list replaces arrCourses in onHttpClientResponse and
 * reaches the adapter in onAfterExecute. arrCourses holds the full list and arrCoursesFilter the
 * current search result; sortList sorts a copy, so neither source list is reordered.
 * Pull-to-refresh skips pagination and fetches courses directly.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the HttpClientInterface for CourseModuleAPI, while mUserApi reports to the separate
 * userAPIInterface. Pagination callbacks and course callbacks therefore arrive at different
 * objects.
 */
public class CourseList extends VSmartModule implements HttpClientInterface {
    public static String Tag = "CourseStudentModule_tag";
    /**
     * Bundle key under which the tapped course is passed to TestList.
     */
    public static final String KEY = "CourseStudentModule_key";

    private TextView hTitle;
    private SearchView searchView;
    private TextView no_item_indicator;
    private PullToRefreshListView courselistCollection;
    /**
     * Each parse replaces this list with a new one rather than changing it in place. The adapter
     * keeps whatever list it was last given, so every change must go through adapter.updateList.
     */
    private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
    private ArrayList<CourseListModel> arrCoursesFilter = new ArrayList<CourseListModel>();
    private CourseListAdapter adapter;
    /**
     * Sort direction for the next press: false sorts ascending and true sorts descending. It flips
     * on every sortList call.
     */
    private boolean isClick = false;
    private ImageButton btnSort;
    private CourseModuleAPI courseAPI;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.coursev2_student_module, container,
                false);
        mHomeCallback.hideProfileInfo();
        setupData(savedInstanceState);
        setupViews();
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Order matters: courseAPI must exist before pagination returns, because the pagination
        // callback immediately calls courseAPI.getAllCoursesV2.
        courseAPI = new CourseModuleAPI(this.mContext, this);
        mUserApi.setHTTPClientInterface(userAPIInterface);
        mUserApi.getPagination();
    }

    @Override
    protected void setupViews() {

        RelativeLayout headerLayout = (RelativeLayout) this.view.findViewById(R.id.header_parent);
        headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.red));

        hTitle = (TextView) this.view.findViewById(R.id.header_title);
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hTitle.setText(mContext.getString(R.string.label_course_list));
        TextView back = (TextView) this.view.findViewById(R.id.header_back);

        back.setText("");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mHomeCallback.goBack();
            }
        });

        searchView = (SearchView) this.view.findViewById(R.id.etSearch);
        // Style the SearchView's internal text field and search icon
        int searchEditTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText et = (EditText) searchView.findViewById(searchEditTextId);
        et.setTextColor(Color.WHITE);
        et.setHintTextColor(Color.LTGRAY);
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView img = (ImageView) searchView.findViewById(id);
        img.setImageResource(R.drawable.vibe_search_37px);
        // Every keystroke refilters the list. Returning false from submit leaves the SearchView's
        // default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onTextChange(s);
                return false;
            }
        });
        // Closing the search restores the header title, which the layout listener below clears
        // while the search is open.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                hTitle.setText("Course List");
                return false;
            }
        });
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Hide the title while the search field is expanded
                if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
                    hTitle.setText("");
                }
            }
        });

        // Shown only when a fetch returns no courses; see onAfterExecute.
        no_item_indicator = (TextView) this.view.findViewById(R.id.txtPrompt);

        btnSort = (ImageButton) this.view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortList();
            }
        });

        // The adapter starts on the initial empty arrCourses. Later fetches assign a new list, so
        // the adapter only sees results through updateList.
        adapter = new CourseListAdapter(mContext, arrCourses);
        courselistCollection = (PullToRefreshListView) this.view.findViewById(R.id.courselistCollection);
        courselistCollection.setOnRefreshListener(onListViewPulled);
        courselistCollection.setAdapter(adapter);
        courselistCollection.setOnItemClickListener(onItemClicked);
    }

    /**
     * Clears the search text without submitting it, then refetches courses straight from
     * courseAPI; pagination is not requested again. Integer.valueOf throws NumberFormatException
     * if the stored user ID is not numeric.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            searchView.setQuery("", false);
            courseAPI.getAllCoursesV2(Integer.valueOf(mProfilePreference.getUserID()));
        }
    };

    /**
     * Case-insensitive substring search in Locale.US over section, schedule, grade level and
     * course name. The else-if chain adds each course at most once, even when several fields
     * match. Example: the query "10" keeps a course whose grade level is "Grade 10" and drops a
     * course where none of those fields contain "10".
     */
    private void onTextChange(String text) {
        ArrayList<CourseListModel> courseFilter = new ArrayList<CourseListModel>();
        if (text.length() > 0) {
            int len = arrCourses.size();
            for (int i = 0; i < len; i++) {
                CourseListModel course = arrCourses.get(i);
                String courseTitle = course.getCourse_name().toLowerCase(Locale.US);
                String sched = course.getSchedule().toLowerCase(Locale.US);
                String section = course.getSection_name().toLowerCase(Locale.US);
                String grade = course.getGradeLevel().toLowerCase(Locale.US);
                String searchValue = text.toString().toLowerCase(Locale.US);

                if (section.contains(searchValue)) {
                    courseFilter.add(arrCourses.get(i));
                } else if (section.contains(searchValue)) {
                    courseFilter.add(arrCourses.get(i));
                } else if (sched.contains(searchValue)) {
                    courseFilter.add(arrCourses.get(i));
                } else if(grade.contains(searchValue)){
                    courseFilter.add(arrCourses.get(i));
                } else if (courseTitle.contains(searchValue)) {
                    courseFilter.add(arrCourses.get(i));
                }
            }
            // If nothing matches, this list is empty, and sortList then sorts this empty result.
            arrCoursesFilter = courseFilter;
            adapter.updateList(courseFilter);
        } else {
            // Empty text restores the full list, and arrCoursesFilter then refers to the same list
            // object as arrCourses.
            arrCoursesFilter = arrCourses;
            adapter.updateList(arrCoursesFilter);
        }
    }

    /**
     * Matches on initial, schedule and course name rather than section and grade level, and prints
     * and swallows any exception, unlike onTextChange.
     */
    private TextWatcher onTextWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            try{
                ArrayList<CourseListModel> courseFilter = new ArrayList<CourseListModel>();
                if (arg0.length() > 0) {

                    int len = arrCourses.size();
                    for (int i = 0; i < len; i++) {
                        CourseListModel course = arrCourses.get(i);
                        String title = course.getInitial().toLowerCase(Locale.US);
                        String courseTitle = course.getCourse_name().toLowerCase(Locale.US);
                        String sched = course.getSchedule().toLowerCase(Locale.US);
                        String searchValue = arg0.toString().toLowerCase(Locale.US);

                        if (title.contains(searchValue)) {
                            courseFilter.add(arrCourses.get(i));
                        } else if (arrCourses.contains(searchValue)) {
                            courseFilter.add(arrCourses.get(i));
                        } else if (sched.contains(searchValue)) {
                            courseFilter.add(arrCourses.get(i));
                        } else if (courseTitle.contains(searchValue)) {
                            courseFilter.add(arrCourses.get(i));
                        }
                    }
                    adapter.updateList(courseFilter);
                } else {
                    adapter.updateList(arrCourses);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };
    /**
     * getItemAtPosition asks the list's adapter, so the course passed on is the one shown in that
     * row after any filter or sort. A new TestList fragment receives it as a Parcelable under KEY.
     */
    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            CourseListModel course = (CourseListModel) arg0.getItemAtPosition(arg2);
            Bundle args = new Bundle();
            args.putParcelable(KEY, course);
            TestList testListFragment = new TestList();
            startNewFragment(testListFragment, args);
        }
    };
    /**
     * Sorts a copy of the current search result, or of the full list when the query is empty, then
     * shows it. The sorted order is not stored, so typing again refilters from the unsorted
     * arrCourses. Example with Biology, algebra and Chem: the first press gives algebra, Biology,
     * Chem, and the second gives Chem, Biology, algebra. Exceptions, such as one from a null
     * course name, are printed and the displayed list stays unchanged.
     */
    public void sortList() {
        try{
            ArrayList<CourseListModel> sorted = new ArrayList<CourseListModel>();
            if (searchView.getQuery().length() > 0) {
                sorted.addAll(arrCoursesFilter);
            } else {
                sorted.addAll(arrCourses);
            }

            // Toggle between ascending and descending order by course name
            if (!isClick) {
                Collections.sort(sorted, new Comparator<CourseListModel>() {

                    @Override
                    public int compare(CourseListModel lhs, CourseListModel rhs) {
                        return lhs.getCourse_name().compareToIgnoreCase(rhs.getCourse_name());
                    }
                });

                isClick = true;
            } else {
                Collections.sort(sorted, new Comparator<CourseListModel>() {

                    @Override
                    public int compare(CourseListModel lhs, CourseListModel rhs) {
                        return rhs.getCourse_name().compareToIgnoreCase(lhs.getCourse_name());
                    }
                });

                isClick = false;
            }

            adapter.updateList(sorted);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAfterExecute(int route) {
        // Uses whatever arrCourses holds, which onHttpClientResponse replaces on success. It stops
        // the loading indicator and the pull animation and shows the full list even if a query is
        // still typed. The count goes into the title: three courses give the label followed by "
        // (3)".
        if (route == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
            mHomeCallback.onLoadingFinished();
            courselistCollection.onRefreshComplete();
            if (arrCourses.size() > 0) {
                no_item_indicator.setVisibility(View.GONE);
                adapter.updateList(arrCourses);
                hTitle.setText(mContext.getString(R.string.label_course_list) + " (" + arrCourses.size() + ")");
            } else {
                no_item_indicator.setVisibility(View.VISIBLE);
                adapter.updateList(arrCourses);
                hTitle.setText(mContext.getString(R.string.label_course_list));
            }
        }

    }

    @Override
    public void onBeforeExecute(int route) {
        if (route == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
            mHomeCallback.onLoadingStart();
        }

    }

    @Override
    public void onHttpClientResponse(int route, JSONObject data) {
        // Handles only the course route. The parsed result becomes the new arrCourses, and the
        // list on screen waits for onAfterExecute.
        if (route == CourseModuleAPI.COURSE_API_FETCH_COURSES) {
            Log.d("test", "arg0 " + route + " data " + data);
            arrCourses = courseAPI.parseCourse(data);
        }

    }

    @Override
    public void onHttpClientErrorException(int route, Exception e) {

    }

    // Route 8 is the pagination request
    private HttpClientInterface userAPIInterface = new HttpClientInterface() {
        @Override
        public void onHttpClientResponse(int route, JSONObject result) {
            // The course fetch starts only after the pagination result has been saved.
            if(route == VibeVSmartAPI.GET_PAGINATION) {
                Log.d("TEST", "GET_PAGINATION: save pagination: " + result.toString());
                mUserApi.savePagination(result);
                courseAPI.getAllCoursesV2(Integer.valueOf(mProfilePreference.getUserID()));
            }
        }

        @Override
        public void onHttpClientErrorException(int route, Exception e) {
            if(route == VibeVSmartAPI.GET_PAGINATION)
                e.printStackTrace();
        }

        // Pagination starts and stops the same loading indicator as the course route, so one load
        // can start and finish it twice.
        @Override
        public void onBeforeExecute(int route) {
            if(route == VibeVSmartAPI.GET_PAGINATION)
                mHomeCallback.onLoadingStart();
        }

        @Override
        public void onAfterExecute(int route) {
            if(route == VibeVSmartAPI.GET_PAGINATION)
                mHomeCallback.onLoadingFinished();
        }
    };

    @Override
    public String getModuleTag() {
        return Tag;
    }

    /**
     * Runs the base back handling first, then records leaving the module through
     * mHomeCallback.logActivities.
     */
    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        mHomeCallback.logActivities("Left Course module via Android Device", 6);
    }
}
