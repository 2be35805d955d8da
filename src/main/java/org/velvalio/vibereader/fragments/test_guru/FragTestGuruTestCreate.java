/*
 * Builds and submits a new test from a form. setupData fires six lookup requests and a
 * question-list request, and every reply comes back through onHttpClientResponse, keyed by request
 * code: lookups fill the spinners, and the question list fills mQuestionList. Questions move as
 * the same objects between two shared lists: mQuestionList holds the available questions and
 * mQuestionAssignList holds the assigned ones. The assign dialog moves questions one way and the
 * inline panel moves them back. Saving validates the form and requests choices for each assigned
 * question. The replies are collected in postSaveDatas, postSave runs once every reply is in, and
 * a successful POST_TEST_CREATE reply returns the host activity to fragment 3.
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
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VsmartTestGuruTestPostEncription;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTestGuruTestAssignQuestionAdapter;
import org.velvalio.vibereader.view.adapter.VsmartTextAndIDAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Serves as the click listener for both the form and the assign dialog, and as the
 * HttpClientInterface handed to VsmartTestGuruAPI. Every asynchronous result therefore arrives
 * through the four callback methods below, with the request code as the first argument.
 */
public class FragTestGuruTestCreate extends Fragment implements View.OnClickListener, HttpClientInterface {

    /**
     * Taken from the container in onCreateView. Several methods cast it to VSmartTestGuruActivity,
     * so the fragment must be hosted by that activity.
     */
    private Context mcontext;
    public static String Tag = "fragTestGuruTestCreate_tag";
    public static final String KEY = "fragTestGuruTestCreate_key";

    private RelativeLayout layoutContainer;
    private EditText etName, etDesc, etAttempts, etPassingRate, etTimeLimit, etOpenDate, etCloseDate;
    private Spinner spinGrade, spinResultType, spinCategory, spinTestType, spinProficiencyLevel, spinLearningSkill;
    private CheckBox chkShuffleQuestion, chkForceComplete, chkAllowReview, chkDisplayFeedback, chkShuffleAnswers;
    private Button btnSave, btnCancel;
    private TextView tvAssignQuestion;
    private LinearLayout parentAssignQuestionLayout;

    private VsmartTestGuruAPI api;
    private AlertDialog dialogAssign;
    private LayoutInflater assignQuestionInflater;
    private VSmartTestGuruTestAssignQuestionAdapter adapterAssignQuestion;

    /**
     * mQuestionList stays null until a GET_QUESTION_LIST reply is parsed. mQuestionAssignList is
     * created in setupData. Both lists hold the same question objects, which are moved between
     * them and never copied.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList, mQuestionAssignList;

    private LayoutInflater inflater;
    private VibeVSmartProfile mProfile;
    private ImageView mLoadingBar;

    /**
     * Each id starts at 1 and is overwritten by the matching spinner's selection listener in
     * populateSpinner. If a lookup never arrives or fails to parse, postSave sends 1 for that
     * field.
     */
    private int skillId = 1;
    private int proficiencId = 1;
    private int gradeID = 1;
    private int resultTypeID = 1;
    private int categoryID = 1;
    private int testTypeID = 1;

    /**
     * One entry per assigned question, appended in reply order while a save is under way. saveTest
     * clears it before each attempt.
     */
    private ArrayList<VsmartTestGuruTestPostEncription> postSaveDatas;

    /**
     * Tracks the select-all toggle in the assign dialog. As a field, it keeps its value across
     * separate openings of that dialog.
     */
    private boolean isCheckFlag = false;
    /**
     * Reassigned each time showAssignQuestionDialog inflates a new dialog, so it always refers to
     * the button of the most recently built dialog.
     */
    Button btnSelectAllQuestions;

