/*
 * Shows one course's lesson plans for the signed-in teacher and lets the user search, sort,
 * refresh, create, edit and preview them. onCreateView runs setupData, which reads the course from
 * the arguments and starts the per-teacher lesson plan request, and then setupViews, which builds
 * the adapter and wires the listeners. The response handler keeps only the group whose course id
 * matches the chosen course and copies its plans into origLessonPlans, which search reads.
 * onAfterExecute then shows those plans newest first and adds the count to the header. Delete and
 * status-update responses trigger a fresh fetch, so the list is rebuilt after every successful
 * change.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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
import java.util.Date;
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
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DailyLessonLogModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed.SemiDetailedModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd.UBDModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class LessonPlanLessonList extends VSmartModule implements View.OnClickListener, HttpClientInterface, LessonListAdapter.LessonListAdapterInterface  {
    /**
     * Static, so the course id parsed in setupData is shared by every instance and stays set after
     * this screen is gone.
     */
    public static int courseId;
    public static LessonPlannerMainModel courseItem;

    public static String Tag = "fragLessonPlanAcademicReports_tag";
    public static final String KEY = "fragLessonPlanAcademicReports_key";

    /**
     * These two constants are not read anywhere in this class.
     */
    private final int TEMPLATES = 0;
    private final int ACADEMIC_REPORTS = 1;

    private TextView mEtx_Search;
    private ImageButton mBtnSort;

    private TextView tvCourseTitle;

    private VibeVSmartProfile mProfile;
    private LessonPlanAPI mLesPlannerAPI;
    private PullToRefreshListView mLessonList;
    private LessonListAdapter mLessonListAdapter;
    private Context mcontext;

    /**
     * This list is created in setupData but is not read anywhere else in this class.
     */
    private ArrayList<VsmartLessonplanAll> lessonListItems;
    /**
     * Holds the matched course's plans in their unfiltered form; search filters against this list,
     * and an empty search text restores it.
     */
    private ArrayList<VsmartLessonplanAll.Lessonplans> origLessonPlans;

    private int teacherId = 0;

    public LessonPlanLessonList(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupData must run before setupViews, because setupViews passes the lesson plan holder
        // and the API object that setupData creates to the adapter.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.lesson_planner_academic_report, container, false);
            mcontext = container.getContext();

            setupData(savedInstanceState);
            setupViews();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while building the screen ends here, including a non-numeric
            // course or user id and a missing course argument, so the module returns no view at
            // all.
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // The course comes in under the same key that onClick and startFragEditLesson use when
        // they pass it on; setupViews dereferences courseItem without a null check, so this
        // argument is required.
        courseItem = (LessonPlannerMainModel) this.getArguments().getParcelable("fragLessonPlannerMain_key");
        Log.d("TEST", "LessonPlanLessonList setupdata courseItem " + courseItem);
        if (courseItem != null) {
            // Integer.valueOf on a value like "12" gives 12; a non-numeric id throws
            // NumberFormatException, which the catch in onCreateView absorbs.
            courseId = Integer.valueOf(courseItem.getCourse_id());
            lessonPlan = new VsmartLessonplanAll();
        }

        mProfile = new VibeVSmartProfile(mcontext);
        teacherId = Integer.parseInt(mProfile.getUserID());
        mLesPlannerAPI = new LessonPlanAPI(mcontext, this);
        // The request starts before the list view exists; the adapter is created in setupViews, so
        // its result is handled through the HttpClientInterface callbacks.
        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);

        lessonListItems = new ArrayList<VsmartLessonplanAll>();
        origLessonPlans = new ArrayList<VsmartLessonplanAll.Lessonplans>();
    }

    @Override
    protected void setupViews() {
        mHomeCallback.onLoadingFinished();

        TextView header = (TextView) view.findViewById(R.id.tvHeader);
        header.setText(mContext.getString(R.string.label_lesson_plan_list));

        tvCourseTitle = (TextView) view.findViewById(R.id.course_title);
        tvCourseTitle.setText(courseItem.getCourse_name());
        tvCourseTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        TextView tvCourseDesc = (TextView) view.findViewById(R.id.description);
        tvCourseDesc.setText(courseItem.getDescription());
        tvCourseDesc.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        TextView tvTitle = (TextView) view.findViewById(R.id.tvLessonTitle);
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // The adapter gets the current holder and the API object, so delete and status actions in
        // each row report back through this class's onHttpClientResponse and the
        // LessonListAdapterInterface callbacks.
        mLessonListAdapter = new LessonListAdapter(mcontext, lessonPlan, mLesPlannerAPI, this);

        mLessonList = (PullToRefreshListView) view.findViewById(R.id.list_lesson_plan);
        mLessonList.setOnItemClickListener(onItemClick);
        mLessonList.setOnRefreshListener(onListViewPulled);
        mLessonList.setAdapter(mLessonListAdapter);

        mEtx_Search = (TextView)view.findViewById(R.id.eTxt_search);
        mEtx_Search.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        mBtnSort = (ImageButton)view.findViewById(R.id.btnSort);

        mEtx_Search.addTextChangedListener(onSearchListener);

        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort();
            }
        });

        final ImageButton btn = (ImageButton) view.findViewById(R.id.btnCreate);
        btn.setOnClickListener(this);

        mLessonList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // The animation is loaded on every scroll callback, and the button shakes each
                // time the callback fires while the first row is visible.
                Animation animShake = AnimationUtils.loadAnimation(mcontext, R.anim.shake);

                // Hide the create button while scrolled down, shake it back in at the top
                if (firstVisibleItem > 0) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setVisibility(View.VISIBLE);
                    btn.startAnimation(animShake);
                }
            }
        });

        ImageButton back = (ImageButton) view.findViewById(R.id.header_back2);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            // Pulling re-runs the same per-teacher request; onAfterExecute ends the refresh
            // spinner once that request finishes.
            mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch(id) {
            case R.id.btnCreate:
                Bundle arg = new Bundle();
                arg.putParcelable("fragLessonPlannerMain_key", courseItem);
                VSmartModule fragStartNew = new LessonPlanTemplates();
                fragStartNew.setArguments(arg);
                // The new template screen receives the course but no lesson plan, unlike the edit
                // path, which passes both.
                startNewFragment(fragStartNew);
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        // Only the list fetch updates the list; for the other request codes this method does
        // nothing.
        if (requestCode == LessonPlanAPI.ALL_LESSON_PLAN_PER_TEACHER) {
            mHomeCallback.onProgressFinished();
            mLessonList.onRefreshComplete();
            // This relies on lessonPlan already being replaced by the ALL_LESSON_PLAN_PER_TEACHER
            // branch of onHttpClientResponse.
            sortByDateCreated();

            if(lessonPlan.getLessonPlans() != null){
                int ctr = lessonPlan.getLessonPlans().size();

                tvCourseTitle.setText(courseItem.getCourse_name());
                TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
                // With four plans, the header reads the lesson plan list label followed by " (4)";
                // when the course has no plan list, the header keeps its plain label.
                tvHeader.setText(mContext.getString(R.string.label_lesson_plan_list) + " ("+ ctr + ")");
            }
        }
    }

    /**
     * The plan group for the current course; it is replaced on every list response and stays an
     * empty instance when no group's course id matches.
     */
    VsmartLessonplanAll lessonPlan  = new VsmartLessonplanAll();

    @Override
    public void onBeforeExecute(int requestCode) {
        mHomeCallback.onProgressStart(mContext.getString(R.string.status_loading));
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        e.printStackTrace();
        mHomeCallback.onProgressFinished();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject jsonObject) {
        mHomeCallback.onProgressFinished();
        switch (requestCode) {
            case LessonPlanAPI.DELETE_PLAN:
                try {
                    // The outcome is read from _meta.status after lowercasing, so "Success" and
                    // "SUCCESS" both count; a missing _meta or status throws JSONException, and
                    // then no toast appears.
                    jsonObject = jsonObject.getJSONObject("_meta");
                    String message = jsonObject.getString("status").toLowerCase();

                    if (message.contains("success")) {
                        // The list is fetched again so the deleted plan disappears, and the
                        // adapter then shows its confirmation dialog.
                        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
                        mLessonListAdapter.showDeleteStatusDialog();
                    }else{
                        Toast.makeText(mcontext, "Error occured", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.POST_UPDATE_STATUS:
                try {
                    Log.d("test", "POST_UPDATE_STATUS : " + jsonObject.toString());
                    jsonObject = jsonObject.getJSONObject("_meta");
                    String message = jsonObject.getString("status").toLowerCase();

                    if (message.contains("success")) {
                        // The list is refetched so the new approval status appears in the rows.
                        mLesPlannerAPI.allLessonPlanPerTeacher(teacherId);
                        mLessonListAdapter.showApprovalStatusDialog();
                    }else{
                        Toast.makeText(mcontext, getString(R.string.label_error_occured), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LessonPlanAPI.ALL_LESSON_PLAN_PER_TEACHER:
                try {
                    ArrayList<VsmartLessonplanAll> list = LessonPlanParser.getAllLessonPlan(jsonObject);
                    // Starting from an empty holder means a course with no matching group shows an
                    // empty list rather than the plans from the previous response.
                    lessonPlan = new VsmartLessonplanAll();

                    if (list.size() > 0) {


                        for (VsmartLessonplanAll item : list) {
                            // The course ids are compared as strings, and the first group that
                            // matches wins.
                            if(courseItem.getCourse_id().equals(item.getCourseId())){
                                lessonPlan = item;
                                break;
                            }
                        }
                    }
                    // The list is cleared before copying, so repeated refreshes never leave
                    // duplicate plans for search.
                    origLessonPlans.clear();

                    if(lessonPlan.getLessonPlans() != null){
                        origLessonPlans.addAll(lessonPlan.getLessonPlans());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    protected TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(origLessonPlans != null){
                lessonPlanFiltered = new VsmartLessonplanAll();
                // Empty text skips filtering and shows all of origLessonPlans.
                if (!s.toString().isEmpty()) {
                    ArrayList<VsmartLessonplanAll.Lessonplans> selection = new ArrayList<>();
                    VsmartLessonplanAll.Lessonplans i;
                    for (int ctr = 0; ctr < origLessonPlans.size(); ctr++) {
                        i = origLessonPlans.get(ctr);

                        String name   = i.getName().toLowerCase();
                        String school = i.getSchoolName().toLowerCase();
                        String level  = i.getLevel().toLowerCase();
                        // Matching ignores case, so typing "sci" matches a plan named "Science 8";
                        // the name, school and level of each plan must not be null, or toLowerCase
                        // throws.
                        String partName = s.toString().toLowerCase();

                        // The else-if chain adds each plan at most once, even when the text
                        // matches several of its fields.
                        if (name.contains(partName)) {
                            selection.add(i);
                        } else if (school.contains(partName)) {
                            selection.add(i);
                        } else if (level.contains(partName)) {
                            selection.add(i);
                        }
                    }

                    lessonPlanFiltered.setLessonPlans(selection);
                    mLessonListAdapter.updateList(lessonPlanFiltered);
                } else {
                    lessonPlanFiltered.setLessonPlans(origLessonPlans);
                    mLessonListAdapter.updateList(lessonPlanFiltered);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Tracks which way the next sort goes: false sorts A to Z, true sorts Z to A, and each tap
     * flips it.
     */
    boolean isClick = false;
    protected void sort(){
        try {
            VsmartLessonplanAll list = lessonPlan;
            if(list.getLessonPlans() != null) {
                lessonPlanFiltered = list;

                // The search base is reset to the full, unsorted plans of the course, so typing
                // after a sort filters the whole course again and drops the sorted order.
                origLessonPlans.clear();
                origLessonPlans.addAll(list.getLessonPlans());

                ArrayList<VsmartLessonplanAll.Lessonplans> filtered = new ArrayList<VsmartLessonplanAll.Lessonplans>();
                if (lessonPlanFiltered.getLessonPlans().size() > 0) {
                    filtered.addAll(lessonPlanFiltered.getLessonPlans());
                } else {
                    filtered.addAll(list.getLessonPlans());
                }

                // Toggle between ascending and descending order by name
                if (!isClick) {
                    // Names are compared ignoring case, so "algebra" and "Algebra" sort as equal.
                    Collections.sort(filtered, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        @Override
                        public int compare(VsmartLessonplanAll.Lessonplans n, VsmartLessonplanAll.Lessonplans w) {
                            return n.getName().compareToIgnoreCase(w.getName());
                        }
                    });

                    isClick = true;
                } else {
                    // The parameter names are swapped, so comparing the second name to the first
                    // gives Z to A order.
                    Collections.sort(filtered, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        @Override
                        public int compare(VsmartLessonplanAll.Lessonplans w, VsmartLessonplanAll.Lessonplans n) {
                            return n.getName().compareToIgnoreCase(w.getName());
                        }
                    });

                    isClick = false;
                }

                // The sorted copy goes to the adapter in a new holder, so lessonPlan and
                // origLessonPlans keep their original order.
                VsmartLessonplanAll lessonPlanAll = new VsmartLessonplanAll();
                lessonPlanAll.setLessonPlans(filtered);

                mLessonListAdapter.updateList(lessonPlanAll);
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Called from onAfterExecute after each list fetch, so a new fetch always comes back newest
     * first whatever the last name sort was.
     */
    private void sortByDateCreated(){
        try {
            VsmartLessonplanAll list = lessonPlan;
            if(list.getLessonPlans() != null) {
                lessonPlanFiltered = list;

                ArrayList<VsmartLessonplanAll.Lessonplans> filtered = new ArrayList<VsmartLessonplanAll.Lessonplans>();
                if (lessonPlanFiltered.getLessonPlans().size() > 0) {
                    filtered.addAll(lessonPlanFiltered.getLessonPlans());
                } else {
                    filtered.addAll(list.getLessonPlans());
                }

                    // Newest first
                    Collections.sort(filtered, new Comparator<VsmartLessonplanAll.Lessonplans>() {
                        // Month names are parsed as English, and the period
                        // after the month must be present in the stored text.
                        final SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy HH:mm", Locale.ENGLISH);

                        @Override
                        public int compare(VsmartLessonplanAll.Lessonplans n, VsmartLessonplanAll.Lessonplans w) {
                            // If either creation date fails to parse, the pair counts as equal, so
                            // unparseable entries keep no defined place relative to the others.
                            int result = 0;

                            try {
                                Date w1 = sdf.parse(n.getDateCreated());
                                Date w2 = sdf.parse(w.getDateCreated());

                                // The second date is compared to the first, so a later creation
                                // date sorts earlier in the list.
                                result = w2.compareTo(w1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            return result;
                        }
                    });

                VsmartLessonplanAll lessonPlanAll = new VsmartLessonplanAll();
                lessonPlanAll.setLessonPlans(filtered);

                mLessonListAdapter.updateList(lessonPlanAll);
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    @Override
    public void onEditClicked(VsmartLessonplanAll.Lessonplans item) {
        startFragEditLesson(item);
    }

    /**
     * Holds whatever the search or sort last built; it is not read directly by the adapter, which
     * receives its own holders through updateList.
     */
    VsmartLessonplanAll lessonPlanFiltered = new VsmartLessonplanAll();
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        // Row taps do nothing here; the adapter's edit and preview callbacks handle the row
        // actions.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @Override
    public void onPreviewClicked(VsmartLessonplanAll.Lessonplans item) {
        startFragLessonPreview(item);
    }

    protected void startFragEditLesson(VsmartLessonplanAll.Lessonplans lessonItem) {
        VSmartModule fragEdit = new UBDModule();

        // Template id "3" opens the daily lesson log editor and "2" opens the semi-detailed
        // editor; any other id keeps the UBD editor as the default, and a null id throws.
        if(lessonItem.getTemplateId().equalsIgnoreCase("3")) {
            fragEdit = new DailyLessonLogModule();
        }else if(lessonItem.getTemplateId().equalsIgnoreCase("2")){
            fragEdit = new SemiDetailedModule();
        }

        Bundle args = new Bundle();
        args.putParcelable("lesson_plan", lessonItem);
        args.putParcelable("fragLessonPlannerMain_key", courseItem);
        // The edit flag and the existing plan tell the template screen it is editing rather than
        // creating.
        args.putBoolean("is_edit", true);
        fragEdit.setArguments(args);
        startNewFragment(fragEdit);
    }

    protected void startFragLessonPreview(VsmartLessonplanAll.Lessonplans lessonItem) {
        VSmartModule fragPreview = new PreviewLessonPlan();
        Bundle args = new Bundle();
        // The preview gets only the lesson plan, under its own key, and no course.
        args.putParcelable("lesson_item", lessonItem);
        fragPreview.setArguments(args);
        startNewFragment(fragPreview);
    }


}
