/*
 * Lets the user edit an existing test: the test item comes in through the fragment arguments, and
 * the form is filled from it and from server data. setupData sends every request through
 * VsmartTestGuruAPI, and each result comes back to onHttpClientResponse keyed by its task
 * constant. The test info sets the checkboxes, text fields and each spinner's preselected id, and
 * the fetched question list is split into questions already on the test and questions still
 * available. The assign dialog moves questions from the available list to the assigned list, and
 * the inline layout moves them back. Saving first fetches the choices of each assigned question in
 * turn, and only when all have arrived does postSave build the JSON body and post the edit.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VSmartTestGuruTestInfo;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VsmartTestGuruTestPostEncription;
import org.velvalio.vibereader.model.VsmartTestGuruTestQuestionsInfo;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTestGuruTestAssignQuestionAdapter;
import org.velvalio.vibereader.view.adapter.VsmartTextAndIDAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * The form's buttons and date fields and the assign dialog's buttons all register this fragment as
 * their click listener, and it also receives the API callbacks, so its fields are shared state
 * between UI events and network results.
 */
public class FragTestGuruTestEdit extends Fragment implements View.OnClickListener,HttpClientInterface{


    /**
     * Public key constant for callers; this class does not read it itself.
     */
    public final static String KEY = "fragTestGuruTestEdit_key";
    public static String Tag = "fragTestGuruTestEdit_tag";
    private TextView txtTitle;
    private Context mcontext;
    private Spinner spinGrade, spinResultType, spinCategory, spinTestType, spinProficiencyLevel, spinLearningSkill;
    private Button btnCancel, btnSave;
    private EditText etName, etDesc, etAttempts, etPassingRate, etTimeLimit, etOpenDate, etCloseDate;
    private CheckBox chkShuffleQuestion, chkForceComplete, chkAllowReview, chkDisplayFeedback, chkShuffleAnswers;
    private  TextView tvAssignQuestion;
    private LinearLayout parentAssignQuestionLayout;
    private RelativeLayout layoutContainer;
    private VSmartTestGuruTestList test;
    /**
     * Ids posted by postSave. Each starts at 1 and is replaced only when the matching spinner's
     * selection listener fires.
     */
    private int skillId = 1, difficultyLevelId = 1, gradeID = 1, resultTypeID = 1, categoryID = 1, testTypeID = 1;
    private VsmartTestGuruAPI api;
    private VSmartTestGuruTestAssignQuestionAdapter adapterAssignQuestion;
    /**
     * One entry per assigned question, added as choices responses arrive. Its current size is also
     * used as the index of the next question to pair in mQuestionAssignList.
     */
    private ArrayList<VsmartTestGuruTestPostEncription> postSaveDatas;
    /**
     * Questions attached to the test. They are filled from the test's question ids, grown by the
     * assign dialog and shrunk by the inline layout.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionAssignList;
    /**
     * Fetched questions not yet attached to the test. This is the source list for the assign
     * dialog, and questions move between it and mQuestionAssignList as whole objects.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList;
    private  ImageView mLoadingBar;
    private VibeVSmartProfile mProfile;
    private LayoutInflater inflater;
    private LayoutInflater assignQuestionInflater;
    private AlertDialog dialogAssign;
    private Button btnSelectAllQuestions;
    /**
     * Select-all state of the assign dialog, flipped on each press of its select button.
     */
    private boolean isCheckFlag = false;
    private int info;
    /**
     * Parsed from the test info response; only the first element is read.
     */
    private ArrayList<VSmartTestGuruTestInfo> testInfo;
    /**
     * Question ids of the stored test, used to pick assigned questions out of the fetched list.
     */
    ArrayList<VsmartTestGuruTestQuestionsInfo> questionListItems;

    public FragTestGuruTestEdit() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try{
            // Inflate the layout for this fragment
            if(this.getArguments()!=null){
                // The test being edited; setupView and setupData read its name, description and
                // id.
                test = this.getArguments().getParcelable("test_item");
            }
            View v=inflater.inflate(R.layout.test_guru_frag_create_test, container, false);
            // The container's context is later cast to VSmartTestGuruActivity for navigation and
            // the window size, so this fragment must sit inside that activity.
            mcontext=container.getContext();
            // Views are bound before any request is sent, because the response handlers write
            // straight into these views.
            setupView(v);
            setupData();

            return v;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached only when a step above threw, for example a non-numeric user id in setupData,
        // and the fragment then has no view.
        return null;
    }