    /**
     * Any exception during inflation or setup is printed and null is returned, which leaves the
     * fragment with no view. The context comes from the container, so the container must not be
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        try{
            rootView = inflater.inflate(
                    R.layout.test_guru_frag_create_test, container, false);
            mcontext = container.getContext();

            // mcontext must be assigned before this call, because setupView applies typefaces
            // through it. setupView must also run before setupData, because API replies write into
            // the spinners it looks up.
            setupView(rootView);
            setupData();
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return rootView;
    }

    /**
     * Looks up every form view, applies the bold typeface, presets the date and time-limit fields,
     * and routes each clickable view to onClick.
     */
    private void setupView(View rootView) {
        mLoadingBar = (ImageView) rootView.findViewById(R.id.loading_bar);
        // Starts the loading-bar animation at once. onAfterExecute hides the bar when the question
        // list or the create request finishes.
        animateNow(mLoadingBar, R.anim.animation_loading_bar);


        ((TextView) rootView.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvName)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvDesc)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvGrade)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvResType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvQuizCat)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvTestType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvLearnSkill)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvAttempts)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((TextView) rootView.findViewById(R.id.tvDates)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((EditText) rootView.findViewById(R.id.etName)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etDesc)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etAttempts)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etOpenDate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText) rootView.findViewById(R.id.etCloseDate)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((CheckBox) rootView.findViewById(R.id.chkShuffleQuestion)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) rootView.findViewById(R.id.chkForceComplete)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) rootView.findViewById(R.id.chkAllowReview)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) rootView.findViewById(R.id.chkDisplayFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((CheckBox) rootView.findViewById(R.id.chkShuffleAnswers)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((TextView) rootView.findViewById(R.id.tvAssignQuestion)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        ((Button) rootView.findViewById(R.id.btnSave)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) rootView.findViewById(R.id.btnCancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        // The typeface calls above each look their view up separately. These fields hold the same
        // views for later reading.
        etName = (EditText) rootView.findViewById(R.id.etName);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        spinGrade= (Spinner) rootView.findViewById(R.id.spinGrade);
        spinResultType= (Spinner) rootView.findViewById(R.id.spinResultType);
        spinCategory= (Spinner) rootView.findViewById(R.id.spinCategory);
        spinTestType= (Spinner) rootView.findViewById(R.id.spinTestType);
        spinProficiencyLevel= (Spinner) rootView.findViewById(R.id.spinProficiencyLevel);
        spinLearningSkill= (Spinner) rootView.findViewById(R.id.spinLearningSkill);
        etAttempts= (EditText) rootView.findViewById(R.id.etAttempts);
        etPassingRate= (EditText) rootView.findViewById(R.id.etPassingRate);
        etTimeLimit= (EditText) rootView.findViewById(R.id.etTimeLimit);
        etOpenDate= (EditText) rootView.findViewById(R.id.etOpenDate);
        etCloseDate= (EditText) rootView.findViewById(R.id.etCloseDate);
        chkShuffleQuestion= (CheckBox) rootView.findViewById(R.id.chkShuffleQuestion);
        chkForceComplete= (CheckBox) rootView.findViewById(R.id.chkForceComplete);
        chkAllowReview= (CheckBox) rootView.findViewById(R.id.chkAllowReview);
        chkDisplayFeedback= (CheckBox) rootView.findViewById(R.id.chkDisplayFeedback);
        chkShuffleAnswers= (CheckBox) rootView.findViewById(R.id.chkShuffleAnswers);
        btnSave= (Button) rootView.findViewById(R.id.btnSave);
        btnCancel= (Button) rootView.findViewById(R.id.btnCancel);
        tvAssignQuestion = (TextView) rootView.findViewById(R.id.tvAssignQuestion);
        parentAssignQuestionLayout = (LinearLayout) rootView.findViewById(R.id.layoutAssignQuestion);

        ImageButton btnAssignQuestion = (ImageButton) rootView.findViewById(R.id.btnAssignQuestion);
        btnAssignQuestion.setOnClickListener(this);


        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        // Uses the same pattern that showDateTimeDialog parses, so the picker opens at the preset
        // moment. Open and close dates both start at the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate = sdf.format(c.getTime());
        etOpenDate.setText(formattedDate);
        etCloseDate.setText(formattedDate);

        // postSave sends this text unchanged as time_limit.
        etTimeLimit.setText("00:15:00");

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvAssignQuestion.setOnClickListener(this);

        etOpenDate.setOnClickListener(this);
        etCloseDate.setOnClickListener(this);
    }

    /**
     * Creates the profile, the inflaters and the empty working lists, then fires all lookups
     * without waiting. Replies can arrive in any order, because each one fills only its own
     * spinner or list.
     */
    private void setupData() {
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assignQuestionInflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        postSaveDatas = new ArrayList<>();
        // Created here, before any click can reach saveTest or assignClicked. mQuestionList, by
        // contrast, stays null until the server replies.
        mQuestionAssignList = new ArrayList<>();

        api = new VsmartTestGuruAPI(mcontext, this);
        api.getTestStages();
        api.getTestResultTypes();
        api.getTestCategories();
        api.getTestTypes();
        api.getQuestionDifficultyLevel();
        api.getQuestionLearningSkill();

        // The profile user id must be numeric. Otherwise parseInt throws, and onCreateView catches
        // it and returns null.
        api.getQuestionList(Integer.parseInt(mProfile.getUserID()));
    }

    /**
     * isShown is true only when the bar and all of its ancestors are visible, so showLoading and
     * hideLoading change visibility only when needed.
     */
    private boolean isLoading(){
        return mLoadingBar.isShown();
    }
    private void showLoading()
    {
        if(!isLoading()){
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }
    private void hideLoading()
    {
        if(isLoading()){
            mLoadingBar.setVisibility(View.GONE);
        }
    }
    /**
     * Clears any bitmap so that the animation list, set as the background, is what the view draws.
     */
    private void animateNow(ImageView img, int resAnim)
    {
        img.setImageBitmap(null);
        img.setBackgroundResource(resAnim);
        animateLoadingBar(img);
    }
    private void animateLoadingBar(ImageView image)
    {
        // The background is cast to AnimationDrawable, so resAnim must be an animation-list
        // drawable.
        final AnimationDrawable mAnimation = (AnimationDrawable) image.getBackground();
        // Starting is posted to the view's message queue, so it runs after the current setup
        // rather than inside setupView.
        image.post(new Runnable() {
            @Override
            public void run() {
                if(mAnimation != null)
                    mAnimation.start();
            }
        });
    }

    /**
     * One dispatcher covers the form and the assign dialog. The dialog buttons reach here because
     * showAssignQuestionDialog registers this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnCancel:
                ((VSmartTestGuruActivity)mcontext).startFragment(3);
                break;
            case R.id.btnSave:
                saveTest();
                break;
            case R.id.btnAssignQuestion:
                showAssignQuestionDialog();
                break;
            case R.id.assign:
                assignClicked();
                break;
            case R.id.cancel:
                // Each opening of the assign dialog builds a new one, so this instance is dismissed.
                dialogAssign.dismiss();
                break;

            case R.id.etOpenDate:
                showDateTimeDialog(etOpenDate);
                break;
            case R.id.etCloseDate:
                showDateTimeDialog(etCloseDate);
                break;
            // Flips the toggle and applies it to every question in mQuestionList, including ones
            // hidden by the current search filter. For example, with the flag false, one press
            // sets it to true, relabels the button "Deselect All" and selects all items.
            case R.id.btnSelectAll:
                if(!isCheckFlag){
                    btnSelectAllQuestions.setText("Deselect All");
                    isCheckFlag = true;
                }else{
                    btnSelectAllQuestions.setText("Select All");
                    isCheckFlag = false;
                }
                // A new list holding the same objects is handed to the adapter.
                ArrayList<VSmartTestGuruQuestionList> temp = new ArrayList<>();
                for(VSmartTestGuruQuestionList qList: mQuestionList){
                    qList.setSelected(isCheckFlag);
                    temp.add(qList);
                }

                adapterAssignQuestion.updateList(temp);
                break;
        }
    }

    /**
     * Presets the pickers from the field's current text and, on save, writes the picked moment
     * back in the same pattern.
     */
    private void showDateTimeDialog(final EditText etDate){
        View viewDialog = View.inflate(mcontext, R.layout.date_time_picker, null);
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_set_date_and_time));
        dialog.setBody(viewDialog);

        final DatePicker datePicker = (DatePicker) viewDialog.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) viewDialog.findViewById(R.id.time_picker);
        datePicker.setCalendarViewShown(false);

        // If the text does not parse, the exception is printed and the calendar keeps the current
        // time as the preset.
        String selDate = etDate.getText().toString();

        //parse the field's date and preset the pickers with it
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatter.parse(selDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months and DatePicker months are both zero-based, so the value is passed
        // through without adjustment.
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
                // The picker offers no seconds, so they become 00. A field reading 10:05:42 is
                // saved back as 10:05:00. The calendar and the formatter both use the default time
                // zone, so the wall-clock text round-trips unchanged.
                Calendar datecalendar = new GregorianCalendar(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
                Long time = datecalendar.getTimeInMillis();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String dateinserver = formatter.format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar "+datecalendar);
                Log.d("TEST", "showDateTimeDialog time "+time);
                Log.d("TEST", "showDateTimeDialog datePicker.getMonth() "+datePicker.getMonth());
                etDate.setText(dateinserver);
                dialog.dismiss();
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
     * Only the question-list and create requests hide the loading bar. The bar therefore stays up
     * from view creation until the question list finishes.
     */
    @Override
    public void onAfterExecute(int arg0) {
        switch (arg0) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                hideLoading();
                break;
        }
    }

    /**
     * The bar is shown again only for the create request.
     */
    @Override
    public void onBeforeExecute(int arg0) {
        switch (arg0) {
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                showLoading();
                break;
        }
    }

    /**
     * Only choice and create failures have a case here. For a failed choice request no entry is
     * added to postSaveDatas, so postSave is not reached for that attempt.
     */
    @Override
    public void onHttpClientErrorException(int arg0, Exception arg1) {
        switch (arg0) {
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                hideLoading();
                VibeGUIUtility.hideProgressDialog(mcontext);
                Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Dispatches each reply by its request code. Every lookup is parsed by the API into TextAndID
     * options.
     */
    @Override
    public void onHttpClientResponse(int arg0, JSONObject arg1) {
        switch(arg0){
            case VsmartTestGuruAPI.GET_TEST_STAGES:
                try {
                    // A parse failure is printed. The spinner then has no adapter, and its id
                    // field keeps its default of 1.
                    populateSpinner(spinGrade, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES:
                try {
                    populateSpinner(spinResultType, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES:
                try {
                    populateSpinner(spinCategory, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_TYPES:
                try {
                    populateSpinner(spinTestType, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
                try {
                    populateSpinner(spinProficiencyLevel, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try {
                    populateSpinner(spinLearningSkill, api.parseOptions(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                try {
                    // If parsing fails, mQuestionList keeps its previous value. On the first fetch
                    // that is null, so the assign dialog shows the no-fetched-questions message.
                    mQuestionList = api.parseQuestionList(arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                try {
                    String choice = api.getChoices(arg1).toString();
                    // Pairs the reply with the question at the index equal to the number of
                    // entries collected so far. Replies are therefore matched to questions by
                    // arrival order, not by any id in the reply.
                    VSmartTestGuruQuestionList qlist = mQuestionAssignList.get(postSaveDatas.size());
                    postSaveDatas.add(new VsmartTestGuruTestPostEncription(
                            String.valueOf(qlist.getId()),
                            String.valueOf(qlist.getQuestionTypeID()),
                            qlist.getQuestionText(),
                            choice,
                            String.valueOf(qlist.getPoints()),
                            qlist.getImage_url()
                    ));

                    // Once there is one entry per assigned question, the test is posted. With 3
                    // assigned questions, the third response brings the size to 3 and triggers
                    // postSave. A response that fails to parse adds no entry, so the count never
                    // reaches the list size for that attempt; the progress dialog is closed and
                    // the failure shown.
                    if(postSaveDatas.size()==mQuestionAssignList.size()){
                        postSave();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mcontext);
                    Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }

                break;

            case VsmartTestGuruAPI.POST_TEST_CREATE:
                // Success is judged by the text SUCCESS appearing anywhere in the reply's JSON
                // text. The progress dialog is hidden in both outcomes.
                if(arg1.toString().contains("SUCCESS")){
                    Toast.makeText(mcontext, getString(R.string.label_success_in_saving), Toast.LENGTH_LONG).show();
                    ((VSmartTestGuruActivity)mcontext).startFragment(3);
                }else{
                    Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }
                VibeGUIUtility.hideProgressDialog(mcontext);
                break;
        }
    }

    /**
     * Binds the options to the spinner. Its listener writes the selected option's id into the
     * field that matches the spinner's resource id, so one listener form serves all six spinners.
     */
    private void populateSpinner(final Spinner spin, ArrayList<TextAndID> list){

        VsmartTextAndIDAdapter adapter = new VsmartTextAndIDAdapter(mcontext, list);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextAndID text = (TextAndID) parent.getItemAtPosition(position);

                Log.d("TEST", "--->>>> id|value: [" + text.getId() + "] " + text.getValue());

                // A spinner whose id has no case here would update no field.
                switch (spin.getId()){
                    case R.id.spinGrade:
                        gradeID = text.getId();
                        break;
                    case R.id.spinResultType:
                        resultTypeID = text.getId();
                        break;
                    case R.id.spinCategory:
                        categoryID = text.getId();
                        break;
                    case R.id.spinTestType:
                        testTypeID = text.getId();
                        break;
                    case R.id.spinProficiencyLevel:
                        proficiencId = text.getId();
                        break;
                    case R.id.spinLearningSkill:
                        skillId = text.getId();
                        break;
                }
            }
            @Override public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    /**
     * Requires a fetched, non-empty question list. The dialog lists mQuestionList directly, and
     * assignClicked later reads the picked items from this adapter.
     */
    public void showAssignQuestionDialog(){
        if(mQuestionList == null || mQuestionList.isEmpty()){
            Toast.makeText(mcontext, getString(R.string.label_no_fetched_question), Toast.LENGTH_LONG).show();
            return;
        }

        Display display = ((VSmartTestGuruActivity)mcontext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Screen size in pixels, used below to size the dialog window.
        int height = size.y;

        View viewDialog = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);

        ListView listQuestions = (ListView) viewDialog.findViewById(R.id.listQuestions);

        ((TextView) viewDialog.findViewById(com.tubb.smrv.R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText)viewDialog.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        Button btnCancel = (Button) viewDialog.findViewById(R.id.cancel);
        Button btnAssign = (Button) viewDialog.findViewById(R.id.assign);
        btnSelectAllQuestions = (Button) viewDialog.findViewById(R.id.btnSelectAll);

        btnCancel.setOnClickListener(this);
        btnAssign.setOnClickListener(this);
        btnSelectAllQuestions.setOnClickListener(this);

        // This callback looks the item up in mQuestionList and writes it back at the same index.
        adapterAssignQuestion = new VSmartTestGuruTestAssignQuestionAdapter(mcontext, mQuestionList, VSmartTestGuruTestAssignQuestionAdapter.DIALOG_ID, new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {
            @Override
            public void onRemoveItem(VSmartTestGuruQuestionList item) {
                int pos = mQuestionList.indexOf(item);
                mQuestionList.set(pos, item);
            }

            @Override
            public void onEmptyList(boolean isEmpty) {

            }
        });

        listQuestions.setAdapter(adapterAssignQuestion);

        ((EditText)viewDialog.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<VSmartTestGuruQuestionList> temp_QuestionList = new ArrayList<>();
                if(s.length()>0){
                    for(int i=0;i<mQuestionList.size();i++){
                        VSmartTestGuruQuestionList qList =  mQuestionList.get(i);
                        String name = qList.getName().toLowerCase(Locale.ENGLISH);
                        String questiontype_name =  qList.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String proficiencty_level_name =  qList.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String points =  String.valueOf(qList.getPoints()).toLowerCase(Locale.ENGLISH);

                        String key = s.toString().toLowerCase(Locale.ENGLISH);
                        if(name.contains(key)){
                            temp_QuestionList.add(mQuestionList.get(i));
                            continue;
                        }
                        if(questiontype_name.contains(key)){
                            temp_QuestionList.add(mQuestionList.get(i));
                            continue;
                        }
                        if(proficiencty_level_name.contains(key)){
                            temp_QuestionList.add(mQuestionList.get(i));
                            continue;
                        }

                        if(points.contains(key)){
                            temp_QuestionList.add(mQuestionList.get(i));
                        }
                    }
                    adapterAssignQuestion.updateList(temp_QuestionList);
                }else{
                    adapterAssignQuestion.updateList(mQuestionList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        // A fresh dialog is built on every opening and kept in dialogAssign, so the assign and
        // cancel cases in onClick dismiss this instance.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mcontext);
        dialogBuilder.setView(viewDialog);
        dialogAssign = dialogBuilder.create();
        dialogAssign.show();

        Window window = dialogAssign.getWindow();
        // The window is sized after show() to 85% of the width and 75% of the height. On a
        // 1080x1920 screen that gives 918x1440.
        window.setLayout((int)(width*0.85),(int)(height*0.75));
    }

    /**
     * Rebuilds the inline panel of assigned questions from scratch on each call, reusing the
     * dialog layout with its layoutAssign part hidden. The panel lists mQuestionAssignList, and
     * removing an item returns it to mQuestionList.
     */
    public void populateAssignQuestionLayout(){
        parentAssignQuestionLayout.setVisibility(View.VISIBLE);
        parentAssignQuestionLayout.removeAllViews();

        View viewDialog = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        LinearLayout layoutAssign = (LinearLayout) viewDialog.findViewById(R.id.layoutAssign);
        layoutAssign.setVisibility(View.GONE);

        ((TextView) viewDialog.findViewById(com.tubb.smrv.R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((Button) viewDialog.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
        ((EditText)viewDialog.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mcontext));

        final ListView listQuestions = (ListView) viewDialog.findViewById(R.id.listQuestions);

        listQuestions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Disallow the enclosing ScrollView to intercept touch events.
                listQuestions.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        final VSmartTestGuruTestAssignQuestionAdapter adapter = new VSmartTestGuruTestAssignQuestionAdapter(mcontext, mQuestionAssignList, VSmartTestGuruTestAssignQuestionAdapter.LAYOUT_ID, new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {
            @Override
            public void onRemoveItem(VSmartTestGuruQuestionList item) {
                mQuestionList.add(item);
            }

            @Override
            public void onEmptyList(boolean isEmpty) {
                // Hides the whole panel once the adapter reports that the assigned list is empty.
                if(isEmpty)
                    parentAssignQuestionLayout.setVisibility(View.GONE);
            }
        });

        listQuestions.setAdapter(adapter);

        ((EditText)viewDialog.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filter as in the assign dialog, applied to the assigned list instead.
                ArrayList<VSmartTestGuruQuestionList> temp_QuestionList = new ArrayList<>();
                if(s.length()>0){
                    for(int i=0;i<mQuestionAssignList.size();i++){
                        VSmartTestGuruQuestionList qList =  mQuestionAssignList.get(i);
                        String name = qList.getName().toLowerCase(Locale.ENGLISH);
                        String questiontype_name =  qList.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String proficiencty_level_name =  qList.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String points =  String.valueOf(qList.getPoints()).toLowerCase(Locale.ENGLISH);

                        String key = s.toString().toLowerCase(Locale.ENGLISH);
                        if(name.contains(key)){
                            temp_QuestionList.add(mQuestionAssignList.get(i));
                            continue;
                        }
                        if(questiontype_name.contains(key)){
                            temp_QuestionList.add(mQuestionAssignList.get(i));
                            continue;
                        }
                        if(proficiencty_level_name.contains(key)){
                            temp_QuestionList.add(mQuestionAssignList.get(i));
                            continue;
                        }

                        if(points.contains(key)){
                            temp_QuestionList.add(mQuestionAssignList.get(i));
                            continue;
                        }
                    }
                    adapter.updateList(temp_QuestionList);
                }else{
                    adapter.updateList(mQuestionAssignList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        // The select-all button is reused as a control that returns every assigned question to the
        // available list, each unselected.
        Button btnSelectAll = ((Button) viewDialog.findViewById(R.id.btnSelectAll));
        btnSelectAll.setText("Delete All");
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are collected into a copy first, so neither list is changed while it is
                // being iterated. Then they are added to mQuestionList and removed from
                // mQuestionAssignList, leaving the adapter with an empty list.
                ArrayList<VSmartTestGuruQuestionList> temp = new ArrayList<>();
                for(VSmartTestGuruQuestionList qList: mQuestionAssignList){
                    qList.setSelected(false);
                    temp.add(qList);
                }
                mQuestionList.addAll(temp);
                mQuestionAssignList.removeAll(temp);

                adapter.updateList(mQuestionAssignList);
            }
        });
        parentAssignQuestionLayout.addView(viewDialog);
    }

    /**
     * Only the name and description are checked. Every other field is sent as typed. With assigned
     * questions, choices are requested one per question, and the reply handler calls postSave once
     * all have arrived. With none, postSave runs at once with an empty questions array.
     */
    private void saveTest() {
        if(etName.getText().toString().isEmpty()){
            showMissingFields("Name");
            return;
        }else if(etDesc.getText().toString().isEmpty()){
            showMissingFields("Description");
            return;
        }

        // choices are collected anew for every save attempt
        postSaveDatas.clear();

        if(mQuestionAssignList.size()>0){
            // When offline, nothing is requested and only a message is shown. postSave checks
            // connectivity again before posting.
            if(VibeConnectionUtility.isOnline(mcontext)) {
                VibeGUIUtility.showProgressDialog(mcontext, getString(R.string.label_pls_wait_encoding_test));
                for(VSmartTestGuruQuestionList qList: mQuestionAssignList){
                    // All requests are issued back to back. The progress dialog shown above stays
                    // up until a create reply or a failure hides it.
                    api.getQuestionChoices(qList.getUserID(), qList.getId());
                }
            }else{
                Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        }else{
            postSave();
        }
    }

    /**
     * Shows one dialog naming the first empty field. The message is the fill-out label, the field
     * text and the field label, joined by spaces.
     */
    public void showMissingFields(String text){
        final VibeDialog dialog = new VibeDialog(mcontext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out)+" "+ text + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the request body from the form text, the spinner ids held in fields, the checkboxes
     * and the collected question entries, then posts it for the profile's user. Any exception is
     * printed only, and no message is shown.
     */
    public void postSave(){
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", etName.getText().toString());
            obj.put("description", etDesc.getText().toString());
            obj.put("quiz_category_id", String.valueOf(categoryID));
            obj.put("quiz_type_id", String.valueOf(testTypeID));
            obj.put("quiz_result_type_id", String.valueOf(resultTypeID));
            obj.put("learning_skills_id", String.valueOf(skillId));
            obj.put("difficulty_level_id", String.valueOf(proficiencId));
            obj.put("proficiency_level_id", String.valueOf(proficiencId));
            obj.put("attempts", etAttempts.getText().toString());
            // Each checkbox is sent as 1 when checked and 0 when not.
            obj.put("quiz_shuffling_mode", chkShuffleQuestion.isChecked()?1:0);
            obj.put("is_shuffle_answers", chkShuffleAnswers.isChecked()?1:0);
            obj.put("is_forced_complete", chkForceComplete.isChecked()?1:0);
            obj.put("allow_review", chkAllowReview.isChecked()?1:0);
            obj.put("show_feedbacks", chkDisplayFeedback.isChecked()?1:0);
            obj.put("quiz_stage_id", String.valueOf(gradeID));
            // Both dates pass through VibeGUIUtility.convertToServerTime before being sent.
            obj.put("date_open", VibeGUIUtility.convertToServerTime(etOpenDate.getText().toString()));
            obj.put("date_close", VibeGUIUtility.convertToServerTime(etCloseDate.getText().toString()));
            obj.put("time_limit", etTimeLimit.getText().toString());
            obj.put("total_score", 0);
            obj.put("passing_rate", etPassingRate.getText().toString());

            JSONArray jsonarray = new JSONArray();
            // Entries keep the order in which choice replies arrived.
            for (VsmartTestGuruTestPostEncription ccd:postSaveDatas) {
                jsonarray.put(ccd.toJsonObject());
            }
            obj.put("questions", jsonarray);
            jsonArray.put(obj);

            if(VibeConnectionUtility.isOnline(mcontext)){
                VibeGUIUtility.showProgressDialog(mcontext, "Please wait while saving test");
                // Sends obj for the profile's numeric user id. The reply is handled in the
                // POST_TEST_CREATE case.
                api.postTestCreate(Integer.parseInt(mProfile.getUserID()), obj);
            }else{
                Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the items the dialog adapter reports as picked from the available list to the assigned
     * list, refreshes the dialog list, closes the dialog and rebuilds the inline panel.
     */
    private void assignClicked() {
        if(mQuestionAssignList==null)
            mQuestionAssignList = new ArrayList<>();

        mQuestionAssignList.addAll(adapterAssignQuestion.getRemoveItems());
        // Removal goes by equality on the same objects that were just added to
        // mQuestionAssignList, so each picked question leaves the available list.
        for(VSmartTestGuruQuestionList qList: adapterAssignQuestion.getRemoveItems()){
            mQuestionList.remove(qList);
        }

        adapterAssignQuestion.updateList(mQuestionList);
        dialogAssign.dismiss();

        populateAssignQuestionLayout();
    }
}
