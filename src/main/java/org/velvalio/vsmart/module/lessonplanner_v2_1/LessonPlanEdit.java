/*
 * Edits an existing lesson plan in a fragment. The plan passed in the arguments fills an overview
 * form, and two requests fetch the template and the saved plan; their replies build one view row
 * per template process in three stage panels and fill those rows with saved values. Tabs and
 * previous/next buttons switch between the overview and the stages, and moving forward copies
 * typed stage text into mChildContent. Update validates the overview, builds a JSON body from the
 * overview fields and every collected entry, and sends it, with an upload of a picked file first
 * when there is one. The pendingSaves counter is shared by the HTTP and upload callbacks and
 * decides when to report success and go back.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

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
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as its own click listener, HTTP callback and upload callback, so the request ids in
 * onHttpClientResponse and the upload methods are the only routes by which server replies reach
 * this screen.
 */
public class LessonPlanEdit extends VSmartModule implements View.OnClickListener, HttpClientInterface,IUploader {

    public static final String KEY 	= "FragEditLesson_key";
    public static String Tag 		= "FragEditLesson_Tag";

    private LessonPlanParser mParser;
    ArrayList<TemplateContents>mContent;
    /**
     * The plan handed in through the "lesson_plan" argument; it supplies the template and lesson
     * ids and the overview values shown by inflateData.
     */
    private VsmartLessonplanAll.Lessonplans mLesson;
    private LessonPlanAPI mAPI;
    /**
     * Stage entries collected from the stage panels, keyed by view id through hasContent and
     * getContentIndex, and serialised into the "content" array on update.
     */
    private ArrayList<LessonContents> mChildContent;
    private VibeVSmartProfile mProfile;
    private LinearLayout linearContainer,linearOverview,linearStage1,linearStage2,linearStage3,linearButton,nextButtonLayout;
    private Button btnOverView,btnStage1,btnStage2,btnStage3,btnSave,btnCancel,nextButton,previousButton;
    private EditText etTitle,etSchoolName,etSchoolAddress,etGradeLevel,etUnit,etStart,etEnd;
    private TextView tvHeader,tvStageName;
    private Context mcontext;
    private LayoutInflater inflater;
    private Spinner spinQuarter;
    /**
     * Both stay 0 when no "lesson_plan" argument is given, and the two requests in setupData are
     * then sent with id 0.
     */
    private int mTemplateID,mLessonID;

    private static final int PICKFILE_RESULT_CODE = 1134;
    private TextView tvpath;
    private View view;
    /**
     * Empty until a file is picked, so mImportFile starts as a File on an empty path, whose
     * length() is 0, and no file upload is sent until onActivityResult replaces it.
     */
    private String mFilePath="";
    private File mImportFile=new File(mFilePath);
    private ArrayList<VsmartLessonplanCreated> mLessonPlan;          //created lesson plan retrieved by ID
    /**
     * currentStageView runs from 0 (overview) to 3. rubricfile_id holds the stage id of the last
     * file row built by inflateStages. rubricfile_idupdate holds the content id of the saved
     * process whose name matched a file row, and the upload is sent against it.
     */
    private int currentStageView=0,rubricfile_id,rubricfile_idupdate;
    /**
     * Number of save replies still expected: 1 for the plan update alone, or 2 when a file upload
     * is also sent.
     */
    private int pendingSaves;
    /**
     * Quarter as a 1-based string, kept in step with the spinner by its listener; it defaults to
     * "1" until a selection fires.
     */
    String quarter="1",stageName1,stageName2,stageName3;

    /**
     * Template processes for each stage, filled by setupStagesContent; they start empty so
     * inflateStages has a list to loop over even if no template arrives.
     */
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage1=new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage2=new ArrayList<>();
    ArrayList<TemplateContents.TemplateContent.TemplateProcess> mStage3=new ArrayList<>();
    /**
     * Saved processes for stages 1 to 3, matched by stage id "1", "2" and "3"; they start empty,
     * which leaves every row blank when the saved plan has no such stage.
     */
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess1=new ArrayList<>();
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess2=new ArrayList<>();
    ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mLessonProcess3=new ArrayList<>();

