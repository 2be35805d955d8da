/*
 * Builds and submits a lesson plan form based on a staged template, either creating a new plan or
 * editing an existing one. Setup runs as a chain of server replies: the template is fetched first,
 * and in edit mode the saved plan is fetched next and its entries are merged into that template
 * before any views are built. A ViewPager shows an overview page followed by one page per stage,
 * while StageTabController keeps the tab strip, the Back/Next buttons and the progress bar in step
 * with the current page. Submitting sends the form as a multipart upload through LessonPlanAPI; in
 * edit mode a changed file is uploaded first and its completion triggers the plan update, and a
 * successful save then posts the linked competencies.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.LessonPlanAPI;
import org.velvalio.vsmart.module.lessonplanner_v2_5.Template;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VsmartLessonplanAll;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Screen module for the staged template form; views are built only after the template, and in edit
 * mode the saved plan, have come back from the server.
 */
public class UBDModule extends VSmartModule {

    /**
     * Template parsed from the TEMPLATE_CONTENT reply; its stage list sets the number of tabs,
     * pages and progress steps.
     */
    private UBDTemplate template;
    private ViewPager inputPager;
    /**
     * Read from the "is_edit" argument; it selects create or update calls, button labels and
     * dialog texts throughout.
     */
    private boolean isEdit = false;
    /**
     * Plan id taken from the last successful upload reply and passed to the competency association
     * call.
     */
    private int mLessonPlanId;
    private String mFilePath = "";
    /**
     * Replaced on each submit by the file held in the input adapter, which may be null.
     */
    private File importFile = new File(mFilePath);
    private String courseId;
    /**
     * Tab indexes start at -1 for the overview, so pager page = tab index + 1.
     */
    private StageTabController stageTabController;
    private InputPageAdapter inputPagerAdapter;
    /**
     * Saved plan, set only in edit mode once GET_PLAN_BY_ID has been parsed.
     */
    private UBDModel lessonPlan;
    private VsmartLessonplanAll.Lessonplans lesson;
    private LessonPlanAPI api;
    /**
     * True while an edit-mode file upload is running; onAfterUpload then chains the plan update
     * instead of finishing.
     */
    private boolean isFileBeingUpdated = false;
    /**
     * Reset before each upload and set by uploadResponse when the reply contains SUCCESS.
     */
    private boolean mUploadSucceeded = false;

    /**
     * Stage id used to tag the file: sent as a form field on create, and as the target of
     * updateFile on edit.
     */
    private int rubricfile_id;
    /**
     * Multipart fields for the plan; kept as a field so the plan update chained after a file
     * upload can reuse them.
     */
    private ArrayList<Uploader> uploadContent;
    private ProgressBar progressBar;

    private FlatDialog mExitDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or reading arguments is logged and null is returned in
        // place of a view.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.lesson_planner_ubd_template, container, false);
            setupData(savedInstanceState);

            return view;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Reads the arguments and starts the first request; the views themselves are built later
        // from the apiInterface replies.
        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        ImageView btnBack = (ImageView) view.findViewById(R.id.header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        isEdit = getArguments().getBoolean("is_edit");
        Template mTemplate = null;
        if(getArguments()!= null && getArguments().containsKey("template")){
            mTemplate = getArguments().getParcelable("template");
        }

        // Creating a plan needs a template argument; editing gets the template id from the saved
        // plan instead.
        if(mTemplate == null && !isEdit){
            ToastHandler.ShowToast(mContext,mContext.getString(R.string.err_lesson_plan_template));
            mHomeCallback.goBack();
        }else
        {
            api = new LessonPlanAPI(mContext, apiInterface);
            if (!isEdit) {
                tvHeader.setText(mTemplate.getName());
                // The reply arrives as TEMPLATE_CONTENT, which calls setupViews directly when
                // creating.
                api.getTemplateContent(Integer.parseInt(mTemplate.getId()));

            } else {
                lesson = getArguments().getParcelable("lesson_plan");
                // In edit mode the TEMPLATE_CONTENT reply then asks for the saved plan, and
                // GET_PLAN_BY_ID builds the views.
                api.getTemplateContent(Integer.parseInt(lesson.getTemplateId()));


            }

        }

    }

