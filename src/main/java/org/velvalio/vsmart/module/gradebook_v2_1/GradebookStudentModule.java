/*
 * Shows a student's graded assessments for one course at a time, split into an exercises tab and a
 * quizzes tab, with a course spinner, a name search and an alphabetical sort. onCreateView creates
 * empty lists, wires the views and calls load, which on a background thread fetches the course
 * list and then the grades for the spinner's selected course. setupAssessments splits those grades
 * by activity type into the exercise and quiz lists, then posts a message to mHandler so the tab
 * recorded in currentTab is redrawn on the thread that created the module. Search, sort and tab
 * clicks swap which list the shared list adapter holds, then post MSG_UPDATE_LIST to redraw it and
 * end any loading or pull-to-refresh state.
 */
package org.velvalio.vsmart.module.gradebook_v2_1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.velvalio.vibereader.api.VSmartGradebookAPI;
import org.velvalio.vibereader.model.VSmartAssessmentGrades;
import org.velvalio.vibereader.model.VSmartCourseList;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.view.adapter.VSmartGradebookAdapter;
import org.velvalio.vibereader.view.adapter.VSmartGradebookCourseListAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

/**
 * Module screen that acts as the click listener for both tab labels and the sort button, telling
 * them apart by view id in onClick.
 */
public class GradebookStudentModule extends VSmartModule implements View.OnClickListener {
    private View view;


    private TextView mExerciseTab;
    private TextView mQuizzesTab;



    private EditText mEtx_Search;

    private PullToRefreshListView mGradebookList;
    private VSmartGradebookAdapter mGradebookAdapter;
    private VSmartGradebookCourseListAdapter mGradebookCourseListAdapter;

    private VSmartGradebookAPI mGradebookApi;

    /**
     * Raw grades from the latest fetch; setupAssessments replaces this reference each time, and
     * rows reach the adapter only through setAssessments with the split lists.
     */
    private ArrayList<VSmartAssessmentGrades> mAssessments = new ArrayList<VSmartAssessmentGrades>();;
    /**
     * Per-tab lists rebuilt on every fetch; the sort button reorders them in place, so a sort
     * lasts until the next fetch replaces them.
     */
    private ArrayList<VSmartAssessmentGrades> mExercises;
    private ArrayList<VSmartAssessmentGrades> mQuizzes;
    /**
     * Backs the spinner; setupCourses replaces it and hands the new list to the adapter, and the
     * spinner listener reads it by position.
     */
    private ArrayList<VSmartCourseList> mCourseList = new ArrayList<VSmartCourseList>();

    private Spinner mGradebookQuizzesSpinner;

    /**
     * Direction of the next sort, flipped after every press and shared by both tabs: sorting
     * exercises ascending leaves it false, so a following sort on quizzes runs descending.
     */
    private boolean isAsc_alphabet = true;

    /**
     * Tells search and sort which list is on screen; only showExercises and showQuizzes set it.
     */
    private boolean isExercisesShown = true;

    /**
     * 0 for exercises, 1 for quizzes; set only by tab clicks and read after each fetch to pick
     * which tab to redraw.
     */
    private int currentTab = 0;

    /**
     * Message codes understood by mHandler, which runs the view work that background threads
     * cannot do themselves.
     */
    private static final int MSG_UPDATE_LIST = 0;
    private static final int MSG_HIDE_LIST = 1;

    private static final int MSG_UPDATE_SPINNER = 2;
    private static final int MSG_SHOW_EXERCISES = 3;
    private static final int MSG_SHOW_QUIZZES = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Order matters: setupData must create the lists before setupViews hands them to the
        // adapters, and load comes last because it reads the spinner and adapters.
        view = inflater.inflate(R.layout.gradebook_fragment_student_main, container, false);
        setupData(savedInstanceState);
        setupViews();
        load();



