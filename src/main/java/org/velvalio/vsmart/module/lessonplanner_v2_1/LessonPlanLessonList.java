/*
 * Shows the lesson plans of one course for the signed-in teacher and lets the user search, sort,
 * create, edit and preview them. Setup reads the course from the fragment arguments, asks
 * LessonPlanAPI for all of the teacher's plans, and wires the header, pull-to-refresh list, search
 * field and buttons. The response is narrowed to the plan group whose course id matches, copied
 * into origLessonPlans as the source for search, and then shown newest first once the request
 * finishes. Delete and status-update responses start a fresh fetch so the list reloads. Create,
 * edit and preview open other modules, passing the course or plan as a Parcelable argument.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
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
 * Serves as the HTTP callback for LessonPlanAPI and as the adapter's listener for edit and preview
 * taps on a row.
 */
public class LessonPlanLessonList extends VSmartModule implements View.OnClickListener, HttpClientInterface, LessonListAdapter.LessonListAdapterInterface{

    public static final String KEY     = "fragLessonPlanAcademicReports_key";
    public static String Tag = "fragLessonPlanAcademicReports_tag";
    /**
     * Static, so it is shared by every instance; setupData overwrites it from the arguments each
     * time the view is created.
     */
    public static LessonPlannerMainModel courseItem;
    public static int courseId;

    private Context mcontext;
    private VibeVSmartProfile mProfile;

    final private int TEMPLATES         =0;
    final private int ACADEMIC_REPORTS  =1;

    private LessonPlanAPI mLesPlannerAPI;
    private LessonListAdapter mLessonListAdapter;
    private PullToRefreshListView mLessonList;

    private ArrayList<VsmartLessonplanAll> lessonListItems;
    /**
     * Unfiltered copy of the current course's plans from the last response; search always filters
     * this list, not what the adapter shows.
     */
    private ArrayList<VsmartLessonplanAll.Lessonplans> origLessonPlans;
    private TextView mEtx_Search;

    private ImageButton mBtnSort;

    private TextView tvCourseTitle;
    /**
     * Parsed from the profile's user id; a non-numeric id throws inside setupData, which
     * onCreateView catches.
     */
    private int teacherId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        try {

            // Any exception from inflating or setup is printed and the method falls through to
            // return null, so no view is shown.
            view = inflater.inflate(R.layout.lesson_planner_academic_report, container, false);
            mcontext = container.getContext();
            setupData(savedInstanceState);
            setupViews();
            return view;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        // The course arrives under the same key that onClick uses when it opens
        // LessonPlanTemplates.
        Bundle bundle = getArguments();
        courseItem = bundle.getParcelable("fragLessonPlannerMain_key");
        Log.d("TEST", "LessonPlanLessonList setupdata courseItem "+courseItem);
        if (courseItem!=null) {
            // The course id is held as a string and parsed here, so a non-numeric id throws and
            // ends setup.
            courseId = Integer.valueOf(courseItem.getCourse_id());
            // Resets the holder to an empty one before the fetch, so the adapter built in
            // setupViews starts with no rows.
            lessonPlan = new VsmartLessonplanAll();
        }

        mProfile = new VibeVSmartProfile(mcontext);
        teacherId = Integer.parseInt(mProfile.getUserID());

        // The fragment is the API's listener, so results of this and every later request on this
        // object come back to the callbacks below.
        mLesPlannerAPI = new LessonPlanAPI(mcontext, this);
        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);