    /**
     * Must run only after the template is parsed, and in edit mode only after lessonPlan is set,
     * because both are read here.
     */
    @Override
    protected void setupViews() {
        if (!isEdit) {
            courseId = ((LessonPlannerMainModel)getArguments().getParcelable("fragLessonPlannerMain_key")).getCourse_id();
        } else
            courseId = lessonPlan.getCourse().getId();

        setupInputViews();
    }

    private void setupInputViews() {
        // Builds the tabs and pager from the template stages; the pager holds the overview page
        // plus one page per stage.
        stageTabController = new StageTabController(template.getContents());
        inputPager = (ViewPager) view.findViewById(R.id.pagerInput);

        if (!isEdit)
            inputPagerAdapter = new InputPageAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), courseId, template, new ArrayList<CurriculumCompetencyModel>());
        else {
            inputPagerAdapter = new InputPageAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), courseId, template, lessonPlan.getCompetencies(), lessonPlan);
        }

        inputPager.setAdapter(inputPagerAdapter);
        inputPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On each scroll callback the pages' input is saved and the tab at position - 1 is
                // selected, so page 0 maps to the overview tab -1.
                inputPagerAdapter.save();
                stageTabController.setSelected(position - 1);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupNavigation();
        progressBar = (ProgressBar) view.findViewById(R.id.pbStages);
        // One step for the overview plus one per stage; for 3 stages the max is 4 and setSelected
        // reports selected + 2, so the last stage fills the bar.
        progressBar.setMax(template.getContents().size() + 1);
    }

    /**
     * Back is hidden at first because the pager opens on the overview.
     */
    private void setupNavigation() {
        final Button btnBack = (Button) view.findViewById(R.id.btnPrevious);
        final Button btnNext = (Button) view.findViewById(R.id.btnNext);
        btnBack.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currPos equals the current page, so this moves back one page; on stage 0,
                // currPos is 1 and the overview page 0 opens.
                if (stageTabController.getSelected() > -1) {
                    int currPos = stageTabController.getSelected() + 1;
                    inputPager.setCurrentItem(currPos - 1);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last stage Next moves forward one page; with 3 stages and tab 0
                // selected it goes to page 2 (stage 1), and on tab 2 it submits.
                if (stageTabController.getSelected() < template.getContents().size() - 1) {
                    int currPos = stageTabController.getSelected() + 1;
                    inputPager.setCurrentItem(currPos + 1);

                } else {
                    // Invalid input sends the user back to the overview page instead of
                    // submitting.
                    if (inputPagerAdapter.isValid()) {
                        try {
                            JSONObject data = inputPagerAdapter.getJSONData();
                            // The user id is added to the JSON that becomes the "content" field of
                            // the upload.
                            data.put("user_id",Integer.parseInt(mProfilePreference.getUserID()));
                            if(!isEdit) {
                                uploadInput(data);
                                Log.d("TEST", "Data: " + data.toString());
                            }else if(isEdit && lessonPlan != null) {
                                uploadInput(data);
                                Log.d("TEST", "Data: " + data.toString());
                            }else{
                                Log.d("TEST", "Error in Submit!");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("TEST", "Error in Submit!");
                        }

                    } else
                        inputPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Builds the multipart fields and starts either the plan upload or, when editing with a new
     * file, the file upload that chains to it.
     */
    private void uploadInput(JSONObject data) {
        Log.d("TEST", "Rubric Id: " + (rubricfile_id));
        uploadContent = new ArrayList<>();
        // The whole form travels as a JSON string in the "content" field.
        uploadContent.add(new Uploader(data.toString(), "content"));
        // A file update that failed earlier must not keep this submit from sending the plan.
        isFileBeingUpdated = false;
        // A new plan needs its stage id and template id as form fields; an edit only needs the
        // stage id to address the file update.
        if (!isEdit) {
            rubricfile_id = inputPagerAdapter.getRubricId();
            uploadContent.add(new Uploader(String.valueOf(rubricfile_id), "file_learning_process_stage_id"));
            uploadContent.add(new Uploader(String.valueOf(template.getTemplateId()), "template_id"));
        }else{
            rubricfile_id = inputPagerAdapter.getRubricId();
        }

        importFile = inputPagerAdapter.getImportFile();
        // A file counts only when it exists and has bytes; a null or empty file adds nothing to
        // the request.
        if (importFile != null && importFile.length() > 0) {
            Log.d("TEST", "File is not null");
            if (!isEdit) {
                // When creating, the file goes in the same request as the plan.
                uploadContent.add(new Uploader(importFile, "file"));

            }else{
                if(importFile != null){
                    ArrayList<Uploader> rubric = new ArrayList<>();
                    rubric.add(new Uploader(importFile, "file"));
                    // When editing, the file goes in its own request; if offline, the flag stays
                    // false and the plan path below shows the offline dialog.
                    if (VibeConnectionUtility.isOnline(mContext)) {
                        isFileBeingUpdated = true;
                        api.updateFile(rubric, uploaderListener, rubricfile_id);
                    }

                }
            }
        } else {
            Log.d("TEST", "File is null");
            if (isEdit) {

            }

        }
        // Create always sends here. Edit sends here only when no file update was started, since
        // otherwise the file update chains to the plan update.
        if ((!isEdit || !isFileBeingUpdated)){
            if (VibeConnectionUtility.isOnline(mContext)) {
                if (!isEdit) {
                    api.createPlan(uploadContent, uploaderListener);
                } else {
                    api.updatePlan(uploadContent, uploaderListener, Integer.parseInt(lesson.getId()));
                }
            } else {
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_lesson_planner), getString(R.string.label_pls_check_internet_connection));
            }
        }

    }
    /**
     * Handles the plain API replies: template load, plan load, competency association and plan
     * update.
     */
    private HttpClientInterface apiInterface = new HttpClientInterface() {
        @Override
        public void onBeforeExecute(int requestCode) {
            Log.d("TEST", "[UBDModule] onBeforeExecute");
        }

        @Override
        public void onHttpClientResponse(int requestCode, JSONObject result) {
            Log.d("TEST", "[LessonPlanAdd] onHttpClientResponse");
            switch (requestCode) {
                case LessonPlanAPI.GET_PLAN_BY_ID:
                    try {
                        // Edit mode: the saved plan's entries are copied into the freshly fetched
                        // template, which then replaces the plan's own template so both views and
                        // plan share one object.
                        lessonPlan = (UBDModel) api.getParser().parseLessonPlanDetails(result);
                        UBDTemplate mTemplate = (UBDTemplate) lessonPlan.getTemplate();
                        copyTemplateContents(mTemplate.getContents());
                        lessonPlan.setTemplate(template);
                        setupViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Unable to load lesson plan", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LessonPlanAPI.TEMPLATE_CONTENT:
                    // A null parse result sends the user back; otherwise views are built or the
                    // saved plan is requested next.
                    template = (UBDTemplate) api.getParser().parseTemplate(result);
                    if (template != null) {
                        Log.d("TEST", "mContent.size: " + template.getContents().size());
                        if (!isEdit) {
                            setupViews();
                        } else {
                            TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
                            // The plan argument is read again here; its id drives the
                            // GET_PLAN_BY_ID request.
                            lesson = getArguments().getParcelable("lesson_plan");
                            int planId = Integer.parseInt(lesson.getId());

                            api.lessonPlanByID(planId);
                            tvHeader.setText(mContext.getString(R.string.label_edit_lp));

                        }


                    } else {
                        Log.d("TEST", "Invalid Template");
                        mHomeCallback.goBack();
                    }
                    break;

                case LessonPlanAPI.POST_ASSOCIATECURRICULUM:
                    try{
                        JSONObject object = result.getJSONObject("_meta");
                        // A missing status counts as failure; either way only a log line changes.
                        String status = object.isNull("status")? "FAILED": object.getString("status");
                        if(status.equalsIgnoreCase("SUCCESS")){
                            Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");

                        }else{
                            Log.d("TEST", "[LessonPlanAdd] Association Failed.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("TEST", "[LessonPlanAdd] Associate Curriculum: " + result);
                    // Navigation back happens whether association succeeded, failed or its reply
                    // could not be parsed.
                    mHomeCallback.goBackTo(2);
                    break;
                case LessonPlanAPI.UPDATE_PLAN:
                    try {

                        JSONObject object = result.getJSONObject("_meta");
                        // Only a SUCCESS meta status shows a toast and leaves the screen; any
                        // other status or a parse error keeps the user here.
                        if(object.getString("status").equalsIgnoreCase("SUCCESS")){

                            String status = result.getJSONObject("records").getString("status");
                            if(status == null || status.isEmpty())
                                status = "Successfully Updated";
                            Log.d("TEST", "Success! Status: " + status);
                            Toast.makeText(mContext,status,Toast.LENGTH_SHORT).show();
                            mHomeCallback.goBackTo(2);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;

            }

        }

        @Override
        public void onHttpClientErrorException(int requestCode, Exception e) {

        }

        @Override
        public void onAfterExecute(int requestCode) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Upload callbacks shared by the create, update and file-update requests; the flags decide
     * what each completion does next.
     */
    public IUploader uploaderListener = new IUploader() {
        @Override
        public void onBeforeUpload() {
            Log.d("TEST", "[SemiDetailedModule] onBeforeUpload");
            mHomeCallback.onLoadingStart();
            // Cleared so a success flag from an earlier upload cannot start the competency call
            // for this one.
            mUploadSucceeded = false;
        }

        @Override
        public void onAfterUpload() {
            Log.d("TEST", "[SemiDetailedModule] onAfterUpload");
            VibeGUIUtility.hideProgressDialog(mContext);
            // A finished file upload in edit mode clears the flag and sends the plan update with
            // the fields kept in uploadContent, so the screen finishes only after the plan.
            if(isFileBeingUpdated && isEdit) {
                isFileBeingUpdated = false;
                if (VibeConnectionUtility.isOnline(mContext))
                    api.updatePlan(uploadContent, uploaderListener, Integer.parseInt(lesson.getId()));
                else
                    VibeGUIUtility.showDialog(mContext, getString(R.string.label_lesson_planner), getString(R.string.label_pls_check_internet_connection));
            }else if (mUploadSucceeded) {

                // After a successful plan save, the overview page's competencies are linked to the
                // id that uploadResponse stored; the reply is handled as POST_ASSOCIATECURRICULUM.
                api.postAssociateCurriculum(inputPagerAdapter.getOverviewPage().getCompetenciesJSON(),mLessonPlanId, mProfilePreference.getUserID());
            }else{
                mHomeCallback.onLoadingFinished();


            }
        }

        @Override
        public void onUploadProgress(int progress) {
            VibeGUIUtility.showProgressDialog(mContext,getString(R.string.label_saving_in_progress)+progress+"%");
        }

        // Decides success by looking for the text SUCCESS in the raw reply before parsing it as
        // JSON.
        @Override
        public void uploadResponse(String data) {
            try {
                Log.d("TEST", "[LessonPlanAdd] uploadResponse: " + data);
                if (data.toString().contains("SUCCESS")) {
                    JSONObject object = new JSONObject(data);
                    JSONObject records = object.getJSONObject("records");
                    // A reply without an id falls back to the plan being edited.
                    String id = records.isNull("id")? lesson.getId(): records.getString("id");

                    mLessonPlanId = Integer.parseInt(id);
                    mUploadSucceeded = true;
                    Log.d("TEST", "Success! Id: " + mLessonPlanId);
                    // Edit replies that carry id 0 are also mapped to the edited plan's id.
                    if(isEdit && mLessonPlanId == 0) mLessonPlanId = Integer.parseInt(lesson.getId());
                    VibeGUIUtility.hideProgressDialog(mContext);
                    // Success dialogs are skipped for the file-upload reply, so the user sees one
                    // dialog, after the plan itself is saved.
                    if(!isFileBeingUpdated) {
                        if (!isEdit) {
                            VibeGUIUtility.showDialog(mContext, "Lesson Planner", mContext.getResources().getString(R.string.label_lesson_success_created));
                        } else {
                            VibeGUIUtility.showDialog(mContext, "Lesson Planner", mContext.getResources().getString(R.string.msg_lesson_plan_updated_success));

                        }
                    }
                } else if (data != null && !data.isEmpty()) {
                    VibeGUIUtility.hideProgressDialog(mContext);
                    VibeGUIUtility.showDialog(mContext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
            }
        }

        @Override
        public void onErrorUpload(Exception e) {
            Log.d("TEST", "[SemiDetailedModule] onErrorUpload");
            // Any upload error ends loading and shows the failure dialog, for file and plan
            // uploads alike.
            mHomeCallback.onLoadingFinished();
            VibeGUIUtility.hideProgressDialog(mContext);
            VibeGUIUtility.showDialog(mContext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
            e.printStackTrace();
        }
    };


    /**
     * For each process in the current template, finds the first process in the saved plan's stages
     * with the same name, ignoring case, and copies its content, LC id, file name and file path;
     * stages are not matched, only process names.
     */
    private void copyTemplateContents(ArrayList<UBDContent> contents) {
        for (int index = 0; index < template.getContents().size(); index++) {
            UBDContent content = template.getContents().get(index);
            for (int cIndex = 0; cIndex < content.getProcess().size(); cIndex++) {
                ContentProcess p = content.getProcess().get(cIndex);
                for (int iIndex = 0; iIndex < contents.size(); iIndex++) {
                    UBDContent cd = contents.get(iIndex);
                    boolean isBreak = false;
                    for (int mIndex = 0; mIndex < cd.getProcess().size(); mIndex++) {
                        ContentProcess cp = cd.getProcess().get(mIndex);
                        // Example: a template process "Lesson Goals" takes its data from a saved
                        // process "lesson goals" in whichever stage comes first; a process with no
                        // match keeps its template values.
                        if (p.getProcessName().equalsIgnoreCase(cp.getProcessName())) {
                            /*
                                Copy content data
                             */
                            p.setContentData(cp.getContentData());
                            p.setLcId(cp.getLcId());
                            p.setOriginalFileName(cp.getOriginalFileName());
                            p.setFilePath(cp.getFilePath());
                            isBreak = true;
                            break;
                        }

                    }
                    // Stops at the first match so a later stage with the same process name cannot
                    // overwrite it.
                    if (isBreak) break;
                }
            }
        }
    }


    /**
     * Draws one tab for the overview and one per stage, and moves the selection highlight, nav
     * buttons and progress bar as pages change.
     */
    private class StageTabController implements View.OnClickListener {
        LinearLayout tabLayout;
        /**
         * -1 means the overview tab; child views sit at selected + 1 in tabLayout.
         */
        int selected = -1;
        ArrayList<UBDContent> contents;

        StageTabController(ArrayList<UBDContent> contents) {
            this.contents = contents;
            init();
        }

        void init() {
            tabLayout = (LinearLayout) view.findViewById(R.id.tbStages);
            setupTabs();
        }

        /**
         * Replaces the stage list and rebuilds every tab from scratch.
         */
        void updateUI(ArrayList<UBDContent> contents) {
            this.contents = contents;
            tabLayout.removeAllViews();
            setupTabs();
        }

        void setupTabs() {
            if (contents != null) {
                // Starts at -1 so the overview tab is always added first, even with an empty stage
                // list.
                for (int index = -1; index < contents.size(); index++) {
                    if (index == -1)
                        tabLayout.addView(createButtonTabs(index, mContext.getString(R.string.button_overview)));
                    else {
                        String title = "Stage " + contents.get(index).getStageId();
                        tabLayout.addView(createButtonTabs(index, title));
                    }
                }

            }
        }

        /**
         * The tag holds the tab index used by onClick; the background shape depends on position:
         * left for the overview, center for middle stages, right for the last stage, and fully
         * rounded when there is at most one stage.
         */
        private Button createButtonTabs(int number, String title) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            mParams.weight = 1;
            Button btn = new Button(mContext, null);
            btn.setLayoutParams(mParams);
            btn.setGravity(Gravity.CENTER);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setTag(number);
            btn.setOnClickListener(this);
            if (selected == number) {
                btn.setTextColor(mContext.getResources().getColor(R.color.blue));
                btn.setTextSize(18);
                btn.setText(title);
                // Example with 3 stages: -1 gets the left shape, 0 and 1 the center shape, 2 the
                // right shape.
                if (contents.size() > 1 && number == -1)
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
                else if (contents.size() > 1 && number < (contents.size() - 1))
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
                else if (contents.size() > 1 && number == (contents.size() - 1))
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_right));
                else
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded));
            } else {
                btn.setTextColor(mContext.getResources().getColor(R.color.blue));
                btn.setTextSize(18);
                btn.setText(title);
                if (contents.size() > 1 && number == -1)
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
                else if (contents.size() > 1 && number < (contents.size() - 1))
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
                else if (contents.size() > 1 && number == (contents.size() - 1))
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
                else
                    btn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
            }
            return btn;
        }

        public int getSelected() {
            return selected;
        }

        /**
         * Resets the previous tab to the unselected shape, highlights the new one, then updates
         * buttons and progress; the previous tab must still exist at index selected + 1.
         */
        public void setSelected(int selected) {
            Button previousTab = (Button) tabLayout.getChildAt((this.selected + 1));
            previousTab.setTextColor(mContext.getResources().getColor(R.color.blue));
            if (contents.size() > 1 && this.selected == -1)
                previousTab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
            else if (contents.size() > 1 && this.selected < (contents.size() - 1))
                previousTab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
            else if (contents.size() > 1 && this.selected == (contents.size() - 1))
                previousTab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
            else
                previousTab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
            this.selected = selected;
            Button tab = (Button) tabLayout.getChildAt(this.selected + 1);
            tab.setTextColor(mContext.getResources().getColor(R.color.blue));
            if (contents.size() > 1 && this.selected == -1)
                tab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
            else if (contents.size() > 1 && this.selected < (contents.size() - 1))
                tab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
            else if (contents.size() > 1 && this.selected == (contents.size() - 1))
                tab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded_right));
            else
                tab.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_rounded));
            updateButtons();
            // Example: selecting stage 1 reports progress 3; the bar only moves forward, so
            // returning to the overview does not lower it.
            updateProgressBar(this.selected + 2);
        }

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            // Tab index + 1 is the pager page, so the overview tab (-1) opens page 0.
            inputPager.setCurrentItem(tag + 1, true);
        }

        void updateButtons() {
            Button btnBack = (Button) view.findViewById(R.id.btnPrevious);
            Button btnNext = (Button) view.findViewById(R.id.btnNext);
            // Before the last stage Next keeps its normal label and Back is hidden only on the
            // overview; on the last stage Next becomes Submit, or a green Update when editing.
            if (selected < contents.size() - 1) {
                btnNext.setText(mContext.getString(R.string.button_next));
                if (selected == -1) btnBack.setVisibility(View.INVISIBLE);
                else btnBack.setVisibility(View.VISIBLE);
            } else {
                if (!isEdit)
                    btnNext.setText(mContext.getString(R.string.button_submit));
                else{
                    btnNext.setText(mContext.getString(R.string.button_update));
                    btnNext.setBackgroundColor(mContext.getResources().getColor(R.color.greenA400));
                }

                btnBack.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Keeps the highest progress reached, so the bar shows the furthest stage visited rather than
     * the current one.
     */
    private void updateProgressBar(int progress) {
        if (progressBar.getProgress() < progress)
            progressBar.setProgress(progress);
    }


    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        showExitDialog();
    }

    public void showExitDialog() {
        String message;
        // The dialog text depends on whether an edit or a new plan would be discarded.
        if(isEdit){
            message = mContext.getResources().getString(R.string.msg_lp_cancel_update_dialog);

        }else{
            message = mContext.getResources().getString(R.string.msg_lp_cancel_create_dialog);

        }
        mExitDialog = new FlatDialog(mContext, "", message, "YES", "NO", new FlatDialog.FlatDialogListener() {
            @Override
            public void onPositiveOnClick() {

                // YES leaves the screen without saving; NO only closes the dialog.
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
