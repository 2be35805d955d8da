/*
 * Builds a lesson plan from a template chosen by id. On creation the fragment requests the
 * template content, parses it into three stages and adds one row per process to each stage pane; a
 * row is either a multi-line text box or a file-pick button. The overview pane and the three stage
 * panes share one screen, switched by tabs or by Previous/Next, and currentStageView tracks the
 * pane shown. Entering stage 2 or 3, and pressing Save, copy the typed text into mChildContent,
 * keyed by the process id that was set as each view's id. Save checks the overview fields, then
 * sends the plan through LessonPlanAPI as a multipart upload, and the IUploader callbacks handle
 * progress and the result.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerApprovedModel;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Serves as its own click listener, as the HTTP callback for the template request and as the
 * upload callback for the create request. It reports loading and navigation through the inherited
 * mHomeCallback.
 */
public class LessonPlanAdd extends VSmartModule implements View.OnClickListener, HttpClientInterface, IUploader {

    public static String Tag = "FragAddLesson_tag";
    public static final String KEY = "FragAddLesson_key";
    /**
     * Request code given to startActivityForResult in openFile and matched in onActivityResult, so
     * only the file-chooser result is handled there.
     */
    private static final int PICKFILE_RESULT_CODE = 1134;

    private LessonPlanParser mParser = new LessonPlanParser();
    /**
     * Numeric id of the chosen template; it stays 0 when the arguments carry no "template" entry.
     */
    private int mTemplateID;

    /**
     * Parsed template, replaced by onHttpClientResponse; setupStagesContent reads stages 0, 1 and
     * 2 from its entries.
     */
    ArrayList<TemplateContents> mContent = new ArrayList<>();

    /**
     * Path label of the most recently inflated file row; onActivityResult writes the picked path
     * into it.
     */
    private TextView tvpath;

    private LayoutInflater inflater;
    /**
     * Process id of the most recently inflated file row. It is the id of the rubric entry and is
     * sent as file_learning_process_stage_id.
     */
    private int rubricfile_id;

    private VibeVSmartProfile mProfile;
    private Context mcontext;
    private LessonPlanAPI mAPI;
    private ArrayList<CurriculumPlannerApprovedModel> approvedCurriculums;

    /**
     * Path resolved from the chosen file's content query; empty until a pick succeeds.
     */
    private String mFilePath = "";

    private View view;
    private Button btnOverView, btnStage1, btnStage2, btnStage3, btnSave, btnCancel;
    private LinearLayout linearContainer, linearOverview, linearStage1, linearStage2, linearStage3, linearButton;
    private EditText etTitle;

    private EditText etSchoolName;
    private EditText etSchoolAddress;
    private EditText etGradeLevel;
    private EditText etUnit;
    private EditText etStart;
    private EditText etEnd;
    /**
     * Stage titles from the template, shown in tvStageName; null until setupStagesContent runs.
     */
    String stageName1;
    String stageName2;
    String stageName3;
    private TextView tvStageName;
    /**
     * Collected stage contents, one entry per view id; collecting again replaces entries in place
     * instead of appending.
     */
    private ArrayList<LessonContents> mChildContent;
    private Spinner spinQuarter;
    private LinearLayout nextButtonLayout;
    private Button previousButton, nextButton;
    /**
     * Until a chosen file is found on disk this points at no file, so its length is 0. The rubric
     * entry then sends empty content and no file part is uploaded.
     */
    private File mImportFile = new File(mFilePath);
    /**
     * Pane index: 0 is the overview, 1 to 3 are the stages.
     */
    private int currentStageView = 0;
    /**
     * One-based quarter from the spinner, kept as text; "1" until the user picks one.
     */
    String quarter = "1";
    /**
     * Process list of each stage, replaced by setupStagesContent and then inflated into the
     * matching pane.
     */
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage1 = new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage2 = new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage3 = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The template id arrives as text and is converted; a non-numeric id throws
        // NumberFormatException here.
        if (getArguments() != null && getArguments().containsKey("template")) {
            mTemplateID = Integer.valueOf(((Template) getArguments().getParcelable("template")).getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or wiring views, including a null container, is printed and
        // returns a null view.
        try {

            view = inflater.inflate(R.layout.lesson_planner_add_lesson_v2_1, container, false);
            // mcontext must be set before setupData and setupViews, because both use it.
            mcontext = container.getContext();
            // setupData starts the template request, and setupViews assigns the inflater and stage
            // panes that setupStagesContent needs when the request callback runs.
            setupData(savedInstanceState);
            setupViews();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        // The fragment receives the HTTP callbacks of this API object.
        mAPI = new LessonPlanAPI(mcontext, this);
        // Asynchronous fetch; the response is parsed in onHttpClientResponse and inflated in
        // onAfterExecute.
        mAPI.templateContent(this.mTemplateID);
        // Created here rather than at declaration, so each new view starts with no collected
        // content.
        mChildContent = new ArrayList<>();
        getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());

    }

    @Override
    protected void setupViews() {
        // Kept for inflateStages, which builds every stage row with it.
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));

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
        tvStageName.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        etTitle = (EditText) view.findViewById(R.id.etTitle);