        lessonListItems = new ArrayList<>();
        origLessonPlans = new ArrayList<>();
    }

    @Override
    protected void setupViews() {

        TextView tvheader = (TextView) view.findViewById(R.id.tvHeader);
        // Reads courseItem, so setupData must have run first.
        tvheader.setText(courseItem.getCourse_name());
        tvCourseTitle = (TextView) view.findViewById(R.id.course_title);
        tvCourseTitle.setText(courseItem.getCourse_name());

        tvCourseTitle.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.description)).setText(courseItem.getDescription());
        ((TextView) view.findViewById(R.id.description)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvLessonTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvTimeFrame)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        // The adapter gets the same API object, so requests it sends are also answered through
        // this fragment's callbacks.
        mLessonListAdapter = new LessonListAdapter(mcontext, lessonPlan, mLesPlannerAPI, this);

        mLessonList = (PullToRefreshListView) view.findViewById(R.id.list_lesson_plan);
        mLessonList.setOnItemClickListener(onItemClick);
        mLessonList.setOnRefreshListener(onListViewPulled);
        mLessonList.setAdapter(mLessonListAdapter);

        mEtx_Search = (TextView)view.findViewById(R.id.eTxt_search);

        mEtx_Search.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        mEtx_Search.addTextChangedListener(onSearchListener);

        mBtnSort = (ImageButton)view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort();
            }
        });

        final ImageButton btnCreate = (ImageButton)view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);

        mLessonList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll fires many times while scrolling; at the top the button is made visible
                // and the shake animation restarts on each call.
                Animation backAnimation = AnimationUtils.loadAnimation(mcontext, R.anim.shake);

                // Example: once the list is scrolled so item 3 is first, the create button is
                // hidden; back at item 0 it returns.
                if (firstVisibleItem > 0){
                    btnCreate.setVisibility(View.GONE);
                }else{
                    btnCreate.setVisibility(View.VISIBLE);
                    btnCreate.startAnimation(backAnimation);
                }
            }
        });

        ImageButton headerBack = (ImageButton) view.findViewById(R.id.header_back2);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the create button is handled here; the sort and back buttons have their own
        // listeners.
        int mID = v.getId();
        switch (mID){

            case R.id.btnCreate:
                Bundle bundle = new Bundle();
                // Passes the course on under the key that setupData reads, so the next screen gets
                // the same course.
                bundle.putParcelable("fragLessonPlannerMain_key", courseItem);

                VSmartModule newFrag = new LessonPlanTemplates();
                newFrag.setArguments(bundle);

                startNewFragment(newFrag);
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {

        switch (requestCode) {

            // all lesson plans of the teacher
            case LessonPlanAPI.ALL_LESSON_PLAN_PER_TEACHER:

                // Stops the loading indicator and the pull-to-refresh spinner, then sorts by date,
                // which also pushes the list to the adapter.
                mHomeCallback.onLoadingFinished();
                mLessonList.onRefreshComplete();
                sortByDateCreated();

                // Uses lessonPlan as set from the response; example: a course named Math with 4
                // plans gets the title "Math (4)".
                if (lessonPlan.getLessonPlans() != null) {
                    int lessonCount = lessonPlan.getLessonPlans().size();
                    tvCourseTitle.setText( courseItem.getCourse_name() + " (" + lessonCount + ")");
                }
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Runs for every request code, so deletes and status updates also show the loading
        // indicator.
        mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        e.printStackTrace();
        // Only the loading indicator is cleared; the list keeps whatever it showed before.
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject result) {
        mHomeCallback.onLoadingFinished();
        try {

            switch (requestCode) {
                // all lesson plans of the teacher; keep only those of the current course
                case LessonPlanAPI.ALL_LESSON_PLAN_PER_TEACHER:
                    // This starts from an empty holder, so a course with no plans in the response
                    // ends up with an empty plan list rather than keeping the previous course's
                    // data.
                    lessonPlan = new VsmartLessonplanAll();

                    // Only the first group whose course id string equals the current course's id
                    // is kept; the match is exact string equality.
                    ArrayList<VsmartLessonplanAll> resultItems = LessonPlanParser.getAllLessonPlan(result);
                    if(resultItems.size() > 0){
                        for(VsmartLessonplanAll lessonPlanItem : resultItems){
                            if(courseItem.getCourse_id().equals(lessonPlanItem.getCourseId())){
                                lessonPlan = lessonPlanItem;
                                break;
                            }
                        }
                    }

                    // Cleared before refilling so repeated fetches do not pile up old plans; a
                    // null plan list becomes empty so later size and addAll calls work.
                    origLessonPlans.clear();
                    if(lessonPlan.getLessonPlans() == null)
                        lessonPlan.setLessonPlans(new ArrayList<VsmartLessonplanAll.Lessonplans>());
                    origLessonPlans.addAll(lessonPlan.getLessonPlans());
                    break;

                // lesson plan deleted
                case LessonPlanAPI.DELETE_PLAN:
                    // The check is a case-insensitive substring match, so "SUCCESS" or
                    // "Successful" both pass; a missing _meta object throws JSONException and is
                    // caught below.
                    if(result.getJSONObject("_meta").getString("status").toLowerCase().contains("success")){
                        // Refetches so the deleted plan disappears from the list.
                        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
                        mLessonListAdapter.showDeleteStatusDialog();
                    }else{
                        Toast.makeText(mcontext, "Error occured", Toast.LENGTH_LONG).show();
                    }
                    break;

                // lesson plan status updated
                case LessonPlanAPI.POST_UPDATE_STATUS:
                    Log.d("test", "POST_UPDATE_STATUS : "+result.toString());
                    if(result.getJSONObject("_meta").getString("status").toLowerCase().contains("success")){
                        // Refetches so the list shows the new status.
                        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
                        mLessonListAdapter.showApprovalStatusDialog();
                    }else{
                        Toast.makeText(mcontext, getString(R.string.label_error_occured), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    VsmartLessonplanAll lessonPlan     = new VsmartLessonplanAll();
    /**
     * Direction of the next name sort: false means the next press sorts A to Z, true means Z to A.
     */
    boolean isClick = false;
    VsmartLessonplanAll lessonPlanFiltered = new VsmartLessonplanAll();

    /**
     * Sorts a copy of the plans by name and hands it to the adapter, so origLessonPlans keeps the
     * response order.
     */
    protected void sort(){
        try{
            if(lessonPlan.getLessonPlans()!=null){
                lessonPlanFiltered     = lessonPlan;
                ArrayList<VsmartLessonplanAll.Lessonplans> originalList	= new ArrayList<VsmartLessonplanAll.Lessonplans>();

                if(lessonPlanFiltered.getLessonPlans().size() > 0)
                    originalList.addAll(lessonPlanFiltered.getLessonPlans());
                else
                    originalList.addAll(lessonPlan.getLessonPlans());

                // toggles between ascending and descending order by name
                if (!isClick) {
                    // compareToIgnoreCase makes "algebra" and "Algebra" equal; example: names b,
                    // A, c give A, b, c on the first press and c, b, A on the second.
                    Collections.sort(originalList, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        public int compare(VsmartLessonplanAll.Lessonplans one, VsmartLessonplanAll.Lessonplans two) {
                            return one.getName().compareToIgnoreCase(two.getName());
                        }
                    });
                    isClick = true;
                } else {
                    Collections.sort(originalList, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        public int compare(VsmartLessonplanAll.Lessonplans one, VsmartLessonplanAll.Lessonplans two) {
                            return two.getName().compareToIgnoreCase(one.getName());
                        }
                    });   isClick = false;
                }
                VsmartLessonplanAll sortedPlans = new VsmartLessonplanAll();
                sortedPlans.setLessonPlans(originalList);

                mLessonListAdapter.updateList(sortedPlans);

            }

        }catch(Exception e){
            // A plan with a null name throws inside the comparator; the exception lands here and
            // the adapter keeps its previous list.
            e.printStackTrace();
        }
    }

    /**
     * Called after each fetch so the freshly loaded plans are shown newest first.
     */
    private void sortByDateCreated(){
        try{
            if(lessonPlan.getLessonPlans()!=null){
                lessonPlanFiltered     = lessonPlan;
                ArrayList<VsmartLessonplanAll.Lessonplans> originalList	= new ArrayList<VsmartLessonplanAll.Lessonplans>();

                if(lessonPlanFiltered.getLessonPlans().size() > 0)
                    originalList.addAll(lessonPlanFiltered.getLessonPlans());
                else
                    originalList.addAll(lessonPlan.getLessonPlans());

                    // newest first
                    Collections.sort(originalList, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        // The pattern expects an abbreviated month name followed by a period, a
                        // two-digit day, a four-digit year and 24-hour time. Month names are read
                        // in English. Unparseable dates sort as the oldest.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy HH:mm", Locale.ENGLISH);
                        // The formatter belongs to this comparator and is used only during this
                        // one sort.
                        private long parseTime(String date) {
                            try {
                                return sdf.parse(date).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // Long.MIN_VALUE places any date that cannot be parsed below every
                                // real time.
                                return Long.MIN_VALUE;
                            }
                        }
                        public int compare(VsmartLessonplanAll.Lessonplans one, VsmartLessonplanAll.Lessonplans two) {
                            // The times are compared two before one, so newer plans sort first.
                            long a = parseTime(one.getDateCreated());
                            long b = parseTime(two.getDateCreated());
                            // Explicit comparisons are used rather than subtraction, since b minus
                            // a with a equal to Long.MIN_VALUE would overflow and flip the sign;
                            // two unparseable dates compare as equal.
                            return b < a ? -1 : (b == a ? 0 : 1);
                        }
                    });

                VsmartLessonplanAll sortedPlans = new VsmartLessonplanAll();
                sortedPlans.setLessonPlans(originalList);

                mLessonListAdapter.updateList(sortedPlans);

            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled   = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Refetches the teacher's plans; onAfterExecute ends the refresh spinner when the
            // request finishes.
            mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
        }
    };

    /**
     * Row taps are ignored here; edit and preview come through onEditClicked and onPreviewClicked.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long l) {
        }
    };

    protected TextWatcher onSearchListener  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TEST", "LessonPlanLessonList onTextChanged lessonPlan.getLessonPlans() ---> "+lessonPlan.getLessonPlans());
            // Matching is a lowercase substring test on name, school name and level; example:
            // typing "alg" keeps a plan named "Algebra I".
            if(origLessonPlans != null){
                if(s.length() > 0){
                    ArrayList<VsmartLessonplanAll.Lessonplans> stringToCompareList	= new ArrayList<>();
                    for(int li=0; li < origLessonPlans.size(); li++){
                        VsmartLessonplanAll.Lessonplans lessonPlansItem  = origLessonPlans.get(li);
                        String name  = lessonPlansItem.getName().toLowerCase();
                        String classAvatar = lessonPlansItem.getSchoolName().toLowerCase();
                        String level = lessonPlansItem.getLevel().toLowerCase();
                        String searchString  = s.toString().toLowerCase();

                        if(name.contains(searchString) ||
                           classAvatar.contains(searchString) ||
                           level.contains(searchString)){

                            stringToCompareList.add(lessonPlansItem);
                        }
                    }
                    // Results keep the order of origLessonPlans, that is, the response order, not
                    // any name or date sort applied before.
                    lessonPlanFiltered.setLessonPlans(stringToCompareList);
                    mLessonListAdapter.updateList(lessonPlanFiltered);
                }else{
                    // Empty search text restores every plan by passing lessonPlan back to the
                    // adapter.
                    lessonPlanFiltered.setLessonPlans(origLessonPlans);
                    mLessonListAdapter.updateList(lessonPlan);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onEditClicked(VsmartLessonplanAll.Lessonplans lessonItem) {
        // Called by the adapter when a row's edit action is tapped.
        startFragEditLesson(lessonItem);
    }

    @Override
    public void onPreviewClicked(VsmartLessonplanAll.Lessonplans lessonItem) {

        // Called by the adapter when a row's preview action is tapped.
        startFragLessonPreview(lessonItem);
    }

    protected void startFragEditLesson(VsmartLessonplanAll.Lessonplans lessonItem){
        VSmartModule newFrag = new LessonPlanEdit();

        Bundle bundle = new Bundle();
        // Edit uses the key "lesson_plan" and preview uses "lesson_item"; each must match the key
        // the receiving module reads.
        bundle.putParcelable("lesson_plan", lessonItem);

        newFrag.setArguments(bundle);
        startNewFragment(newFrag);
    }

    protected void startFragLessonPreview(VsmartLessonplanAll.Lessonplans lessonItem){

        VSmartModule newFrag = new LessonPlanPreview();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lesson_item", lessonItem);

        newFrag.setArguments(bundle);
        startNewFragment(newFrag);
    }
}
