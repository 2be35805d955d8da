/*
 * Loads an existing quiz from the server, fills an edit form with its settings and assigned
 * questions, and posts the edited quiz back. setupData sends eight API requests, and every reply
 * returns through onHttpClientResponse. The option-list replies and the question-list reply are
 * parked in pendingResponses until the test-info reply sets testInfo and questionListItems. They
 * are then replayed, so each spinner can preselect the stored id and the assigned questions can be
 * separated from the rest. Questions move between mQuestionList (available) and
 * mQuestionAssignList (assigned) through the assign dialog and the inline assigned list. Saving
 * first fetches choices for each assigned question into postSaveDatas, and postSave builds and
 * posts the payload only once all of them have arrived.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * UI use: edit the details of an existing quiz. Options include quiz name,
 * description, grade, quiz category, quiz type, result type, assign questions
 *
 */

public class TestGuruTestEdit extends VSmartModule implements View.OnClickListener, HttpClientInterface {

    /**
     * Client for every server call. It is created in setupData with this fragment as the callback,
     * so all replies arrive in the HttpClientInterface methods below.
     */
    private VsmartTestGuruAPI api;
    private LayoutInflater inflater;
    /**
     * Inflater used both for the assign dialog and for the inline assigned-question list.
     */
    private LayoutInflater assignQuestionInflater;

    private RelativeLayout layoutContainer;
    private TextView txtTitle;
    private EditText etName, etDesc, etAttempts, etPassingRate, etTimeLimit, etOpenDate, etCloseDate;
    private CheckBox chkShuffleQuestion, chkForceComplete, chkAllowReview, chkDisplayFeedback, chkShuffleAnswers;
    private Spinner spinGrade, spinResultType, spinCategory, spinTestType, spinProficiencyLevel,
            spinLearningSkill;
    private Button btnSave, btnCancel, btnSelectAllQuestions;
    private TextView tvAssignQuestion;
    private LinearLayout parentAssignQuestionLayout;


    /**
     * Questions assigned to this test. It is filled from the test-info question ids, grows through
     * the assign dialog and shrinks through the inline list's delete actions. Its order fixes the
     * order of the choice requests and therefore of postSaveDatas.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionAssignList;

    /**
     * Ids sent by postSave. Each starts at 1 and is overwritten by the matching spinner's
     * item-selected listener, including the selection made in code by populateSpinner.
     */
    private int skillId = 1, difficultyLevelId = 1, gradeID = 1, resultTypeID = 1, categoryID = 1, testTypeID = 1;
    private int info;

    /**
     * Select All toggle state in the assign dialog. When it is true, the next press clears every
     * selection.
     */
    private boolean isCheckFlag = false;

