/*
 * Edits an existing test. onCreateView reads the test passed under "testItem", inflates the screen
 * and builds an expandable list whose first group holds a main panel and a settings panel, then
 * setupData fires one request for the test's details and five for lookup lists. Responses come
 * back through the HttpClientInterface callbacks, keyed by request code. The details are kept in
 * testInfo and copied into the fields once that request finishes, and each lookup list fills a
 * spinner preselected from testInfo. Edits update shared state such as openDate, closeDate and the
 * five selected IDs, which postSave gathers into one JSON body for the edit request.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Serves as the click listener for the header, save and tab buttons and as the callback target for
 * every VsmartTestGuruAPI request it starts, so onClick and the HTTP callbacks each switch on a
 * view ID or a request code.
 */
public class TestGuruTestEdit2 extends VSmartModule implements OnClickListener, HttpClientInterface {
	/**
	 * The test being edited, read from the arguments in onCreateView. Its ID is used for the info,
	 * edit and delete requests, and its name and description seed the title and description
	 * fields. It is used without a null check, so an absent argument ends in the catch block of
	 * onCreateView.
	 */
	private VSmartTestGuruTestList test;
	/**
	 * Created in setupData with this fragment as the callback. It also parses the responses into
	 * model lists.
	 */
	private VsmartTestGuruAPI api;
	private Button hBack, hButton1, hButton2, save1, save2;
	private TextView hTitle, tvTitle, tvDesc, tvAttempts, tvOpenDate, tvTimeLimit, tvCloseDate, tvPassRate;
	private TextView tvCategory, tvResultType, tvTestType, tvLevelOfDifficulty, tvLearningSkill, tvOptions, tvShuffleAnswer, tvShuffleQuestion, tvShowFeedback, tvAllowReview, tvForcedComplete;
	private EditText etTitle, etDesc, etAttempts, etOpenDate, etTimeLimit, etCloseDate, etPassRate;
	private Switch swtShuffleAnswer, swtShuffleQuestion, swtShowFeedback, swtAllowReview, swtForcedComplete;
	private CheckBox cbxGrade;

	private Button btnMain, btnSettings;
	private RelativeLayout rlMain, rlSettings;

	// Array Lists
	private ArrayList<VSmartTestGuruTestInfo> testInfo;
	/**
	 * Group titles of the expandable list. Each string is also the key into listDataChild for that
	 * group's single child layout.
	 */
	private List<String> listDataHeader;
	private HashMap<String, List<LinearLayout>> listDataChild;
	private TestGuruTestInfoExpListAdapter expListAdapter;
	private ExpandableListView expListView;

	/**
	 * Panel currently shown in the test info group: 0 for main, 1 for settings. prevVal holds the
	 * value from before the latest selectTestInfoButton call and decides which panel slides out.
	 */
	private int currVal = 0;
	private int prevVal = 0;

