/*
 * Shows the teacher's course list for the current user, with a name search, a name sort that
 * alternates direction and a tap that opens a course preview. onCreateView builds the views first,
 * then setupData starts the fetch and creates the adapter, which is attached to the list view only
 * when a fetch returns courses. arrCourses holds the fetched list and arrCoursesFilter the latest
 * search result, which sortList uses while the search box has text. An exception while building
 * the view is printed and onCreateView returns null.
 */
package org.velvalio.vsmart.module.course_v1;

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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.adapter.VSmartCourseTeacherAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseTeacherModule extends VSmartModule implements HttpClientInterface, View.OnClickListener {
    public static final String KEY = "CourseTeacherModule_key";
    public static String Tag = "CourseTeacherModule_tag";

    private VSmartCourseTeacherAdapter mCourseAdapter;
    private VSmartCourseAPI mCourseAPI;

    private TextView tvNoData;
    private ImageButton btnSort;
    private EditText etSearch;
    private PullToRefreshListView ptrlv;

    private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
    /**
     * Latest search result, or the same object as arrCourses when the search is empty.
     */
    private ArrayList<CourseListModel> arrCoursesFilter = new ArrayList<CourseListModel>();

    /**
     * false means the next sort is A to Z; true means Z to A.
     */
    private boolean isClick = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.course_fragment_course_list, container, false);
            // Views are set up before setupData runs, so the search and refresh listeners exist
            // before the fetch starts. The adapter does not exist until setupData creates it.
            setupViews();
            setupData(savedInstanceState);
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setupData(Bundle savedBundle) {
        mCourseAPI = new VSmartCourseAPI(mContext, this);
        mCourseAPI.getAllCourses(mProfilePreference.getUserID());
        // The adapter is built after the fetch is requested and is attached to ptrlv only in
        // onAfterExecute.
        mCourseAdapter = new VSmartCourseTeacherAdapter(mContext, arrCourses);
    }

    @Override
    protected void setupViews() {
        // The loading indicator starts here; onAfterExecute stops it when the fetch completes.
        mHomeCallback.onLoadingStart();
        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        etSearch = (EditText) view.findViewById(R.id.eTxt_search);
        tvNoData.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etSearch.addTextChangedListener(onSearchListener);
        btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(this);

        ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
        ptrlv.setOnRefreshListener(onListViewPulled);
        ptrlv.setOnItemClickListener(onItemClicked);

    }


    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Clearing the query fires the search watcher, which resets arrCoursesFilter to
            // arrCourses, and then the courses are fetched again.
            etSearch.setText("");
            mCourseAPI.getAllCourses(mProfilePreference.getUserID());
        }
    };

    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens CoursePreview with the tapped model under this class's KEY.
            CourseListModel model = (CourseListModel) parent.getItemAtPosition(position);
            CoursePreview module = new CoursePreview();
            Bundle bun = new Bundle();
            bun.putParcelable(KEY, model);
            startNewFragment(module, bun);
        }
    };

    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<CourseListModel> arrSearch = new ArrayList<>();
                // Emptiness is checked on the field's text. Matching uses only the course name,
                // trimmed and lowercased in the English locale, as a substring test. For example,
                // "Math" becomes "math", which is found in " Mathematics II ".
                if (etSearch.length() > 0) {
                    for (int i = 0; i < arrCourses.size(); i++) {
                        if (arrCourses.get(i).getCourse_name().toString().trim().toLowerCase(Locale.ENGLISH).contains(
                                s.toString().toLowerCase(Locale.ENGLISH))) {
                            arrSearch.add(arrCourses.get(i));
                        }
                    }
                    arrCoursesFilter = arrSearch;
                    mCourseAdapter.updateList(arrSearch);
                } else {
                    // An empty query makes the filter the same list object as arrCourses.
                    arrCoursesFilter = arrCourses;
                    mCourseAdapter.updateList(arrCourses);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public String getModuleTag() {
        return Tag;
    }

    @Override
    public void onAfterExecute(int responseCode) {
        // Only the course fetch is handled: it stops the loading indicator and the refresh
        // animation, then shows arrCourses as last set by onHttpClientResponse.
        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
            mHomeCallback.onLoadingFinished();
            ptrlv.onRefreshComplete();
            if (arrCourses.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                mCourseAdapter.updateList(arrCourses);
                // The adapter is re-attached on every non-empty load. An empty load empties it.
                ptrlv.setAdapter(mCourseAdapter);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                mCourseAdapter.updateList(arrCourses);
            }
        }
    }

    @Override
    public void onBeforeExecute(int responseCode) {
        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int responseCode, Exception e) {
        // Errors are only logged; the loading indicator and the refresh animation are not stopped
        // here.
        Log.d("TEST", "[FragCourseList] onHttpClientErrorException" + e.getMessage());
    }

    @Override
    public void onHttpClientResponse(int responseCode, JSONObject data) {
        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
            // Uses parseCourse2; the result is shown later by onAfterExecute.
            arrCourses = mCourseAPI.parseCourse2(data);
            Log.d("TEST", "[FragCourseList] onHttpClientResponse arrCourses " + arrCourses.size());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the sort button is registered with this listener.
        if (id == R.id.btnSort) {
            sortList();
        }
    }

    /**
     * Alternates A to Z and Z to A by course name ignoring case, on a copy. While a search is
     * entered its result is sorted, even when it is empty; otherwise the full list is sorted.
     */
    public void sortList() {
        try {
            ArrayList<CourseListModel> tempList = new ArrayList<>();
            if (etSearch.length() > 0) {
                tempList.addAll(arrCoursesFilter);
            } else {
                tempList.addAll(arrCourses);
            }
            if (!isClick) {
                Collections.sort(tempList, new Comparator<CourseListModel>() {

                    @Override
                    public int compare(CourseListModel first, CourseListModel second) {
                        return first.getCourse_name().compareToIgnoreCase(second.getCourse_name());
                    }
                });
                isClick = true;
            } else {
                Collections.sort(tempList, new Comparator<CourseListModel>() {

                    @Override
                    public int compare(CourseListModel first, CourseListModel second) {
                        return second.getCourse_name().compareToIgnoreCase(first.getCourse_name());
                    }
                });
                isClick = false;
            }
            // The sorted copy is shown but not stored, so the next search or load replaces this
            // order.
            mCourseAdapter.updateList(tempList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
