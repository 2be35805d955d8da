/*
 * Loads a saved lesson plan into an editable form with an overview page and three stage pages,
 * then sends the edited plan back to the server. Setup requests the template, the course curricula
 * and the saved plan; response callbacks store each one, and when the plan request ends the stage
 * pages are built from the template rows and filled with saved text matched by process name.
 * Moving to later stages, and saving, copy typed stage text into mChildContent, keyed by view id.
 * Saving validates the overview, uploads the plan JSON and an optional picked file, counting them
 * in pendingSaves, then posts chosen competencies before going back.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPeriodModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as its own click listener, HTTP client callback and uploader callback. Most buttons, every
 * request and every upload therefore report back to methods of this class, and the API id
 * constants of LessonPlanAPI tell the requests apart.
 */
public class LessonPlanEdit extends VSmartModule implements View.OnClickListener,
        HttpClientInterface, IUploader {
    public static final String KEY = "FragEditLesson_key";
    public static String Tag = "FragEditLesson_Tag";
    /**
     * Request code for the picker started in openFile; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Holds the curriculum, period and competency choices. It is created empty in setupViews,
     * filled as the curriculum responses arrive, and supplies the competencies posted after a
     * save.
     */
    CurriculumUIManager currUIManager;
    private View view;
    private LayoutInflater inflater;
    private Context mcontext;
    /**
     * linearOverview and linearStage1 to linearStage3 are the four pages, and only one of them is
     * shown at a time. inflateStages adds rows to the stage pages, and linearButton holds Update
     * and Cancel.
     */
    private LinearLayout linearContainer, linearOverview, linearStage1, linearStage2,
            linearStage3,
            linearButton, nextButtonLayout;
    private Button btnCancel, btnSave, btnOverView, btnStage1, btnStage2, btnStage3, nextButton,
            previousButton;
    private EditText etTitle, etSchoolName, etSchoolAddress, etGradeLevel, etUnit, etStart,
            etEnd;
    private TextView tvHeader, tvStageName;
    private Spinner spinQuarter;
    /**
     * Parsed from the lesson_plan argument. They stay 0 when that argument is absent and are still
     * sent to the template and plan requests.
     */
    private int mTemplateID, mLessonID;
    private LessonPlanAPI mAPI;
    private LessonPlanParser mParser = new LessonPlanParser();
    ArrayList<TemplateContents> mContent = new ArrayList<>();
    /**
     * The plan passed in by the caller fills the overview fields, and its id is parsed again when
     * competencies are associated after a save.
     */
    private VsmartLessonplanAll.Lessonplans mLesson;
    /**
     * Stage entries read from the stage pages. Each getContentStage method replaces an entry that
     * has the same id instead of adding another, so the list holds at most one entry per id.
     */
    private ArrayList<LessonContents> mChildContent;
    /**
     * Path of the file picked for a file row, and the File built from it; updateLessonPlan uploads
     * that file only when its length is above zero.
     */
    private String mFilePath = "";
    private File mImportFile = new File(mFilePath);
    /**
     * Path label of the file row inflated last; onActivityResult writes the picked path into this
     * label.
     */
    private TextView tvpath;
    private FlatDialog mExitDialog;
    private VibeVSmartProfile mProfile;
    /**
     * Plans parsed from the GET_PLAN_BY_ID response. setupStagesContent reads their stage content,
     * and onAfterExecute takes the saved competencies from the first plan.
     */
    private ArrayList<VsmartLessonplanCreated> mLessonPlan = new ArrayList<>();
    /**
     * Page index: 0 is the overview and 1 to 3 are the stages. Previous and Next move it by one.
     */
    private int currentStageView = 0;
    /**
     * Quarter sent on save, always one more than the spinner position: position 0 gives "1" and
     * position 2 gives "3".
     */
    String quarter = "1";
    /**
     * Stage titles from the first three template entries, shown in tvStageName on each stage page.
     */
    String stageName1, stageName2, stageName3;
    /**
     * Template rows for each stage, replaced in setupStagesContent; they decide which rows each
     * stage page shows.
     */
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage1 =
            new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage2 =
            new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage3 =
            new ArrayList<>();
    /**
     * Saved rows for stage ids "1", "2" and "3"; inflateStages copies their text into the template
     * rows that have the same process name.
     */
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess1 =
            new ArrayList<>();
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess2 =
            new ArrayList<>();
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess3 =
            new ArrayList<>();


    /**
     * rubricfile_id holds the stage id of the file row inflated last, and getContentStage2 builds
     * its file entry from it.
     */
    private int rubricfile_id, rubricfile_idupdate;
    /**
     * Number of uploads the current save still expects: 1 for the plan, or 2 when a file goes too.
     * onAfterUpload counts it down, and uploadResponse holds back the success dialog while it is
     * above 1.
     */
    private int pendingSaves;

    /**
     * Order matters here. mcontext must be set before setupData because LessonPlanAPI is built
     * from it, and view must exist before setupViews looks up its children. Any exception in
     * either step is printed, and the fragment then gets no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.lesson_planner_add_lesson, container, false);
            mcontext = container.getContext();
            setupData(savedInstanceState);
            setupViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return view;
    }

    /**
     * Fires three requests whose answers come back through onHttpClientResponse: the template
     * rows, the curricula of the course, and the saved plan.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        if ((getArguments() != null) && (getArguments().containsKey("lesson_plan"))) {
            mLesson = getArguments().getParcelable("lesson_plan");
            // Ids arrive as strings. A non-numeric id throws NumberFormatException, which
            // onCreateView catches.
            mTemplateID = Integer.valueOf(mLesson.getTemplateId());
            mLessonID = Integer.valueOf(mLesson.getId());
        }
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        mAPI = new LessonPlanAPI(mcontext, this);
        mAPI.getTemplateContent(mTemplateID);

        // The course id of the main model picks which curricula are loaded. This argument must be
        // present even though the lesson_plan check allows arguments to be missing.
        LessonPlannerMainModel model = getArguments().getParcelable("fragLessonPlannerMain_key");
        mAPI.getCurriculumByCourse(model.getCourse_id());

        mChildContent = new ArrayList<>();
        // The end of this request triggers setupStagesContent through onAfterExecute.
        mAPI.lessonPlanByID(mLessonID);
    }

    @Override
    protected void setupViews() {
        // inflateStages uses this field, not the onCreateView parameter, to build stage rows.
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tvHeader = view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        tvHeader.setText(mContext.getString(R.string.label_edit_lp));

        // 4 declared buttons
        btnOverView = view.findViewById(R.id.btnOverView);
        btnStage1 = view.findViewById(R.id.btnStage1);
        btnStage2 = view.findViewById(R.id.btnStage2);
        btnStage3 = view.findViewById(R.id.btnStage3);
        btnOverView.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage1.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage2.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage3.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // linear containers
        linearContainer = view.findViewById(R.id.linearContainer);
        linearOverview = linearContainer.findViewById(R.id.linearOverview);
        linearStage1 = linearContainer.findViewById(R.id.linearStage1);
        linearStage2 = linearContainer.findViewById(R.id.linearStage2);
        linearStage3 = linearContainer.findViewById(R.id.linearStage3);
        linearButton = linearContainer.findViewById(R.id.linearButton);

        tvStageName = linearContainer.findViewById(R.id.tvStageName);
        tvStageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // overview fields
        etTitle = view.findViewById(R.id.etTitle);
        etSchoolName = view.findViewById(R.id.etSchoolName);
        etSchoolAddress = view.findViewById(R.id.etSchoolAddress);
        etGradeLevel = view.findViewById(R.id.etGradeLevel);
        etUnit = view.findViewById(R.id.etUnit);
        spinQuarter = view.findViewById(R.id.spinQuarter);
        etStart = view.findViewById(R.id.etStart);
        etEnd = view.findViewById(R.id.etEnd);

        etTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etSchoolName.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etSchoolAddress.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etGradeLevel.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etUnit.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etStart.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etEnd.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // Turning off horizontal scrolling and allowing unlimited lines lets long titles, names
        // and addresses wrap instead of scrolling sideways.
        etTitle.setHorizontallyScrolling(false);
        etTitle.setMaxLines(Integer.MAX_VALUE);

        etSchoolName.setHorizontallyScrolling(false);
        etSchoolName.setMaxLines(Integer.MAX_VALUE);

        etSchoolAddress.setHorizontallyScrolling(false);
        etSchoolAddress.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setMinLines(2);

        // 2 buttons in the button linear layout
        btnSave = linearButton.findViewById(R.id.btnSave);
        // The add-lesson layout serves this screen as well, so its save button is relabelled for
        // editing.
        btnSave.setText("Update");
        btnCancel = linearButton.findViewById(R.id.btnCancel);
        btnSave.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnCancel.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // add buttons listener
        btnOverView.setOnClickListener(this);
        btnStage1.setOnClickListener(this);
        btnStage2.setOnClickListener(this);
        btnStage3.setOnClickListener(this);

        // The date fields open a picker when tapped or focused. The focus listeners below forward
        // focus to performClick, so showDateTimeDialog and showMissingFields can open the next
        // picker just by requesting focus on a field.
        etStart.setOnClickListener(this);
        etEnd.setOnClickListener(this);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etStart.performClick();
                }
            }
        });
        etEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etEnd.performClick();
                }
            }
        });
        // Quarter spiner (dropdown)
        String[] items = getResources().getStringArray(R.array.quarter);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mcontext,
                android.R.layout.simple_spinner_dropdown_item, items);
        spinQuarter.setAdapter(adapter);
        spinQuarter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the 0-based spinner position into the 1-based quarter string. The listener
                // is installed before inflateData sets the saved selection.
                quarter = String.valueOf(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // check if mLesson is null or not
        if (mLesson != null) {
            // insert data into the views
            inflateData();
        }

        // The form opens on the overview, so Previous is hidden and the page index starts at 0.
        nextButtonLayout = linearContainer.findViewById(R.id.linearPreviousNextView);
        previousButton = nextButtonLayout.findViewById(R.id.btnPrevious);
        nextButton = nextButtonLayout.findViewById(R.id.btnNext);
        nextButtonLayout.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        currentStageView = 0;

        // Starts with empty lists. The curriculum, period and competency responses fill it later,
        // and onAfterExecute hands it the plan's saved competencies.
        currUIManager = new CurriculumUIManager(mContext, view, new ArrayList<CurriculumModel>(),
                new ArrayList<CurriculumPeriodModel>(),
                new ArrayList<CurriculumCompetencyModel>(), mAPI);

        // The header back arrow asks for confirmation through showExitDialog, in the same way as
        // the system back button.
        ImageButton headerback = view.findViewById(R.id.header_back);
        headerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * Copies the passed plan into the overview. The stored quarter is 1-based and the spinner
     * 0-based, so quarter "2" selects position 1. Dates are turned from the stored yyyy-MM-dd
     * HH:mm:ss form into the MMMM dd, yyyy form, which showDateTimeDialog parses and
     * updateLessonPlan converts back.
     */
    private void inflateData() {
        etTitle.setText(mLesson.getName());
        etSchoolName.setText(mLesson.getSchoolName());
        etSchoolAddress.setText(mLesson.getSchoolAddress());
        etGradeLevel.setText(mLesson.getLevel());
        etUnit.setText(mLesson.getUnit());
        spinQuarter.setSelection(Integer.valueOf(mLesson.getQuarter()) - 1);

        etStart.setText(VibeGUIUtility.changeDateFormat(mLesson.getStartDate(),
                "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
        etEnd.setText(VibeGUIUtility.changeDateFormat(mLesson.getEndDate(),
                "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
    }

    /**
     * Reformats a stored yyyy-MM-dd HH:mm:ss timestamp into the MMMM dd, yyyy display form and
     * drops the time of day; both formats use the default locale.
     */
    private String formatStringDate(String date) {
        Date startDate = null;

        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        return newDateFormat.format(startDate);
    }

    /**
     * Routes each click handled by this listener by view id. Tab buttons jump straight to a page,
     * while Previous and Next move the page index one step; Previous never goes below the
     * overview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOverView:
                currentStageView = 0;
                changeStageView(currentStageView);
                break;
            case R.id.btnStage1:
                changeStageView(1);
                break;
            case R.id.btnStage2:
                changeStageView(2);
                break;
            case R.id.btnStage3:
                changeStageView(3);
                break;
            case R.id.btnCancel:
                mHomeCallback.goBack();
                break;
            // All three stage pages are read first, so mChildContent holds the latest text even
            // for pages the user did not leave through Next.
            case R.id.btnSave:
                // get content from stage views
                getContentStage1();
                getContentStage2();
                getContentStage3();
                updateLessonPlan();
                break;
            case R.id.etStart:
                showDateTimeDialog(etStart);
                break;
            case R.id.etEnd:
                showDateTimeDialog(etEnd);
                break;
            case R.id.btnPrevious:
                if (currentStageView > 0) {
                    currentStageView -= 1;
                    changeStageView(currentStageView);
                }
                break;
            case R.id.btnNext:
                // Stage 3 hides the previous/next bar, so Next is only reachable on the overview
                // and stages 1 and 2.
                if (currentStageView < 4) {
                    currentStageView += 1;
                    changeStageView(currentStageView);
                }
                break;
            default:
                changeStageView(0);
        }
    }

    /**
     * Shows one page, hides the rest and highlights its tab. It also marks that page's load
     * indicator green, and nothing in this class clears these marks. Moving to stage 2 or 3 reads
     * the earlier stage pages into mChildContent, so text typed there is kept.
     */
    private void changeStageView(int stage) {
        switch (stage) {
            case 1:
                currentStageView = 1;
                resetTabsView();
                btnStage1.setTextColor(Color.parseColor("#000000"));
                btnStage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                linearOverview.setVisibility(View.GONE);
                tvStageName.setVisibility(View.VISIBLE);
                tvStageName.setText(stageName1);
                linearStage1.setVisibility(View.VISIBLE);
                linearStage2.setVisibility(View.GONE);
                linearStage3.setVisibility(View.GONE);
                // Update and Cancel appear only on the last stage.
                linearButton.setVisibility(View.GONE);
                view.findViewById(R.id.btnStage1Load)
                        .setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                currentStageView = 2;
                resetTabsView();
                btnStage2.setTextColor(Color.parseColor("#000000"));
                btnStage2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                linearOverview.setVisibility(View.GONE);
                tvStageName.setVisibility(View.VISIBLE);
                tvStageName.setText(stageName2);
                linearStage1.setVisibility(View.GONE);
                linearStage2.setVisibility(View.VISIBLE);
                linearStage3.setVisibility(View.GONE);
                linearButton.setVisibility(View.GONE);
                view.findViewById(R.id.btnStage2Load)
                        .setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                getContentStage1();
                break;
            case 3:
                currentStageView = 3;
                resetTabsView();
                btnStage3.setTextColor(Color.parseColor("#000000"));
                btnStage3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                linearOverview.setVisibility(View.GONE);
                tvStageName.setVisibility(View.VISIBLE);
                tvStageName.setText(stageName3);
                linearStage1.setVisibility(View.GONE);
                linearStage2.setVisibility(View.GONE);
                linearStage3.setVisibility(View.VISIBLE);
                linearButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnStage3Load)
                        .setBackgroundColor(getResources().getColor(R.color.color_light_green));
                // The last stage has no Next, so the bar is hidden and Update and Cancel take its
                // place.
                nextButtonLayout.setVisibility(View.GONE);
                // get content from stage views
                getContentStage1();
                getContentStage2();
                break;
            // Any other value, 0 included, shows the overview and resets the index to 0.
            default:
                currentStageView = 0;
                view.findViewById(R.id.btnOverviewLoad)
                        .setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                showOverView();
        }
    }

    /**
     * Returns all four tabs to white text on the shared background color, so the caller can then
     * highlight a single tab.
     */
    private void resetTabsView() {
        btnOverView.setTextColor(Color.parseColor("#FFFFFF"));
        btnStage1.setTextColor(Color.parseColor("#FFFFFF"));
        btnStage2.setTextColor(Color.parseColor("#FFFFFF"));
        btnStage3.setTextColor(Color.parseColor("#FFFFFF"));

        btnOverView.setBackgroundColor(Color.parseColor("#4C86E6"));
        btnStage1.setBackgroundColor(Color.parseColor("#4C86E6"));
        btnStage2.setBackgroundColor(Color.parseColor("#4C86E6"));
        btnStage3.setBackgroundColor(Color.parseColor("#4C86E6"));
    }

    /**
     * updateLessonPlan also calls this to bring an empty overview field into view.
     */
    private void showOverView() {
        resetTabsView();
        btnOverView.setTextColor(Color.parseColor("#000000"));
        btnOverView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearOverview.setVisibility(View.VISIBLE);
        tvStageName.setVisibility(View.GONE);
        linearStage1.setVisibility(View.GONE);
        linearStage2.setVisibility(View.GONE);
        linearStage3.setVisibility(View.GONE);
        linearButton.setVisibility(View.GONE);
    }

    /**
     * Builds the three stage pages from mContent and mLessonPlan as they stand when the plan
     * request ends. Each template needs at least three content entries, which are taken in order
     * as stages 1 to 3; when there are several templates, the last one sets the stages.
     */
    private void setupStagesContent() {
        for (TemplateContents templateContents : mContent) {
            ArrayList<TemplateContents.TemplateContent> templateContentsList =
                    templateContents.getContent();
            mStage1 = templateContentsList.get(0).getProcess();
            mStage2 = templateContentsList.get(1).getProcess();
            mStage3 = templateContentsList.get(2).getProcess();

            stageName1 = templateContentsList.get(0).getStageName();
            stageName2 = templateContentsList.get(1).getStageName();
            stageName3 = templateContentsList.get(2).getStageName();
        }

        for (VsmartLessonplanCreated createdLP : mLessonPlan) {
            ArrayList<VsmartLessonplanCreated.LessonplanContent> lessonplanContent =
                    createdLP.getContent();
            for (VsmartLessonplanCreated.LessonplanContent lessonContent1 : lessonplanContent) {
                // Stage ids are compared as strings, ignoring case. Other ids are ignored, and
                // when two entries share an id the later one's processes are kept.
                if (lessonContent1.getStageId().equalsIgnoreCase("1")) {
                    mLessonProcess1 = lessonContent1.getProcess();
                }
                if (lessonContent1.getStageId().equalsIgnoreCase("2")) {
                    mLessonProcess2 = lessonContent1.getProcess();
                }
                if (lessonContent1.getStageId().equalsIgnoreCase("3")) {
                    mLessonProcess3 = lessonContent1.getProcess();
                }
            }
        }
        inflateStages(mStage1, linearStage1, mLessonProcess1);
        inflateStages(mStage2, linearStage2, mLessonProcess2);
        inflateStages(mStage3, linearStage3, mLessonProcess3);
    }

    /**
     * Adds one row per template process to the given page. File processes show the file part of
     * the shared row layout and all others show the text part. The process's stage id, which must
     * be a numeric string, becomes the id of the row's Button or EditText, and the getContentStage
     * methods later read it back as the entry id.
     */
    private void inflateStages(
            ArrayList<TemplateContents.TemplateContent.TemplateProcess> templateProcess,
            LinearLayout linearLayout,
            ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> lessonProcess) {
        for (TemplateContents.TemplateContent.TemplateProcess process : templateProcess) {
            // File rows hide the text part and show the name, the path label and the pick button.
            // tvpath and rubricfile_id are reassigned for each file row, so they end up describing
            // the last one.
            if (process.getIsFile()) {
                View lessonView = inflater.inflate(R.layout.lesson_planner_add_lesson_template,
                        null);
                LinearLayout linear1 = lessonView.findViewById(R.id.linear1);
                LinearLayout linear2 = lessonView.findViewById(R.id.linear2);
                linear1.setVisibility(View.GONE);
                linear2.setVisibility(View.VISIBLE);
                TextView tvIsFile = linear2.findViewById(R.id.tvIsFile);
                tvIsFile.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                tvpath=lessonView.findViewById(R.id.tvPath);
                tvpath.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                Button btnPath = lessonView.findViewById(R.id.btnPath);
                btnPath.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                btnPath.setId(Integer.valueOf(process.getLearningProcessStageId()));
                rubricfile_id= Integer.parseInt(process.getLearningProcessStageId());
                tvIsFile.setText(process.getProcessName());
                linearLayout.addView(lessonView);

                // All pick buttons start the same file picker.
                btnPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile();
                    }
                });
                for (VsmartLessonplanCreated.LessonplanContent.LessonplanProcess lessonProcess1
                        : lessonProcess) {
                    // This is set from the process whose name matches the file row, so it holds
                    // that entry's learning content ID. updateLessonPlan sends the file against
                    // this ID.
                    // Saved content is matched to template rows by process name, ignoring case.
                    if (tvIsFile.getText().toString().equalsIgnoreCase(lessonProcess1.getLearningProcessName())) {
                        rubricfile_idupdate=Integer.valueOf(lessonProcess1.getLearningContentId());
                        // A saved name equal to the text "null" counts as no stored file, so the
                        // label shows its plain prompt instead.
                        tvpath.setText(lessonProcess1.getOrigFilename().equalsIgnoreCase("null")?
                                "File Path:":lessonProcess1.getOrigFilename());
                    }
                }
            } else if (!process.getIsFile()) {
                View lessonView = inflater.inflate(R.layout.lesson_planner_add_lesson_template,
                        null);
                TextView tv1 = lessonView.findViewById(R.id.tv1);
                tv1.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                EditText et1 = lessonView.findViewById(R.id.et1);
                et1.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                et1.setId(Integer.valueOf(process.getLearningProcessStageId()));
                et1.setHorizontallyScrolling(false);
                et1.setMaxLines(Integer.MAX_VALUE);
                et1.setMinLines(3);
                tv1.setText(process.getProcessName().toUpperCase());
                // The keyboard action becomes Done for rows named STANDARD or Day 5, in any letter
                // case.
                if (tv1.getText().toString().equalsIgnoreCase("STANDARD")) {
                    et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else if (tv1.getText().toString().equalsIgnoreCase("Day 5")) {
                    et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                for (VsmartLessonplanCreated.LessonplanContent.LessonplanProcess lessonProcess1
                        : lessonProcess) {
                    // The match ignores case, so the capitalized label still finds a saved process
                    // named in mixed case; for example, label "STANDARD" matches the saved name
                    // "Standard". When several saved rows match, the text of the last one stays.
                    if (tv1.getText().toString().equalsIgnoreCase(lessonProcess1.getLearningProcessName())) {
                        et1.setText(lessonProcess1.getContent());

                    }
                }
                linearLayout.addView(lessonView);
            }
        }
    }

    /**
     * Walks each stage 1 row, treats the row's first child as its text body, and turns each
     * EditText in it into an entry built from the EditText's id and text. When an entry with the
     * same id already exists it is replaced, so repeated reads keep one current entry per row.
     */
    private void getContentStage1() {
        Log.d("TEST", "linearStage1.getChildCount()" + linearStage1.getChildCount());
        for (int x = 0; x < linearStage1.getChildCount(); x++) {
            LinearLayout linear = (LinearLayout) linearStage1.getChildAt(x);
            LinearLayout linearLayoutBody =
                    (LinearLayout) linear.getChildAt(0);
            for (int i = 0; i < linearLayoutBody.getChildCount(); i++) {
                // Bodies that are not visible are skipped.
                if (linearLayoutBody.getChildAt(i) instanceof EditText && linearLayoutBody.getVisibility() == View.VISIBLE) {
                    EditText editText = (EditText) linearLayoutBody.getChildAt(i);
                    LessonContents content = new LessonContents(editText.getId(), 1,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(content)) {
                        mChildContent.add(content);
                    } else if (hasContent(content)) {
                        int index = getContentIndex(content);
                        mChildContent.set(index, content);
                    }
                }
            }
        }
    }

    /**
     * Walks the rows the same way as getContentStage1 and also scans each row's second child for
     * Buttons. Each Button found there adds a file entry built from rubricfile_id and mImportFile,
     * whose content reads "Rubric has file" once the picked file has bytes and is empty otherwise.
     */
    private void getContentStage2() {
        Log.d("TEST", "[LessonPlanEdit] getContentStage2() linearStage2.getChildCount()" +
                linearStage2.getChildCount());
        for (int x = 0; x < linearStage2.getChildCount(); x++) {
            LinearLayout linear = (LinearLayout) linearStage2.getChildAt(x);
            LinearLayout linearLayoutBody =
                    (LinearLayout) linear.getChildAt(0);
            LinearLayout linearLayoutContent2 = (LinearLayout) linear.getChildAt(1);
            for (int i = 0; i < linearLayoutBody.getChildCount(); i++) {
                if (linearLayoutBody.getChildAt(i) instanceof EditText && linearLayoutBody.getVisibility() == View.VISIBLE) {
                    EditText editText = (EditText) linearLayoutBody.getChildAt(i);
                    LessonContents content = new LessonContents(editText.getId(), 2,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(content)) {
                        mChildContent.add(content);
                    } else if (hasContent(content)) {
                        int index = getContentIndex(content);
                        mChildContent.set(index, content);
                    }
                }
            }
            for (int j = 0; j < linearLayoutContent2.getChildCount(); j++) {
                // The entry id comes from rubricfile_id, not from the button, so every such button
                // maps to the same id and hasContent keeps a single file entry.
                if (linearLayoutContent2.getChildAt(j) instanceof Button) {
                    LessonContents content = new LessonContents(rubricfile_id, 2, rubricfile_id,
                            mImportFile.length() > 0 ? "Rubric has file" : "", true, mImportFile);
                    if (!hasContent(content)) {
                        mChildContent.add(content);
                    } else if (hasContent(content)) {
                        int index = getContentIndex(content);
                        mChildContent.set(index, content);
                    }
                }
            }
        }
    }

    /**
     * Walks the stage 3 page in the same way as getContentStage1.
     */
    private void getContentStage3() {
        Log.d("TEST", "[LessonPlanEdit] getContentStage3() linearStage3.getChildCount()" +
                linearStage3.getChildCount());
        for (int x = 0; x < linearStage3.getChildCount(); x++) {
            LinearLayout linear = (LinearLayout) linearStage3.getChildAt(x);
            LinearLayout linearLayoutBody = (LinearLayout) linear.getChildAt(0);
            for (int i = 0; i < linearLayoutBody.getChildCount(); i++) {
                if (linearLayoutBody.getChildAt(i) instanceof EditText && linearLayoutBody.getVisibility() == View.VISIBLE) {
                    EditText editText = (EditText) linearLayoutBody.getChildAt(i);
                    LessonContents content = new LessonContents(editText.getId(), 1,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(content)) {
                        mChildContent.add(content);
                    } else if (hasContent(content)) {
                        int index = getContentIndex(content);
                        mChildContent.set(index, content);
                    }
                }
            }
        }
    }

    /**
     * Entries count as equal when their ids match; their text is not compared.
     */
    private Boolean hasContent(LessonContents content) {
        for (LessonContents thisContent : mChildContent) {
            if (thisContent.getId() == content.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first position with a matching id, or 0 when none matches. Callers reach it only
     * after hasContent has found a match.
     */
    private int getContentIndex(LessonContents content) {
        for (int x = 0; x < mChildContent.size(); x++) {
            if (mChildContent.get(x).getId() == content.getId()) {
                return x;
            }
        }
        return 0;
    }

    /**
     * Checks the overview fields in page order and stops at the first empty one; stage text is not
     * checked. Example: with a title but no school name, it switches to the overview, names the
     * school name field, raises the keyboard and sends nothing. When every field is filled it
     * builds and sends the plan.
     */
    private void updateLessonPlan() {
        if (etTitle.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_title), etTitle);
            showSoftKeyboard();
            return;
        }
        if (etSchoolName.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_name), etSchoolName);
            showSoftKeyboard();
            return;
        }
        if (etSchoolAddress.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_address), etSchoolAddress);
            showSoftKeyboard();
            return;
        }
        if (etGradeLevel.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_grade_level), etGradeLevel);
            showSoftKeyboard();
            return;
        }
        if (etUnit.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_unit), etUnit);
            showSoftKeyboard();
            return;
        }

        // The date fields skip the keyboard. Closing the dialog focuses the field, and its focus
        // listener opens the date picker instead.
        if (etStart.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_time_frame_start), etStart);
            return;
        }

        if (etEnd.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_time_frame_end), etEnd);
            return;
        }

        // The payload holds the overview values, the quarter as a string, the dates converted back
        // to yyyy-MM-dd HH:mm:ss, and one object with lps_id and content for each collected stage
        // entry.
        JSONObject postObject = new JSONObject();
        try {
            // overview fields
            postObject.put("name", etTitle.getText().toString());
            postObject.put("level", etGradeLevel.getText().toString());
            // The unit must be an integer. Non-numeric text throws, the outer catch reports it,
            // and nothing is sent.
            postObject.put("unit", Integer.parseInt(etUnit.getText().toString()));
            postObject.put("quarter", quarter);

            String start = VibeGUIUtility.changeDateFormat(etStart.getText().toString(),
                    "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");
            String end = VibeGUIUtility.changeDateFormat(etEnd.getText().toString(),
                    "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss");
            postObject.put("start_date", start);
            postObject.put("end_date", end);

            postObject.put("school_name", etSchoolName.getText().toString());
            postObject.put("school_address", etSchoolAddress.getText().toString());

            // content array of the stage entries
            JSONArray contentArray = new JSONArray();
            Log.d("TEST", "mChildContent.size()==>>> " + mChildContent.size());
            for (LessonContents lessonContents : mChildContent) {
                JSONObject childObject = new JSONObject();
                childObject.put("lps_id", lessonContents.getLps_id());
                childObject.put("content", lessonContents.getContent());
                contentArray.put(childObject);
            }
            postObject.put("content", contentArray);
            Log.d("TEST", "content obj.toString==>>> " + postObject.toString());

            ArrayList<Uploader> uploaderArrayList = new ArrayList<>();
            // The plan JSON is sent as a text part named content.
            uploaderArrayList.add(new Uploader(postObject.toString(), "content"));

            //if has file to upload
            pendingSaves = 1;
            if (mImportFile.length() > 0) {
                ArrayList<Uploader> uploaderArrayListV2 = new ArrayList<>();
                uploaderArrayListV2.add(new Uploader(mImportFile, "file"));
                if (VibeConnectionUtility.isOnline(mcontext)) {
                    pendingSaves = 2;
                    mAPI.updateFile(uploaderArrayListV2, this, rubricfile_idupdate);
                }
            }
            // upload content
            if (VibeConnectionUtility.isOnline(mcontext)) {
                mAPI.updatePlan(uploaderArrayList, this, mLessonID);
            } else {
                VibeGUIUtility.showDialog(mcontext, "Lesson Planner",
                        getString(R.string.label_pls_check_internet_connection));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                    getString(R.string.label_edit_failed));
        }
    }

    /**
     * Lets the user pick a file of any type through the system picker; the choice comes back in
     * onActivityResult.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    /**
     * Keeps a pick only when it resolves to the path of a file that exists. The path label then
     * shows it and mImportFile points at it, so the next save uploads it. Cancelled picks and
     * paths that cannot be resolved leave the previous choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    mFilePath = getPath(data.getData());
                    if (isFileExist(mFilePath)) {
                        tvpath.setText(getString(R.string.label_file_path) + " "
                                + mFilePath.toString());
                        mImportFile = new File(mFilePath.toString());
                    }
                }
                break;
        }
    }

    /**
     * Null and empty paths count as missing without touching the file system.
     */
    private boolean isFileExist(String filepath) {
        if ((filepath != null) && (!filepath.isEmpty())) {
            return new File(filepath).exists();
        }
        return false;
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the picked URI and returns
     * the first row's value. It returns null when the query gives no cursor and an empty string
     * when the lookup throws; isFileExist rejects both. The finally block closes the cursor.
     */
    private String getPath(Uri uri) {
        try {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                    null, null, null);
            if (cursor == null)
                return null;
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cursor.moveToFirst();
                String s = cursor.getString(column_index);
                return s;
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return "";
    }

    //show dialog to fill in the missing field
    public void showMissingFields(String nameOfField, EditText editText) {
        final VibeDialog dialog = new VibeDialog(mcontext);

        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out)
                + " " + nameOfField + " "
                + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editText.requestFocus();
            }
        });
        dialog.show();
    }

    //show soft keyboard
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Opens a date picker set to the field's current date. It falls back to the current date when
     * the field is empty or does not parse as MMMM dd, yyyy in English. The time picker stays
     * hidden, and only the date is written back to the field.
     */
    private void showDateTimeDialog(final EditText etDate) {
        View view = (View) View.inflate(mcontext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mcontext);

        dialog.setTitleText("Set " + etDate.getHint());

        dialog.setBody(view);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);

        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        String date = etDate.getText().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        if (!date.isEmpty()) {
            try {
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        int dYear = calendar.get(Calendar.YEAR);
        int dMonth = calendar.get(Calendar.MONTH);
        int dDay = calendar.get(Calendar.DAY_OF_MONTH);
        int dHour = calendar.get(Calendar.HOUR_OF_DAY);
        int dMinute = calendar.get(Calendar.MINUTE);

        // Calendar months are 0-based, and DatePicker and GregorianCalendar take months the same
        // way, so the values pass through unchanged.
        datePicker.updateDate(dYear, dMonth, dDay);
        // The hidden time picker still carries an hour and minute into the calendar built on save;
        // formatting then drops them.
        timePicker.setCurrentHour(dHour);
        timePicker.setCurrentMinute(dMinute);
        dialog.setPositiveBtn(mcontext.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long dateInLong = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute()).getTimeInMillis();

                Date date = new Date(dateInLong);
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String formattedDate = dateFormat.format(date);
                etDate.setText(formattedDate);

                dialog.dismiss();
                // Focus then moves to an empty date field: the end field is checked first and the
                // start field last, so start wins when both are empty. Focus fires the focus
                // listener, so picking a start date while the end field is empty opens the end
                // picker straight away.
                if (etEnd.getText().toString().isEmpty()) {
                    etEnd.requestFocus();
                }
                if (etStart.getText().toString().isEmpty()) {
                    etStart.requestFocus();
                }
            }
        });
        dialog.setNegativeBtn(mcontext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Runs after each API call, but only the plan-by-id request is acted on: the stages are built,
     * and the first plan's saved competencies go to currUIManager.
     */
    @Override
    public void onAfterExecute(int apiid) {
        // lesson plan by id
        if (apiid == LessonPlanAPI.GET_PLAN_BY_ID) {
            mHomeCallback.onLoadingFinished();
            setupStagesContent();
            if (mLessonPlan.size() > 0) {
                currUIManager.setSelectedCompetencies(mLessonPlan.get(0).getCompetencies());
            }
        }
    }

    /**
     * Every request starts the host's loading indicator. The response, error and plan-by-id
     * after-execute callbacks stop it.
     */
    @Override
    public void onBeforeExecute(int apiid) {
        mHomeCallback.onLoadingStart();
    }

    /**
     * An error only stops the loading indicator. No message is shown, and the form keeps whatever
     * data it already had.
     */
    @Override
    public void onHttpClientErrorException(int apiid, Exception ex) {
        Log.d("TEST", "[LessonPlanEdit] onHttpClientErrorException");
        ex.printStackTrace();
        mHomeCallback.onLoadingFinished();
    }

    /**
     * Handles each answer by API id. A parse failure in any branch is printed and leaves the
     * earlier data in place.
     */
    @Override
    public void onHttpClientResponse(int apiid, JSONObject json) {
        mHomeCallback.onLoadingFinished();
        switch (apiid) {
            case LessonPlanAPI.GET_PLAN_BY_ID:
                // created lesson plan
                try {
                    // Each response replaces the whole list.
                    mLessonPlan = mAPI.getParser().getCreatedlessonplan(json);
                    Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse mLessonPlan.size: " + mLessonPlan.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.UPDATE_PLAN:
                // update plan result
                Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse UPDATE_PLAN json: " + json.toString());
                // Success is judged by the word SUCCESS appearing anywhere in the response text.
                // After success, chosen competencies are posted and leaving waits for that answer;
                // with none chosen, the module goes back at once.
                if (json.toString().contains("SUCCESS")) {
                    VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                            getString(R.string.label_edit_success));

                    if (currUIManager.getSelectedCompetencies() != null) {
                        Log.d("TEST", "[LessonPlanAdd] associate competencies: " +
                                currUIManager.getSelectedCompetencies());
                        mAPI.postAssociateCurriculum(currUIManager.getCompetenciesJSON(),
                                Integer.parseInt(mLesson.getId()), mProfile.getUserID());
                    } else {
                        Log.d("TEST", "[LessonPlanAdd] associate competencies: no id");
                        mHomeCallback.goBack();
                    }

                } else {
                    VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                            getString(R.string.label_edit_failed));
                }
                break;
            case LessonPlanAPI.TEMPLATE_CONTENT:
                // template content
                try {
                    // Each response replaces mContent, which setupStagesContent reads when the
                    // plan request ends.
                    mContent = mParser.getTemplateContent(json);
                    Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse mContent.size: " + mContent.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE: {
                // curriculums of the course
                try {
                    ArrayList<CurriculumModel> cModels = mAPI.getParser().parseCurriculum(json);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums size: " + cModels.size());
                    // Period and competency lists arrive through the next two branches and also go
                    // to currUIManager.
                    currUIManager.setCurriculums(cModels);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case LessonPlanAPI.GET_PERIODBYCURRICULUM: {
                // curriculum periods
                try {
                    ArrayList<CurriculumPeriodModel> cDateModels =
                            mAPI.getParser().parseCurriculumPeriod(json);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums periods size: " + cDateModels.size());
                    currUIManager.setPeriods(cDateModels);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD: {
                // curriculum competencies
                try {
                    ArrayList<CurriculumCompetencyModel> cCompetencies =
                            mAPI.getParser().parseCompetencies(json);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums competencies size: " + cCompetencies.size());
                    currUIManager.setCompetencies(cCompetencies);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                }
                break;
            }
            case LessonPlanAPI.POST_ASSOCIATECURRICULUM: {
                // associate curriculum result
                try {
                    JSONObject meta = json.getJSONObject("_meta");
                    // A missing or null status counts as FAILED. The module goes back in every
                    // case, including when _meta is absent and the lookup throws.
                    String status = meta.isNull("status") ? "FAILED" : meta.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                    } else {
                        Log.d("TEST", "[LessonPlanAdd] Association Failed.");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                Log.d("TEST", "[LessonPlanAdd] Associate Curriculum: " + json);
                mHomeCallback.goBack();
                break;
            }
        }
    }

    /**
     * Once the last upload has finished, selected competencies are posted and the
     * POST_ASSOCIATECURRICULUM answer leads back; with none selected, the module goes back at
     * once. Example: with a file attached, the first call lowers pendingSaves from 2 to 1 and
     * returns, and the second lowers it to 0 and goes on.
     */
    @Override
    public void onAfterUpload() {
        Log.d("TEST", "[LessonPlanEdit] onAfterUpload");
        // With a file attached two uploads run; only the last one to finish goes on.
        if (--pendingSaves > 0)
            return;
        if (currUIManager.getSelectedCompetencies() != null) {
            mAPI.postAssociateCurriculum(currUIManager.getSelectedCompetencies(),
                    Integer.parseInt(mLesson.getId()), mProfile.getUserID());
        } else {
            Log.d("TEST", "No Selected Competencies");
            mHomeCallback.goBack();
        }
    }

    @Override
    public void onBeforeUpload() {
        Log.d("TEST", "[LessonPlanEdit] onBeforeUpload");
    }

    /**
     * Hides the progress dialog and reports the edit as failed. The form stays open.
     */
    @Override
    public void onErrorUpload(Exception e) {
        Log.d("TEST", "[LessonPlanEdit] onErrorUpload");
        e.printStackTrace();
        VibeGUIUtility.hideProgressDialog(mcontext);
        VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                getString(R.string.label_edit_failed));
    }

    /**
     * Shows progress text with the percentage; for example, 40 reads "Saving in progress.. 40%".
     */
    @Override
    public void onUploadProgress(int percent) {
        VibeGUIUtility.showProgressDialog(mcontext,
                "Saving in progress.. " + percent + "%");
    }

    /**
     * The response is judged by the text SUCCESS appearing in it. While pendingSaves is above 1, a
     * success is not announced; a failure always is.
     */
    @Override
    public void uploadResponse(String response) {
        VibeGUIUtility.hideProgressDialog(mcontext);
        if (response.toString().contains("SUCCESS")) {
            if (pendingSaves > 1)
                return;
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                    getString(R.string.label_edit_success));
        } else {
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner),
                    getString(R.string.label_edit_failed));
        }
    }

    /**
     * System back runs the base handling first and then asks for confirmation, as the header arrow
     * does.
     */
    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        showExitDialog();
    }

    /**
     * YES leaves without saving, and NO only closes the dialog. The dialog is kept in mExitDialog
     * because its own listener uses that field to dismiss it.
     */
    public void showExitDialog() {

        mExitDialog = new FlatDialog(mContext, "",
                mContext.getResources().getString(R.string.msg_lp_cancel_create_dialog),
                "YES", "NO", new FlatDialog.FlatDialogListener() {
            @Override
            public void onPositiveOnClick() {
                mHomeCallback.goBack();
                mExitDialog.dismiss();
            }

            @Override
            public void onNegativeOnClick() {
                mExitDialog.dismiss();
            }
        });

        mExitDialog.showDialog();
    }

}
