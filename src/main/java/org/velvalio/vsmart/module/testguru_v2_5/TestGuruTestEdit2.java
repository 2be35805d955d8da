/*
 * Lets the user edit an existing test that arrives in the fragment arguments under "testItem",
 * then save the changes or delete the test. onCreateView inflates the screen, setupViews builds a
 * two-group expandable list whose first child holds a form with a main pane and a settings pane,
 * and setupData then starts asynchronous API requests: one for the test's stored info and five for
 * option lists. Every response comes back through the HttpClientInterface methods. The info
 * response fills testInfo, which onAfterExecute copies into the form, and each option list fills a
 * spinner whose listener records the chosen id in one of five id fields. Saving checks title and
 * description, gathers all fields into a JSON object and posts it. openDate and closeDate are
 * shared state that the picker dialogs, validateDatesWithLimit and setViewInfo keep in step with
 * the two date boxes.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruTestInfo;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruTestInfoExpListAdapter;
import org.velvalio.vsmart.module.testguru_v2_1.TestInfoSpinnerAdapter;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the click listener for the header, tab and save buttons, and as the callback target for
 * every request made through api, telling the requests apart by their request code.
 */
public class TestGuruTestEdit2 extends VSmartModule implements OnClickListener, HttpClientInterface  {


    /**
     * Used both to write the open and close date boxes and to parse them back, so any text it
     * writes can be read again by setViewInfo and showDateTimeDialog; the hh:mm a part keeps only
     * minutes, so seconds are lost on the way through.
     */
    SimpleDateFormat sdfDates = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
    private ExpandableListView expListView;
    private TestGuruTestInfoExpListAdapter expListAdapter;
    private List<String> listDataHeader;
    private HashMap<String, List<LinearLayout>> listDataChild;
    private VsmartTestGuruAPI api;


    /**
     * Index of the tab pane now shown (0 main, 1 settings); prevVal holds the index from before
     * the latest switch, and selectTestInfoButton uses the pair to choose the slide animations.
     */
    private int currVal = 0;
    private int prevVal = 0;

    private Button hBack, hButton1, hButton2, save1, save2, btnMain, btnSettings;
    private TextView hTitle, tvTitle, tvDesc, tvAttempts, tvOpenDate, tvTimeLimit, tvCloseDate, tvPassRate;
    private EditText etTitle, etDesc, etAttempts, etOpenDate, etPassRate, etTimeLimit, etCloseDate;
    private CheckBox cbxGrade;
    private Boolean canSave = false;
    /**
     * Set by validate on every title or description edit; it only decides the colour of the save
     * buttons.
     */
    private Boolean allItemsComplete;
    /**
     * Hold the same instants as the text in etOpenDate and etCloseDate; every place that changes
     * one also rewrites the other, so validateDatesWithLimit can compute from the Date values
     * without parsing the text.
     */
    private Date openDate, closeDate;

	 /**
	  * Filled from the GET_TEST_INFO response; only element 0 is ever read, both by setViewInfo
	  * and for the preselected spinner ids.
	  */
	 private ArrayList<VSmartTestGuruTestInfo> testInfo;

    private RelativeLayout rlMain, rlSettings;
    private Switch swtShuffleAnswer, swtShuffleQuestion, swtShowFeedback, swtAllowReview, swtForcedComplete;
    private TextView tvCategory, tvResultType, tvTestType, tvLevelOfDifficulty, tvLearningSkill, tvOptions,
            tvShuffleAnswer, tvShuffleQuestion, tvShowFeedback, tvAllowReview, tvForcedComplete;
    private Spinner spinCategory, spinResultType, spinTestType, spinLevelOfDifficulty, spinLearningSkill;
    private LinearLayout llSettingSpinners, llSettingRadios;

    /**
     * Ids sent with the save request; each starts at 1 and is overwritten by the spinner listener
     * set up in populateSpinner whenever an item is selected.
     */
    private int categoryID = 1, resultTypeID = 1, testTypeID = 1, levelOfDifficultyID = 1, learningSkillID = 1;




