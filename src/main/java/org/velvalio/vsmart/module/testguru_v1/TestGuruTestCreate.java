/*
 * Drives an Android screen for composing a test and posting it to the server. setupData sends one
 * request per option list plus one for the user's question list, and onHttpClientResponse routes
 * each reply by request id into a spinner or into mQuestionList. Questions picked in the assign
 * dialog move from mQuestionList to mQuestionAssignList and appear in an inline section, and
 * removing them there moves them back. Saving checks the name and description, then fetches
 * choices for each assigned question one request at a time into postSaveDatas. postSave then
 * builds a single JSON object from the form, the spinner-selected ids and those entries, and posts
 * it.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the click listener for both form and assign-dialog buttons, and as the callback target
 * for every request sent through the api field, so each handler below switches on a view id or a
 * request id.
 */
public class TestGuruTestCreate extends VSmartModule implements OnClickListener, HttpClientInterface {

    private EditText etName, etDesc, etAttempts, etPassingRate, etTimeLimit, etOpenDate, etCloseDate;
    private Spinner spinResultType, spinCategory, spinGrade, spinTestType, spinProficiencyLevel, spinLearningSkill;
    private CheckBox chkShuffleQuestion, chkForceComplete, chkAllowReview, chkDisplayFeedback, chkShuffleAnswers;
    private TextView tvAssignQuestion;
    private Button btnSave, btnCancel;
    private LinearLayout parentAssignQuestionLayout;

    private VsmartTestGuruAPI api;
    private LayoutInflater inflater, assignQuestionInflater;
    private VSmartTestGuruTestAssignQuestionAdapter adapterAssignQuestion;
    /**
     * Questions still available to assign; stays null until the question list response parses, and
     * assigning or removing questions moves entries into and out of it.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList;
    /**
     * Questions chosen for the test, in the order their choices are requested and in which they
     * appear in the posted "questions" array.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionAssignList;
    private VibeVSmartProfile mProfile;
    Button btnSelectAllQuestions;
    /**
     * Holds only the most recently built assign dialog, which the assign and cancel buttons
     * dismiss.
     */
    private AlertDialog dialogAssign;
    /**
     * One entry per assigned question, appended as choices responses arrive; its size doubles as
     * the index of the next question to pair with a response.
     */
    private ArrayList<VsmartTestGuruTestPostEncription> postSaveDatas;
    /**
     * Written by the spinner listeners with the chosen option's id and read by postSave;
     * populateSpinner also passes the same values to setSelection as position indexes.
     */
    private int skillId = 0, difficultyLevelId = 0, gradeID = 0, resultTypeID = 0, categoryID = 0, testTypeID = 0;
    /**
     * Select-all toggle state for the assign dialog, kept in the saved bundle.
     */
    private boolean isCheckFlag = false;
    private RelativeLayout layoutContainer;
    /**
     * Sort direction for the assign dialog; as a field it keeps its value across dialog openings
     * and is flipped by the sort button.
     */
    private boolean isAscendingOrder = true;

    /**
     * Shows the loading indicator here and relies on onAfterExecute to end it when the question
     * list request finishes. Profile info is hidden until onDestroy shows it again. setupViews
     * must run before setupData because the response handlers fill the spinners it looks up. Any
     * exception, including a non-numeric user id parsed in setupData, is printed and null is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.test_guru_frag_create_test, container, false);
            mHomeCallback.onLoadingStart();
            mHomeCallback.hideProfileInfo();
            setupViews();
            setupData(savedInstanceState);

            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Undoes the hideProfileInfo call made in onCreateView.
     */
    @Override
    public void onDestroy() {
        mHomeCallback.showProfileInfo();
        super.onDestroy();
    }

