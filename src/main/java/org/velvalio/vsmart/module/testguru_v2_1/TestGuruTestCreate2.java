/*
 * Runs the screen that creates a new test or, when its arguments carry a "test_item", edits an
 * existing one. Three panes (main details, settings and assigned questions) are switched by pill
 * buttons. Every field change calls validate(), which only recolors Save and Preview;
 * checkReqFields() enforces the same rules at click time and then either posts the form as JSON
 * through VsmartTestGuruAPI or opens TestPreviewModule. Questions arrive through the
 * TestAssignQuestionList dialog's onAssignClicked callback and, in edit mode, through the
 * test-info response handled in onAfterExecute. Both merge into mAssignedQuestions, which the
 * adapter, the totals and the save all read. Views must be bound in onCreateView before onStart
 * attaches the validation listeners, and onPause/onResume carry the form across a pause through
 * the bundle field.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestListModule;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestPreviewModule;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the click handler for every button it registers, as the HttpClientInterface that
 * receives each VsmartTestGuruAPI request's lifecycle callbacks, and as the listener that gets the
 * questions chosen in TestAssignQuestionList.
 */
public class TestGuruTestCreate2 extends VSmartModule implements View.OnClickListener, HttpClientInterface,
        TestAssignQuestionList.TestAssignQuestionListListener {

    /**
     * Snapshot of the form taken in onPause and replayed in onResume. It stays null until the
     * first pause, so the first onResume leaves the defaults and loaded values alone.
     */
    Bundle bundle;
    /**
     * Kept in a field rather than a local so the anonymous FlatDialog listener can dismiss the
     * dialog it belongs to.
     */
    FlatDialog mExitDialog;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Starts as an empty TestModel. In edit mode it is replaced by the "test_item" argument, then
     * by the parsed test-info response, and by whatever model the preview screen hands back in
     * onGoBack.
     */
    private TestModel testItem;
    /**
     * A single preview dialog, created with an empty list in setupAssignQuestion and refilled with
     * the adapter's current rows each time showPreviewQuestion runs.
     */
    private QuestionPreviewDialog mDialog;
    private TestAssignedQuestionListAdapter lvAssignedQuestionAdapter;

    private Button hBack, hButton1, hButton2;
    private TextView hTitle, tvPackageName, tvSelectedAndPoints, tvEmpty, tvTitle, tvDesc, tvAttempts, tvTimeLimit, tvOpenDate,
            tvPassRate, tvTestGraded, tvAssignedQuestions, tvCategory, tvResultType, tvTestType, tvLevelOfDifficulty,
            tvLearningSkill, tvOptions, tvShuffleAnswer, tvShuffleQuestion, tvShowFeedback, tvAllowReview, tvForcedSubmit,
            tvShowScore, tvShowResult, tvSetPassword, tvEnterPassword;
    private Button btnEmpty, btnSettings, btnPreview, btnSave, btnMain, btnAssQue;
    private Switch swtGraded, swtShowScore, swtShowResult, swtShuffleChoices, swtShuffleQuestion, swtAllowReview,
            swtForcedSubmit, swtSetPassword, swtShowFeedback;
    private ImageView imvPackageImg;
    private EditText etSearch, etTitle, etDesc, etAttempts, etOpenDate, etTimeLimit, etCloseDate, etPassRate, etPassword;
    private LinearLayout llAssQue;
    private LinearLayout llSettingSpinners, llPassword, llSettingRadios;
    private CheckBox cbxExpiry, cbxShowPass, cbxWithCorrectAns;
    private ImageButton btnRemoveAll, imbShuffleChoices, imbShuffleQuestion, imbForcedSubmit, imbShowScore,
            imbShowResult, imbWithCorrectAns, imbShowFeedback, imbSetPassword;
    private ListView lvAssignQuestion;
    private RelativeLayout rlAssQue, rlMain, rlSettings;
    private Boolean canSave = false;
    /**
     * The Date values that preview and validateDatesWithLimit work from. The date text fields show
     * them formatted with sdfDates, and showDateTimeDialog updates field and text together.
     * postSave reads the text fields instead.
     */
    private Date openDate, closeDate;
    private LinearLayout mtUIParent;
    private ScrollView scvMain, scvSettings;
    private View vMain, vSettings, vAssQue;
    /**
     * Index of the pane on screen (0 main, 1 settings, 2 assigned questions) and the index that
     * was on screen before the last switch. Together they pick the slide-in and slide-out
     * animations in selectTestInfoButton.
     */
    private int currVal = 0, prevVal = 0;
    private String packageName, packageImage, courseName;
    private int mPackageTypeId, mCourseId;
    /**
     * Master list of assigned questions. The adapter may show a filtered subset, but totals,
     * removal, the ids sent on save and the ids passed to the picker all come from this list. The
     * add paths skip ids already present, so ids stay unique.
     */
    private ArrayList<QuestionModel> mAssignedQuestions;
    /**
     * Display pattern for the open and close dates: short weekday, full month name, day, year and
     * 12-hour time with AM/PM. showDateTimeDialog parses the fields back with the same pattern, so
     * the two must stay identical. The English locale keeps the names parseable whatever the
     * device language is.
     */
    SimpleDateFormat sdfDates = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
    private TestGuruSharedPreference mPreference;
    /**
     * isEdit is set whenever the arguments contain "test_item". It turns the header and tab
     * highlights green and routes the save to the edit call. isCheckFlag is the toggle state
     * behind the select-all checkbox.
     */
    private boolean isEdit = false, isCheckFlag = false;

    /**
     * Result of the most recent validate() call.
     */
    private Boolean allItemsComplete;
    /**
     * Shared by the title, description, attempts, date, time-limit and password fields, so each
     * keystroke in any of them re-runs validate().
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Shared by the settings switches and the correct-answers checkbox; any toggle re-runs
     * validate().
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            validate();
        }
    };
    /**
     * In edit mode, any validate() call sets this. onAfterExecute clears it after refilling the
     * form from the server, so afterwards it means the user changed something. onBackButtonPressed
     * uses it to decide whether to offer saving.
     */
    private boolean hasEditSomething = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the callback routes every request made through mTestGuruAPI to
        // onBeforeExecute, onHttpClientResponse, onHttpClientErrorException and onAfterExecute
        // below.
        mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
        mAssignedQuestions = new ArrayList<>();
        testItem = new TestModel();
        if (this.getArguments().containsKey("test_item")) {
            if (this.getArguments().containsKey("package_id")) {
                mPackageTypeId = this.getArguments().getInt("package_id");
            }
            if (this.getArguments().containsKey("course_id")) {
                mCourseId = this.getArguments().getInt("course_id");
            }
            if (this.getArguments().containsKey("course_name")) {
                courseName = this.getArguments().getString("course_name");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);
        try {
            this.view = inflater.inflate(R.layout.test_guru_frag_create_test3, container, false);
            mHomeCallback.hideProfileInfo();

            if (getArguments().containsKey("test_item")) {
                // The parcelled model shows the test at once; the info request fetches the full
                // record with its questions, and onAfterExecute loads that over the top.
                testItem = getArguments().getParcelable("test_item");
                isEdit = true;
                mTestGuruAPI.getTestInfoV2(testItem.getId(), 10, 1, "");
            }

            setupData(b);
            setupViews();

            if (isEdit) {
                // This first fill runs while the swtGraded and cbxExpiry listeners from
                // setupTestMain are already attached, so it triggers validate() and marks an edit.
                // The reset in onAfterExecute undoes that.
                loadTestData();
                showHideAssignQuestionLayout();
            }

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            // Keeps only the last dot-separated segment of the exception text, so
            // "java.lang.NullPointerException" shows as "NullPointerException" in the toast.
            String[] error = e.toString().split("\\.");
            String message = error[error.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to Create Test. \n[Error: " + message + "]");
            mHomeCallback.goBack();
        }
        return null;
    }

    /**
     * Copies testItem into every form widget and recolors the header for editing. It runs once
     * from onCreateView and again after the info response, and the open and close dates must be
     * non-null for the format calls.
     */
    private void loadTestData() {
        Log.d("TEST", "TestGuruTestCreate2 loadTestData test Id: " + testItem.getId());
        RelativeLayout headerParent = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerParent.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        hTitle.setText("Edit Test");

        TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);
        hBack.setText(mPref.getTestGuruCourseName());

        etTitle.setText(testItem.getName());
        etDesc.setText(testItem.getGeneralInstruction());
        etAttempts.setText(String.valueOf(testItem.getAttempts()));
        openDate = testItem.getOpenDate();
        closeDate = testItem.getCloseDate();
        etOpenDate.setText(sdfDates.format(openDate));
        etCloseDate.setText(sdfDates.format(closeDate));
        etPassRate.setText(String.valueOf(testItem.getPassingRate()));
        etTimeLimit.setText(testItem.getTimeLimit());
        Log.d("TEST", "isNoExpiry: " + testItem.isNoExpiry());
        cbxExpiry.setChecked(testItem.isNoExpiry());
        swtGraded.setChecked(testItem.isGraded());

        swtShuffleChoices.setChecked(testItem.isShuffleChoices());
        swtShuffleQuestion.setChecked(testItem.isShuffleQuestions());
        swtForcedSubmit.setChecked(testItem.isForcedSubmit());
        swtShowScore.setChecked(testItem.isShowScore());
        swtShowResult.setChecked(testItem.isShowResult());
        cbxWithCorrectAns.setChecked(testItem.isShowCorrectAnswer());
        swtShowFeedback.setChecked(testItem.isShowFeedbacks());

        // The switch counts as on only when the stored password is neither empty nor the literal
        // text "null". Once onStart has run, turning it on fires its listener, which clears
        // etPassword. That is why the password text is written only after the switch is set.
        swtSetPassword.setChecked(!testItem.getPassword().equals("null") && !testItem.getPassword().isEmpty());
        // Set explicitly because on the first call, from onCreateView, the switch listener that
        // normally toggles this row is not yet attached.
        llPassword.setVisibility(swtSetPassword.isChecked() ? View.VISIBLE : View.GONE);
        etPassword.setText(testItem.getPassword());
    }

    @Override
    protected void setupData(Bundle b) {
        if (getArguments() != null) {
            if (this.getArguments().containsKey("package_id")) {
                mPackageTypeId = this.getArguments().getInt("package_id");
            }
            if (this.getArguments().containsKey("course_id")) {
                mCourseId = this.getArguments().getInt("course_id");
            }
            if (this.getArguments().containsKey("course_name")) {
                courseName = this.getArguments().getString("course_name");
            }

            if (getArguments().containsKey("test_item")) {
                isEdit = true;
            }
        }

        mPreference = new TestGuruSharedPreference(mContext);
        packageName = mPreference.getTestGuruPackageName();
        packageImage = mPreference.getTestGuruPackageImageUrl();
    }

    @Override
    protected void setupViews() {
        hBack = (Button) view.findViewById(R.id.header_back);
        hTitle = (TextView) view.findViewById(R.id.header_title);
        hButton1 = (Button) view.findViewById(R.id.header_btn1);
        hButton2 = (Button) view.findViewById(R.id.header_btn2);
        imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
        tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);
        etSearch = (EditText) view.findViewById(R.id.search_input_box);
        etSearch.setVisibility(View.GONE);
        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);
        // The stored image value is treated as a path relative to the domain base URL, joined with
        // a single slash.
        Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage).into(imvPackageImg);

        // buttons
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnPreview = (Button) view.findViewById(R.id.btnPreview);

        // All three panes and the pill buttons live under this container, so it must be found
        // before setupTestMain and setupTestSettings bind their fields.
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.llTestCreate);

        // main
        setupTestMain(llContainer);

        // settings
        setupTestSettings(llContainer);

        // Only on API levels below 11 is the soft keyboard switched to pan mode, so the window
        // shifts instead of resizing when a field is focused.
        if (Build.VERSION.SDK_INT < 11) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // pill buttons
        btnMain = (Button) llContainer.findViewById(R.id.btnMain);
        btnSettings = (Button) llContainer.findViewById(R.id.btnSettings);
        btnAssQue = (Button) llContainer.findViewById(R.id.btnAssQue);
        vMain = llContainer.findViewById(R.id.vMain);
        vSettings = llContainer.findViewById(R.id.vSettings);
        vAssQue = llContainer.findViewById(R.id.vAssQue);
        rlMain = (RelativeLayout) llContainer.findViewById(R.id.rl_main);
        rlSettings = (RelativeLayout) llContainer.findViewById(R.id.rl_settings);
        scvMain = (ScrollView) llContainer.findViewById(R.id.scvMain);
        scvSettings = (ScrollView) llContainer.findViewById(R.id.scvSettings);
        rlAssQue = (RelativeLayout) llContainer.findViewById(R.id.rl_ass_que);

        mtUIParent = (LinearLayout) view.findViewById(R.id.empty_ui_parent);
        tvEmpty = (TextView) view.findViewById(R.id.empty_ui_text);
        btnEmpty = (Button) view.findViewById(R.id.empty_ui_create_button);
        btnEmpty.setVisibility(View.GONE);

        hBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hButton1.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        hButton2.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnSave.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnPreview.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        TestGuruSharedPreference mPref = new TestGuruSharedPreference(mContext);
        hBack.setText(mPref.getTestGuruCourseName());
        hTitle.setText(mContext.getString(R.string.label_create_test));
        hButton1.setText(mContext.getString(R.string.button_remove));
        hButton2.setText(mContext.getString(R.string.button_cancel));
        // The remove button stays hidden, though onClick still routes it to the back handling.
        hButton1.setVisibility(View.INVISIBLE);

        btnMain.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnSettings.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        btnAssQue.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvEmpty.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvEmpty.setText("No questions assigned yet");

        hBack.setOnClickListener(this);
        hButton2.setOnClickListener(this);

        btnSave.setOnClickListener(this);
        btnPreview.setOnClickListener(this);

        // pill buttons
        btnMain.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnAssQue.setOnClickListener(this);

        // reset hides every pane and then select shows the main one. Because currVal is still 0,
        // selectTestInfoButton returns early and the first display is not animated.
        // setupAssignQuestion comes last because showHideAssignQuestionLayout needs btnPreview and
        // the empty-state views bound above.
        resetTestInfoButtons();
        selectTestInfoButton(0);
        setupAssignQuestion(rlAssQue);
    }

    /**
     * The parameter hides the rlMain field, and the local etSearch hides the header search field
     * that setupViews made invisible. The search box used here is the one inside the
     * assigned-questions pane.
     */
    private void setupAssignQuestion(RelativeLayout rlMain) {
        CheckBox cbxSelectAll = (CheckBox) view.findViewById(R.id.cbxSelectAll);
        cbxSelectAll.setOnClickListener(this);

        EditText etSearch = (EditText) rlMain.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; clearing the box restores the full list.
                filterQuestionList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnRemoveAll = (ImageButton) rlMain.findViewById(R.id.btnRemoveAll);
        btnRemoveAll.setOnClickListener(this);

        tvSelectedAndPoints = (TextView) view.findViewById(R.id.tv_selected_points);
        tvSelectedAndPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvAssignedQuestions = (TextView) view.findViewById(R.id.tvAssignedQuestions);
        llAssQue = (LinearLayout) view.findViewById(R.id.ll_ass_que);
        lvAssignQuestion = (ListView) view.findViewById(R.id.lv_ass_que);
        ImageButton btnAdd = (ImageButton) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        // Built once with an empty list. showPreviewQuestion fills it with the adapter's rows
        // before each display.
        mDialog = new QuestionPreviewDialog(mContext, new ArrayList<QuestionModel>(), 0);
        // The adapter gets the master list itself. Ticking a row refreshes the totals line, and
        // when the adapter reports an empty list the pane switches to the empty-state view.
        lvAssignedQuestionAdapter = new TestAssignedQuestionListAdapter(TestGuruTestCreate2.this,
                mContext, mAssignedQuestions, new TestAssignedQuestionListAdapter.ISelectQuestionListener() {
            @Override
            public void onItemSelected(QuestionModel item) {
                updateSelectedAndPoints();
            }

            @Override
            public void onEmptyList(boolean isEmpty) {
                if (isEmpty) {
                    showHideAssignQuestionLayout();
                }
            }
        });

        lvAssignQuestion.setAdapter(lvAssignedQuestionAdapter);
        showHideAssignQuestionLayout();
    }

    /**
     * Case-insensitive substring match against name, question type name, proficiency level name,
     * the text form of the points and the question text. The else-if chain adds a question at most
     * once even when several fields match. An empty filter puts the whole master list back in the
     * adapter.
     */
    private void filterQuestionList(String filter) {
        ArrayList<QuestionModel> questionModels = new ArrayList<>();
        if (filter.length() > 0) {
            for (int a = 0; a < mAssignedQuestions.size(); a++) {
                QuestionModel model = mAssignedQuestions.get(a);
                String name = model.getName().toLowerCase(Locale.ENGLISH);
                String text = model.getQuestionText().toLowerCase(Locale.ENGLISH);
                String questionType = model.getQuestionType().getName().toLowerCase(Locale.ENGLISH);
                String level = model.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
                // Points are matched as the text String.valueOf produces, so the typed filter is
                // compared against that text form rather than against a number.
                String points = String.valueOf(model.getPoints()).toLowerCase(Locale.ENGLISH);
                String filterLowercase = filter.toString().toLowerCase(Locale.ENGLISH);

                // each matching question is added only once
                if (name.contains(filterLowercase)) {
                    questionModels.add(mAssignedQuestions.get(a));
                } else if (questionType.contains(filterLowercase)) {
                    questionModels.add(mAssignedQuestions.get(a));
                } else if (level.contains(filterLowercase)) {
                    questionModels.add(mAssignedQuestions.get(a));
                } else if (points.contains(filterLowercase)) {
                    questionModels.add(mAssignedQuestions.get(a));
                } else if (text.contains(filterLowercase)) {
                    questionModels.add(mAssignedQuestions.get(a));
                }
            }
            lvAssignedQuestionAdapter.setQuestionList(questionModels);
        } else {
            lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
        }
    }

    /**
     * With at least one question it shows the list, header row and totals line, and hides the
     * empty-state block. With none it reverses that and grays Save. In the non-empty case Save's
     * color is left to validate().
     */
    protected void showHideAssignQuestionLayout() {
        if (mAssignedQuestions.size() > 0) {
            lvAssignQuestion.setVisibility(View.VISIBLE);
            llAssQue.setVisibility(View.VISIBLE);
            tvSelectedAndPoints.setVisibility(View.VISIBLE);
            mtUIParent.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
        } else {
            lvAssignQuestion.setVisibility(View.GONE);
            llAssQue.setVisibility(View.GONE);
            tvSelectedAndPoints.setVisibility(View.GONE);
            mtUIParent.setVisibility(View.VISIBLE);
            btnSave.setBackgroundResource(R.drawable.bg_gray_with_border);
        }
    }

    /**
     * Sums the points of every assigned question, not only the ticked ones. A whole-number total
     * drops its decimal (1.5 + 2 + 1.5 = 5.0 shows "5"), while 4.5 stays "4.5". Plural words need
     * a count above 1, so 1 question with 1 point reads "Selected Questions (1 item / 1 point)"
     * and 3 questions with 5 points read "(3 items / 5 points)".
     */
    private void updateSelectedAndPoints() {
        Float points = 0f;
        for (QuestionModel model : mAssignedQuestions) {
            points += model.getPoints();
        }
        String ptStr = String.valueOf(points);
        ptStr = (Math.ceil(points) == points) ? String.valueOf(Math.round(points)) : ptStr;
        tvSelectedAndPoints.setText("Selected Questions (" + mAssignedQuestions.size()
                + (mAssignedQuestions.size() > 1 ? " items / " : " item / ")
                + ptStr + (points > 1 ? " points)" : " point)"));
    }

    /**
     * Works on the adapter's ticked rows. With any ticked it asks for confirmation, naming the
     * question when only one is ticked; with none it shows a prompt asking the user to pick at
     * least one.
     */
    private void removeAllAssigned() {
        if (lvAssignedQuestionAdapter.getSelectedItems().size() > 0) {
            // show dialog if yes, remove
            final VibeDialog dReason = new VibeDialog(mContext);
            dReason.setTitleText(getString(lvAssignedQuestionAdapter.getSelectedItems().size() > 1 ? R.string.label_remove_assigned : R.string.label_remove_assigned1));
            dReason.setMessageText(lvAssignedQuestionAdapter.getSelectedItems().size() > 1 ? "Are you sure you want to remove the selected questions? " : "Are you sure you want to remove \n" + lvAssignedQuestionAdapter.getSelectedItems().get(0).getName() + " ?");
            dReason.setPositiveBtn("YES", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes from the master list, then points the adapter back at it. This also
                    // drops any search filter the adapter was showing.
                    mAssignedQuestions.removeAll(lvAssignedQuestionAdapter.getSelectedItems());
                    lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
                    showHideAssignQuestionLayout();
                    updateSelectedAndPoints();
                    validate();
                    dReason.dismiss();
                }
            });

            dReason.setNegativeBtn("NO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dReason.dismiss();
                }
            });
            dReason.show();
        } else {
            showSelectQuestionDialog();
        }
    }

    private void showSelectQuestionDialog() {
        final VibeDialog dReason = new VibeDialog(mContext);
        dReason.setTitleText("No question selected!");
        dReason.setMessageText("Please select at least one question from the list");
        dReason.setNeutralBtn("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dReason.dismiss();
            }
        });
        dReason.show();
    }

    /**
     * Replays the snapshot taken in onPause before calling super. The open and close dates come
     * back only as text; the openDate and closeDate fields keep the values they already held.
     */
    @Override
    public void onResume() {
        if (bundle != null) {
            if (bundle.containsKey("name"))
                etTitle.setText(bundle.getString("name"));
            if (bundle.containsKey("general_instruction"))
                etDesc.setText(bundle.getString("general_instruction"));
            if (bundle.containsKey("attempts"))
                etAttempts.setText(bundle.getString("attempts"));
            if (bundle.containsKey("time_limit"))
                etTimeLimit.setText(bundle.getString("time_limit"));
            if (bundle.containsKey("passing_rate"))
                etPassRate.setText(bundle.getString("passing_rate"));
            if (bundle.containsKey("date_open"))
                etOpenDate.setText(bundle.getString("date_open"));
            if (bundle.containsKey("date_close"))
                etCloseDate.setText(bundle.getString("date_close"));
            if (bundle.containsKey("is_graded"))
                swtGraded.setChecked(bundle.getBoolean("is_graded"));
            if (bundle.containsKey("is_shuffle_answers"))
                swtShuffleChoices.setChecked(bundle.getBoolean("is_shuffle_answers"));
            if (bundle.containsKey("is_shuffle_questions"))
                swtShuffleQuestion.setChecked(bundle.getBoolean("is_shuffle_questions"));
            if (bundle.containsKey("is_forced_complete"))
                swtForcedSubmit.setChecked(bundle.getBoolean("is_forced_complete"));
            if (bundle.containsKey("show_score"))
                swtShowScore.setChecked(bundle.getBoolean("show_score"));
            if (bundle.containsKey("show_result"))
                swtShowResult.setChecked(bundle.getBoolean("show_result"));
            if (bundle.containsKey("show_correct_answers"))
                cbxWithCorrectAns.setChecked(bundle.getBoolean("show_correct_answers"));
            if (bundle.containsKey("show_feedbacks"))
                swtShowFeedback.setChecked(bundle.getBoolean("show_feedbacks"));
            if (bundle.containsKey("show_pass")) {
                // Setting the switch fires its listener, which empties etPassword. The saved
                // password is therefore written after the switch, never before.
                swtSetPassword.setChecked(bundle.getBoolean("show_pass"));
                etPassword.setText(bundle.getString("password"));
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are attached here, after onCreateView has set the defaults, so those defaults
        // do not call validate(). From now on any change to these fields calls validate(),
        // including the setText calls in onResume and loadTestData. In edit mode each such call
        // sets hasEditSomething; the refill from the fetched test clears it again.
        etTitle.addTextChangedListener(textWatcher);
        etDesc.addTextChangedListener(textWatcher);
        etAttempts.addTextChangedListener(textWatcher);
        etOpenDate.addTextChangedListener(textWatcher);
        etTimeLimit.addTextChangedListener(textWatcher);
        etCloseDate.addTextChangedListener(textWatcher);
        etPassRate.addTextChangedListener(textWatcher);

        swtShuffleChoices.setOnCheckedChangeListener(switchListener);
        swtShuffleQuestion.setOnCheckedChangeListener(switchListener);
        swtAllowReview.setOnCheckedChangeListener(switchListener);
        swtForcedSubmit.setOnCheckedChangeListener(switchListener);
        swtShowScore.setOnCheckedChangeListener(switchListener);
        swtShowResult.setOnCheckedChangeListener(switchListener);
        swtShowFeedback.setOnCheckedChangeListener(switchListener);
        cbxWithCorrectAns.setOnCheckedChangeListener(switchListener);

        // Separate from switchListener because, besides validating, each toggle shows or hides the
        // password row and empties the password field. swtGraded and cbxExpiry are not listed
        // here; their own listeners from setupTestMain already call validate().
        swtSetPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llPassword.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                etPassword.setText("");
                validate();
            }
        });
        // Attached after the switch listener, so the password clear done on each toggle also runs
        // validate().
        etPassword.addTextChangedListener(textWatcher);
    }

    @Override
    public void onPause() {
        bundle = new Bundle();
        bundle.putString("name", etTitle.getText().toString());
        bundle.putString("general_instruction", etDesc.getText().toString());
        bundle.putString("attempts", etAttempts.getText().toString());
        bundle.putString("time_limit", etTimeLimit.getText().toString());
        bundle.putString("passing_rate", etPassRate.getText().toString().isEmpty() ? "0" : etPassRate.getText().toString());
        bundle.putBoolean("is_graded", swtGraded.isChecked());
        bundle.putString("date_open", etOpenDate.getText().toString());
        bundle.putString("date_close", etCloseDate.getText().toString());
        bundle.putBoolean("is_shuffle_answers", swtShuffleChoices.isChecked());
        bundle.putBoolean("is_shuffle_questions", swtShuffleQuestion.isChecked());
        bundle.putBoolean("is_forced_complete", swtForcedSubmit.isChecked());
        bundle.putBoolean("show_score", swtShowScore.isChecked());
        bundle.putBoolean("show_result", swtShowResult.isChecked());
        bundle.putBoolean("show_correct_answers", cbxWithCorrectAns.isChecked());
        bundle.putBoolean("show_feedbacks", swtShowFeedback.isChecked());
        bundle.putBoolean("show_pass", swtSetPassword.isChecked());
        bundle.putString("password", etPassword.getText().toString());
        super.onPause();
    }

    @Override
    public void onAssignClicked(ArrayList<QuestionModel> selectedQuestions, ArrayList<Integer> ids) {
        Log.d("TEST", "TestGuruTestCreate2 onAssignClicked ");
        for (QuestionModel model : selectedQuestions) {
            // Clears the tick before adding, so newly assigned rows start unticked and are not
            // caught by a later remove-selected.
            model.setSelected(false);
            // The id list is rebuilt on each pass, so a question repeated inside selectedQuestions
            // is still added only once.
            if (!getSelectedIDs().contains(model.getId())) {
                mAssignedQuestions.add(model);
            }
        }

        Log.d("TEST", "TestGuruTestCreate2 mAssignQuestions.size(): " + mAssignedQuestions.size());

        ArrayList<QuestionModel> removeQuestionList = new ArrayList<>();
        for (QuestionModel model : mAssignedQuestions) {
            if (!ids.contains(model.getId())) {
                removeQuestionList.add(model);
            }
        }

        mAssignedQuestions.removeAll(removeQuestionList);
        lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
        updateSelectedAndPoints();
        showHideAssignQuestionLayout();
        validate();
    }

    /**
     * Collects the id of every assigned question in list order, whether or not it is ticked. Save,
     * the picker arguments and both merge paths use it to tell what is already assigned.
     */
    private ArrayList<Integer> getSelectedIDs() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (QuestionModel model : mAssignedQuestions) {
            ids.add(model.getId());
        }
        return ids;
    }

    /**
     * Binds and styles the main pane and sets its defaults: 1 attempt, a 00:15:00 time limit,
     * opening now and closing one day later. Focus, text and checked listeners keep the attempts
     * label, the graded label and the close-date field in step.
     */
    private void setupTestMain(LinearLayout llContainer) {
        tvTitle = (TextView) llContainer.findViewById(R.id.tv_title);
        tvDesc = (TextView) llContainer.findViewById(R.id.tv_desc);
        tvAttempts = (TextView) llContainer.findViewById(R.id.tv_attempts);
        tvOpenDate = (TextView) llContainer.findViewById(R.id.tv_open_date);
        tvTimeLimit = (TextView) llContainer.findViewById(R.id.tv_time_limit);
        tvTestGraded = (TextView) llContainer.findViewById(R.id.tv_test_graded);
        tvPassRate = (TextView) llContainer.findViewById(R.id.tv_pass_rate);
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvDesc.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvAttempts.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvOpenDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTimeLimit.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTestGraded.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPassRate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        etTitle = (EditText) llContainer.findViewById(R.id.et_title);
        etDesc = (EditText) llContainer.findViewById(R.id.et_desc);
        etAttempts = (EditText) llContainer.findViewById(R.id.et_attempts);
        etOpenDate = (EditText) llContainer.findViewById(R.id.et_open_date);
        etTimeLimit = (EditText) llContainer.findViewById(R.id.et_time_limit);
        etCloseDate = (EditText) llContainer.findViewById(R.id.et_close_date);
        etPassRate = (EditText) llContainer.findViewById(R.id.et_pass_rate);
        cbxExpiry = (CheckBox) llContainer.findViewById(R.id.cbx_expiry);
        swtGraded = (Switch) llContainer.findViewById(R.id.swtGraded);
        etTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etDesc.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etAttempts.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etOpenDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etTimeLimit.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etCloseDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etPassRate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        cbxExpiry.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        swtGraded.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        etAttempts.setText("1");
        // When the attempts field loses focus while empty, it is refilled with "1", so the field
        // is not left blank once the user moves on.
        etAttempts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (etAttempts.getText().length() < 1) {
                        etAttempts.setText("1");
                    }
                }
            }
        });

        etAttempts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A value above 1 picks the plural label; 0 or 1 picks the singular. An empty
                // field leaves the label unchanged.
                if (s.length() > 0) {
                    if (Integer.valueOf(s.toString()) > 1) {
                        tvAttempts.setText(mContext.getResources().getString(R.string.label_attempts));
                    } else {
                        tvAttempts.setText(mContext.getResources().getString(R.string.label_attempt));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swtGraded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the state as text and color next to the switch: blue YES when graded, red
                // NO when not.
                swtGraded.setText(isChecked ? "YES" : "NO");
                swtGraded.setTextColor(isChecked ? mContext.getResources().getColor(R.color.blue) : mContext.getResources().getColor(R.color.red));

                validate();
            }
        });

        cbxExpiry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no expiry the close-date field cannot be tapped. postSave then sends "0" as
                // the close date and "1" for no_expiry.
                etCloseDate.setEnabled(!isChecked);
                validate();
            }
        });

        // Default window: the open date is the current moment and the close date is exactly one
        // calendar day later.
        Calendar mCal = Calendar.getInstance(Locale.ENGLISH);
        openDate = mCal.getTime();
        mCal.add(Calendar.DATE, 1);
        closeDate = mCal.getTime();

        etOpenDate.setText(sdfDates.format(openDate));
        etCloseDate.setText(sdfDates.format(closeDate));
        // These tags are used both as the picker dialog titles ("Set Opening Date") and, in
        // showDateTimeDialog, to tell the opening field from the closing one by comparing against
        // "Opening Date", so renaming a tag changes that behavior.
        etOpenDate.setTag("Opening Date");
        etCloseDate.setTag("Closing Date");
        etTimeLimit.setTag("Time Limit");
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
     * Binds and styles the settings pane, wires each info button to its popup and turns four
     * switches on by default. switchListener is not yet attached at this point, so these defaults
     * do not call validate().
     */
    private void setupTestSettings(LinearLayout llContainer) {
        tvCategory = (TextView) llContainer.findViewById(R.id.tvCategory);
        tvResultType = (TextView) llContainer.findViewById(R.id.tvResultType);
        tvTestType = (TextView) llContainer.findViewById(R.id.tvTestType);
        tvLevelOfDifficulty = (TextView) llContainer.findViewById(R.id.tvLevelOfDifficulty);
        tvLearningSkill = (TextView) llContainer.findViewById(R.id.tvLearningSkill);
        tvOptions = (TextView) llContainer.findViewById(R.id.tvOptions);
        tvShuffleAnswer = (TextView) llContainer.findViewById(R.id.tvShuffleAnswer);
        tvShuffleQuestion = (TextView) llContainer.findViewById(R.id.tvShuffleQuestion);
        tvShowFeedback = (TextView) llContainer.findViewById(R.id.tvShowFeedback);
        tvAllowReview = (TextView) llContainer.findViewById(R.id.tvAllowReview);
        tvForcedSubmit = (TextView) llContainer.findViewById(R.id.tvForcedSubmit);
        tvShowScore = (TextView) llContainer.findViewById(R.id.tvShowScore);
        tvShowResult = (TextView) llContainer.findViewById(R.id.tvShowResult);
        tvSetPassword = (TextView) llContainer.findViewById(R.id.tvSetPassword);
        tvEnterPassword = (TextView) llContainer.findViewById(R.id.tvEnterPassword);

        swtShuffleChoices = (Switch) llContainer.findViewById(R.id.swtShuffleAnswer);
        swtShuffleQuestion = (Switch) llContainer.findViewById(R.id.swtShuffleQuestion);
        swtShowFeedback = (Switch) llContainer.findViewById(R.id.swtShowFeedback);
        swtAllowReview = (Switch) llContainer.findViewById(R.id.swtAllowReview);
        swtForcedSubmit = (Switch) llContainer.findViewById(R.id.swtForcedSubmit);
        swtShowScore = (Switch) llContainer.findViewById(R.id.swtShowScore);
        swtShowResult = (Switch) llContainer.findViewById(R.id.swtShowResult);
        cbxWithCorrectAns = (CheckBox) llContainer.findViewById(R.id.cbxWithCorrectAns);
        swtSetPassword = (Switch) llContainer.findViewById(R.id.swtSetPassword);
        llPassword = (LinearLayout) llContainer.findViewById(R.id.llPassword);
        etPassword = (EditText) llContainer.findViewById(R.id.etPassword);
        cbxShowPass = (CheckBox) llContainer.findViewById(R.id.cbxShowPass);

        imbShuffleChoices = (ImageButton) llContainer.findViewById(R.id.imbShuffleChoices);
        imbShuffleQuestion = (ImageButton) llContainer.findViewById(R.id.imbShuffleQuestion);
        imbForcedSubmit = (ImageButton) llContainer.findViewById(R.id.imbForcedSubmit);
        imbShowScore = (ImageButton) llContainer.findViewById(R.id.imbShowScore);
        imbShowResult = (ImageButton) llContainer.findViewById(R.id.imbShowResult);
        imbWithCorrectAns = (ImageButton) llContainer.findViewById(R.id.imbWithCorrectAns);
        imbShowFeedback = (ImageButton) llContainer.findViewById(R.id.imbShowFeedback);
        imbSetPassword = (ImageButton) llContainer.findViewById(R.id.imbSetPassword);

        imbShuffleChoices.setOnClickListener(this);
        imbShuffleQuestion.setOnClickListener(this);
        imbForcedSubmit.setOnClickListener(this);
        imbShowScore.setOnClickListener(this);
        imbShowResult.setOnClickListener(this);
        imbWithCorrectAns.setOnClickListener(this);
        imbShowFeedback.setOnClickListener(this);
        imbSetPassword.setOnClickListener(this);

        swtShuffleChoices.setChecked(true);
        swtShuffleQuestion.setChecked(true);
        swtAllowReview.setChecked(true);
        swtForcedSubmit.setChecked(true);

        cbxShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles the password field between the two input-type values according to the
                // show-password checkbox.
                etPassword.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        tvCategory.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvResultType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvTestType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvLevelOfDifficulty.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvLearningSkill.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvOptions.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvShuffleAnswer.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvShuffleQuestion.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvShowFeedback.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvAllowReview.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvForcedSubmit.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvShowScore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvShowResult.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvSetPassword.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvEnterPassword.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        etPassword.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        llSettingSpinners = (LinearLayout) llContainer.findViewById(R.id.llSettingSpinners);
        llSettingRadios = (LinearLayout) llContainer.findViewById(R.id.llSettingRadios);
    }

    /**
     * The form counts as complete when the trimmed title and description are non-empty and at
     * least one question is assigned. The result only recolors Save and Preview; clicks are still
     * checked separately in checkReqFields. In edit mode, every call also marks the form as
     * edited, including calls made while loading data.
     */
    public boolean validate() {
        if (isEdit)
            hasEditSomething = true;

        allItemsComplete = true;
        if (etTitle.getText().toString().trim().isEmpty()) {
            allItemsComplete = false;
        }
        if (etDesc.getText().toString().trim().isEmpty()) {
            allItemsComplete = false;
        }
        if (mAssignedQuestions.size() < 1) {
            allItemsComplete = false;
        }

        if (allItemsComplete) {
            btnSave.setBackgroundResource(R.drawable.btn_bg_green);
            btnPreview.setBackgroundResource(R.drawable.btn_bg_blue);
        } else {
            btnPreview.setBackgroundResource(R.drawable.bg_gray_with_border);
            btnSave.setBackgroundResource(R.drawable.bg_gray_with_border);
        }

        return allItemsComplete;
    }

    /**
     * Returns all three tabs to gray and hides every pane. selectTestInfoButton then shows just
     * one, so this must run before it.
     */
    private void resetTestInfoButtons() {
        vMain.setBackgroundResource(R.color.grey_header);
        vSettings.setBackgroundResource(R.color.grey_header);
        vAssQue.setBackgroundResource(R.color.grey_header);
        btnMain.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
        btnSettings.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
        btnAssQue.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
        rlMain.setVisibility(View.GONE);
        rlSettings.setVisibility(View.GONE);
        rlAssQue.setVisibility(View.GONE);
        scvMain.setVisibility(View.GONE);
        scvSettings.setVisibility(View.GONE);
    }

    /**
     * Highlights the chosen tab (orange when creating, green when editing), shows its pane and
     * animates the switch. Selecting the tab already on screen returns before any animation.
     * Otherwise the new pane slides in and the old one slides out in the opposite direction: going
     * from main (0) to settings (1), settings enters from the right and main leaves to the left.
     */
    private void selectTestInfoButton(int selection) {
        // On the early-return path this leaves prevVal equal to currVal.
        prevVal = currVal;
        switch (selection) {
            case 0:
                vMain.setBackgroundResource(R.color.orange);
                if (isEdit)
                    vMain.setBackgroundResource(R.color.green);

                rlMain.setVisibility(View.VISIBLE);
                scvMain.setVisibility(View.VISIBLE);
                if (currVal == selection) return;
                Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
                rlMain.startAnimation(mAnimation);
                currVal = 0;
                break;
            case 1:
                vSettings.setBackgroundResource(R.color.orange);
                if (isEdit)
                    vSettings.setBackgroundResource(R.color.green);

                rlSettings.setVisibility(View.VISIBLE);
                scvSettings.setVisibility(View.VISIBLE);
                if (currVal == selection) return;
                // Settings sits between the other two panes, so it enters from the right when
                // coming from main and from the left when coming from the assigned-questions pane.
                if (currVal == 0) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                else if (currVal == 2) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
                currVal = 1;
                break;
            case 2:
                vAssQue.setBackgroundResource(R.color.orange);
                if (isEdit)
                    vAssQue.setBackgroundResource(R.color.green);

                rlAssQue.setVisibility(View.VISIBLE);
                // The assigned-questions pane has no ScrollView of its own here, so only the
                // relative layout is shown and animated.
                if (currVal == selection) return;
                rlAssQue.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
                currVal = 2;
                break;
            default:
                break;
        }

        Log.d("TEST", "----> p|c: " + prevVal + "|" + currVal);
        switch (prevVal) {
            case 0:
                rlMain.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
                break;
            case 1:
                // Settings leaves toward the side away from the pane it gives way to: to the right
                // when main comes back, to the left when the assigned-questions pane opens.
                if (currVal == 0) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                else if (currVal == 2) rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
                break;
            case 2:
                rlAssQue.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        if (isEdit) {
            if (hasEditSomething) {
                if (validate()) {
                    mExitDialog = new FlatDialog(
                            mContext,
                            "",
                            mContext.getResources().getString(R.string.msg_save_changes),
                            "YES",
                            "NO",
                            new FlatDialog.FlatDialogListener() {
                                @Override
                                public void onPositiveOnClick() {
                                    mExitDialog.dismiss();
                                    checkReqFields(0);
                                }

                                @Override
                                public void onNegativeOnClick() {
                                    mExitDialog.dismiss();
                                    mHomeCallback.goBack();
                                }
                            }
                    );
                    mExitDialog.showDialog();
                } else mHomeCallback.goBack();
            } else mHomeCallback.goBack();

        } else {
            if (validate()) {
                mExitDialog = new FlatDialog(
                        mContext,
                        "",
                        mContext.getResources().getString(R.string.msg_save_changes),
                        "YES",
                        "NO",
                        new FlatDialog.FlatDialogListener() {
                            @Override
                            public void onPositiveOnClick() {
                                mExitDialog.dismiss();
                                checkReqFields(0);
                            }

                            @Override
                            public void onNegativeOnClick() {
                                mExitDialog.dismiss();
                                mHomeCallback.goBack();
                            }
                        }
                );
                mExitDialog.showDialog();
            } else mHomeCallback.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and both header buttons all go through the same back handling,
            // including its offer to save.
            case R.id.header_back:
                onBackButtonPressed();
                break;
            case R.id.header_btn1:
            case R.id.header_btn2:
                onBackButtonPressed();
                break;

            case R.id.imbShuffleChoices:
                showPopUpInfo(imbShuffleChoices);
                break;
            case R.id.imbShuffleQuestion:
                showPopUpInfo(imbShuffleQuestion);
                break;
            case R.id.imbForcedSubmit:
                showPopUpInfo(imbForcedSubmit);
                break;
            case R.id.imbShowScore:
                showPopUpInfo(imbShowScore);
                break;
            case R.id.imbShowResult:
                showPopUpInfo(imbShowResult);
                break;
            case R.id.imbWithCorrectAns:
                showPopUpInfo(imbWithCorrectAns);
                break;
            case R.id.imbShowFeedback:
                showPopUpInfo(imbShowFeedback);
                break;
            case R.id.imbSetPassword:
                showPopUpInfo(imbSetPassword);
                break;
            case R.id.btnMain:
                resetTestInfoButtons();
                selectTestInfoButton(0);
                break;
            case R.id.btnSettings:
                resetTestInfoButtons();
                selectTestInfoButton(1);
                break;
            case R.id.btnSave:
                // Type 0 saves and type 1 previews; both first pass the required-field checks.
                checkReqFields(0);
                break;
            case R.id.btnPreview:
                checkReqFields(1);
                break;
            case R.id.btnAssQue:
                resetTestInfoButtons();
                selectTestInfoButton(2);
                break;
            case R.id.btnRemoveAll:
                // validate() runs right away, before the user answers the removal dialog. The YES
                // handler validates again after the list changes.
                removeAllAssigned();
                validate();
                break;
            case R.id.cbxSelectAll:
                selectAll();
                break;
            case R.id.btnAdd:
                startAvailableQuestions();
                break;
        }
    }

    /**
     * Shows a small info popup next to the tapped settings button. Each button maps to a fixed
     * index, 0 to 7, in two parallel string arrays, so both arrays need at least eight entries in
     * that order.
     */
    private void showPopUpInfo(View anchor) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.test_guru_settings_info_window, null);
        final ImageView imvClose = (ImageView) popupView.findViewById(R.id.imvClose);
        TextView tvInfoTitle, tvInfoMessage;
        tvInfoTitle = (TextView) popupView.findViewById(R.id.tvInfoTitle);
        tvInfoMessage = (TextView) popupView.findViewById(R.id.tvInfoMessage);
        tvInfoTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvInfoMessage.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        String[] infoTitles = mContext.getResources().getStringArray(R.array.test_guru_info_title);
        String[] infoMessages = mContext.getResources().getStringArray(R.array.test_guru_info_message);

        switch (anchor.getId()) {
            case R.id.imbShuffleChoices:
                tvInfoTitle.setText(infoTitles[0]);
                tvInfoMessage.setText(infoMessages[0]);
                break;
            case R.id.imbShuffleQuestion:
                tvInfoTitle.setText(infoTitles[1]);
                tvInfoMessage.setText(infoMessages[1]);
                break;
            case R.id.imbForcedSubmit:
                tvInfoTitle.setText(infoTitles[2]);
                tvInfoMessage.setText(infoMessages[2]);
                break;
            case R.id.imbShowScore:
                tvInfoTitle.setText(infoTitles[3]);
                tvInfoMessage.setText(infoMessages[3]);
                break;
            case R.id.imbShowResult:
                tvInfoTitle.setText(infoTitles[4]);
                tvInfoMessage.setText(infoMessages[4]);
                break;
            case R.id.imbWithCorrectAns:
                tvInfoTitle.setText(infoTitles[5]);
                tvInfoMessage.setText(infoMessages[5]);
                break;
            case R.id.imbShowFeedback:
                tvInfoTitle.setText(infoTitles[6]);
                tvInfoMessage.setText(infoMessages[6]);
                break;
            case R.id.imbSetPassword:
                tvInfoTitle.setText(infoTitles[7]);
                tvInfoMessage.setText(infoMessages[7]);
                break;
        }

        final PopupWindow popupWindow = new PopupWindow(mContext);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup; the background drawable set next goes with this,
        // since on older platform versions a PopupWindow without one ignores outside touches.
        popupWindow.setOutsideTouchable(true);
        Drawable d = mContext.getResources().getDrawable(R.drawable.bg_transparent_no_border);
        popupWindow.setBackgroundDrawable(d);
        popupWindow.setContentView(popupView);
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Offset in pixels from the anchor's lower-left corner, placing the popup to the left of
        // and slightly above the button.
        popupWindow.showAsDropDown(anchor, -370, -50);
    }

    /**
     * Copies the form into testItem before opening the preview. An empty passing rate becomes 0
     * and the password is blank while its switch is off. The dates come from openDate and
     * closeDate, not from the text fields. An empty attempts field counts as 1.
     */
    public void showPreviewTest() {
        testItem.setName(etTitle.getText().toString());
        testItem.setGeneralInstruction(etDesc.getText().toString());
        testItem.setAttempts(Integer.valueOf(etAttempts.getText().toString().isEmpty() ? "1" : etAttempts.getText().toString()));
        testItem.setTimeLimit(etTimeLimit.getText().toString());
        testItem.setPassingRate(Integer.valueOf(etPassRate.getText().toString().isEmpty() ? "0" : etPassRate.getText().toString()));
        testItem.setOpenDate(openDate);
        testItem.setCloseDate(closeDate);
        testItem.setGraded(swtGraded.isChecked());
        testItem.setNoExpiry(cbxExpiry.isChecked());
        testItem.setShuffleChoices(swtShuffleChoices.isChecked());
        testItem.setShuffleQuestions(swtShuffleQuestion.isChecked());
        testItem.setForcedSubmit(swtForcedSubmit.isChecked());
        testItem.setShowScore(swtShowScore.isChecked());
        testItem.setShowResult(swtShowResult.isChecked());
        testItem.setShowCorrectAnswer(cbxWithCorrectAns.isChecked());
        testItem.setShowFeedbacks(swtShowFeedback.isChecked());
        testItem.setPassword(swtSetPassword.isChecked() ? etPassword.getText().toString() : "");
        // The model receives the master list itself, so the preview works on the same question
        // objects.
        testItem.setQuestions(mAssignedQuestions);

        Bundle mBundle = new Bundle();
        mBundle.putInt("package_id", mPackageTypeId);
        mBundle.putInt("courseId", mCourseId);
        // The package image and name are taken from this fragment's arguments and may be null when
        // those keys were not passed.
        String packageImg = getArguments().getString("package_image");
        String packageName = getArguments().getString("package_name");
        mBundle.putString("package_image", packageImg);
        mBundle.putString("package_name", packageName);
        mBundle.putParcelable("test_item", testItem);

        TestPreviewModule.TestPreviewModuleListener tListener = new TestPreviewModule.TestPreviewModuleListener() {
            @Override
            public void onGoBack(TestModel testModel) {
                // Replaces the model and the master list with what the preview returns, so a later
                // save or preview starts from the preview's version.
                testItem = testModel;
                mAssignedQuestions = testModel.getQuestions();
                Log.d("TEST", "TestGuruTestCreate2 onGoBack ");
            }
        };
        startNewFragment(new TestPreviewModule(tListener, isEdit), mBundle);
    }

    /**
     * Uses the adapter's current rows, which may be a filtered subset, so the position matches the
     * row the user sees.
     */
    public void showPreviewQuestion(int position) {
        mDialog.updateData(lvAssignedQuestionAdapter.getListItems(), position);
        mDialog.showDialog();
    }

    /**
     * Passes the package, the course, the ids already assigned and their point total to the picker
     * dialog. Any fragment already tagged "dialog" is removed in the same transaction, and adding
     * it to the back stack lets back close the dialog.
     */
    public void startAvailableQuestions() {
        Bundle args = new Bundle();
        args.putInt("package_id", mPackageTypeId);
        args.putIntegerArrayList("getSelectedIDs", getSelectedIDs());
        args.putInt("course_id", mCourseId);
        args.putFloat("points", getPoints());
        TestAssignQuestionList dialog = new TestAssignQuestionList(this);
        dialog.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }

    /**
     * Same sum as in updateSelectedAndPoints, returned as a float; a null or empty list gives 0.
     */
    private float getPoints() {
        Float points = 0f;
        if (mAssignedQuestions != null && mAssignedQuestions.size() > 0) {
            for (QuestionModel model : mAssignedQuestions) {
                points += model.getPoints();
            }
        }
        return points;
    }

    /**
     * Type 0 saves, type 1 previews. Only the first missing item is reported.
     */
    private void checkReqFields(int type) {
        if (etTitle.getText().toString().trim().isEmpty()) {
            showMissingFields("Title");
        } else if (etDesc.getText().toString().trim().isEmpty()) {
            showMissingFields("Description");
        } else if (mAssignedQuestions.size() < 1) {
            // A missing question gets its own message instead of showMissingFields, because no
            // form field can be named for it.
            final VibeDialog dReason = new VibeDialog(mContext);
            dReason.setTitleText(getString(R.string.label_missing_field));
            dReason.setMessageText("Please assign atleast one question for this test");
            dReason.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dReason.dismiss();
                }
            });
            dReason.show();
        } else {
            switch (type) {
                case 0:
                    postSave();
                    break;
                case 1:
                    showPreviewTest();
                    break;
            }
        }
    }

    /**
     * Builds the message from three string resources with the field name between them, separated
     * by single spaces.
     */
    public void showMissingFields(String field) {
        final VibeDialog dReason = new VibeDialog(mContext);
        dReason.setTitleText(getString(R.string.label_missing_field));
        dReason.setMessageText(getString(R.string.label_pls_fill_out) + " " + field + " " + getString(R.string.label_field));
        dReason.setNeutralBtn(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dReason.dismiss();
            }
        });
        dReason.show();
    }

    /**
     * Builds the request body from the form. Flags go as integers 1 or 0; passing_rate and
     * no_expiry go as strings; the dates are converted from the field text; and question_ids is an
     * array of id strings. The password key is included only while its switch is on. The request
     * is sent only when the device is online; an edit carries the existing test id.
     */
    public void postSave() {
        JSONObject jTest = new JSONObject();
        try {
            jTest.put("name", etTitle.getText().toString());
            jTest.put("general_instruction", etDesc.getText().toString());
            // An empty or non-numeric attempts field throws here. The catch below reports it,
            // so no request is sent.
            jTest.put("attempts", Integer.valueOf(etAttempts.getText().toString()));
            jTest.put("time_limit", etTimeLimit.getText().toString());
            jTest.put("passing_rate", etPassRate.getText().toString().isEmpty() ? "0" : etPassRate.getText().toString());
            jTest.put("is_graded", swtGraded.isChecked() ? 1 : 0);

            jTest.put("date_open", VibeGUIUtility.convertDateFormat(etOpenDate.getText().toString()));
            // With no expiry the close date is sent as the string "0" instead of a converted date.
            jTest.put("date_close", cbxExpiry.isChecked() ? "0" : VibeGUIUtility.convertDateFormat(etCloseDate.getText().toString()));
            jTest.put("no_expiry", cbxExpiry.isChecked() ? "1" : "0");

            jTest.put("is_shuffle_answers", swtShuffleChoices.isChecked() ? 1 : 0);
            jTest.put("is_shuffle_questions", swtShuffleQuestion.isChecked() ? 1 : 0);
            jTest.put("is_forced_complete", swtForcedSubmit.isChecked() ? 1 : 0);
            jTest.put("show_score", swtShowScore.isChecked() ? 1 : 0);
            jTest.put("show_result", swtShowResult.isChecked() ? 1 : 0);
            jTest.put("show_correct_answers", cbxWithCorrectAns.isChecked() ? 1 : 0);
            jTest.put("show_feedbacks", swtShowFeedback.isChecked() ? 1 : 0);
            if (swtSetPassword.isChecked()) {
                jTest.put("password", etPassword.getText().toString());
            }

            JSONArray jAquestion = new JSONArray();
            for (Integer i : getSelectedIDs()) {
                jAquestion.put(String.valueOf(i));
            }
            Log.d("TEST", "TestGuruTestCreate2 jAquestion.toString(): " + jAquestion.toString());
            jTest.put("question_ids", jAquestion);
            // the test password is left out of the log
            JSONObject jTestLog = new JSONObject(jTest.toString());
            jTestLog.remove("password");
            Log.d("TEST", "TestGuruTestCreate2 jTest.toString(): " + jTestLog.toString());

            if (VibeConnectionUtility.isOnline(mContext)) {
                VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
                // The stored user id is parsed as an int; a value that does not parse throws, and
                // the catch below reports it as a failed save.
                if (isEdit)
                    mTestGuruAPI.postTestEditV2(Integer.parseInt(mProfilePreference.getUserID()), jTest, testItem.getId());
                else
                    mTestGuruAPI.postTestCreateV2(Integer.parseInt(mProfilePreference.getUserID()), jTest);
            } else {
                Toast.makeText(mContext,
                        getString(R.string.label_pls_check_internet_connection),
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Also hides a progress dialog that may not have been shown yet, when the failure
            // happened before the online check.
            VibeGUIUtility.hideProgressDialog(mContext);
            VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
        }
    }

    // request codes: 18 = create test, 19 = edit test, 23 = test info
    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.POST_TEST_CREATE:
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
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                if (response.toString().contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_saving));
                    // Popping first removes this screen, so the new list takes its place instead
                    // of sitting above it.
                    getFragmentManager().popBackStackImmediate();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("item_id", 0);
                    mBundle.putInt("folder_item_count", 0);
                    mBundle.putInt("package_id", mPackageTypeId);
                    mBundle.putInt("course_id", mCourseId);
                    mBundle.putString("course_name", courseName);
                    startNewFragment(new TestListModule(), mBundle);
                } else
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                if (response.toString().contains("SUCCESS")) {
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_test_updated_success));
                    getFragmentManager().popBackStackImmediate();
                } else
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO:
                try {
                    testItem = mTestGuruAPI.parseTestInfoV2(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.POST_TEST_CREATE:
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case VsmartTestGuruAPI.POST_TEST_EDIT:
                mHomeCallback.onLoadingFinished();
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case VsmartTestGuruAPI.GET_TEST_INFO:
                ArrayList<QuestionModel> questionModels = new ArrayList<>();
                QuestionModel questionModel;
                if (testItem != null) {
                    questionModels = testItem.getQuestions();
                }
                for (int i = 0; i < questionModels.size(); i++) {
                    questionModel = questionModels.get(i);
                    if (!getSelectedIDs().contains(questionModel.getId())) {
                        mAssignedQuestions.add(questionModel);
                        Log.d("TEST", "TestGuruTestCreate2 questionModel.getId() " + questionModel.getId());
                    }
                }
                Log.d("TEST", "TestGuruTestCreate2 mSelectedQuestions.size() " + mAssignedQuestions.size());
                lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
                updateSelectedAndPoints();
                loadTestData();
                hasEditSomething = false;
                showHideAssignQuestionLayout();
                break;
        }
    }

    /**
     * Opens hour, minute and second pickers seeded from the field's "HH:mm:ss" text. If that text
     * does not parse, the calendar stays at the current time and the pickers start from the clock.
     * Hours stop at 23, so the longest limit is 23:59:59.
     */
    private void showTimeLimitDialog(final EditText etTimeLimit) {
        View mView = View.inflate(mContext, R.layout.time_picker, null);

        final VibeDialog dTimeLimit = new VibeDialog(mContext);
        dTimeLimit.setTitleText("Set " + etTimeLimit.getTag());
        dTimeLimit.setBody(mView);

        final NumberPicker npHour = (NumberPicker) mView.findViewById(R.id.npHour);
        // Blocks focus on the pickers' inner text fields, so values change by scrolling rather
        // than by typing.
        npHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npHour.setMaxValue(23);
        final NumberPicker npMin = (NumberPicker) mView.findViewById(R.id.npMin);
        npMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMin.setMaxValue(59);
        npMin.setEnabled(true);
        final NumberPicker npSec = (NumberPicker) mView.findViewById(R.id.npSec);
        npSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npSec.setMaxValue(59);

        String time = etTimeLimit.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Calendar mCal = Calendar.getInstance();
        try {
            mCal.setTime(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The year, month and day are only carried into the calendar built on save; the value
        // written back is formatted as time of day only.
        final int year = mCal.get(Calendar.YEAR);
        final int month = mCal.get(Calendar.MONTH);
        final int day = mCal.get(Calendar.DAY_OF_MONTH);
        final int hour = mCal.get(Calendar.HOUR_OF_DAY);
        final int min = mCal.get(Calendar.MINUTE);
        final int sec = mCal.get(Calendar.SECOND);
        npHour.setValue(hour);
        npMin.setValue(min);
        npSec.setValue(sec);

        dTimeLimit.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = new GregorianCalendar(year, month, day, npHour.getValue(), npMin.getValue(), npSec.getValue());
                Long timeInMillis = calendar.getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                String t = sdf.format(new Date(timeInMillis));
                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                Log.d("TEST", "showDateTimeDialog time " + timeInMillis);

                etTimeLimit.setText(t);
                dTimeLimit.dismiss();
                // After a new limit is set, the close date is checked again so the window still
                // fits the time limit.
                validateDatesWithLimit();
            }
        });
        dTimeLimit.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dTimeLimit.cancel();
            }
        });
        if (!dTimeLimit.isShowing())
            dTimeLimit.show();
    }

    /**
     * Opens a date and time picker seeded by parsing the field with the same pattern as sdfDates;
     * text that does not parse falls back to the current moment. The field's tag decides the save
     * path. A new opening date always resets the close date to one day later, discarding any
     * custom close date. A new closing date is kept and then checked against the time limit.
     */
    private void showDateTimeDialog(final EditText mDate) {
        View mView = View.inflate(mContext, R.layout.date_time_picker, null);

        final VibeDialog dateDialog = new VibeDialog(mContext);
        dateDialog.setTitleText("Set " + mDate.getTag());
        dateDialog.setBody(mView);

        final DatePicker dp = (DatePicker) mView.findViewById(R.id.date_picker);
        final TimePicker tp = (TimePicker) mView.findViewById(R.id.time_picker);
        tp.setVisibility(View.VISIBLE);

        dp.setCalendarViewShown(false);

        String time = mDate.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
        Calendar mCal = Calendar.getInstance();
        try {
            mCal.setTime(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        int min = mCal.get(Calendar.MINUTE);
        dp.updateDate(year, month, day);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(min);

        dateDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The five-argument constructor sets seconds to zero, so chosen dates are whole
                // minutes.
                Calendar calendar = new GregorianCalendar(
                        dp.getYear(),
                        dp.getMonth(),
                        dp.getDayOfMonth(),
                        tp.getCurrentHour(),
                        tp.getCurrentMinute());

                Log.d("TEST", "showDateTimeDialog calendar " + calendar);
                if (mDate.getTag().equals("Opening Date")) {
                    openDate = calendar.getTime();
                    etOpenDate.setText(sdfDates.format(openDate));
                    calendar.add(Calendar.DATE, 1);
                    closeDate = calendar.getTime();
                    etCloseDate.setText(sdfDates.format(closeDate));
                } else {
                    closeDate = calendar.getTime();
                    etCloseDate.setText(sdfDates.format(closeDate));
                    validateDatesWithLimit();
                }
                dateDialog.dismiss();
            }
        });
        dateDialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.cancel();
            }
        });
        if (!dateDialog.isShowing())
            dateDialog.show();
    }

    /**
     * Makes sure the window from opening to closing is longer than the time limit. The window
     * counts as 0 when close is not after open. If the window is shorter than the limit, close
     * becomes open plus the limit; if it is exactly equal, close moves to open plus one day.
     * Example: open 10:00, close 10:10 (600 s), limit 00:15:00 (900 s) gives a close of 10:15.
     */
    public void validateDatesWithLimit() {
        Calendar cCal = Calendar.getInstance();
        Long diff = 0L;
        if (closeDate.after(openDate)) {
            diff = Math.abs(closeDate.getTime() - openDate.getTime());
        }
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        // Expects the limit text as three colon-separated integers, which is the form
        // showTimeLimitDialog writes.
        String[] times = etTimeLimit.getText().toString().split(":");
        int hr = Integer.parseInt(times[0]);
        int min = Integer.parseInt(times[1]);
        int sec = Integer.parseInt(times[2]);
        long timeSec = TimeUnit.HOURS.toSeconds(hr) + TimeUnit.MINUTES.toSeconds(min) + sec;

        if (seconds < timeSec) {
            cCal.setTime(openDate);
            cCal.add(Calendar.SECOND, (int) timeSec);
            closeDate = cCal.getTime();
            etCloseDate.setText(sdfDates.format(closeDate));
        } else if (seconds == timeSec) {
            cCal.setTime(openDate);
            cCal.add(Calendar.DATE, 1);
            closeDate = cCal.getTime();
            etCloseDate.setText(sdfDates.format(closeDate));
        }
    }

    /**
     * Flips its own flag on each click instead of reading the checkbox, then ticks or unticks
     * every assigned question, including any hidden by the search filter. Pointing the adapter
     * back at the master list also clears the filtered view.
     */
    private void selectAll() {
        if (!isCheckFlag) {
            isCheckFlag = true;
        } else {
            isCheckFlag = false;
        }
        for (QuestionModel model : mAssignedQuestions) {
            model.setSelected(isCheckFlag);
        }
        lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
        updateSelectedAndPoints();
    }
}