        etSchoolName = (EditText) view.findViewById(R.id.etSchoolName);
        etSchoolAddress = (EditText) view.findViewById(R.id.etSchoolAddress);
        etGradeLevel = (EditText) view.findViewById(R.id.etGradeLevel);
        etUnit = (EditText) view.findViewById(R.id.etUnit);

        spinQuarter = (Spinner) view.findViewById(R.id.spinQuarter);

        etStart = (EditText) view.findViewById(R.id.etStart);
        etEnd = (EditText) view.findViewById(R.id.etEnd);

        btnOverView.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage1.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage2.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage3.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        etTitle.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        etSchoolAddress.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etGradeLevel.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etUnit.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etStart.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etEnd.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        TextView tvCourse = (TextView) view.findViewById(R.id.tvCourse);
        tvCourse.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        TextView tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
        tvSchoolName.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        TextView tvSchoolAddress = (TextView) view.findViewById(R.id.tvSchoolAddress);
        tvSchoolAddress.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        TextView tvGradeLevel = (TextView) view.findViewById(R.id.tvGradeLevel);
        tvGradeLevel.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        TextView tvUnit = (TextView) view.findViewById(R.id.tvUnit);
        tvUnit.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        TextView tvQuarter = (TextView) view.findViewById(R.id.tvQuarter);
        tvQuarter.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        TextView tvTimeFrame = (TextView) view.findViewById(R.id.tvTimeFrame);
        tvTimeFrame.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        // Lets the title wrap onto as many lines as needed instead of scrolling sideways.
        etTitle.setHorizontallyScrolling(false);
        etTitle.setMaxLines(Integer.MAX_VALUE);

        etSchoolName.setHorizontallyScrolling(false);
        etSchoolName.setMaxLines(Integer.MAX_VALUE);

        etSchoolAddress.setHorizontallyScrolling(false);
        etSchoolAddress.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setMinLines(2);

        btnSave = (Button) linearButton.findViewById(R.id.btnSave);
        btnCancel = (Button) linearButton.findViewById(R.id.btnCancel);

        btnSave.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnCancel.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        btnOverView.setOnClickListener(this);
        btnStage1.setOnClickListener(this);
        btnStage2.setOnClickListener(this);
        btnStage3.setOnClickListener(this);
        // Date fields open a picker dialog instead of taking typed text.
        etStart.setOnClickListener(this);
        etEnd.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Focus from keyboard navigation or from requestFocus also opens the picker, because it
        // routes to the same click handler.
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

        // The quarter names come from resources; the spinner position, not the label text, becomes
        // the stored quarter.
        String[] arraySpinner = getResources().getStringArray(R.array.quarter);

        LessonPlannerQuarterSpinner adapter = new LessonPlannerQuarterSpinner(this.mContext,
                R.layout.lessonplanner_quarter_spinner, arraySpinner);
        spinQuarter.setAdapter(adapter);
        spinQuarter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based, so the second item (position 1) stores quarter "2".
                int quarterInt = position + 1;

                quarter = String.valueOf(quarterInt);
                // Lets the adapter mark the chosen row.
                adapter.setSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nextButtonLayout = (LinearLayout) linearContainer.findViewById(R.id.linearPreviousNextView);
        previousButton = (Button) nextButtonLayout.findViewById(R.id.btnPrevious);
        nextButton = (Button) nextButtonLayout.findViewById(R.id.btnNext);