    /**
     * Applies the bold typeface to every label, field, check box and button, caches the widgets
     * the rest of the class reads, and fills in default field values.
     */
    @Override
    protected void setupViews() {
        ((TextView) view.findViewById(R.id.txtTitle)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvName)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvDesc)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvGrade)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvResType)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvQuizCat))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvTestType)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvProfLevel))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvLearnSkill))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvAttempts)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvPassingRate))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvTimeLimit)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvDates)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etName)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etDesc)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etAttempts))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etPassingRate))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etTimeLimit))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etOpenDate)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etCloseDate)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkShuffleQuestion))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkForceComplete))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkAllowReview)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkDisplayFeedback))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkShuffleAnswers))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvAssignQuestion))
                .setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnSave)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnCancel)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));

        // EditText
        etName = (EditText) view.findViewById(R.id.etName);
        etDesc = (EditText) view.findViewById(R.id.etDesc);
        etAttempts = (EditText) view.findViewById(R.id.etAttempts);
        etPassingRate = (EditText) view.findViewById(R.id.etPassingRate);
        etTimeLimit = (EditText) view.findViewById(R.id.etTimeLimit);
        etOpenDate = (EditText) view.findViewById(R.id.etOpenDate);
        etCloseDate = (EditText) view.findViewById(R.id.etCloseDate);

        // Spinner
        spinGrade = (Spinner) view.findViewById(R.id.spinGrade);
        spinResultType = (Spinner) view.findViewById(R.id.spinResultType);
        spinCategory = (Spinner) view.findViewById(R.id.spinCategory);
        spinTestType = (Spinner) view.findViewById(R.id.spinTestType);
        spinProficiencyLevel = (Spinner) view
                .findViewById(R.id.spinProficiencyLevel);
        spinLearningSkill = (Spinner) view.findViewById(R.id.spinLearningSkill);

        // CheckBox
        chkShuffleQuestion = (CheckBox) view.findViewById(R.id.chkShuffleQuestion);
        chkForceComplete = (CheckBox) view.findViewById(R.id.chkForceComplete);
        chkAllowReview = (CheckBox) view.findViewById(R.id.chkAllowReview);
        chkDisplayFeedback = (CheckBox) view.findViewById(R.id.chkDisplayFeedback);
        chkShuffleAnswers = (CheckBox) view.findViewById(R.id.chkShuffleAnswers);

        // Button
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        tvAssignQuestion = (TextView) view.findViewById(R.id.tvAssignQuestion);
        parentAssignQuestionLayout = (LinearLayout) view.findViewById(R.id.layoutAssignQuestion);

        // OnClick
        view.findViewById(R.id.btnAssignQuestion).setOnClickListener(this);

        // Both dates start at the current time in the "yyyy-MM-dd HH:mm:ss" pattern, which
        // showDateTimeDialog parses back with the same pattern, so the two must change together.
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate = simpleDateFormat.format(c.getTime());

        etOpenDate.setText(formattedDate);
        etCloseDate.setText(formattedDate);
        // The default time limit is fifteen minutes, written as hours, minutes and seconds.
        etTimeLimit.setText("00:15:00");

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvAssignQuestion.setOnClickListener(this);
        etOpenDate.setOnClickListener(this);
        etCloseDate.setOnClickListener(this);

    }

    /**
     * Sends seven option requests and then the question list request; replies come back through
     * onHttpClientResponse in any order, and each one fills only its own spinner or list.
     */
    @Override
    protected void setupData(Bundle savedInstance) {
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        assignQuestionInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Both lists start empty here, so saveTest and assignClicked can use them before any
        // question is assigned.
        postSaveDatas = new ArrayList<>();
        mQuestionAssignList = new ArrayList<>();

        api = new VsmartTestGuruAPI(mContext, this);
        api.getTestStages();
        api.getTestResultTypes();
        api.getTestCategories();
        api.getTestTypes();
        api.getQuestionDifficultyLevel();//proficiency level
        api.getQuestionLearningSkill();
        api.getQuestionType();

        // Integer.parseInt throws on a non-numeric user id, which ends setup inside onCreateView's
        // catch before the question list is requested.
        int userId = Integer.parseInt(mProfile.getUserID());
        api.getQuestionList(userId);
    }

    /**
     * Dispatches by view id; the assign and cancel ids belong to the dialog built in
     * showAssignQuestionDialog, which registers this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveTest();
                break;
            case R.id.btnCancel:
                // Leaves the screen without saving anything.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.assign:
                assignClicked();
                break;
            case R.id.cancel:
                // Each call to showAssignQuestionDialog builds a new dialog, so this one is
                // dismissed.
                dialogAssign.dismiss();
                break;
            case R.id.btnAssignQuestion:
                showAssignQuestionDialog();
                break;
            case R.id.etOpenDate:
                showDateTimeDialog(etOpenDate);
                break;
            case R.id.etCloseDate:
                showDateTimeDialog(etCloseDate);
                break;
        }
    }

    /**
     * Presets the pickers from the field's current text and, on save, writes the picked value back
     * in the same pattern. If the text fails to parse, the calendar keeps the current time, so the
     * pickers open at now.
     */
    private void showDateTimeDialog(final EditText etDate) {
        final View view = View.inflate(mContext, R.layout.date_time_picker, null);

        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_set_date_and_time));
        dialog.setBody(view);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        // Hides the calendar view so the date picker shows only its spinners.
        datePicker.setCalendarViewShown(false);

        String curDate = etDate.getText().toString();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf2.parse(curDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);

        // Calendar and DatePicker both count months from 0, so the month passes through unchanged;
        // for example, index 2 means March in both.
        datePicker.updateDate(mYear, mMonth, mDay);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);

        dialog.setPositiveBtn(mContext.getString(R.string.button_save),
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Builds the time in the default time zone with seconds set to 0, so a
                        // saved value always ends in ":00".
                        GregorianCalendar c = new GregorianCalendar(datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());
                        long time = c.getTimeInMillis();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String formattedDate = sdf.format(new Date(time));

                        // Debug logging of the picked calendar, its millisecond value and the raw
                        // month index.
                        Log.d("TEST", "showDateTimeDialog calendar " + c);
                        Log.d("TEST", "showDateTimeDialog time " + time);
                        Log.d("TEST", "showDateTimeDialog datePicker.getMonth() " + datePicker.getMonth());

                        etDate.setText(formattedDate);
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeBtn(mContext.getString(R.string.button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        dialog.show();

    }

    /**
     * Only the question list and test create requests end the loading indicator. The question list
     * ends the one started in onCreateView, and the test create ends the one started in
     * onBeforeExecute.
     */
    @Override
    public void onAfterExecute(int requestId) {
        switch (requestId) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    /**
     * Only the test create request starts the indicator here; the other requests rely on the one
     * started in onCreateView.
     */
    @Override
    public void onBeforeExecute(int requestId) {
        switch (requestId) {
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    /**
     * Hides the progress dialog for every failed request. Failures while saving, including a
     * failed choices request that breaks the save chain, show the failed-in-saving toast. A failed
     * question list shows the no-questions toast, and other failures show nothing.
     */
    @Override
    public void onHttpClientErrorException(int requestId, Exception result) {
        VibeGUIUtility.hideProgressDialog(mContext);
        if (requestId == VsmartTestGuruAPI.POST_TEST_CREATE || requestId == VsmartTestGuruAPI.GET_TEST_CHOICES) {
            Toast.makeText(mContext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
        } else if (requestId == VsmartTestGuruAPI.GET_QUESTION_LIST) {
            Toast.makeText(mContext, getString(R.string.label_no_fetched_question), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes each successful reply by request id. Option replies fill their spinner, the question
     * list reply replaces mQuestionList, choices replies advance the save chain, and the create
     * reply ends the screen on success.
     */
    @Override
    public void onHttpClientResponse(int requestId, JSONObject result) {
        switch (requestId) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                try {
                    // If parsing fails, mQuestionList keeps its previous value, which is null
                    // before the first reply, so the assign dialog later shows the no-questions
                    // toast.
                    mQuestionList = api.parseQuestionList(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_STAGES:
                try {
                    // Any parse or adapter failure is only printed and leaves this spinner without
                    // options; the same holds for the five option cases below.
                    populateSpinner(spinGrade, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES:
                try {
                    populateSpinner(spinResultType, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES:
                try {
                    populateSpinner(spinCategory, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_TYPES:
                try {
                    populateSpinner(spinTestType, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
                try {
                    populateSpinner(spinProficiencyLevel, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try {
                    populateSpinner(spinLearningSkill, api.parseOptions(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                try {
                    // The parsed choices are stored as their JSON text inside the question's post
                    // entry.
                    String choices = api.getChoices(result).toString();
                    // Each choices response is paired with the assigned question at index
                    // postSaveDatas.size(), so the n-th response to arrive is matched to the n-th
                    // question in mQuestionAssignList. saveTest clears postSaveDatas before
                    // requesting the first question, and each next request is sent only after the
                    // previous response arrives, so the index starts at 0 for each save attempt.
                    VSmartTestGuruQuestionList models = mQuestionAssignList.get(postSaveDatas.size());
                    // Copies the id, type id, points and the question's fields into the entry,
                    // with the numbers turned into strings.
                    VsmartTestGuruTestPostEncription encription = new VsmartTestGuruTestPostEncription(
                            String.valueOf(models.getId()), String.valueOf(models.getQuestionTypeID()),
                            models.getQuestionText(), choices, String.valueOf(models.getPoints()),
                            models.getImage_url());
                    postSaveDatas.add(encription);

                    // Example with three assigned questions: after the first and second replies,
                    // sizes 1 and 2 request questions at indexes 1 and 2; the third reply makes
                    // the size 3, which equals the list size, so postSave runs.
                    if (postSaveDatas.size() == mQuestionAssignList.size()) {
                        postSave();
                    } else {
                        VSmartTestGuruQuestionList next = mQuestionAssignList.get(postSaveDatas.size());
                        api.getQuestionChoices(next.getUserID(), next.getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    Toast.makeText(mContext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                // Success is detected by the text "SUCCESS" appearing anywhere in the response; on
                // success the screen closes, otherwise the form stays filled in so the user can
                // retry.
                if (result.toString().contains("SUCCESS")) {
                    Toast.makeText(mContext, getString(R.string.label_success_in_saving), Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStackImmediate();
                } else {
                    Toast.makeText(mContext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
                }

                // Runs for both outcomes so the saving progress dialog is always removed once the
                // create reply arrives.
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    /**
     * Installs the options and shows the stored value as the starting selection. It then attaches
     * a listener that copies each newly selected option's id into the field that matches this
     * spinner.
     */
    private void populateSpinner(final Spinner spinner, ArrayList<TextAndID> value) {

        VsmartTextAndIDAdapter adapter = new VsmartTextAndIDAdapter(mContext, value);
        spinner.setAdapter(adapter);

        // The stored value is passed as a position index; with the default of 0, the first option
        // is shown.
        switch (spinner.getId()) {
            case R.id.spinCategory:
                spinCategory.setSelection(categoryID);
                break;
            case R.id.spinGrade:
                spinGrade.setSelection(gradeID);
                break;
            case R.id.spinLearningSkill:
                spinLearningSkill.setSelection(skillId);
                break;
            case R.id.spinProficiencyLevel:
                spinProficiencyLevel.setSelection(difficultyLevelId);
                break;
            case R.id.spinResultType:
                spinResultType.setSelection(resultTypeID);
                break;
            case R.id.spinTestType:
                spinTestType.setSelection(testTypeID);
                break;
        }

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position,
                                       long id) {
                // Stores the option's id from TextAndID, not its position in the list.
                TextAndID t = (TextAndID) parent.getItemAtPosition(position);
                Log.d("TEST", "--->>>> id|value: [" + t.getId() + "] " + t.getValue());

                switch (spinner.getId()) {
                    case R.id.spinCategory:
                        categoryID = t.getId();
                        break;
                    case R.id.spinGrade:
                        gradeID = t.getId();
                        break;
                    case R.id.spinLearningSkill:
                        skillId = t.getId();
                        break;
                    case R.id.spinProficiencyLevel:
                        difficultyLevelId = t.getId();
                        break;
                    case R.id.spinResultType:
                        resultTypeID = t.getId();
                        break;
                    case R.id.spinTestType:
                        testTypeID = t.getId();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Builds a fresh dialog on every call from the current mQuestionList, with search, sort and
     * select-all controls. It returns early with a toast when there is nothing to assign.
     */
    public void showAssignQuestionDialog() {

        if (mQuestionList == null || mQuestionList.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.label_no_fetched_question), Toast.LENGTH_LONG).show();
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        View dialogView = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        final ListView listQuestions = (ListView) dialogView
                .findViewById(R.id.listQuestions);

        ((TextView) dialogView.findViewById(R.id.title)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.cancel)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.assign)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));
        ((EditText) dialogView.findViewById(R.id.eTxt_search)).setTypeface(VibeFont
                .getBoldTypeFace(mContext));

        ((Button) dialogView.findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button) dialogView.findViewById(R.id.assign)).setOnClickListener(this);
        // Rebound to the newly built dialog's button each time, while isCheckFlag carries over
        // from earlier dialogs.
        btnSelectAllQuestions = (Button) dialogView.findViewById(R.id.btnSelectAll);

        btnSelectAllQuestions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the toggle, relabels the button, then sets every item the adapter
                // currently lists to the new state and refreshes it.
                if (!isCheckFlag) {
                    btnSelectAllQuestions.setText("Deselect All");
                    isCheckFlag = true;
                } else {
                    btnSelectAllQuestions.setText("Select All");
                    isCheckFlag = false;
                }

                ArrayList<VSmartTestGuruQuestionList> models = adapterAssignQuestion.getListItems();
                for (VSmartTestGuruQuestionList model : models) {
                    model.setSelected(isCheckFlag);
                }
                adapterAssignQuestion.updateList(models);
            }

        });

        // Dialog-mode adapter over mQuestionList; onRemoveItem overwrites the list entry at the
        // reported item's own index with that item.
        adapterAssignQuestion = new VSmartTestGuruTestAssignQuestionAdapter(mContext, mQuestionList, VSmartTestGuruTestAssignQuestionAdapter.DIALOG_ID,
                new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {

                    @Override
                    public void onEmptyList(boolean b) {
                    }

                    @Override
                    public void onRemoveItem(VSmartTestGuruQuestionList ans) {
                        int index = mQuestionList.indexOf(ans);
                        mQuestionList.set(index, ans);
                    }
                });

        listQuestions.setAdapter(adapterAssignQuestion);

        //filtering question list
        filterQuestionList("");

        final EditText mEtx_Search = (EditText) dialogView.findViewById(R.id.eTxt_search);
        mEtx_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterQuestionList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Flips the sort direction and reapplies the current search text, so the filter survives a
        // re-sort.
        ImageButton mBtn_Sort = (ImageButton) dialogView.findViewById(R.id.btnSort);
        mBtn_Sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isAscendingOrder = !isAscendingOrder;

                if (mEtx_Search.getText() != null) {
                    filterQuestionList(mEtx_Search.getText().toString());
                } else {
                    filterQuestionList("");
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        dialogAssign = builder.create();
        dialogAssign.show();

        // The size is set after show(); for a 1080 by 1920 display the dialog becomes 918 by 1440
        // pixels.
        dialogAssign.getWindow().setLayout((int) (width * 0.85),
                (int) (height * 0.75));
    }

    /**
     * Use to Filter question list.
     *
     * @param strFilter text to match against name, question type, proficiency level and points
     */
    private void filterQuestionList(String strFilter) {

        ArrayList<VSmartTestGuruQuestionList> mList = new ArrayList<VSmartTestGuruQuestionList>();
        // A question matches when its name, type name, proficiency level name or points contain
        // the filter, compared in lower case. The else-if chain adds each question at most once;
        // for example, "2" matches a question worth 2 points or one whose name contains "2". An
        // empty filter passes mQuestionList itself, so the sort below reorders that list in place.
        if (strFilter.length() > 0) {
            //searching proccess
            for (int i = 0; i < this.mQuestionList.size(); i++) {
                VSmartTestGuruQuestionList model = this.mQuestionList.get(i);

                //get necessary question list attributes.
                String strName = model.getName().toLowerCase(Locale.ENGLISH);
                String strQuestionType = model.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                String strProficiencyLevel = model.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                String strPoints = String.valueOf(model.getPoints()).toLowerCase(Locale.ENGLISH);

                //convert to lower case string
                String strFilterResult = strFilter.toString().toLowerCase(Locale.ENGLISH);

                if (strName.contains(strFilterResult)) {
                    mList.add(this.mQuestionList.get(i));
                } else if (strQuestionType.contains(strFilterResult)) {
                    mList.add(this.mQuestionList.get(i));
                } else if (strProficiencyLevel.contains(strFilterResult)) {
                    mList.add(this.mQuestionList.get(i));
                } else if (strPoints.contains(strFilterResult)) {
                    mList.add(this.mQuestionList.get(i));
                }
            }

            displayandSortQuestionListItems(mList);
        } else {
            displayandSortQuestionListItems(this.mQuestionList);
        }

    }

    /**
     * Sorts the given list in place by trimmed name, ignoring case. Descending order comes from
     * swapping the comparison's arguments, and equal names keep their relative order because
     * Collections.sort is stable. Every question must have a non-null name.
     */
    private void displayandSortQuestionListItems(ArrayList<VSmartTestGuruQuestionList> items) {

        // sort list by name in ascending or descending order
        if (!isAscendingOrder) {

            //sort list in descending order
            Collections.sort(items, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList s1, VSmartTestGuruQuestionList s2) {

                    String str1 = s1.getName();
                    String str2 = s2.getName();

                    return str2.trim().compareToIgnoreCase(str1.trim());
                }
            });
        } else {

            //sort list in ascending order
            Collections.sort(items, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList s1, VSmartTestGuruQuestionList s2) {

                    String str1 = s1.getName();
                    String str2 = s2.getName();

                    return str1.trim().compareToIgnoreCase(str2.trim());
                }
            });
        }

        adapterAssignQuestion.updateList(items);

    }

    /**
     * Reuses the dialog layout as an inline section listing mQuestionAssignList, with the assign
     * row hidden. removeAllViews runs first so repeated calls replace the section instead of
     * stacking copies.
     */
    public void populateAssignQuestionLayout() {
        parentAssignQuestionLayout.setVisibility(View.VISIBLE);
        parentAssignQuestionLayout.removeAllViews();

        View dialogView = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        dialogView.findViewById(R.id.layoutAssign).setVisibility(View.GONE);

        ((TextView) dialogView.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) dialogView.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) dialogView.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        final ListView listQuestions = (ListView) dialogView.findViewById(R.id.listQuestions);
        listQuestions.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing scroll container from taking this list's touch events so the
                // list can scroll on its own; returning false leaves normal handling to the list.
                listQuestions.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        final VSmartTestGuruTestAssignQuestionAdapter adapter = new VSmartTestGuruTestAssignQuestionAdapter(mContext, mQuestionAssignList, VSmartTestGuruTestAssignQuestionAdapter.LAYOUT_ID,
                new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {

                    @Override
                    public void onEmptyList(boolean b) {
                        // Hides the section when the last assigned question is removed; the next
                        // assign call makes it visible again.
                        if (b) {
                            parentAssignQuestionLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRemoveItem(VSmartTestGuruQuestionList ans) {
                        // Puts a removed question back in the pool; the assign dialog shows it the
                        // next time it is built, because it lists from mQuestionList.
                        mQuestionList.add(ans);
                    }
                });

        listQuestions.setAdapter(adapter);

        ((EditText) dialogView.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same four-field, lower-case match as filterQuestionList but over the assigned
                // questions, with no sorting.
                ArrayList<VSmartTestGuruQuestionList> mList = new ArrayList<>();
                if (s.length() > 0) {
                    //searching proccess
                    for (int i = 0; i < mQuestionAssignList.size(); i++) {
                        VSmartTestGuruQuestionList result = mQuestionAssignList.get(i);

                        //get necessary question list attributes.
                        String strName = result.getName().toLowerCase(Locale.ENGLISH);
                        String strQuestionType = result.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String strProficiencyLevel = result.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String strPoints = String.valueOf(result.getPoints()).toLowerCase(Locale.ENGLISH);

                        //convert to lower case string
                        String strFilterResult = s.toString().toLowerCase(Locale.ENGLISH);

                        if (strName.contains(strFilterResult)) {
                            mList.add(mQuestionAssignList.get(i));
                        } else if (strQuestionType.contains(strFilterResult)) {
                            mList.add(mQuestionAssignList.get(i));
                        } else if (strProficiencyLevel.contains(strFilterResult)) {
                            mList.add(mQuestionAssignList.get(i));
                        } else if (strPoints.contains(strFilterResult)) {
                            mList.add(mQuestionAssignList.get(i));
                        }
                    }

                    adapter.updateList(mList);
                } else {
                    adapter.updateList(mQuestionAssignList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button btnSelectAll = (Button) dialogView.findViewById(R.id.btnSelectAll);
        // The layout's select-all button is relabelled and reused to clear every assignment.
        btnSelectAll.setText("Delete All");
        btnSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears each assigned question's selection flag and moves all of them back to the
                // pool; removeAll then empties the assigned list and the adapter is refreshed with
                // the empty list.
                ArrayList<VSmartTestGuruQuestionList> mSelectedList = new ArrayList<>();

                for (VSmartTestGuruQuestionList model : mQuestionAssignList) {
                    model.setSelected(false);
                    mSelectedList.add(model);
                }

                //readd into mQuestionList
                mQuestionList.addAll(mSelectedList);
                //remove question assigned list
                mQuestionAssignList.removeAll(mSelectedList);
                adapter.updateList(mQuestionAssignList);
            }
        });

        parentAssignQuestionLayout.addView(dialogView);

    }

    /**
     * Only the name and description are required. With questions assigned, it needs a connection,
     * shows a progress dialog and starts the choices chain with the first question. With none
     * assigned, it goes straight to postSave without fetching choices.
     */
    private void saveTest() {
        if (etName.getText().toString().isEmpty()) {
            showMissingFields("Name");
            return;
        }

        if (etDesc.getText().toString().isEmpty()) {
            showMissingFields("Description");
            return;
        }

        if (mQuestionAssignList.size() > 0) {
            if (VibeConnectionUtility.isOnline(mContext)) {

                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_pls_wait_encoding_test));

                // choices are collected again for every save attempt
                postSaveDatas.clear();
                // One request per assigned question, sent one after another. Each response is
                // handled in case 24, which requests the next question.
                VSmartTestGuruQuestionList q = mQuestionAssignList.get(0);
                api.getQuestionChoices(q.getUserID(), q.getId());
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }
        } else {
            postSave();
        }

    }

    /**
     * The message places the field name between two localized strings, for example the fill-out
     * text, then "Name", then the field text.
     */
    public void showMissingFields(String field) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + field + " " + getString(R.string.label_field));

        dialog.setNeutralBtn(getResources().getString(R.string.button_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Collects the form into one JSON object. Spinner ids and the attempts and passing-rate text
     * are sent as strings, check boxes as 1 or 0, dates after convertToServerTime, and total_score
     * as 0. The questions array follows postSaveDatas order. Any exception, including a
     * non-numeric user id, is only printed.
     */
    public void postSave() {
        JSONArray arrItems = new JSONArray();
        JSONObject objItems = new JSONObject();
        try {
            objItems.put("name", etName.getText().toString());
            objItems.put("description", etDesc.getText().toString());
            objItems.put("quiz_category_id", String.valueOf(categoryID));
            objItems.put("quiz_type_id", String.valueOf(testTypeID));
            objItems.put("quiz_result_type_id", String.valueOf(resultTypeID));
            objItems.put("learning_skills_id", String.valueOf(skillId));
            objItems.put("difficulty_level_id", String.valueOf(difficultyLevelId));
            // The single proficiency spinner value fills both the difficulty and the proficiency
            // keys.
            objItems.put("proficiency_level_id", String.valueOf(difficultyLevelId));
            objItems.put("attempts", etAttempts.getText().toString());
            objItems.put("quiz_shuffling_mode", (chkShuffleQuestion.isChecked()) ? 1 : 0);
            objItems.put("is_shuffle_answers", (chkShuffleAnswers.isChecked()) ? 1 : 0);
            objItems.put("is_forced_complete", (chkForceComplete.isChecked()) ? 1 : 0);
            objItems.put("allow_review", (chkAllowReview.isChecked()) ? 1 : 0);
            objItems.put("show_feedbacks", (chkDisplayFeedback.isChecked()) ? 1 : 0);
            objItems.put("quiz_stage_id", String.valueOf(gradeID));
            objItems.put("date_open", VibeGUIUtility.convertToServerTime(etOpenDate.getText().toString()));
            objItems.put("date_close", VibeGUIUtility.convertToServerTime(etCloseDate.getText().toString()));
            objItems.put("time_limit", etTimeLimit.getText().toString());
            objItems.put("total_score", 0);
            objItems.put("passing_rate", etPassingRate.getText().toString());

            JSONArray arrQuestions = new JSONArray();
            // Each entry serializes itself; with no assigned questions the array may be empty.
            for (VsmartTestGuruTestPostEncription encription : postSaveDatas) {
                arrQuestions.put(encription.toJsonObject());
            }
            objItems.put("questions", arrQuestions);

            arrItems.put(objItems);

            // Checks the connection again because this can run after a chain of choices requests;
            // offline, nothing is posted and the form is kept.
            if (VibeConnectionUtility.isOnline(mContext)) {
                VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
                api.postTestCreate(Integer.parseInt(mProfile.getUserID()), objItems);
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the adapter's removed items from the pool to the assigned list and refreshes the
     * dialog's list. It then closes the dialog and rebuilds the inline section so it shows the
     * enlarged assigned list.
     */
    private void assignClicked() {

        if (mQuestionAssignList == null)
            mQuestionAssignList = new ArrayList<VSmartTestGuruQuestionList>();
        mQuestionAssignList.addAll(adapterAssignQuestion.getRemoveItems());

        // Removal goes by equality, so each picked question leaves mQuestionList once.
        for (VSmartTestGuruQuestionList models : adapterAssignQuestion.getRemoveItems()) {
            mQuestionList.remove(models);
        }

        adapterAssignQuestion.updateList(mQuestionList);
        dialogAssign.dismiss();

        populateAssignQuestionLayout();
    }


    /**
     * Restores state written by saveBundle. The spinner entries come back as positions in the id
     * fields, which populateSpinner then uses as starting selections once the options arrive. Both
     * question lists replace the ones set up earlier, and a question list reply arriving after
     * this replaces mQuestionList again.
     */
    @Override
    public void initSaveData(Bundle bundle) {
        super.initSaveData(bundle);
        if (null != bundle) { // init spinner position.
            getSpinnerLastState((SpinnerLastState) bundle.getParcelable("spinnerLastState"));

            isCheckFlag = bundle.getBoolean("isCheckFlag");
            mQuestionAssignList = bundle.getParcelableArrayList("mQuestionAssignList");
            mQuestionList = bundle.getParcelableArrayList("mQuestionList");
            int assQuestVisibility = bundle.getInt("assQuestVisibility");

            // Rebuilds the inline assigned section only if it was visible when the state was
            // saved.
            if (bundle.getInt("assQuestVisibility") == View.VISIBLE) { //init "Assign question", to visible or gone status.
                populateAssignQuestionLayout();
            }

        }
    }

    /**
     * Saves spinner positions, the select-all toggle, both question lists and the inline section's
     * visibility under the keys that initSaveData reads back.
     */
    @Override
    public Bundle saveBundle(Bundle outState) {
        outState.putParcelable("spinnerLastState", getAllSpinnerLastState());  // save spinner position.
        outState.putBoolean("isCheckFlag", isCheckFlag);
        outState.putParcelableArrayList("mQuestionAssignList", mQuestionAssignList);
        outState.putParcelableArrayList("mQuestionList", mQuestionList);

        int assQuestVisibility = parentAssignQuestionLayout.getVisibility();
        outState.putInt("assQuestVisibility", parentAssignQuestionLayout.getVisibility());

        return super.saveBundle(outState);
    }

    // Save spinner last position.
    public SpinnerLastState getAllSpinnerLastState() {
        // Records selected positions, not option ids, so a restore reselects the same rows.
        SpinnerLastState lastState = new SpinnerLastState();
        lastState.setSkillId(this.spinLearningSkill.getSelectedItemPosition());
        lastState.setGradeID(this.spinGrade.getSelectedItemPosition());
        lastState.setResultTypeID(this.spinResultType.getSelectedItemPosition());
        lastState.setCategoryID(this.spinCategory.getSelectedItemPosition());
        lastState.setTestTypeID(this.spinTestType.getSelectedItemPosition());
        lastState.setDifficultyLevelId(this.spinProficiencyLevel.getSelectedItemPosition());
        return lastState;
    }

    /**
     * Copies saved positions into the id fields before the options load; lastState must not be
     * null, so the bundle has to contain the "spinnerLastState" entry.
     */
    public void getSpinnerLastState(SpinnerLastState lastState) {
        this.skillId = lastState.getSkillId();
        this.difficultyLevelId = lastState.getDifficultyLevelId();
        this.gradeID = lastState.getGradeID();
        this.resultTypeID = lastState.getResultTypeID();
        this.categoryID = lastState.getCategoryID();
        this.testTypeID = lastState.getTestTypeID();
    }
}
