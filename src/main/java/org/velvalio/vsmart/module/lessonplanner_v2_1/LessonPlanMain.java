/*
 * Shows the user's courses in a list that loads page by page and can be searched and sorted;
 * tapping a row opens that course's lessons. setupViews wires the widgets and listeners, then
 * setupData creates the API client and requests page 1. LessonPlanAPI reports back through the
 * HttpClientInterface callbacks. onHttpClientResponse merges the parsed page into mCourses, and
 * onAfterExecute passes that list, or a filtered view of it, to the adapter. currentPage, mCourses
 * and the Load More button's enabled state are shared by the refresh, load-more, response and
 * error paths.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Shows a list of course under the teacher. Each
 * item in the list when clicked opens a
 * list of Lesson belonging to the Course
 */
public class LessonPlanMain extends VSmartModule implements HttpClientInterface {

    public static String Tag = "fragLessonPlannerMain_tag";
    public static final String KEY = "fragLessonPlannerMain_key";
    private EditText mEtx_Search;
    private ImageButton mBtnSort;
    private PullToRefreshListView mLessonList;
    private LessonPlanMainAdapter mLessonListAdapter;
    private Context mcontext;
    private LessonPlanAPI mLesPlannerAPI;
    private VibeVSmartProfile mProfile;
    private Button btnLoadMore;
    /**
     * Sort direction toggle: false means the next sort runs A to Z by course name, true means Z to
     * A. sortAlphabetically flips it after each sort.
     */
    private boolean isClick = false;
    /**
     * The page most recently requested. A value of 1 means the next response replaces mCourses,
     * and anything higher means the response is appended. It is lowered again when a load-more
     * request fails.
     */
    private int currentPage = 1;
    /**
     * Holds every course loaded so far across pages, plus the paging totals from the last
     * response. It is the unfiltered source for search, sort and Load More visibility.
     */
    private FilteredCourseList mCourses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or wiring the views is printed, and the method returns null
        // instead of throwing.
        try {
            view = inflater.inflate(R.layout.lesson_planner_main_v2_1, container, false);
            mcontext = container.getContext();
            // The views must exist before setupData sends the first request, because the API
            // callbacks use btnLoadMore, mLessonList and the adapter.
            setupViews();
            setupData(savedInstanceState);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mProfile = new VibeVSmartProfile(mcontext);
        mLesPlannerAPI = new LessonPlanAPI(mcontext, this);
        // Resets paging so the response to this request replaces the course list rather than being
        // appended to it.
        currentPage = 1;
        // Requests page 1 for the profile's user ID, with the page size taken from the profile's
        // pagination setting. parseInt throws if getUserID does not hold a decimal integer.
        mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()), mProfile.getPaginationSettings(), currentPage);
        mCourses = new FilteredCourseList();
    }

    @Override
    protected void setupViews() {
        // The adapter starts empty. Rows appear only after a response has been merged and
        // onAfterExecute passes the list to the adapter.
        mLessonListAdapter = new LessonPlanMainAdapter(mcontext, new ArrayList<LessonPlannerMainModel>());
        mLessonList = (PullToRefreshListView) view.findViewById(R.id.list_lesson_plan);
        mLessonList.setOnItemClickListener(onItemClick);
        mLessonList.setOnRefreshListener(onListViewPulled);
        mLessonList.setAdapter(mLessonListAdapter);
        mLessonList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is true once the last row is on screen; for example, first visible 10 plus
                // 5 visible equals 15 total. Load More is reconsidered only then, and only while
                // the search text is blank.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && mEtx_Search != null) {
                    if (mEtx_Search.getText().toString().trim().isEmpty()) {
                        setLoadMoreVisibility();
                    }
                }
            }
        });

        btnLoadMore = (Button)view.findViewById(R.id.btnLoadMore);
        btnLoadMore.setBackgroundResource(R.drawable.btn_bg_blue_white);
        btnLoadMore.setText("Load More");
        btnLoadMore.setTextColor(getResources()
                .getColorStateList(R.color.color_white));
        // Stays hidden until the list is scrolled to its end and setLoadMoreVisibility finds more
        // pages remaining.
        btnLoadMore.setVisibility(View.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the next page. Disabling the button blocks a second request for the
                // same page until onHttpClientResponse or onHttpClientErrorException enables it
                // again.
                currentPage = currentPage + 1;
                btnLoadMore.setEnabled(false);

                mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()), mProfile.getPaginationSettings(), currentPage);
            }
        });

        ((TextView) view.findViewById(R.id.tvHeader)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvHeader)).setText("Course List");

        ((TextView) view.findViewById(R.id.course_title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvSection)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvGradeLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        mEtx_Search = (EditText) view.findViewById(R.id.eTxt_search);
        mEtx_Search.setTypeface(VibeFont.getNormalTypeFace(mcontext));
        // TYPE_NULL stops the field from taking typed text at first. The click handler below
        // switches it to text input when tapped.
        mEtx_Search.setInputType(InputType.TYPE_NULL);
        mEtx_Search.setTextColor(mcontext.getResources().getColor(R.color.color_black));
        mEtx_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtx_Search.setInputType(InputType.TYPE_CLASS_TEXT);//this will enable edittext in order to receive text input and edit it
                mEtx_Search.requestFocus();
                // The cast requires the container's context to be an Activity; any other Context
                // throws ClassCastException here.
                InputMethodManager imm = (InputMethodManager) ((Activity) mcontext).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtx_Search, InputMethodManager.SHOW_FORCED);
            }
        });

        // Each change to the text filters the loaded courses again in onSearchListener.
        mEtx_Search.addTextChangedListener(onSearchListener);

        mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAlphabetically();
            }
        });

        ((ImageButton) view.findViewById(R.id.header_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is handed to the host through mHomeCallback.
                mHomeCallback.goBack();
            }
        });
    }


    /**
     * Opens LessonPlanLessonList for the tapped course, passing the row's model as a Parcelable
     * under KEY.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("test", "---onItemClick----------");
            LessonPlannerMainModel model = (LessonPlannerMainModel) parent.getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY, model);

            VSmartModule mFragment = new LessonPlanLessonList();
            mFragment.setArguments(bundle);
            startNewFragment(mFragment);
        }
    };
    /**
     * Whenever the search text changes, this filters mCourses into a new list; when the text is
     * cleared, it restores the full list and paging. onAfterExecute also calls it directly after a
     * response, so newly loaded rows are filtered too. The start, before and count values are not
     * read.
     */
    protected TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A query made only of spaces counts as empty and shows every loaded course.
            if (mEtx_Search != null && !mEtx_Search.getText().toString().trim().isEmpty()) {
                ArrayList<LessonPlannerMainModel> filteredCourses = new ArrayList<LessonPlannerMainModel>();
                for (int i = 0; i < mCourses.getCourses().size(); i++) {
                    LessonPlannerMainModel model = mCourses.getCourses().get(i);
                    String sectionName = model.getsection_name().toLowerCase();
                    String gradeLvl = model.getGrade_level().toLowerCase();
                    String title = model.getCourse_name().toLowerCase();
                    String des = model.getDescription().toLowerCase();
                    // The query is the untrimmed text in lowercase, so leading spaces must match
                    // as well. Matching is a case-insensitive substring test; for example, "MATH"
                    // matches a course named "Basic Math".
                    String query = s.toString().toLowerCase();

                    // Checks section, grade level, name and description in turn. The else-if chain
                    // adds a course at most once, even when several fields match.
                    if (sectionName.contains(query)) {
                        filteredCourses.add(model);
                    } else if (gradeLvl.contains(query)) {
                        filteredCourses.add(model);
                    } else if (title.contains(query)) {
                        filteredCourses.add(model);
                    } else if (des.contains(query)) {
                        filteredCourses.add(model);
                    }
                }

                mLessonListAdapter.updateList(filteredCourses);

                // Load More stays hidden while a query is active; the filter only covers pages
                // already loaded.
                btnLoadMore.setVisibility(View.GONE);

            } else {
                // Hands the adapter mCourses' own list, so the two share one instance until the
                // next updateList.
                mLessonListAdapter.updateList(mCourses.getCourses());

                setLoadMoreVisibility();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull to refresh goes back to page 1, so the response replaces every loaded course
            // instead of appending.
            currentPage = 1;
            mLesPlannerAPI.courseListV2(Integer.parseInt(mProfile.getUserID()), mProfile.getPaginationSettings(), currentPage);
        }
    };

    @Override
    public void onAfterExecute(int requestID) {
        switch (requestID) {
            case LessonPlanAPI.GET_COURSE_LIST:
                mHomeCallback.onLoadingFinished();
                mLessonList.onRefreshComplete();
                // Hands the adapter the same list instance mCourses holds, not a copy, unless a
                // search query is active, in which case the filter is applied again.
                if (mEtx_Search != null && !mEtx_Search.getText().toString().trim().isEmpty()) {
                    // Runs the filter again over the updated mCourses. The zero arguments are
                    // ignored by the listener.
                    onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);
                } else {
                    mLessonListAdapter.updateList(mCourses.getCourses());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestID) {
        switch (requestID) {
            case LessonPlanAPI.GET_COURSE_LIST:
                // The host's loading indicator is started only for course list requests.
                mHomeCallback.onLoadingStart();

                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestID, Exception e) {
        e.printStackTrace();
        mHomeCallback.onLoadingFinished();
        if (requestID == LessonPlanAPI.GET_COURSE_LIST) {
            // Undoes the load-more increment so the next click asks for the same page again; for
            // example, a failed page 3 leaves currentPage at 2. It never drops below 1.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            // Re-enables the Load More button that the click disabled, so the page can be
            // requested again.
            btnLoadMore.setEnabled(true);
        }
    }

    @Override
    public void onHttpClientResponse(int requestID, JSONObject json) {
        mHomeCallback.onLoadingFinished();
        switch (requestID) {
            case LessonPlanAPI.GET_COURSE_LIST:
                FilteredCourseList courses = new FilteredCourseList();
                courses = mLesPlannerAPI.parseCourseListV2(json);

                // Page 1 replaces the courses and later pages are appended. Both branches copy the
                // paging totals that setLoadMoreVisibility compares.
                if (currentPage > 1) {
                    mCourses.getCourses().addAll(courses.getCourses());
                    mCourses.setCurrentPage(courses.getCurrentPage());
                    mCourses.setTotalFiltered(courses.getTotalFiltered());
                    mCourses.setTotalItems(courses.getTotalItems());
                    mCourses.setTotalPages(courses.getTotalPages());
                } else {
                    mCourses.setCourses(courses.getCourses());
                    mCourses.setCurrentPage(courses.getCurrentPage());
                    mCourses.setTotalFiltered(courses.getTotalFiltered());
                    mCourses.setTotalItems(courses.getTotalItems());
                    mCourses.setTotalPages(courses.getTotalPages());
                }

                // The adapter is not updated here; onAfterExecute passes mCourses to it.
                btnLoadMore.setEnabled(true);

                break;
            default:
                break;
        }
    }

    /**
     * Sorts a copy of all loaded courses by name, ignoring case, and alternates between A to Z and
     * Z to A on each tap. Working on a copy leaves mCourses in load order. Any active search
     * filter is not applied to the sorted list.
     */
    protected void sortAlphabetically() {
        try {
            ArrayList<LessonPlannerMainModel> temp = new ArrayList<>();
            if (mCourses.getCourses().size() > 0) {
                temp.addAll(mCourses.getCourses());
            } else {
                temp.addAll(mCourses.getCourses());
            }

            if (!isClick) {
                Collections.sort(temp, new Comparator<LessonPlannerMainModel>() {
                    @Override
                    public int compare(LessonPlannerMainModel o1, LessonPlannerMainModel o2) {
                        return o1.getCourse_name().compareToIgnoreCase(o2.getCourse_name());
                    }
                });
                isClick = true;
            } else {
                Collections.sort(temp, new Comparator<LessonPlannerMainModel>() {
                    @Override
                    public int compare(LessonPlannerMainModel o1, LessonPlannerMainModel o2) {
                        return o2.getCourse_name().compareToIgnoreCase(o1.getCourse_name());
                    }
                });
                isClick = false;
            }
            mLessonListAdapter.updateList(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows Load More while the reported page count exceeds the last page received. For example,
     * totalPages 3 with currentPage 2 shows it, and 3 with 3 hides it.
     */
    private void setLoadMoreVisibility(){
        if(mCourses.getTotalPages() > mCourses.getCurrentPage()){
            btnLoadMore.setVisibility(View.VISIBLE);
        } else{
            btnLoadMore.setVisibility(View.GONE);
        }
    }
}
