/*
 * Shows a student's course list fetched for the current user, lets the user filter it by typing
 * and flip its order by course name, and opens a test list for a tapped course. onCreateView first
 * starts the fetch in setupData, then builds the views and listeners in setupViews. The HTTP
 * callbacks replace arrCourses with the parsed result and, when the fetch completes, show or hide
 * the empty prompt and pass the list to the adapter. The search watcher and the sort button each
 * build a new list from arrCourses and give it to the adapter, so arrCourses itself is never
 * changed by them.
 */
package org.velvalio.vsmart.module.course_v1;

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
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.adapter.VibeCourseAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseStudentModule extends VSmartModule implements HttpClientInterface {
    public static final String KEY = "CourseStudentModule_key";
    public static String Tag = "CourseStudentModule_tag";


    /**
     * Created in setupData and reused by pull-to-refresh; its results come back to this class
     * through the HttpClientInterface callbacks.
     */
    private VSmartCourseAPI courseAPI;

    private PullToRefreshListView courselistCollection;
    private TextView no_item_indicator;
    private EditText eTxtQueary;
    private ImageButton btnSort;

    /**
     * Sort direction toggle: false means the next tap sorts A to Z, true means Z to A. Neither a
     * refresh nor a search resets it.
     */
    private boolean isClick = false;

    /**
     * Holds the full fetched list. Each fetch response replaces it with a new list object, so the
     * adapter gets fresh data through updateList, not through the reference it was given at
     * construction.
     */
    private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
    private VibeCourseAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.course_fragment_player_list, container, false);
        // setupData requests the courses; setupViews then finds the list view, prompt and adapter
        // that the fetch callbacks update.
        setupData(savedInstanceState);
        setupViews();

        return view;
    }

    @Override
    protected void setupData(Bundle savedBundle) {
        courseAPI = new VSmartCourseAPI(this.mContext, this);
        // The request is keyed by the user ID from the profile preferences; the data arrives in
        // onHttpClientResponse and is shown in onAfterExecute.
        courseAPI.getAllCourses(mProfilePreference.getUserID());
    }

    @Override
    protected void setupViews() {
        no_item_indicator = (TextView) view.findViewById(R.id.txtPrompt);

        eTxtQueary = (EditText) view.findViewById(R.id.eTxt_search);
        // Keyboard stays hidden until the search field is tapped
        eTxtQueary.setInputType(InputType.TYPE_NULL);
        eTxtQueary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On tap, the input type switches to text, the field takes focus and the soft
                // keyboard is forced open; the type stays text after the first tap.
                eTxtQueary.setInputType(InputType.TYPE_CLASS_TEXT);
                eTxtQueary.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(eTxtQueary, InputMethodManager.SHOW_FORCED);
            }
        });
        eTxtQueary.addTextChangedListener(onTextWatch);


        btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortList();
            }
        });

        // The adapter starts with whatever arrCourses holds at this point.
        adapter = new VibeCourseAdapter(mContext, arrCourses);
        courselistCollection = (PullToRefreshListView) view.findViewById(R.id.courselistCollection);
        courselistCollection.setOnRefreshListener(onListViewPulled);
        courselistCollection.setAdapter(adapter);
        courselistCollection.setOnItemClickListener(onItemClicked);

    }

    /**
     * Clearing the query fires the watcher with empty text, which restores the full list, and then
     * the courses are fetched again; onAfterExecute ends the refresh animation.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            eTxtQueary.setText("");
            courseAPI.getAllCourses(mProfilePreference.getUserID());
        }
    };


    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tapped course is passed as a Parcelable under KEY to the CourseTestList
            // fragment.
            CourseListModel model = (CourseListModel) parent.getItemAtPosition(position);
            Bundle bun = new Bundle();
            bun.putParcelable(KEY, model);
            CourseTestList newtest = new CourseTestList();
            startNewFragment(newtest, bun);
        }
    };


    private TextWatcher onTextWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            try {
                ArrayList<CourseListModel> arrSearch = new ArrayList<>();
                // An empty query restores the full list. Otherwise a course is kept once if the
                // lowercased query appears in its description, schedule, venue or course name. For
                // example, typing "Room" gives "room", which matches a venue of "Room 4B".
                if (s.length() > 0) {
                    for (int i = 0; i < arrCourses.size(); i++) {
                        CourseListModel model = arrCourses.get(i);
                        String name = model.getDescription().toLowerCase(Locale.US);
                        String coursename = model.getCourse_name().toLowerCase(Locale.US);
                        String schedule = model.getSchedule().toLowerCase(Locale.US);
                        String venue = model.getVenue().toLowerCase(Locale.US);
                        String query = s.toString().toLowerCase(Locale.US);
                        if (name.contains(query))
                            arrSearch.add(arrCourses.get(i));
                        else if (arrCourses.contains(query))
                            arrSearch.add(arrCourses.get(i));
                        else if (schedule.contains(query))
                            arrSearch.add(arrCourses.get(i));
                        else if (venue.contains(query))
                            arrSearch.add(arrCourses.get(i));
                        else if (coursename.contains(query))
                            arrSearch.add(arrCourses.get(i));
                    }
                    adapter.updateList(arrSearch);
                } else
                    adapter.updateList(arrCourses);
            } catch (Exception e) {
                // If any field is null, toLowerCase throws; the exception is printed and the
                // adapter keeps its previous list.
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Sorts a copy of the full list, not the current search result, and alternates direction on
     * each call. Case is ignored, so with Art, biology and chem the first tap shows Art, biology,
     * chem and the next shows chem, biology, Art.
     */
    public void sortList() {
        try {

            ArrayList<CourseListModel> tempList = new ArrayList<>();
            tempList.addAll(arrCourses);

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
            adapter.updateList(tempList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterExecute(int responseCode) {
        // Only the course fetch is handled. It stops the loading indicator and the pull-to-refresh
        // animation, then shows arrCourses as last set by onHttpClientResponse.
        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
            mHomeCallback.onLoadingFinished();
            courselistCollection.onRefreshComplete();
            // An empty result shows the prompt and empties the adapter.
            if (arrCourses.size() > 0) {
                no_item_indicator.setVisibility(View.GONE);
                adapter.updateList(arrCourses);
            } else {
                no_item_indicator.setVisibility(View.VISIBLE);
                adapter.updateList(arrCourses);
            }
        }
    }

    @Override
    public void onBeforeExecute(int responseCode) {


        // Starts the home loading indicator for course fetches only.
        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) mHomeCallback.onLoadingStart();

    }

    @Override
    public void onHttpClientErrorException(int responseCode, Exception e) {

    }

    @Override
    public void onHttpClientResponse(int responseCode, JSONObject data) {

        if (responseCode == VSmartCourseAPI.COURSE_API_FETCH_COURSES) {
            Log.d("test", "arg0 " + responseCode + " data " + data);
            // Replaces the whole list with the parsed response; the screen is updated later in
            // onAfterExecute, not here.
            arrCourses = courseAPI.parseCourse(data);
        }


    }

    @Override
    public String getModuleTag() {
        return Tag;
    }
}
