/*
 * Runs a teacher's gradebook screen: picking a section loads its courses, picking a course loads
 * its term grades, and each term becomes a tab whose components fill a pager of ComponentFrag
 * pages beside a student table. All server calls go through GradeBookAPI, and the results come
 * back through the HttpClientInterface callbacks in onHttpClientResponse, keyed by request code.
 * Score edits, batch edits and added tests are posted and then followed by a full grade reload. A
 * tab index saved in GradeBookSharedPreference brings the user back to the same term after that
 * reload. Two extra panels, the consolidated grade summary and the overall annual grades, are
 * built from their own data and kept in sync by their own scroll and search listeners.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torrilix.coreapi.CoreApi;
import com.torrilix.coreapi.CoreResponse;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.gradebook_v2_5.data.GradeBookAPI;
import org.velvalio.vsmart.module.gradebook_v2_5.data.GradeBookSharedPreference;
import org.velvalio.vsmart.module.gradebook_v2_5.model.AnnualGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.BatchUpdate;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Component;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ComponentObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Content;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Course;
import org.velvalio.vsmart.module.gradebook_v2_5.model.FailedResponse;
import org.velvalio.vsmart.module.gradebook_v2_5.model.GetGrades;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Grade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ScoreObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Section;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Student;
import org.velvalio.vsmart.module.gradebook_v2_5.model.StudentGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Term;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.CourseZ;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.FinalGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.GradeZ;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.StudentZ;
import org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary.TermGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.view.HorizontalScrollViewListener;
import org.velvalio.vsmart.module.gradebook_v2_5.view.MyHorizontalScrollView;
import org.velvalio.vsmart.module.gradebook_v2_5.view.MyScrollView;
import org.velvalio.vsmart.module.gradebook_v2_5.view.ScrollViewListener;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Gradebook module fragment that also receives the results of its own GradeBookAPI requests
 * through the HttpClientInterface callbacks.
 */
public class GradebookTeacher extends VSmartModule implements HttpClientInterface {

    private static final String TAG = "GradebookTeacher";

    /**
     * Created in setupData with this fragment as the callback target, so every request made
     * through it is answered in onBeforeExecute, onHttpClientResponse, onHttpClientErrorException
     * and onAfterExecute.
     */
    private GradeBookAPI api;
    /**
     * Holds the tab index that must survive a grade reload; -1 means no tab is pending and
     * onTabSelected builds the tab the user tapped.
     */
    private GradeBookSharedPreference sharedPreference;
    private ViewPager mPager;
    /**
     * Result types loaded once at start; setupResultTypesPopUp turns each into a popup item whose
     * id is sent back as the result type of a grade request.
     */
    private ArrayList<TextAndID> resultTypes;
    private TabLayout tabs;
    private ViewPagerAdapter mPagerAdapter;
    private Spinner spinCourse, spinSection;
    private SpinCourseAdapter spinCourseAdapter;
    private SpinSectionAdapter spinSectionAdapter;

    private int userId;
    /**
     * Course-section id of the selected course; every getGrades call, the test review address and
     * test deployment use it.
     */
    private int csId;
    /**
     * Set from the tapped cell's tags in showGradeUpdateDialog and used only to build the test
     * review address; -1 until a cell is tapped.
     */
    private int gradeUserId = -1;
    private int currentSectionId;
    /**
     * Position of the selected term tab; it is saved before posts that reload grades, and
     * getBatchUpdateData reads it to pick the term's students.
     */
    private int currentTabIndex;
    /**
     * Tag of the selected tab, which setTabs sets to the term id; sent as course_period_id when a
     * test is added. It starts at 1 until a tab is selected.
     */
    private int currentTermId = 1;
    private int courseId;
    /**
     * The quiz and participant ids are taken from the tags of the last tapped cell or header and
     * reused by the score dialog, the popups and the batch update; -1 until a cell is tapped.
     */
    private int quizId = -1;
    private int participantId = -1;
    private int deploymentId;
    /**
     * Width in pixels shared by every grade and header cell in the consolidated and overall
     * tables; getCellWidth recomputes it before each header is built.
     */
    private int cellWidth;

    private boolean isTeaching;
    private Spinner spinTerms;


    private ArrayList<Course> courses;
    private ArrayList<Section> sections;
    /**
     * One entry per grades block returned for the selected course; entries whose term is null get
     * no tab, which is why tab positions go through getGradesIndex.
     */
    private ArrayList<GetGrades> grades;
    private ArrayList<StudentGrade> studentGrades;
    /**
     * Students of the term shown in the tabs; the sort methods reorder this list in place, while
     * the search results are only displayed and never stored.
     */
    private ArrayList<Student> students;

    private TableLayout tlStudent, tlGrade;
    private MyScrollView svStudent, svGrade;
    private EditText etGrade;
    private VibeDialog mGradeUpdateDialog;
    private VibeDialog batchUpdateDialog;
    private QuickAction popupViewTest;
    private QuickAction popupResultTypes;
    private QuickAction popupMenu;
    /**
     * Highest score of the test being edited; the score field's watcher caps input to it and the
     * batch dialog shows it.
     */
    private float totalScore;
    private String selectedCellText = "";
    private SpinTermAdapter spinTermsAdapter;
    private boolean isAdvised;
    private VibeDialog mAddTestDialog;
    /**
     * Title of the visible pager page, kept by onPageSelected and used as the batch update dialog
     * title.
     */
    private String currentComponentName = "";
    private ArrayList<TermGrade> conTermGrades = new ArrayList<>();
    private ArrayList<FinalGrade> conFinalGrades;
    private ArrayList<CourseZ> conCourses;
    /**
     * Flips on every click of the consolidated button; true means the consolidated panel is
     * showing. The failure handler of getGradeSummary clicks the button again to flip it back.
     */
    private boolean btnConsolidatedCliked;
    private ArrayList<StudentZ> conStudents;
    private TableLayout tlStudentOverAll, tlGradesOverAll, tlHeadOverAll;
    private TableLayout tlHead, tlGrades, tlStudent2;
    private MyHorizontalScrollView hsvHead, hsvGrades, hsvHeadOverAll, hsvGradesOverAll;
    private MyScrollView svGrades, svStudent2, svStudentOverAll, svGradesOverAll;
    private TextView tvSection, tvName;
    private ImageButton imbAddTest;
    /**
     * Measured width of the consolidated grade area, filled once layout has run; while it is 0,
     * getCellWidth falls back to its fixed width.
     */
    private int conGradeLayoutWidth;
    private Button btnConsolidated, btnOverAll;
    private LinearLayout llConGrade, llButtons1, llButtons2, llParent1, llParent2, llParent3;
    /**
     * Remembers the chosen sort, so a page shown later in the pager can be sorted the same way.
     */
    private boolean isAlphaChecked = true;
    private boolean btnOverAllCliked;

    /**
     * Filled by annualGradeListener while grades are parsed; the overall grades panel and its
     * search read from it.
     */
    public ArrayList<AnnualGrade> mAnnualGrades;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated into the inherited view field, which every setup method below
        // searches with findViewById.
        view = inflater.inflate(R.layout.gradebookv2_module, container, false);

        // setupViews must come before setupData because the API responses requested there are
        // written into the spinner adapters that setupViews creates.
        setupViews();
        setupData(savedInstanceState);
        setupGradeUpdateDialog();
        setupViewTestPopUp();



        // The consolidated and overall panels only look up views and attach listeners here; their
        // tables stay empty until their data arrives.
        setupConsolidatedViews();
        setupOverAllGrades();
        setupMenuPopUp();

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        sharedPreference = new GradeBookSharedPreference(mContext);
        // The stored user id is a string, so it is converted here; a non-numeric value would throw
        // before any request is made.
        userId = Integer.valueOf(mProfilePreference.getUserID());

