/*
 * Runs a fragment where a teacher fills in a new lesson plan from a template: an overview form,
 * then three stage tabs whose rows are built from template content. At creation it requests the
 * template content and the course's curricula, and fills the stage tabs only after the template
 * response arrives. Typed stage text is gathered into mChildContent on tab changes and on save.
 * Save then checks the required fields, builds a JSON payload plus an optional picked file, and
 * uploads it. After the upload, the returned lesson plan id is used to associate the chosen
 * competencies before the fragment navigates back.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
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
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerApprovedModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * A fragment to add lesson plans
 */
@SuppressWarnings("ConstantConditions")
public class LessonPlanAdd extends VSmartModule implements View.OnClickListener
        , HttpClientInterface, IUploader {
    /**
     * Public key and tag strings for this fragment; nothing in this class reads them.
     */
    public static final String KEY = "FragAddLesson_key";
    public static String Tag = "FragAddLesson_tag";
    /**
     * Request code passed to startActivityForResult in openFile and matched again in
     * onActivityResult to recognise the file-picker result.
     */
    private static final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Overview form fields; the first five must be non-empty, and etStart/etEnd hold dates in the
     * "MMMM dd, yyyy" form written by showDateTimeDialog.
     */
    private EditText etTitle, etSchoolName, etSchoolAddress,
            etGradeLevel, etUnit, etStart, etEnd;
    private Spinner spinQuarter;
    private Button btnOverView, btnStage1, btnStage2, btnStage3, btnSave, btnCancel;
    private View view;
    private LayoutInflater inflater;
    private LinearLayout linearOverview, linearStage1, linearStage2, linearStage3, linearContainer
            , linearButton;
    private TextView tvStageName;
    private Context mcontext;
    /**
     * mLessonPlanId stays -1 until uploadResponse reads a created id, and onAfterUpload treats -1
     * as "no plan to associate"; mTemplateID comes from the "template" argument.
     */
    private int mLessonPlanId = -1, mTemplateID;
    private LessonPlanAPI mAPI;
    private VibeVSmartProfile mProfile;
    private ArrayList<CurriculumPlannerApprovedModel> approvedCurriculums;
    private LessonPlanParser mParser = new LessonPlanParser();
    /**
     * Parsed template list, replaced by the TEMPLATE_CONTENT response and read by
     * setupStagesContent.
     */
    ArrayList<TemplateContents> mContent = new ArrayList<>();
    private Button previousButton, nextButton;
    private LinearLayout nextButtonLayout;
    /**
     * Path and File of the picked attachment; the file part is uploaded only when mImportFile has
     * a non-zero length.
     */
    private String mFilePath = "";
    private File mImportFile = new File(mFilePath);
    /**
     * Path label of the most recently inflated file row, updated when a file is picked.
     */
    private TextView tvpath;
    CurriculumUIManager currUIManager;
    /**
     * Index of the visible tab: 0 is the overview and 1 to 3 are the stages; next/previous step
     * through it.
     */
    private int currentStageView = 0;
    /**
     * Collected stage entries, one per id, upserted by the getContentStage methods and serialised
     * by createLessonPlan.
     */
    private ArrayList<LessonContents> mChildContent;
    /**
     * Learning process stage id of the file-upload row; when several file rows exist, the last one
     * inflated sets it.
     */
    private int rubricfile_id;
    /**
     * One-based quarter number sent to the server, updated from the spinner position; "1" matches
     * the first item.
     */
    String quarter = "1";
    /**
     * Process lists for the three stages, taken from the first three stages of the template.
     */
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage1 = new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage2 = new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage3 = new ArrayList<>();
    private FlatDialog mExitDialog;
    String stageName1, stageName2, stageName3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("template")) {
                mTemplateID = Integer.valueOf(((Template) getArguments().
                        getParcelable("template")).getId());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.lesson_planner_add_lesson, container, false);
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
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        mAPI = new LessonPlanAPI(mcontext, this);
        mAPI.getTemplateContent(mTemplateID);

        LessonPlannerMainModel model = getArguments()
                .getParcelable("fragLessonPlannerMain_key");
        mAPI.getCurriculumByCourse(model.getCourse_id());
        mChildContent = new ArrayList<>();

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

    }

    @Override
    protected void setupViews() {
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((TextView) view.findViewById(R.id.tvHeader)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnOverView = (Button) view.findViewById(R.id.btnOverView);
        btnStage1 = (Button) view.findViewById(R.id.btnStage1);
        btnStage2 = (Button) view.findViewById(R.id.btnStage2);
        btnStage3 = (Button) view.findViewById(R.id.btnStage3);
        linearContainer = (LinearLayout) view.findViewById(R.id.linearContainer);
        linearOverview = (LinearLayout) linearContainer.findViewById(R.id.linearOverview);
        linearStage1 = (LinearLayout) linearContainer.findViewById(R.id.linearStage1);
        linearStage2 = (LinearLayout) linearContainer.findViewById(R.id.linearStage2);
        linearStage3 = (LinearLayout) linearContainer.findViewById(R.id.linearStage3);
        linearButton = (LinearLayout) linearContainer.findViewById(R.id.linearButton);
        tvStageName = (TextView) linearContainer.findViewById(R.id.tvStageName);
        tvStageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etTitle = (EditText) view.findViewById(R.id.etTitle);
        etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);
        etSchoolAddress = (EditText) view.findViewById(R.id.etSchoolAddress);
        etGradeLevel = (EditText) view.findViewById(R.id.etGradeLevel);
        etUnit = (EditText) view.findViewById(R.id.etUnit);
        spinQuarter = (Spinner) view.findViewById(R.id.spinQuarter);
        etStart = (EditText) view.findViewById(R.id.etStart);
        etEnd = (EditText) view.findViewById(R.id.etEnd);
        btnOverView.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage1.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage2.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnStage3.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etSchoolName.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etSchoolAddress.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etGradeLevel.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etUnit.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etStart.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        etEnd.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvSchool)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvSchoolName)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvSchoolAddress)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvGradeLevel)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvUnit)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvQuarter)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        ((TextView) view.findViewById(R.id.tvTimeFrame)).
                setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        // Turning off horizontal scrolling and lifting the line limit lets long titles and
        // addresses wrap onto more lines instead of scrolling sideways.
        etTitle.setHorizontallyScrolling(false);
        etTitle.setMaxLines(Integer.MAX_VALUE);
        etSchoolName.setHorizontallyScrolling(false);
        etSchoolName.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setHorizontallyScrolling(false);
        etSchoolAddress.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setMinLines(2);
        btnSave = (Button) linearButton.findViewById(R.id.btnSave);
        btnCancel = (Button) linearButton.findViewById(R.id.btnCancel);
        btnSave.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
        btnCancel.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));

        btnOverView.setOnClickListener(this);
        btnStage1.setOnClickListener(this);
        btnStage2.setOnClickListener(this);
        btnStage3.setOnClickListener(this);
        etStart.setOnClickListener(this);
        etEnd.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Turning focus into a click opens the date dialog even when the field is reached by focus
        // rather than a tap, including the focus requests made after a date is saved.
        etStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    etStart.performClick();
                }
            }
        });
        etEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    etEnd.performClick();
                }
            }
        });
        final String[] quarter = getResources().getStringArray(R.array.quarter);
        final LessonPlannerQuarterSpinner adapter = new LessonPlannerQuarterSpinner(mContext,
                R.layout.lessonplanner_quarter_spinner, quarter);
        spinQuarter.setAdapter(adapter);
        spinQuarter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are zero-based, so position 2 is stored as quarter "3".
                LessonPlanAdd.this.quarter = String.valueOf(position + 1);
                adapter.setSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nextButtonLayout = (LinearLayout) linearContainer.findViewById(R.id.linearPreviousNextView);
        previousButton = (Button) nextButtonLayout.findViewById(R.id.btnPrevious);
        nextButton = (Button) nextButtonLayout.findViewById(R.id.btnNext);
        nextButtonLayout.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        currentStageView = 0;
        // The manager gets mAPI, so its curriculum, period and competency requests report back to
        // this fragment's onHttpClientResponse.
        currUIManager = new CurriculumUIManager(mContext, view, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), mAPI);

        ((ImageButton) view.findViewById(R.id.header_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });
    }

    /**
     * Apply on click listener
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

            case R.id.btnSave:
                getContentStage1();
                getContentStage2();
                getContentStage3();
                createLessonPlan();
                break;

            case R.id.etStart:
                showDateTimeDialog(etStart);
                break;

            case R.id.etEnd:
                showDateTimeDialog(etEnd);
                break;

            case R.id.btnNext:
                // From stage 3 this would move to 4, which changeStageView treats as the overview;
                // at stage 3 the next/previous bar is hidden.
                if (currentStageView < 4)
                    changeStageView(++currentStageView);
                break;

            case R.id.btnPrevious:
                // The guard keeps the index at 0 or above; stepping back from 1 reaches 0 and
                // shows the overview.
                if (currentStageView > 0)
                    changeStageView(--currentStageView);
                break;

            case R.id.btnOverView:
                currentStageView = 0;
                changeStageView(currentStageView);
                break;

            default:
                changeStageView(0);
                break;
        }
    }

    /**
     * Shows one tab and updates currentStageView. Any value other than 1, 2 or 3 shows the
     * overview. Leaving a tab saves earlier stages: going to stage 2 collects stage 1, and going
     * to stage 3 collects stages 1 and 2. This keeps typed text in mChildContent even before Save.
     */
    private void changeStageView(int goToStage) {
        switch (goToStage) {
            case 1:
                currentStageView = 1;
                // All tabs are reset to blue with white text first, so only the chosen tab ends up
                // white with black text.
                resetTabsView();
                btnStage1.setTextColor(Color.parseColor("#000000"));
                btnStage1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                linearOverview.setVisibility(View.GONE);
                tvStageName.setVisibility(View.VISIBLE);
                tvStageName.setText(stageName1);
                linearStage1.setVisibility(View.VISIBLE);
                linearStage2.setVisibility(View.GONE);
                linearStage3.setVisibility(View.GONE);
                // The save/cancel row appears only on stage 3, the last tab, so saving is offered
                // only there.
                linearButton.setVisibility(View.GONE);
                View loadStage1View = (View) view.findViewById(R.id.btnStage1Load);
                // Colours the tab's "load" strip light green on the first visit; nothing in this
                // class turns it back.
                loadStage1View.setBackgroundColor(getResources().getColor(R.color.color_light_green));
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
                View loadStage2View = (View) view.findViewById(R.id.btnStage2Load);
                loadStage2View.setBackgroundColor(getResources().getColor(R.color.color_light_green));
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
                View loadStage3View = (View) view.findViewById(R.id.btnStage3Load);
                loadStage3View.setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.GONE);
                getContentStage1();
                getContentStage2();
                break;

            default:
                currentStageView = 0;
                View loadoverview = (View) view.findViewById(R.id.btnOverviewLoad);
                loadoverview.setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                showOverView();
                break;
        }
    }

    /**
     * Gives every tab the unselected style: blue background and white text.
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
     * Selects the overview tab and shows only the overview panel, hiding the stage name, the stage
     * panels and the save row.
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
     * Reads each template's first three stages into the stage lists and names, so every template
     * needs at least three stages. If several templates arrive, the last one's values remain. Then
     * inflates one row per process into each stage container.
     */
    private void setupStagesContent() {
        for (TemplateContents template : mContent) {
            ArrayList<TemplateContents.TemplateContent> stages = template.getContent();
            mStage1 = stages.get(0).getProcess();
            mStage2 = stages.get(1).getProcess();
            mStage3 = stages.get(2).getProcess();
            stageName1 = stages.get(0).getStageName();
            stageName2 = stages.get(1).getStageName();
            stageName3 = stages.get(2).getStageName();
        }
        inflateStages(mStage1, linearStage1);
        inflateStages(mStage2, linearStage2);
        inflateStages(mStage3, linearStage3);
    }

    private void inflateStages(ArrayList<TemplateContents.TemplateContent.TemplateProcess> process,
                               LinearLayout linearStage) {
        // A file process becomes an upload row, with its text part hidden. Any other process
        // becomes a labelled multi-line text box. Each interactive view takes the process's
        // learning process stage id as its view id, and getContentStage uses that id as the key.
        for (TemplateContents.TemplateContent.TemplateProcess process1 : process) {
            if (process1.getIsFile()) {
                View view = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);
                LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
                LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
                linear1.setVisibility(View.GONE);
                linear2.setVisibility(View.VISIBLE);
                TextView tvIsFile = (TextView) linear2.findViewById(R.id.tvIsFile);
                tvIsFile.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                tvpath = (TextView) view.findViewById(R.id.tvPath);
                tvpath.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                Button btnUpload = (Button) view.findViewById(R.id.btnUpload);
                btnUpload.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                // The upload button's id, and rubricfile_id, come from the numeric stage id
                // string; a non-numeric id would throw here.
                btnUpload.setId(Integer.valueOf(process1.getLearningProcessStageId()));
                rubricfile_id = Integer.parseInt(process1.getLearningProcessStageId());
                tvIsFile.setText(process1.getProcessName());
                linearStage.addView(view);
                btnUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every upload button opens the same picker, and the single picked file
                        // applies to rubricfile_id.
                        openFile();
                    }
                });
            } else if (!process1.getIsFile()) {
                View view = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);
                TextView textView = (TextView) view.findViewById(R.id.tv1);
                EditText editText = (EditText) view.findViewById(R.id.et1);
                textView.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                editText.setTypeface(VibeFont.getRobotoMediumTypeFace(mcontext));
                // The EditText id carries the stage id, so getContentStage can send each text
                // under its process without keeping a separate map.
                editText.setId(Integer.valueOf(process1.getLearningProcessStageId()));

                editText.setHorizontallyScrolling(false);
                editText.setMaxLines(Integer.MAX_VALUE);
                editText.setMinLines(3);
                textView.setText(process1.getProcessName().toUpperCase());
                // Labels are upper-cased first; rows labelled "STANDARD" or "DAY 5" get a Done
                // action on the keyboard instead of the default.
                if (textView.getText().toString().equalsIgnoreCase("STANDARD")) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else if (textView.getText().toString().equalsIgnoreCase("Day 5")) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                linearStage.addView(view);
            }
        }
    }

    /**
     * Walks each stage 1 row, takes its first child layout, and stores every EditText there as a
     * LessonContents keyed by the view id. An existing entry with the same id is replaced, so
     * calling this again updates text rather than duplicating it.
     */
    private void getContentStage1() {
        Log.d("TEST", "[LessonPlanAdd] linearStage1.getChildCount()" + linearStage1.getChildCount());
        for (int i = 0; i < linearStage1.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) linearStage1.getChildAt(i);
            LinearLayout linearChild = (LinearLayout) linearLayout.getChildAt(0);
            for (int j = 0; j < linearChild.getChildCount(); j++) {
                if (linearChild.getChildAt(j) instanceof EditText) {
                    EditText editText = (EditText) linearChild.getChildAt(j);
                    LessonContents lessonContents = new LessonContents(editText.getId(), 1,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(lessonContents)) {
                        mChildContent.add(lessonContents);
                    } else {
                        int index = getContentIndex(lessonContents);
                        mChildContent.set(index, lessonContents);
                    }
                }
            }
        }
    }

    /**
     * Like stage 1, but also scans each row's second child layout for a Button. Finding one marks
     * a file row and records an entry under rubricfile_id. Its content is "Rubric has file" when a
     * non-empty file is picked, and blank otherwise.
     */
    private void getContentStage2() {
        Log.d("TEST", "[LessonPlanAdd] linearStage2.getChildCount()" + linearStage2.getChildCount());
        for (int i = 0; i < linearStage2.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) linearStage2.getChildAt(i);
            LinearLayout linearChild = (LinearLayout) linearLayout.getChildAt(0);
            LinearLayout linearChild2 = (LinearLayout) linearLayout.getChildAt(1);
            for (int j = 0; j < linearChild.getChildCount(); j++) {
                if (linearChild.getChildAt(j) instanceof EditText) {
                    EditText editText = (EditText) linearChild.getChildAt(j);
                    LessonContents lessonContents = new LessonContents(editText.getId(), 2,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(lessonContents)) {
                        mChildContent.add(lessonContents);
                    } else {
                        int index = getContentIndex(lessonContents);
                        mChildContent.set(index, lessonContents);
                    }
                }
            }
            for (int k = 0; k < linearChild2.getChildCount(); k++) {
                if (linearChild2.getChildAt(k) instanceof Button) {
                    // The file entry holds the current mImportFile, so a file picked after an
                    // earlier collection is captured on the next one.
                    LessonContents lessonContents = new LessonContents(rubricfile_id, 2,
                            rubricfile_id, mImportFile.length() > 0 ? "Rubric has file" : "",
                            true, mImportFile);
                    if (!hasContent(lessonContents)) {
                        mChildContent.add(lessonContents);
                    } else {
                        int index = getContentIndex(lessonContents);
                        mChildContent.set(index, lessonContents);
                    }
                }
            }
        }
    }

    /**
     * Gathers stage 3 text the same way as stage 1, with the same replace-by-id rule; these
     * entries are built with stage number 1.
     */
    private void getContentStage3() {
        Log.d("TEST", "[LessonPlanAdd] linearStage3.getChildCount()" + linearStage3.getChildCount());
        for (int i = 0; i < linearStage3.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) linearStage3.getChildAt(i);
            LinearLayout linearChild = (LinearLayout) linearLayout.getChildAt(0);
            for (int j = 0; j < linearChild.getChildCount(); j++) {
                if (linearChild.getChildAt(j) instanceof EditText) {
                    EditText editText = (EditText) linearChild.getChildAt(j);
                    LessonContents lessonContents = new LessonContents(editText.getId(), 1,
                            editText.getId(), editText.getText().toString(), false, null);
                    if (!hasContent(lessonContents)) {
                        mChildContent.add(lessonContents);
                    } else {
                        int index = getContentIndex(lessonContents);
                        mChildContent.set(index, lessonContents);
                    }
                }
            }
        }
    }

    /**
     * Linear search by id; true when mChildContent already holds an entry for that view.
     */
    private Boolean hasContent(LessonContents lessonContents) {
        for (LessonContents contents : mChildContent) {
            if (contents.getId() == lessonContents.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the entry with the same id. It is only called after hasContent returns
     * true, so the fallback 0 is never reached from this class.
     */
    private int getContentIndex(LessonContents lessonContents) {
        for (int i = 0; i < mChildContent.size(); i++) {
            if (mChildContent.get(i).getId() == lessonContents.getId()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Checks the required fields in a fixed order and stops at the first gap. It switches to the
     * overview and opens a dialog that focuses the field when OK is pressed. At least one
     * competency must be loaded. When everything passes, it builds the JSON payload and, if
     * online, uploads it as multipart parts.
     */
    private void createLessonPlan() {

        if (etTitle.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_title), etTitle);
            // The keyboard is forced up only for the text fields; the date fields take input from
            // the picker opened when they get focus.
            showSoftKeyboard();
        } else if (etSchoolName.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_name), etSchoolName);
            showSoftKeyboard();
        } else if (etSchoolAddress.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_address), etSchoolAddress);
            showSoftKeyboard();
        } else if (etGradeLevel.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_grade_level), etGradeLevel);
            showSoftKeyboard();
        } else if (etUnit.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_unit), etUnit);
            showSoftKeyboard();
        } else if (etStart.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_time_frame_start), etStart);
        } else if (etEnd.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_time_frame_end), etEnd);
        } else if (currUIManager.getCompetencies() == null
                || currUIManager.getCompetencies().size() <= 0) {
            showOverView();
            showMissingFields("Learning Competencies", etEnd);
        } else {

            JSONObject mlesson = new JSONObject();
            try {
                mlesson.put("user_id", Integer.valueOf(mProfile.getUserID()));
                mlesson.put("name", etTitle.getText().toString());
                mlesson.put("course_id", LessonPlanLessonList.courseId);
                mlesson.put("level", etGradeLevel.getText().toString());
                mlesson.put("unit", etUnit.getText().toString());
                mlesson.put("quarter", quarter);
                // Dates are shown as "MMMM dd, yyyy" and converted to the server's "yyyy-MM-dd
                // HH:mm:ss" form.
                mlesson.put("start_date", VibeGUIUtility.changeDateFormat
                        (etStart.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss"));
                mlesson.put("end_date", VibeGUIUtility.changeDateFormat
                        (etEnd.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss"));
                mlesson.put("school_name", etSchoolName.getText().toString());
                mlesson.put("school_address", etSchoolAddress.getText().toString());

                JSONArray jArray = new JSONArray();
                Log.d("TEST", "[LessonPlanAdd] mChildContent.size()==>>> " + mChildContent.size());
                // Each collected entry becomes {lps_id, content}; the stage number and file
                // reference are not part of the JSON.
                for (LessonContents lessonContents : mChildContent) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("lps_id", lessonContents.getLps_id());
                    jObject.put("content", lessonContents.getContent());
                    jArray.put(jObject);
                }
                mlesson.put("content", jArray);
                Log.d("TEST", "[LessonPlanAdd] content obj.toString==>>> " + mlesson.toString());
                ArrayList<Uploader> files = new ArrayList<>();
                // The multipart request carries the JSON string under "content", the file row's
                // stage id, and the template id as text parts.
                files.add(new Uploader(mlesson.toString(), "content"));
                files.add(new Uploader(String.valueOf(rubricfile_id), "file_learning_process_stage_id"));
                files.add(new Uploader(String.valueOf(mTemplateID), "template_id"));

                if (mImportFile.length() > 0) {
                    files.add(new Uploader(mImportFile, "file"));
                }

                Log.d("TEST", "Rubric Id: " + rubricfile_id);

                // When offline, only a dialog is shown and nothing is uploaded; the payload is
                // built again on the next save.
                if (VibeConnectionUtility.isOnline(mcontext)) {
                    mAPI.createPlan(files, this);
                } else {
                    VibeGUIUtility.showDialog(mcontext,
                            getString(R.string.label_lesson_planner),
                            getString(R.string.label_pls_check_internet_connection));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Launches the system content picker for any MIME type; the result arrives in onActivityResult
     * under PICKFILE_RESULT_CODE.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEST", "[LessonPlanAdd] onActivityResult" + requestCode + resultCode + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous file and path untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKFILE_RESULT_CODE:
                    // The content Uri is turned into a file system path. Only a path that exists
                    // on disk updates the label and mImportFile; otherwise the previous file
                    // stays.
                    Uri fileUri = data.getData();// this will return the Uri
                    mFilePath = getPath(fileUri);
                    if (isFileExist(mFilePath)) {
                        tvpath.setText(getString(R.string.label_file_path)
                                + " " + mFilePath.toString());
                        mImportFile = new File(mFilePath.toString());
                        Log.d("TEST", "mImportFile: " + mImportFile);
                    }
                    break;
            }
        }

    }

    /**
     * True only for a non-null, non-empty path naming an existing file.
     */
    private boolean isFileExist(String mFilePath) {
        boolean mBoolean = false;
        if (mFilePath != null && !(mFilePath.isEmpty())) {
            File f = new File(mFilePath);
            mBoolean = f.exists();
        }
        return mBoolean;
    }

    /**
     * Resolves a Uri to a path by querying the media DATA column. A null cursor yields null, and
     * any exception leaves the empty initial result. isFileExist rejects both, so the pick is
     * ignored.
     */
    private String getPath(Uri uri) {
        String result = "";
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().
                    query(uri, projection, null, null, null);
            if (cursor == null) {
                result = null;
            } else {
                try {
                    int column_index =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The first row is read without checking whether moveToFirst succeeded; a
                    // failure there is swallowed by the outer catch.
                    cursor.moveToFirst();
                    result = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Shows a one-button dialog naming the missing field; pressing OK closes it and moves focus to
     * editText.
     */
    public void showMissingFields(String missing_val, final EditText editText) {
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(
                getString(R.string.label_pls_fill_out)
                        + " " + missing_val + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        editText.requestFocus();
                    }
                });
        dialog.show();
    }

    /**
     * Show the soft keyboard
     */
    public void showSoftKeyboard() {
        // Toggles the soft keyboard with SHOW_FORCED; a null manager is skipped.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Show a date picker and write the chosen date into the given field
     *
     * @param m_editText element to set the date
     */
    private void showDateTimeDialog(final EditText m_editText) {
        // Shows a date picker seeded with today. The time picker is hidden but still seeded with
        // the current time, which goes into the calendar. The saved text uses "MMMM dd, yyyy", so
        // only the date reaches the field.
        View dialogView = View.inflate(mcontext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText("Set " + m_editText.getHint());
        dialog.setBody(dialogView);

        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        dialog.setPositiveBtn(mcontext.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                Long mTime = calendar.getTimeInMillis();
                String dateFormat = "MMMM dd, yyyy";
                // An English locale keeps month names in the form that createLessonPlan parses
                // with the same pattern.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                String mDateString = simpleDateFormat.format(new Date(mTime));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + mTime);
                m_editText.setText(mDateString);
                dialog.dismiss();

                // After saving, focus moves to an empty date field, and the focus listener opens
                // its picker. etStart is checked last, so it wins when both are empty. For
                // example, saving a start date while the end is empty opens the end picker next.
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

    @Override
    public void onAfterExecute(int requestType) {
        switch (requestType) {
            case LessonPlanAPI.TEMPLATE_CONTENT:
                mHomeCallback.onLoadingFinished();
                setupStagesContent();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestType) {
        // Starts the loading indicator for every request type.
        mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception e) {
        Log.d("TEST", "[LessonPlanAdd] onHttpClientErrorException");
        e.printStackTrace();
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int requestType, JSONObject response) {
        Log.d("TEST", "[LessonPlanAdd] onHttpClientResponse");
        mHomeCallback.onLoadingFinished();
        switch (requestType) {
            // template content
            case LessonPlanAPI.TEMPLATE_CONTENT:
                try {
                    // This only stores the parsed list; the stage rows are built from it in
                    // onAfterExecute.
                    mContent = mParser.getTemplateContent(response);
                    Log.d("TEST", "mContent.size: " + mContent.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // curriculums of the course
            case LessonPlanAPI.GET_CURRICULUMBYCOURSE:
                try {
                    ArrayList curriculums = mAPI.getParser()
                            .parseCurriculum(response);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums size: " + curriculums.size());
                    currUIManager.setCurriculums(curriculums);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // curriculum periods
            case LessonPlanAPI.GET_PERIODBYCURRICULUM:
                try {
                    ArrayList periods = mAPI.getParser()
                            .parseCurriculumPeriod(response);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums periods size: " + periods.size());
                    currUIManager.setPeriods(periods);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // curriculum competencies
            case LessonPlanAPI.GET_COMPETENCYBYPERIOD:
                try {
                    ArrayList competencies = mAPI.getParser()
                            .parseCompetencies(response);
                    Log.d("TEST", "[LessonPlanAdd] Curriculums competencies size: "
                            + competencies.size());
                    currUIManager.setCompetencies(competencies);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                }
                break;
            // competency association result
            case LessonPlanAPI.POST_ASSOCIATECURRICULUM:
                try {
                    // A null status is treated as "FAILED". Either way the result is only logged,
                    // and goBackTo(2) runs even when parsing throws.
                    JSONObject metaObj = response.getJSONObject("_meta");
                    String status;
                    if (metaObj.isNull("status")) {
                        status = "FAILED";
                    } else {
                        status = metaObj.getString("status");
                    }
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                    } else {
                        Log.d("TEST", "[LessonPlanAdd] Association Failed.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("TEST", "[LessonPlanAdd] Associate Curriculum: " + response);
                mHomeCallback.goBackTo(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAfterUpload() {
        Log.d("TEST", "[LessonPlanAdd] onAfterUpload");
        if (mLessonPlanId != -1 && currUIManager.getSelectedCompetencies() != null) {
            Log.d("TEST", "[LessonPlanAdd] associate competencies: "
                    + currUIManager.getSelectedCompetencies());
            mAPI.postAssociateCurriculum(currUIManager.getSelectedCompetencies(),
                    mLessonPlanId, mProfile.getUserID());
        } else {
            Log.d("TEST", "[LessonPlanAdd] associate competencies: no id");
            mHomeCallback.goBackTo(2);
        }
    }

    @Override
    public void onBeforeUpload() {
        Log.d("TEST", "[LessonPlanAdd] onBeforeUpload");
    }

    @Override
    public void onErrorUpload(Exception e) {
        Log.d("TEST", "[LessonPlanAdd] onErrorUpload");
        e.printStackTrace();
        VibeGUIUtility.hideProgressDialog(mcontext);
        VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
    }

    @Override
    public void onUploadProgress(int values) {
        VibeGUIUtility.showProgressDialog(mcontext,
                getString(R.string.label_saving_in_progress) + values + "%");
    }

    @Override
    public void uploadResponse(String response) {
        try {
            Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + response);
            if (response.toString().contains("SUCCESS")) {
                JSONObject json = new JSONObject(response);
                JSONObject jsonObject = json.getJSONObject("records");
                mLessonPlanId = jsonObject.isNull("id")
                        ? -1
                        : Integer.parseInt(jsonObject.getString("id"));
                VibeGUIUtility.hideProgressDialog(mcontext);
                VibeGUIUtility.showDialog(mcontext, "Lesson Planner",
                        getResources().getString(R.string.label_lesson_success_created));
            } else {
                VibeGUIUtility.hideProgressDialog(mcontext);
                VibeGUIUtility.showDialog(mcontext, "Lesson Planner",
                        getString(R.string.label_lesson_fail_create));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            VibeGUIUtility.hideProgressDialog(mcontext);
        }
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        showExitDialog();
    }

    /**
     * Asks whether to abandon the new plan. YES navigates back and closes the dialog; NO only
     * closes it. A new dialog is created on each call and stored so the listener can dismiss it.
     */
    public void showExitDialog() {
        mExitDialog = new FlatDialog(mContext, "",
                mContext.getResources().getString(R.string.msg_lp_cancel_create_dialog), "YES", "NO",
                new FlatDialog.FlatDialogListener() {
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