    /**
     * The test being edited, read from the "test_item" argument. setupViews and setupData
     * dereference it, so the argument must be supplied.
     */
    private VSmartTestGuruTestList test;
    /**
     * The assign dialog currently shown. Its cancel and assign buttons dismiss it through onClick.
     */
    private AlertDialog dialogAssign;
    /**
     * The user's questions that are not assigned to this test: the server list minus
     * mQuestionAssignList. It is the source list for the assign dialog.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList;
    private VSmartTestGuruTestAssignQuestionAdapter adapterAssignQuestion;
    /**
     * Question entries of the loaded test. It stays null until the test-info reply arrives, and
     * the guard in onHttpClientResponse uses that to decide whether the question-list reply can be
     * processed yet.
     */
    ArrayList<VsmartTestGuruTestQuestionsInfo> questionListItems;
    /**
     * One entry per assigned question, appended as choice replies arrive. Its size is both the
     * index of the next question to pair and the count used to detect completion.
     */
    private ArrayList<VsmartTestGuruTestPostEncription> postSaveDatas;
    /**
     * Parsed test settings, null until the test-info reply. The spinner handlers read element 0
     * when the list is non-empty and fall back to id 1 otherwise.
     */
    private ArrayList<VSmartTestGuruTestInfo> testInfo;
    private VibeVSmartProfile mProfile;
    /**
     * Responses that depend on the test-info response (23), kept by request code until it arrives.
     */
    private final Map<Integer, JSONObject> pendingResponses = new HashMap<>();
    /**
     * Reads the test argument, inflates the create-test layout, and binds views before loading
     * data, because the data replies write into those views. If any step throws, the stack trace
     * is printed and null is returned, so no view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (getArguments() != null) {
                test = getArguments().getParcelable("test_item");
            }
            view = inflater.inflate(R.layout.test_guru_frag_create_test, container, false);
            // Hides the profile header while editing; onDestroy shows it again.
            mHomeCallback.hideProfileInfo();
            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Restores the profile header that onCreateView hid.
        mHomeCallback.showProfileInfo();
        super.onDestroy();
    }


    /**
     * Applies the bold typeface, binds the widgets and fills default values. The dates default to
     * now and the time limit to 00:15:00. setViewInfo replaces these when the test-info reply is
     * handled, so the defaults stay visible only until then, or if that reply fails.
     */
    @Override
    protected void setupViews() {
        ((TextView) view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvName)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvDesc)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvGrade)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvResType)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvQuizCat)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvTestType)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvLearnSkill)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvAttempts)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvDates)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etName)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etDesc)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etAttempts)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etPassingRate)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etTimeLimit)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etOpenDate)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.etCloseDate)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((CheckBox) view.findViewById(R.id.chkShuffleQuestion)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkForceComplete)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkAllowReview)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkDisplayFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((CheckBox) view.findViewById(R.id.chkShuffleAnswers)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((TextView) view.findViewById(R.id.tvAssignQuestion)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((Button) view.findViewById(R.id.btnSave)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnCancel)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        etName = (EditText) view.findViewById(R.id.etName);
        etDesc = (EditText) view.findViewById(R.id.etDesc);
        spinGrade = (Spinner) view.findViewById(R.id.spinGrade);
        spinResultType = (Spinner) view.findViewById(R.id.spinResultType);
        spinCategory = (Spinner) view.findViewById(R.id.spinCategory);
        spinTestType = (Spinner) view.findViewById(R.id.spinTestType);
        spinProficiencyLevel = (Spinner) view.findViewById(R.id.spinProficiencyLevel);
        spinLearningSkill = (Spinner) view.findViewById(R.id.spinLearningSkill);
        etAttempts = (EditText) view.findViewById(R.id.etAttempts);
        etPassingRate = (EditText) view.findViewById(R.id.etPassingRate);
        etTimeLimit = (EditText) view.findViewById(R.id.etTimeLimit);
        etOpenDate = (EditText) view.findViewById(R.id.etOpenDate);
        etCloseDate = (EditText) view.findViewById(R.id.etCloseDate);
        chkShuffleQuestion = (CheckBox) view.findViewById(R.id.chkShuffleQuestion);
        chkForceComplete = (CheckBox) view.findViewById(R.id.chkForceComplete);
        chkAllowReview = (CheckBox) view.findViewById(R.id.chkAllowReview);
        chkDisplayFeedback = (CheckBox) view.findViewById(R.id.chkDisplayFeedback);
        chkShuffleAnswers = (CheckBox) view.findViewById(R.id.chkShuffleAnswers);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        // The layout is shared with quiz creation, so the save button is relabelled as an update.
        btnSave.setText(getResources().getString(R.string.button_update));
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        tvAssignQuestion = (TextView) view.findViewById(R.id.tvAssignQuestion);
        parentAssignQuestionLayout = (LinearLayout) view.findViewById(R.id.layoutAssignQuestion);
        ImageButton btnAssignQuestion = (ImageButton) view.findViewById(R.id.btnAssignQuestion);
        btnAssignQuestion.setOnClickListener(this);

        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        // Uses the same yyyy-MM-dd HH:mm:ss pattern that showDateTimeDialog parses, so the picker
        // can open on these default values.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());
        etOpenDate.setText(formattedDate);
        etCloseDate.setText(formattedDate);
        etTimeLimit.setText("00:15:00");

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etOpenDate.setOnClickListener(this);
        etCloseDate.setOnClickListener(this);

        txtTitle.setText(getString(R.string.title_edit_test));
        // Name and description come straight from the passed list item. The remaining fields wait
        // for the test-info reply.
        etName.setText(test.getName());
        etDesc.setText(test.getDescription());
    }

    /**
     * Creates the collections before sending any request, because the replies write into them.
     * Requests go out in this order, but replies may come back in any order, which is why
     * onHttpClientResponse parks those that need test info. getUserID must parse as an integer;
     * otherwise the NumberFormatException reaches onCreateView's catch.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assignQuestionInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        postSaveDatas = new ArrayList<>();
        mQuestionAssignList = new ArrayList<>();
        mQuestionList = new ArrayList<>();
        api = new VsmartTestGuruAPI(mContext, this);

        // Test info is requested first; its reply releases the parked replies of the requests
        // below.
        api.getTestInfo(test.getId());
        api.getTestStages();
        api.getTestResultTypes();
        api.getTestCategories();
        api.getTestTypes();
        api.getQuestionDifficultyLevel();
        api.getQuestionLearningSkill();
        // Fetches the user's whole question bank; the assigned ones are split off once test info
        // is known.
        api.getQuestionList(Integer.parseInt(mProfile.getUserID()));
    }

    /**
     * Checks the name first, then the description. With no assigned questions it posts directly.
     * With N assigned questions it sends N choice requests, and onHttpClientResponse calls
     * postSave after the Nth reply. When offline with assigned questions, only a toast is shown
     * and nothing is sent.
     */
    private void saveTest() {
        if (etName.getText().toString().isEmpty()) {
            showMissingFields("Name");
        } else if (etDesc.getText().toString().isEmpty()) {
            showMissingFields("Description");
        } else {
            // Start a fresh collection so a repeated save does not reuse earlier choices
            postSaveDatas.clear();
            if (mQuestionAssignList.size() > 0) {
                if (VibeConnectionUtility.isOnline(mContext)) {
                    // The progress dialog stays up across all the choice requests; postSave or the
                    // error paths hide it.
                    VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_pls_wait_encoding_test));
                    for (VSmartTestGuruQuestionList assignQuestionItem : mQuestionAssignList) {

                        // Requests are sent in list order, and each reply is paired with
                        // mQuestionAssignList.get(postSaveDatas.size()). Correct pairing therefore
                        // depends on the replies returning in this same order.
                        api.getQuestionChoices(assignQuestionItem.getUserID(), assignQuestionItem.getId());
                    }



                } else {
                    Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }else{
                // With no assigned questions, the payload carries an empty questions array.
                postSave();
            }
        }
    }

    /**
     * A single listener for the form buttons, the two date fields and the assign dialog's buttons,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAssignQuestion:
                showAssignQuestionDialog();
                break;

            case R.id.btnSave:
                saveTest();
                break;

            case R.id.btnCancel:
                // Leaves without saving by popping this fragment off the back stack.
                getFragmentManager().popBackStackImmediate();
                break;

            case R.id.etOpenDate:
                showDateTimeDialog(etOpenDate);
                break;

            case R.id.etCloseDate:
                showDateTimeDialog(etCloseDate);
                break;

            // Dialog cancel clears every selection, so the next dialog opens with nothing checked.
            // The set call at indexOf writes the same object back into its own slot.
            case R.id.cancel:
                for (VSmartTestGuruQuestionList questionList : mQuestionList) {
                    if (questionList.getSelected()) {
                        questionList.setSelected(false);
                        mQuestionList.set(mQuestionList.indexOf(questionList), questionList);
                    }
                }
                dialogAssign.dismiss();
                break;

            // Dialog assign moves the items that the dialog adapter reports through getRemoveItems
            // from mQuestionList into mQuestionAssignList. It then refreshes the dialog list and
            // rebuilds the inline assigned list.
            case R.id.assign:
                if (mQuestionAssignList == null) {
                    mQuestionAssignList = new ArrayList<>();
                }
                mQuestionAssignList.addAll(adapterAssignQuestion.getRemoveItems());
                for (VSmartTestGuruQuestionList questionList : adapterAssignQuestion.getRemoveItems()) {
                    mQuestionList.remove(questionList);
                }
                adapterAssignQuestion.updateList(mQuestionList);
                dialogAssign.dismiss();
                populateAssignQuestionLayout();
                break;

            // Toggles isCheckFlag and applies it to every available question, not only those shown
            // by a search filter. For example, the first press selects all questions and relabels
            // the button Deselect All; the second press clears them all.
            case R.id.btnSelectAll:
                if (!isCheckFlag) {
                    btnSelectAllQuestions.setText("Deselect All");
                    isCheckFlag = true;
                } else {
                    btnSelectAllQuestions.setText("Select All");
                    isCheckFlag = false;
                }
                // The adapter receives a new list holding the same question objects.
                ArrayList<VSmartTestGuruQuestionList> questions = new ArrayList<>();
                for (VSmartTestGuruQuestionList question : mQuestionList) {
                    question.setSelected(isCheckFlag);
                    questions.add(question);
                }
                adapterAssignQuestion.updateList(questions);
                break;
        }
    }


    /**
     * Opens a date and time picker primed from the field's current text, and writes the chosen
     * value back in yyyy-MM-dd HH:mm:ss form. If the text does not parse, the ParseException is
     * logged and the picker starts at the current time from Calendar.getInstance.
     */
    private void showDateTimeDialog(final EditText etDate) {
        View contentView = View.inflate(mContext, R.layout.date_time_picker, null);

        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_set_date_and_time));
        dialog.setBody(contentView);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);

        // Hides the calendar view so that only the date fields are shown.
        datePicker.setCalendarViewShown(false);

        String date_time = etDate.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(date_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePicker is, so no offset is needed; March is 2 in
        // both.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives the 0 to 23 hour that the TimePicker expects.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);

        dialog.setPositiveBtn(mContext.getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds are not passed to the constructor, so they are 0; picking 14:30 writes a
                // time of 14:30:00 whatever seconds the field held before.
                Calendar calendar = new GregorianCalendar(
                        datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                Long time = calendar.getTimeInMillis();
                String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + time);
                Log.d("TEST", "showDateTimeDialog datePicker.getMonth() " + datePicker.getMonth());

                etDate.setText(dateString);
                dialog.dismiss();
            }
        });

        dialog.setNegativeBtn(mContext.getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the field text unchanged.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_STAGES:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode) {
            // A failed save or choices request closes the progress dialog; other failures are only
            // ignored here.
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            // Informs the user that the save did not go through, because a choice request failed
            // before postSave ran.
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {

        // Example: if the stages reply arrives before test info, it is stored under
        // GET_TEST_STAGES and the method returns; if it arrives after, it falls through to the
        // switch.
        if ((testInfo == null && (requestCode == VsmartTestGuruAPI.GET_TEST_STAGES || requestCode == VsmartTestGuruAPI.GET_TEST_RESULT_TYPES || requestCode == VsmartTestGuruAPI.GET_TEST_CATEGORIES
                || requestCode == VsmartTestGuruAPI.GET_TEST_TYPES || requestCode == VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL || requestCode == VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL))
                || (questionListItems == null && requestCode == VsmartTestGuruAPI.GET_QUESTION_LIST)) {
            // Keyed by request code, so a second reply with the same code arriving before test
            // info would replace the first.
            pendingResponses.put(requestCode, response);
            return;
        }
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_STAGES:
                try {
                    // Preselects the stored quiz_stage_id, or id 1 when testInfo is empty; the
                    // other option cases follow the same rule with their own field.
                    populateSpinner(spinGrade, api.parseOptions(response), 
                    testInfo.size()>0? testInfo.get(0).getQuiz_stage_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES:
                try {
                    populateSpinner(spinResultType, api.parseOptions(response), 
                    testInfo.size()>0? testInfo.get(0).getQuiz_result_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CATEGORIES:
                try {
                    populateSpinner(spinCategory, api.parseOptions(response), 
                    testInfo.size()>0? testInfo.get(0).getQuiz_category_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_TYPES:
                try {
                    populateSpinner(spinTestType, api.parseOptions(response), 
                    testInfo.size()>0? testInfo.get(0).getQuiz_type_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
                try {
                    populateSpinner(spinProficiencyLevel, api.parseOptions(response),
                    testInfo.size()>0? testInfo.get(0).getDifficulty_level_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
                try {
                    populateSpinner(spinLearningSkill, api.parseOptions(response), 
                    testInfo.size()>0? testInfo.get(0).getLearning_skills_id() : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO:
                try {
                    Log.d("test", "VsmartTestGuruAPI.GET_TEST_INFO "+ response.toString());
                    testInfo = api.parseTestInfo(response);
                    // Both fields are set before the replay below, so the replayed replies pass
                    // the guard at the top of this method.
                    questionListItems = api.parseTestQuestionInfo(response);
                    Log.d("test", "VsmartTestGuruAPI.GET_TEST_INFO: ");
                    Log.d("test", "questionListItems size "+ questionListItems.size());
                    // Reads element 0 of testInfo; an empty list throws here and is caught below,
                    // which leaves the defaults from setupViews in place.
                    setViewInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Iterates over a copy of the keys because each replay removes its entry from the
                // map. Replays run even if parsing failed; if testInfo or questionListItems is
                // still null, the affected replies are simply parked again.
                for (Integer code : new ArrayList<>(pendingResponses.keySet())) {
                    onHttpClientResponse(code, pendingResponses.remove(code));
                }
                break;
            // Splits the user's question bank by the test's question ids. Example: bank ids 1, 2
            // and 3 with test question ids 2 and 3 give assigned [2, 3] and available [1]. The
            // assigned order follows the test's question order, because the outer loop walks
            // questionListItems.
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                try {
                    mQuestionList = api.parseQuestionList(response);
                    for(int i = 0; i < questionListItems.size(); i++){
                        for(int j = 0; j < mQuestionList.size(); j++){
                            if(mQuestionList.get(j).getId() == questionListItems.get(i).getQuestion_id()){
                                mQuestionAssignList.add(mQuestionList.get(j));
                            }
                        }
                    }

                    // Builds the inline list before the assigned items are removed from
                    // mQuestionList; the inline list reads only mQuestionAssignList.
                    populateAssignQuestionLayout();

                    if (mQuestionList.size() > 0) {
                        // The removed objects are the same references added to mQuestionAssignList
                        // above, so removeAll matches them.
                        mQuestionList.removeAll(mQuestionAssignList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_CHOICES:
                try {
                    String choices = api.getChoices(response).toString();
                    // The index equals the number of choice replies already handled: the first
                    // reply pairs with question 0, the second with question 1, and so on.
                    VSmartTestGuruQuestionList question = mQuestionAssignList.get(postSaveDatas.size());
                    postSaveDatas.add(new VsmartTestGuruTestPostEncription(
                    String.valueOf(question.getId()),// id
                    String.valueOf(question.getQuestionTypeID()),// question_type_id
                    question.getQuestionText(), // question text
                    choices, // choices
                    String.valueOf(question.getPoints()), // points
                    question.getImage_url())); // image
                    // Example: with three assigned questions, the third reply brings the size to 3
                    // and triggers postSave.
                    if (postSaveDatas.size() == mQuestionAssignList.size()) {
                        postSave();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed choices reply ends the save attempt: the progress dialog is
                    // hidden and postSave is not reached from this reply.
                    VibeGUIUtility.hideProgressDialog(mContext);
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                // Success is detected when the upper-cased reply text contains SUCCESS anywhere in
                // it, in any field.
                if (response.toString().toUpperCase(Locale.US).contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_test_updated_success));
                    // On success the screen closes and returns to the previous fragment.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                }
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    /**
     * Copies element 0 of testInfo into the checkboxes, attempts, passing rate, time limit and
     * dates. Each checkbox is ticked only when its value is exactly 1, and any other value unticks
     * it. The dates are formatted with the same pattern that showDateTimeDialog parses, so the
     * picker opens on the stored values.
     */
    private void setViewInfo(){
        if(testInfo.get(0).getQuiz_shuffling_mode() == 1){
            chkShuffleQuestion.setChecked(true);
        }else{
            chkShuffleQuestion.setChecked(false);
        }
        if(testInfo.get(0).getIs_forced_complete() == 1){
            chkForceComplete.setChecked(true);
        }else{
            chkForceComplete.setChecked(false); 
        }
        if(testInfo.get(0).getAllow_review() == 1){
            chkAllowReview.setChecked(true);
        }else{
            chkAllowReview.setChecked(false);
        }
        if(testInfo.get(0).getShow_feedbacks() == 1){
            chkDisplayFeedback.setChecked(true);
        }else{
            chkDisplayFeedback.setChecked(false);
        }
        if(testInfo.get(0).getIs_shuffle_answers() == 1){
            chkShuffleAnswers.setChecked(true);
        }else{
            chkShuffleAnswers.setChecked(false);
        }
        
        etAttempts.setText(String.valueOf(testInfo.get(0).getAttempts()));
        etPassingRate.setText(String.valueOf(testInfo.get(0).getPassing_rate()));
        etTimeLimit.setText(testInfo.get(0).getTime_limit());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateO = sdf.format(testInfo.get(0).getDate_open());
        String dateC = sdf.format(testInfo.get(0).getDate_close());
        etOpenDate.setText(dateO);
        etCloseDate.setText(dateC);
    }
    /**
     * Fills a spinner and preselects the option whose id equals selected_id, falling back to the
     * first option when none matches. An empty options list throws at get(0), and the callers'
     * catch blocks log it. The listener is attached before setSelection, so the initial selection
     * also reaches it; that is how the stored ids end up in the fields postSave sends even if the
     * user changes nothing.
     */
    private void populateSpinner(final Spinner spinner, ArrayList<TextAndID> options, int selected_id) {
        VsmartTextAndIDAdapter vsmartTextAndIDAdapter = new VsmartTextAndIDAdapter(mContext, options);
        TextAndID selected = options.get(0);
        for(TextAndID sel: options){
            if(sel.getId() == selected_id){
                selected = sel;
                break;
            }
        }
        spinner.setAdapter(vsmartTextAndIDAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextAndID item = (TextAndID) parent.getItemAtPosition(position);
                Log.d("TEST", "--->>>> id|value: [" + item.getId() + "] " + item.getValue());
                // One listener serves all six spinners by switching on the spinner's view id, and
                // each case writes only its own field.
                switch (spinner.getId()) {

                    case R.id.spinGrade:
                        gradeID = item.getId();
                        break;

                    case R.id.spinResultType:
                        resultTypeID = item.getId();
                        break;

                    case R.id.spinCategory:
                        categoryID = item.getId();
                        break;

                    case R.id.spinTestType:
                        testTypeID = item.getId();
                        break;

                    case R.id.spinLearningSkill:
                        skillId = item.getId();
                        break;

                    case R.id.spinProficiencyLevel:
                        difficultyLevelId = item.getId();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // The position of the preselected option; it is 0 when no id matched.
        int spinner_pos=  options.indexOf(selected);
        spinner.setSelection(spinner_pos);
    }

    /**
     * Shows a dialog naming one missing field. saveTest checks the name before the description, so
     * only the first missing field is reported.
     */
    public void showMissingFields(String missingField) {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getString(R.string.label_missing_field));
        dialog.setMessageText(getString(R.string.label_pls_fill_out) + " " + missingField + " " + getString(R.string.label_field));
        dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the available questions with search, select-all, cancel and assign at 85% of the
     * screen width and 75% of its height. Cancel, assign and select-all are routed to this
     * fragment's onClick, which reads dialogAssign, adapterAssignQuestion and
     * btnSelectAllQuestions, so those fields refer to the most recently opened dialog.
     */
    public void showAssignQuestionDialog() {
        // There is nothing to offer before the question-list reply has been handled, or when every
        // question is already assigned.
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.label_no_fetched_question), Toast.LENGTH_LONG).show();
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        View view = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        ListView listView = (ListView) view.findViewById(R.id.listQuestions);
        ((TextView) view.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.assign)).setOnClickListener(this);

        btnSelectAllQuestions = (Button) view.findViewById(R.id.btnSelectAll);
        btnSelectAllQuestions.setOnClickListener(this);

        adapterAssignQuestion = new VSmartTestGuruTestAssignQuestionAdapter(mContext, mQuestionList, VSmartTestGuruTestAssignQuestionAdapter.DIALOG_ID, 
        new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {

                    @Override
                    public void onRemoveItem(VSmartTestGuruQuestionList item) {
                        VSmartTestGuruQuestionList removedItem = item;
                        // Writes the reported item back into its own slot in mQuestionList; the
                        // list's contents and order stay the same.
                        mQuestionList.set(mQuestionList.indexOf(removedItem), removedItem);
                    }

                    @Override
                    public void onEmptyList(boolean isEmpty) {

                    }
                });
        listView.setAdapter(adapterAssignQuestion);
        ((EditText) view.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match against the name, the question type name, the
                // proficiency level name or the points. The else-if chain adds each question at
                // most once. Example: typing 5 matches a question worth 15 points. Clearing the
                // text restores the full list.
                ArrayList<VSmartTestGuruQuestionList> searchList = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mQuestionList.size(); i++) {
                        VSmartTestGuruQuestionList VSTGQL = mQuestionList.get(i);
                        String name = VSTGQL.getName().toLowerCase(Locale.ENGLISH);
                        String questionType = VSTGQL.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String profLevel = VSTGQL.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String points = String.valueOf(VSTGQL.getPoints()).toLowerCase(Locale.ENGLISH);
                        String search = s.toString().toLowerCase(Locale.ENGLISH);

                        if (name.contains(search)) {
                            searchList.add(mQuestionList.get(i));
                        } else if (questionType.contains(search)) {
                            searchList.add(mQuestionList.get(i));
                        } else if (profLevel.contains(search)) {
                            searchList.add(mQuestionList.get(i));
                        } else if (points.contains(search)) {
                            searchList.add(mQuestionList.get(i));
                        }
                    }
                    adapterAssignQuestion.updateList(searchList);
                } else {
                    adapterAssignQuestion.updateList(mQuestionList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(view);

        dialogAssign = builder.create();

        dialogAssign.show();

        Window window = dialogAssign.getWindow();
        // Sizes the dialog from the screen size read above; on a 1080 by 1920 screen it becomes
        // 918 by 1440.
        window.setLayout((int) (width * 0.85), (int) (height * 0.75));
    }

    /**
     * Rebuilds the inline assigned-question list by reusing the assign-dialog layout with its
     * button row hidden and its select-all button relabelled Delete All. When no questions are
     * assigned it returns at once and leaves the container as it was. Removals and Delete All
     * return items to mQuestionList, so the assign dialog can offer them again.
     */
    public void populateAssignQuestionLayout() {
        if (mQuestionAssignList.isEmpty())
            return;

        parentAssignQuestionLayout.setVisibility(View.VISIBLE);
        // Clears the previous inline list first, so repeated calls do not stack copies.
        parentAssignQuestionLayout.removeAllViews();
        View view = assignQuestionInflater.inflate(R.layout.test_guru_dialog_assign, null);
        ((LinearLayout) view.findViewById(R.id.layoutAssign)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.cancel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.assign)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((Button) view.findViewById(R.id.btnSelectAll)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText) view.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        Button btnDeleteAll = (Button) view.findViewById(R.id.btnSelectAll);

        final ListView listQuestions = (ListView) view.findViewById(R.id.listQuestions);
        // The list sits inside the form's scrolling parent. Asking the parents not to intercept
        // touches lets the inner list scroll, and returning false lets the list still handle the
        // event itself.
        listQuestions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Disallow the touch request for parent scroll on touch of child view
                listQuestions.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        final VSmartTestGuruTestAssignQuestionAdapter adapter = new VSmartTestGuruTestAssignQuestionAdapter(mContext, mQuestionAssignList, 
        VSmartTestGuruTestAssignQuestionAdapter.LAYOUT_ID,
                new VSmartTestGuruTestAssignQuestionAdapter.IremoveAssignQuestionListener() {

                    @Override
                    public void onRemoveItem(VSmartTestGuruQuestionList item) {
                        // A question removed from the assigned list goes back to the available
                        // pool, so the assign dialog can offer it again.
                        mQuestionList.add(item);
                    }

                    @Override
                    public void onEmptyList(boolean isEmpty) {
                        // Hides the whole assigned section once the adapter reports that its list
                        // is empty.
                        if (isEmpty)
                            parentAssignQuestionLayout.setVisibility(View.GONE);
                    }
                });
        listQuestions.setAdapter(adapter);

        ((EditText) view.findViewById(R.id.eTxt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same matching rules as the dialog search, applied to the assigned questions
                // instead of the available ones.
                ArrayList<VSmartTestGuruQuestionList> searchList = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mQuestionAssignList.size(); i++) {
                        VSmartTestGuruQuestionList VSTGQL = mQuestionAssignList.get(i);
                        String name = VSTGQL.getName().toLowerCase(Locale.ENGLISH);
                        String questionType = VSTGQL.getQuestionTypeName().toLowerCase(Locale.ENGLISH);
                        String profLevel = VSTGQL.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                        String points = String.valueOf(VSTGQL.getPoints()).toLowerCase(Locale.ENGLISH);
                        String search = s.toString().toLowerCase(Locale.ENGLISH);

                        if (name.contains(search)) {
                            searchList.add(mQuestionAssignList.get(i));
                        } else if (questionType.contains(search)) {
                            searchList.add(mQuestionAssignList.get(i));
                        } else if (profLevel.contains(search)) {
                            searchList.add(mQuestionAssignList.get(i));
                        } else if (points.contains(search)) {
                            searchList.add(mQuestionAssignList.get(i));
                        }
                    }
                    adapter.updateList(searchList);
                } else {
                    adapter.updateList(mQuestionAssignList);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnDeleteAll.setText("Delete All");
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears each item's selection before returning it to the available pool, so the
                // questions reappear unchecked in the assign dialog; the assigned list is then
                // emptied.
                ArrayList<VSmartTestGuruQuestionList> removeAllList = new ArrayList<>();
                for (VSmartTestGuruQuestionList removedItem : mQuestionAssignList) {
                    removedItem.setSelected(false);
                    removeAllList.add(removedItem);
                }
                mQuestionList.addAll(removeAllList);
                mQuestionAssignList.removeAll(removeAllList);
                adapter.updateList(mQuestionAssignList);
            }
        });
        parentAssignQuestionLayout.addView(view);
    }

    /**
     * Builds one JSON object from the form fields, the spinner ids and postSaveDatas, then posts
     * it for the test's id when online. It first hides the progress dialog left over from the
     * choice requests, then shows a sending dialog that the POST_TEST_EDIT reply and error
     * handlers close.
     */
    public void postSave() {

        VibeGUIUtility.hideProgressDialog(mContext);

        JSONArray jsQuestions = new JSONArray();

        JSONObject jsonQuestion = new JSONObject();
        try {
            jsonQuestion.put("name", etName.getText().toString());
            jsonQuestion.put("description", etDesc.getText().toString());
            jsonQuestion.put("user_id", mProfile.getUserID());
            // The spinner ids are sent as strings, while the checkbox flags below are sent as the
            // integers 1 or 0.
            jsonQuestion.put("quiz_category_id", String.valueOf(categoryID));
            jsonQuestion.put("quiz_type_id", String.valueOf(testTypeID));
            jsonQuestion.put("quiz_result_type_id", String.valueOf(resultTypeID));
            jsonQuestion.put("learning_skills_id", String.valueOf(skillId));
            jsonQuestion.put("difficulty_level_id", String.valueOf(difficultyLevelId));
            // Both difficulty_level_id and proficiency_level_id take difficultyLevelId, which is
            // set by the proficiency-level spinner.
            jsonQuestion.put("proficiency_level_id", String.valueOf(difficultyLevelId));
            jsonQuestion.put("attempts", etAttempts.getText().toString());
            jsonQuestion.put("quiz_shuffling_mode", chkShuffleQuestion.isChecked() ? 1 : 0);
            jsonQuestion.put("is_shuffle_answers", chkShuffleAnswers.isChecked() ? 1 : 0);
            jsonQuestion.put("is_forced_complete", chkForceComplete.isChecked() ? 1 : 0);
            jsonQuestion.put("allow_review", chkAllowReview.isChecked() ? 1 : 0);
            jsonQuestion.put("show_feedbacks", chkDisplayFeedback.isChecked() ? 1 : 0);
            jsonQuestion.put("quiz_stage_id", String.valueOf(gradeID));
            jsonQuestion.put("date_open", etOpenDate.getText().toString());
            jsonQuestion.put("date_close", etCloseDate.getText().toString());
            jsonQuestion.put("time_limit", etTimeLimit.getText().toString());
            // total_score is always sent as 0.
            jsonQuestion.put("total_score", 0);
            jsonQuestion.put("passing_rate", etPassingRate.getText().toString());
            JSONArray jsonQR = new JSONArray();

            // The question entries follow the assignment order, because postSaveDatas was appended
            // in that order.
            for (VsmartTestGuruTestPostEncription question : postSaveDatas) {

                jsonQR.put(question.toJsonObject());
            }
            jsonQuestion.put("questions", jsonQR);

            // jsQuestions wraps the object only for the log line below; jsonQuestion itself is
            // what gets posted.
            jsQuestions.put(jsonQuestion);

            Log.d("test", "\n\n\n");
            Log.d("test", "-------------------------");
            Log.d("test", "-------------------------");
            Log.d("test", "jsonQuestion : " + jsQuestions.toString());

            if (VibeConnectionUtility.isOnline(mContext)) {
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_sending_data));
                // The reply comes back to onHttpClientResponse under POST_TEST_EDIT.
                api.postTestEdit(test.getId(), jsonQuestion);
            } else {
                Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