        api = new GradeBookAPI(mContext, this);
        // Starts the load chain: sections, then on section selection courses, then on course
        // selection grades. Result types load in parallel and feed the header popup.
        api.getSections(userId);
        api.getResultTypes();
    }

    @Override
    protected void setupViews() {
        spinSection = (Spinner) view.findViewById(R.id.spinSection);
        spinSectionAdapter = new SpinSectionAdapter(mContext, R.layout.gradebookv2_spinner, new ArrayList<Section>());
        spinSection.setAdapter(spinSectionAdapter);
        // A section change resets the consolidated button, names the section in the consolidated
        // panel and reloads courses; the course spinner then drives the grade reload.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Section section = (Section) parent.getItemAtPosition(position);
                currentSectionId = section.getSectionId();
                isAdvised = section.isAdvised();
                setBtnConsolidatedVisibility();
                setConSectionName(section.getSection());
                // The courses response re-sets the course spinner's adapter, and that selection
                // change triggers the course listener and so the grade load.
                api.getCourses(userId, currentSectionId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinCourse = (Spinner) view.findViewById(R.id.spinCourse);
        spinCourseAdapter = new SpinCourseAdapter(mContext, R.layout.gradebookv2_spinner, new ArrayList<Course>());
        spinCourse.setAdapter(spinCourseAdapter);
        spinCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the course id for adding tests, the teaching flag passed to each component
                // page and the course-section id; the -1 arguments ask for grades with no quiz or
                // result type filter.
                Course course = (Course) parent.getItemAtPosition(position);
                courseId = course.getCourseId();
                isTeaching = course.isTeaching();
                csId = course.getCsId();
                api.getGrades(csId, -1,-1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                api.getGrades(csId,-1,-1);
            }
        });

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        // On a reload, setTabs adds the tabs again. The first tab added to an empty TabLayout
        // becomes selected and fires this listener, which is where a saved tab index takes effect.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTabIndex = tab.getPosition();
                currentTermId = (Integer) tab.getTag();
                // When a post saved a tab index, the pages for that index are built at once and
                // the saved tab is selected 100 ms later. Clearing the saved index first means the
                // second onTabSelected call takes the else branch. Example: tab 2 saved, tab 0
                // fires, pages for 2 are built, tab 2 is selected, and pages for 2 are built
                // again.
                if (sharedPreference.getTabIndex() != -1) {
                    Log.d(TAG, "sharedPreference tabIndex : " + sharedPreference.getTabIndex());
                    final int index = sharedPreference.getTabIndex();
                    setComponents(index);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabs.getTabAt(index).select();
                        }
                    }, 100);
                    sharedPreference.setTabIndex(-1);
                } else {
                    setComponents(tab.getPosition());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter uses the activity's fragment manager, and setComponents swaps its pages each
        // time a term is shown.
        mPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each ComponentFrag sorts and filters its own rows, so a newly shown page gets
                // the current sort and search key applied here.
                currentComponentName = (String) mPagerAdapter.getPageTitle(position);
                if (isAlphaChecked) {
                    sortAlphabeticalComponents();
                } else {
                    sortByGenderComponents();
                }
                searchComponents();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The student names and their grades are separate tables in separate scroll views, and
        // scrollViewListener keeps them at the same vertical offset.
        svStudent = (MyScrollView) view.findViewById(R.id.svStudent);
        svStudent.setScrollViewListener(scrollViewListener);
        svGrade = (MyScrollView) view.findViewById(R.id.svGrade);
        svGrade.setScrollViewListener(scrollViewListener);

        tlStudent = (TableLayout) view.findViewById(R.id.tlStudent);
        tlGrade = (TableLayout) view.findViewById(R.id.tlGrade);

        EditText etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(searchTextWatcher);


        SegmentedGroup segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented);
        // Tints the segmented sort control white on the gradebook blue.
        segmentedGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.gradebookv2_blue));


        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sorting reorders the students list in place and redraws the full table, which
                // drops any active filter; the search is therefore applied again afterwards when a
                // key is set.
                if(checkedId == R.id.buttonAlpha){
                    isAlphaChecked = true;
                    sortAlphabetical();
                    sortAlphabeticalComponents();
                    if(!searchKey.isEmpty()){
                        searchStudentNames();
                        searchComponents();
                    }
                }

                else if(checkedId == R.id.buttonGender){
                    isAlphaChecked = false;
                    sortByGender();
                    sortByGenderComponents();
                    if(!searchKey.isEmpty()){
                        searchStudentNames();
                        searchComponents();
                    }
                }
            }
        });



        llParent1 = (LinearLayout)view.findViewById(R.id.llParent1);
        llParent2 = (LinearLayout)view.findViewById(R.id.llParent2);
        llParent3 = (LinearLayout)view.findViewById(R.id.llParent3);
        llButtons1 = (LinearLayout)view.findViewById(R.id.llButtons1);
        llButtons2 = (LinearLayout)view.findViewById(R.id.llButtons2);
        btnConsolidated = (Button)view.findViewById(R.id.btnConsolidated);
        btnOverAll = (Button)view.findViewById(R.id.btnOverAll);

        btnConsolidated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click toggles between the class record and the consolidated panel; the
                // summary is fetched again every time the panel opens.
                btnConsolidatedCliked = !btnConsolidatedCliked;

                // Opening hides the first button row and the overall button, relabels this button
                // as the way back and slides the panel in from the right.
                if(btnConsolidatedCliked){
                    getGradeSummary();
                    llButtons1.setVisibility(View.GONE);
                    llButtons2.setVisibility(View.VISIBLE);
                    btnOverAll.setVisibility(View.GONE);
                    btnConsolidated.setText(getString(R.string.class_record));
                    llParent2.setVisibility(View.VISIBLE);
                    llParent2.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_right));
                    btnConsolidated.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_right));
                }else{
                    // Closing restores the buttons and label and hides the panel after starting
                    // its exit animation. The second startAnimation on the button replaces the
                    // first.
                    llButtons1.setVisibility(View.VISIBLE);
                    llButtons2.setVisibility(View.GONE);
                    btnOverAll.setVisibility(View.VISIBLE);
                    btnConsolidated.setText(getString(R.string.consolidated_grade));
                    llParent2.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.exit_to_right));
                    btnConsolidated.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_left));
                    btnConsolidated.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.fadein));
                    llParent2.setVisibility(View.GONE);
                }

            }
        });

        btnOverAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the consolidated toggle but for the overall grades panel; on closing,
                // the consolidated button's visibility is restored from the advised flag instead
                // of being made visible outright.
                btnOverAllCliked = !btnOverAllCliked;

                if(btnOverAllCliked){
                    llButtons1.setVisibility(View.GONE);
                    llButtons2.setVisibility(View.VISIBLE);
                    btnConsolidated.setVisibility(View.GONE);
                    btnOverAll.setText(getString(R.string.class_record));
                    llParent3.setVisibility(View.VISIBLE);
                    llParent3.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_right));
                    btnOverAll.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_right));
                    // The annual grades exist only after a grades response has been parsed; before
                    // that the panel opens with empty tables.
                    if (mAnnualGrades != null) {
                        setOverAllGradesData(mAnnualGrades);
                    }
                }else{
                    llButtons1.setVisibility(View.VISIBLE);
                    llButtons2.setVisibility(View.GONE);
                    setBtnConsolidatedVisibility();
                    btnOverAll.setText(getString(R.string.overall_grades));
                    llParent3.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.exit_to_right));
                    btnOverAll.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.enter_from_left));
                    btnOverAll.startAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.fadein));
                    llParent3.setVisibility(View.GONE);
                }

            }
        });

    }

    private void setConSectionName(String section) {
        // tvSection is looked up in setupConsolidatedViews, which runs before any section response
        // can arrive.
        tvSection.setText(section);
    }

    private void setBtnConsolidatedVisibility() {
        // Only sections the teacher advises get a consolidated grade button; INVISIBLE keeps the
        // space in the button row.
        btnConsolidated.setVisibility(isAdvised ? View.VISIBLE : View.INVISIBLE);
    }


    private void sortAlphabetical() {
        // Case-sensitive comparison of full names, so upper-case names sort before lower-case
        // ones.
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                return o1.getStudentInfo().getName().compareTo(o2.getStudentInfo().getName());
            }
        });
        setStudentsTable(students);
    }

    private void sortAlphabeticalComponents() {
        // The page is taken from the adapter at the pager's current position, so only the visible
        // component is re-sorted.
        ComponentFrag frag = (ComponentFrag)mPagerAdapter.getItem(mPager.getCurrentItem());
        frag.sortAlphabeticalComponents();
    }

    private void sortByGender() {
        Collections.sort(students, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                // Arguments are swapped, so genders sort in descending string order.
                return o2.getStudentInfo().getGender().compareTo(o1.getStudentInfo().getGender());
            }
        });
        setStudentsTable(students);
    }

    private void sortByGenderComponents() {
        ComponentFrag frag = (ComponentFrag)mPagerAdapter.getItem(mPager.getCurrentItem());
        if(frag != null){
            frag.sortByGenderComponents();
        }
    }


    /**
     * Any vertical scroll of the name table or the grade table moves the other one and the visible
     * component page to the same offset, keeping rows lined up.
     */
    ScrollViewListener scrollViewListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
            ComponentFrag frag = (ComponentFrag)mPagerAdapter.getItem(mPager.getCurrentItem());
            if (scrollView == svStudent) {
                svGrade.scrollTo(x, y);
                if(frag != null){
                    frag.scrollTo(x, y);
                }
            } else if (scrollView == svGrade) {
                svStudent.scrollTo(x, y);
                if(frag != null){
                    frag.scrollTo(x, y);
                }
            }
        }
    };

    /**
     * Lower-cased, trimmed text of the search box; an empty key shows every student.
     */
    private String searchKey = "";

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            // Each keystroke refilters both the student table and the visible component page.
            searchKey = sequence.toString().trim().toLowerCase();
            searchStudentNames();
            searchComponents();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void searchStudentNames() {
        ArrayList<Student> filteredList = new ArrayList<>();
        if(students != null){
            // Matches any part of the lower-cased name. Example: key "an" keeps "Ana Cruz" and
            // "Juan Reyes" and drops "Mark Lee".
            if (searchKey.length() > 0) {
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getStudentInfo().getName().toLowerCase().contains(searchKey)) {
                        filteredList.add(students.get(i));
                    }
                }
                setStudentsTable(filteredList);
            } else {
                setStudentsTable(students);
            }
        }
    }


    private void searchComponents() {
        ComponentFrag frag = (ComponentFrag)mPagerAdapter.getItem(mPager.getCurrentItem());
        if(frag != null){
            frag.searchStudentGrades(searchKey);
        }
    }

    /**
     * Builds one tab per grades entry that has a term, using the term name as the text and the
     * term id as the tag read in onTabSelected.
     */
    private void setTabs() {
        tabs.removeAllTabs();
        for (GetGrades gradeObj : grades) {
            Term term = gradeObj.getTerm();
            if (term != null) {
                tabs.addTab(tabs.newTab().setText(term.getName()).setTag(term.getId()));
            }
        }
    }

    /**
     * Passed to every ComponentFrag so that its scrolling, header taps, cell taps and add-test
     * taps reach this fragment.
     */
    ComponentListener componentListener = new ComponentListener() {

        @Override
        public void onScrollChange(int x, int y) {
            svGrade.scrollTo(x, y);
            svStudent.scrollTo(x, y);
        }

        @Override
        public void onRowHeadClicked(View view, boolean hasQuiz) {
            // Header taps of components with a quiz open the result type popup; headers without
            // one open the Edit menu that leads to the batch update dialog.
            if (hasQuiz) {
                showResultTypesPopUp(view);
            } else {
                showMenuPopUp(view);
            }
        }

        @Override
        public void onRowGradeClicked(View view, boolean hasQuiz) {
            showGradeUpdateDialog(view, hasQuiz);
        }

        @Override
        public void onAddTestClicked(View view) {
            showAddTestDialog(view);
        }
    };

    /**
     * Turns a tab position into an index in grades by counting only entries with a term. Example:
     * terms at indexes 0 and 2 with a null term at 1; tab 1 maps to index 2. A position with no
     * matching entry is returned unchanged.
     */
    private int getGradesIndex(int tabIndex) {
        int seen = -1;
        for (int i = 0; i < grades.size(); i++) {
            if (grades.get(i).getTerm() != null && ++seen == tabIndex) {
                return i;
            }
        }
        return tabIndex;
    }

    private void setComponents(int index) {
        // Clears the old pages before building new ones; notifyDataSetChanged at the end shows
        // them.
        mPagerAdapter.clearData();
        Content content = grades.get(getGradesIndex(index)).getContent();
        ArrayList<ComponentObj> componentList = content.getComponentList();
        ArrayList<ScoreObj> scores = content.getHighestScores();
        // Replaces the students list with this term's students, so sorting and searching work on
        // the term that is shown.
        students = content.getStudents();

        setStudentsTable(students);

        // Components and highest scores are paired by position, so both lists must be the same
        // length and order. Example: component 2 gets highest-score entry 2, and its page receives
        // only the student grades whose component id matches that entry.
        for (int i = 0; i < componentList.size(); i++) {
            ComponentObj module = componentList.get(i);
            ScoreObj moduleScore = scores.get(i);
            ComponentFrag frag = new ComponentFrag();
            Bundle args = new Bundle();
            args.putParcelable("componentObj", module);
            args.putBoolean("isTeaching", isTeaching);
            args.putParcelable("scoreObj", moduleScore);
            studentGrades = getStudentGrades(students, moduleScore.getComponent_id());
            args.putParcelableArrayList("studentGrades", studentGrades);
            frag.setArguments(args);
            frag.setComponentListener(componentListener);
            Component component = module.getComponent();
            mPagerAdapter.addFrag(frag, component.getName());

        }

        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both tables from scratch, one name row and one grade row per student in the same
     * order, so row n on the left belongs to row n on the right.
     */
    private void setStudentsTable(ArrayList<Student> students) {
        tlStudent.removeAllViews();
        tlGrade.removeAllViews();
        for (Student student : students) {
            TableRow rowStudent = new TableRow(getActivity());
            TableRow rowGrade = new TableRow(getActivity());
            rowStudent.setBackground(mContext.getResources().getDrawable(R.drawable.cell_line_bottom));
            rowGrade.setBackgroundColor(getResources().getColor(R.color.white));
            addNameCell(rowStudent, student.getStudentInfo().getName()+" - "+student.getStudentInfo().getGender());
            // The initial grade is converted from text and both grades are rounded by Util.roundOf
            // before the percent sign is added.
            addRowCell(rowGrade, Util.roundOf(Double.valueOf(student.getInitialGrade()))+"%");
            addRowCell(rowGrade, Util.roundOf(student.getQuarterlyGrade())+"%");
            tlStudent.addView(rowStudent);
            tlGrade.addView(rowGrade);
        }
    }

    private void addRowCell(TableRow row, String textData) {
        TextView gradeCell = new TextView(getActivity());
        gradeCell.setTypeface(null, Typeface.BOLD);
        // Every row cell is 40 sp tall, converted to pixels for the display so that name and grade
        // rows match.
        gradeCell.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        gradeCell.setEllipsize(TextUtils.TruncateAt.END);
        gradeCell.setGravity(Gravity.CENTER);
        gradeCell.setMaxLines(1);
        gradeCell.setTextColor(getResources().getColor(R.color.white));
        gradeCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cell_line_bottom, null));
        gradeCell.setPadding(1, 1, 1, 1);
        gradeCell.setText(textData);
        row.addView(gradeCell);
    }

    private void addNameCell(TableRow row, String textData) {
        // The 15 px left margin keeps names off the cell edge.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(15, 0, 0, 0);

        TextView gradeCell = new TextView(getActivity());
        gradeCell.setTypeface(null, Typeface.BOLD);
        gradeCell.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        gradeCell.setEllipsize(TextUtils.TruncateAt.END);
        gradeCell.setMaxLines(1);
        gradeCell.setGravity(Gravity.CENTER_VERTICAL);
        gradeCell.setLayoutParams(layoutParams);
        gradeCell.setTextColor(getResources().getColor(R.color.white));
        gradeCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cell_line_bottom, null));
        gradeCell.setPadding(1, 1, 1, 1);
        gradeCell.setText(textData);
        row.addView(gradeCell);
    }

    /**
     * Collects, across all students, the grade entries for one component. The result is in student
     * order, so it lines up with the student table.
     */
    private ArrayList<StudentGrade> getStudentGrades(ArrayList<Student> students, int component_id) {
        ArrayList<StudentGrade> studentGrades = new ArrayList<>();
        for (Student student : students) {
            ArrayList<StudentGrade> grades = student.getStudentGrades();
            for (StudentGrade studentGrade : grades) {
                if (studentGrade.getComponentId() == component_id) {
                    studentGrades.add(studentGrade);
                }
            }
        }
        return studentGrades;
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // The four load requests share one progress dialog call; the score and add-test posts
        // first save the current tab so the reload that follows returns to it.
        switch (requestCode) {
            case GradeBookAPI.GET_SECTIONS:
            case GradeBookAPI.GET_COURSES:
            case GradeBookAPI.GET_GRADES:
            case GradeBookAPI.GET_RESULT_TYPES:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading),true,null);
                break;
            case GradeBookAPI.POST_UPDATE_SCORE:
                sharedPreference.setTabIndex(currentTabIndex);
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
            case GradeBookAPI.POST_ADD_TEST:
                sharedPreference.setTabIndex(currentTabIndex);
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
            // Deploying needs no saved tab here; the index saved before the add-test post is still
            // pending.
            case GradeBookAPI.POST_DEPLOY_TEST:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        Log.d(TAG, "onHttpClientResponse json: " + response.toString());
        switch (requestCode) {
            case GradeBookAPI.GET_SECTIONS:
                // Sections and courses are sorted by name, ignoring case, before they reach their
                // spinners.
                sections = api.parseSections(response);
                sortSections(sections);
                spinSectionAdapter.setData(sections);
                break;
            case GradeBookAPI.GET_COURSES:
                courses = api.parseCourses(response);
                sortCourses(courses);
                spinCourseAdapter.setData(courses);
                spinCourse.setAdapter(spinCourseAdapter);

                break;
            case GradeBookAPI.GET_GRADES:
                // Parsing also hands annual grades to annualGradeListener; rebuilding the tabs
                // then rebuilds the pages through onTabSelected.
                grades = api.parseGrades(response,annualGradeListener);
                setTabs();
                break;
            case GradeBookAPI.GET_RESULT_TYPES:
                resultTypes = api.parseResultTypes(response);
                break;
            case GradeBookAPI.POST_UPDATE_SCORE:
                VibeGUIUtility.hideProgressDialog(mContext);
                try {

                    JSONObject _meta;
                    // A missing _meta or records object is treated as empty, so the status comes
                    // out as an empty string and the update counts as failed rather than throwing.
                    if (response.isNull("_meta")) {
                        _meta = new JSONObject();
                    } else {
                        _meta = response.getJSONObject("_meta");
                    }
                    String status = _meta.isNull("status") ? "" : _meta.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        JSONObject records;
                        if (response.isNull("records")) {
                            records = new JSONObject();
                        } else {
                            records = response.getJSONObject("records");
                        }
                        String status_message = records.isNull("message") ? "" : records.getString("message");
                        // On success both edit dialogs are closed, the grades are reloaded to show
                        // the new scores and the server's message is shown.
                        mGradeUpdateDialog.dismiss();
                        if(batchUpdateDialog != null && batchUpdateDialog.isShowing()) {
                            batchUpdateDialog.dismiss();
                        }
                        api.getGrades(csId, -1, -1);
                        VibeGUIUtility.showToast(mContext, status_message);
                    } else {
                        // A failed update produces no reload, so the saved tab is cleared to keep
                        // a later, unrelated reload from jumping to it.
                        sharedPreference.setTabIndex(-1);
                        VibeGUIUtility.showToast(mContext,"Update failed. Invalid grade");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VibeGUIUtility.showToast(mContext, e.getMessage());
                }
                break;
            case GradeBookAPI.POST_ADD_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                try {
                    JSONObject _meta;
                    if (response.isNull("_meta")) {
                        _meta = new JSONObject();
                    } else {
                        _meta = response.getJSONObject("_meta");
                    }
                    String status = _meta.isNull("status") ? "" : _meta.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        mAddTestDialog.dismiss();
                        JSONObject records;
                        if (response.isNull("records")) {
                            records = new JSONObject();
                        } else {
                            records = response.getJSONObject("records");
                        }

                        // Add test responds in two parts: _meta status decides success, records
                        // status is the toast text, and records.data.id is the new quiz id.
                        status = records.isNull("status") ? "" : records.getString("status");
                        VibeGUIUtility.showToast(mContext, status);

                        String quiz_id = records.getJSONObject("data").getString("id");
                        // A new test must be deployed to the course section before it appears in
                        // grades; the reload happens only once the deploy succeeds.
                        api.postDeployTest(quiz_id,csId);
                    } else {
                        sharedPreference.setTabIndex(-1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    VibeGUIUtility.showToast(mContext, e.getMessage());
                }

                break;
            case GradeBookAPI.POST_DEPLOY_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                try {

                    JSONObject _meta;
                    if (response.isNull("_meta")) {
                        _meta = new JSONObject();
                    } else {
                        _meta = response.getJSONObject("_meta");
                    }
                    String status = _meta.isNull("status") ? "" : _meta.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        api.getGrades(csId, -1, -1);
                    } else {
                        // A failed deploy produces no reload, so the pending tab index is cleared.
                        sharedPreference.setTabIndex(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VibeGUIUtility.showToast(mContext, e.getMessage());
                }
                break;
        }

    }

    private void sortCourses(ArrayList<Course> courses) {
        Collections.sort(courses, new Comparator<Course>() {
            @Override
            public int compare(Course o1, Course o2) {
                return o1.getCourseName().compareToIgnoreCase(o2.getCourseName());
            }
        });
    }

    private void sortSections(ArrayList<Section> sections) {
        Collections.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return o1.getSection().compareToIgnoreCase(o2.getSection());
            }
        });
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        Log.d(TAG, "onHttpClientResponse json: " + e.getMessage());
        // No reload follows a failed request, so a saved tab index would go stale.
        sharedPreference.setTabIndex(-1);
        switch (requestCode) {
            case GradeBookAPI.GET_SECTIONS:
            case GradeBookAPI.GET_COURSES:
            case GradeBookAPI.GET_GRADES:
            case GradeBookAPI.GET_RESULT_TYPES:
            case GradeBookAPI.POST_UPDATE_SCORE:
                VibeGUIUtility.showToast(mContext, "ERROR Exception: "+e.getMessage());
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.POST_ADD_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.POST_DEPLOY_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        // Every request hides the progress dialog once it finishes. The result types popup is
        // built here, after onHttpClientResponse has parsed the list.
        switch (requestCode) {
            case GradeBookAPI.GET_SECTIONS:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.GET_COURSES:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.GET_GRADES:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.GET_RESULT_TYPES:
                setupResultTypesPopUp();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.POST_UPDATE_SCORE:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.POST_ADD_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case GradeBookAPI.POST_DEPLOY_TEST:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    private void showAddTestDialog(View view) {
        // The component id comes from a tag on the tapped add-test view and becomes the new test's
        // quiz_type_id.
        final int componentId = (int) view.getTag(R.id.gradebook_component_id);
        mAddTestDialog = new VibeDialog(mContext);
        mAddTestDialog.setCancelable(true);
        mAddTestDialog.setTitleText("Add Test");
        View addTestView = LayoutInflater.from(mContext).inflate(R.layout.gradebookv2_add_test, null);

        final EditText etTitle = (EditText) addTestView.findViewById(R.id.etTitle);
        final EditText etScore = (EditText) addTestView.findViewById(R.id.etScore);
        mAddTestDialog.setBody(addTestView);
        mAddTestDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonAddTest = new JSONObject();

                    // Title and score are taken as typed; the score is sent both as passing rate
                    // and as total score.
                    jsonAddTest.put("name", etTitle.getText().toString().trim());
                    jsonAddTest.put("quiz_type_id", String.valueOf(componentId));
                    jsonAddTest.put("result_type_id", "3");
                    jsonAddTest.put("course_period_id", String.valueOf(currentTermId));
                    jsonAddTest.put("passing_rate", etScore.getText().toString());
                    jsonAddTest.put("total_score", etScore.getText().toString());

                    // The test stays open for one month from now
                    Calendar c = Calendar.getInstance();
                    jsonAddTest.put("date_open", VibeGUIUtility.changeDateFormat(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
                    c.add(Calendar.MONTH, 1);
                    jsonAddTest.put("date_close", VibeGUIUtility.changeDateFormat(c.getTime(), "yyyy-MM-dd HH:mm:ss"));

                    jsonAddTest.put("question_ids", new JSONArray());
                    jsonAddTest.put("is_shuffle_answers", "1");
                    jsonAddTest.put("is_forced_complete", "0");
                    jsonAddTest.put("general_instruction", "");
                    jsonAddTest.put("attempts", "0");
                    jsonAddTest.put("show_feedbacks", "0");
                    jsonAddTest.put("time_limit", "00:00:00");
                    jsonAddTest.put("password", "");
                    jsonAddTest.put("allow_review", "0");
                    jsonAddTest.put("is_shuffle_questions", "1");
                    jsonAddTest.put("show_correct_answers", "0");
                    jsonAddTest.put("show_score", "1");
                    jsonAddTest.put("show_result", "0");
                    jsonAddTest.put("is_graded", "1");
                    jsonAddTest.put("course_id", String.valueOf(courseId));
                    // The response is handled under POST_ADD_TEST, which deploys the test and then
                    // reloads grades.
                    api.postAddTest(userId, jsonAddTest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mAddTestDialog.setNegativeBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddTestDialog.cancel();
            }
        });

        mAddTestDialog.show();
    }

    private void showGradeUpdateDialog(View view, boolean hasQuiz) {
        // Every cell carries its own text, quiz, participant, user and total score in view tags;
        // they are kept in fields for the dialog and popups. Here the total score tag is read as a
        // Float.
        selectedCellText = (String) view.getTag(R.id.gradebook_cell_text);
        quizId = (int) view.getTag(R.id.gradebook_cell_quiz_id);
        participantId = (int) view.getTag(R.id.gradebook_cell_participant_id);
        gradeUserId = (int) view.getTag(R.id.gradebook_cell_user_id);
        totalScore = (float) view.getTag(R.id.gradebook_total_score);

        // Cells of components with a quiz only offer the test review popup; other cells open the
        // score dialog prefilled with the cell text.
        if (hasQuiz) {
            showViewTestPopUp(view);
        } else {
            etGrade.setText("" + selectedCellText);
            if (!mGradeUpdateDialog.isShowing()) {
                mGradeUpdateDialog.show();
            }
        }
    }

    /**
     * Built once and reused for every cell, so its field keeps the last value until
     * showGradeUpdateDialog sets it again.
     */
    private void setupGradeUpdateDialog() {
        mGradeUpdateDialog = new VibeDialog(mContext);
        mGradeUpdateDialog.setCancelable(true);
        mGradeUpdateDialog.setTitleText("Update Score");
        View editGradeView = LayoutInflater.from(mContext).inflate(R.layout.gradebookv2_edit_grade, null);

        etGrade = (EditText) editGradeView.findViewById(R.id.etGrade);
        etGrade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unparsable text counts as 0 and is left alone. Example: total 50 and input "55"
                // becomes "50.0"; that setText fires the watcher again, but 50.0 is not above 50,
                // so it stops.
                if (s.length() > 0) {
                    String strGrade = s.toString().trim();
                    double initialGrade = 0;
                    try {
                        initialGrade = Double.valueOf(strGrade);
                    } catch (NumberFormatException nfe) {
                    }
                    // Cap the entered score at the test's total score
                    if (initialGrade > totalScore) {
                        etGrade.setText(String.valueOf(totalScore));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mGradeUpdateDialog.setBody(editGradeView);
        mGradeUpdateDialog.setNeutralBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonUpdateScore = new JSONObject();
                    JSONArray user_scores = new JSONArray();
                    JSONObject scoreObj = new JSONObject();

                    // Sends one user_scores entry for the quiz and participant taken from the
                    // tapped cell.
                    scoreObj.put("qid", quizId);
                    scoreObj.put("participant_id", participantId);
                    scoreObj.put("score", etGrade.getText().toString());

                    user_scores.put(scoreObj);
                    jsonUpdateScore.put("user_scores", user_scores);

                    api.postUpdateScore(jsonUpdateScore);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupViewTestPopUp() {
        popupViewTest = new QuickAction(mContext, 1, R.layout.gradebookv2_quickaction_menu, true);
        ActionItem item = new ActionItem(0, "View Test");
        popupViewTest.addActionItem(item, R.layout.action_item_vertical_3);
        popupViewTest.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                String webUrl;
                // The review page is opened from the domain base address with the graded user, the
                // course section and the quiz in the path and a mobile flag in the query.
                webUrl = VibeConstants.getDomainBaseURL(mContext)+ "/gradebook/review/"+gradeUserId+"/"+csId+"/"+quizId+"?is_mobile="+1;
                startTestWebView(webUrl);
            }
        });
    }

    private void startTestWebView(String webUrl) {
        TestWebViewer testViewer = new TestWebViewer();
        Bundle args = new Bundle();
        args.putString("webUrl", webUrl);
        testViewer.setArguments(args);
        // Any viewer already shown under the "dialog" tag is removed first, and the transaction is
        // added to the back stack so Back closes the viewer.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        testViewer.show(ft, "dialog");
    }

    private void showViewTestPopUp(View view) {
        // Only the quiz id is refreshed here; the user id in the review address comes from
        // showGradeUpdateDialog, which calls this.
        quizId = (int) view.getTag(R.id.gradebook_cell_quiz_id);
        popupViewTest.show(view);
    }

    private void setupResultTypesPopUp() {
        popupResultTypes = new QuickAction(mContext, 1, R.layout.gradebookv2_quickaction_menu, true);

        for (int i = 0; i < resultTypes.size(); i++) {
            TextAndID r = resultTypes.get(i);
            ActionItem item = new ActionItem(r.getId(), r.getValue());
            popupResultTypes.addActionItem(item, R.layout.action_item_vertical_3);
        }
        popupResultTypes.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Choosing a result type reloads grades for this quiz with that type id, and the
                // saved tab brings the user back to the same term.
                sharedPreference.setTabIndex(currentTabIndex);
                api.getGrades(csId, quizId, actionId);
            }
        });
    }

    private void showResultTypesPopUp(View view) {
        quizId = (int) view.getTag(R.id.gradebook_cell_quiz_id);
        popupResultTypes.show(view);
    }

    private void setupMenuPopUp() {
        // One Edit item; choosing it saves the tab and opens the batch dialog for the header's
        // test.
        popupMenu = new QuickAction(mContext, 1, R.layout.gradebookv2_quickaction_menu, true);
        ActionItem item = new ActionItem(0, "Edit");
        popupMenu.addActionItem(item, R.layout.action_item_vertical_3);
        popupMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                sharedPreference.setTabIndex(currentTabIndex);
                showBatchUpdateDialog();
            }
        });
    }

    private void showMenuPopUp(View view) {
        selectedCellText = (String) view.getTag(R.id.gradebook_cell_text);
        quizId = (int) view.getTag(R.id.gradebook_cell_quiz_id);
        deploymentId = (int) view.getTag(R.id.gradebook_deployment_id);
        // Header tags hold the total score as a String, unlike cell tags, so it is parsed here;
        // text that is not a number would throw.
        totalScore = Float.valueOf((String) view.getTag(R.id.gradebook_total_score));
        popupMenu.show(view);
    }

    private void showBatchUpdateDialog() {
        batchUpdateDialog = new VibeDialog(mContext);
        batchUpdateDialog.setCancelable(true);
        batchUpdateDialog.setTitleText(currentComponentName);
        View editGradeView = LayoutInflater.from(mContext).inflate(R.layout.gradebookv2_edit_grade_batch, null);

        TextView tvTest = (TextView) editGradeView.findViewById(R.id.tvTest);
        TextView tvHighScore = (TextView) editGradeView.findViewById(R.id.tvHighScore);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        final RecyclerView rcvStudentGrades = (RecyclerView) editGradeView.findViewById(R.id.rcvStudentGrades);
        rcvStudentGrades.setLayoutManager(layoutManager);

        // The same list feeds the adapter and the save, so the rows and the saved entries match
        // one to one.
        final ArrayList<BatchUpdate> batchUpdates = getBatchUpdateData();
        rcvStudentGrades.setAdapter(new BatchUpdateAdapter(batchUpdates, totalScore));

        tvTest.setText("Test Title: " + selectedCellText);
        tvHighScore.setText("Total Score: " + totalScore);

        batchUpdateDialog.setBody(editGradeView);
        batchUpdateDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBatchUpdate(batchUpdates, rcvStudentGrades);
            }
        });

        batchUpdateDialog.setNegativeBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                batchUpdateDialog.cancel();
            }
        });
        // However the dialog is cancelled, no reload follows, so the saved tab is cleared.
        batchUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sharedPreference.setTabIndex(-1);
            }
        });

        // The recycler is sized after show, at 60% of the display height and 80% of its width.
        // Example: 1080 by 1920 pixels gives 864 by 1152.
        batchUpdateDialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        ViewGroup.LayoutParams params = rcvStudentGrades.getLayoutParams();
        double heightParam = height * .60;
        double widthParam = width * .80;
        params.height = (int) heightParam;
        params.width = (int) widthParam;
        rcvStudentGrades.setLayoutParams(params);
    }

    private void saveBatchUpdate(ArrayList<BatchUpdate> batchUpdates, RecyclerView rcvStudentGrades) {

        for (int i = 0; i < batchUpdates.size(); i++) {
            BatchUpdate bu = batchUpdates.get(i);
            // Score fields are found by a tag equal to the participant id. Rows not on screen
            // return null, and those students keep the score last typed in their row, or else the
            // one loaded in getBatchUpdateData.
            EditText etGrade = (EditText) rcvStudentGrades.findViewWithTag(bu.getParticipant_id());
            if (etGrade != null) {
                int participantId = bu.getParticipant_id();
                int viewId = etGrade.getId();
                bu.setScore(etGrade.getText().toString());
            }
        }

        // Every student of the term is sent in one request, changed or not, with the quiz id each
        // row was built with.
        try {
            JSONObject jsonUpdateScore = new JSONObject();
            JSONArray user_scores = new JSONArray();
            for (BatchUpdate bu : batchUpdates) {
                JSONObject scoreObj = new JSONObject();
                scoreObj.put("qid", bu.getQuiz_id());
                scoreObj.put("participant_id", bu.getParticipant_id());
                scoreObj.put("score", bu.getScore());
                user_scores.put(scoreObj);
            }
            jsonUpdateScore.put("user_scores", user_scores);

            api.postUpdateScore(jsonUpdateScore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<BatchUpdate> getBatchUpdateData() {
        ArrayList<BatchUpdate> batchUpdates = new ArrayList<>();

        // The list of students comes from the grades entry of the current tab, not from
        // the filtered or sorted table on screen.
        ArrayList<Student> students = grades.get(getGradesIndex(currentTabIndex)).getContent().getStudents();
        for (int i = 0; i < students.size(); i++) {
            Student s = students.get(i);
            BatchUpdate bu = new BatchUpdate();
            bu.setQuiz_id(quizId);
            bu.setParticipant_id(s.getStudentInfo().getParticipantId());
            Log.d(TAG, "getBatchUpdateData getStudentInfo().getParticipantId(): " + s.getStudentInfo().getParticipantId());
            bu.setName(s.getStudentInfo().getName());
            ArrayList<StudentGrade> sgs = s.getStudentGrades();
            // Searches every component's grades for the chosen quiz; if several match, the last
            // one sets the score, and students with no match keep the default score of
            // BatchUpdate.
            for (int j = 0; j < sgs.size(); j++) {
                ArrayList<Grade> grades = sgs.get(j).getGrades();
                for (Grade g : grades) {
                    if (g.getQuizId() == quizId) {
                        bu.setScore(g.getActualResult());
                    }
                }
            }
            batchUpdates.add(bu);
        }
        return batchUpdates;
    }



    private AnnualGradeListener annualGradeListener = new AnnualGradeListener() {
        @Override
        public void onAnnualGradesParsed(ArrayList<AnnualGrade> annualGrades) {
            // Called during grade parsing, so the annual grades always belong to the latest grades
            // response.
            mAnnualGrades = annualGrades;
        }
    };

    /**
     * Looks up the overall panel's views and links its name and grade tables vertically and its
     * header and grades horizontally.
     */
    private void setupOverAllGrades(){
        svStudentOverAll = (MyScrollView) view.findViewById(R.id.svStudentOverAll);
        svStudentOverAll.setScrollViewListener(scrollViewListenerZ);
        tlStudentOverAll = (TableLayout) view.findViewById(R.id.tlStudentOverAll);

        tlHeadOverAll = (TableLayout)view.findViewById(R.id.tlHeadOverAll);
        tlGradesOverAll = (TableLayout)view.findViewById(R.id.tlGradesOverAll);
        hsvHeadOverAll = (MyHorizontalScrollView)view.findViewById(R.id.hsvHeadOverAll);
        svGradesOverAll = (MyScrollView)view.findViewById(R.id.svGradesOverAll);
        hsvGradesOverAll = (MyHorizontalScrollView)view.findViewById(R.id.hsvGradesOverAll);

        EditText etSearchOverAll = (EditText)view.findViewById(R.id.etSearchOverAll);
        etSearchOverAll.addTextChangedListener(searchOverAllTextWatcher);


        svStudentOverAll.setScrollViewListener(scrollViewListenerZ);
        svGradesOverAll.setScrollViewListener(scrollViewListenerZ);
        hsvHeadOverAll.setScrollViewListener(horizontalScrollViewListenerZ);
        hsvGradesOverAll.setScrollViewListener(horizontalScrollViewListenerZ);
    }

    private void setOverAllGradesData(ArrayList<AnnualGrade> annualGrades){
        // One column per grades entry plus one for the overall average; the count includes entries
        // whose term is null.
        int maxCell = grades.size();
        maxCell++;
        // Until the consolidated layout has been measured, conGradeLayoutWidth is 0 and each cell
        // gets the fixed 192 px.
        cellWidth = getCellWidth(conGradeLayoutWidth,maxCell);

        tlStudentOverAll.removeAllViews();
        tlHeadOverAll.removeAllViews();
        tlGradesOverAll.removeAllViews();

        TableRow rowHead = new TableRow(getActivity());
        for (GetGrades gradeObj : grades) {
            Term term = gradeObj.getTerm();
            if (term != null) {
                addRowCellHeader(rowHead,term.getName(),cellWidth);
            }
        }
        addRowCellHeader(rowHead,getString(R.string.overall_average),cellWidth);
        tlHeadOverAll.addView(rowHead);

        // Each annual grade yields a name row and a matching grade row with one cell per term
        // grade and then the annual grade.
        for(AnnualGrade ag: annualGrades){
            TableRow rowStudent = new TableRow(getActivity());
            rowStudent.setBackground(mContext.getResources().getDrawable(R.drawable.cell_line_bottom));
            addNameCell(rowStudent,ag.getName());
            tlStudentOverAll.addView(rowStudent);

            TableRow rowGrade = new TableRow(getActivity());
            rowGrade.setBackgroundColor(getResources().getColor(R.color.white));
            ArrayList<String> termGrades = ag.getGrades();
            for(String g: termGrades){
                addRowCellGrade(rowGrade,g+"%");
            }
            addRowCellGrade(rowGrade,String.valueOf(ag.getAnnual_grade())+"%");
            tlGradesOverAll.addView(rowGrade);
        }
    }


    /**
     * Shared by the consolidated and overall panels; scrolling either the header or the grade
     * table sideways moves its partner to the same offset.
     */
    HorizontalScrollViewListener horizontalScrollViewListenerZ = new HorizontalScrollViewListener() {
        @Override
        public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            if(scrollView == hsvHead){
                hsvGrades.scrollTo(x,y);
            }else if(scrollView == hsvGrades) {
                hsvHead.scrollTo(x,y);
            }else if(scrollView == hsvHeadOverAll){
                hsvGradesOverAll.scrollTo(x,y);
            }else if(scrollView == hsvGradesOverAll) {
                hsvHeadOverAll.scrollTo(x,y);
            }
        }
    };

    /**
     * Keeps name and grade columns vertically aligned in both the consolidated and the overall
     * panels.
     */
    ScrollViewListener scrollViewListenerZ = new ScrollViewListener() {
        @Override
        public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
            if(scrollView == svStudent2){
                svGrades.scrollTo(x,y);
            }else if(scrollView == svGrades) {
                svStudent2.scrollTo(x,y);
            }else if(scrollView == svStudentOverAll){
                svGradesOverAll.scrollTo(x,y);
            }else if(scrollView == svGradesOverAll){
                svStudentOverAll.scrollTo(x,y);
            }
        }
    };



    private String searchOverAllKey;
    TextWatcher searchOverAllTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            // Set before searchOverAll runs, so that method never sees the initial null.
            searchOverAllKey = sequence.toString().trim().toLowerCase();
            searchOverAll();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void searchOverAll(){
        ArrayList<AnnualGrade> filteredList = new ArrayList<>();
        if(mAnnualGrades != null){
            // Filters annual grades by a lower-cased part of the name and redraws; an empty key
            // redraws the full list.
            if (searchOverAllKey.length() > 0) {
                for (int i = 0; i <mAnnualGrades.size(); i++) {
                    if (mAnnualGrades.get(i).getName().toLowerCase().contains(searchOverAllKey)) {
                        filteredList.add(mAnnualGrades.get(i));
                    }
                }
                setOverAllGradesData(filteredList);
            }else {
                setOverAllGradesData(mAnnualGrades);
            }
        }
    }

    private void setupConsolidatedViews(){
        tvSection = (TextView)view.findViewById(R.id.tvSection);

        spinTerms = (Spinner) view.findViewById(R.id.spinTerms);
        spinTermsAdapter = new SpinTermAdapter(mContext, R.layout.gradebookv2_spinner, new ArrayList<TermGrade>());
        spinTerms.setAdapter(spinTermsAdapter);
        spinTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TermGrade tg = (TermGrade) parent.getItemAtPosition(position);
                spinTerms.setTag(tg.getTerm_name());
                tvName.setText(tg.getTerm_name());
                conStudents = tg.getStudents();
                setSubjectsStudentsTable(conStudents);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        EditText etSearch2 = (EditText)view.findViewById(R.id.etSearch2);
        etSearch2.addTextChangedListener(searchTextWatcher2);

        svStudent2 = (MyScrollView) view.findViewById(R.id.svStudent2);
        svStudent2.setScrollViewListener(scrollViewListenerZ);

        tlStudent2 = (TableLayout) view.findViewById(R.id.tlStudent2);


        tvName = (TextView)view.findViewById(R.id.tvName);
        imbAddTest = (ImageButton)view.findViewById(R.id.imbAddTest);
        imbAddTest.setVisibility(View.GONE);

        llConGrade = (LinearLayout)view.findViewById(R.id.llConGrade);
        // The post runs after layout, when the measured width is known; before that, cell widths
        // fall back to the fixed value in getCellWidth.
        llConGrade.post(new Runnable() {
            @Override
            public void run() {
                conGradeLayoutWidth = llConGrade.getMeasuredWidth();
            }
        });

        hsvHead = (MyHorizontalScrollView)view.findViewById(R.id.hsvHead);
        hsvHead.setScrollViewListener(horizontalScrollViewListenerZ);
        hsvGrades = (MyHorizontalScrollView)view.findViewById(R.id.hsvGrades);
        hsvGrades.setScrollViewListener(horizontalScrollViewListenerZ);
        svGrades = (MyScrollView)view.findViewById(R.id.svGrades);
        svGrades.setScrollViewListener(scrollViewListenerZ);

        tlHead = (TableLayout)view.findViewById(R.id.tlHead);
        tlHead.removeAllViews();
        tlGrades = (TableLayout)view.findViewById(R.id.tlGrades);
        tlGrades.removeAllViews();


        SegmentedGroup segmentedTabs = (SegmentedGroup) view.findViewById(R.id.segmentedTabs);
        segmentedTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Subjects shows the per-course table of the chosen term; Quarter replaces it with
                // per-term averages and hides the term spinner, since that view covers all terms.
                if (checkedId == R.id.buttonSubjects) {
                    setSubjectsHeaderTable(conCourses);
                    setSubjectsStudentsTable(conStudents);
                    spinTerms.setVisibility(View.VISIBLE);
                    tvName.setText((CharSequence)spinTerms.getTag());
                } else if (checkedId == R.id.buttonQuarter) {
                    setQuarterTable();
                    spinTerms.setVisibility(View.GONE);
                    tvName.setText(R.string.grade_summary);
                }
            }
        });


        SegmentedGroup segmented2 = (SegmentedGroup) view.findViewById(R.id.segmented2);
        segmented2.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.gradebookv2_blue));


        segmented2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sorts the consolidated term students; the active search filter is not applied
                // again afterwards.
                if(checkedId == R.id.buttonAlpha2){
                    sortAlphabetical2();
                }

                else if(checkedId == R.id.buttonGender2){
                    sortByGender2();
                }
            }
        });


    }


    private String searchKey2;
    TextWatcher searchTextWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            searchKey2 = sequence.toString().trim().toLowerCase();
            searchSubjects();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Matches the key against first or last name. Example: key "cruz" keeps a student whose last
     * name is "Cruz".
     */
    private void searchSubjects() {
        ArrayList<StudentZ> filteredList = new ArrayList<>();
        if(conStudents != null){
            if (searchKey2.length() > 0) {
                for (int i = 0; i < conStudents.size(); i++) {
                    if (conStudents.get(i).getStudent_info().getFirst_name().toLowerCase().contains(searchKey2) ||
                            conStudents.get(i).getStudent_info().getLast_name().toLowerCase().contains(searchKey2)) {
                        filteredList.add(conStudents.get(i));
                    }
                }
                setSubjectsStudentsTable(filteredList);
            } else {
                setSubjectsStudentsTable(conStudents);
            }
        }
    }

    private void sortAlphabetical2() {
        // Orders by last name only, case-sensitive.
        Collections.sort(conStudents, new Comparator<StudentZ>() {
            @Override
            public int compare(StudentZ o1, StudentZ o2) {
                return o1.getStudent_info().getLast_name().compareTo(o2.getStudent_info().getLast_name());
            }
        });
        setSubjectsStudentsTable(conStudents);
    }

    private void sortByGender2() {
        Collections.sort(conStudents, new Comparator<StudentZ>() {
            @Override
            public int compare(StudentZ o1, StudentZ o2) {
                // Descending gender order, as in sortByGender.
                return o2.getStudent_info().getGender().compareTo(o1.getStudent_info().getGender());
            }
        });
        setSubjectsStudentsTable(conStudents);
    }


    private void getGradeSummary() {

        // Requested for the selected section with an empty sort_by value, directly through CoreApi
        // and not through GradeBookAPI.
        String URL = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/grades/summary/class/" + currentSectionId + "?sort_by=";
        Log.d(TAG, "gradeSummary url: " + URL);

        // The Gson type tokens tell the call how to parse a success body and a failure body.
        Type type1 = new TypeToken<GetGradeSummary>() {
        }.getType();

        Type type2 = new TypeToken<FailedResponse>() {
        }.getType();

        new CoreApi().new GetAsync(URL
                , new CoreResponse.ResponseCallback<>(new CoreResponse.ResponseHandler<GetGradeSummary, FailedResponse>() {

            @Override
            public void onSuccess(GetGradeSummary successResponse) {
                super.onSuccess(successResponse);
                Log.d(TAG, "onSuccess getStatus: " + successResponse.get_meta().getStatus());
                // A response that is not SUCCESS leaves the panel as it was.
                if (successResponse.get_meta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    GradeSummary recordObj = successResponse.getRecords();
                    setConGradeData(recordObj);
                }
            }

            @Override
            public void onFailed(FailedResponse failedResponse) {
                super.onFailed(failedResponse);
                // Clicking the toggle again closes the consolidated panel that was just opened,
                // then the server's message is shown.
                btnConsolidated.performClick();
                VibeGUIUtility.showToast(mContext, failedResponse.getRecords().getStatus_message());
            }
        }), null, type1, type2);

    }

    private void setConGradeData(GradeSummary recordObj){
        conTermGrades = recordObj.getTerm_grades();
        conFinalGrades = recordObj.getFinal_grades();
        // Re-setting the adapter makes the spinner select its first term, and its listener fills
        // the student table.
        spinTermsAdapter.setData(conTermGrades);
        spinTerms.setAdapter(spinTermsAdapter);
        conCourses = recordObj.getTerm_courses().getCourses();
        setSubjectsHeaderTable(conCourses);
    }

    private void setQuarterTable() {
        // Uses the cellWidth of the last header built; one column per term plus the average
        // column.
        tlHead.removeAllViews();
        TableRow rowHead = new TableRow(getActivity());
        for (TermGrade tg : conTermGrades) {
            addRowCellHeader(rowHead, tg.getTerm_name(), cellWidth);
        }
        addRowCellHeader(rowHead, "Average",cellWidth);
        tlHead.addView(rowHead);

        setQuarterGrades();
    }

    private void setQuarterGrades(){
        tlGrades.removeAllViews();
        ArrayList<QuartersData> qds = new ArrayList<>();
        // The student list comes from the first term. Each student's average in every term is
        // matched by id. Example: a student found in all four terms gets four cells, then the
        // final average.
        if(conTermGrades != null && conTermGrades.size() > 0){
            TermGrade tg = conTermGrades.get(0);
            for (int i = 0; i < tg.getStudents().size(); i++) {
                StudentZ s = tg.getStudents().get(i);
                QuartersData stdnt = new QuartersData();
                stdnt.setId(Integer.valueOf(s.getStudent_info().getId()));
                stdnt.setFirst_name(s.getStudent_info().getFirst_name());
                stdnt.setLast_name(s.getStudent_info().getLast_name());
                qds.add(stdnt);
            }

            for(QuartersData qd: qds){
                ArrayList<Integer> averages = new ArrayList<>();
                for (TermGrade tr : conTermGrades) {
                    for (StudentZ s : tr.getStudents()) {
                        if(qd.getId() == Integer.valueOf(s.getStudent_info().getId())){
                            averages.add(s.getAverage());
                        }
                    }
                }
                qd.setAverages(averages);
            }

            for(QuartersData qd: qds) {
                TableRow rowTR = new TableRow(getActivity());
                ArrayList<Integer> av = qd.getAverages();
                for(Integer i: av){
                    addRowCellGrade(rowTR,i+"%");
                }
                addRowCellGrade(rowTR,getFinalAverage(qd.getId())+"%");
                tlGrades.addView(rowTR);
            }
        }
    }

    /**
     * Looks up the final average by student id and returns 99 when no entry matches.
     */
    private int getFinalAverage(int id){
        for(FinalGrade f: conFinalGrades){
            if(id == f.getId()){
                return f.getAverage();
            }
        }
        return 99;
    }

    private void setSubjectsHeaderTable(ArrayList<CourseZ> courses){
        tlHead.removeAllViews();
        TableRow rowHead = new TableRow(getActivity());
        // One cell per course plus an average column. Example: a 900 px layout with five courses
        // gives six cells, which getCellWidth divides by four, so each is 225 px.
        cellWidth = getCellWidth(conGradeLayoutWidth,courses.size() + 1);
        for (CourseZ course : courses) {
            addRowCellHeader(rowHead, course.getName(), cellWidth);
        }
        addRowCellHeader(rowHead, getString(R.string.average),cellWidth);
        tlHead.addView(rowHead);
    }

    // Fits at most four cells across the layout; uses a fixed width until the layout is measured.
    private int getCellWidth(int layoutWidth, int maxCount){
        int width = layoutWidth;
        int divideBy = 4;
        int init = 192;

        if(layoutWidth != 0){
            if(maxCount < 5){
                divideBy = maxCount;
            }
            width = layoutWidth / divideBy;
        }else{
            width = init;
        }

        return width;
    }

    /**
     * Null students only clear both tables. Otherwise each student gets a "last, first - gender"
     * name row and a grade row with one quarterly grade per course and then the average.
     */
    private void setSubjectsStudentsTable(ArrayList<StudentZ> students){
        tlStudent2.removeAllViews();
        tlGrades.removeAllViews();

        if(students != null) {
            for (StudentZ s : students) {
                TableRow rowStudent = new TableRow(getActivity());
                TableRow rowGrade = new TableRow(getActivity());
                rowStudent.setBackground(mContext.getResources().getDrawable(R.drawable.cell_line_bottom));
                addNameCell(rowStudent, s.getStudent_info().getLast_name() + ", "+ s.getStudent_info().getFirst_name() + " - " + s.getStudent_info().getGender());

                ArrayList<GradeZ> grades = s.getGrades();
                for (GradeZ g : grades) {
                    addRowCellGrade(rowGrade, g.getQuarterly_grade()+"%");
                }
                addRowCellGrade(rowGrade, s.getAverage() + "%");
                tlStudent2.addView(rowStudent);
                tlGrades.addView(rowGrade);
            }
        }
    }

    /**
     * Header cells take an explicit width so their columns match the grade cells below.
     */
    private void addRowCellHeader(TableRow row, String textData, int width) {
        TextView gradeCell = new TextView(getActivity());
        gradeCell.setTypeface(null, Typeface.BOLD);
        gradeCell.setWidth(width);
        gradeCell.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        gradeCell.setEllipsize(TextUtils.TruncateAt.END);
        gradeCell.setGravity(Gravity.CENTER);
        gradeCell.setMaxLines(1);
        gradeCell.setTextColor(getResources().getColor(R.color.color_black));
        gradeCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cell_shape_head, null));
        gradeCell.setPadding(1, 1, 1, 1);
        gradeCell.setText(textData);
        gradeCell.setClickable(true);
        gradeCell.setEnabled(true);
        row.addView(gradeCell);
    }

    /**
     * Uses the field cellWidth, so a header must be built first for the widths to match.
     */
    private void addRowCellGrade(TableRow row, String textData) {
        TextView gradeCell = new TextView(getActivity());
        gradeCell.setTypeface(null, Typeface.BOLD);
        gradeCell.setWidth(cellWidth);
        gradeCell.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        gradeCell.setEllipsize(TextUtils.TruncateAt.END);
        gradeCell.setGravity(Gravity.CENTER);
        gradeCell.setMaxLines(1);
        gradeCell.setTextColor(getResources().getColor(R.color.grey600));
        gradeCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.cell_shape_white_gray_border, null));
        gradeCell.setPadding(1, 1, 1, 1);
        gradeCell.setText(textData);
        row.addView(gradeCell);
    }



}
