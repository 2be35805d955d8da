/*
 * Shows one course's details with a searchable, sortable list of its enrolled students, taking the
 * course from the fragment arguments. Creating the view inflates the layout, binds the course
 * fields and listeners, then sends the student request through the course API. The results come
 * back in two callback steps: the response callback replaces studentList with the parsed students,
 * and the after-execute callback hands that list to the adapter or shows the no-data label. Search
 * text and the sort button both work from studentList and studentListFilter, and tapping a student
 * opens the student info screen with that student in its arguments.
 */
package org.velvalio.vsmart.module.course_v1;

import android.graphics.Typeface;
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
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.view.adapter.VSmartCourseTeacherStudentAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CoursePreview extends VSmartModule implements View.OnClickListener, HttpClientInterface {

    public static String Tag = "CoursePreview_tag";
    /**
     * Bundle key under which a tapped student is handed to CourseStudentInfo, which reads it back
     * with this same constant.
     */
    public static final String KEY = "CoursePreview_key";

    private PullToRefreshListView ptrlv;
    private TextView tvNoData;
    private EditText etSearch;
    private ImageButton btnSort;

    private VSmartCourseTeacherStudentAdapter mAdapter;
    /**
     * Full student list of the course. Each parsed response replaces the whole list object rather
     * than filling it, so the adapter built in setupData starts with an empty list.
     */
    private ArrayList<VSmartCourseStudent> studentList;
    /**
     * Rows matching the current search, or the same list object as studentList when the search is
     * empty; sortList reads it while a search is entered.
     */
    private ArrayList<VSmartCourseStudent> studentListFilter = new ArrayList<>();
    private VSmartCourseAPI mAPI;
    /**
     * Course read from the arguments under the key CourseTeacherModule_key; setupViews and every
     * request read it without a null check, so the arguments must carry it.
     */
    private CourseListModel mCourse;

    // toggles the sort order between first name and last name
    private boolean isClick = false;

    /**
     * Filters on each edit. A student matches when its trimmed first or last name contains the
     * typed text, with both sides lower-cased in the English locale; the typed text itself is not
     * trimmed. For example, typing "AN" keeps a student whose last name contains "an" and drops
     * one whose names contain neither. Emptying the box restores the full list.
     */
    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                ArrayList<VSmartCourseStudent> listFilter = new ArrayList<>();
                // Length is read from the field rather than from s; both hold the same text once
                // the change has been applied.
                if (etSearch.length() > 0) {
                    for (int i = 0; i < studentList.size(); i++) {
                        if (studentList.get(i).getFirst_name().toString().trim().toLowerCase(Locale.ENGLISH)
                                .contains(s.toString().toLowerCase(Locale.ENGLISH))
                                || studentList.get(i).getLast_name().toString().trim().toLowerCase(Locale.ENGLISH)
                                .contains(s.toString().toLowerCase(Locale.ENGLISH))
                                ) {
                            listFilter.add(studentList.get(i));
                        }
                    }
                    // Kept so that sortList sorts the rows now shown rather than the full list.
                    studentListFilter = listFilter;
                    mAdapter.setData(listFilter);
                } else {
                    studentListFilter = studentList;
                    mAdapter.setData(studentList);
                }

            }catch (Exception e){
                // Any exception is printed, and the adapter keeps the rows it already had.
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Pull-to-refresh clears the search first, which through onSearchListener puts the full list
     * back on the adapter, then asks again for the course's students; the result arrives through
     * the HTTP callbacks below.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            etSearch.setText("");
            mAPI.getStudentsByCsId(mCourse.getCs_id());
        }
    };

    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item is read through the adapter view at the clicked position, so it follows the
            // rows currently shown, whether filtered or sorted.
            VSmartCourseStudent item = (VSmartCourseStudent)adapterView.getItemAtPosition(i);
            Bundle b = new Bundle();
            b.putParcelable(KEY,item);
            CourseStudentInfo courseStudentInfo = new CourseStudentInfo();
            startNewFragment(courseStudentInfo,b);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // The inflated layout goes into the inherited view field, which setupViews reads to
            // find its widgets.
            view = inflater.inflate(R.layout.courseteacher_course_preview, container, false);

            Bundle b = getArguments();
            if (b != null) {
                // The course has to be set before setupViews and setupData run, because both read
                // it.
                mCourse = b.getParcelable("CourseTeacherModule_key");
            }
            // setupViews runs first because setupData attaches the search listener to etSearch,
            // which setupViews looks up.
            setupViews();
            setupData(savedInstanceState);
            return view;

        }catch (Exception e){
            // Any failure during setup is printed and no view is returned.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setupViews() {
        // One bold typeface is fetched and reused for the header and every course field.
        Typeface mTypeBold = VibeFont.getBoldTypeFace(mContext);
        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(mTypeBold);

        TextView tvName = (TextView) view.findViewById(R.id.tvCourseName);
        TextView tvCode = (TextView) view.findViewById(R.id.tvCourseCode);
        TextView tvSchedule = (TextView) view.findViewById(R.id.tvSchedule);
        TextView tvRoom = (TextView) view.findViewById(R.id.tvRoom);
        TextView tvSection = (TextView) view.findViewById(R.id.tvSection);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvName.setTypeface(mTypeBold);
        tvCode.setTypeface(mTypeBold);
        tvSchedule.setTypeface(mTypeBold);
        tvRoom.setTypeface(mTypeBold);
        tvSection.setTypeface(mTypeBold);
        tvDescription.setTypeface(mTypeBold);
        // Course fields are copied once here; a refresh reloads only the students.
        tvName.setText(mCourse.getCourse_name());
        tvCode.setText(mCourse.getCourse_code());
        tvSchedule.setText(mCourse.getSchedule());
        tvRoom.setText(mCourse.getVenue());
        tvSection.setText(mCourse.getSection_name());
        tvDescription.setText(mCourse.getDescription());

        tvNoData = (TextView) view.findViewById(R.id.tvNoData);
        etSearch = (EditText) view.findViewById(R.id.eTxt_search);
        btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
        // Refresh and item clicks go to the listeners above; the adapter itself is attached to the
        // list only once a non-empty result arrives.
        ptrlv.setOnRefreshListener(onListViewPulled);
        ptrlv.setOnItemClickListener(onItemClicked);
        tvNoData.setTypeface(mTypeBold);
        etSearch.setTypeface(mTypeBold);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList();
            }
        });
    }

    @Override
    protected void setupData(Bundle savedInstancesState) {
        // The loading indicator is shown here and again by onBeforeExecute; onAfterExecute hides
        // it.
        mHomeCallback.onLoadingStart();
        mAPI = new VSmartCourseAPI(mContext,this);
        // The request is sent before studentList and mAdapter are created below; both are read
        // later by the response and after-execute callbacks.
        mAPI.getStudentsByCsId(mCourse.getCs_id());
        studentList = new ArrayList<>();
        mAdapter = new VSmartCourseTeacherStudentAdapter(mContext,studentList);

        // The listener is added only after the adapter exists, because each text change calls
        // mAdapter.setData.
        etSearch.addTextChangedListener(onSearchListener);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each press sorts a copy of the shown rows and alternates the key: the first press orders by
     * first name, the next by last name, and so on, both ignoring case. Because a copy is sorted,
     * studentList and studentListFilter keep their loaded order, so clearing the search shows the
     * unsorted list again.
     */
    public void sortList() {
        try {
            ArrayList<VSmartCourseStudent> arrayList = new ArrayList<>();
            // While a search is entered its result is sorted, even when it is empty; otherwise
            // the full list is sorted.
            if (etSearch.length() > 0) {
                arrayList.addAll(studentListFilter);
            } else {
                arrayList.addAll(studentList);
            }
            if (!isClick) {
                Collections.sort(arrayList, new Comparator<VSmartCourseStudent>() {
                    @Override
                    public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                        return lhs.getFirst_name()
                                .compareToIgnoreCase(rhs.getFirst_name());
                    }
                });
                isClick = true;
            } else {
                Collections.sort(arrayList, new Comparator<VSmartCourseStudent>() {
                    @Override
                    public int compare(VSmartCourseStudent lhs, VSmartCourseStudent rhs) {
                        return lhs.getLast_name()
                                .compareToIgnoreCase(rhs.getLast_name());
                    }
                });
                isClick = false;
            }
            // Only the adapter gets the sorted copy; the next search edit or refresh replaces it.
            mAdapter.setData(arrayList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads studentList as last set by onHttpClientResponse; when it is null or empty, an empty
     * filter list is shown and the no-data label appears.
     */
    @Override
    public void onAfterExecute(int requestID) {
        if (requestID == VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID) {
            mHomeCallback.onLoadingFinished();
            // Ends the pull-to-refresh animation whether or not any rows came back.
            ptrlv.onRefreshComplete();
            if (studentList != null && studentList.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                // The filter list shares the same object with studentList, matching the state for
                // an empty search.
                studentListFilter = studentList;
                mAdapter.setData(studentList);
                // The adapter is set on the list view only in this branch, so if the first result
                // is empty the list has no adapter until a later load returns students.
                ptrlv.setAdapter(mAdapter);
            } else {
                studentListFilter = new ArrayList<>();
                mAdapter.setData(studentListFilter);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBeforeExecute(int requestId) {
        if (requestId == VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID) {
            mHomeCallback.onLoadingStart();
        }
    }

    @Override
    public void onHttpClientErrorException(int requestId, Exception e) {
        // Errors are only logged at debug level; this method does not touch the loading indicator
        // or the list.
        Log.d("TEST","[FragCourseList] onHttpClientErrorException" + e.getMessage());
    }

    @Override
    public void onHttpClientResponse(int requestId, JSONObject jObj) {
        if (requestId == VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID) {
            // Replaces studentList with a new list object; the adapter keeps the earlier rows
            // until onAfterExecute calls setData.
            studentList = mAPI.parseStudentList(jObj);
            Log.d("TEST","[FragCoursePreview] onHttpClientResponse studentList " + studentList.size());
        }
    }
}