    /**
     * The test being edited: its id keys the info, edit and delete requests, and its name and
     * description prefill the form.
     */
    private VSmartTestGuruTestList test;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while reading the arguments, inflating or setting up is caught below. The
        // toast shows the last dot-separated part of the exception text, so
        // "java.lang.NullPointerException" appears as "NullPointerException". The screen then goes
        // back and returns null.
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            if(getArguments() != null){
                // Without arguments test stays null, and setupTestMain's test.getName() throws
                // into the catch block below.
                test = getArguments().getParcelable("testItem");
            }
            view = inflater.inflate(R.layout.test_guru_frag_create_test2, container, false);
            mHomeCallback.hideProfileInfo();
            // setupViews must come first because the responses to the requests fired in setupData
            // write into the views it looks up.
            setupViews();
            setupData(savedInstanceState);
        }catch (Exception e) {
            e.printStackTrace();
            String data [] = e.toString().split("\\.");
            String error = data[data.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to Edit Test. \n[Error: "+error+"]");
            mHomeCallback.goBack();
            return null;
        }

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // The fragment itself is passed as the callback, so all five lookups, the info request,
        // save and delete are answered in the four HttpClientInterface methods below.
        api = new VsmartTestGuruAPI(mContext, this);
        // The spinner branches of onHttpClientResponse read testInfo to find the stored ids, so
        // they depend on this info response having been handled before theirs.
        api.getTestInfo(test.getId());

        api.getTestCategories();
        api.getTestResultTypes();
        api.getTestTypes();
        api.getQuestionProficiencyLevel();
        api.getTestLearningSkill();

    }

    @Override
    protected void setupViews() {
        hBack = (Button) view.findViewById(R.id.header_back);
        hTitle = (TextView) view.findViewById(R.id.header_title);
        hButton1 = (Button) view.findViewById(R.id.header_btn1);
        hButton2 = (Button) view.findViewById(R.id.header_btn2);
        save1 = (Button) view.findViewById(R.id.btn_save1);
        save2 = (Button) view.findViewById(R.id.btn_save2);
        // Only save1 stays visible; validate still recolours both buttons.
        save2.setVisibility(View.GONE);

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<LinearLayout>>();

        // Adding child data
        listDataHeader.add(mContext.getString(R.string.label_test_info));
        // The header strings double as keys of listDataChild below, so each group's child list is
        // stored under its own title.
        listDataHeader.add(mContext.getString(R.string.label_assign_question));

        LinearLayout layoutCreateTestInfo = null;
        ArrayList<LinearLayout> listCreateTestInfo = new ArrayList<LinearLayout>();
        // Inflated without a parent; it becomes the single child of the first group through the
        // adapter.
        layoutCreateTestInfo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.test_guru_test_info3, null);
        // These buttons and panes belong to the inflated child, not to view, so they must be found
        // on layoutCreateTestInfo.
        btnMain = (Button) layoutCreateTestInfo.findViewById(R.id.btn_main);
        btnSettings = (Button) layoutCreateTestInfo.findViewById(R.id.btn_settings);
        rlMain = (RelativeLayout) layoutCreateTestInfo.findViewById(R.id.rl_main);
        rlSettings = (RelativeLayout) layoutCreateTestInfo.findViewById(R.id.rl_settings);

        // Assigns etTitle, etDesc and the other form fields that the rest of this method and the
        // callbacks use.
        setupTestMain(layoutCreateTestInfo);
        setupTestSettings(layoutCreateTestInfo);

        listCreateTestInfo.add(layoutCreateTestInfo);
        listDataChild.put(mContext.getString(R.string.label_test_info), listCreateTestInfo);

        LinearLayout layoutAssignQuestion = null;
        ArrayList<LinearLayout> listViewAssignQuestion = new ArrayList<LinearLayout>();
        layoutAssignQuestion = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_full_list_view, null);
        listViewAssignQuestion.add(layoutAssignQuestion);
        listDataChild.put(mContext.getString(R.string.label_assign_question), listViewAssignQuestion);

        expListAdapter = new TestGuruTestInfoExpListAdapter(mContext, listDataHeader, listDataChild);
        expListView = (ExpandableListView) view.findViewById(R.id.body_exp_list);
        expListView.setItemsCanFocus(true);
        expListView.setAdapter(expListAdapter);
        // Group 0 holds the form, so it is opened at once.
        expListView.expandGroup(0);

        hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hButton1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hButton2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        save1.setTypeface(VibeFont.getBoldTypeFace(mContext));
        save2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        hBack.setText(mContext.getString(R.string.module_dashboard));
        hTitle.setText(mContext.getString(R.string.title_edit_test));
        hButton1.setText(mContext.getString(R.string.button_cancel));
        hButton2.setText(mContext.getString(R.string.button_remove));
        hButton1.setVisibility(View.GONE);
        // Show the remove button as a small delete icon
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        params.setMargins(0, 0, 10, 0);
        hButton2.setBackgroundResource(R.drawable.test_guruv2_delete);
        // The text is cleared so that only the delete drawable shows.
        hButton2.setText("");
        hButton2.setLayoutParams(params);

        btnMain.setTypeface(VibeFont.getBoldTypeFace(mContext));
        btnSettings.setTypeface(VibeFont.getBoldTypeFace(mContext));


        hBack.setOnClickListener(this);
        hButton2.setOnClickListener(this);
        save1.setOnClickListener(this);
        save2.setOnClickListener(this);
        btnMain.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // Reset hides both panes and clears both tab highlights; selectTestInfoButton then shows
        // one. onClick uses the same pair.
        resetTestInfoButtons();
        selectTestInfoButton(0);

        // setupTestMain set this text before the watchers were attached. Setting it again here
        // fires GenericTextWatcher, which runs validate and gives the save buttons their first
        // colour.
        etTitle.setText(test.getName());
        etDesc.setText(test.getDescription());
    }

    /**
     * Finds and styles the main-pane labels and inputs, sets default values, and attaches the
     * clamps on attempts and pass rate and the dialogs for the dates and the time limit.
     */
    private void setupTestMain(LinearLayout layout) {
        tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        tvDesc = (TextView) layout.findViewById(R.id.tv_desc);
        tvAttempts = (TextView) layout.findViewById(R.id.tv_attempts);
        tvOpenDate = (TextView) layout.findViewById(R.id.tv_open_date);
        tvTimeLimit = (TextView) layout.findViewById(R.id.tv_time_limit);
        tvCloseDate = (TextView) layout.findViewById(R.id.tv_close_date);
        tvPassRate = (TextView) layout.findViewById(R.id.tv_pass_rate);

        tvTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvDesc.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvAttempts.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvOpenDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvTimeLimit.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvCloseDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvPassRate.setTypeface(VibeFont.getBoldTypeFace(mContext));

        etTitle = (EditText) layout.findViewById(R.id.et_title);
        // The text is set before the watchers are attached at the end of this block, so no
        // validate call happens here.
        etTitle.setText(test.getName());
        etDesc = (EditText) layout.findViewById(R.id.et_desc);
        etDesc.setText(test.getDescription());
        etAttempts = (EditText) layout.findViewById(R.id.et_attempts);
        etOpenDate = (EditText) layout.findViewById(R.id.et_open_date);
        etTimeLimit = (EditText) layout.findViewById(R.id.et_time_limit);
        etCloseDate = (EditText) layout.findViewById(R.id.et_close_date);
        etPassRate = (EditText) layout.findViewById(R.id.et_pass_rate);
        cbxGrade = (CheckBox) layout.findViewById(R.id.cbx_grade);

        etTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etDesc.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etAttempts.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etOpenDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etTimeLimit.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etCloseDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        etPassRate.setTypeface(VibeFont.getBoldTypeFace(mContext));
        cbxGrade.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // Each edit of title or description reruns validate to recolour the save buttons.
        etTitle.addTextChangedListener(new GenericTextWatcher(etTitle));
        etDesc.addTextChangedListener(new GenericTextWatcher(etDesc));
        // When the field loses focus, empty text becomes "1" and anything above 100 becomes "100"
        // (for example "250" becomes "100"); lower values such as "0" are kept.
        etAttempts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(etAttempts.getText().length() < 1){
                        etAttempts.setText("1");
                    }
                    if(Integer.parseInt(etAttempts.getText().toString()) > 100){
                        etAttempts.setText("100");
                    }
                }
            }
        });
        // When the field loses focus, empty text becomes "75" and anything above 100 becomes
        // "100".
        etPassRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(etPassRate.getText().length() < 1){
                        etPassRate.setText("75");
                    }
                    if(Integer.parseInt(etPassRate.getText().toString()) > 100){
                        etPassRate.setText("100");
                    }
                }
            }
        });

        // Extra left padding for the checkbox on older API levels
        if (Build.VERSION.SDK_INT < 16) {
            // 25 dp is converted to pixels and rounded: at a density of 1.5 this gives (int)(37.5
            // + 0.5) = 38 pixels added to the left padding.
            final float scale = getResources().getDisplayMetrics().density;
            cbxGrade.setPadding(cbxGrade.getPaddingLeft() + (int) (25.0f * scale + 0.5f),
                    cbxGrade.getPaddingTop(),
                    cbxGrade.getPaddingRight(),
                    cbxGrade.getPaddingBottom());
        }

        cbxGrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same checked state becomes quiz_stage_id in postSave ("1" graded, "0" not
                // graded).
                cbxGrade.setText(isChecked ? "TEST IS GRADED" : "TEST IS NON GRADED");
                cbxGrade.setBackgroundResource(isChecked ? R.drawable.bg_blue_with_border2 : R.drawable.bg_gray_with_border);

                if (Build.VERSION.SDK_INT < 16) {
                    // Repeats the 25 dp padding step after the background change, using mContext
                    // for the resources.
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    cbxGrade.setPadding(cbxGrade.getPaddingLeft() + (int) (25.0f * scale + 0.5f),
                            cbxGrade.getPaddingTop(),
                            cbxGrade.getPaddingRight(),
                            cbxGrade.getPaddingBottom());
                }
            }
        });

        // The defaults are an opening time of now and a closing time one calendar day later;
        // setViewInfo replaces both once the stored info arrives.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        openDate = cal.getTime();
        cal.add(Calendar.DATE, 1);
        closeDate = cal.getTime();

        etOpenDate.setText(sdfDates.format(openDate));
        etCloseDate.setText(sdfDates.format(closeDate));

        // The tags become the dialog titles ("Set Opening Date"), and showDateTimeDialog compares
        // the tag with "Opening Date" to decide which date it is editing.
        etOpenDate.setTag("Opening Date");
        etCloseDate.setTag("Closing Date");
        etTimeLimit.setTag("Time Limit");

        // The default limit is 15 minutes, in the HH:mm:ss form that showTimeLimitDialog parses
        // and that validateDatesWithLimit splits into three numbers.
        etTimeLimit.setText("00:15:00");

        etOpenDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimeDialog(etOpenDate);
            }
        });
        etCloseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimeDialog(etCloseDate);
            }
        });
        etTimeLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeLimitDialog(etTimeLimit);
            }
        });
    }

    /**
     * Only finds and styles the settings views. The spinners get their items later from the lookup
     * responses, and the switches are set by setViewInfo and read by postSave.
     */
    private void setupTestSettings(LinearLayout layout) {
        tvCategory = (TextView) layout.findViewById(R.id.tvCategory);
        tvResultType = (TextView) layout.findViewById(R.id.tvResultType);
        tvTestType = (TextView) layout.findViewById(R.id.tvTestType);
        tvLevelOfDifficulty = (TextView) layout.findViewById(R.id.tvLevelOfDifficulty);
        tvLearningSkill = (TextView) layout.findViewById(R.id.tvLearningSkill);
        tvOptions = (TextView) layout.findViewById(R.id.tvOptions);
        tvShuffleAnswer = (TextView) layout.findViewById(R.id.tvShuffleAnswer);
        tvShuffleQuestion = (TextView) layout.findViewById(R.id.tvShuffleQuestion);
        tvShowFeedback = (TextView) layout.findViewById(R.id.tvShowFeedback);
        tvAllowReview = (TextView) layout.findViewById(R.id.tvAllowReview);
        tvForcedComplete = (TextView) layout.findViewById(R.id.tvForcedComplete);
        swtShuffleAnswer = (Switch) layout.findViewById(R.id.swtShuffleAnswer);
        swtShuffleQuestion = (Switch) layout.findViewById(R.id.swtShuffleQuestion);
        swtShowFeedback = (Switch) layout.findViewById(R.id.swtShowFeedback);
        swtAllowReview = (Switch) layout.findViewById(R.id.swtAllowReview);
        swtForcedComplete = (Switch) layout.findViewById(R.id.swtForcedComplete);

        tvCategory.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvResultType.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvTestType.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvLevelOfDifficulty.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvLearningSkill.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvOptions.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvShuffleAnswer.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvShuffleQuestion.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvShowFeedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvAllowReview.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvForcedComplete.setTypeface(VibeFont.getBoldTypeFace(mContext));

        llSettingSpinners = (LinearLayout) layout.findViewById(R.id.llSettingSpinners);
        llSettingRadios = (LinearLayout) layout.findViewById(R.id.llSettingRadios);

        spinCategory = (Spinner) layout.findViewById(R.id.spinCategory);
        spinResultType = (Spinner) layout.findViewById(R.id.spinResultType);
        spinTestType = (Spinner) layout.findViewById(R.id.spinTestType);
        spinLevelOfDifficulty = (Spinner) layout.findViewById(R.id.spinLevelOfDifficulty);
        spinLearningSkill = (Spinner) layout.findViewById(R.id.spinLearningSkill);
    }

    /**
     * Only title and description are checked, and text that is blank after trimming counts as
     * missing. The result only recolours the save buttons; saveTest runs its own checks before
     * posting.
     */
    public void validate() {
        allItemsComplete = true;

        if (etTitle.getText().toString().trim().isEmpty()) {
            allItemsComplete = false;
        }

        if (etDesc.getText().toString().trim().isEmpty()) {
            allItemsComplete = false;
        }

        if(allItemsComplete){
            save1.setBackgroundResource(R.drawable.btn_bg_green);
            save2.setBackgroundResource(R.drawable.btn_bg_green);
        }else{
            save1.setBackgroundResource(R.drawable.bg_gray_with_border);
            save2.setBackgroundResource(R.drawable.bg_gray_with_border);
        }
    }

    /**
     * Puts both tabs into the unselected colours and hides both panes, so selectTestInfoButton
     * only has to highlight and show the chosen one.
     */
    private void resetTestInfoButtons() {
        btnMain.setBackgroundResource(R.color.color_lighter_blue);
        btnSettings.setBackgroundResource(R.color.color_lighter_blue);

        btnMain.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
        btnSettings.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));

        rlMain.setVisibility(View.GONE);
        rlSettings.setVisibility(View.GONE);
    }

    /**
     * Switching from main (currVal 0) to settings (val 1): prevVal becomes 0, settings slides in
     * from the right and currVal becomes 1, then the prevVal switch slides main out to the left.
     * Switching back: prevVal 1, main slides in from the left, currVal 0, then settings slides out
     * to the right.
     */
    private void selectTestInfoButton(int val) {
        prevVal = currVal;

        switch (val){
            case 0: //Main
                btnMain.setBackgroundResource(R.drawable.bg_blue);
                btnMain.setTextColor(mContext.getResources().getColor(R.color.color_white));
                rlMain.setVisibility(View.VISIBLE);

                // When the tab is already current, it is highlighted and shown without animation,
                // and the early return also skips the outgoing animation; the first call from
                // setupViews takes this path.
                if(currVal == val) return;
                rlMain.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                currVal = 0;
                break;
            case 1:
                btnSettings.setBackgroundResource(R.drawable.bg_blue);
                btnSettings.setTextColor(mContext.getResources().getColor(R.color.color_white));
                rlSettings.setVisibility(View.VISIBLE);

                if(currVal == val) return;
                // Settings slides in only when coming from main; no other tab index exists.
                if(currVal == 0) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                currVal = 1;
                break;
        }

        Log.d("TEST", "----> p|c: "+prevVal+"|"+currVal);
        switch (prevVal){
            case 0://Main
                rlMain.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
                break;
            case 1:
                if(currVal == 0) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main:
                resetTestInfoButtons();
                selectTestInfoButton(0);
                break;
            case R.id.btn_settings:
                resetTestInfoButtons();
                selectTestInfoButton(1);
                break;
            case R.id.btn_save1:
                saveTest();
                break;
            case R.id.header_back:
                mHomeCallback.goBack();
                break;
            case R.id.header_btn2:
                showDelete(test);
                break;
        }}

    /**
     * Title is checked before description, so only one dialog appears, naming the first missing
     * field; postSave runs only when both have non-blank text.
     */
    private void saveTest() {
        if(etTitle.getText().toString().trim().isEmpty()){
            showMissingFields("Title");
            return;
        }
        else if(etDesc.getText().toString().trim().isEmpty()){
            showMissingFields("Description");
            return;
        }

        postSave();
    }

    /**
     * The message is assembled as the "please fill out" string, the field name and the "field"
     * string, separated by spaces.
     */
    public void showMissingFields(String fieldName){
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + fieldName +  " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the edit request from the form. Attempts, time limit and pass rate are sent as the
     * raw text of their boxes, the spinner ids as strings and the switches as 1 or 0. An exception
     * while building the JSON is only printed.
     */
    public void postSave(){
        JSONObject params = new JSONObject();
        try {
            params.put("user_id",mProfilePreference.getUserID());
            params.put("name", etTitle.getText().toString());
            params.put("description", etDesc.getText().toString());
            params.put("attempts", etAttempts.getText().toString());
            params.put("time_limit", etTimeLimit.getText().toString());
            params.put("passing_rate", etPassRate.getText().toString());
            params.put("quiz_stage_id", cbxGrade.isChecked() ? "1" : "0");
            // The displayed date text is handed to convertDisplayTimeToServerTime as is, so it arrives in
            // the sdfDates format.
            params.put("date_open", VibeGUIUtility.convertDisplayTimeToServerTime(etOpenDate.getText().toString()));
            params.put("date_close",  VibeGUIUtility.convertDisplayTimeToServerTime(etCloseDate.getText().toString()));
            // Sent as a fixed 100; nothing on the form sets it.
            params.put("total_score", 100);
            params.put("quiz_category_id", String.valueOf(categoryID));
            params.put("quiz_result_type_id", String.valueOf(resultTypeID));
            params.put("quiz_type_id", String.valueOf(testTypeID));
            params.put("difficulty_level_id", String.valueOf(levelOfDifficultyID));
            params.put("learning_skills_id", String.valueOf(learningSkillID));
            params.put("is_shuffle_answers", swtShuffleAnswer.isChecked() ? 1 : 0);
            params.put("quiz_shuffling_mode", swtShuffleQuestion.isChecked() ? 1 : 0);
            params.put("show_feedbacks", swtShowFeedback.isChecked() ? 1 : 0);
            params.put("allow_review", swtAllowReview.isChecked() ? 1 : 0);
            params.put("is_forced_complete", swtForcedComplete.isChecked() ? 1 : 0);


            // When offline, a toast is shown and nothing is sent. Otherwise the progress dialog
            // opened here is hidden by the POST_TEST_EDIT branches of the callbacks below.
            if(VibeConnectionUtility.isOnline(mContext)){
                VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
                api.postTestEdit(test.getId(), params);
            }else{
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode){
            case VsmartTestGuruAPI.POST_TEST_EDIT: // edit test
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode){
            // setViewInfo reads testInfo, which onHttpClientResponse fills for this code, so that
            // callback has to run before this one. A missing or empty list leaves the form as is.
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                if(testInfo != null && !testInfo.isEmpty()) setViewInfo();
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT: // edit test
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode){
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT: // edit test
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject result) {
        switch (requestCode) {

            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                try {
                    Log.d("test", "VsmartTestGuruAPI.GET_TEST_INFO " + result.toString());
                    testInfo = api.parseTestInfo(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast shows the same last dot-separated part of the exception text as
                    // onCreateView.
                    String data [] = e.toString().split("\\.");
                    String error = data[data.length - 1];
                    VibeGUIUtility.showToast(mContext, "Unable to parse Test Info. \n[Error: "+error+"]");
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // level of difficulty
                try {
                    // The preselected id comes from the first info entry, or is 1 when the parsed
                    // list is empty; the other four lookups follow the same rule.
                    populateSpinner(spinLevelOfDifficulty, api.parseOptions(result), testInfo.size()>0 ? testInfo.get(0).getDifficulty_level_id() : 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
                try {
                    populateSpinner(spinTestType, api.parseOptions(result), testInfo.size()>0 ? testInfo.get(0).getQuiz_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // result types
                try {
                    populateSpinner(spinResultType, api.parseOptions(result), testInfo.size()>0 ? testInfo.get(0).getQuiz_result_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                try {
                    populateSpinner(spinCategory, api.parseOptions(result), testInfo.size()>0 ? testInfo.get(0).getQuiz_category_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_LEARNING_SKILL: // learning skills
                try {
                    populateSpinner(spinLearningSkill, api.parseOptions(result), testInfo.size()>0 ? testInfo.get(0).getLearning_skills_id(): 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.POST_TEST_EDIT: // edit test
                // The whole response text is upper-cased with a fixed locale, so "success" in any
                // letter case, anywhere in it, counts as success. popBackStackImmediate leaves
                // this screen at once, and the progress dialog is hidden in both branches.
                if(result.toString().toUpperCase(Locale.US).contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_test_updated_success));

                    getFragmentManager().popBackStackImmediate();

                }
                else {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                }
                VibeGUIUtility.hideProgressDialog(mContext);

                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE: // delete test
                // This check matches only the upper-case "SUCCESS", and popBackStack queues the
                // return instead of running it at once.
                if(result.toString().contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_deleting));
                    getFragmentManager().popBackStack();
                }
                else {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_deleting));
                }
                break;

        }
    }

    /**
     * Shows the options and preselects the one whose id equals selectedId, falling back to the
     * first item. With ids 3, 5 and 7, a selectedId of 5 selects position 1 and a selectedId of 9
     * selects position 0. An empty list makes get(0) throw, which the callers' catch blocks print.
     */
    private void populateSpinner(Spinner spinner, ArrayList<TextAndID> contentList, int selectedId) {
        final TestInfoSpinnerAdapter adapter = new TestInfoSpinnerAdapter(mContext, contentList);

        TextAndID selectedItem = contentList.get(0);
        for(TextAndID item : contentList) {
            if(item.getId() == selectedId){
                selectedItem = item;
                break;
            }
        }

        spinner.setAdapter(adapter);
        // One listener serves all five spinners and uses the spinner's own view id to choose which
        // id field to update; postSave sends these fields.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                TextAndID dataItem = (TextAndID) parent.getItemAtPosition(i);
                Log.d("TEST", "--->>>> id|value: ["+dataItem.getId()+"] "+dataItem.getValue());

                switch (spinner.getId()) {
                    case R.id.spinCategory:
                        categoryID = dataItem.getId();
                        break;
                    case R.id.spinResultType:
                        resultTypeID = dataItem.getId();
                        break;
                    case R.id.spinTestType:
                        testTypeID = dataItem.getId();
                        break;
                    case R.id.spinLevelOfDifficulty:
                        levelOfDifficultyID = dataItem.getId();
                        break;
                    case R.id.spinLearningSkill:
                        learningSkillID = dataItem.getId();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // selectedItem is taken from contentList itself, so indexOf always finds a position.
        spinner.setSelection(contentList.indexOf(selectedItem));
    }

    /**
     * Opens hour, minute and second pickers set to the current time-limit text, and writes the
     * choice back as HH:mm:ss. If the text cannot be parsed, cal keeps the current moment and the
     * pickers show the current time of day.
     */
    private void showTimeLimitDialog(final EditText editText) {
        final View v = View.inflate(mContext, R.layout.time_picker, null);
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText("Set " + editText.getTag());
        dialog.setBody(v);

        final NumberPicker hour = (NumberPicker) v.findViewById(R.id.npHour);
        hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The ranges run from 0 to 23 hours and 0 to 59 minutes and seconds, so the largest limit
        // is 86399 seconds, which fits the int cast in validateDatesWithLimit.
        hour.setMaxValue(23);

        final NumberPicker min = (NumberPicker) v.findViewById(R.id.npMin);
        min.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        min.setMaxValue(59);
        min.setEnabled(true);

        final NumberPicker sec = (NumberPicker) v.findViewById(R.id.npSec);
        sec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        sec.setMaxValue(59);

        String dateString = editText.getText().toString();
        SimpleDateFormat sdfTimeLimit = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdfTimeLimit.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed value carries no meaningful calendar date; year, month and day are only used
        // to rebuild a Calendar, and the saved text keeps just hours, minutes and seconds.
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hours = cal.get(Calendar.HOUR_OF_DAY);
        final int minutes = cal.get(Calendar.MINUTE);
        final int seconds = cal.get(Calendar.SECOND);

        hour.setValue(hours);
        min.setValue(minutes);
        sec.setValue(seconds);

        dialog.setPositiveBtn(getString(R.string.button_save), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = new GregorianCalendar(year, month,
                        day, hour.getValue(), min.getValue(),
                        sec.getValue());
                Long time = calendar.getTimeInMillis();
                // For example, picker values 1, 30 and 0 produce "01:30:00".
                String timeString = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);

                editText.setText(timeString);
                dialog.dismiss();
                // A new limit can make the open-to-close window too short, so the closing date is
                // checked again.
                validateDatesWithLimit();
            }
        });
        dialog.setNegativeBtn(getString(R.string.button_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        if(!dialog.isShowing())dialog.show();
    }

    /**
     * Opens date and time pickers set to the date box's current text, and on save stores the
     * choice in both the Date field and the box. If parsing fails, the pickers start at the
     * current moment.
     */
    private void showDateTimeDialog(final EditText editText) {
        final View v = View.inflate(mContext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText("Set " + editText.getTag());
        dialog.setBody(v);

        final DatePicker dp = (DatePicker) v.findViewById(R.id.date_picker);
        final TimePicker tp = (TimePicker) v.findViewById(R.id.time_picker);

        tp.setVisibility(View.VISIBLE);

        // Hides the calendar view of the date picker, leaving only the date spinners.
        dp.setCalendarViewShown(false);
        String dateString = editText.getText().toString();

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdfDateTime.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hours = cal.get(Calendar.HOUR_OF_DAY);
        final int minutes = cal.get(Calendar.MINUTE);

        dp.updateDate(year, month, day);
        tp.setCurrentHour(hours);
        tp.setCurrentMinute(minutes);

        dialog.setPositiveBtn(getString(R.string.button_save), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-argument constructor leaves seconds at 0, matching the minute precision
                // of sdfDates.
                Calendar calendar = new GregorianCalendar(dp.getYear(), dp.getMonth(),
                        dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);

                // Setting the opening date always moves the closing date to one day later, without
                // a time-limit check; setting the closing date runs validateDatesWithLimit, which
                // can push it later again.
                if(editText.getTag().equals("Opening Date")){
                    openDate = calendar.getTime();
                    etOpenDate.setText(sdfDates.format(openDate));

                    calendar.add(Calendar.DATE, 1);
                    closeDate = calendar.getTime();
                    etCloseDate.setText(sdfDates.format(closeDate));

                }else{
                    closeDate = calendar.getTime();
                    etCloseDate.setText(sdfDates.format(closeDate));
                    validateDatesWithLimit();
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtn(getString(R.string.button_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        if(!dialog.isShowing())dialog.show();
    }

    /**
     * Makes sure the closing date leaves at least the time limit after the opening date. The
     * window is close minus open in seconds, or 0 when close is not after open. For example, a
     * limit of "02:00:00" is 7200 seconds; with a 3600-second window, close becomes open plus two
     * hours. A window equal to the limit moves close to open plus one day, and a longer window is
     * left as it is. The limit text must have three colon-separated numbers.
     */
    public void validateDatesWithLimit() {
        Calendar cal = Calendar.getInstance();

        Long timeDiff;
        if(closeDate.after(openDate)){
            timeDiff = Math.abs(closeDate.getTime() - openDate.getTime());
        }else{
            timeDiff = 0l;
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);

        String timeLimit[] = etTimeLimit.getText().toString().split(":");
        int hh = Integer.parseInt(timeLimit[0]);
        int mm = Integer.parseInt(timeLimit[1]);
        int ss = Integer.parseInt(timeLimit[2]);

        long timeLimitTotal = TimeUnit.HOURS.toSeconds(hh)
                + TimeUnit.MINUTES.toSeconds(mm) + ss;

        // Push the close date out so the window is at least as long as the time limit
        if(seconds < timeLimitTotal){
            cal.setTime(openDate);
            // The int cast holds because the limit picker cannot exceed 86399 seconds.
            cal.add(Calendar.SECOND, (int) timeLimitTotal);
            closeDate = cal.getTime();
            etCloseDate.setText(sdfDates.format(closeDate));
        }else if(seconds == timeLimitTotal){
            cal.setTime(openDate);
            cal.add(Calendar.DATE, 1);
            closeDate = cal.getTime();
            etCloseDate.setText(sdfDates.format(closeDate));
        }
    }

    /**
     * Copies the first stored info entry into attempts, pass rate, time limit, the dates, the
     * grade box and the five switches; the spinners are preselected separately in
     * onHttpClientResponse.
     */
    private void setViewInfo() {

        etAttempts.setText(String.valueOf(testInfo.get(0).getAttempts()));
        etPassRate.setText(String.valueOf(testInfo.get(0).getPassing_rate()));
        etTimeLimit.setText(testInfo.get(0).getTime_limit());

        // The dates are formatted and then parsed back, so openDate and closeDate match the
        // minute-precision text in the boxes rather than the stored values.
        etOpenDate.setText(sdfDates.format(testInfo.get(0).getDate_open()));
        etCloseDate.setText(sdfDates.format(testInfo.get(0).getDate_close()));
        try {
            openDate = sdfDates.parse(etOpenDate.getText().toString());
            closeDate = sdfDates.parse(etCloseDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Checked only for a stage id of 1. When this changes the state, the listener in
        // setupTestMain updates the text and background.
        cbxGrade.setChecked(testInfo.get(0).getQuiz_stage_id() == 1);

        // Each switch is on only when its stored value is exactly 1; any other value turns it off.
        if(testInfo.get(0).getQuiz_shuffling_mode() == 1){
            swtShuffleQuestion.setChecked(true);
        }
        else {
            swtShuffleQuestion.setChecked(false);
        }

        if(testInfo.get(0).getIs_forced_complete() == 1) {
            swtForcedComplete.setChecked(true);
        }
        else {
            swtForcedComplete.setChecked(false);
        }

        if(testInfo.get(0).getAllow_review() == 1){
            swtAllowReview.setChecked(true);
        }
        else {
            swtAllowReview.setChecked(false);
        }

        if(testInfo.get(0).getShow_feedbacks() == 1) {
            swtShowFeedback.setChecked(true);
        }
        else {
            swtShowFeedback.setChecked(false);
        }

        if(testInfo.get(0).getIs_shuffle_answers() == 1){
            swtShuffleAnswer.setChecked(true);
        }
        else {
            swtShuffleAnswer.setChecked(false);
        }

    }

    /**
     * Asks for confirmation. "Yes" posts a delete for the test's id and user id with an empty JSON
     * body, and the POST_TEST_DELETE branch of onHttpClientResponse reports the result; "No" only
     * closes the dialog.
     */
    public void showDelete(final VSmartTestGuruTestList test) {
        final VibeDialog deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_test) + " " + "\"" + test.getName() + "\"" + "?");
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new OnClickListener() {
            @Override
            public void onClick(View v) {
                api.postTestDelete(test.getUserID(), new JSONObject(), test.getId());
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Runs validate on every text change, whichever field it is attached to, so the save buttons'
     * colour follows title and description as the user types.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