	/**
	 * The chosen opening and closing moments. They are kept in step with the text of etOpenDate
	 * and etCloseDate and are compared in validateDatesWithLimit.
	 */
	private Date openDate, closeDate;
	private Boolean canSave = false;
	/**
	 * Display format for the opening and closing fields. The same text is parsed back in
	 * showDateTimeDialog and passed to convertDisplayTimeToServerTime on save.
	 */
	SimpleDateFormat sdfDates = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);

	private LinearLayout llSettingSpinners, llSettingRadios;
	private Spinner spinCategory, spinResultType, spinTestType, spinLevelOfDifficulty, spinLearningSkill;
	/**
	 * IDs picked in the five lookup spinners. Each stays 1 until its spinner's selection listener
	 * fires, and postSave sends them as strings.
	 */
	private int categoryID=1, resultTypeID=1, testTypeID=1, levelOfDifficultyID=1, learningSkillID=1;
	/**
	 * Set by validate. It is true only when the title and the description both contain
	 * non-whitespace text.
	 */
	private Boolean allItemsComplete;

	/**
	 * Order matters here. test must be read before setupViews, which writes its name into the
	 * fields, and the views must exist before setupData starts requests whose callbacks fill them.
	 * Any exception shows a toast naming the exception, goes back and returns no view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {

			if ( getArguments() != null ) {
				test = getArguments().getParcelable("testItem");
			}
			view = inflater.inflate(R.layout.test_guru_frag_create_test2, container, false);
			mHomeCallback.hideProfileInfo();

			setupViews();
			setupData(savedInstanceState);
		} catch(Exception ex) {
			ex.printStackTrace();

			// toString gives the class name, possibly followed by the message, and only the text
			// after the last dot is shown. For example java.lang.NullPointerException shows as
			// NullPointerException, but a message containing dots shows only its tail.
			String[] s = ex.toString().split("\\.");
			String errType = s[s.length-1];

			VibeGUIUtility.showToast(mContext, "Unable to Edit Test. \n[Error: "+errType+"]");
			mHomeCallback.goBack();
			return null;
		}

		return view;
	}

	/**
	 * Issues all six requests one after another without waiting on any of them. The spinner
	 * handlers in onHttpClientResponse read testInfo, so they need the test info response to have
	 * been parsed first; otherwise their exception is caught and printed, and that spinner stays
	 * without items.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		api = new VsmartTestGuruAPI( mContext, this );

		api.getTestInfo(test.getId());

		api.getTestCategories();
		api.getTestResultTypes();
		api.getTestTypes();
		api.getQuestionProficiencyLevel();
		api.getTestLearningSkill();
	}

	/**
	 * Builds the header, the two save buttons and the expandable list. setupTestMain and
	 * setupTestSettings must run before the adapter is made and before the final setText calls,
	 * because they assign the field references used afterwards.
	 */
	@Override
	protected void setupViews() {

		hBack = (Button)view.findViewById(R.id.header_back);
		hTitle = (TextView)view.findViewById(R.id.header_title);
		hButton1 = (Button)view.findViewById(R.id.header_btn1);
		hButton2 = (Button)view.findViewById(R.id.header_btn2);
		save1 = (Button)view.findViewById(R.id.btn_save1);
		save2 = (Button)view.findViewById(R.id.btn_save2);
		// Only save1 stays visible, but validate still recolours both save buttons.
		save2.setVisibility(View.GONE);

		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<LinearLayout>>();

		listDataHeader.add( mContext.getString(R.string.label_test_info) );
		listDataHeader.add( mContext.getString(R.string.label_assign_question) );

		// ========== ============= ==========
		ArrayList<LinearLayout> testInfoLayout = new ArrayList<LinearLayout>();
		// Inflated with no parent and handed to the adapter as the only child of the test info
		// group.
		LinearLayout testInfoView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.test_guru_test_info3, null);

		btnMain = (Button)testInfoView.findViewById(R.id.btn_main);
		btnSettings = (Button)testInfoView.findViewById(R.id.btn_settings);
		rlMain = (RelativeLayout)testInfoView.findViewById(R.id.rl_main);
		rlSettings = (RelativeLayout)testInfoView.findViewById(R.id.rl_settings);

		setupTestMain(testInfoView);
		setupTestSettings(testInfoView);

		testInfoLayout.add(testInfoView);
		// The key must equal the header string added above so the adapter can pair the group with
		// its child.
		listDataChild.put( mContext.getString(R.string.label_test_info), testInfoLayout);

		// ========== ============= ==========
		ArrayList<LinearLayout> questionLayout = new ArrayList<LinearLayout>();
		// The second group gets one list_item_full_list_view layout as its child.
		LinearLayout questionView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.list_item_full_list_view, null);

		questionLayout.add(questionView);
		listDataChild.put( mContext.getString(R.string.label_assign_question), questionLayout);

		expListAdapter = new TestGuruTestInfoExpListAdapter(mContext, listDataHeader, listDataChild);
		expListView = (ExpandableListView)view.findViewById(R.id.body_exp_list);
		// Lets views inside child rows, such as the edit fields, take focus.
		expListView.setItemsCanFocus(true);
		expListView.setAdapter(expListAdapter);

		// codes to control expandable list item
		expListView.expandGroup(0);

		hBack.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hButton1.setTypeface(VibeFont.getBoldTypeFace(mContext));
		hButton2.setTypeface(VibeFont.getBoldTypeFace(mContext));

		save1.setTypeface(VibeFont.getBoldTypeFace(mContext));
		save2.setTypeface(VibeFont.getBoldTypeFace(mContext));

		hBack.setText( mContext.getString(R.string.module_dashboard) );
		hTitle.setText( mContext.getString(R.string.title_edit_test) );

		hButton1.setText( mContext.getString(R.string.button_cancel));
		hButton2.setText( mContext.getString(R.string.button_remove));
		hButton1.setVisibility(View.GONE);

		// Turns the second header button into a 30 by 30 pixel delete icon with a 10 pixel right
		// margin. Its text is cleared so only the drawable shows.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
		lp.setMargins(0, 0, 10, 0);
		hButton2.setBackgroundResource(R.drawable.test_guruv2_delete);
		hButton2.setText("");
		hButton2.setLayoutParams(lp);

		btnMain.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnSettings.setTypeface(VibeFont.getBoldTypeFace(mContext));

		hBack.setOnClickListener(this);
		hButton2.setOnClickListener(this);
		save1.setOnClickListener(this);
		save2.setOnClickListener(this);

		btnMain.setOnClickListener(this);
		btnSettings.setOnClickListener(this);

		// Clears both tabs and hides both panels, then selects main. Because currVal starts at 0,
		// selectTestInfoButton returns after making main visible and plays no animation.
		resetTestInfoButtons();
		selectTestInfoButton(0);

		// These repeat values already set in setupTestMain. They now run after the text watchers
		// are attached, so each call also runs validate and gives the save buttons their starting
		// colour.
		etTitle.setText(test.getName());
		etDesc.setText(test.getDescription());
	}

	/**
	 * Finds the main panel's fields, attaches their listeners and seeds defaults: opening now,
	 * closing one day later, and a time limit of 00:15:00. setViewInfo later overwrites these with
	 * the server's values.
	 */
	private void setupTestMain(LinearLayout testInfoView) {
		tvTitle = (TextView)testInfoView.findViewById(R.id.tv_title);
		tvDesc = (TextView)testInfoView.findViewById(R.id.tv_desc);
		tvAttempts = (TextView)testInfoView.findViewById(R.id.tv_attempts);
		tvOpenDate = (TextView)testInfoView.findViewById(R.id.tv_open_date);
		tvTimeLimit = (TextView)testInfoView.findViewById(R.id.tv_time_limit);
		tvCloseDate = (TextView)testInfoView.findViewById(R.id.tv_close_date);
		tvPassRate = (TextView)testInfoView.findViewById(R.id.tv_pass_rate);

		tvTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvDesc.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvAttempts.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvOpenDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvTimeLimit.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvCloseDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvPassRate.setTypeface(VibeFont.getBoldTypeFace(mContext));

		etTitle = (EditText)testInfoView.findViewById(R.id.et_title);
		etTitle.setText(test.getName());
		etDesc = (EditText)testInfoView.findViewById(R.id.et_desc);
		etDesc.setText(test.getDescription());
		etAttempts = (EditText)testInfoView.findViewById(R.id.et_attempts);
		etOpenDate = (EditText)testInfoView.findViewById(R.id.et_open_date);
		etTimeLimit = (EditText)testInfoView.findViewById(R.id.et_time_limit);
		etCloseDate = (EditText)testInfoView.findViewById(R.id.et_close_date);
		etPassRate = (EditText)testInfoView.findViewById(R.id.et_pass_rate);
		cbxGrade = (CheckBox)testInfoView.findViewById(R.id.cbx_grade);

		etTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etDesc.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etAttempts.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etOpenDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etTimeLimit.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etCloseDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		etPassRate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		cbxGrade.setTypeface(VibeFont.getBoldTypeFace(mContext));

		// ADD LISTENERS
		etTitle.addTextChangedListener(new GenericTextWatcher(etTitle));
		// Together with the title watcher just above, every keystroke in the title or description
		// reruns validate to recolour the save buttons.
		etDesc.addTextChangedListener(new GenericTextWatcher(etDesc));

		// When focus leaves, an empty field becomes 1 and a value above 100 becomes 100. For
		// example 250 becomes 100, and other values are left as typed.
		etAttempts.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( !hasFocus ) {

					if( etAttempts.getText().length() < 1 ) {
						etAttempts.setText("1");
					}

					if( Integer.parseInt(etAttempts.getText().toString())>100 ) {
						etAttempts.setText("100");
					}
				}
			}
		});

		// The same rule as for attempts, except an empty pass rate becomes 75.
		etPassRate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( !hasFocus ) {

					if( etPassRate.getText().length() < 1 ) {
						etPassRate.setText("75");
					}

					if( Integer.parseInt(etPassRate.getText().toString())>100 ) {
						etPassRate.setText("100");
					}
				}
			}
		});


		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// extra left padding so the text clears the check mark on older versions
			float scale = getResources().getDisplayMetrics().density;
			int dps = 25;
			// Converts 25 dp to pixels, rounding to the nearest pixel. At density 1.5, 25 × 1.5 +
			// 0.5 gives 38 pixels, which are added to the existing left padding.
			int pixels = (int) (dps * scale + 0.5f);
			cbxGrade.setPadding(cbxGrade.getPaddingLeft()+pixels, cbxGrade.getPaddingTop(), cbxGrade.getPaddingRight(), cbxGrade.getPaddingBottom());
		}

		// Switches the label and background with the checked state. On older versions it also adds
		// 25 dp to the current left padding again on each change.
		cbxGrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbxGrade.setText(isChecked ? "TEST IS GRADED" : "TEST IS NON GRADED");
				cbxGrade.setBackgroundResource(isChecked ? R.drawable.bg_blue_with_border2 : R.drawable.bg_gray_with_border);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// extra left padding so the text clears the check mark on older versions
					float scale = mContext.getResources().getDisplayMetrics().density;
					int dps = 25;
					int pixels = (int) (dps * scale + 0.5f);
					cbxGrade.setPadding(cbxGrade.getPaddingLeft()+pixels, cbxGrade.getPaddingTop(), cbxGrade.getPaddingRight(), cbxGrade.getPaddingBottom());
				}
			}
		});


		// Default window: opening now and closing exactly one day later.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		openDate = cal.getTime();
		cal.add(Calendar.DATE, 1);
		closeDate = cal.getTime();

		etOpenDate.setText(sdfDates.format(openDate));
		etCloseDate.setText(sdfDates.format(closeDate));
		// The tags feed the dialog titles. showDateTimeDialog also compares the tag to tell the
		// opening field from the closing one, so these strings must match there.
		etOpenDate.setTag("Opening Date");
		etCloseDate.setTag("Closing Date");
		etTimeLimit.setTag("Time Limit");
		// The time limit text must stay in HH:mm:ss form. showTimeLimitDialog parses it that way,
		// and validateDatesWithLimit splits it on colons into three integers.
		etTimeLimit.setText("00:15:00");

		etOpenDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showDateTimeDialog(etOpenDate);
			}
		});

		etCloseDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showDateTimeDialog(etCloseDate);
			}
		});

		etTimeLimit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showTimeLimitDialog(etTimeLimit);
			}
		});
	}

	/**
	 * Only looks up the settings panel's views and sets their fonts. The spinners get adapters and
	 * listeners in populateSpinner once their lookup lists arrive, and the switches are set in
	 * setViewInfo.
	 */
	private void setupTestSettings(LinearLayout testInfoView) {
		tvCategory = (TextView)testInfoView.findViewById(R.id.tvCategory);
		tvResultType = (TextView)testInfoView.findViewById(R.id.tvResultType);
		tvTestType = (TextView)testInfoView.findViewById(R.id.tvTestType);
		tvLevelOfDifficulty = (TextView)testInfoView.findViewById(R.id.tvLevelOfDifficulty);
		tvLearningSkill = (TextView)testInfoView.findViewById(R.id.tvLearningSkill);
		tvOptions = (TextView)testInfoView.findViewById(R.id.tvOptions);
		tvShuffleAnswer = (TextView)testInfoView.findViewById(R.id.tvShuffleAnswer);
		tvShuffleQuestion = (TextView)testInfoView.findViewById(R.id.tvShuffleQuestion);
		tvShowFeedback = (TextView)testInfoView.findViewById(R.id.tvShowFeedback);
		tvAllowReview = (TextView)testInfoView.findViewById(R.id.tvAllowReview);
		tvForcedComplete = (TextView)testInfoView.findViewById(R.id.tvForcedComplete);
		swtShuffleAnswer = (Switch)testInfoView.findViewById(R.id.swtShuffleAnswer);
		swtShuffleQuestion = (Switch)testInfoView.findViewById(R.id.swtShuffleQuestion);
		swtShowFeedback = (Switch)testInfoView.findViewById(R.id.swtShowFeedback);
		swtAllowReview = (Switch)testInfoView.findViewById(R.id.swtAllowReview);
		swtForcedComplete = (Switch)testInfoView.findViewById(R.id.swtForcedComplete);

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

		llSettingSpinners = (LinearLayout)testInfoView.findViewById(R.id.llSettingSpinners);
		llSettingRadios = (LinearLayout)testInfoView.findViewById(R.id.llSettingRadios);

		spinCategory = (Spinner)testInfoView.findViewById(R.id.spinCategory);
		spinResultType = (Spinner)testInfoView.findViewById(R.id.spinResultType);
		spinTestType = (Spinner)testInfoView.findViewById(R.id.spinTestType);
		spinLevelOfDifficulty = (Spinner)testInfoView.findViewById(R.id.spinLevelOfDifficulty);
		spinLearningSkill = (Spinner)testInfoView.findViewById(R.id.spinLearningSkill);

	}

	/**
	 * Colours both save buttons green when the title and description both contain non-whitespace
	 * text, and gray otherwise. It does not block saving; saveTest repeats the checks and shows a
	 * dialog.
	 */
	public void validate() {
		allItemsComplete = true;


		if(etTitle.getText().toString().trim().isEmpty()) {
			allItemsComplete = false;
		}

		if(etDesc.getText().toString().trim().isEmpty()) {
			allItemsComplete = false;
		}

		if ( allItemsComplete ) {
			save1.setBackgroundResource(R.drawable.btn_bg_green);
			save2.setBackgroundResource(R.drawable.btn_bg_green);
		} else {
			save1.setBackgroundResource(R.drawable.bg_gray_with_border);
			save2.setBackgroundResource(R.drawable.bg_gray_with_border);
		}
	}

	/**
	 * Returns both tabs to the unselected colours and hides both panels, so selectTestInfoButton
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
	 * Shows panel id, 0 for main or 1 for settings, and animates the switch. If id already equals
	 * currVal it returns after showing the panel, with no animation. Otherwise the new panel
	 * slides in and the old one slides out. From 0 to 1, settings slides in from the right and
	 * main slides out to the left. From 1 to 0, main slides in from the left and settings slides
	 * out to the right.
	 */
	private void selectTestInfoButton(int id) {
		// Records the panel being left before currVal changes; the second switch below uses it to
		// pick the slide-out animation.
		prevVal = currVal;
		switch(id) {
		case 0:
			btnMain.setBackgroundResource(R.drawable.bg_blue);
			btnMain.setTextColor(mContext.getResources().getColor(R.color.color_white));

			rlMain.setVisibility(View.VISIBLE);
			if(currVal == id) {
				return;
			}
			rlMain.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
			currVal = 0;
			break;
		case 1:

			btnSettings.setBackgroundResource(R.drawable.bg_blue);
			btnSettings.setTextColor(mContext.getResources().getColor(R.color.color_white));

			rlSettings.setVisibility(View.VISIBLE);

			if(currVal == id) {
				return;
			}
			if(currVal==0) {
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
			}
			currVal = 1;
			break;
		}

		Log.d("TEST","----> p|c: "+prevVal+"|"+currVal);

		switch(prevVal) {
		case 0:
			rlMain.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
			break;

		case 1:
			if( currVal == 0 ) {
				rlSettings.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
			}
			break;
		}

	}

	/**
	 * Dispatches on view ID for the header back and delete buttons, save1 and the two tabs. Each
	 * tab click resets both tabs before selecting one.
	 */
	@Override
	public void onClick(View view) {
		switch( view.getId() ) {
		case R.id.header_back:
			mHomeCallback.goBack();
			break;
		case R.id.header_btn2:
			showDelete(test);
			break;
		case R.id.btn_save1:
			saveTest();
			break;
		case R.id.btn_main:
			resetTestInfoButtons();
			selectTestInfoButton(0);
			break;
		case R.id.btn_settings:
			resetTestInfoButtons();
			selectTestInfoButton(1);
			break;
		}

	}

	/**
	 * Checks the title, then the description, and stops at the first blank one by naming it in a
	 * dialog. postSave runs only when both contain non-whitespace text.
	 */
	private void saveTest() {
		if( etTitle.getText().toString().trim().isEmpty() ) {
			showMissingFields("Title");
			return;
		}

		if( etDesc.getText().toString().trim().isEmpty() ) {
			showMissingFields("Description");
			return;
		}

		postSave();
	}

	/**
	 * The message is the localized prefix, the field name and the localized suffix. For a blank
	 * title the name inserted is Title.
	 */
	public void showMissingFields(String message) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText( getString(R.string.label_missing_field) );
		dialog.setMessageText( getString(R.string.label_pls_fill_out) +" "+message+" "+getString(R.string.label_field) );
		dialog.setNeutralBtn(getResources().getString(R.string.button_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Collects every field into one JSON body. Values from the edit fields and the five lookup IDs
	 * go as strings, the switches as the integers 1 or 0, and total_score as the integer 100.
	 * Dates are converted from their display text. The request goes out only when a connection is
	 * present; otherwise a toast appears. An exception before the request is printed and the
	 * request is skipped.
	 */
	public void postSave() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", mProfilePreference.getUserID());
			json.put("name", etTitle.getText().toString());
			json.put("description", etDesc.getText().toString());
			json.put("attempts", etAttempts.getText().toString());
			json.put("time_limit", etTimeLimit.getText().toString());
			json.put("passing_rate", etPassRate.getText().toString());
			// A checked graded box is sent as "1" and an unchecked one as "0", the same values
			// setViewInfo reads back.
			json.put("quiz_stage_id", cbxGrade.isChecked()?"1":"0");
			json.put("date_open", VibeGUIUtility.convertDisplayTimeToServerTime(etOpenDate.getText().toString()));
			json.put("date_close", VibeGUIUtility.convertDisplayTimeToServerTime(etCloseDate.getText().toString()));
			json.put("total_score", 100);

			json.put("quiz_category_id", String.valueOf(categoryID));
			json.put("quiz_result_type_id", String.valueOf(resultTypeID));
			json.put("quiz_type_id", String.valueOf(testTypeID));
			json.put("difficulty_level_id", String.valueOf(levelOfDifficultyID));
			json.put("learning_skills_id", String.valueOf(learningSkillID));

			json.put("is_shuffle_answers", swtShuffleAnswer.isChecked()?1:0);
			json.put("quiz_shuffling_mode", swtShuffleQuestion.isChecked()?1:0);
			json.put("show_feedbacks", swtShowFeedback.isChecked()?1:0);
			json.put("allow_review", swtAllowReview.isChecked()?1:0);
			json.put("is_forced_complete", swtForcedComplete.isChecked()?1:0);

			if( VibeConnectionUtility.isOnline(mContext) ) {
				// The progress dialog opened here is hidden in the POST_TEST_EDIT branches of
				// onHttpClientResponse, onHttpClientErrorException and onAfterExecute.
				VibeGUIUtility.showProgressDialog(mContext, "Please wait while saving test");
				api.postTestEdit(test.getId(), json);
			} else {
				Toast.makeText(mContext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts the host's loading indicator only for categories, test edit and test info. The other
	 * lookup requests and the delete request start none.
	 */
	@Override
	public void onBeforeExecute(int requestCode) {
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // categories
		case VsmartTestGuruAPI.POST_TEST_EDIT: // test update
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO: // test info
			mHomeCallback.onLoadingStart();
			break;
		}
	}

	/**
	 * On failure, hides the progress dialog for categories and edit. For test info it also ends
	 * the loading indicator, and testInfo is left as it was.
	 */
	@Override
	public void onHttpClientErrorException(int requestCode, Exception e) {
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // categories
		case VsmartTestGuruAPI.POST_TEST_EDIT: // test update
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO: // test info
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		}

	}

	/**
	 * Routes each response by request code. Lookup responses are parsed into TextAndID lists and
	 * fill their spinner, preselecting the ID from the first testInfo entry, or ID 1 when that
	 * list is empty. Test info is parsed into testInfo, and the fields are filled later in
	 * onAfterExecute. Edit and delete results are judged by whether the response text contains
	 * SUCCESS.
	 */
	@Override
	public void onHttpClientResponse(int requestCode, JSONObject response) {
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // categories
			try {
				ArrayList<TextAndID> list = api.parseOptions(response);
				populateSpinner(spinCategory, list, (testInfo.size()>0?testInfo.get(0).getQuiz_category_id():1));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_LEARNING_SKILL: // learning skill
			try {
				ArrayList<TextAndID> list = api.parseOptions(response);
				populateSpinner(spinLearningSkill, list, (testInfo.size()>0?testInfo.get(0).getLearning_skills_id():1));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_PROFICIENCY_LEVEL: // level of difficulty
			try {
				ArrayList<TextAndID> list = api.parseOptions(response);
				populateSpinner(spinLevelOfDifficulty, list, (testInfo.size()>0?testInfo.get(0).getDifficulty_level_id():1));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_RESULT_TYPES: // result types
			try {
				ArrayList<TextAndID> list = api.parseOptions(response);
				populateSpinner(spinResultType, list, (testInfo.size()>0?testInfo.get(0).getQuiz_result_type_id():1));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_TYPES: // test types
			try {
				ArrayList<TextAndID> list = api.parseOptions(response);
				populateSpinner(spinTestType, list, (testInfo.size()>0?testInfo.get(0).getQuiz_type_id():1));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO: // test info
			try {
				Log.d("test","VsmartTestGuruAPI.GET_TEST_INFO "+response.toString());

				// Only stored here. setViewInfo runs from onAfterExecute once this request
				// finishes, and only if the list is not empty.
				testInfo = api.parseTestInfo(response);
			} catch(Exception ex) {
				ex.printStackTrace();

				// As in onCreateView, only the text after the last dot of the exception's string
				// is shown.
				String[] s = ex.toString().split("\\.");
				String errType = s[s.length-1];

				VibeGUIUtility.showToast(mContext, "Unable to parse Test Info. \n[Error: "+errType+"]");
			}
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT: // test update
			String msg="";
			// The text is upper-cased first, so success, Success and SUCCESS all count. On success
			// the screen is popped at once, before the progress dialog is hidden.
			if( response.toString().toUpperCase(Locale.US).contains("SUCCESS") ) {
				msg = getString(R.string.label_test_updated_success);
				VibeGUIUtility.showToast(mContext, msg);
				getFragmentManager().popBackStackImmediate();
			} else {
				msg = getString(R.string.label_failed_in_saving);
				VibeGUIUtility.showToast(mContext, msg);
			}
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.POST_TEST_DELETE: // test delete
			// Here SUCCESS is matched as written, with no case change, and popBackStack only
			// queues the pop rather than performing it immediately.
			if( response.toString().contains("SUCCESS") ) {
				VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_deleting));
				getFragmentManager().popBackStack();
			} else {
				VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_deleting));
			}
			break;
		}

	}

	/**
	 * Ends loading and hides progress for categories, edit and test info. For test info it then
	 * fills the fields, but only when at least one entry was parsed.
	 */
	@Override
	public void onAfterExecute(int requestCode) {
		switch (requestCode) {
		case VsmartTestGuruAPI.GET_TEST_CATEGORIES: // categories
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.POST_TEST_EDIT: // test update
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			break;
		case VsmartTestGuruAPI.GET_TEST_INFO: // test info
			mHomeCallback.onLoadingFinished();
			VibeGUIUtility.hideProgressDialog(mContext);
			if( testInfo != null && !testInfo.isEmpty() ) {
				setViewInfo(); // set data to views
			}
			break;
		}

	}

	/**
	 * Binds list to spinner and selects the entry whose ID equals id, falling back to the first
	 * entry when none matches. For example with IDs 1, 2 and 3 and id 5, the first entry is
	 * selected. An empty list throws at list.get(0) before the adapter is set, and the callers
	 * catch that.
	 */
	private void populateSpinner(Spinner spinner, ArrayList<TextAndID> list, int id) {
		final Spinner s = spinner;
		TestInfoSpinnerAdapter adapter = new TestInfoSpinnerAdapter(mContext, list);

		TextAndID defaultItem = list.get(0);
		for( TextAndID item : list ) {
			if(item.getId()==id) {
				defaultItem = item;
				break;
			}
		}

		spinner.setAdapter(adapter);
		// One listener serves all five spinners. It tells them apart by the spinner's view ID and
		// writes the chosen item's ID into the matching field that postSave sends.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long arg) {
				TextAndID item = (TextAndID)adapter.getItemAtPosition(pos);
				Log.d("TEST","--->>>> id|value: ["+item.getId()+"] "+item.getValue());

				switch( s.getId() ) {
				case R.id.spinCategory:
					categoryID = item.getId();
					break;
				case R.id.spinLearningSkill:
					learningSkillID = item.getId();
					break;
				case R.id.spinLevelOfDifficulty:
					levelOfDifficultyID = item.getId();
					break;
				case R.id.spinResultType:
					resultTypeID = item.getId();
					break;
				case R.id.spinTestType:
					testTypeID = item.getId();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {
			}
		});
		spinner.setSelection( list.indexOf(defaultItem) );
	}

	// shows a dialog for picking the time limit as hours, minutes and seconds
	private void showTimeLimitDialog(EditText editText) {
		// These date parts come from parsing a time-only text, so they carry SimpleDateFormat's
		// fixed base date. Only hour, minute and second matter, because on save the calendar is
		// formatted back as HH:mm:ss.
		final int year, month, date, hour, min, sec;
		final EditText et = editText;
		final View layout = View.inflate(mContext, R.layout.time_picker, null);
		final VibeDialog sd = new VibeDialog(mContext);
		sd.setTitleText("Set " + editText.getTag());
		sd.setBody(layout);

		// The pickers cover 0 to 23 hours and 0 to 59 for minutes and seconds. Blocking descendant
		// focus stops their inner text from taking focus.
		final NumberPicker npHour = (NumberPicker)layout.findViewById(R.id.npHour);
		npHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npHour.setMaxValue(23);
		final NumberPicker npMin = (NumberPicker)layout.findViewById(R.id.npMin);
		npMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMin.setMaxValue(59);
		npMin.setEnabled(true);
		final NumberPicker npSec = (NumberPicker)layout.findViewById(R.id.npSec);
		npSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npSec.setMaxValue(59);

		String timeStr = editText.getText().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		// If the text does not parse, cal keeps the current time, so the pickers open at the
		// current clock time.
		try {
			cal.setTime(sdf.parse(timeStr));
		} catch(ParseException ex) {
			ex.printStackTrace();
		}

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
		sec = cal.get(Calendar.SECOND);

		npHour.setValue(hour);
		npMin.setValue(min);
		npSec.setValue(sec);

		sd.setPositiveBtn( getString(R.string.button_save), new OnClickListener() {
			public void onClick(View view) {
				// Example: pickers at 1, 30 and 0 give 01:30:00. After the field is written, the
				// closing date is rechecked against the new limit.
				Calendar calendar = new GregorianCalendar(year, month, date, npHour.getValue(), npMin.getValue(), npSec.getValue());
				Long time = calendar.getTimeInMillis();
				String sTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(time));
				Log.d("TEST", "showDateTimeDialog calendar " + calendar);
				Log.d("TEST", "showDateTimeDialog time " + time);
				et.setText(sTime);
				sd.dismiss();
				validateDatesWithLimit();
			}
		});

		// Canceling the dialog.
		sd.setNegativeBtn(getString(R.string.button_cancel), new OnClickListener() {
			public void onClick(View v) {
				sd.cancel();
			}
		});

		// showing the dialog
		if(!sd.isShowing()) {
			sd.show();
		}
	}

	// shows a dialog for picking the opening or closing date and time
	private void showDateTimeDialog(EditText editText) {
		// Opens the pickers at the moment shown in the field, or at now if the text fails to
		// parse. The dialog works in whole minutes, so a saved moment always has zero seconds.
		final EditText et = editText;
		final View layout = View.inflate(mContext, R.layout.date_time_picker, null);
		final VibeDialog sd = new VibeDialog(mContext);
		sd.setTitleText("Set " + editText.getTag());
		sd.setBody(layout);
		final DatePicker datePicker = (DatePicker)layout.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker)layout.findViewById(R.id.time_picker);
		timePicker.setVisibility(View.VISIBLE);
		datePicker.setCalendarViewShown(false);

		String dateStr = editText.getText().toString();
		// Uses the same pattern as sdfDates, so text written by this screen parses back.
		SimpleDateFormat sdf = new SimpleDateFormat("ccc, MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(dateStr));
		} catch(ParseException ex) {
			ex.printStackTrace();
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);

		datePicker.updateDate(year, month, date);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);

		sd.setPositiveBtn( getString(R.string.button_save), new OnClickListener() {
			public void onClick(View view) {
				Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				Log.d("TEST", "showDateTimeDialog calendar " + calendar);
				// Setting the opening moment always moves closing to exactly one day later, with
				// no time limit check. Setting closing keeps opening and checks the window against
				// the limit. For example, opening set to 9:00 AM gives closing at 9:00 AM the next
				// day.
				if( et.getTag().equals("Opening Date") ) {
					openDate = calendar.getTime();
					etOpenDate.setText( sdfDates.format(openDate) );
					calendar.add(Calendar.DATE, 1);
					closeDate = calendar.getTime();
					etCloseDate.setText( sdfDates.format(closeDate) );
				} else {
					closeDate = calendar.getTime();
					etCloseDate.setText( sdfDates.format(closeDate) );
					validateDatesWithLimit();
				}
				sd.dismiss();
			}
		});

		// Canceling the dialog.
		sd.setNegativeBtn(getString(R.string.button_cancel), new OnClickListener() {
			public void onClick(View v) {
				sd.cancel();
			}
		});

		// showing the dialog
		if(!sd.isShowing()) {
			sd.show();
		}
	}

	/**
	 * Makes sure the window from opening to closing is at least as long as the time limit. days
	 * holds the window length in seconds, or 0 when closing is not after opening. If the window is
	 * shorter than the limit, closing becomes opening plus the limit; if it is exactly equal,
	 * closing becomes opening plus one day; longer windows stay as they are. Example: opening
	 * 10:00, closing 10:05 and limit 00:15:00 give 300 s against 900 s, so closing becomes 10:15.
	 */
	public void validateDatesWithLimit() {
		Calendar cal = Calendar.getInstance();
		Long diff = (closeDate.after(openDate)?Math.abs(closeDate.getTime() - openDate.getTime()):0);
		long days = TimeUnit.MILLISECONDS.toSeconds(diff);

		// Expects exactly three colon-separated integer parts, as written by showTimeLimitDialog
		// and by the default in setupTestMain.
		String[] timeLimit = etTimeLimit.getText().toString().split(":");
		int hours = Integer.parseInt(timeLimit[0]);
		int mins = Integer.parseInt(timeLimit[1]);
		int secs = Integer.parseInt(timeLimit[2]);
		long todaySecs = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;


		if( days < todaySecs ) {
			cal.setTime(openDate);
			cal.add(Calendar.SECOND, (int)todaySecs);
			closeDate = cal.getTime();
			etCloseDate.setText( sdfDates.format(closeDate) );
		} else {
			if( days == todaySecs ) {
				cal.setTime(openDate);
				cal.add(Calendar.DATE, 1);
				closeDate = cal.getTime();
				etCloseDate.setText( sdfDates.format(closeDate) );
			}
		}
	}

	/**
	 * Copies the first testInfo entry into the main fields and switches. Each date is formatted
	 * for display and parsed back, so openDate and closeDate hold the same minute-precision value
	 * the fields show. The graded box and each switch are on exactly when the matching value is 1.
	 */
	private void setViewInfo() {
		etAttempts.setText(String.valueOf(testInfo.get(0).getAttempts()));
		etPassRate.setText(String.valueOf(testInfo.get(0).getPassing_rate()));
		etTimeLimit.setText(testInfo.get(0).getTime_limit());

		etOpenDate.setText(sdfDates.format(testInfo.get(0).getDate_open()));
		etCloseDate.setText(sdfDates.format(testInfo.get(0).getDate_close()));
		try {
			openDate = sdfDates.parse(etOpenDate.getText().toString());
			closeDate = sdfDates.parse(etCloseDate.getText().toString());
		} catch(ParseException ex) {
			ex.printStackTrace();
		}
		cbxGrade.setChecked(testInfo.get(0).getQuiz_stage_id()==1);


		if( testInfo.get(0).getQuiz_shuffling_mode()==1 ) {
			swtShuffleQuestion.setChecked(true);
		} else {
			swtShuffleQuestion.setChecked(false);
		}

		if( testInfo.get(0).getIs_forced_complete()==1 ) {
			swtForcedComplete.setChecked(true);
		} else {
			swtForcedComplete.setChecked(false);
		}

		if( testInfo.get(0).getAllow_review()==1 ) {
			swtAllowReview.setChecked(true);
		} else {
			swtAllowReview.setChecked(false);
		}

		if( testInfo.get(0).getShow_feedbacks()==1 ) {
			swtShowFeedback.setChecked(true);
		} else {
			swtShowFeedback.setChecked(false);
		}

		if( testInfo.get(0).getIs_shuffle_answers()==1 ) {
			swtShuffleAnswer.setChecked(true);
		} else {
			swtShuffleAnswer.setChecked(false);
		}
	}

	/**
	 * Only onTextChanged acts, calling validate on every change in a watched field.
	 */
	private class GenericTextWatcher implements TextWatcher {
		private View view;

		private GenericTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			validate();
		}
	}


	/**
	 * Asks for confirmation and shows the test's name in quotes. Yes sends the delete request with
	 * the test's user ID, an empty JSON body and the test's ID, and the result is handled under
	 * POST_TEST_DELETE in onHttpClientResponse. No only closes the dialog.
	 */
	public void showDelete(final VSmartTestGuruTestList test) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText(getResources().getString(R.string.button_delete));
		dialog.setMessageText(getResources().getString(R.string.msg_delete_test) +" "+"\""+test.getName()+"\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				api.postTestDelete(test.getUserID(), new JSONObject(), test.getId());
				dialog.dismiss();

			}
		});

		dialog.show();
	}
}