    /**
     * Finds every view, applies the bold typeface, wires the click listeners and puts default
     * values in the fields. setViewInfo overwrites most of those defaults once the test info
     * arrives.
     */
    private void setupView(View v){
        mLoadingBar = (ImageView) v.findViewById(R.id.loading_bar);
        // Starts the loading animation at once; onAfterExecute hides the bar when the question
        // list request finishes.
        animateNow(mLoadingBar, R.anim.animation_loading_bar);
        ((TextView) v.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvName)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvDesc)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvGrade)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvResType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvQuizCat)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvTestType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvLearnSkill)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvAttempts)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvDates)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etName)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etDesc)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etAttempts)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etOpenDate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.etCloseDate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) v.findViewById(R.id.chkShuffleQuestion)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) v.findViewById(R.id.chkForceComplete)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) v.findViewById(R.id.chkAllowReview)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) v.findViewById(R.id.chkDisplayFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) v.findViewById(R.id.chkShuffleAnswers)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) v.findViewById(R.id.tvAssignQuestion)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) v.findViewById(R.id.btnSave)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) v.findViewById(R.id.btnCancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        // Binds the fields that later steps read or write; the typeface calls above look the views
        // up separately.
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        etName = (EditText) v.findViewById(R.id.etName);
        etDesc = (EditText) v.findViewById(R.id.etDesc);
        spinGrade = (Spinner) v.findViewById(R.id.spinGrade);
        spinResultType = (Spinner) v.findViewById(R.id.spinResultType);
        spinCategory = (Spinner) v.findViewById(R.id.spinCategory);
        spinTestType = (Spinner) v.findViewById(R.id.spinTestType);
        spinProficiencyLevel = (Spinner) v.findViewById(R.id.spinProficiencyLevel);
        spinLearningSkill = (Spinner) v.findViewById(R.id.spinLearningSkill);
        etAttempts = (EditText) v.findViewById(R.id.etAttempts);
        etPassingRate = (EditText) v.findViewById(R.id.etPassingRate);
        etTimeLimit = (EditText) v.findViewById(R.id.etTimeLimit);
        etOpenDate = (EditText) v.findViewById(R.id.etOpenDate);
        etCloseDate = (EditText) v.findViewById(R.id.etCloseDate);
        chkShuffleQuestion = (CheckBox) v.findViewById(R.id.chkShuffleQuestion);
        chkForceComplete = (CheckBox) v.findViewById(R.id.chkForceComplete);
        chkAllowReview = (CheckBox) v.findViewById(R.id.chkAllowReview);
        chkDisplayFeedback = (CheckBox) v.findViewById(R.id.chkDisplayFeedback);
        chkShuffleAnswers = (CheckBox) v.findViewById(R.id.chkShuffleAnswers);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        tvAssignQuestion = (TextView) v.findViewById(R.id.tvAssignQuestion);
        parentAssignQuestionLayout=(LinearLayout)v.findViewById(R.id.layoutAssignQuestion);
        ((ImageButton) v.findViewById(R.id.btnAssignQuestion)).setOnClickListener(this);

        // Both date fields start at the current moment in the same pattern that showDateTimeDialog
        // parses and postSave sends, so the text must stay in that pattern.
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDateTo = df.format(c.getTime());
        String formattedDateFrom = df.format(c.getTime());
        etOpenDate.setText(formattedDateFrom);
        etCloseDate.setText(formattedDateTo);
        // Default time limit of fifteen minutes, written as hours, minutes and seconds.
        etTimeLimit.setText("00:15:00");

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etOpenDate.setOnClickListener(this);
        etCloseDate.setOnClickListener(this);
        txtTitle.setText(getString(R.string.title_edit_test));
        // Name and description come from the passed item straight away; the other fields wait for
        // the test info response.
        etName.setText(test.getName());
        etDesc.setText(test.getDescription());
    }

    private void setupData(){

        // The profile supplies the user id, which is posted with the edit and parsed as an int for
        // the question list request.
        mProfile=new VibeVSmartProfile(getActivity().getApplicationContext());

        // Both inflaters come from the same system service; only assignQuestionInflater is used in
        // this class.
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assignQuestionInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The lists are created before the requests go out, because the response handlers add to
        // them.
        postSaveDatas=new ArrayList<>();
        mQuestionAssignList = new ArrayList<>();
        mQuestionList = new ArrayList<>();
        // This fragment is passed as the callback, so each request below reports back through
        // onBeforeExecute, onHttpClientResponse, onHttpClientErrorException and onAfterExecute.
        api=new VsmartTestGuruAPI(mcontext,this);
        // Test info is requested first because each spinner handler reads testInfo to choose its
        // preselected id, and the question list handler reads questionListItems.
        api.getTestInfo(test.getId());
        api.getTestStages();
        api.getTestResultTypes();
        api.getTestCategories();
        api.getTestTypes();
        api.getQuestionDifficultyLevel();
        api.getQuestionLearningSkill();
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and that exception
        // ends up in onCreateView's catch.
        api.getQuestionList(Integer.parseInt(mProfile.getUserID()));

    }

    /**
     * isShown is true only when the bar and all its ancestors are visible, so a hidden parent also
     * counts as not loading.
     */
    private boolean isLoading() {
        return mLoadingBar.isShown();
    }

    private void showLoading(){
        if(!isLoading()) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(isLoading()){
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any bitmap so the animated background can show. resID must name an AnimationDrawable,
     * or the cast in animateLoadingBar fails.
     */
    private void animateNow(ImageView mLoadingBar, int resID) {
        mLoadingBar.setImageBitmap(null);
        mLoadingBar.setBackgroundResource(resID);
        animateLoadingBar(mLoadingBar);
    }

    private void animateLoadingBar(ImageView mLoadingBar){
        final AnimationDrawable mAnimation = (AnimationDrawable)  mLoadingBar.getBackground();
        // The start is posted to the view's message queue, so it runs on the UI thread after the
        // view has been attached and not during inflation.
        mLoadingBar.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimation != null){ mAnimation.start(); }
            }
        });
    }

    /**
     * Checks that name and description are filled, then either fetches the choices of the assigned
     * questions or posts the edit directly. The first empty field stops the save and is named in a
     * dialog.
     */
    private void saveTest(){

        if (etName.getText().toString().isEmpty()) {
            showMissingFields("Name");
            return;
        }
        if (etDesc.getText().toString().isEmpty()) {
            showMissingFields("Description");
            return;
        }
        // Drop question data collected by an earlier save attempt
        postSaveDatas.clear();
        // One choices request is sent per assigned question, in list order. The GET_TEST_CHOICES
        // handler calls postSave after the last one, so the progress dialog shown here stays open
        // until then. When no question is assigned, postSave runs at once.
        if(mQuestionAssignList.size()>0){
            if(VibeConnectionUtility.isOnline(mcontext)) {
                VibeGUIUtility.showProgressDialog(mcontext, getString(R.string.label_pls_wait_encoding_test));
                for (VSmartTestGuruQuestionList item : mQuestionAssignList) {
                    api.getQuestionChoices(item.getUserID(), item.getId());
                }
            }
            else {
                // Offline with questions assigned: no request is sent and nothing is posted.
                Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }else{
            postSave();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for both the form and the assign dialog, because both register
        // this fragment.
        switch (v.getId()){
            case R.id.btnSave:
                saveTest();
                break;
                case R.id.btnCancel:
                ((VSmartTestGuruActivity) mcontext).startFragment(3);
                break;
            case R.id.btnSelectAll:
                // The first press selects all and relabels the button "Deselect All"; the next
                // press clears all and restores "Select All".
                if(!isCheckFlag){
                    btnSelectAllQuestions.setText("Deselect All");
                    isCheckFlag=true;
                }
                else{
                    btnSelectAllQuestions.setText("Select All");
                    isCheckFlag=false;
                }
                // Every available question is changed, including any that a search filter is
                // hiding, and the adapter is then shown the full list.
                ArrayList<VSmartTestGuruQuestionList> selectAll = new ArrayList<>();
                for (VSmartTestGuruQuestionList item : mQuestionList) {
                        item.setSelected(isCheckFlag);
                        selectAll.add(item);
                }
                adapterAssignQuestion.updateList(selectAll);

                break;
            case R.id.etOpenDate:
                showDateTimeDialog(etOpenDate);
                break;
            case R.id.etCloseDate:
                showDateTimeDialog(etCloseDate);
                break;
            case R.id.btnAssignQuestion:
                showAssignQuestionDialog();
                break;
            // Moves the items the dialog adapter returns from getRemoveItems into the assigned
            // list and out of the available list, then rebuilds the inline layout.
            case R.id.assign:
                if(mQuestionAssignList==null){
                    mQuestionAssignList=new ArrayList<>();
                }
                mQuestionAssignList.addAll(adapterAssignQuestion.getRemoveItems());

                for(VSmartTestGuruQuestionList d : adapterAssignQuestion.getRemoveItems()){
                    // List.remove uses equals, so each moved object leaves the available list
                    // once.
                    mQuestionList.remove(d);
                }
                adapterAssignQuestion.updateList(mQuestionList);
                dialogAssign.dismiss();
                populateAssignQuestionLayout();
                break;
            // Clears the selection flags so the next opening of the dialog starts with nothing
            // selected; no question moves.
            case R.id.cancel:
                for (VSmartTestGuruQuestionList item : mQuestionList) {
                    if (item.getSelected()) {
                        item.setSelected(false);
                        int index = mQuestionList.indexOf(item);
                        mQuestionList.set(index, item);
                    }
                }
                dialogAssign.dismiss();

               break;


        }
    }

    /**
     * Opens a date and time picker preset from the field's current text, and on save writes the
     * picked moment back in the same pattern.
     */
    private void showDateTimeDialog(final EditText etDate){
        final View dialogContent = View.inflate(mcontext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mcontext);

        String from = etDate.getText().toString();
        dialog.setTitleText(getString(R.string.label_set_date_and_time));
        dialog.setBody(dialogContent);
        final  DatePicker datePicker = (DatePicker) dialogContent.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogContent.findViewById(R.id.time_picker);
        datePicker.setCalendarViewShown(false);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            // If the text does not parse, the calendar keeps the current moment and the pickers
            // start there.
            c.setTime(df.parse(from));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = c.get(Calendar.YEAR);
        // Calendar months start at zero, as DatePicker months do, so the value passes through
        // unchanged.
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

                // This constructor sets the seconds to zero, so picking 9:05 on a day gives text
                // ending in "09:05:00".
                Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
                Long time = calendar.getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String date = sdf.format(new Date(time));
                Log.d("TEST", "showDateTimeDialog calendar "+calendar);
                Log.d("TEST", "showDateTimeDialog time "+time);
                Log.d("TEST", "showDateTimeDialog datePicker.getMonth() "+datePicker.getMonth());

                etDate.setText(date);
                dialog.dismiss();
            }
        });
        dialog.setNegativeBtn(mcontext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the field's text as it was.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Hides the loading bar when the question list request ends. It also closes the progress
     * dialog after the edit post, whether or not the post succeeded.
     */
    @Override
    public void onAfterExecute(int task) {
        switch (task) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                hideLoading();
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT: // test edit post
                hideLoading();
                VibeGUIUtility.hideProgressDialog(mcontext);
                break;
        }

    }

    @Override
    public void onBeforeExecute(int task) {
        switch (task){
            // The bar is shown again when the test stages request starts, and stays up until the
            // question list request ends.
            case VsmartTestGuruAPI.GET_TEST_STAGES: showLoading(); // test stages
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int task, Exception e) {
        switch(task){
            // A failed edit post or choices request closes its progress dialog. Errors on other
            // tasks are not handled here.
            case VsmartTestGuruAPI.POST_TEST_EDIT: VibeGUIUtility.hideProgressDialog(mcontext); // test edit post
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES: // question choices
                VibeGUIUtility.hideProgressDialog(mcontext);
                Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int task, JSONObject result) {
        // Routes each task's JSON result. The six option cases fill a spinner, the question list
        // case splits the assigned questions from the available ones, and the save-stage cases
        // carry the save forward.
        switch (task){
            case VsmartTestGuruAPI.GET_TEST_STAGES: // test stages
                try {
                    // Preselects the stored stage id when test info is present, otherwise id 1.
                    // Any exception, including a parse failure, is printed and leaves the spinner
                    // empty.
                    populateSpinner(spinGrade, api.parseOptions(result), testInfo.size() > 0 ?  testInfo.get(0).getQuiz_stage_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // test result types
                try {
                    populateSpinner(spinResultType, api.parseOptions(result),testInfo.size() > 0 ?  testInfo.get(0).getQuiz_result_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // test categories
                try {
                    populateSpinner(spinCategory, api.parseOptions(result),testInfo.size() > 0 ?  testInfo.get(0).getQuiz_category_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
                try {
                    populateSpinner(spinTestType, api.parseOptions(result),testInfo.size() > 0 ?  testInfo.get(0).getQuiz_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL: // question difficulty levels
                try {
                    populateSpinner(spinProficiencyLevel, api.parseOptions(result),testInfo.size() > 0 ?  testInfo.get(0).getDifficulty_level_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL: // question learning skills
                try {
                    populateSpinner(spinLearningSkill, api.parseOptions(result),testInfo.size() > 0 ?  testInfo.get(0).getLearning_skills_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                try {
                    // Replaces the list made in setupData with the parsed one, so the assign
                    // dialog always works on this instance.
                    mQuestionList=api.parseQuestionList(result);
                    // Keeps each fetched question whose id matches one of the test's question ids.
                    // For example, test ids [4, 9] and fetched ids [2, 4, 9] give assigned [4, 9]
                    // and available [2]. An id listed twice on the test adds that question twice.
                    for (int z = 0; z < questionListItems.size(); z++) {
                        for (int w = 0; w < mQuestionList.size(); w++) {
                            if (mQuestionList.get(w).getId() == questionListItems.get(z).getQuestion_id()) {
                                mQuestionAssignList.add(mQuestionList.get(w));
                            }
                        }
                    }
                    // The inline list is built before the assigned questions are removed from the
                    // available list; both lists hold the same objects.
                    populateAssignQuestionLayout();
                    if(mQuestionList.size()>0){
                        // removeAll drops every occurrence of each assigned question, so the
                        // dialog offers only unassigned questions.
                        mQuestionList.removeAll(mQuestionAssignList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES: // question choices
                try {
                    String choices= api.getChoices(result).toString();
                    // Pairs this response with the question at index postSaveDatas.size(), which
                    // relies on responses arriving in the order the requests were sent. With three
                    // assigned questions, the first response fills entry 0 and the third brings
                    // the size to 3, which calls postSave.
                    VSmartTestGuruQuestionList item=mQuestionAssignList.get(postSaveDatas.size());
                    postSaveDatas.add(new VsmartTestGuruTestPostEncription(String.valueOf(item.getId()),String.valueOf(item.getQuestionTypeID()),item.getQuestionText(),choices,String.valueOf(item.getPoints()),item.getImage_url()));
                    if(postSaveDatas.size()==mQuestionAssignList.size()){
                        postSave();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A choices parse error ends the save attempt: the dialog closes and a failure
                    // message shows.
                    VibeGUIUtility.hideProgressDialog(mcontext);
                    Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO: // test info
                try {
                    Log.d("test", "VsmartTestGuruAPI.GET_TEST_INFO "+ result.toString());
                    // Both the test settings and its question ids come from the same response.
                    testInfo = api.parseTestInfo(result);
                    questionListItems = api.parseTestQuestionInfo(result);
                    Log.d("test", "VsmartTestGuruAPI.GET_TEST_INFO: ");
                    Log.d("test", "questionListItems size "+ questionListItems.size());
                    // Fills the checkboxes, numbers and dates now that the stored values are
                    // known.
                    setViewInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                } break;
            case VsmartTestGuruAPI.POST_TEST_EDIT: // test edit post
                // Counts as success when the response text contains "SUCCESS" anywhere, in any
                // letter case. Only on success does the editor leave for the list fragment.
                if(result.toString().toUpperCase(Locale.US).contains("SUCCESS")){
                    Toast.makeText(mcontext, getString(R.string.label_success_in_saving), Toast.LENGTH_LONG).show();
                    ((VSmartTestGuruActivity) mcontext).startFragment(3);
                }else{
                    Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }
                VibeGUIUtility.hideProgressDialog(mcontext);
                break;

        }
    }

    /**
     * Copies the first test info entry into the form. A flag equal to 1 checks its box, and any
     * other value unchecks it.
     */
    private void setViewInfo() {
        if(testInfo.get(0).getQuiz_shuffling_mode() == 1){
            chkShuffleQuestion.setChecked(true);
        }
        else{
            chkShuffleQuestion.setChecked(false);
        }

        if(testInfo.get(0).getIs_forced_complete() == 1){
            chkForceComplete.setChecked(true);
        }
        else{
            chkForceComplete.setChecked(false);
        }

        if(testInfo.get(0).getAllow_review() == 1){
            chkAllowReview.setChecked(true);
        }
        else{
            chkAllowReview.setChecked(false);
        }
        if(testInfo.get(0).getShow_feedbacks() == 1){
            chkDisplayFeedback.setChecked(true);
        }
        else{
            chkDisplayFeedback.setChecked(false);
        }
        if(testInfo.get(0).getIs_shuffle_answers() == 1){
            chkShuffleAnswers.setChecked(true);
        }
        else{
            chkShuffleAnswers.setChecked(false);
        }

        etAttempts.setText(String.valueOf(testInfo.get(0).getAttempts()));
        etPassingRate.setText(String.valueOf(testInfo.get(0).getPassing_rate()));
        // Replaces the fifteen-minute default set in setupView.
        etTimeLimit.setText(testInfo.get(0).getTime_limit());

        // DateFormat.format accepts a Date or a Number here and throws IllegalArgumentException
        // for any other type; the caller's catch prints that exception.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String strDateOpen = df.format(testInfo.get(0).getDate_open());
        String strDateClose = df.format(testInfo.get(0).getDate_close());

        etOpenDate.setText(strDateOpen);
        etCloseDate.setText(strDateClose);


    }

    /**
     * Installs an adapter over data and selects the entry whose id equals id. When no entry
     * matches, the first entry is selected, and data.get(0) throws if data is empty.
     */
    private void populateSpinner(final Spinner spinner, ArrayList<TextAndID> data, int id) {
        VsmartTextAndIDAdapter adapter = new VsmartTextAndIDAdapter(mcontext, data);

        TextAndID selection = data.get(0);
        for (TextAndID t : data){
            if (t.getId() == id){
                selection = t;
                break;
            }
        }

        spinner.setAdapter(adapter);
        // One listener is shared across spinners by switching on the spinner's view id, which
        // decides which posted field the chosen id goes to.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextAndID item = (TextAndID) adapterView.getItemAtPosition(i);
                Log.d("TEST", "--->>>> id|value: ["+item.getId()+"] "+ item.getValue());

                switch (spinner.getId()){
                    case R.id.spinGrade: gradeID = item.getId(); break;
                    case R.id.spinProficiencyLevel: difficultyLevelId = item.getId(); break;
                    case R.id.spinResultType: resultTypeID = item.getId();  break;
                    case R.id.spinCategory: categoryID = item.getId();  break;
                    case R.id.spinTestType: testTypeID = item.getId();  break;
                    case R.id.spinLearningSkill: skillId = item.getId();  break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Changing the selection fires onItemSelected, which writes the chosen id into its field,
        // so the posted ids follow the preselection even if the user never touches the spinner.
        spinner.setSelection(data.indexOf(selection));

    }


        /**
         * Shows a dialog naming the missing field between two fixed strings, for example the name
         * field when etName is empty.
         */
        public void showMissingFields(String s){
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out)+" "+s+" "+getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the assign dialog over the available questions. Nothing opens when none have been
     * fetched or all are already assigned.
     */
    public void showAssignQuestionDialog(){
        if(mQuestionList ==null || mQuestionList.isEmpty()){
            Toast.makeText(mcontext, getString(R.string.label_no_fetched_question), Toast.LENGTH_LONG).show();
            return;
        }
        // The screen size sets the dialog's width and height after it is shown.
        final Display display = ((VSmartTestGuruActivity)mcontext).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        View dialogView = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);

        ListView listQuestions = (ListView) dialogView.findViewById(R.id.listQuestions);

        ((TextView) dialogView.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) dialogView.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) dialogView.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) dialogView.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) dialogView.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((Button) dialogView.findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button) dialogView.findViewById(R.id.assign)).setOnClickListener(this);
        btnSelectAllQuestions = (Button) dialogView.findViewById(R.id.btnSelectAll);
        btnSelectAllQuestions.setOnClickListener(this);




        // In DIALOG_ID mode the callback writes the item back at its own index, so the object in
        // mQuestionList stays the one the adapter changed.
        adapterAssignQuestion = new VSmartTestGuruTestAssignQuestionAdapter(mcontext, mQuestionList, VSmartTestGuruTestAssignQuestionAdapter.DIALOG_ID, new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {
            @Override public void onRemoveItem(VSmartTestGuruQuestionList item) { mQuestionList.set(mQuestionList.indexOf(item), item); }
            @Override public void onEmptyList(boolean emptyList) {}
        });
        listQuestions.setAdapter(adapterAssignQuestion);

        ((EditText) dialogView.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Filters the available questions by a case-insensitive substring match on name, type
            // name, proficiency name or points. The else-if chain adds each question at most once;
            // for example "5" matches points 5 and 15. Empty text restores the full list.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<VSmartTestGuruQuestionList> selectionData = new ArrayList<>();;
                if(s.length() > 0){
                    for(int i = 0; i< mQuestionList.size(); i++){
                        VSmartTestGuruQuestionList item = mQuestionList.get(i);
                        String key1 = item.getName().toLowerCase(Locale.ENGLISH);
                        String key2 = item.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String key3 = item.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String key4 = String.valueOf(item.getPoints()).toLowerCase(Locale.ENGLISH);
                        String compareKey = s.toString().toLowerCase(Locale.ENGLISH);
                        if(key1.contains(compareKey)){ selectionData.add(mQuestionList.get(i));    }
                        else if(key2.contains(compareKey)){ selectionData.add(mQuestionList.get(i));    }
                        else if(key3.contains(compareKey)){ selectionData.add(mQuestionList.get(i));    }
                        else if(key4.contains(compareKey)){ selectionData.add(mQuestionList.get(i));    }
                    }
                    adapterAssignQuestion.updateList(selectionData);
                }else{
                    adapterAssignQuestion.updateList(mQuestionList);
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setView(dialogView);
        dialogAssign = builder.create();
        // The window size is set after show, because the layout applied on showing would otherwise
        // replace it.
        dialogAssign.show();


        Window window = dialogAssign.getWindow();
        // For example, a 1080 by 1920 screen gives a dialog of 918 by 1440 pixels.
        window.setLayout((int)(width * 0.85), (int)(height * 0.75));
    }



    /**
     * Rebuilds the inline list of assigned questions from the dialog layout, with its assign
     * controls hidden. When nothing is assigned it returns early, and whatever views are already
     * there stay in place.
     */
    public void populateAssignQuestionLayout(){
        if(mQuestionAssignList.isEmpty()){
            return;
        }
        parentAssignQuestionLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking copies of the list.
        parentAssignQuestionLayout.removeAllViews();
        View v = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        ((LinearLayout) v.findViewById(R.id.layoutAssign)).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) v.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) v.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) v.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) v.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        final Button btnSelectAll = (Button) v.findViewById(R.id.btnSelectAll);
        final ListView listQuestions = (ListView) v.findViewById(R.id.listQuestions);

        // Let the list scroll inside its scrolling parent
        listQuestions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without this, the scrolling parent would take vertical drags and the list could
                // not scroll. Returning false lets the list handle the event itself.
                listQuestions.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });



        // In LAYOUT_ID mode, removing a row returns the question to the available list, and the
        // layout hides once the adapter reports it is empty.
        final VSmartTestGuruTestAssignQuestionAdapter adapter = new VSmartTestGuruTestAssignQuestionAdapter(mcontext, mQuestionAssignList, VSmartTestGuruTestAssignQuestionAdapter.LAYOUT_ID, new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {
            @Override
            public void onRemoveItem(VSmartTestGuruQuestionList item) {
                mQuestionList.add(item);
            }

            @Override
            public void onEmptyList(boolean emptyList) {
                if(emptyList){
                    parentAssignQuestionLayout.setVisibility(View.GONE);
                }
            }
        });
        listQuestions.setAdapter(adapter);

        ((EditText) v.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Same case-insensitive search as the dialog, over the assigned questions.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<VSmartTestGuruQuestionList> selectionData = new ArrayList<>();;
                if(s.length() > 0){
                    for(int i = 0; i< mQuestionAssignList.size(); i++){
                        VSmartTestGuruQuestionList item = mQuestionAssignList.get(i);
                        String key1 = item.getName().toLowerCase(Locale.ENGLISH);
                        String key2 = item.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String key3 = item.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String key4 = String.valueOf(item.getPoints()).toLowerCase(Locale.ENGLISH);
                        String compareKey = s.toString().toLowerCase(Locale.ENGLISH);
                        if(key1.contains(compareKey)){ selectionData.add(mQuestionAssignList.get(i));    }
                        else if(key2.contains(compareKey)){ selectionData.add(mQuestionAssignList.get(i));    }
                        else if(key3.contains(compareKey)){ selectionData.add(mQuestionAssignList.get(i));    }
                        else if(key4.contains(compareKey)){ selectionData.add(mQuestionAssignList.get(i));    }
                    }
                    adapter.updateList(selectionData);
                }else{
                    adapter.updateList(mQuestionAssignList);
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // The shared layout's select button is reused here to clear the whole assigned list.
        btnSelectAll.setText("Delete All");
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every assigned question is deselected and returned to the available list, and
                // the assigned list is left empty.
                ArrayList<VSmartTestGuruQuestionList> mAddToList=new ArrayList<>();
                for(VSmartTestGuruQuestionList item : mQuestionAssignList){
                    item.setSelected(false);
                    mAddToList.add(item);
                }
                mQuestionList.addAll(mAddToList);
                mQuestionAssignList.removeAll(mAddToList);
                adapter.updateList(mQuestionAssignList);
            }
        });

        parentAssignQuestionLayout.addView(v);
    }

    /**
     * Builds the edit body from the form, the spinner ids and the collected question data, then
     * posts it. It first closes the progress dialog left open by the choices stage.
     */
    public void postSave(){
        VibeGUIUtility.hideProgressDialog(mcontext);

        JSONArray jsonQuestion = new JSONArray();
        JSONObject jsonOptions = new JSONObject();

        try {
            jsonOptions.put("name", etName.getText().toString());
            jsonOptions.put("description", etDesc.getText().toString());
            jsonOptions.put("user_id", mProfile.getUserID());
            jsonOptions.put("quiz_category_id", String.valueOf(categoryID));
            jsonOptions.put("quiz_type_id", String.valueOf(testTypeID));
            jsonOptions.put("quiz_result_type_id", String.valueOf(resultTypeID));
            jsonOptions.put("learning_skills_id", String.valueOf(skillId));
            // The same spinner value is sent under both difficulty_level_id and
            // proficiency_level_id.
            jsonOptions.put("difficulty_level_id", String.valueOf(difficultyLevelId));
            jsonOptions.put("proficiency_level_id", String.valueOf(difficultyLevelId));
            jsonOptions.put("attempts", etAttempts.getText().toString());
            // Checkbox states are sent as 1 or 0, matching the flags setViewInfo reads.
            jsonOptions.put("quiz_shuffling_mode", chkShuffleQuestion.isChecked() ? 1 : 0);
            jsonOptions.put("is_shuffle_answers", chkShuffleAnswers.isChecked() ? 1 : 0);
            jsonOptions.put("is_forced_complete", chkForceComplete.isChecked() ? 1 : 0);
            jsonOptions.put("allow_review", chkAllowReview.isChecked() ? 1 : 0);
            jsonOptions.put("show_feedbacks", chkDisplayFeedback.isChecked()  ? 1 : 0);
            jsonOptions.put("quiz_stage_id", String.valueOf(gradeID));
            jsonOptions.put("date_open", etOpenDate.getText().toString());
            jsonOptions.put("date_close", etCloseDate.getText().toString());
            jsonOptions.put("time_limit", etTimeLimit.getText().toString());
            // total_score is always sent as 0.
            jsonOptions.put("total_score", 0);
            jsonOptions.put("passing_rate", etPassingRate.getText().toString());

            JSONArray jsonQuestions=new JSONArray();
            // Questions are sent in the order their choices responses arrived.
            for(VsmartTestGuruTestPostEncription item : postSaveDatas){
                jsonQuestions.put(item.toJsonObject());
            }

            jsonOptions.put("questions", jsonQuestions);
            // The wrapping array is only logged; the request below sends jsonOptions itself.
            jsonQuestion.put(jsonOptions);
            Log.d("test", "\n\n\n");
            Log.d("test", "-------------------------");
            Log.d("test", "-------------------------");
            Log.d("test", "jsonQuestion : "+jsonQuestion.toString());
            if(VibeConnectionUtility.isOnline(mcontext)) {
                VibeGUIUtility.showProgressDialog(mcontext, getString(R.string.label_sending_data));
                // The result arrives as POST_TEST_EDIT in onHttpClientResponse, or in
                // onHttpClientErrorException when the request fails.
                api.postTestEdit(test.getId(), jsonOptions);
            }
            else {
                // Offline, nothing is posted and the user stays on the form with their edits.
                Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