    public LessonPlanEdit(){
        mParser=new LessonPlanParser();
        mContent=new ArrayList<>();
        mLessonPlan=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On any exception during inflation or setup, the stack trace is printed and null is
        // returned, so the fragment shows no view.
        try {
            view	= inflater.inflate(R.layout.lesson_planner_add_lesson_v2_1, container, false);
            // mcontext must be set before setupData, because LessonPlanAPI is built with it there
            // and setupViews uses it for fonts and inflation.
            mcontext = container.getContext();

            // get variables from the arguments
            setupData(savedInstanceState);

            // Initialize views and setup event listeners
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // get lesson_plan passed in the arguments
        if(getArguments() != null && getArguments().containsKey("lesson_plan")) {
            mLesson = getArguments().getParcelable("lesson_plan");
            // Both ids arrive as strings and are parsed here; a non-numeric id throws
            // NumberFormatException, which onCreateView catches.
            mTemplateID= Integer.valueOf(mLesson.getTemplateId());
            mLessonID= Integer.valueOf(mLesson.getId());
        }

        mProfile    = new VibeVSmartProfile(getActivity().getApplicationContext());

        mAPI = new LessonPlanAPI(mcontext, this);
        // The template request and the saved-plan request are sent one after the other and
        // answered asynchronously. setupStagesContent, which runs when GET_PLAN_BY_ID completes,
        // reads mContent, so the template reply needs to be parsed by then for the stage panels to
        // get rows.
        mAPI.templateContent(mTemplateID);

        mChildContent = new ArrayList<>();

        mAPI.lessonPlanByID(mLessonID); //to retrieve created lesson plan

    }

    @Override
    protected void setupViews() {
        inflater         = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tvHeader         = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        tvHeader.setText("Edit Lesson");
        btnOverView      = (Button)view.findViewById(R.id.btnOverView);     //tabs header
        btnStage1        = (Button)view.findViewById(R.id.btnStage1);
        btnStage2        = (Button)view.findViewById(R.id.btnStage2);
        btnStage3        = (Button)view.findViewById(R.id.btnStage3);
        btnOverView.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage1.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage2.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnStage3.setTypeface(VibeFont.getBoldTypeFace(mcontext));


        linearContainer  = (LinearLayout)view.findViewById(R.id.linearContainer);            //body
        linearOverview   = (LinearLayout)linearContainer.findViewById(R.id.linearOverview);   //overview
        linearStage1     = (LinearLayout)linearContainer.findViewById(R.id.linearStage1);     //stage 1
        linearStage2     = (LinearLayout)linearContainer.findViewById(R.id.linearStage2);     //stage 2
        linearStage3     = (LinearLayout)linearContainer.findViewById(R.id.linearStage3);     //stage 3
        linearButton     = (LinearLayout)linearContainer.findViewById(R.id.linearButton);     //save,cancel
        tvStageName      = (TextView)linearContainer.findViewById(R.id.tvStageName);
        tvStageName.setTypeface(VibeFont.getBoldTypeFace(mcontext));


        //overview
        etTitle          = (EditText)view.findViewById(R.id.etTitle);
        etSchoolName     = (EditText)view.findViewById(R.id.etSchoolName);
        etSchoolAddress  = (EditText)view.findViewById(R.id.etSchoolAddress);
        etGradeLevel     = (EditText)view.findViewById(R.id.etGradeLevel);
        etUnit           = (EditText)view.findViewById(R.id.etUnit);
        spinQuarter      = (Spinner) view.findViewById(R.id.spinQuarter);
        etStart          = (EditText)view.findViewById(R.id.etStart);
        etEnd            = (EditText)view.findViewById(R.id.etEnd);
        etTitle.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etSchoolName.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etSchoolAddress.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etGradeLevel.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etUnit.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etStart.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        etEnd.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        etTitle.setHorizontallyScrolling(false);
        etTitle.setMaxLines(Integer.MAX_VALUE);
        etSchoolName.setHorizontallyScrolling(false);
        etSchoolName.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setHorizontallyScrolling(false);
        etSchoolAddress.setMaxLines(Integer.MAX_VALUE);
        etSchoolAddress.setMinLines(2);


        btnSave          = (Button)linearButton.findViewById(R.id.btnSave);           //save
        btnSave.setText("Update");
        btnCancel        = (Button)linearButton.findViewById(R.id.btnCancel);         //cancel
        btnSave.setTypeface(VibeFont.getBoldTypeFace(mcontext));
        btnCancel.setTypeface(VibeFont.getBoldTypeFace(mcontext));

        //set listeners
        btnOverView.setOnClickListener(this);
        btnStage1.setOnClickListener(this);
        btnStage2.setOnClickListener(this);
        btnStage3.setOnClickListener(this);
        etStart.setOnClickListener(this);
        etEnd.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Focusing either date field by keyboard or by requestFocus simulates a click, which
        // onClick turns into the date picker dialog, so the date fields are never typed into.
        etStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etStart.performClick();
                }
            }
        });

        etEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    etEnd.performClick();
                }
            }
        });

        //spinner
        String[]status_arr = getResources().getStringArray(R.array.quarter);
        // Position 0 of the quarter array maps to quarter "1": for example, selecting position 2
        // sets quarter to "3".
        ArrayAdapter statusadapter = new ArrayAdapter(mcontext, android.R.layout.simple_spinner_dropdown_item,status_arr);
        spinQuarter.setAdapter(statusadapter);
        spinQuarter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                quarter = String.valueOf(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // set values of the passed lesson plan to editfields
        if (mLesson != null) {
            // Runs after the spinner listener is attached, so the selection made in inflateData
            // also sets quarter from the saved plan.
            inflateData();
        }

        //footer
        nextButtonLayout = (LinearLayout)linearContainer.findViewById(R.id.linearPreviousNextView);
        previousButton   = (Button)nextButtonLayout.findViewById(R.id.btnPrevious);                   //prev
        nextButton       = (Button) nextButtonLayout.findViewById(R.id.btnNext);                      //next
        nextButtonLayout.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The screen starts on the overview with only Next visible; Previous stays hidden until a
        // stage is shown.
        currentStageView=0;


    }

    /**
     * Copies the passed plan into the overview fields. Quarter "2" selects spinner position 1.
     * Dates are stored as "yyyy-MM-dd HH:mm:ss" and shown as "MMMM dd, yyyy", so the time part is
     * dropped from the display and updateLessonPlan rebuilds it as midnight.
     */
    private void inflateData() {
        etTitle.setText(mLesson.getName());
        etSchoolName.setText(mLesson.getSchoolName());
        etSchoolAddress.setText(mLesson.getSchoolAddress());
        etGradeLevel.setText(mLesson.getLevel());
        etUnit.setText(mLesson.getUnit());
        spinQuarter.setSelection(Integer.valueOf(mLesson.getQuarter())-1);
        etStart.setText(VibeGUIUtility.changeDateFormat(mLesson.getStartDate(),"yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
        etEnd.setText(VibeGUIUtility.changeDateFormat(mLesson.getEndDate(),"yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy"));
    }

    private String formatStringDate(String date) {
        Date d = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        return sdf.format(d);
    }

    @Override
    public void onClick(View view) {
        // The tab buttons jump straight to a stage, while Previous and Next move by one from
        // currentStageView; changeStageView writes currentStageView back in every case.
        switch (view.getId()) {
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
            case R.id.btnPrevious:
                if (currentStageView > 0) {
                    currentStageView = currentStageView - 1;
                    changeStageView(currentStageView);
                }
                break;
            case R.id.btnNext:
                // Next can only be pressed on views 0 to 2, because changeStageView hides the
                // previous/next bar on stage 3, so currentStageView reaches at most 3 this way.
                if (currentStageView < 4) {
                    currentStageView = currentStageView + 1;
                    changeStageView(currentStageView);
                }
                break;
            case R.id.btnSave:
                // All three stages are collected again before updating, so text typed on the
                // current stage is included even if the user never left it.
                getContentStage1();
                getContentStage2();
                getContentStage3();
                updateLessonPlan();
                break;
            case R.id.btnCancel:
                mHomeCallback.goBack();
                break;
            case R.id.etStart:
                showDateTimeDialog(etStart);
                break;
            case R.id.etEnd:
                showDateTimeDialog(etEnd);
                break;
            default:
                // Any other registered view falls back to the overview.
                changeStageView(0);
                break;
        }
    }

    /**
     * Shows one panel and highlights its tab. Key 1, 2 or 3 picks a stage and anything else picks
     * the overview. The matching load indicator turns light green and nothing here turns it back,
     * so it marks stages already visited.
     */
    private void changeStageView(int key) {
        switch (key) {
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

                view.findViewById(R.id.btnStage1Load).setBackgroundColor(getResources().getColor(R.color.color_light_green));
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

                view.findViewById(R.id.btnStage2Load).setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                // Entering stage 2 collects stage 1's text, and entering stage 3 collects stages 1
                // and 2, so moving forward keeps mChildContent up to date with earlier panels.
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
                // Only stage 3 shows Update and Cancel, and it hides the previous/next bar, so the
                // user returns from there by tapping a tab.
                linearButton.setVisibility(View.VISIBLE);

                view.findViewById(R.id.btnStage3Load).setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.GONE);
                getContentStage1();
                getContentStage2();

                break;
            default:
                currentStageView = 0;
                view.findViewById(R.id.btnOverviewLoad).setBackgroundColor(getResources().getColor(R.color.color_light_green));
                nextButtonLayout.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                showOverView();
                break;
        }
    }

    /**
     * Paints all four tabs as unselected (white text on blue); callers then repaint the chosen tab
     * black on white.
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
     * The first three entries of each template's content are read as stages 1 to 3, so a template
     * with fewer than three throws IndexOutOfBoundsException; with several templates the last one
     * wins. Saved processes are matched by stage id string, then each stage panel is built.
     */
    private void setupStagesContent() {
        for(TemplateContents mtemp: mContent) {
            ArrayList<TemplateContents.TemplateContent> mTemplate=mtemp.getContent();

            mStage1=mTemplate.get(0).getProcess();
            mStage2=mTemplate.get(1).getProcess();
            mStage3=mTemplate.get(2).getProcess();

            stageName1=mTemplate.get(0).getStageName();
            stageName2=mTemplate.get(1).getStageName();
            stageName3=mTemplate.get(2).getStageName();
        }

        for (VsmartLessonplanCreated mCreated:mLessonPlan){
            for (VsmartLessonplanCreated.LessonplanContent mlPlan:mCreated.getContent()) {
                if (mlPlan.getStageId().equalsIgnoreCase("1")) {
                    mLessonProcess1=mlPlan.getProcess();
                }
                if (mlPlan.getStageId().equalsIgnoreCase("2")) {
                    mLessonProcess2=mlPlan.getProcess();
                }
                if (mlPlan.getStageId().equalsIgnoreCase("3")) {
                    mLessonProcess3=mlPlan.getProcess();
                }
            }
        }

        // Rows are appended to the panels, so calling this twice would add every row a second
        // time.
        inflateStages(mStage1,linearStage1,mLessonProcess1);
        inflateStages(mStage2,linearStage2,mLessonProcess2);
        inflateStages(mStage3,linearStage3,mLessonProcess3);
    }

    /**
     * Adds one inflated row per template process to lin. File processes show a header, path label
     * and Browse button. Text processes show an uppercased header and a multi-line EditText. Each
     * row is pre-filled from the saved process whose learning-process name equals the header,
     * ignoring case.
     */
    private void inflateStages(ArrayList<TemplateContents.TemplateContent.TemplateProcess> mTemp,LinearLayout lin,ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> mPlanProcess){
        for (TemplateContents.TemplateContent.TemplateProcess mProcess: mTemp)
        {
            if (mProcess.getIsFile()) {
                View contentLayout = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);
                LinearLayout linear1 = (LinearLayout) contentLayout.findViewById(R.id.linear1);
                LinearLayout linear2 = (LinearLayout) contentLayout.findViewById(R.id.linear2);

                linear1.setVisibility(View.GONE);
                linear2.setVisibility(View.VISIBLE);
                TextView tvHeader = (TextView) linear2.findViewById(R.id.tvIsFile);    // lesson contents title Ex: materials
                tvHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));

                // tvpath is a field reassigned per file row, so onActivityResult writes the picked
                // path into the label of the last file row built.
                tvpath = (TextView) contentLayout.findViewById(R.id.tvPath);              //file path label
                tvpath.setTypeface(VibeFont.getBoldTypeFace(mcontext));

                final Button btnBrowse = (Button) contentLayout.findViewById(R.id.btnBrowse);   //Browsing file
                btnBrowse.setTypeface(VibeFont.getBoldTypeFace(mcontext));
                // The Browse button and the text fields take the process's stage id as their view
                // id, and the getContentStage methods read these ids back as the entry keys.
                btnBrowse.setId(Integer.valueOf(mProcess.getLearningProcessStageId()));

                // Overwritten for every file row, so after all stages are built it holds the stage
                // id of the last file process inflated.
                rubricfile_id=Integer.parseInt(mProcess.getLearningProcessStageId());
                tvHeader.setText(mProcess.getProcessName());                    // set stage contents title ex: Writing Criteria,Rubrics.

                lin.addView(contentLayout);

                btnBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFile();
                    }
                });
                for (VsmartLessonplanCreated.LessonplanContent.LessonplanProcess mCProcess: mPlanProcess) {         //set saved process values
                    if (tvHeader.getText().toString().equalsIgnoreCase(mCProcess.getLearningProcessName())) {
                        // Set from the saved process matching this row; updateFile uploads
                        // against that id.
                        rubricfile_idupdate=Integer.valueOf(mCProcess.getLearningContentId());
                        // A saved file name of the literal text "null" shows the bare "File Path:"
                        // label instead.
                        tvpath.setText(mCProcess.getOrigFilename().equalsIgnoreCase("null")?"File Path:":mCProcess.getOrigFilename());
                    }

                }
            } else if (!mProcess.getIsFile()) {
                    View contentLayout = inflater.inflate(R.layout.lesson_planner_add_lesson_template, null);
                    TextView tvHeader = (TextView) contentLayout.findViewById(R.id.tv1);    // lesson contents title Ex: materials
                    tvHeader.setTypeface(VibeFont.getBoldTypeFace(mcontext));

                    EditText etContent = (EditText) contentLayout.findViewById(R.id.et1); // - add lesson contents.
                    etContent.setTypeface(VibeFont.getBoldTypeFace(mcontext));
                    etContent.setId(Integer.valueOf(mProcess.getLearningProcessStageId()));

                    etContent.setHorizontallyScrolling(false);
                    etContent.setMaxLines(Integer.MAX_VALUE);
                    etContent.setMinLines(3);
                    // Header text is uppercased, but the matching below ignores case, so a saved
                    // name such as "Standard" still fills the "STANDARD" row.
                    tvHeader.setText(mProcess.getProcessName().toUpperCase());                    // set stage contents title ex: Writing Criteria,Rubrics.
                // The "STANDARD" and "Day 5" fields get a Done action on the keyboard; other
                // fields keep their default action.
                if(tvHeader.getText().toString().equalsIgnoreCase("STANDARD")){
                    etContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }else if(tvHeader.getText().toString().equalsIgnoreCase("Day 5")){
                    etContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                    for (VsmartLessonplanCreated.LessonplanContent.LessonplanProcess mCProcess: mPlanProcess) {         //set saved process values
                        if (tvHeader.getText().toString().equalsIgnoreCase(mCProcess.getLearningProcessName())) {
                            etContent.setText(mCProcess.getContent());
                        }
                    }

                lin.addView(contentLayout);

            }
        }
    }

    /**
     * Each child of linearStage1 is an inflated row whose child 0 holds the EditText. Rows whose
     * container is hidden, which happens in file rows, are skipped. The EditText's id, set from
     * the process stage id in inflateStages, is passed as both id arguments, so an entry already
     * collected with that id is replaced rather than added twice.
     */
    private void getContentStage1() {
        Log.d("TEST","linearStage1.getChildCount()"+linearStage1.getChildCount());
        for(int x = 0;x<linearStage1.getChildCount();x++) {
            LinearLayout linearContenttag = (LinearLayout) linearStage1.getChildAt(x);
            LinearLayout linearContent = (LinearLayout) linearContenttag.getChildAt(0);

            for (int y=0; y<linearContent.getChildCount(); y++){
                if( linearContent.getChildAt(y) instanceof EditText && linearContent.getVisibility() == View.VISIBLE ) {
                    EditText etContent = (EditText) linearContent.getChildAt(y);
                    LessonContents item = new LessonContents(etContent.getId(), 1,  etContent.getId(), etContent.getText().toString(),false,null);
                    if(!hasContent(item)) {
                        mChildContent.add(item);
                    } else {
                        int index = getContentIndex(item);
                        mChildContent.set(index,item);
                    }
                }
            }
        }
    }

    /**
     * Collects text as stage 1 does, and also reads child 1 of each row for Buttons. Each Button
     * found yields an entry keyed by rubricfile_id, with content "Rubric has file" when
     * mImportFile is non-empty and "" otherwise. Since they share one key, all such entries
     * collapse into a single item.
     */
    private void getContentStage2() {
        Log.d("TEST","[LessonPlanEdit] getContentStage2() linearStage2.getChildCount()"+linearStage2.getChildCount());
        for(int x = 0;x<linearStage2.getChildCount() ;x++) {
            LinearLayout linearContenttag = (LinearLayout) linearStage2.getChildAt(x);
            LinearLayout linearContent = (LinearLayout) linearContenttag.getChildAt(0);
            LinearLayout linearContentbtn = (LinearLayout) linearContenttag.getChildAt(1);

            for (int y=0; y<linearContent.getChildCount(); y++){                            //edittext
                if( linearContent.getChildAt(y) instanceof EditText && linearContent.getVisibility() == View.VISIBLE ) {
                    EditText etContent = (EditText) linearContent.getChildAt(y);
                    LessonContents item = new LessonContents(etContent.getId(), 2,  etContent.getId(), etContent.getText().toString(), false, null);

                    if(!hasContent(item)) {
                        mChildContent.add(item);
                    } else {
                        int index = getContentIndex(item);
                        mChildContent.set(index,item);
                    }
                }
            }
            for (int y=0; y<linearContentbtn.getChildCount(); y++){                  //button
                if( linearContentbtn.getChildAt(y) instanceof Button ) {
                    LessonContents item = new LessonContents(rubricfile_id, 2,  rubricfile_id, mImportFile.length()>0?"Rubric has file":"", true,mImportFile);

                    if(!hasContent(item)) {
                        mChildContent.add(item);
                    } else {
                        int index = getContentIndex(item);
                        mChildContent.set(index,item);
                    }
                }
            }
        }
    }

    /**
     * Same walk as getContentStage1 for the stage 3 panel, tagging entries with stage 3; because
     * keys are view ids alone, an id already collected from another stage is overwritten.
     */
    private void getContentStage3() {
        Log.d("TEST","[LessonPlanEdit] getContentStage3() linearStage3.getChildCount()"+linearStage3.getChildCount());
        for(int x = 0;x<linearStage3.getChildCount();x++) {
            LinearLayout linearContenttag = (LinearLayout) linearStage3.getChildAt(x);
            LinearLayout linearContent = (LinearLayout) linearContenttag.getChildAt(0);

            for (int y=0; y<linearContent.getChildCount(); y++){
                if( linearContent.getChildAt(y) instanceof EditText && linearContent.getVisibility() == View.VISIBLE ) {
                    EditText etContent = (EditText) linearContent.getChildAt(y);
                    LessonContents item = new LessonContents(etContent.getId(), 3,  etContent.getId(), etContent.getText().toString(),false,null);
                    if(!hasContent(item)) {
                        mChildContent.add(item);
                    } else {
                        int index = getContentIndex(item);
                        mChildContent.set(index,item);
                    }
                }
            }
        }

    }

    /**
     * Linear scan matching on getId only; stage number and content are ignored.
     */
    private Boolean hasContent(LessonContents item) {
        for(LessonContents el : mChildContent) {
            if (el.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first entry with the same id. Its 0 fallback is only reached if
     * no match exists, and callers call it only after hasContent returned true.
     */
    private int getContentIndex(LessonContents item) {
        int i = 0;
        for(LessonContents el : mChildContent) {
            if (el.getId() == item.getId()) {
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * Checks the overview fields in form order and stops at the first empty one, showing the
     * overview and a missing-field dialog. Text fields also get the keyboard; the two date fields
     * do not, since focusing them opens the date picker through their focus listeners.
     */
    private void updateLessonPlan() {     //update
        if(etTitle.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_title),etTitle);
            showSoftKeyboard();
        } else if(etSchoolName.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_name),etSchoolName);
            showSoftKeyboard();
        } else if(etSchoolAddress.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_school_address),etSchoolAddress);
            showSoftKeyboard();
        } else if(etGradeLevel.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_grade_level),etGradeLevel);
            showSoftKeyboard();
        } else if(etUnit.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_unit),etUnit);
            showSoftKeyboard();
        } else if(etStart.getText().toString().isEmpty()) {
            showOverView();
            // Closing the dialog calls requestFocus on etStart, which fires its focus listener and
            // opens the date picker for it.
            showMissingFields(getString(R.string.label_time_frame_start),etStart);
        } else if(etEnd.getText().toString().isEmpty()) {
            showOverView();
            showMissingFields(getString(R.string.label_time_frame_end),etEnd);
        }
        else {
            JSONObject o = new JSONObject();
            try {
                o.put("name", etTitle.getText().toString());
                o.put("level", etGradeLevel.getText().toString());
                // Unit must parse as an int. Otherwise NumberFormatException is caught below,
                // reported as a failed edit, and nothing is sent.
                o.put("unit", Integer.parseInt(etUnit.getText().toString()));
                // quarter comes from the spinner listener as a string such as "3", so it is sent
                // as a string while unit is sent as a number.
                o.put("quarter",quarter);

                // Reverses the display format, so a date shown as "MMMM dd, yyyy" is sent with
                // time 00:00:00.
                String stime = VibeGUIUtility.changeDateFormat(etStart.getText().toString(), "MMMM dd, yyyy",
                        "yyyy-MM-dd HH:mm:ss");
                String etime = VibeGUIUtility.changeDateFormat(etEnd.getText().toString(), "MMMM dd, yyyy",
                        "yyyy-MM-dd HH:mm:ss");

                o.put("start_date", stime);
                o.put("end_date", etime);
                o.put("school_name", etSchoolName.getText().toString());
                o.put("school_address", etSchoolAddress.getText().toString());



                JSONArray content = new JSONArray();
                Log.d("TEST","mChildContent.size()==>>> "+mChildContent.size());
                // Every collected entry is sent, including the single file entry and blank text,
                // as an lps_id and content pair.
                for (LessonContents mC: mChildContent){
                    JSONObject ob = new JSONObject();
                    ob.put("lps_id", mC.getLps_id());
                    ob.put("content", mC.getContent());
                    content.put(ob);

                }
                o.put("content", content);
                Log.d("TEST","content obj.toString==>>> "+o.toString());
                ArrayList<Uploader> data = new ArrayList<>();
                // The whole JSON body is sent as one upload part named "content".
                data.add(new Uploader(o.toString(), "content"));

                // A nonzero-length file goes in its own upload, sent before the plan update. Both
                // run asynchronously, and the success dialog shows and goes back once every sent
                // request has succeeded.
                pendingSaves = 1;
                if(mImportFile.length()>0){
                    ArrayList<Uploader> data_file = new ArrayList<>();
                    data_file.add(new Uploader(mImportFile, "file"));
                    if(VibeConnectionUtility.isOnline(mcontext)) {
                        pendingSaves = 2;
                        mAPI.updateFile(data_file,this,rubricfile_idupdate);
                    }
                }

                // When offline, neither request is sent; pendingSaves is left at 1 and only the
                // connection dialog is shown.
                if (VibeConnectionUtility.isOnline(mcontext))
                    mAPI.updatePlan(data,this,mLessonID);
                else
                    VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_pls_check_internet_connection));
            } catch (Exception ex) {
                ex.printStackTrace();
                VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_failed));
            }

        }
    }

    //attaching file here
    private void openFile() {
        // Lets the user pick any MIME type; the result comes back to onActivityResult with
        // PICKFILE_RESULT_CODE.
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKFILE_RESULT_CODE:
                    // getPath returns null when the query gives no cursor and "" on any failure;
                    // isFileExist rejects both, so the label and mImportFile stay unchanged when
                    // no readable path is found.
                    mFilePath = getPath(data.getData());
                    if(isFileExist(mFilePath)){
                        tvpath.setText(getString(R.string.label_file_path)+" " + mFilePath.toString());
                        // Only a file that exists on disk becomes mImportFile, and a file of zero
                        // length still counts as no file in updateLessonPlan.
                        mImportFile = new File(mFilePath.toString());
                    }
                    break;
            }
        }
    }

    private boolean isFileExist(String filePath) {      //checking if exist
        // Null and empty paths return false without touching the file system.
        boolean exist = (filePath!= null && !filePath.isEmpty())?new File(filePath).exists():false;
        return exist;
    }

    // resolve the file path of the picked uri
    private String getPath(Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }
    /**
     * The OK handler moves focus to the missing field. For the date fields, that focus change
     * opens the date picker.
     */
    public void showMissingFields(String field,final EditText editText) {          //warning for missing fields
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out)+" "+field+" "+getString(R.string.label_field));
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
     * SHOW_FORCED toggles the soft keyboard; the null check covers a missing input method service.
     */
    public void showSoftKeyboard() {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (m != null)
            m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    // Show date picker
    private void showDateTimeDialog(final EditText etDate) {
        View body = View.inflate(mcontext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText("Set "+etDate.getHint());
        dialog.setBody(body);
        final DatePicker datePicker = (DatePicker) body.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) body.findViewById(R.id.time_picker);
        // The time picker is hidden but still seeded, so the saved calendar carries the current
        // hour and minute, which the date-only format then drops.
        timePicker.setVisibility(View.GONE);
        datePicker.setCalendarViewShown(false);

        String dateString = etDate.getText().toString();
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        if(!dateString.isEmpty()) {
            try {
                c.setTime(df.parse(dateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        dialog.setPositiveBtn(mcontext.getString(R.string.button_save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        GregorianCalendar calendar = new GregorianCalendar(
                                datePicker.getYear(), datePicker.getMonth(), datePicker
                                .getDayOfMonth(), timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());

                        long startTime = calendar.getTimeInMillis();

                        SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

                        String date = df
                                .format(new Date(startTime));

                        etDate.setText(date);

                        dialog.dismiss();

                        // After a save, focus goes to an empty end field, then to an empty start
                        // field; the last request wins. Through the focus listeners this opens the
                        // next picker. For example, saving a start date while the end is empty
                        // opens the end picker.
                        if(etEnd.getText().toString().isEmpty())
                            etEnd.requestFocus();

                        if(etStart.getText().toString().isEmpty())
                            etStart.requestFocus();
                    }
                });

        dialog.setNegativeBtn(mcontext.getString(R.string.button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

        dialog.show();

    }

    @Override
    public void onAfterExecute(int callbackID) {
        // Only the saved-plan request builds the stage panels. The template reply is only parsed
        // in onHttpClientResponse, and the stages are built here from whatever mContent and
        // mLessonPlan hold at that point.
        if (callbackID == LessonPlanAPI.GET_PLAN_BY_ID){ // created lesson plan loaded
            mHomeCallback.onLoadingFinished();
            setupStagesContent();
        }
    }

    @Override
    public void onBeforeExecute(int callbackID) {
        // Every request shows the host's loading state; onAfterExecute, onHttpClientErrorException
        // and onHttpClientResponse end it.
        mHomeCallback.onLoadingStart();
    }

    @Override
    public void onHttpClientErrorException(int callbackID, Exception e) {
        // Errors only end the loading state. No dialog is shown, and pendingSaves is not changed.
        Log.d("TEST","[LessonPlanEdit] onHttpClientErrorException");
        e.printStackTrace();
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int callbackID, JSONObject json) {
        mHomeCallback.onLoadingFinished();
        switch (callbackID) {

            case LessonPlanAPI.TEMPLATE_CONTENT://set template
                try {
                    // A JSONException keeps the previous mContent, which is empty unless an
                    // earlier reply filled it.
                    mContent = mParser.getTemplateContent(json);
                    Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse mContent.size: " + mContent.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LessonPlanAPI.GET_PLAN_BY_ID://set created lesson plan
                try {
                    mLessonPlan = LessonPlanParser.getCreatedlessonplan(json);
                    Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse mLessonPlan.size: " + mLessonPlan.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case LessonPlanAPI.UPDATE_PLAN: //update plan
                Log.d("TEST", "[LessonPlanEdit] onHttpClientResponse UPDATE_PLAN json: " + json.toString());
                // Success is detected by "SUCCESS" appearing anywhere in the reply text. With a
                // file upload pending, the first success brings pendingSaves from 2 to 1 and
                // stops; the second, from either callback, reaches 0 and shows success before
                // going back.
                if(json.toString().contains("SUCCESS")){
                    if(--pendingSaves > 0)
                        break;
                    VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_success));
                    mHomeCallback.goBack();
                }else {
                    // A failed reply shows the failure dialog without changing pendingSaves, so a
                    // later success from the other request leaves the count above 0 and no success
                    // dialog follows.
                    VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_failed));
                }
                break;
        }
    }

    @Override
    public void onAfterUpload() {
        Log.d("TEST","[LessonPlanEdit] onAfterUpload");
    }

    @Override
    public void onBeforeUpload() {
        Log.d("TEST","[LessonPlanEdit] onBeforeUpload");
    }

    /**
     * A failed upload hides the progress dialog and reports failure without decrementing
     * pendingSaves. A successful plan update then only takes the count from 2 to 1, so the screen
     * stays open.
     */
    @Override
    public void onErrorUpload(Exception e) {
        Log.d("TEST","[LessonPlanEdit] onErrorUpload");
        e.printStackTrace();
        VibeGUIUtility.hideProgressDialog(mcontext);
        VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_failed));
    }

    @Override
    public void onUploadProgress(int percent) {
        // Called per progress step; each call shows the progress dialog with the new percentage,
        // and uploadResponse or onErrorUpload hides it.
        VibeGUIUtility.showProgressDialog(mcontext, "Saving in progress.. "+percent+"%");

    }

    @Override
    public void uploadResponse(String json) {
        VibeGUIUtility.hideProgressDialog(mcontext);
        // Uses the same "SUCCESS" substring test and shared countdown as the UPDATE_PLAN case, so
        // whichever of the two replies arrives last shows the success dialog and goes back.
        if(json.toString().contains("SUCCESS")){
            if(--pendingSaves > 0)
                return;
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_success));
            mHomeCallback.goBack();
        }else {
            VibeGUIUtility.showDialog(mcontext, getString(R.string.label_lesson_planner), getString(R.string.label_edit_failed));
        }

    }
}
