/*
 * Lets a user create or edit a semi-detailed lesson plan through a two-page form. In setupData the
 * "is_edit" argument decides which request starts: edit mode loads the saved plan by id, and
 * create mode loads the passed template's content. The apiListener callback then builds the form
 * pager and navigation from the template. On the second page, Next validates the form and uploads
 * it as multipart parts through createPlan or updatePlan. uploaderListener then records the plan
 * id and posts any selected curriculum competencies before returning with goBackTo(2). The isEdit,
 * lesson, lessonPlan, template and mLessonPlanId fields carry state between these callbacks.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import org.velvalio.vsmart.view.Button;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class SemiDetailedModule extends VSmartModule {
    /**
     * Created only in setupData, and only in edit mode or when a template argument exists;
     * otherwise it stays null, no request runs and the form is never built.
     */
    private LessonPlanAPI api;
    /**
     * Set in setupViews, from the arguments in create mode or from the loaded plan's course in
     * edit mode, then handed to InputPagerAdapter.
     */
    private String courseId;

    private InputPagerAdapter inputPagerAdapter;
    private ViewPager inputPager;
    private MainTabController mainTabController;

    /**
     * Filled only by the GET_PLAN_BY_ID response, so it stays null in create mode.
     */
    private SemiDetailedModel lessonPlan;
    /**
     * Comes from the loaded plan in edit mode or from the TEMPLATE_CONTENT response in create
     * mode; its template id is sent with every submission.
     */
    private SemiDetailedTemplate template;

    /**
     * -1 means no plan id is known for the current upload; onBeforeUpload resets it,
     * uploadResponse sets it and onAfterUpload reads it.
     */
    private int mLessonPlanId;

    /**
     * The plan passed in under "lesson_plan" in edit mode; its string id is parsed to an int for
     * both the fetch and the update.
     */
    private VsmartLessonplanAll.Lessonplans lesson;
    private boolean isEdit=false;

    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    private FlatDialog mExitDialog;


    /**
     * Handles LessonPlanAPI results by request code: the loading indicator starts before each
     * request and is finished in the response, error and after-execute callbacks.
     */
    private HttpClientInterface apiListener = new HttpClientInterface() {
        @Override
        public void onBeforeExecute(int responseCode) {
            mHomeCallback.onLoadingStart();
        }

        @Override
        public void onHttpClientResponse(int responseCode, JSONObject jsonObject) {
            mHomeCallback.onLoadingFinished();
            switch (responseCode) {
                // The parsed plan's contents are pushed into its template before setupViews, so
                // the template hands the saved values to InputPagerAdapter.
                case LessonPlanAPI.GET_PLAN_BY_ID : // lesson plan details (edit mode)
                    try {

                        lessonPlan = (SemiDetailedModel) api.getParser().parseLessonPlanDetails(jsonObject);
                        template = (SemiDetailedTemplate) lessonPlan.getTemplate();
                        template.setContent(lessonPlan.getContents());

                        setupViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Unable to load lesson plan", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case LessonPlanAPI.TEMPLATE_CONTENT : // template content
                    template = (SemiDetailedTemplate) api.getParser().parseTemplate(jsonObject);

                    // A null parse result only logs, so the form stays unbuilt.
                    if (template != null)
                        setupViews();
                    else
                        Log.d("TEST", "Invalid Template");

                    break;
                // Only a "SUCCESS" meta status acts; the new id arrives as a string in records.id,
                // e.g. "57" becomes 57. Any other status does nothing, and any exception is only
                // printed.
                case LessonPlanAPI.POST_CREATEDLOG : // plan created
                    try {
                        JSONObject meta = jsonObject.getJSONObject("_meta");

                        if (meta.getString("status").equalsIgnoreCase("SUCCESS")) {
                            int planId = Integer.parseInt(jsonObject.getJSONObject("records").getString("id"));

                            Log.d("TEST", "Success! Id: " + planId);

                            Toast.makeText(mContext, "Creation Successful", Toast.LENGTH_SHORT).show();

                            // With competencies selected, navigation waits for the
                            // POST_ASSOCIATECURRICULUM response; with none, it happens here.
                            if (inputPagerAdapter.getPage1().getSelectedCompetencies().size() > 0){
                                api.postAssociateCurriculum
                                        (inputPagerAdapter.getPage1().getCompetenciesJSON(),
                                                planId,
                                                mProfilePreference.getUserID());
                            }else{
                                Log.d("TEST","No Selected Competencies");
                                mHomeCallback.goBackTo(2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LessonPlanAPI.UPDATE_PLAN : // plan updated
                    try {
                        JSONObject meta = jsonObject.getJSONObject("_meta");

                        if (meta.getString("status").equalsIgnoreCase("SUCCESS")) {
                            // The server's records.status text becomes the toast, with a default
                            // message when it is empty.
                            String status = jsonObject.getJSONObject("records").getString("status");

                            if(status == null || status.isEmpty())
                                status = "Successfully Updated";

                            Log.d("TEST", "Success! Status: " + status);

                            Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
                            mHomeCallback.goBackTo(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case LessonPlanAPI.POST_ASSOCIATECURRICULUM: // curriculum association
                    String statusAssoc = null;

                    try {
                        JSONObject jMeta;
                        jMeta = jsonObject.getJSONObject("_meta");
                        // A null status counts as "FAILED"; either way only a log line differs.
                        statusAssoc = jMeta.isNull("status") ? "FAILED" : jMeta.getString("status");
                        if (statusAssoc.equalsIgnoreCase("SUCCESS")) {
                            Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
                        }else{
                            Log.d("TEST", "[LessonPlanAdd] Association Failed.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("TEST", "[LessonPlanAdd] Associate Curriculum: " + jsonObject);
                    // Runs after the try block, so the screen returns whether association
                    // succeeded, failed or could not be parsed.
                    mHomeCallback.goBackTo(2);
                    break;
            }
        }

        @Override
        public void onHttpClientErrorException(int responseCode, Exception errors) {
            mHomeCallback.onLoadingFinished();

            switch (responseCode) {
                case LessonPlanAPI.TEMPLATE_CONTENT :
                    Log.d("TEST", "get Template Error");
                    errors.printStackTrace();
                    break;
                case LessonPlanAPI.POST_CREATEDLOG :
                    Log.d("TEST", "get Template Error Submit");
                    break;
            }
        }

        @Override
        public void onAfterExecute(int responseCode) {
            mHomeCallback.onLoadingFinished();
        }
    };

    /**
     * Drives multipart create and update uploads. onAfterUpload reads the id that uploadResponse
     * stored, so it posts or navigates only when uploadResponse succeeded before it.
     */
    private IUploader uploaderListener = new IUploader() {
        @Override
        public void onBeforeUpload() {
            Log.d("TEST", "[SemiDetailedModule] onBeforeUpload");
            // Resetting first means a failed or unparsable response leaves -1, so onAfterUpload
            // neither posts competencies nor leaves the screen.
            mLessonPlanId = -1;
            mHomeCallback.onLoadingStart();
        }

        @Override
        public void onAfterUpload() {
            Log.d("TEST", "[SemiDetailedModule] onAfterUpload");
            VibeGUIUtility.hideProgressDialog(mContext);

            // Competencies are posted only when this upload set a plan id. An edit posts even an
            // empty list, which clears the plan's links; a new plan with none selected leaves here.
            if (mLessonPlanId != -1 && (isEdit || inputPagerAdapter.getPage1().getSelectedCompetencies().size() > 0)) {
                api.postAssociateCurriculum
                        (inputPagerAdapter.getPage1().getCompetenciesJSON(),
                                mLessonPlanId, mProfilePreference.getUserID());
            } else {
                // Reached with -1 after a failed save: loading stops and the user stays on the
                // form with the failure dialog.
                mHomeCallback.onLoadingFinished();
                if (mLessonPlanId != -1)
                    mHomeCallback.goBackTo(2);
            }

        }

        @Override
        public void onUploadProgress(int progress) {
            // The percentage is appended to the label, e.g. progress 40 gives the label followed
            // by "40%".
            VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_saving_in_progress) + progress + "%");
        }

        @Override
        public void uploadResponse(String response) {
            try {
                Log.d("TEST", "[LessonPlanAdd] uploadResponse: "+ response);
                // Success is a substring test on the raw body; the body is only parsed as JSON
                // when it contains "SUCCESS".
                if(response.toString().contains("SUCCESS")){
                    JSONObject jResponse = new JSONObject(response);
                    JSONObject jRecords = jResponse.getJSONObject("records");
                    // For example, records {"id":"57"} gives 57, and a JSON null id gives -1. A
                    // missing records object throws, lands in the catch and leaves -1.
                    mLessonPlanId = jRecords.isNull("id") ? -1 : Integer.parseInt(jRecords.getString("id"));

                    Log.d("TEST", "Success! Id: " + mLessonPlanId);

                    // In edit mode the edited plan's own id replaces whatever the response
                    // returned, so the association targets the existing plan.
                    if(isEdit){
                        mLessonPlanId = Integer.parseInt(lesson.getId());
                    }

                    VibeGUIUtility.hideProgressDialog(mContext);

                    if(!isEdit){
                        VibeGUIUtility.showDialog(mContext,"Lesson Planner", mContext.getResources().getString(R.string.label_lesson_success_created));
                    }else{
                        VibeGUIUtility.showDialog(mContext,"Lesson Planner", mContext.getResources().getString(R.string.msg_lesson_plan_updated_success));
                    }

                }else{
                    VibeGUIUtility.hideProgressDialog(mContext);
                    VibeGUIUtility.showDialog(mContext,"Lesson Planner", getString(R.string.label_lesson_fail_create));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                VibeGUIUtility.hideProgressDialog(mContext);
            }
        }

        @Override
        public void onErrorUpload(Exception e) {
            Log.d("TEST", "[SemiDetailedModule] onErrorUpload");

            mHomeCallback.onLoadingFinished();
            VibeGUIUtility.hideProgressDialog(mContext);
            VibeGUIUtility.showDialog(mContext,"Lesson Planner", getString(R.string.label_lesson_fail_create));
            e.printStackTrace();
        }
    };

    /**
     * LIFECYCLE METHODS
     **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Any exception while inflating or reading arguments is printed and a null view is
        // returned.
        super.onCreateView(inflater, container, savedInstance);
        try {
            view = inflater.inflate(R.layout.lesson_planner_semi_det_template, container, false);
            setupData(savedInstance);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstance) {

        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        ImageView ivBack = (ImageView) view.findViewById(R.id.header_back);

        // The header back arrow asks for confirmation instead of leaving directly.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Bundle.getBoolean returns false when the key is missing, so a missing flag means create
        // mode.
        isEdit = getArguments().getBoolean("is_edit");
        if(isEdit){
            lesson = getArguments().getParcelable("lesson_plan");

            api = new LessonPlanAPI(mContext, apiListener);
            // The request is asynchronous; the form is built later in apiListener once the plan
            // arrives.
            api.lessonPlanByID(Integer.parseInt(lesson.getId()));
            tvHeader.setText(mContext.getString(R.string.label_edit_lp));

        }else{

            Template template = getArguments().getParcelable("template");
            // The template's name is read only when a template was passed.
            if(template != null) {
                tvHeader.setText(template.getName());
                api = new LessonPlanAPI(mContext, apiListener);

                api.getTemplateContent(Integer.parseInt(template.getId()));
            }
        }
    }

    @Override
    protected void setupViews() {

        // This method must run only after template, and lessonPlan in edit mode, are set, which is
        // why only apiListener calls it.
        if(!isEdit) {
            LessonPlannerMainModel lessonPlannerMainModel
                    = getArguments().getParcelable("fragLessonPlannerMain_key");

            courseId = lessonPlannerMainModel.getCourse_id();
        }else{
            courseId = lessonPlan.getCourse().getId();
        }

        setupInputViews();
    }

    /**
     * UTILITY METHODS
     **/

    private void setupInputViews() {
        // The controller is created before the pager so the page listener below can use it; it
        // starts on page 0.
        mainTabController = new MainTabController(0);

        inputPager = (ViewPager) view.findViewById(R.id.pagerInput);
        if(!isEdit) {
            // A new plan starts with an empty competency list; an edit passes the plan's saved
            // competencies and the plan itself.
            inputPagerAdapter = new InputPagerAdapter(((FragmentActivity) mContext)
                    .getSupportFragmentManager(), courseId, template, new ArrayList<CurriculumCompetencyModel>());
        }else{
            inputPagerAdapter = new InputPagerAdapter(((FragmentActivity) mContext)
                    .getSupportFragmentManager(), courseId, template, lessonPlan.getCompetencies(), lessonPlan);
        }
        inputPager.setAdapter(inputPagerAdapter);

        inputPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires continuously while scrolling with the index of the leftmost visible page,
                // so the tab styling follows the drag.
                mainTabController.setSelectedTab(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupNavigation();
    }

    private void setupNavigation() {
        Button btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        final Button btnNext = (Button) view.findViewById(R.id.btnNext);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are two pages, so Previous always returns to page 0.
                inputPager.setCurrentItem(0);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any selection other than 1 moves forward to the details page; only on page 1
                // does Next submit.
                if (mainTabController.getSelected() != 1) {
                    inputPager.setCurrentItem(1);
                } else {

                    // The pages' input is saved before validation, so isValid and getInputJSON see
                    // the current field values.
                    inputPagerAdapter.saveInput();

                    if (inputPagerAdapter.isValid()) {
                        try {
                            JSONObject input = inputPagerAdapter.getInputJSON();
                            input.put("user_id", mProfilePreference.getUserID());
                            // user_id and template_id are added to the content JSON; the template
                            // id is also sent as its own upload part.
                            input.put("template_id", String.valueOf(template.getTemplateId()));

                            Log.d("TEST", "Input: " + input.toString());

                            if(!isEdit){
                                uploadInput(input);
                            }else if(isEdit && lesson != null) {
                                updateInput(input);
                            }else{
                                Log.d("TEST", "Error in Submit!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("TEST", "Error in Submit!");
                        }
                    } else {
                        // Invalid input sends the user back to the first page.
                        inputPager.setCurrentItem(0);
                    }
                }
            }

        });
    }

    /**
     * Sends the whole form JSON as the "content" part plus a "template_id" part. When offline,
     * only a dialog is shown and no upload callbacks run.
     */
    private void uploadInput(JSONObject input) {
        ArrayList<Uploader> uploaderList = new ArrayList<>();

        uploaderList.add(new Uploader(input.toString(), "content"));
        uploaderList.add(new Uploader(String.valueOf(template.getTemplateId()), "template_id"));

        if(VibeConnectionUtility.isOnline(mContext)) {
            api.createPlan(uploaderList, uploaderListener);
        } else {
            VibeGUIUtility.showDialog(mContext,
                    getString(R.string.label_lesson_planner),
                    getString(R.string.label_pls_check_internet_connection));
        }
    }

    private void updateInput(JSONObject input) {
        ArrayList<Uploader> uploaderList = new ArrayList<>();

        uploaderList.add(new Uploader(input.toString(), "content"));
        uploaderList.add(new Uploader(String.valueOf(template.getTemplateId()), "template_id"));

        if(VibeConnectionUtility.isOnline(mContext)) {
            // The plan id for the update comes from the lesson argument, not from lessonPlan.
            api.updatePlan(uploaderList, uploaderListener,Integer.parseInt(lesson.getId()));
        } else {
            VibeGUIUtility.showDialog(mContext,
                    getString(R.string.label_lesson_planner),
                    getString(R.string.label_pls_check_internet_connection));
        }
    }

    /**
     * Tracks which of the two pages is shown and styles the tab bar and nav buttons to match. Tabs
     * are tagged with their page index so one click handler serves both. Its constructor needs the
     * inflated view; styling is applied only through setSelectedTab, not at construction.
     */
    private class MainTabController implements View.OnClickListener{
        LinearLayout mainTabLayout;
        int selected = 0;

        MainTabController(int selected) {
            this.selected = selected;
            init();
        }

        void init() {
            mainTabLayout = (LinearLayout) view.findViewById(R.id.layoutMainTab);
            TextView overviewButton = (TextView) mainTabLayout.findViewById(R.id.btnOverview);
            TextView detailsButton = (TextView) mainTabLayout.findViewById(R.id.btnDetails);

            overviewButton.setTag(0);
            detailsButton.setTag(1);

            overviewButton.setOnClickListener(this);
            detailsButton.setOnClickListener(this);
        }

        void setSelectedTab(int selected) {
            this.selected = selected;
            updateButtons();
        }

        int getSelected() {
            return this.selected;
        }

        void updateButtons() {
            Button btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
            Button btnNext = (Button) view.findViewById(R.id.btnNext);

            // Page 0 hides Previous and shows Next. Any other index uses the second-page style
            // with a Submit label, or Update on a green background in edit mode.
            if (selected == 0) {
                mainTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_teal));
                TextView overviewButton = (TextView) mainTabLayout.findViewById(R.id.btnOverview);

                TextView detailsButton = (TextView) mainTabLayout.findViewById(R.id.btnDetails);
                View arrowView = (View) mainTabLayout.findViewById(R.id.arrow);

                overviewButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_dark_blue_arrow_rect));
                arrowView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_dark_blue_arrow));
                detailsButton.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_teal));

                overviewButton.setTextColor(mContext.getResources().getColor(R.color.white));
                detailsButton.setTextColor(mContext.getResources().getColor(R.color.white));

                btnNext.setText(mContext.getString(R.string.button_next));
                btnPrevious.setVisibility(View.INVISIBLE);
            } else {
                mainTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_blue_dark));
                TextView overview = (TextView) mainTabLayout.findViewById(R.id.btnOverview);

                TextView detailsButton = (TextView) mainTabLayout.findViewById(R.id.btnDetails);
                View arrow = (View) mainTabLayout.findViewById(R.id.arrow);

                overview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grey_arrow_rect));
                arrow.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grey_arrow));
                detailsButton.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_blue_dark));

                detailsButton.setTextColor(mContext.getResources().getColor(R.color.white));
                overview.setTextColor(mContext.getResources().getColor(R.color.white));
                if(!isEdit) {
                    btnNext.setText(mContext.getString(R.string.button_submit));
                }else{
                    btnNext.setText(mContext.getString(R.string.button_update));
                    btnNext.setBackgroundColor(mContext.getResources().getColor(R.color.greenA400));
                }
                btnPrevious.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the page index set in init; selected changes at once, and the pager's
            // scroll callback sets it again while animating.
            selected = (int) v.getTag();
            inputPager.setCurrentItem(selected, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackButtonPressed() {
        // After the base handling, the same confirmation as the header back arrow is shown.
        super.onBackButtonPressed();
        showExitDialog();
    }

    /**
     * Builds a new dialog on each call, replacing the field. The message depends on the mode: YES
     * leaves through goBack, NO only closes the dialog.
     */
    public void showExitDialog(){


        String msg;

        if(isEdit){
            msg = mContext.getResources().getString(R.string.msg_lp_cancel_update_dialog);
        }else{
            msg = mContext.getResources().getString(R.string.msg_lp_cancel_create_dialog);
        }

        mExitDialog = new FlatDialog(mContext,
                "",
                msg,
                "YES",
                "NO",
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