        return view;
    }


    @Override
    protected void setupData(Bundle savedInstanceState) {


        // Fresh empty lists mean tabs, search and sort work on empty data rather than null before
        // the first fetch arrives.
        mGradebookApi = new VSmartGradebookAPI(mContext);

        mAssessments = new ArrayList<VSmartAssessmentGrades>();

        mExercises = new ArrayList<VSmartAssessmentGrades>();
        mQuizzes = new ArrayList<VSmartAssessmentGrades>();
        mCourseList = new ArrayList<VSmartCourseList>();

    }
    @Override
    protected void setupViews() {

        mExerciseTab = (TextView) view.findViewById(R.id.gradebook_tab_exercises);
        mQuizzesTab = (TextView) view.findViewById(R.id.gradebook_tab_quizzes);
        mExerciseTab.setOnClickListener(this);
        mQuizzesTab.setOnClickListener(this);


        mGradebookList = (PullToRefreshListView) view.findViewById(R.id.gradebook_listview);
        mGradebookList.setOnRefreshListener(onListPulled);

        // The adapter starts on the still-empty list; real rows come later through setAssessments.
        mGradebookAdapter = new VSmartGradebookAdapter(mContext, mAssessments);
        mGradebookList.setAdapter(mGradebookAdapter);

        mGradebookQuizzesSpinner = (Spinner) view.findViewById(R.id.gradebook_courselist_spinner);
        mGradebookCourseListAdapter = new VSmartGradebookCourseListAdapter(mContext, mCourseList);
        mGradebookQuizzesSpinner.setAdapter(mGradebookCourseListAdapter);

        // Picking a course refetches its grades; setupAssessments calls the grade API, so it runs
        // on a new thread, and getCs_id must hold a decimal integer because Integer.parseInt
        // throws otherwise.
        mGradebookQuizzesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int pos, long id) {
                final VSmartCourseList courseList = mCourseList.get(pos);

                new Thread() {
                    public void run() {
                        setupAssessments(Integer.parseInt(courseList.getCs_id()));
                    }
                }.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });


        ImageButton btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(this);

        mEtx_Search = (EditText)view.findViewById(R.id.eTxt_search);
        mEtx_Search.addTextChangedListener(onSearchListener);

        // Starts on the exercise tab; with no data yet this shows the empty-state text until a
        // fetch completes.
        showExercises();

    }

    /**
     * Online, it signals loading, then on a new thread loads courses, fetches grades for the
     * spinner's selected position (0 while the spinner is empty) and posts MSG_UPDATE_LIST.
     * Offline, it reports the connection error and ends pull-to-refresh at once.
     */
    private void load() {
        if(VibeConnectionUtility.isOnline(mContext)) {

            mHomeCallback.onLoadingStart();

            new Thread() {
                public void run() {

                    setupCourses();

                    // With no courses, setupCourses has already hidden the list and ended loading
                    // on the UI thread, so no update message is sent here.
                    if(mCourseList.size() > 0 && mCourseList.get(0) != null) {

                        int selectedCourseIdx = 0;
                        if(mGradebookQuizzesSpinner != null && mGradebookQuizzesSpinner.getCount() > 0) {
                            selectedCourseIdx = mGradebookQuizzesSpinner.getSelectedItemPosition();
                        }

                        // Skips the grade fetch when the selected position lies beyond the course
                        // list.
                        if(mCourseList.size() > selectedCourseIdx) {
                            setupAssessments(Integer.parseInt(mCourseList.get(selectedCourseIdx).getCs_id()));
                        }

                        mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                    }
                }
            }.start();
        } else {
            mHomeCallback.onConnectionError();
            mGradebookList.onRefreshComplete();
        }
    }

    /**
     * Synchronized so a fetch started by load and one started by the spinner do not interleave;
     * whichever finishes last decides the lists. Activity type ids are trimmed and parsed, and a
     * missing or blank id becomes -1; types "10", " 8 " and "" give one exercise, one quiz and one
     * dropped entry, as does any type outside the two cases.
     */
    private synchronized void setupAssessments(int cs_id) {
        Log.d("TEST", "[VibeVSmartGradebookActivity] setupAssessments setupQuizzes().cs_id: "+cs_id);

        // The stored user id must be numeric, or parseInt throws and this fetch thread ends.
        int user_id = Integer.parseInt(mProfilePreference.getUserID());

        mAssessments = mGradebookApi.getAssessmentGrades(user_id, cs_id);

        ArrayList<VSmartAssessmentGrades> exercises = new ArrayList<VSmartAssessmentGrades>();
        ArrayList<VSmartAssessmentGrades> quizzes = new ArrayList<VSmartAssessmentGrades>();

        // A null or empty result leaves both new lists empty, so the chosen tab shows its
        // empty-state text.
        if(mAssessments != null && mAssessments.size() > 0) {
            Log.d("TEST", "--- mAssessments: "+mAssessments.size());

            for(VSmartAssessmentGrades assessment : mAssessments) {
                int activityType = -1;
                if(assessment.getActivityTypeId() != null && !assessment.getActivityTypeId().trim().isEmpty() ) {
                    activityType  = Integer.parseInt(assessment.getActivityTypeId().trim());
                }

                switch(activityType) {
                    case 10: // exercises
                        exercises.add(assessment);
                        break;
                    case 8: // quizzes
                        quizzes.add(assessment);
                        break;
                }
            }
            Log.d("TEST", "--- [VibeVSmartGradebookActivity] setupAssessments mExercises.size(): "+exercises.size());
            Log.d("TEST", "--- [VibeVSmartGradebookActivity] setupAssessments mQuizzes.size(): "+quizzes.size());
        }
        // The lists are built in locals and assigned only once complete.
        mExercises = exercises;
        mQuizzes = quizzes;

        // Posted rather than called directly because this runs on a background thread and the show
        // methods change views.
        if(currentTab == 0) {
            mHandler.sendEmptyMessage(MSG_SHOW_EXERCISES);
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_QUIZZES);
        }
    }

    /**
     * Fetches the course list and replaces mCourseList only when the result is not null, so a
     * failed fetch keeps the previous courses; an empty list hides the grade list and ends loading
     * on the UI thread.
     */
    private void setupCourses() {
        int user_id = Integer.parseInt(mProfilePreference.getUserID());
        if(mGradebookApi.getCourseList(user_id) != null) {
            mCourseList = mGradebookApi.getCourseList(user_id);
        }

        if(mCourseList != null && mCourseList.size() > 0) {
            Log.d("TEST", "[VibeVSmartGradebookActivity] setupCourses mCourseList.size(): "+mCourseList.size());
            // The adapter gets the new list here, but the redraw is posted since this runs off the
            // main thread.
            mGradebookCourseListAdapter.setCourseList(mCourseList);
            mHandler.sendEmptyMessage(MSG_UPDATE_SPINNER);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideGradebook();

                    mHomeCallback.onLoadingFinished();
                    mGradebookList.onRefreshComplete();
                }
            });
        }
    }

    /**
     * MSG_UPDATE_LIST redraws the list and also ends the loading indicator and pull-to-refresh,
     * which is why search, sort and tab switches send it as well.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_UPDATE_LIST:
                    mGradebookAdapter.notifyDataSetChanged();
                    mHomeCallback.onLoadingFinished();
                    mGradebookList.onRefreshComplete();
                    break;
                case MSG_HIDE_LIST:
                    hideGradebook();
                    mHomeCallback.onLoadingFinished();
                    break;
                case MSG_UPDATE_SPINNER:
                    mGradebookCourseListAdapter.notifyDataSetChanged();
                    break;
                case MSG_SHOW_EXERCISES:
                    showExercises();
                    break;
                case MSG_SHOW_QUIZZES:
                    showQuizzes();
                    break;
            }
        }

    };

    /**
     * Shows the list and hides the empty-state text; hideGradebook does the reverse, so exactly
     * one of them is visible.
     */
    private void showGradebook() {
        ((TextView)view.findViewById(R.id.gradebook_empty_text_view)).setVisibility(View.GONE);
        mGradebookList.setVisibility(View.VISIBLE);
    }

    private void hideGradebook() {
        ((TextView) view.findViewById(R.id.gradebook_empty_text_view)).setVisibility(View.VISIBLE);
        mGradebookList.setVisibility(View.GONE);
    }

    /**
     * Guarded by isAdded because getResources throws once the fragment is detached, and posted
     * messages can arrive after that.
     */
    private void resetTabs() {
        if(isAdded()){
            mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));
            mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue5));

            mExerciseTab.setTextColor(getResources().getColor(R.color.color_gray));
            mQuizzesTab.setTextColor(getResources().getColor(R.color.color_gray));
        }
    }
    /**
     * Highlights the exercise tab, sets the column header and feeds the exercise list to the
     * adapter; with no exercises it still posts MSG_UPDATE_LIST so loading ends, then hides the
     * list.
     */
    private void showExercises() {
        if(isAdded()) {
            resetTabs();
            isExercisesShown = true;
            mExerciseTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));

            mExerciseTab.setTextColor(getResources().getColor(R.color.color_white));

            ((TextView)view.findViewById(R.id.gradebook_col_header_quiz_name)).setText(R.string.label_exercise_name);

            // The course spinner is made visible only once a tab has rows to show.
            if(mExercises != null && mExercises.size() > 0) {
                showGradebook();
                mGradebookAdapter.setAssessments(mExercises);
                mGradebookQuizzesSpinner.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            } else {
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                hideGradebook();
            }
        }
    }

    /**
     * Mirror of showExercises for quizzes; with no quizzes it only hides the list.
     */
    private void showQuizzes() {
        if(isAdded()) {
            resetTabs();
            isExercisesShown = false;
            mQuizzesTab.setBackgroundColor(getResources().getColor(R.color.mac_blue2));

            mQuizzesTab.setTextColor(getResources().getColor(R.color.color_white));

            ((TextView) view.findViewById(R.id.gradebook_col_header_quiz_name)).setText(R.string.label_quiz_name);

            if (mQuizzes != null && mQuizzes.size() > 0) {
                showGradebook();
                mGradebookAdapter.setAssessments(mQuizzes);
                mGradebookQuizzesSpinner.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            } else {
                hideGradebook();
            }
        }
    }

    /**
     * Filters the visible tab's list by case-insensitive substring on the activity name: typing
     * "qu" keeps "Quiz 1" and "Unit Quiz" but not "Essay". An empty field restores the whole list.
     */
    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                ArrayList<VSmartAssessmentGrades> searchList = new ArrayList<VSmartAssessmentGrades>();
                ArrayList<VSmartAssessmentGrades> list = new ArrayList<VSmartAssessmentGrades>();

                if(isExercisesShown) {
                    list = mExercises;
                } else {
                    list = mQuizzes;
                }

                if(mEtx_Search.length()>0) {
                    for (int i3 = 0; i3 < list.size(); i3++) {
                        // Locale.ENGLISH keeps lowercasing the same on every device, so locale
                        // rules such as the Turkish dotted i do not change which names match.
                        if (list.get(i3).getActivityName().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))) {
                            searchList.add(list.get(i3));
                        }
                    }
                    mGradebookAdapter.setAssessments(searchList);
                } else {
                    mGradebookAdapter.setAssessments(list);
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            } catch(Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Sorts the given list in place by lowercased name, so "apple" comes before "Banana", in the
     * direction held by isAsc_alphabet, then flips that flag for the next press.
     */
    private void sortAlphabetically(ArrayList<VSmartAssessmentGrades> assessments) {
        if(isAsc_alphabet) {
            Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {

                @Override
                public int compare(VSmartAssessmentGrades assess1,
                                   VSmartAssessmentGrades assess2) {

                    return assess1.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(assess2.getActivityName().toLowerCase(Locale.ENGLISH));

                }
            });
            isAsc_alphabet = false;
        } else{
            Collections.sort(assessments, new Comparator<VSmartAssessmentGrades>() {

                @Override
                public int compare(VSmartAssessmentGrades assess1,
                                   VSmartAssessmentGrades assess2) {

                    return assess2.getActivityName().toLowerCase(Locale.ENGLISH).compareTo(assess1.getActivityName().toLowerCase(Locale.ENGLISH));

                }
            });
            isAsc_alphabet = true;
        }
        // Posts a redraw; onClick then applies the search text again on top of the new order.
        mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.gradebook_tab_exercises:
                // Recording the tab lets a later fetch, from a pull or a new course, redraw the
                // same tab.
                currentTab = 0;
                showExercises();
                break;
            case R.id.gradebook_tab_quizzes:
                currentTab = 1;
                showQuizzes();
                break;
            case R.id.btnSort:
                // Sorts whichever tab is visible; isExercisesShown is set by showExercises and
                // showQuizzes. The search text is applied again so a filtered list follows the new order.
                if(isExercisesShown) {
                    sortAlphabetically(mExercises);
                } else {
                    sortAlphabetically(mQuizzes);
                }
                onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);
                break;
        }
    }

    /**
     * A pull runs the full load again, fetching the course list and then the grades for the
     * selected course.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            load();
        }
    };
    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        // Logs leaving the module after the superclass has handled the back press.
        mHomeCallback.logActivities("Left Gradebook module via Android Device", 9);
    }
}
