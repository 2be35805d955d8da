/*
 * Runs the screen where a teacher creates a new test or edits an existing one, as a fragment with
 * three tabs: main details, settings switches and the list of assigned questions. On creation it
 * asks the server for terms and assessment types, and in edit mode for the full test, filling
 * spinners and form fields as each response arrives through the HttpClientInterface callbacks.
 * Questions are added through a picker dialog that reports back via onAssignClicked, and
 * mAssignedQuestions is shared with the list adapter as the one source of the assigned set.
 * validate recolours the Save and Preview buttons after edits, while checkReqFields gates the
 * actual save (a JSON post) or the preview screen. Form values are copied into a Bundle in onPause
 * and written back in onResume.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import android.widget.Spinner;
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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionPreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestListModule;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestPreviewModule;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * All button clicks arrive in onClick and are told apart by view id, server requests report
 * through the four HttpClientInterface callbacks keyed by request id, and the question picker
 * returns its result through onAssignClicked.
 */
public class TestGuruTestCreate2 extends VSmartModule implements
		View.OnClickListener,
		HttpClientInterface,
		TestAssignQuestionList.TestAssignQuestionListListener {
	private static final String TAG = "TestGuruTestCreate2";
	
	private TextView tvTitle,
			tvDesc,
			tvAttempts,
			tvOpenDate,
			tvPassRate,
			tvPackageName,
			tvTestGraded,
			tvTimeLimit,
			tvCategory,
			tvResultType,
			tvLevelOfDifficulty,
			tvLearningSkill,
			tvOptions,
			tvShuffleAnswer,
			tvShuffleQuestion,
			tvShowFeedback,
			tvAllowReview,
			tvForcedSubmit,
			tvShowScore,
			tvShowResult,
			tvSetPassword,
			tvEnterPassword,
			tvTerm,
			tvAssType,
			tvTestType,
			tvEmpty,
			tvSelectedAndPoints, tvAssignedQuestions;

	private EditText etTitle,
			etDesc,
			etAttempts,
			etOpenDate,
			etTimeLimit,
			etCloseDate,
			etPassRate,
			etPassword,
			etSearch;

	private CheckBox cbxExpiry, cbxShowPass, cbxWithCorrectAns;
	private Switch swtShowFeedback, swtAllowReview, swtForcedSubmit, swtShowScore, swtShowResult, swtShuffleChoices,
			swtShuffleQuestion, swtSetPassword, swtGraded;

	private ImageButton imbShuffleChoices, imbShuffleQuestion, imbForcedSubmit,
			imbShowScore, imbShowResult, imbWithCorrectAns, imbShowFeedback, imbSetPassword, btnRemoveAll;

	/**
	 * Date objects behind the opening and closing fields. The date dialogs and
	 * validateDatesWithLimit update each one together with its EditText text. showPreviewTest
	 * sends these objects, while postSave re-reads the displayed text instead.
	 */
	private Date openDate, closeDate;
	private LinearLayout llPassword;

	private Button hBack, hButton1, hButton2, btnSave, btnPreview;
	private TextView hTitle;

	private RelativeLayout rlMain, rlSettings;
	private ScrollView scvMain, scvSettings;
	private Button btnMain, btnSettings, btnAssQue;
	private View vMain, vSettings, vAssQue;
	private LinearLayout llSettingSpinners, llSettingRadios, llTermAss, llAssQue;
	
	// Main
	private Spinner spinTerms, spinAssType;
	private SpinTermsAdapter spinTermsAdapter;
	private SpinAssTypeAdapter spinAssTypeAdapter;
	
	private ImageView imvPackageImg;

	private Button btnEmpty;
	private LinearLayout mtUIParent;

	private String courseName;

	private int mPackageTypeId;
	
	/**
	 * Index of the visible tab (0 main, 1 settings, 2 assigned questions) and the tab shown before
	 * it. selectTestInfoButton uses both to choose slide-in and slide-out directions.
	 */
	private int currVal =0,prevVal=0;
	
	/**
	 * Both lists start empty and are replaced whole by the parsed server responses; the spinner
	 * adapters are built on these initial lists and receive the new ones through setData.
	 */
	private ArrayList<Term> terms = new ArrayList<>();
	private ArrayList<AssType> assTypes = new ArrayList<>();

	private TestGuruSharedPreference mPreference;

	/**
	 * Ids taken from the spinner selections and sent as course_period_id and quiz_type_id by
	 * postSave, or set on testItem for the preview.
	 */
	private int termId;
	private int assTypeId;
	
	private RelativeLayout rlAssQue;
	private ListView lvAssignQuestion;
	private TestAssignedQuestionListAdapter lvAssignedQuestionAdapter;

	private QuestionPreviewDialog mDialog;

	/**
	 * Assigned questions for the test. The same list object is handed to the list adapter, so
	 * adding or removing here changes what the adapter holds, and getSelectedIDs, getPoints and
	 * the save payload are all derived from it.
	 */
	private ArrayList<QuestionModel> mAssignedQuestions;
	private Boolean canSave = false;

	/**
	 * Result of the most recent validate call: true only when title and description are non-blank
	 * and at least one question is assigned.
	 */
	private Boolean allItemsComplete;


	/**
	 * Display format for the opening and closing dates: short weekday, full month name, day, year
	 * and 12-hour time with AM/PM. The locale is fixed to English so that showDateTimeDialog can
	 * parse the text back with the same pattern.
	 */
	SimpleDateFormat sdfDates = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a",
			Locale.ENGLISH);

	private int mCourseId;

	private String packageImage, packageName;

	private VsmartTestGuruAPI mTestGuruAPI;

	/**
	 * Snapshot of the form taken in onPause and written back in onResume; it is null until the
	 * first pause of this fragment instance.
	 */
	Bundle bundle;

	/**
	 * Test being edited (from the "test_item" argument, later replaced by the parsed server copy)
	 * or a blank model when creating. Its id is used for the edit post, and showPreviewTest fills
	 * it from the form.
	 */
	private TestModel testItem;

	/**
	 * True when a "test_item" argument was passed; it switches titles and colours to edit styling
	 * and makes saving call the edit endpoint.
	 */
	private boolean isEdit = false;

	/**
	 * Select-all state flipped on each click of the select-all checkbox; the checkbox's own
	 * checked state is not read.
	 */
	private boolean isCheckFlag = false;

	/**
	 * Builds the API helper with this fragment as its callback and reads package id, course id and
	 * course name from the arguments. A missing key leaves the field at 0 or null.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
		mAssignedQuestions = new ArrayList<>();
		testItem = new TestModel();

		if (getArguments() != null) {
			if (getArguments().containsKey("package_id")) {
				mPackageTypeId = getArguments().getInt("package_id");
			}
			if (getArguments().containsKey("course_id")) {
				mCourseId = getArguments().getInt("course_id");
			}
			if (getArguments().containsKey("course_name")) {
				courseName = getArguments().getString("course_name");
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Inflates the layout, detects edit mode and starts the test-detail request, then wires views
	 * and starts the term and assessment-type requests. Any exception along the way is reported in
	 * a toast and the screen is closed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			view = inflater.inflate(R.layout.test_guru_frag_create_test3,
					container, false);
			mHomeCallback.hideProfileInfo();
			// getArguments() is dereferenced without a null check; a null would throw, and the
			// catch below turns that into a toast and goBack.
			if (getArguments().containsKey("test_item")) {
				testItem = (TestModel) getArguments().getParcelable("test_item");
				isEdit = true;
				// The reply is handled in onHttpClientResponse and onAfterExecute under
				// GET_TEST_INFO, which reload the form and question list from the server copy.
				mTestGuruAPI.getTestEdit(testItem.getId());
			}

			// setupViews must run first because setupData's responses update the spinner adapters
			// and views that setupViews creates.
			setupViews();
			setupData(savedInstanceState);
			// Fills the form straight away from the parcelable test so fields are not blank while
			// the server copy is loading; loadTestData runs again once that copy arrives.
			if (isEdit){
				loadTestData();
				showHideAssignQuestionLayout();
			}

			return view;

		} catch (Exception e) {
			e.printStackTrace();
			// Keeps only the text after the last dot of the exception string. For example,
			// "java.lang.IllegalStateException: bad state" splits into three parts, and the last
			// one, "IllegalStateException: bad state", is shown.
			String[] split = (e.toString()).split("\\.");
			String error = split[split.length - 1];
			VibeGUIUtility.showToast(mContext, "Unable to Create Test. \n[Error: "+error+"]");
			mHomeCallback.goBack();
			return null;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Copies every field of testItem into the form and switches the header to edit styling. It
	 * runs once from onCreateView and again after GET_TEST_INFO, so it has to be repeatable. The
	 * open and close dates must be non-null for formatting.
	 */
	private void loadTestData() {
		Log.d("TEST", "TestGuruTestCreate2 loadTestData test Id: " + testItem.getId());
		RelativeLayout header_parent = (RelativeLayout) view
				.findViewById(R.id.header_parent);
		header_parent.setBackgroundColor(mContext.getResources().getColor(
				R.color.green));
		hTitle.setText("Edit Test");
		TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
		hBack.setText(preference.getTestGuruCourseName());

		etTitle.setText(testItem.getName());
		etDesc.setText(testItem.getGeneralInstruction());
		etAttempts.setText(String.valueOf(testItem.getAttempts()));
		etOpenDate.setText(sdfDates.format(testItem.getOpenDate()));
		etCloseDate.setText(sdfDates.format(testItem.getCloseDate()));
		// The Date fields are set along with the texts so the date dialogs and
		// validateDatesWithLimit work from the loaded values.
		openDate = testItem.getOpenDate();
		closeDate = testItem.getCloseDate();
		etPassRate.setText(String.valueOf(testItem.getPassingRate()));
		cbxExpiry.setChecked(testItem.isNoExpiry());
		swtGraded.setChecked(testItem.isGraded());
		etTimeLimit.setText(testItem.getTimeLimit());

		swtShuffleChoices.setChecked(testItem.isShuffleChoices());
		swtShuffleQuestion.setChecked(testItem.isShuffleQuestions());
		swtForcedSubmit.setChecked(testItem.isForcedSubmit());
		swtShowScore.setChecked(testItem.isShowScore());
		swtShowResult.setChecked(testItem.isShowResult());
		cbxWithCorrectAns.setChecked(testItem.isShowCorrectAnswer());
		swtShowFeedback.setChecked(testItem.isShowFeedbacks());
		
		// A password counts as set only when it is neither empty nor the literal text "null".
		// getPassword() must not return null here.
		boolean isPasswordAvail = !testItem.getPassword().equals("null")
				&& !testItem.getPassword().isEmpty();

		// The switch is set before the password text because its listener, once attached in
		// onStart, clears etPassword on every change.
		swtSetPassword.setChecked(isPasswordAvail);
		llPassword.setVisibility(swtSetPassword.isChecked() ? View.VISIBLE : View.GONE);
		etPassword.setText(testItem.getPassword());
		
		// On the first call the assessment types have usually not arrived yet, so this block is
		// skipped; the GET_ASS_TYPES handler makes the same selection when the list loads.
		if (assTypes != null && assTypes.size() > 0){
			if (spinAssType != null && spinAssTypeAdapter != null){
				assTypeId = testItem.getQuizTypeId();
				int assTypePositionById = spinAssTypeAdapter.checkIdPosition(testItem.getQuizTypeId());
				// Selecting the item can fire the spinner's item-selected listener, which then
				// sets assTypeId from the chosen item's getComponent_id.
				spinAssType.setSelection(assTypePositionById);
			}
		}
		
	}

	/**
	 * Linear search of assTypes for the given id; returns the first match, or 0 (the first entry)
	 * when there is none.
	 */
	private int getAssTypePositionById(int id){
		for (int i = 0; i < assTypes.size(); i++){
			if (assTypes.get(i).getId() == id)
				return i;
		}
		return 0;
	}

	/**
	 * Linear search of terms for the given id; returns the first match, or 0 when there is no
	 * match, so an unknown term selects the first spinner entry.
	 */
	private int getTermPositionById(int id){
		for (int i = 0; i < terms.size(); i++){
			if (terms.get(i).getId() == id)
				return i;
		}
		return 0;
	}

	/**
	 * Reads the package name and image path from the Test Guru preferences and requests the term
	 * and assessment-type lists. Both replies are handled in onHttpClientResponse.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		mPreference = new TestGuruSharedPreference(mContext);
		
		packageName = mPreference.getTestGuruPackageName();
		packageImage = mPreference.getTestGuruPackageImageUrl();

		mTestGuruAPI.getTerms();
		mTestGuruAPI.getAssessmentTypes(mCourseId);
	}

	/**
	 * Finds and styles header, package and tab views, attaches click handlers and opens the main
	 * tab. Main and settings fields are created by the two setup helpers before the tab views are
	 * looked up.
	 */
	@Override
	protected void setupViews() {

		hBack = view.findViewById(R.id.header_back);
		hTitle = view.findViewById(R.id.header_title);
		hButton1= view.findViewById(R.id.header_btn1);
		hButton2 = view.findViewById(R.id.header_btn2);
		
		imvPackageImg = (ImageView) view.findViewById(R.id.imvPackageImg);
		tvPackageName = (TextView) view.findViewById(R.id.tvPackageName);

		etSearch = (EditText) view.findViewById(R.id.search_input_box);
		etSearch.setVisibility(View.GONE);

        tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvPackageName.setText(packageName);

		Picasso.with(mContext)
				.load(VibeConstants.getDomainBaseURL(mContext) + "/" + packageImage)
				.into(imvPackageImg);

		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnPreview = (Button) view.findViewById(R.id.btnPreview);

		LinearLayout llTestCreate = view.findViewById(R.id.llTestCreate);
		setupTestMain(llTestCreate);
		setupTestSettings(llTestCreate);
		
		// The pan soft-input mode is applied only on API levels below 11.
		if (Build.VERSION.SDK_INT < 11) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		btnMain = (Button) llTestCreate.findViewById(R.id.btnMain);
		btnSettings = (Button) llTestCreate.findViewById(R.id.btnSettings);
		btnAssQue = (Button) llTestCreate.findViewById(R.id.btnAssQue);

		vMain = (View) llTestCreate.findViewById(R.id.vMain);
		vSettings = (View) llTestCreate.findViewById(R.id.vSettings);
		vAssQue = (View) llTestCreate.findViewById(R.id.vAssQue);

		rlMain = (RelativeLayout) llTestCreate.findViewById(R.id.rl_main);
		rlSettings = (RelativeLayout) llTestCreate
				.findViewById(R.id.rl_settings);

		scvMain = (ScrollView) llTestCreate.findViewById(R.id.scvMain);
		scvSettings = (ScrollView) llTestCreate.findViewById(R.id.scvSettings);

		rlAssQue = (RelativeLayout) llTestCreate.findViewById(R.id.rl_ass_que);
		
		mtUIParent = view.findViewById(R.id.empty_ui_parent);
		tvEmpty = (TextView) view.findViewById(R.id.empty_ui_text);
		btnEmpty = view.findViewById(R.id.empty_ui_create_button);
		btnEmpty.setVisibility(View.GONE);
		
		hBack.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		hTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		hButton1.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		hButton2.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		btnSave.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		btnPreview.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		TestGuruSharedPreference preference = new TestGuruSharedPreference(mContext);
		hBack.setText(preference.getTestGuruCourseName());
		hTitle.setText(mContext.getString(R.string.label_create_test));
		hButton1.setText(mContext.getString(R.string.button_remove));
		hButton2.setText(mContext.getString(R.string.button_cancel));
		// The Remove header button stays hidden on this screen; only Back and Cancel are visible.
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

		btnMain.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnAssQue.setOnClickListener(this);

		// currVal starts at 0, so selecting tab 0 here returns early in selectTestInfoButton and
		// no slide animation plays on first display.
		resetTestInfoButtons();
		selectTestInfoButton(0);

		// Runs last because showHideAssignQuestionLayout, called at its end, touches btnSave,
		// btnPreview and the empty-state views found above.
		setupAssignQuestion(rlAssQue);

	}

	/**
	 * Wires the assigned-questions tab: a search box that filters the list, the remove and add
	 * buttons, the select-all checkbox and the list adapter. The adapter reports selection changes
	 * and an emptied list back through its listener.
	 */
	private void setupAssignQuestion(RelativeLayout rlAssQue) {

		CheckBox cbxSelectAll = (CheckBox) view
				.findViewById(R.id.cbxSelectAll);
		cbxSelectAll.setOnClickListener(this);

		EditText etSearch = (EditText) rlAssQue.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke, so clearing the box restores the full list at once.
				filterQuestionList(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnRemoveAll = (ImageButton) rlAssQue.findViewById(R.id.btnRemoveAll);
		btnRemoveAll.setOnClickListener(this);

		tvSelectedAndPoints = (TextView) view
				.findViewById(R.id.tv_selected_points);
		tvSelectedAndPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		tvAssignedQuestions = (TextView) view.findViewById(R.id.tvAssignedQuestions);
		llAssQue = (LinearLayout) view.findViewById(R.id.ll_ass_que);

		lvAssignQuestion = (ListView) view.findViewById(R.id.lv_ass_que);

		ImageButton btnAdd = (ImageButton) view.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		// The preview dialog starts with an empty list; showPreviewQuestion hands it the current
		// rows before each display.
		ArrayList<QuestionModel> questionModelList = new ArrayList<>();
		mDialog = new QuestionPreviewDialog(mContext, questionModelList, 0);
		// The adapter receives mAssignedQuestions itself, not a copy, and this fragment as owner.
		lvAssignedQuestionAdapter = new TestAssignedQuestionListAdapter(
				TestGuruTestCreate2.this, mContext, mAssignedQuestions,
				new TestAssignedQuestionListAdapter.ISelectQuestionListener() {
					@Override
					public void onItemSelected(QuestionModel questionModel) {
						updateSelectedAndPoints();
					}

					// Only the empty case is handled; the list becoming non-empty is handled by
					// callers of showHideAssignQuestionLayout elsewhere.
					@Override
					public void onEmptyList(boolean isEmpty) {
						if (isEmpty)
							showHideAssignQuestionLayout();
					}
				});
		
		lvAssignQuestion.setAdapter(lvAssignedQuestionAdapter);
		
		showHideAssignQuestionLayout();

	}

	/**
	 * Case-insensitive substring search over name, question text, type name, proficiency level
	 * name and points, using English lowercase rules. Only the adapter's displayed list changes;
	 * mAssignedQuestions keeps every question. Each of those getters must return non-null text.
	 */
	private void filterQuestionList(String s) {
		ArrayList<QuestionModel> filtered = new ArrayList<>();

		if (s.length() > 0) {
			for (int i = 0; i < mAssignedQuestions.size(); i++) {
				QuestionModel qModel = mAssignedQuestions.get(i);
				String name = qModel.getName().toLowerCase(Locale.ENGLISH);
				String questionText = qModel.getQuestionText().toLowerCase(Locale.ENGLISH);
				String type = qModel.getQuestionType().getName().toLowerCase(Locale.ENGLISH);
				String levelOfDiff = qModel.getProficiencyLevelName().toLowerCase(Locale.ENGLISH);
				// Points are compared as text, so a keyword such as "2" matches any question whose
				// points value, converted with String.valueOf, contains that digit.
				String points = String.valueOf(qModel.getPoints()).toLowerCase(Locale.ENGLISH);
				String keyword = s.toString().toLowerCase(Locale.ENGLISH);

				if (name.contains(keyword) || type.contains(keyword) || levelOfDiff.contains(keyword)
						|| points.contains(keyword) || questionText.contains(keyword))
					filtered.add(mAssignedQuestions.get(i));
			}
			
			lvAssignedQuestionAdapter.setQuestionList(filtered);
		} else {
			// An empty keyword gives the adapter the full shared list again instead of a filtered
			// copy.
			lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);
		}
	}

	/**
	 * Shows the list, header and points label when at least one question is assigned, otherwise
	 * the empty-state message. The empty branch greys the Save button but leaves Preview's
	 * visibility unchanged.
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
	 * Sums points over all assigned questions and writes the count label. For example, three
	 * questions worth 1, 2 and 1.5 total 4.5 and show "Selected Questions (3 items / 4.5 points)".
	 * Two questions of 1 point each total 2.0, which passes the whole-number check and shows "(2
	 * items / 2 points)".
	 */
	private void updateSelectedAndPoints() {
		float points = 0;
		for (QuestionModel qModel : mAssignedQuestions){
			points += qModel.getPoints();
		}
		
		Float fpoints = points;
		String dec = String.valueOf(fpoints);
		// Whole numbers are shown without the decimal part
		String mod = Math.ceil(points) == points ? String.valueOf(Math
				.round(points)) : dec;
		
		String vectors = (mAssignedQuestions.size() > 1) ? " items / " : " item / ";
		// Plural only above 1, so totals of 1 or 0.5 both read " point)". The closing parenthesis
		// is part of the label.
		String pointLabel = points > 1 ? " points)" : " point)";
		int size = mAssignedQuestions.size();
		
		String selectedAndPoints = "Selected Questions (" +
				size
				+ vectors
				+ mod
				+ pointLabel;

		tvSelectedAndPoints.setText(selectedAndPoints);
	}

	/**
	 * With at least one question ticked, asks for confirmation and on YES removes every ticked
	 * question from the shared list and refreshes the list and labels. With nothing ticked, it
	 * shows a prompt to select first. The title and message switch between singular and plural
	 * forms on the ticked count.
	 */
	private void removeAllAssigned() {
		if (lvAssignedQuestionAdapter.getSelectedItems().size() > 0) {
			final VibeDialog dialog = new VibeDialog(mContext);
			int stringId = (lvAssignedQuestionAdapter.getSelectedItems().size() > 1) ? R.string.label_remove_assigned
					: R.string.label_remove_assigned1;
			dialog.setTitleText(getString(stringId));
			String message = "";
			if (lvAssignedQuestionAdapter.getSelectedItems().size() > 1) {
				message = "Are you sure you want to remove the selected questions? ";
			} else {
				message = "Are you sure you want to remove \n"
						+ lvAssignedQuestionAdapter.getSelectedItems().get(0)
								.getName() + " ?";
			}

			dialog.setMessageText(message);

			dialog.setPositiveBtn("YES", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// removeAll drops every entry equal to a ticked item. Because the adapter
					// shares this list, it is handed the list again so the display resets to the
					// full set, clearing any search filter.
					mAssignedQuestions.removeAll(lvAssignedQuestionAdapter
							.getSelectedItems());
					lvAssignedQuestionAdapter
							.setQuestionList(mAssignedQuestions);

					showHideAssignQuestionLayout();
					updateSelectedAndPoints();
					dialog.dismiss();
				}
			});
			dialog.setNegativeBtn("NO", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			showSelectQuestionDialog();
		}
	}

	/**
	 * Explains that the remove action needs at least one ticked question; the only button closes
	 * the dialog.
	 */
	private void showSelectQuestionDialog() {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText("No question selected!");
		String message = "Please select at least one question from the list";

		dialog.setMessageText(message);

		dialog.setNeutralBtn("Dismiss", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the onPause snapshot back into the fields before the superclass resume, so returning
	 * from another screen keeps unsaved input. Setting texts and switches here fires the listeners
	 * attached in onStart, which revalidate.
	 */
	@Override
	public void onResume() {
		if (bundle != null) {
			if (bundle.containsKey("name")) {
				etTitle.setText(bundle.getString("name"));
			}
			if (bundle.containsKey("general_instruction")) {
				etDesc.setText(bundle.getString("general_instruction"));
			}
			if (bundle.containsKey("attempts")) {
				etAttempts.setText(bundle.getString("attempts"));
			}
			if (bundle.containsKey("time_limit")) {
				etTimeLimit.setText(bundle.getString("time_limit"));
			}
			if (bundle.containsKey("passing_rate")) {
				etPassRate.setText(bundle.getString("passing_rate"));
			}
			// Only the displayed date texts are restored; openDate and closeDate keep whatever
			// values they held.
			if (bundle.containsKey("date_open")) {
				etOpenDate.setText(bundle.getString("date_open"));
			}
			if (bundle.containsKey("date_close")) {
				etCloseDate.setText(bundle.getString("date_close"));
			}
			if (bundle.containsKey("is_graded")) {
				swtGraded.setChecked(bundle.getBoolean("is_graded"));
			}
			if (bundle.containsKey("is_shuffle_answers")) {
				swtShuffleChoices.setChecked(bundle
						.getBoolean("is_shuffle_answers"));
			}
			if (bundle.containsKey("is_shuffle_questions")) {
				swtShuffleQuestion.setChecked(bundle
						.getBoolean("is_shuffle_questions"));
			}
			if (bundle.containsKey("is_forced_complete")) {
				swtForcedSubmit.setChecked(bundle
						.getBoolean("is_forced_complete"));
			}
			if (bundle.containsKey("show_score")) {
				swtShowScore.setChecked(bundle.getBoolean("show_score"));
			}
			if (bundle.containsKey("show_result")) {
				swtShowResult.setChecked(bundle.getBoolean("show_result"));
			}
			if (bundle.containsKey("show_correct_answers")) {
				cbxWithCorrectAns.setChecked(bundle
						.getBoolean("show_correct_answers"));
			}
			if (bundle.containsKey("show_feedbacks")) {
				swtShowFeedback.setChecked(bundle.getBoolean("show_feedbacks"));
			}
			if (bundle.containsKey("show_pass")) {
				// The switch is set before the text because the password switch listener empties
				// etPassword whenever the switch changes.
				swtSetPassword.setChecked(bundle.getBoolean("show_pass"));
				etPassword.setText(bundle.getString("password"));
			}
		}
		super.onResume();
	}

	/**
	 * Finds and styles the main-tab fields, attaches the term and assessment-type spinners, and
	 * sets defaults: 1 attempt, opening now, closing a day later, 15-minute limit. The date and
	 * time fields open picker dialogs instead of the keyboard.
	 */
	private void setupTestMain(LinearLayout llTestCreate) {

		llTermAss = (LinearLayout) llTestCreate.findViewById(R.id.llTermAss);
		llTermAss.setVisibility(View.VISIBLE);

		tvTitle = (TextView) llTestCreate.findViewById(R.id.tv_title);
		tvTerm = (TextView) llTestCreate.findViewById(R.id.tvTerm);
		tvAssType = (TextView) llTestCreate.findViewById(R.id.tvAssType);
		tvDesc = (TextView) llTestCreate.findViewById(R.id.tv_desc);
		tvAttempts = (TextView) llTestCreate.findViewById(R.id.tv_attempts);
		tvOpenDate = (TextView) llTestCreate.findViewById(R.id.tv_open_date);
		tvTimeLimit = (TextView) llTestCreate.findViewById(R.id.tv_time_limit);
		tvTestGraded = (TextView) llTestCreate.findViewById(R.id.tv_test_graded);
		tvPassRate = (TextView) llTestCreate.findViewById(R.id.tv_pass_rate);

		tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvTerm.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvAssType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvDesc.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvAttempts.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvOpenDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvTimeLimit.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvTestGraded.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvPassRate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		etTitle = (EditText) llTestCreate.findViewById(R.id.et_title);
		spinTerms = (Spinner) llTestCreate.findViewById(R.id.spinTerms);

		// Both adapters wrap the field lists as they are now (still empty); later server data
		// reaches them only through setData.
		spinTermsAdapter = new SpinTermsAdapter(mContext,
				R.layout.gradebookv2_spinner, terms);
		spinTerms.setAdapter(spinTermsAdapter);

		spinAssType = (Spinner) llTestCreate.findViewById(R.id.spinAssType);

		spinAssTypeAdapter = new SpinAssTypeAdapter(mContext,
				R.layout.gradebookv2_spinner, assTypes);
		spinAssType.setAdapter(spinAssTypeAdapter);

		etDesc = (EditText) llTestCreate.findViewById(R.id.et_desc);
		etAttempts = (EditText) llTestCreate.findViewById(R.id.et_attempts);
		etOpenDate = (EditText) llTestCreate.findViewById(R.id.et_open_date);
		etTimeLimit = (EditText) llTestCreate.findViewById(R.id.et_time_limit);
		etCloseDate = (EditText) llTestCreate.findViewById(R.id.et_close_date);
		etPassRate = (EditText) llTestCreate.findViewById(R.id.et_pass_rate);
		cbxExpiry = (CheckBox) llTestCreate.findViewById(R.id.cbx_expiry);
		swtGraded = (Switch) llTestCreate.findViewById(R.id.swtGraded);

		etTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etDesc.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etAttempts.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etOpenDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etTimeLimit.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etCloseDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		etPassRate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		cbxExpiry.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		swtGraded.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		spinTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The term id is the adapter's item id for the position, while the assessment type
				// below uses the item's component id.
				termId = (int) parent.getItemIdAtPosition(position);
				validate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		spinAssType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast expects SpinAssTypeAdapter to return AssType objects from
				// getItemAtPosition.
				AssType assType = (AssType) parent.getItemAtPosition(position);
				assTypeId = assType.getComponent_id();
				validate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Attempts default to 1 and are put back to 1 whenever the field loses focus empty. This
		// keeps the Integer.valueOf in showPreviewTest from meeting an empty string after a focus
		// change.
		etAttempts.setText("1");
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Values above 1 use the plural label, 0 and 1 the singular. The text is parsed as
				// an integer on each change.
				if (s.length() > 0) {
					if (Integer.valueOf(s.toString()) > 1) {
						tvAttempts.setText(mContext.getResources().getString(
								R.string.label_attempts));
					} else {
						tvAttempts.setText(mContext.getResources().getString(
								R.string.label_attempt));
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Shows YES in blue or NO in red beside the graded switch, then revalidates.
		swtGraded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				swtGraded.setText(isChecked ? "YES" : "NO");
				swtGraded.setTextColor(isChecked ? mContext.getResources()
						.getColor(R.color.blue) : mContext.getResources()
						.getColor(R.color.red));
				validate();
			}
		});
		
		// With no expiry checked, the closing date field is disabled and postSave sends "0" as
		// date_close.
		cbxExpiry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				etCloseDate.setEnabled(!isChecked);
				validate();
			}
		});

		// Default window opens now and closes exactly one day later.
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		openDate = calendar.getTime();
		calendar.add(Calendar.DATE, 1);
		closeDate = calendar.getTime();

		etOpenDate.setText(sdfDates.format(openDate));
		etCloseDate.setText(sdfDates.format(closeDate));

		// The tags become dialog titles ("Set Opening Date" and so on). showDateTimeDialog
		// compares against "Opening Date" to decide which date it is editing.
		etOpenDate.setTag("Opening Date");
		etCloseDate.setTag("Closing Date");
		etTimeLimit.setTag("Time Limit");

		// The limit is always kept as HH:mm:ss text because validateDatesWithLimit splits it on
		// ':' into three integers.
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
	 * Finds and styles the settings views, attaches info buttons that open explanation popups, and
	 * sets the defaults: shuffle choices, shuffle questions, allow review and forced submit on.
	 */
	private void setupTestSettings(LinearLayout llTestCreate) {
		tvCategory = (TextView) llTestCreate.findViewById(R.id.tvCategory);
		tvResultType = (TextView) llTestCreate.findViewById(R.id.tvResultType);
		tvTestType = (TextView) llTestCreate.findViewById(R.id.tvTestType);
		tvLevelOfDifficulty = (TextView) llTestCreate
				.findViewById(R.id.tvLevelOfDifficulty);
		tvLearningSkill = (TextView) llTestCreate
				.findViewById(R.id.tvLearningSkill);
		tvOptions = (TextView) llTestCreate.findViewById(R.id.tvOptions);
		tvShuffleAnswer = (TextView) llTestCreate
				.findViewById(R.id.tvShuffleAnswer);
		tvShuffleQuestion = (TextView) llTestCreate
				.findViewById(R.id.tvShuffleQuestion);
		tvShowFeedback = (TextView) llTestCreate
				.findViewById(R.id.tvShowFeedback);
		tvAllowReview = (TextView) llTestCreate.findViewById(R.id.tvAllowReview);
		tvForcedSubmit = (TextView) llTestCreate
				.findViewById(R.id.tvForcedSubmit);
		tvShowScore = (TextView) llTestCreate.findViewById(R.id.tvShowScore);
		tvShowResult = (TextView) llTestCreate.findViewById(R.id.tvShowResult);
		tvSetPassword = (TextView) llTestCreate
				.findViewById(R.id.tvSetPassword);
		tvEnterPassword = (TextView) llTestCreate
				.findViewById(R.id.tvEnterPassword);

		swtShuffleChoices = (Switch) llTestCreate
				.findViewById(R.id.swtShuffleAnswer);
		swtShuffleQuestion = (Switch) llTestCreate
				.findViewById(R.id.swtShuffleQuestion);
		swtShowFeedback = (Switch) llTestCreate
				.findViewById(R.id.swtShowFeedback);
		swtAllowReview = (Switch) llTestCreate.findViewById(R.id.swtAllowReview);
		swtForcedSubmit = (Switch) llTestCreate
				.findViewById(R.id.swtForcedSubmit);
		swtShowScore = (Switch) llTestCreate.findViewById(R.id.swtShowScore);
		swtShowResult = (Switch) llTestCreate.findViewById(R.id.swtShowResult);
		cbxWithCorrectAns = (CheckBox) llTestCreate
				.findViewById(R.id.cbxWithCorrectAns);
		swtSetPassword = (Switch) llTestCreate.findViewById(R.id.swtSetPassword);
		llPassword = (LinearLayout) llTestCreate.findViewById(R.id.llPassword);
		etPassword = (EditText) llTestCreate.findViewById(R.id.etPassword);

		cbxShowPass = (CheckBox) llTestCreate.findViewById(R.id.cbxShowPass);

		imbShuffleChoices = (ImageButton) llTestCreate
				.findViewById(R.id.imbShuffleChoices);
		imbShuffleQuestion = (ImageButton) llTestCreate
				.findViewById(R.id.imbShuffleQuestion);
		imbForcedSubmit = (ImageButton) llTestCreate
				.findViewById(R.id.imbForcedSubmit);
		imbShowScore = (ImageButton) llTestCreate.findViewById(R.id.imbShowScore);
		imbShowResult = (ImageButton) llTestCreate
				.findViewById(R.id.imbShowResult);
		imbWithCorrectAns = (ImageButton) llTestCreate
				.findViewById(R.id.imbWithCorrectAns);
		imbShowFeedback = (ImageButton) llTestCreate
				.findViewById(R.id.imbShowFeedback);
		imbSetPassword = (ImageButton) llTestCreate
				.findViewById(R.id.imbSetPassword);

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

		// Checked sets the input type to the password variation alone; unchecked combines the text
		// class with the password variation.
		cbxShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				etPassword.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD
						: InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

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

		llSettingSpinners = (LinearLayout) llTestCreate
				.findViewById(R.id.llSettingSpinners);
		llSettingRadios = (LinearLayout) llTestCreate
				.findViewById(R.id.llSettingRadios);

	}

	/**
	 * Text watchers and switch listeners are attached here, after onCreateView has filled the
	 * defaults, so that initial filling does not call validate. Changes made in onResume or by
	 * later server responses do trigger it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		etTitle.addTextChangedListener(textWatcher);
		etDesc.addTextChangedListener(textWatcher);
		etAttempts.addTextChangedListener(textWatcher);
		etOpenDate.addTextChangedListener(textWatcher);
		etTimeLimit.addTextChangedListener(textWatcher);
		etCloseDate.addTextChangedListener(textWatcher);
		etPassRate.addTextChangedListener(textWatcher);
		// The passing rate field is limited to numeric input, which keeps the parse in
		// showPreviewTest to digits.
		etPassRate.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		swtShuffleChoices.setOnCheckedChangeListener(switchListener);
		swtShuffleQuestion.setOnCheckedChangeListener(switchListener);
		swtAllowReview.setOnCheckedChangeListener(switchListener);
		swtForcedSubmit.setOnCheckedChangeListener(switchListener);
		swtShuffleChoices.setOnCheckedChangeListener(switchListener);
		
		// Turning the password switch on or off shows or hides the password row and always clears
		// the typed password.
		swtSetPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				llPassword.setVisibility(isChecked?View.VISIBLE:View.GONE);
				etPassword.setText("");
				validate();
			}
		});
		etPassword.addTextChangedListener(textWatcher);
	}

    /**
     * Copies every form value into a new Bundle before pausing; onResume writes them back. An
     * empty passing rate is stored as "0".
     */
    @Override
    public void onPause() {
        bundle = new Bundle();
        bundle.putString("name", etTitle.getText().toString());
        bundle.putString("general_instruction", etDesc.getText().toString());
        bundle.putString("attempts", etAttempts.getText().toString());
        bundle.putString("time_limit", etTimeLimit.getText().toString());
        bundle.putString(
                "passing_rate",
                etPassRate.getText().toString().isEmpty() ? "0" : etPassRate
                        .getText().toString());
        bundle.putBoolean("is_graded", swtGraded.isChecked());
        bundle.putString("date_open", etOpenDate.getText().toString());
        bundle.putString("date_close", etCloseDate.getText().toString());
        bundle.putBoolean("is_shuffle_answers", swtShuffleChoices.isChecked());
        bundle.putBoolean("is_shuffle_questions", swtShuffleQuestion.isChecked());
        bundle.putBoolean("is_forced_complete", swtForcedSubmit.isChecked());
        bundle.putBoolean("show_score", swtShowScore.isChecked());
        bundle.putBoolean("show_result", swtShowResult.isChecked());
        bundle.putBoolean("show_correct_answers",
                cbxWithCorrectAns.isChecked());
        bundle.putBoolean("show_feedbacks", swtShowFeedback.isChecked());
        bundle.putBoolean("show_pass", swtSetPassword.isChecked());
        bundle.putString("password", etPassword.getText().toString());

        super.onPause();
    }

    /**
     * Shared watcher for the text fields; any change reruns validate.
     */
    private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Shared listener for the settings switches; any toggle reruns validate.
	 */
	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			validate();
		}
	};

	/**
	 * Checks the three save requirements (non-blank title, non-blank description, at least one
	 * question) and paints Save green and Preview blue when all pass, grey otherwise. It only
	 * changes colours; checkReqFields is what blocks saving. The result is also used by
	 * onBackButtonPressed.
	 */
	public boolean validate() {

		// In edit mode any validate call marks the form as edited, whether it came from the user
		// or from a listener fired while code fills the form.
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
     * Greys every tab indicator and label and hides all tab panels, so selectTestInfoButton only
     * has to reveal the chosen one.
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
	 * Shows tab val and animates the switch. Selecting the already-visible tab returns early with
	 * no animation. For example, going from settings (1) to assigned questions (2) slides the
	 * questions panel in from the right, and because prevVal is 1 and currVal 2, slides settings
	 * out to the left.
	 */
	private void selectTestInfoButton(int val) {
		prevVal = currVal;
		switch (val) {
		case 0:
			vMain.setBackgroundResource(R.color.orange);
			if (isEdit) {
				vMain.setBackgroundResource(R.color.green);
			}
			rlMain.setVisibility(View.VISIBLE);
			scvMain.setVisibility(View.VISIBLE);
			
			// Returning to main from any other tab always slides in from the left; the case 2
			// branch adds nothing.
			switch (currVal) {
			case 0:
				return;
			case 2:
				break;
			}
			
			rlMain.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_in_left));
			currVal = 0;
			break;
		case 1:
			vSettings.setBackgroundResource(R.color.orange);
			if (isEdit) {
				vSettings.setBackgroundResource(R.color.green);
			}
			rlSettings.setVisibility(View.VISIBLE);
			scvSettings.setVisibility(View.VISIBLE);
			
			switch (currVal) {
			case 1:
				return;
			case 0:
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.slide_in_right));
				break;
			case 2:
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.slide_in_left));
				break;
			}
			currVal = 1;
			break;
		case 2:
			vAssQue.setBackgroundResource(R.color.orange);
			if (isEdit) {
				vAssQue.setBackgroundResource(R.color.green);
			}
			rlAssQue.setVisibility(View.VISIBLE);
			
			switch (currVal) {
			case 2:
				return;
			case 0:
				break;
			}
			
			rlAssQue.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_in_right));
			currVal = 2;
			break;
		}
		
		Log.d("TEST", "----> p|c: "+prevVal+"|"+currVal);
		
		// Outgoing animation chosen by the previous tab. Panels were already hidden by
		// resetTestInfoButtons, so this only plays the slide-out.
		switch (prevVal) {
		case 0:
			rlMain.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_out_to_left));
			break;
		case 1:
			switch (currVal) {
			case 0:
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.slide_out_to_right));
				break;
			case 2:
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.slide_out_to_left));
				break;
			}
			break;
		case 2:
			rlAssQue.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_out_to_right));
			break;
		}
		
		
	}

	/**
	 * In edit mode with nothing marked edited, or whenever the form fails validate, it leaves at
	 * once. Otherwise it asks whether to save: YES goes through checkReqFields(0) to postSave, NO
	 * leaves without saving.
	 */
	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();
		if (isEdit){
			if (hasEditSomething){
				if (validate()){
					// The dialog is stored in mExitDialog so the listener callbacks can dismiss
					// it.
					mExitDialog = new FlatDialog(mContext, "", mContext.getResources().getString(R.string.msg_save_changes), "YES", "NO", new FlatDialog.FlatDialogListener() {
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
                    });
					mExitDialog.showDialog();
				} else {
					mHomeCallback.goBack();
				}
			} else {
				mHomeCallback.goBack();
			}
		} else {
			if (validate()){
                mExitDialog = new FlatDialog(mContext, "", mContext.getResources().getString(R.string.msg_save_changes), "YES", "NO", new FlatDialog.FlatDialogListener() {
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
                });
                mExitDialog.showDialog();
            } else {
                mHomeCallback.goBack();
            }
		}
	}

    /**
     * Set by validate in edit mode; read only by onBackButtonPressed to decide whether to offer
     * saving.
     */
    private boolean hasEditSomething = false;
    FlatDialog mExitDialog;

	/**
	 * Routes each click by view id: header buttons go to the back logic, tab buttons switch
	 * panels, Save and Preview go through checkReqFields with 0 or 1, info buttons open popups,
	 * and the add and select-all controls work on the question list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackButtonPressed();
			break;
		case R.id.header_btn1:
		case R.id.header_btn2:
			onBackButtonPressed();
			break;
		case R.id.btnMain:
			resetTestInfoButtons();
			selectTestInfoButton(0);
			break;
		case R.id.btnSettings:
			resetTestInfoButtons();
			selectTestInfoButton(1);
			break;
		case R.id.btnAssQue:
			resetTestInfoButtons();
			selectTestInfoButton(2);
			break;
		case R.id.btnRemoveAll:
			removeAllAssigned();
			// removeAllAssigned only shows a dialog, so this validate sees the list as it was
			// before any removal.
			validate();
			break;
		case R.id.btnSave:
			checkReqFields(0);
			break;
		case R.id.btnPreview:
			checkReqFields(1);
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
		case R.id.btnAdd:
			startAvailableQuestions();
			break;
		case R.id.cbxSelectAll:
			selectAll();
			break;
		}
		
	}


	/**
	 * Opens a small popup below the tapped info button with the matching title and message. Both
	 * string arrays are indexed 0 to 7 in the order of the switch below, so they must stay
	 * parallel and hold at least eight entries.
	 */
	private void showPopUpInfo(View v) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View popUpInfoView = layoutInflater.inflate(
				R.layout.test_guru_settings_info_window, null);

		final PopupWindow popupWindow = new PopupWindow(mContext);

		ImageView imvClose = (ImageView) popUpInfoView
				.findViewById(R.id.imvClose);
		TextView tvInfoTitle = (TextView) popUpInfoView
				.findViewById(R.id.tvInfoTitle);
		TextView tvInfoMessage = (TextView) popUpInfoView
				.findViewById(R.id.tvInfoMessage);

		tvInfoTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvInfoMessage.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

		String[] title = mContext.getResources().getStringArray(
				R.array.test_guru_info_title);
		String[] message = mContext.getResources().getStringArray(
				R.array.test_guru_info_message);

		switch (v.getId()) {
		case R.id.imbShuffleChoices:
			tvInfoTitle.setText(title[0]);
			tvInfoMessage.setText(message[0]);
			break;
		case R.id.imbShuffleQuestion:
			tvInfoTitle.setText(title[1]);
			tvInfoMessage.setText(message[1]);
			break;
		case R.id.imbForcedSubmit:
			tvInfoTitle.setText(title[2]);
			tvInfoMessage.setText(message[2]);
			break;
		case R.id.imbShowScore:
			tvInfoTitle.setText(title[3]);
			tvInfoMessage.setText(message[3]);
			break;
		case R.id.imbShowResult:
			tvInfoTitle.setText(title[4]);
			tvInfoMessage.setText(message[4]);
			break;
		case R.id.imbWithCorrectAns:
			tvInfoTitle.setText(title[5]);
			tvInfoMessage.setText(message[5]);
			break;
		case R.id.imbShowFeedback:
			tvInfoTitle.setText(title[6]);
			tvInfoMessage.setText(message[6]);
			break;
		case R.id.imbSetPassword:
			tvInfoTitle.setText(title[7]);
			tvInfoMessage.setText(message[7]);
			break;
		}

		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches are enabled, and the close icon dismisses the popup explicitly.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_transparent_no_border));

		popupWindow.setContentView(popUpInfoView);

		imvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
			}
		});

		// Offsets are raw pixels, moving the popup 370 to the left and 50 up from the button's
		// lower-left corner.
		popupWindow.showAsDropDown(v, -370, -50);

	}


	/**
	 * Copies the form into testItem and opens TestPreviewModule with it. It is reached only
	 * through checkReqFields, so title, description and at least one question are present.
	 * Attempts must hold a valid integer or Integer.valueOf throws.
	 */
	public void showPreviewTest() {

		testItem.setName(etTitle.getText().toString());
		testItem.setGeneralInstruction(etDesc.getText().toString());
		testItem.setAttempts(Integer.valueOf(etAttempts.getText().toString()));
		testItem.setTimeLimit(etTimeLimit.getText().toString());
		testItem.setPassingRate(Integer.valueOf(
				etPassRate.getText().toString().isEmpty() ? "0" : etPassRate
						.getText().toString()));
		// The preview receives the Date fields, not the displayed date texts.
		testItem.setOpenDate(openDate);
		testItem.setCloseDate(closeDate);
		testItem.setGraded(swtGraded.isChecked());
		testItem.setNoExpiry(cbxExpiry.isChecked());
		testItem.setCoursePeriodId(termId);
		testItem.setQuizTypeId(assTypeId);
		testItem.setShuffleChoices(swtShuffleChoices.isChecked());
		testItem.setShuffleQuestions(swtShuffleQuestion.isChecked());
		testItem.setForcedSubmit(swtForcedSubmit.isChecked());
		testItem.setShowScore(swtShowScore.isChecked());
		testItem.setShowResult(swtShowResult.isChecked());
		testItem.setShowCorrectAnswer(cbxWithCorrectAns.isChecked());
		testItem.setShowFeedbacks(swtShowFeedback.isChecked());
		// With the password switch off, an empty password is stored even if text remains in the
		// field.
		testItem.setPassword(swtSetPassword.isChecked()?etPassword.getText().toString():"");
		testItem.setQuestions(mAssignedQuestions);

		Bundle bundle = new Bundle();
		bundle.putInt("package_id", mPackageTypeId);
		bundle.putInt("courseId", mCourseId);
		
		// Package image and name come from this fragment's arguments, not from the preferences
		// read in setupData.
		String packageImage = getArguments().getString("package_image");
		String packageName = getArguments().getString("package_name");

		bundle.putString("package_image", packageImage);
		bundle.putString("package_name", packageName);
		bundle.putParcelable("test_item", testItem);

		// When the preview closes, its possibly changed model replaces testItem and
		// mAssignedQuestions.
		TestPreviewModule.TestPreviewModuleListener listener = new TestPreviewModule.TestPreviewModuleListener() {

			@Override
			public void onGoBack(TestModel testModel) {
				testItem = testModel;
				mAssignedQuestions = testModel.getQuestions();
				Log.d("TEST", "TestGuruTestCreate2 onGoBack ");
			}
		};
		startNewFragment(new TestPreviewModule(listener, isEdit), bundle);
	}

	/**
	 * Uses the adapter's current list, which may be filtered by search, so the position matches
	 * the row that was tapped.
	 */
	public void showPreviewQuestion(int positionSelected) {
		mDialog.updateData(lvAssignedQuestionAdapter.getListItems(), positionSelected);
		mDialog.showDialog();
	}

	/**
	 * Opens the question picker as a dialog fragment tagged "dialog". It passes the ids already
	 * assigned and their total points, and the picker replies through onAssignClicked.
	 */
	public void startAvailableQuestions() {
		Bundle bundle = new Bundle();
		bundle.putInt("package_id", mPackageTypeId);
		bundle.putIntegerArrayList("getSelectedIDs", getSelectedIDs());
		bundle.putInt("course_id", mCourseId);

		bundle.putFloat("points", getPoints());

		TestAssignQuestionList questionPool = new TestAssignQuestionList(TestGuruTestCreate2.this);
		questionPool.setArguments(bundle);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Removes any earlier picker with the same tag before showing a new one; adding to the
		// back stack lets Back close the picker.
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		questionPool.show(ft, "dialog");
	}
	
	/**
	 * Total points of the assigned questions, or 0 when the list is null or empty.
	 */
	private float getPoints(){
		Float points = 0f;
		if (mAssignedQuestions != null && mAssignedQuestions.size() > 0){
			for (QuestionModel qModel : mAssignedQuestions){
				points += qModel.getPoints();
			}
		}
		return points;
	}

	/**
	 * Merges the picker's result into mAssignedQuestions. For example, with ids 1 and 2 assigned,
	 * a final list of questions 2 and 3, and selected ids [2, 3], question 3 is added (2 is
	 * already present), then question 1 is removed because it is no longer selected, leaving 2 and
	 * 3.
	 */
	@Override
	public void onAssignClicked(ArrayList<QuestionModel> mAssignedQuestionsFinal,
			ArrayList<Integer> getSelectedIDs) {
		
		Log.d("TEST", "TestGuruTestCreate2 onAssignClicked ");
		
		for (QuestionModel qModel : mAssignedQuestionsFinal) {
			// Each incoming question is unticked so the remove checkboxes start clear.
			qModel.setSelected(false);
			// getSelectedIDs() is the method, not the parameter, so it checks ids already in
			// mAssignedQuestions. Recomputing it on each pass also skips duplicates within the
			// incoming list.
			if (!getSelectedIDs().contains(qModel.getId())) {
				mAssignedQuestions.add(qModel);
			}
		}

		Log.d("TEST", "TestGuruTestCreate2 mAssignQuestions.size(): " + mAssignedQuestions.size());
		
		// Remove assigned questions that are no longer selected
		ArrayList<QuestionModel> toBeRemoved = new ArrayList<>();

		// Removals are collected first and applied after the loop because removing while iterating
		// the same list would throw ConcurrentModificationException.
		for (QuestionModel mQuestion : mAssignedQuestions) {
			if (!getSelectedIDs.contains(mQuestion.getId())) {
				toBeRemoved.add(mQuestion);
			}
		}

		mAssignedQuestions.removeAll(toBeRemoved);

		lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);

		updateSelectedAndPoints();
		showHideAssignQuestionLayout();
		validate();
	}

	/**
	 * Ids of all assigned questions in list order, as a new list on each call.
	 */
	private ArrayList<Integer> getSelectedIDs() {
		ArrayList<Integer> selected = new ArrayList<>();

		for (QuestionModel qModel : mAssignedQuestions) {
			selected.add(qModel.getId());
		}

		return selected;
	}

	/**
	 * Stops at the first missing requirement (title, then description, then at least one question)
	 * and shows a dialog for it. Otherwise 0 saves and 1 opens the preview; other values do
	 * nothing.
	 */
	private void checkReqFields(int appearing) {
		if (etTitle.getText().toString().trim().isEmpty()) {
			showMissingFields("Title");
			return;
		} else if (etDesc.getText().toString().trim().isEmpty()) {
			showMissingFields("Description");
			return;
		} else if (mAssignedQuestions.size() < 1) {
			final VibeDialog dialog = new VibeDialog(mContext);
			dialog.setTitleText(getString(R.string.label_missing_field));
			dialog.setMessageText("Please assign atleast one question for this test");
			dialog.setNeutralBtn(getResources().getString(R.string.button_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
			return;
		} else {
			switch (appearing) {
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
	 * Builds the message as the "please fill out" string, the field name and the "field" string,
	 * separated by spaces.
	 */
	public void showMissingFields(String fields) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText(getString(R.string.label_missing_field));
		dialog.setMessageText(getString(R.string.label_pls_fill_out)
				+ " "
				+ fields
				+ " "
				+ getString(R.string.label_field));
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
	 * Builds the JSON body from the form and posts it to the edit endpoint when editing, or the
	 * create endpoint otherwise, if the device is online. Any exception, including JSON errors or
	 * a non-numeric user id, is only printed.
	 */
	public void postSave() {

		JSONObject jTest = new JSONObject();

		try {
			jTest.put("name", etTitle.getText().toString());
			jTest.put("general_instruction", etDesc.getText().toString());
			jTest.put("attempts", etAttempts.getText().toString());
			jTest.put("time_limit", etTimeLimit.getText().toString());
			jTest.put(
					"passing_rate",
					(etPassRate.getText().toString().isEmpty() ? "0" : etPassRate
							.getText().toString()));
			// Switches are sent as integers 1 or 0, while no_expiry below is sent as the string
			// "1" or "0".
			jTest.put("is_graded", swtGraded.isChecked() ? 1 : 0);
			jTest.put("date_open",
					VibeGUIUtility.convertDateFormat(etOpenDate.getText()
							.toString()));

			// No expiry sends "0" instead of a closing date.
			jTest.put(
					"date_close",
					cbxExpiry.isChecked() ? "0" : VibeGUIUtility
							.convertDateFormat(etCloseDate.getText().toString()));

			jTest.put("no_expiry", cbxExpiry.isChecked() ? "1" : "0");
			jTest.put("is_shuffle_answers", swtShuffleChoices.isChecked() ? 1 : 0);
			jTest.put("is_shuffle_questions", swtShuffleQuestion.isChecked() ? 1 : 0);
			jTest.put("is_forced_complete", swtForcedSubmit.isChecked() ? 1 : 0);
			jTest.put("show_score", swtShowScore.isChecked() ? 1 : 0);
			jTest.put("show_result", swtShowResult.isChecked() ? 1 : 0);
			jTest.put("show_correct_answers", cbxWithCorrectAns.isChecked() ? 1 : 0);
			jTest.put("show_feedbacks", swtShowFeedback.isChecked() ? 1 : 0);

			// Ids are sent as strings; termId and assTypeId hold whatever the spinners last
			// selected, or 0 if none fired.
			jTest.put("course_period_id", String.valueOf(termId));
			jTest.put("quiz_type_id", String.valueOf(assTypeId));
			jTest.put("course_id", String.valueOf(mCourseId));
			// The result type id is always 3.
			jTest.put("result_type_id", 3);
			jTest.put("password", swtSetPassword.isChecked()?etPassword.getText().toString():"");

			JSONArray jAquestion = new JSONArray();

			// Question ids go as a JSON array of strings in assigned-list order.
			for (Integer i : getSelectedIDs()) {
				jAquestion.put(String.valueOf(i));
			}
			Log.d("TEST", "TestGuruTestCreate2 jAquestion.toString(): "+ jAquestion.toString());
			jTest.put("question_ids", jAquestion);
			// Offline, a toast is shown and nothing is posted or shown as progress.
			if (VibeConnectionUtility.isOnline(mContext)) {
				VibeGUIUtility.showProgressDialog(mContext,
						"Please wait while saving test");
				if (isEdit) {
					mTestGuruAPI.postTestEditV2(
							Integer.parseInt(mProfilePreference.getUserID()), jTest, testItem.getId());
				} else {
					mTestGuruAPI.postTestCreateV2(
							Integer.parseInt(mProfilePreference.getUserID()), jTest);
				}

			} else { 
				Toast.makeText(
						mContext,
						getString(R.string.label_pls_check_internet_connection),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Save requests use the host's loading indicator, while term and type loads show a progress
	 * dialog; the test-detail load shows neither.
	 */
	@Override
	public void onBeforeExecute(int reqId) {
		switch (reqId) {
		case VsmartTestGuruAPI.POST_TEST_CREATE: // test create
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT: // test edit
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TERMS: // terms
			VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
			break;
		case VsmartTestGuruAPI.GET_ASS_TYPES: // assessment types
			VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
			break;
		}
	}

	/**
	 * Each listed request hides the progress dialog on failure; no error is shown to the user
	 * here.
	 */
	@Override
	public void onHttpClientErrorException(int reqId, Exception error) {
		switch (reqId) {
		case VsmartTestGuruAPI.POST_TEST_CREATE:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_TERMS:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_ASS_TYPES:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		}
	}

	/**
	 * Routes each server reply by request id: save replies navigate or report failure, lists fill
	 * the spinners, and the test-detail reply replaces testItem.
	 */
	@Override
	public void onHttpClientResponse(int reqId, JSONObject reponse) {
		switch (reqId) {
		case VsmartTestGuruAPI.POST_TEST_CREATE:
			// Success means the text "SUCCESS" appears anywhere in the response JSON.
			if (reponse.toString().contains("SUCCESS")) {
				VibeGUIUtility.showToast(mContext,
						getString(R.string.label_success_in_saving));

				// After a create, the back stack is popped and a fresh test list opens for the
				// same package and course, starting at item 0.
				getFragmentManager().popBackStackImmediate();

				Bundle bundle = new Bundle();
				bundle.putInt("item_id", 0);
				bundle.putInt("folder_item_count", 0);
				bundle.putInt("package_id", mPackageTypeId);
				bundle.putInt("course_id", mCourseId);
				bundle.putString("course_name", courseName);

				TestListModule testsFrag = new TestListModule();
				startNewFragment(testsFrag, bundle);
			} else {
				VibeGUIUtility.showToast(mContext,
						getString(R.string.label_failed_in_saving));
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT:
			if (reponse.toString().contains("SUCCESS")) {
				VibeGUIUtility.showToast(mContext, getString(R.string.label_test_updated_success));
				getFragmentManager().popBackStackImmediate();
			} else {
				VibeGUIUtility.showToast(mContext,
						getString(R.string.label_failed_in_saving));
			}
			break;
		case VsmartTestGuruAPI.GET_TERMS:
			// The parsed list replaces terms. In edit mode the stored course period is selected,
			// falling back to the first term when not found.
			terms = mTestGuruAPI.parseTerms(reponse);
			spinTermsAdapter.setData(terms);
			if (isEdit){
				spinTerms.setSelection(getTermPositionById(testItem.getCoursePeriodId()));
			}
			break;
		case VsmartTestGuruAPI.GET_ASS_TYPES:
			assTypes = mTestGuruAPI.parseAssTypes(reponse);
			spinAssTypeAdapter.setData(assTypes);
			if (isEdit){
				assTypeId = testItem.getQuizTypeId();
				int assTypePositionById = spinAssTypeAdapter.checkIdPosition(testItem.getQuizTypeId());
				spinAssType.setSelection(assTypePositionById);
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO: // test to edit
			try {
				// If parsing throws, testItem keeps the earlier value, either the parcelable from
				// arguments or the model of a previous reply.
				testItem = mTestGuruAPI.parseTestInfoV2(reponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Finishes each request: save requests end the loading indicator and hide the dialog, and the
	 * test-detail request loads the questions and refills the form.
	 */
	@Override
	public void onAfterExecute(int reqId) {
		switch (reqId) {
		case VsmartTestGuruAPI.POST_TEST_CREATE:
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT:
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO:
			ArrayList<QuestionModel> mSelectedQuestions = new ArrayList<>();

			if (testItem != null){
				mSelectedQuestions = testItem.getQuestions();
			}
			
			// Adds only questions whose ids are not already assigned, so a repeated reply does not
			// duplicate entries.
			for (QuestionModel questionModel : mSelectedQuestions) {
				if (!getSelectedIDs().contains(questionModel.getId())) {
					mAssignedQuestions.add(questionModel);
					Log.d("TEST", "TestGuruTestCreate2 questionModel.getId() "+
							questionModel.getId());
				}
			}
			Log.d("TEST", "TestGuruTestCreate2 mSelectedQuestions.size() "+
					mAssignedQuestions.size());
			lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);

			updateSelectedAndPoints();
			// Refills the form from the parsed test now that its questions and settings have
			// arrived.
			loadTestData();
			showHideAssignQuestionLayout();
			break;
		case VsmartTestGuruAPI.GET_ASS_TYPES:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_TERMS:
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		}
	}
	
	/**
	 * Shows hour, minute and second pickers preset from the current HH:mm:ss text. On save it
	 * writes the new value back and adjusts the closing date through validateDatesWithLimit. The
	 * pickers' maxima cap the limit at 23:59:59.
	 */
	private void showTimeLimitDialog(final EditText etTimeLimit) {
		View view = View.inflate(mContext, R.layout.time_picker, null);
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText("Set " + etTimeLimit.getTag());
		dialog.setBody(view);
		
		final NumberPicker npHour = (NumberPicker) view.findViewById(R.id.npHour);
		npHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npHour.setMaxValue(23);
		
		final NumberPicker npMin = (NumberPicker) view.findViewById(R.id.npMin);
		npMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMin.setMaxValue(59);
		npMin.setEnabled(true);
		
		final NumberPicker npSec = (NumberPicker) view.findViewById(R.id.npSec);
		npSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npSec.setMaxValue(59);

		String jsDate = etTimeLimit.getText().toString();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		
		Calendar c = Calendar.getInstance();
		try {
			// If the text cannot be parsed, the calendar keeps the current time, so the pickers
			// show the current time of day.
			c.setTime(formatter.parse(jsDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Date parts are kept only to rebuild a calendar; the saved string uses just hours,
		// minutes and seconds.
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		
		npHour.setValue(hour);
		npMin.setValue(min);
		npSec.setValue(sec);

		dialog.setPositiveBtn(getString(R.string.button_save),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						Calendar calendar = new GregorianCalendar(year, month, day, npHour.getValue(), npMin.getValue(), npSec.getValue());
						Long time = calendar.getTimeInMillis();
						String timeStr = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(time));
						
						Log.d("TEST", "showDateTimeDialog calendar "+calendar);
						Log.d("TEST", "showDateTimeDialog time "+time);
						
						etTimeLimit.setText(timeStr);
						dialog.dismiss();

						validateDatesWithLimit();
					}
				});

		dialog.setNegativeBtn(getString(R.string.button_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
		
		if (!dialog.isShowing())
			dialog.show();
	}
	
	/**
	 * Shows a date and time picker for the opening or closing field, preset from its displayed
	 * text. On save it updates the matching Date field and text, keeping the close after the open.
	 */
	private void showDateTimeDialog(final EditText etDate) {
		View view = View.inflate(mContext, R.layout.date_time_picker, null);
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText("Set " + etDate.getTag());
		dialog.setBody(view);
		
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setVisibility(View.VISIBLE);
		datePicker.setCalendarViewShown(false);
		
		// The pattern matches sdfDates, so any text this screen wrote parses back. Unparsable text
		// leaves the pickers at the current date and time.
		String jsDate = etDate.getText().toString();
		SimpleDateFormat formatter = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
		
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(formatter.parse(jsDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		datePicker.updateDate(year, month, day);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);

		dialog.setPositiveBtn(getString(R.string.button_save),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						// DatePicker months are zero-based, matching GregorianCalendar, so no
						// adjustment is needed. Seconds default to zero.
						Calendar calendar = new GregorianCalendar(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						
						Log.d("TEST", "showDateTimeDialog calendar "+calendar);

						if (etDate.getTag().equals("Opening Date")){
							openDate = calendar.getTime();
							etOpenDate.setText(sdfDates.format(openDate));

							// An opening at or after the closing date pushes the close to one day
							// after the new opening. For example, opening moved to 10:00 on a day
							// when the close was 18:00 the day before makes the close 10:00 on the
							// following day.
							if (openDate.equals(closeDate) || openDate.after(closeDate)) {
								calendar.add(Calendar.DATE, 1);
								closeDate = calendar.getTime();

								etCloseDate.setText(sdfDates.format(closeDate));
							}
						} else {
							// Only a closing-date change is checked against the time limit; an
							// opening change relies on the one-day push above.
							closeDate = calendar.getTime();
							etCloseDate.setText(sdfDates.format(closeDate));
							validateDatesWithLimit();
						}
						dialog.dismiss();
					}
				});

		dialog.setNegativeBtn(getString(R.string.button_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
		if (!dialog.isShowing())
			dialog.show();
	}
	
	/**
	 * Makes sure the window between opening and closing is not shorter than the time limit. For
	 * example, opening 09:00, closing 09:10 and limit 00:15:00 give 600 seconds against 900, so
	 * the close moves to 09:15. An exact match moves the close to one day after opening, and a
	 * longer window is left alone.
	 */
	public void validateDatesWithLimit(){
		
		Calendar instance = Calendar.getInstance();
		
		// A close not after the open counts as a zero-length window, so any positive limit pushes
		// the close forward.
		Long dateDiff = closeDate.after(openDate) ? Math.abs(closeDate.getTime()-openDate.getTime()) : 0L;
		
		long convTime = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
		
		// Expects three colon-separated integers; the default value and the time-limit dialog
		// always produce that form.
		String[] limitArr = etTimeLimit.getText().toString().split(":");
		int hours = Integer.parseInt(limitArr[0]);
		int mins = Integer.parseInt(limitArr[1]);
		int seconds = Integer.parseInt(limitArr[2]);
		
		long diffTime = TimeUnit.HOURS.toSeconds(hours)+
				TimeUnit.MINUTES.toSeconds(mins)+
				seconds;
		
		// Push the close date so the open window is not shorter than the time limit
		if (convTime < diffTime){
			instance.setTime(openDate);
			instance.add(Calendar.SECOND,(int)diffTime);
			closeDate = instance.getTime();
			
			etCloseDate.setText(sdfDates.format(closeDate));
		} else if (convTime == diffTime){
			instance.setTime(openDate);
			instance.add(Calendar.DATE,1);
			closeDate = instance.getTime();
			etCloseDate.setText(sdfDates.format(closeDate));
		}
		
	}

	/**
	 * Ticks or unticks every assigned question, alternating on each call, then redraws with the
	 * full list (clearing any search filter) and refreshes the label.
	 */
	private void selectAll(){
		if (!isCheckFlag)
			isCheckFlag = true;
		else
			isCheckFlag = false;

		for (QuestionModel qModel : mAssignedQuestions){
			qModel.setSelected(isCheckFlag);
		}

		lvAssignedQuestionAdapter.setQuestionList(mAssignedQuestions);

		updateSelectedAndPoints();
	}

}