        // Starts on the overview: Next is visible and Previous is hidden, since nothing comes
        // before pane 0.
        nextButtonLayout.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        currentStageView = 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrevious:
                // Previous stops at the overview, pane 0.
                if (currentStageView > 0) {
                    currentStageView = currentStageView - 1;
                    changeStageView(currentStageView);
                }
                break;
            case R.id.btnNext:
                // On stage 3 the navigation bar is hidden, so Next only fires from panes 0 to 2. A
                // value of 4 would reach the default branch of changeStageView, which shows the
                // overview.
                if (currentStageView < 4) {
                    currentStageView = currentStageView + 1;
                    changeStageView(currentStageView);
                }
                break;
            case R.id.btnSave:
                // All three stages are collected before the request is built, so text typed since
                // the last tab switch is included.
                getContentStage1();
                getContentStage2();
                getContentStage3();
                createLessonPlan();
                break;
            case R.id.btnCancel:
                // Leaves through mHomeCallback without sending anything.
                mHomeCallback.goBack();
                break;
            case R.id.btnOverView:
                currentStageView = 0;
                changeStageView(currentStageView);
                break;
            case R.id.btnStage1:
                // changeStageView sets currentStageView itself, so Previous and Next continue from
                // the tab picked here.
                changeStageView(1);
                break;
            case R.id.btnStage2:
                changeStageView(2);
                break;
            case R.id.btnStage3:
                changeStageView(3);
                break;
            case R.id.etStart:
                showDateTimeDialog(etStart);
                break;
            case R.id.etEnd:
                showDateTimeDialog(etEnd);
                break;
            default:
                changeStageView(0);
                break;
        }
    }

    /**
     * Shows pane i, highlights its tab and updates the navigation bar; values other than 1 to 3
     * show the overview. Entering a stage also collects the stages before it, so earlier text is
     * kept in mChildContent while moving forward.
     */
    private void changeStageView(int i) {
        switch (i) {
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
                linearButton.setVisibility(View.GONE);

                // The loader view under the tab turns green on entry; no branch here clears it, so
                // visited tabs stay marked.
                View tab1overViewBottomLoader = view.findViewById(R.id.btnStage1Load);
                tab1overViewBottomLoader.setBackgroundColor(getResources().getColor(R.color.color_light_green));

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

                View tab2overViewBottomLoader = view.findViewById(R.id.btnStage2Load);
                tab2overViewBottomLoader.setBackgroundColor(getResources().getColor(R.color.color_light_green));

                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                // Saves stage 1 text when moving to stage 2.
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
                // Save and Cancel appear only on the last stage, which hides Previous and Next
                // instead.
                linearButton.setVisibility(View.VISIBLE);

                View tab3overViewBottomLoader = view.findViewById(R.id.btnStage3Load);
                tab3overViewBottomLoader.setBackgroundColor(getResources().getColor(R.color.color_light_green));

                nextButtonLayout.setVisibility(View.GONE);
                // Moving to stage 3 saves stages 1 and 2; stage 3 itself is collected only by
                // Save.
                getContentStage1();
                getContentStage2();
                break;
            default:
                currentStageView = 0;
                View tabOverviewBottomLoader = view.findViewById(R.id.btnOverviewLoad);
                tabOverviewBottomLoader.setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                showOverView();
                break;
        }
    }

    /**
     * Sets all four tabs to the unselected colours; each caller then highlights one tab.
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
     * Also used by createLessonPlan to bring a missing field into view.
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

    private void setupStagesContent() {
        // Each content list must hold at least three stages, or get throws. When mContent has
        // several entries, the last one's stages and names win.
        for (TemplateContents templateContents : mContent) {
            ArrayList<TemplateContents.TemplateContent> stageContents = templateContents.getContent();
            mStage1 = stageContents.get(0).getProcess();
            mStage2 = stageContents.get(1).getProcess();
            mStage3 = stageContents.get(2).getProcess();
            stageName1 = stageContents.get(0).getStageName();
            stageName2 = stageContents.get(1).getStageName();
            stageName3 = stageContents.get(2).getStageName();
        }
        // Rows are appended to the panes, not replacing any rows already there.
        inflateStages(mStage1, linearStage1);
        inflateStages(mStage2, linearStage2);
        inflateStages(mStage3, linearStage3);


    }

    //headers и EditText
    private void inflateStages(ArrayList<TemplateContents.TemplateContent.TemplateProcess> stage, final LinearLayout stageLayout) {
        // Adds one template row per process to stageLayout. File processes show the inner file
        // layout with a pick button; the others show the text layout with a header and an
        // EditText. The view id of the button or EditText is set to the process id, which the
        // collecting methods read back as the content key.
        for (final TemplateContents.TemplateContent.TemplateProcess templateProcess : stage) {

            if (templateProcess.getIsFile()) {
                View inflatedView = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);

                LinearLayout inflatedLayout1 = (LinearLayout) inflatedView.findViewById(R.id.linear1);
                LinearLayout inflatedLayout2 = (LinearLayout) inflatedView.findViewById(R.id.linear2);

                // Hiding linear1 makes the collecting loops skip this row's first child, since
                // they only read visible layouts.
                inflatedLayout1.setVisibility(View.GONE);
                inflatedLayout2.setVisibility(View.VISIBLE);


                TextView inflatedTextViewHeader = (TextView) inflatedLayout2.findViewById(R.id.tvIsFile);
                inflatedTextViewHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));

                tvpath = (TextView) inflatedView.findViewById(R.id.tvPath);
                tvpath.setTypeface(VibeFont.getBoldTypeFace(mcontext));

                Button inflatedButtonFile = (Button) inflatedView.findViewById(R.id.btnFile);
                inflatedButtonFile.setTypeface(VibeFont.getBoldTypeFace(mcontext));
                // The process id text must be numeric. The same id also becomes rubricfile_id, so
                // with several file processes the last one inflated is the one recorded.
                inflatedButtonFile.setId(Integer.valueOf(templateProcess.getLearningProcessStageId()));
                rubricfile_id = Integer.parseInt(templateProcess.getLearningProcessStageId());
                inflatedTextViewHeader.setText(templateProcess.getProcessName());


                stageLayout.addView(inflatedView);

                // Every file button opens the same chooser, and the result goes to the shared
                // tvpath and mImportFile.
                inflatedButtonFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile();
                    }
                });

            } else if (!templateProcess.getIsFile()) {
                View inflatedView2 = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);
                TextView inflatedTextViewHeader = (TextView) inflatedView2.findViewById(R.id.tv1);
                EditText inflatedEditTextDescription = (EditText) inflatedView2.findViewById(R.id.et1);

                inflatedTextViewHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));
                inflatedEditTextDescription.setTypeface(VibeFont.getBoldTypeFace(mcontext));
                // Same id scheme as the file button: the collecting methods read getId() as both
                // the entry id and lps_id.
                inflatedEditTextDescription.setId(Integer.valueOf(templateProcess.getLearningProcessStageId()));

                inflatedEditTextDescription.setHorizontallyScrolling(false);
                inflatedEditTextDescription.setMaxLines(Integer.MAX_VALUE);
                inflatedEditTextDescription.setMinLines(3);

                // The header is shown in upper case and then compared without regard to case. The
                // "STANDARD" and "Day 5" rows get a Done key on the soft keyboard instead of the
                // default action.
                inflatedTextViewHeader.setText(templateProcess.getProcessName().toUpperCase());
                if (inflatedTextViewHeader.getText().toString().equalsIgnoreCase("STANDARD")) {
                    inflatedEditTextDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else if (inflatedTextViewHeader.getText().toString().equalsIgnoreCase("Day 5")) {
                    inflatedEditTextDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                stageLayout.addView(inflatedView2);


            }
        }
    }

    //из LinearLayout c EditText
    private void getContentStage1() {
        // Reads each row's first inner layout (child 0 of the inflated row); file rows have it
        // hidden, and the visibility test in the loop condition skips them. Each EditText found
        // becomes a stage-1 entry whose id and lps_id are the view id. An entry with the same id
        // is replaced, so repeated collecting keeps one entry per process.
        Log.d("TEST", "[LessonPlanAdd] linearStage1.getChildCount()" + linearStage1.getChildCount());
        for (int i = 0; i < linearStage1.getChildCount(); i++) {
            LinearLayout layoutChild = (LinearLayout) linearStage1.getChildAt(i);
            layoutChild = (LinearLayout) layoutChild.getChildAt(0);

            for (int j = 0; layoutChild.getVisibility() == View.VISIBLE && j < layoutChild.getChildCount(); j++) {
                if (layoutChild.getChildAt(j) instanceof EditText) {
                    EditText inflatedEditTextDescription = (EditText) layoutChild.getChildAt(j);
                    LessonContents lessonContent = new LessonContents(inflatedEditTextDescription.getId(), 1, inflatedEditTextDescription.getId(), inflatedEditTextDescription.getText().toString(), false, null);

                    if (!hasContent(lessonContent)) {
                        mChildContent.add(lessonContent);
                    } else {
                        int index = getContentIndex(lessonContent);
                        mChildContent.set(index, lessonContent);
                    }
                }
            }
        }
    }

    //из LinearLayout c EditText и b1,b2
    private void getContentStage2() {
        // Collects the text part as getContentStage1 does, plus a rubric entry from each row's
        // second inner layout. The second loop has no visibility test, so any row whose child 1
        // holds a Button adds the rubric entry; all such entries share rubricfile_id and so merge
        // into one.
        Log.d("TEST", "[LessonPlanAdd] linearStage2.getChildCount()" + linearStage2.getChildCount());
        for (int i = 0; i < linearStage2.getChildCount(); i++) {

            LinearLayout layoutChild = (LinearLayout) linearStage2.getChildAt(i);

            LinearLayout linearbnt1 = (LinearLayout) layoutChild.getChildAt(0);
            LinearLayout linearbnt2 = (LinearLayout) layoutChild.getChildAt(1);


            for (int j = 0; linearbnt1.getVisibility() == View.VISIBLE && j < linearbnt1.getChildCount(); j++) {
                if (linearbnt1.getChildAt(j) instanceof EditText) {
                    EditText inflatedEditTextDescription = (EditText) linearbnt1.getChildAt(j);
                    LessonContents lessonContent = new LessonContents(inflatedEditTextDescription.getId(), 2, inflatedEditTextDescription.getId(), inflatedEditTextDescription.getText().toString(), false, null);

                    if (!hasContent(lessonContent)) {
                        mChildContent.add(lessonContent);
                    } else {
                        int index = getContentIndex(lessonContent);
                        mChildContent.set(index, lessonContent);
                    }
                }
            }

            for (int k = 0; k < linearbnt2.getChildCount(); k++) {
                if (linearbnt2.getChildAt(k) instanceof Button) {

                    // The content is "Rubric has file" when the picked file has bytes, and empty
                    // otherwise; the File object is stored in the entry as well.
                    LessonContents lessonContent_rubric = new LessonContents(rubricfile_id, 2, rubricfile_id, mImportFile.length() > 0 ? "Rubric has file" : "", true, mImportFile);

                    if (!hasContent(lessonContent_rubric)) {
                        mChildContent.add(lessonContent_rubric);
                    } else {
                        int index = getContentIndex(lessonContent_rubric);
                        mChildContent.set(index, lessonContent_rubric);
                    }
                }
            }
        }
    }


    //из LinearLayout c EditText
    private void getContentStage3() {
        // Same collecting as stage 1, tagged with stage number 3.
        Log.d("TEST", "[LessonPlanAdd] linearStage3.getChildCount()" + linearStage3.getChildCount());
        for (int i = 0; i < linearStage3.getChildCount(); i++) {

            LinearLayout layoutChild = (LinearLayout) linearStage3.getChildAt(i);
            layoutChild = (LinearLayout) layoutChild.getChildAt(0);

            for (int j = 0; layoutChild.getVisibility() == View.VISIBLE && j < layoutChild.getChildCount(); j++) {
                if (layoutChild.getChildAt(j) instanceof EditText) {
                    EditText inflatedEditTextDescription = (EditText) layoutChild.getChildAt(j);
                    LessonContents lessonContent = new LessonContents(inflatedEditTextDescription.getId(), 3, inflatedEditTextDescription.getId(), inflatedEditTextDescription.getText().toString(), false, null);

                    if (!hasContent(lessonContent)) {
                        mChildContent.add(lessonContent);
                    } else {
                        int index = getContentIndex(lessonContent);
                        mChildContent.set(index, lessonContent);
                    }
                }
            }
        }
    }

    private Boolean hasContent(LessonContents lessonContent) {
        // Linear search on getId() only; stage number and content play no part in the match.
        for (LessonContents lsn : mChildContent) {
            if (lsn.getId() == lessonContent.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when no id matches; callers only use it after hasContent has found a match.
     */
    private int getContentIndex(LessonContents lessonContent) {
        for (int i = 0; i < mChildContent.size(); i++) {
            if (mChildContent.get(i).getId() == lessonContent.getId()) {
                return i;
            }
        }

        return 0;
    }

    private void createLessonPlan() {
        // Checks the fields in screen order and stops at the first empty one. For example, with
        // the title filled and the school name empty, it shows the overview and a dialog naming
        // school name, and sends nothing. Text fields also raise the keyboard; the date fields do
        // not, because focusing them opens the picker.
        if (etTitle.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_title), etTitle);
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
        } else {
            JSONObject jObj = new JSONObject();
            try {
                // The profile's user id is text and is converted; a non-numeric value throws and
                // is caught below, so no request is sent.
                jObj.put("user_id", Integer.valueOf(mProfile.getUserID()));
                jObj.put("name", etTitle.getText().toString());
                // The course id comes from a static field on LessonPlanLessonList rather than from
                // this screen's arguments.
                jObj.put("course_id", LessonPlanLessonList.courseId);
                jObj.put("level", etGradeLevel.getText().toString());
                jObj.put("unit", etUnit.getText().toString());
                jObj.put("quarter", quarter);

                // showDateTimeDialog writes the dates in "MMMM dd, yyyy" with English month names,
                // the input pattern given here; the server receives "yyyy-MM-dd HH:mm:ss".
                jObj.put("start_date", VibeGUIUtility.changeDateFormat(etStart.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss"));
                jObj.put("end_date", VibeGUIUtility.changeDateFormat(etEnd.getText().toString(), "MMMM dd, yyyy", "yyyy-MM-dd HH:mm:ss"));

                jObj.put("school_name", etSchoolName.getText().toString());
                jObj.put("school_address", etSchoolAddress.getText().toString());

                JSONArray arObj = new JSONArray();
                JSONObject contentObj = null;
                Log.d("TEST", "[LessonPlanAdd] mChildContent.size()==>>> "+mChildContent.size());
                // Each collected entry becomes an object such as {"lps_id": 57, "content": "text
                // typed"}. The rubric entry carries its marker text, not the file.
                for (LessonContents contents : mChildContent) {
                    contentObj = new JSONObject();
                    contentObj.put("lps_id", contents.getLps_id());
                    contentObj.put("content", contents.getContent());
                    arObj.put(contentObj);
                }
                jObj.put("content", arObj);
                Log.d("TEST", "[LessonPlanAdd] content obj.toString==>>> "+jObj.toString());
                // Multipart fields: the JSON body as "content", the file process id, the template
                // id, and the file only when it has bytes.
                ArrayList<Uploader> uploaderList = new ArrayList<>();
                uploaderList.add(new Uploader(jObj.toString(), "content"));
                uploaderList.add(new Uploader(String.valueOf(rubricfile_id), "file_learning_process_stage_id"));
                uploaderList.add(new Uploader(String.valueOf(mTemplateID), "template_id"));
                if(mImportFile.length()>0){
                    uploaderList.add(new Uploader(mImportFile, "file"));
                }


                // When offline the user gets a dialog, the form stays filled and no request is
                // queued.
                if (VibeConnectionUtility.isOnline(mcontext)) {
                    mAPI.createPlan(uploaderList, this);

                } else {
                    VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_pls_check_internet_connection));
                }
            } catch (Exception e) {
                // JSON and number-conversion failures are only printed, so the save ends without a
                // message.
                e.printStackTrace();
            }
        }
    }


    //FILE

    private void openFile() {
        Intent chooseFile;
        // Generic chooser for any MIME type; the result returns to onActivityResult with
        // PICKFILE_RESULT_CODE.
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEST", "[LessonPlanAdd] onActivityResult" + requestCode + resultCode + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the previous file choice unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICKFILE_RESULT_CODE) {
                Uri pickedFile = data.getData();
                // getPath returns null or an empty string when it cannot resolve a path, and
                // isFileExist rejects both.
                mFilePath = getPath(pickedFile);

                boolean fileExist = isFileExist(mFilePath);

                // Only a path that exists on disk replaces mImportFile, so a picked item without a
                // file path is ignored without a message.
                if (fileExist) {
                    tvpath.setText(getString(R.string.label_file_path) + " " + mFilePath.toString());
                    mImportFile = new File(mFilePath.toString());
                    Log.d("TEST", "mImportFile: " + mImportFile);
                }
            }
        }
    }

    private boolean isFileExist(String filepath) {
        // A null or empty path counts as missing, so no File is built from it.
        if (filepath == null || filepath.isEmpty()) {
            return false;
        }
        return new File(filepath).exists();
    }

    // Resolves the file system path of a content uri through the content resolver
    private String getPath(Uri uri) {
        try {
            String imagePath = "";
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Queries the DATA column of the URI. A null cursor returns null, and any thrown
            // exception ends in the catch and returns an empty string.
            Cursor imageCursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
            if (imageCursor != null) {
                try {
                    int imageIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read.
                    imageCursor.moveToFirst();
                    imagePath = imageCursor.getString(imageIndex);
                } finally {
                    // Closing in finally releases the cursor even when the column is missing.
                    imageCursor.close();
                }
            } else {
                return null;
            }

            return imagePath;
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Dialog naming the missing field. OK closes it and moves focus to that field, which for a
     * date field opens its picker through the focus listener.
     */
    public void showMissingFields(String message, final EditText editText) {
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + message + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editText.requestFocus();
            }
        });
        dialog.show();
    }


    /**
     * Toggles rather than shows: if the keyboard is already up, this call hides it.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Date-only picker. The time picker is hidden, and although the current hour and minute still
     * go into the calendar, the saved text holds only the date.
     */
    private void showDateTimeDialog(final EditText et) {
        View dialogView = View.inflate(mcontext, R.layout.date_time_picker, null);

        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText("Set " + et.getHint());
        dialog.setBody(dialogView);

        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        dialog.setPositiveBtn(mcontext.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a calendar in the device time zone from the picked values; the month is
                // zero-based here, as in DatePicker.
                Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                Long time = calendar.getTimeInMillis();

                // English month names keep the text parseable by the "MMMM dd, yyyy" pattern that
                // createLessonPlan converts from.
                String timeString = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);

                et.setText(timeString);
                dialog.dismiss();

                // Moves focus to whichever date is still empty; start is checked last, so it wins
                // when both are empty. The focus listener then opens that field's picker, so
                // setting the start while the end is empty leads straight to the end picker.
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
    public void onAfterExecute(int requestCode) {
        // Template request finished: hides loading and inflates the stages from whatever mContent
        // holds, which onHttpClientResponse fills.
        if (requestCode == LessonPlanAPI.TEMPLATE_CONTENT) {
            mHomeCallback.onLoadingFinished();
            setupStagesContent();
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Shown for every request code.
        mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception ex) {
        Log.d("TEST", "[LessonPlanAdd] onHttpClientErrorException");
        ex.printStackTrace();
        // Only clears the loading indicator; mContent is not changed.
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        Log.d("TEST", "[LessonPlanAdd] onHttpClientResponse");
        mHomeCallback.onLoadingFinished();
        // Only the template response is parsed here; the create upload reports through
        // uploadResponse instead.
        if (requestCode == LessonPlanAPI.TEMPLATE_CONTENT) {
            try {
                // A parse failure leaves mContent as it was. With the initial empty list,
                // setupStagesContent then inflates no rows.
                mContent = mParser.getTemplateContent(response);
                Log.d("TEST", "mContent.size: " + mContent.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAfterUpload() {
        Log.d("TEST", "[LessonPlanAdd] onAfterUpload");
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
        // The form stays filled, so Save can be pressed again.
        VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
    }

    @Override
    public void onUploadProgress(int progress) {
        // Replaces the progress dialog text on each call, ending in the percentage; uploadResponse
        // and onErrorUpload hide it.
        VibeGUIUtility.showProgressDialog(mcontext, getString(R.string.label_saving_in_progress) + progress + "%");
    }

    @Override
    public void uploadResponse(String filePathAndResponse) {
        try {

            Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + filePathAndResponse);
            VibeGUIUtility.hideProgressDialog(mcontext);
            // Success is decided by the text containing "SUCCESS". The response must then parse
            // and hold a "records" object; otherwise the JSONException is caught and neither the
            // dialog nor the navigation happens.
            if(filePathAndResponse.toString().contains("SUCCESS")){
                new JSONObject(filePathAndResponse).getJSONObject("records");
                VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getResources().getString(R.string.label_lesson_success_created));
                mHomeCallback.goBackTo(2);
            }else{
                VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
