/*
 * Lets a user write test questions in a form and posts them as a JSON array through
 * VsmartTestGuruAPI. Creating the view binds the widgets and requests three lookup lists. Each
 * reply fills a spinner in onHttpClientResponse, and completion of the learning-skill request
 * reveals the lSaveAdd bar. The add button inflates question blocks into choiceLayout, clearing
 * them first when the selected type differs from currentQytpe; each choice row keeps its
 * correctness in a hidden "0" or "100" label. Saving, state saving and image upload find widgets
 * by fixed child positions in each block, and upload results go to the block at containerIndex.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruQuestion;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as click listener for its own buttons, as HTTP callback for the VsmartTestGuruAPI requests
 * it makes, and as upload callback for image uploads, so results of all three kinds come back to
 * methods of this class.
 */
public class TestGuruQuestionCreate extends VSmartModule implements
		OnClickListener, HttpClientInterface, IUploader {

	/**
	 * Returned by getModuleTag to identify this module.
	 */
	public static String Tag = "FragTestGuruQuestionAdd_tag";
	public static final String KEY = "FragTestGuruQuestionAdd_key";
	/**
	 * Request code passed by openFile and matched in onActivityResult, so only the file-picker
	 * result is handled there.
	 */
	private static final int PICKFILE_RESULT_CODE = 1134;

	private VibeVSmartProfile mProfile;
	private LayoutInflater inflater;
	private VsmartTestGuruAPI api;

	private EditText eTxtNumer_items;
	private EditText edit_General_Feedback;
	private EditText editWrongAnsFeedback;
	private EditText editCorrectFeedback;

	private CheckBox chkPublishPublicity;

	private LinearLayout lSaveAdd;
	private LinearLayout choiceLayout;

	private RelativeLayout layoutContainer;

	private ScrollView scroll_Create_Question;

	private Spinner spinProficiencyLevels;
	private Spinner spinKnowledgeSkills;
	private Spinner spinQuestions;

	/**
	 * Lookup lists parsed from the API replies. Each spinner's labels are built from its list in
	 * the same order, so a spinner position indexes the list directly when the selection listeners
	 * read an id.
	 */
	private ArrayList<VSmartTestGuruQuestion> questionTypeList;
	private ArrayList<VSmartTestGuruQuestion> profLevelList;
	private ArrayList<VSmartTestGuruQuestion> learningSkillsList;
	/**
	 * Question blocks read back from a saved bundle in initSaveData; reInitializeView rebuilds the
	 * form from it and clearAllData empties it.
	 */
	private ArrayList<QuestionListModel> mQuestionList;
	
	
	/**
	 * One entry per block holding its upload button's index tag, text and URL tag, built in
	 * saveBundle and matched to blocks by position in initSaveData.
	 */
	ArrayList<ImageUploadButtonState> imageUploadButtonStates;

	private boolean qTypeFlag;

	/**
	 * Server id of the selected question type, set by the type spinner's listener; getChoiceEnum
	 * maps it to an eQtype.
	 */
	private int questionTypeId;
	private int skillId;
	private int difficultyLevelId;
	/**
	 * Spinner position restored by setSpinnerLastState and applied when populateQuestionSpinner
	 * fills the type spinner; 0 selects the first type.
	 */
	private int qtypeId = 0;

	/**
	 * Layout kinds for question blocks; eDefault stands for a type id that getChoiceEnum does not
	 * map.
	 */
	private enum eQtype {
		eTrueOrFalse, eMultipleChoice, eEssay, eShortAnswer, eFillInTheBlanks, eInitialAnswer, eDefault
	}

	/**
	 * Kind of the blocks currently in choiceLayout. The row builder and the check-button listener
	 * switch on this field when they run, not on the spinner, so a row's checking follows the kind
	 * current when it is clicked.
	 */
	private eQtype currentQytpe = eQtype.eDefault;

	private String mFilePath = "";
	private File mImportFile = new File(mFilePath);

	/**
	 * Filled from the upload reply in uploadResponse and copied onto the block's upload button in
	 * onAfterUpload.
	 */
	private String imageUploadUrl = "";
	private String imageUploadFileName = "";

	/**
	 * containerCount is the number of blocks created by addQuestions and serves as each block's
	 * index tag; deleting a block does not lower it, and it is carried through saveBundle and
	 * initSaveData. containerIndex is the position in choiceLayout of the block whose upload
	 * button was last clicked.
	 */
	int containerCount = 0;
	int containerIndex = 0;

	@Override
	public String getModuleTag() {
		return Tag;
	}

	/**
	 * Inflates the form, hides the host's profile info until onDestroy shows it again, binds the
	 * widgets and starts the lookup requests. An exception here is printed and null is returned as
	 * the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mHomeCallback.setVSmartModule(this);

		try {

			view = inflater.inflate(R.layout.test_guru_frag_create_question,
					container, false);
			mHomeCallback.hideProfileInfo();

			// setupViews must run first, because the lookup replies handled in
			// onHttpClientResponse write into spinners that setupViews assigns.
			setupViews();
			setupData(savedInstanceState);

			return view;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onDestroy() {
		mHomeCallback.showProfileInfo();

		super.onDestroy();
	}

	/**
	 * Binds the form widgets to fields, sets bold typefaces, routes the add and save buttons to
	 * onClick, and hides the edit-mode buttons.
	 */
	@Override
	protected void setupViews() {

		lSaveAdd = (LinearLayout) view.findViewById(R.id.lSaveAdd);
		// Revealed by onAfterExecute once the learning-skill request finishes.
		lSaveAdd.setVisibility(View.INVISIBLE);

		choiceLayout = (LinearLayout) view.findViewById(R.id.choiceLayout);
		layoutContainer = (RelativeLayout) view
				.findViewById(R.id.layout_question_layoutContainer);
		editWrongAnsFeedback = (EditText) view
				.findViewById(R.id.edit_wrong_ans_feedback);
		editWrongAnsFeedback.setTypeface(VibeFont.getBoldTypeFace(mContext));

		editCorrectFeedback = (EditText) view
				.findViewById(R.id.eText_correct_feedback);
		editCorrectFeedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
		eTxtNumer_items = (EditText) view.findViewById(R.id.eTxtNumer_items);
		// Item count defaults to 1; addQuestions parses this text as the number of blocks to add.
		eTxtNumer_items.setText("1");
		eTxtNumer_items.setTypeface(VibeFont.getBoldTypeFace(mContext));
		edit_General_Feedback = (EditText) view
				.findViewById(R.id.editGenFeedback);
		edit_General_Feedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
		scroll_Create_Question = (ScrollView) view
				.findViewById(R.id.scroll_Create_Question);

		spinProficiencyLevels = (Spinner) view
				.findViewById(R.id.spin_proficiency_level);
		spinKnowledgeSkills = (Spinner) view
				.findViewById(R.id.spin_knowledge_skill);
		spinQuestions = (Spinner) view.findViewById(R.id.spin_Question_type);
		chkPublishPublicity = (CheckBox) view
				.findViewById(R.id.chkPublishPublicity);

		((TextView) view.findViewById(R.id.txtTitle)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.txtQType)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.txtNumItems)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.txtProfLevel)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.txtLearningSkills))
				.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.txtGenFeedback)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.correctAnsFeedback))
				.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.WrongAnsFeedback))
				.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) view.findViewById(R.id.tvPublish)).setTypeface(VibeFont
				.getBoldTypeFace(mContext));

		Button btnAddQuestion = (Button) view.findViewById(R.id.iBtn_add);
		btnAddQuestion.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnAddQuestion.setOnClickListener(this);

		Button header_btn_save = (Button) view.findViewById(R.id.btnSave);
		header_btn_save.setTypeface(VibeFont.getBoldTypeFace(mContext));
		header_btn_save.setOnClickListener(this);

		// The edit-save and edit-cancel buttons are taken out of the layout with GONE, as this
		// screen only creates questions.
		Button header_btn_edit = (Button) view.findViewById(R.id.btnEditSave);
		header_btn_edit.setVisibility(View.GONE);

		Button header_btn_cancel_edit = (Button) view
				.findViewById(R.id.btnEditCancel);
		header_btn_cancel_edit.setVisibility(View.GONE);
	}

	/**
	 * Creates the profile that supplies the user id for saving and uploading, the inflater used
	 * for blocks, and the API client with this fragment as its callback. The three requests are
	 * told apart by their codes in onHttpClientResponse.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		api = new VsmartTestGuruAPI(mContext, this);
		api.getQuestionType();
		api.getQuestionDifficultyLevel();
		api.getQuestionLearningSkill();
	}

	/**
	 * Turns every block into one {subs, tags, choices, question} object and posts the array.
	 * Widgets are reached by child position: child 1 of a block holds the title and points
	 * sub-layouts (EditText at child 1 of each), child 3 is the question text, child 4 is the
	 * upload button, and the last child wraps the list of choice rows as its own last child.
	 * Reordering the block template breaks these casts.
	 */
	private void savePostGenerateQuestions() {

		JSONArray jArrayPostQuestion = new JSONArray();
		JSONArray jArrayPostQuestionChoices;
		JSONObject jobject_createQuestion;

		for (int index = 0; index < choiceLayout.getChildCount(); index++) {
			jArrayPostQuestionChoices = new JSONArray();
			jobject_createQuestion = new JSONObject();

			RelativeLayout rel_childAt = (RelativeLayout) choiceLayout
					.getChildAt(index);

			Button multipleChoiceHeaderChild = (Button) rel_childAt
					.getChildAt(4);

			EditText questForm = (EditText) rel_childAt.getChildAt(3);

			LinearLayout feedbackTitlePointsLayout = (LinearLayout) rel_childAt
					.getChildAt(1);

			RelativeLayout titleLayout = (RelativeLayout) feedbackTitlePointsLayout
					.getChildAt(0);
			RelativeLayout pointsLayout = (RelativeLayout) feedbackTitlePointsLayout
					.getChildAt(1);

			String title = ((EditText) titleLayout.getChildAt(1)).getText()
					.toString();
			String pointsLabel = ((EditText) pointsLayout.getChildAt(1))
					.getText().toString();
			String questionForm = questForm.getText().toString();
			String score = "1";

			// The first empty field in any block shows a dialog and returns, so nothing is posted
			// until every block passes; checkEmptyChoices shows its own toast.
			if (title.isEmpty()) {
				showMissingFields("Title");
				return;
			} else if (questionForm.isEmpty()) {
				showMissingFields("Question");
				return;
			} else if (pointsLabel.isEmpty()) {
				showMissingFields("Points");
				return;
			} else if (checkEmptyChoices()) {
				return;
			}

			Log.d("test", "title  :" + title);
			Log.d("test", "points  :" + pointsLabel);
			Log.d("test", "question  :" + questionForm);
			Log.d("test", "question_type_id  :" + String.valueOf(questionTypeId));
			Log.d("test", "learning_skills_id  :" + String.valueOf(skillId));
			Log.d("test", "difficulty_level_id  :" + String.valueOf(difficultyLevelId));
			Log.d("test", "wrong_answer_feedback  :" + editWrongAnsFeedback.getText().toString());

			try {

				// Publicity is sent as the number 1 or 0.
				jobject_createQuestion.put("is_public", chkPublishPublicity.isChecked() ? 1 : 0);
				jobject_createQuestion.put("points", pointsLabel.isEmpty() ? "" : pointsLabel);
				jobject_createQuestion.put("question_text", questionForm.isEmpty() ? "" : questionForm);
				
				// Holds the URL set by onAfterUpload. A block with no upload has a null tag, and
				// org.json's put removes the key for a null value, so that question carries no
				// image_url.
				jobject_createQuestion.put("image_url", multipleChoiceHeaderChild.getTag(R.id.btn_image_upload_url));
				
				// Ids are sent as decimal strings from the int fields the spinner listeners set; a
				// field that was never set sends "0".
				jobject_createQuestion.put("question_type_id", (String.valueOf(questionTypeId).isEmpty() ? "" : String.valueOf(questionTypeId)));
				jobject_createQuestion.put("difficulty_level_id", (String.valueOf(difficultyLevelId).isEmpty() ? "1" : String.valueOf(difficultyLevelId)));
				jobject_createQuestion.put("proficiency_level_id", (String.valueOf(difficultyLevelId).isEmpty() ? "1" : String.valueOf(difficultyLevelId)));
				
				jobject_createQuestion.put("correct_answer_feedback", editCorrectFeedback.getText().toString().isEmpty() ? "" : editCorrectFeedback.getText().toString());
				jobject_createQuestion.put("learning_skills_id", (String.valueOf(skillId).isEmpty() ? "1" : String.valueOf(skillId)));
				jobject_createQuestion.put("wrong_answer_feedback",
						editWrongAnsFeedback.getText().toString().isEmpty() ? ""
								: editWrongAnsFeedback.getText().toString());
				jobject_createQuestion
						.put("general_feedback",
								edit_General_Feedback.getText().toString()
										.isEmpty() ? "" : edit_General_Feedback
										.getText().toString());
				jobject_createQuestion.put("grade_level_id", "1");
				jobject_createQuestion.put("question_parent_id", "0");
				jobject_createQuestion.put("name", title.isEmpty() ? "" : title);

			} catch (Exception e) {
				e.printStackTrace();
			}

			RelativeLayout questionContainer = (RelativeLayout) rel_childAt
					.getChildAt(rel_childAt.getChildCount() - 1);

			LinearLayout allChoicesContainer = (LinearLayout) questionContainer
					.getChildAt(questionContainer.getChildCount() - 1);
			
			// Counts rows whose hidden label is "100", blank rows included. score_ is 100 divided
			// by that count with integer division: three correct rows give 33 each, and none gives
			// 0.
			int correctTrueLength = 0;
			for(int i=0; i < allChoicesContainer.getChildCount();i++){
				LinearLayout childLayout = (LinearLayout) allChoicesContainer.getChildAt(i);
				TextView TruefalseEntry = (TextView) childLayout.getChildAt(3);
				if(TruefalseEntry.getText().equals("100")){
					correctTrueLength++;
				}
			}

			int score_ = 0;
			if(correctTrueLength > 0){
				score_ = 100 / correctTrueLength;
			}
			// Only rows with text are sent, and order numbers count those rows from 1: rows "A",
			// "", "C" are sent as 1 and 2.
			int orderNumberField = 1;
			for (int ind_choice = 0; ind_choice < allChoicesContainer
					.getChildCount(); ind_choice++) {

				LinearLayout lAddChoices_arrLayout = (LinearLayout) allChoicesContainer
						.getChildAt(ind_choice);

				EditText text_choice_arrLayout = (EditText) lAddChoices_arrLayout
						.getChildAt(0);

				String choices_text = text_choice_arrLayout.getText()
						.toString();

				if (!choices_text.isEmpty()) {
					score = "0";

					TextView trueFalseEntry = (TextView) lAddChoices_arrLayout
							.getChildAt(3);

					if (trueFalseEntry.getText().equals("100")) {

						score = score_+"";
					}
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					try {
						JSONObject jobject_choice = new JSONObject();
						jobject_choice.put("text", choices_text);
						jobject_choice.put("suggestive_feedback", "");
						jobject_choice.put("order_number",
								String.valueOf(orderNumberField));
						// is_correct is the hidden label parsed as a number, so it is 0 or 100
						// rather than the split score.
						jobject_choice.put("is_correct",
								Integer.parseInt(trueFalseEntry.getText()
										.toString()));
						jArrayPostQuestionChoices.put(jobject_choice);

					} catch (Exception e) {
						e.printStackTrace();
					}

					orderNumberField++;
				}
			}
			try {
				JSONObject jobject_rightSide = new JSONObject();

				jobject_rightSide.put("subs", new JSONArray());
				jobject_rightSide.put("tags", new JSONArray());
				jobject_rightSide.put("choices", jArrayPostQuestionChoices);
				jobject_rightSide.put("question", jobject_createQuestion);

				jArrayPostQuestion.put(jobject_rightSide);
				Log.d("test", "\n\n\njArrayPostQuestion : "+jArrayPostQuestion);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The request goes out once, after all blocks are built; with no blocks the array is
		// empty. Integer.parseInt throws if the stored user id is not numeric. The reply arrives
		// in onHttpClientResponse under POST_QUESTION_SAVE.
		if (VibeConnectionUtility.isOnline(mContext)) {

			api.postQuestionSave(Integer.parseInt(mProfile.getUserID()),
					jArrayPostQuestion);

		} else {

			VibeGUIUtility.showToast(mContext,
					getString(R.string.label_pls_check_internet_connection));
		}
	}

	/**
	 * Returns true, after a toast, when the choices break a rule; false lets saving go on. Only
	 * multiple choice is checked: it needs at least two rows, no row with empty text, and at least
	 * one row whose check tag is 1. Example: two filled rows with neither checked fail on the last
	 * rule.
	 */
	private boolean checkEmptyChoices() {
		LinearLayout addChoicesLayout = (LinearLayout) view
				.findViewById(R.id.lAddChoices);
		Enum<eQtype> qType;
		// The kind comes from the spinner's current type id, not from currentQytpe.
		qType = getChoiceEnum(questionTypeId);

		switch ((eQtype) qType) {

		case eMultipleChoice:

			boolean check100pointexist = false;
			if (addChoicesLayout.getChildCount() <= 1) {
				Toast.makeText(mContext, "There should be at least 2 Choices.",
						Toast.LENGTH_LONG).show();
				return true;
			}

			for (int childLayoutIndex = 0; childLayoutIndex < addChoicesLayout
					.getChildCount(); childLayoutIndex++) {
				LinearLayout childTemp = (LinearLayout) addChoicesLayout
						.getChildAt(childLayoutIndex);

				// The text field is found by the "titleChoice" tag and the check button by the id
				// that addItemChoices gives it; the button's tag holds 0 or 1.
				EditText choiceEntry = (EditText) childTemp
						.findViewWithTag("titleChoice");
				ImageButton checkButton = (ImageButton) childTemp
						.findViewById(R.id.btn_question_choice_check_id);

				if (choiceEntry.getText().toString().isEmpty()) {
					Toast.makeText(mContext, "Fill up the choices.",
							Toast.LENGTH_LONG).show();
					return true;
				} else if ((Integer) checkButton
						.getTag(R.id.btn_question_choice_check) == 1) {
					check100pointexist = true;

				}
			}

			if (!check100pointexist) {
				Toast.makeText(mContext,
						"Please choose at least 1 correct answer.",
						Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * The add button adds blocks for the selected type, and the save button starts
	 * savePostGenerateQuestions.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iBtn_add: {
			layoutContainer.setVisibility(View.VISIBLE);
			Enum<eQtype> qType;
			qType = getChoiceEnum(questionTypeId);

			// A type different from currentQytpe becomes current, and clearAllData removes the old
			// blocks; the same type appends more blocks. An id that getChoiceEnum leaves at
			// eDefault changes nothing, so blocks are added for whatever kind is current, and none
			// while it is still eDefault.
			switch ((eQtype) qType) {
			case eMultipleChoice:

				if (currentQytpe != eQtype.eMultipleChoice) {
					currentQytpe = eQtype.eMultipleChoice;
					clearAllData();
				}
				break;
			case eTrueOrFalse:
				if (currentQytpe != eQtype.eTrueOrFalse) {
					currentQytpe = eQtype.eTrueOrFalse;
					clearAllData();
				}
				break;
			case eFillInTheBlanks:
				if (currentQytpe != eQtype.eFillInTheBlanks) {
					currentQytpe = eQtype.eFillInTheBlanks;
					clearAllData();
				}
				break;
			case eEssay:
				if (currentQytpe != eQtype.eEssay) {
					currentQytpe = eQtype.eEssay;
					clearAllData();
				}
				break;
			case eInitialAnswer:
				if (currentQytpe != eQtype.eInitialAnswer) {
					currentQytpe = eQtype.eInitialAnswer;
					clearAllData();
				}
				break;
			case eShortAnswer:
				if (currentQytpe != eQtype.eShortAnswer) {
					currentQytpe = eQtype.eShortAnswer;
					clearAllData();
				}
				break;
			default:
				break;
			}
			if (currentQytpe != eQtype.eDefault) {

				addQuestions();
			}

			break;
		}

		case R.id.btnSave: {
			savePostGenerateQuestions();
			break;
		}

		}

	}

	/**
	 * Maps a server question-type id to a layout kind: 1 true/false, 2 fill in the blanks, 3
	 * multiple choice, 6 essay, 7 initial answer, 9 short answer, and any other value eDefault.
	 * Callers cast the Enum result back to eQtype.
	 */
	public Enum<eQtype> getChoiceEnum(int qChoiceResourceId) {
		eQtype Qqtype = eQtype.eDefault;
		switch (qChoiceResourceId) {
		case 1: {
			Qqtype = eQtype.eTrueOrFalse;
			break;
		}
		case 3: {
			Qqtype = eQtype.eMultipleChoice;
			break;
		}
		case 6: {
			Qqtype = eQtype.eEssay;
			break;
		}
		case 9: {
			Qqtype = eQtype.eShortAnswer;
			break;
		}
		case 2: {
			Qqtype = eQtype.eFillInTheBlanks;
			break;
		}
		case 7: {
			Qqtype = eQtype.eInitialAnswer;
			break;
		}
		default:
			break;
		}
		return Qqtype;
	}

	/**
	 * Appends as many blocks as the item-count field says, each inflated from the multiple-choice
	 * template and then adjusted for currentQytpe.
	 */
	private void addQuestions() {

		// The count text is parsed again on every pass. Text that is not an integer makes
		// Integer.parseInt throw out of onClick, and 0 or a negative number adds nothing.
		for (int i = 0; i < Integer.parseInt(eTxtNumer_items.getText()
				.toString()); i++) {
			View v = inflater.inflate(
					R.layout.test_guru_multiple_choice_template, null);

			EditText title = (EditText) v.findViewById(R.id.edit_title);
			EditText pointsEntry = (EditText) v.findViewById(R.id.edit_points);
			EditText questionEntry = (EditText) v
					.findViewById(R.id.edit_question_feedback);

			title.setTypeface(VibeFont.getBoldTypeFace(mContext));
			pointsEntry.setTypeface(VibeFont.getBoldTypeFace(mContext));
			questionEntry.setTypeface(VibeFont.getBoldTypeFace(mContext));

			((TextView) v.findViewById(R.id.Title)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.points)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.question)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.choice)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.txtAddChoice))
					.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
			Button uploadButton = (Button) v.findViewById(R.id.btnImageUpload);
			// The tag stores a running block number taken from containerCount. The picker result
			// uses the block's current child position in choiceLayout.
			uploadButton.setTag(R.id.btn_image_upload_index, containerCount);
			uploadButton.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
			Log.d("TEST", "questionTypeId: " + questionTypeId);
			// The upload button is shown for type ids 3 and 1, which getChoiceEnum maps to
			// multiple choice and true/false.
			if(questionTypeId == 3 || questionTypeId == 1) {
				uploadButton.setVisibility(View.VISIBLE);
			} else {
				uploadButton.setVisibility(View.GONE);
			}
			
			uploadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					// The position is worked out at click time with blockIndexOf, so it stays
					// right after earlier blocks are deleted.
					containerIndex = blockIndexOf(v);
					openFile();
				}
			});
			
			final ImageButton btnDelete = (ImageButton) v
					.findViewById(R.id.btnDelete);
			final LinearLayout childlayout = (LinearLayout) v
					.findViewById(R.id.lAddChoices);
			final TextView addChoiceBtn = (TextView) v
					.findViewById(R.id.txtAddChoice);
			TextView chose = ((TextView) v.findViewById(R.id.choice));
			TextView txtTitle = ((TextView) v.findViewById(R.id.txtTitle));

			chose.setTypeface(VibeFont.getBoldTypeFace(mContext));
			txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

			// The block header shows the type name that was selected when the block was created.
			txtTitle.setText(spinQuestions.getSelectedItem().toString());

			EditText pointslabel = (EditText) v.findViewById(R.id.edit_points);
			pointslabel.setText("1");

			// True/false blocks get two fixed rows, "false" then "true", and no add-choice link;
			// the check listener in addItemChoices relies on that order. Essay and short answer
			// hide the choice label and the add-choice link.
			switch (currentQytpe) {
			case eMultipleChoice: {

				break;
			}
			case eTrueOrFalse: {
				addChoiceBtn.setVisibility(View.GONE);
				addItemChoices(childlayout, "false", null);
				addItemChoices(childlayout, "true", null);
				break;
			}
			case eEssay: {
				addChoiceBtn.setVisibility(View.GONE);
				chose.setVisibility(View.GONE);

				break;
			}
			case eShortAnswer: {

				addChoiceBtn.setVisibility(View.GONE);
				chose.setVisibility(View.GONE);
				break;
			}
			case eFillInTheBlanks: {

				break;
			}
			case eInitialAnswer: {

				break;
			}
			default:
				break;
			}

			// Removes the whole block: the delete button's parent is a LinearLayout whose parent
			// is the block root added to choiceLayout.
			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					LinearLayout choiceHeader = (LinearLayout) btnDelete
							.getParent();
					RelativeLayout rl = (RelativeLayout) choiceHeader
							.getParent();
					choiceLayout.removeView(rl);
				}
			});

			addChoiceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds a blank, unchecked row for the current kind.
					addItemChoices(childlayout, null, null);
				}
			});
			choiceLayout.addView(v);

			// Counted only after the block has been added.
			containerCount++;
		}
	}
	
	/**
	 * Rebuilds the blocks held in mQuestionList after a state restore, filling title, points,
	 * question and choice rows from the saved values. Unlike addQuestions, it adds no default
	 * true/false rows and leaves containerCount as it is. mQuestionList must be set first, as
	 * initSaveData does.
	 */
	public void reInitializeView() {
		Log.d("TEST", "" + choiceLayout);
		Log.d("TEST", "" + choiceLayout);
		Log.d("TEST", "" + choiceLayout);
		for (int i = 0; i < mQuestionList.size(); i++) {

			QuestionListModel qm = mQuestionList.get(i);

			View v = inflater.inflate(
					R.layout.test_guru_multiple_choice_template, null);

			final TextView addChoiceBtn = (TextView) v
					.findViewById(R.id.txtAddChoice);
			TextView chose = ((TextView) v.findViewById(R.id.choice));
			TextView txtTitle = ((TextView) v.findViewById(R.id.txtTitle));
			EditText title = (EditText) v.findViewById(R.id.edit_title);
			EditText pointsEntry = (EditText) v.findViewById(R.id.edit_points);
			EditText questionEntry = (EditText) v
					.findViewById(R.id.edit_question_feedback);

			chose.setTypeface(VibeFont.getBoldTypeFace(mContext));
			txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
			title.setTypeface(VibeFont.getBoldTypeFace(mContext));
			pointsEntry.setTypeface(VibeFont.getBoldTypeFace(mContext));
			questionEntry.setTypeface(VibeFont.getBoldTypeFace(mContext));

			((TextView) v.findViewById(R.id.Title)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.points)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.question)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.choice)).setTypeface(VibeFont
					.getBoldTypeFace(mContext));
			((TextView) v.findViewById(R.id.txtAddChoice))
					.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
			Button uploadButton = (Button) v.findViewById(R.id.btnImageUpload);
			// Every rebuilt block gets the same containerCount here; initSaveData then overwrites
			// the tag from the saved button states.
			uploadButton.setTag(R.id.btn_image_upload_index, containerCount);
			uploadButton.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
			Log.d("TEST", "questionTypeId: " + questionTypeId);
			if(questionTypeId == 3 || questionTypeId == 1) {
				uploadButton.setVisibility(View.VISIBLE);
			} else {
				uploadButton.setVisibility(View.GONE);
			}
			
			uploadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					containerIndex = blockIndexOf(v);
					openFile();
				}
			});

			final ImageButton btnDelete = (ImageButton) v
					.findViewById(R.id.btnDelete);
			final LinearLayout childlayout = (LinearLayout) v
					.findViewById(R.id.lAddChoices);

			// Choices stored with 100 are rebuilt as checked. For true/false, the row text comes
			// from the saved title.
			for (Choice c : qm.getChoices()) {
				Log.d("test", "c.getTitle() :" + c.getTitle());
				addItemChoices(childlayout,
						(c.getCorrect() == 100 ? "true" : "false"),
						c.getTitle());
			}

			txtTitle.setText(qm.getHeader().getHeaderTitle());

			EditText pointslabel = (EditText) v.findViewById(R.id.edit_points);
			// -1 marks a points field that was saved empty.
			pointslabel.setText(qm.getHeader().getPoints() < 0 ? "" : qm.getHeader().getPoints() + "");

			title.setText(qm.getHeader().getTitle());
			questionEntry.setText(qm.getHeader().getQuestion());

			switch (currentQytpe) {
			case eMultipleChoice: {

				break;
			}
			// The saved rows already exist, so for true/false this only hides the add-choice link.
			case eTrueOrFalse: {
				addChoiceBtn.setVisibility(View.GONE);
				break;
			}
			case eEssay: {
				addChoiceBtn.setVisibility(View.GONE);
				chose.setVisibility(View.GONE);

				break;
			}
			case eShortAnswer: {

				addChoiceBtn.setVisibility(View.GONE);
				chose.setVisibility(View.GONE);
				break;
			}
			case eFillInTheBlanks: {
				break;
			}
			case eInitialAnswer: {
				break;
			}
			default:
				break;
			}

			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					LinearLayout choiceHeader = (LinearLayout) btnDelete
							.getParent();
					RelativeLayout rl = (RelativeLayout) choiceHeader
							.getParent();
					choiceLayout.removeView(rl);
				}
			});

			addChoiceBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addItemChoices(childlayout, null, null);
				}
			});
			choiceLayout.addView(v);
		}
	}
	
	/**
	 * Opens a content picker for any MIME type; the result returns to onActivityResult with
	 * PICKFILE_RESULT_CODE.
	 */
	protected void openFile() {
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("*/*");
        startActivityForResult(fileIntent, PICKFILE_RESULT_CODE);
    }
	
	/**
	 * For a successful pick, resolves the URI to a file path and shows the path on the clicked
	 * block's upload button. If the file is not empty and the device is online, it is uploaded. A
	 * path that cannot be resolved or does not exist is dropped without a message.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TEST", "[LessonPlanAdd] onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			 if (requestCode == PICKFILE_RESULT_CODE) {

				mFilePath = getPath(data.getData());
				
				if (isFileExist(mFilePath)) {
					
					// containerIndex was set by blockIndexOf when the block's upload button was
					// clicked.
					Button uploadButton = (Button) ((RelativeLayout) choiceLayout.getChildAt(containerIndex)).findViewById(R.id.btnImageUpload);
					uploadButton.setText(mFilePath.toString());
					
					mImportFile = new File(mFilePath.toString());
					Log.d("TEST", "mImportFile: " + mImportFile);
					if(mImportFile.length() > 0){
						ArrayList<Uploader> uploaders = new ArrayList<Uploader>();
						// The file goes up under the form field name "fileImage".
						uploaders.add(new Uploader(mImportFile, "fileImage"));
						if (VibeConnectionUtility.isOnline(mContext)) {
							// This fragment is the IUploader passed here, so the upload callbacks
							// in this class receive this upload's events.
							api.uploadImage(Integer.parseInt(mProfile.getUserID()), uploaders,this);
						} else {
							VibeGUIUtility.showToast(mContext,
									getString(R.string.label_pls_check_internet_connection));
						}
					}
				}
			 }
		}
	}
	
	/**
	 * Climbs from a view to the block that is a direct child of choiceLayout and returns its
	 * position. The view must lie inside choiceLayout, since the loop stops only on reaching it.
	 */
	private int blockIndexOf(View child) {
		View current = child;
		while (current.getParent() != choiceLayout) {
			current = (View) current.getParent();
		}
		return choiceLayout.indexOfChild(current);
	}
	
	/**
	 * Null or empty names count as missing; otherwise File.exists decides.
	 */
	private boolean isFileExist(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        File file = new File(fileName);
        return file.exists();
    }
	
	/**
	 * Looks the URI up in the content resolver and reads the MediaStore DATA column. A null cursor
	 * gives null. Any exception, such as a provider without that column or an empty cursor, closes
	 * the cursor and gives "". isFileExist treats both results as missing.
	 */
	private String getPath(Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            return s;
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            return "";
        }
    }
	
	/**
	 * Builds one choice row and appends it to tempLayout. The row's children are, in order, the
	 * text field, the check button, the delete button and a hidden label holding "0" or "100";
	 * saving, state extraction and the check listener read them by these positions.
	 * trueFalseString "true" marks the row correct, any other non-null value leaves it unchecked,
	 * and choiceResult is its text.
	 */
	private void addItemChoices(final LinearLayout tempLayout,
			String trueFalseString, String choiceResult) {
		try {
			LinearLayout.LayoutParams eTextParam;
			LinearLayout.LayoutParams iBtnCheckParams;
			LinearLayout.LayoutParams iBtnDeleteParams;
			LinearLayout.LayoutParams eTrueFalseLabelParam;

			LinearLayout.LayoutParams lAddQuestionChoiceContainerParam;

			final TextView eTrueFalseLabel = new TextView(mContext);
			eTrueFalseLabel.setVisibility(View.INVISIBLE);
			// The hidden label is the row's correctness as saved; it starts unchecked at "0".
			eTrueFalseLabel.setText("0");

			final EditText eplainChoice = new EditText(mContext);

			eplainChoice.setTag("titleChoice");

			eplainChoice.setTypeface(VibeFont.getBoldTypeFace(mContext));

			final ImageButton iBtnCheck = new ImageButton(mContext);
			iBtnCheck.setId(R.id.btn_question_choice_check_id);
			// The check tag mirrors the label as 0 or 1 and is what checkEmptyChoices reads. Every
			// row uses the same view id, so lookups must start from the row.
			iBtnCheck.setTag(R.id.btn_question_choice_check, 0);

			iBtnCheck.setBackgroundResource(R.drawable.test_guru_check_icn);
			final ImageButton iBtnDelete = new ImageButton(mContext);

			iBtnDelete
					.setBackgroundResource(R.drawable.test_guru_delete_icn);

			// Zero size keeps the hidden label from taking space in the row.
			eTrueFalseLabelParam = new LinearLayout.LayoutParams(0, 0);

			// These sizes and margins are in pixels.
			iBtnCheckParams = new LinearLayout.LayoutParams(40, 40);
			iBtnCheckParams.setMargins(5, 0, 5, 0);

			iBtnDeleteParams = new LinearLayout.LayoutParams(40, 40);
			iBtnDeleteParams.setMargins(5, 0, 5, 0);

			eTextParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			lAddQuestionChoiceContainerParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout finalChild = new LinearLayout(mContext);

			finalChild.setLayoutParams(lAddQuestionChoiceContainerParam);
			finalChild.setOrientation(LinearLayout.HORIZONTAL);


			// In multiple choice the row can be deleted, and its text is set only for restored or
			// preset rows. True/false rows cannot be deleted, fall back to the flag word as text
			// and cannot be edited, so their text stays "true" or "false" for the check listener.
			// Other kinds get a plain blank row.
			switch (currentQytpe) {
			case eMultipleChoice: {
				
				iBtnDelete.setVisibility(View.VISIBLE);
				if(trueFalseString != null){
					if (trueFalseString.equalsIgnoreCase("true")) {
						eTrueFalseLabel.setText("100");
						iBtnCheck
								.setBackgroundResource(R.drawable.test_guru_check_icn_active);
						iBtnCheck.setTag(R.id.btn_question_choice_check, 1);
					}
					eplainChoice.setText(choiceResult);
				}
				
				break;
			}
			case eTrueOrFalse: {
				
				iBtnDelete.setVisibility(View.GONE);
				
				if(trueFalseString != null){
				
					if (trueFalseString.equalsIgnoreCase("true")) {
						eTrueFalseLabel.setText("100");
						iBtnCheck
								.setBackgroundResource(R.drawable.test_guru_check_icn_active);
						iBtnCheck.setTag(R.id.btn_question_choice_check, 1);
					}
					eplainChoice.setText(choiceResult != null ? choiceResult : trueFalseString);
					
				}
				
				eplainChoice.setEnabled(false);
				break;
			}

			default:
				break;
			}

			iBtnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout childTemp = (LinearLayout) iBtnDelete
							.getParent();
					tempLayout.removeView(childTemp);
				}

			});

			// Multiple choice flips this row between checked and unchecked. True/false checks this
			// row and resets the other row's label to "0" and its icon. The other row is found by
			// this row's text: "false" points to the "true" row at index 1, and anything else
			// points to the "false" row at index 0.
			iBtnCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					LinearLayout cTemp = (LinearLayout) iBtnCheck.getParent();
					// Child 1 of the row is the check button itself, so the icon changes land on
					// the clicked button.
					ImageButton childDeleteButton = (ImageButton) cTemp
							.getChildAt(1);

					LinearLayout childTemp;
					EditText trueValueFalseEntry;
					ImageButton dBtn;

					switch (currentQytpe) {
					case eMultipleChoice:
						if (eTrueFalseLabel.getText() == "0") {
							eTrueFalseLabel.setText("100");
							childDeleteButton
									.setBackgroundResource(R.drawable.test_guru_check_icn_active);
							iBtnCheck.setTag(R.id.btn_question_choice_check, 1);
						} else {
							childDeleteButton
									.setBackgroundResource(R.drawable.test_guru_check_icn);
							iBtnCheck.setTag(R.id.btn_question_choice_check, 0);
							eTrueFalseLabel.setText("0");
						}

						break;
					case eTrueOrFalse:

						trueValueFalseEntry = (EditText) cTemp.getChildAt(0);

						if (eTrueFalseLabel.getText() != "100") {
							childDeleteButton
									.setBackgroundResource(R.drawable.test_guru_check_icn_active);
							iBtnCheck.setTag(R.id.btn_question_choice_check, 1);
							eTrueFalseLabel.setText("100");
						}

						if (trueValueFalseEntry.getText().toString()
								.equalsIgnoreCase("false")) {
							childTemp = (LinearLayout) tempLayout.getChildAt(1);
							dBtn = (ImageButton) childTemp.getChildAt(1);

							// The last child of a row is its hidden label.
							final TextView trueFalseEntry = (TextView) childTemp
									.getChildAt(childTemp.getChildCount() - 1);
							trueFalseEntry.setText("0");
							dBtn.setBackgroundResource(R.drawable.test_guru_check_icn);

						} else {
							childTemp = (LinearLayout) tempLayout.getChildAt(0);
							dBtn = (ImageButton) childTemp.getChildAt(1);

							final TextView trueFalseEntry = (TextView) childTemp
									.getChildAt(childTemp.getChildCount() - 1);
							trueFalseEntry.setText("0");
							dBtn.setBackgroundResource(R.drawable.test_guru_check_icn);
						}
						break;
					default:
						break;
					}

				}

			});

			// The order of these calls fixes the child positions that other methods read.
			finalChild.addView(eplainChoice, eTextParam);
			finalChild.addView(iBtnCheck, iBtnCheckParams);
			finalChild.addView(iBtnDelete, iBtnDeleteParams);
			finalChild.addView(eTrueFalseLabel, eTrueFalseLabelParam);

			tempLayout.addView(finalChild);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBeforeExecute(int code) {
		Log.d("TEST", "[FragTestGuruCreateQuestion] onBeforeExecute");
	}

	@Override
	public void onAfterExecute(int code) {
		Log.d("TEST", "[FragTestGuruCreateQuestion] onAfterUpload");	
		// the learning skills request is the last lookup loaded in setupData
		if (code == VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL){
			lSaveAdd.setVisibility(View.VISIBLE);
		}	
	}

	/**
	 * Errors are only printed; the user gets no message, and for a lookup request its spinner
	 * stays empty.
	 */
	@Override
	public void onHttpClientErrorException(int code, Exception e) {
		Log.d("TEST", "[FragTestGuruCreateQuestion] onHttpClientErrorException");
		e.printStackTrace();
	}

	/**
	 * Dispatches replies by request code. Each lookup reply is parsed into its list, which is kept
	 * for the selection listeners and clearAllData, and its labels fill the matching spinner; a
	 * parse failure is printed and leaves that spinner unfilled. The save reply counts as success
	 * if its text contains "SUCCESS" anywhere, and then the question list screen replaces this
	 * one.
	 */
	@Override
	public void onHttpClientResponse(int code, JSONObject jResponse) {
		switch (code) {
		case VsmartTestGuruAPI.GET_QUESTION_TYPE:
			try {
				ArrayList<String> questionTypeLabels = new ArrayList<String>();
				questionTypeList = api.parseQuestionType(jResponse);
				for (VSmartTestGuruQuestion qTypes : questionTypeList) {
					questionTypeLabels.add(qTypes.getValue());
				}

				populateQuestionSpinner(questionTypeLabels);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
			try {
				ArrayList<String> profLevelLabels = new ArrayList<String>();
				profLevelList = api.parseQuestionProfLevels(jResponse);
				for (VSmartTestGuruQuestion pLab : profLevelList) {
					profLevelLabels.add(pLab.getValue());
				}

				populateProficiencyLevelSpinner(profLevelLabels);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
			try {
				ArrayList<String> learnSkillLabels = new ArrayList<String>();
				learningSkillsList = api.parseQuestionLearnSkill(jResponse);
				for (VSmartTestGuruQuestion klab : learningSkillsList) {
					learnSkillLabels.add(klab.getValue());
				}
				populateKnowledgeSkillSpinner(learnSkillLabels);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.POST_QUESTION_SAVE: {

			if (jResponse.toString().contains("SUCCESS")) {
				VibeGUIUtility.showToast(mContext,
						getString(R.string.label_question_success_created));
				startNewFragment(new TestGuruQuestionList(), null);
			} else {
				VibeGUIUtility.showToast(mContext,
						getString(R.string.label_failed_in_saving));

			}
			break;
		}

		}
	}

	/**
	 * The selection starts at qtypeId. A Spinner reports its selection to the listener once laid
	 * out, so questionTypeId gets the id of the first or restored type without a user tap.
	 */
	private void populateQuestionSpinner(ArrayList<String> labelList) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, labelList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinQuestions.setAdapter(adapter);
		spinQuestions.setSelection(qtypeId);
		spinQuestions.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				questionTypeId = questionTypeList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Sets difficultyLevelId from the selected entry. clearAllData calls this again with a new
	 * adapter, which puts the selection back to the first entry.
	 */
	private void populateProficiencyLevelSpinner(ArrayList<String> labelList) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, labelList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinProficiencyLevels.setAdapter(adapter);
		spinProficiencyLevels.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				difficultyLevelId = profLevelList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Sets skillId from the selected entry. Like the proficiency spinner, it is refilled and reset
	 * by clearAllData.
	 */
	public void populateKnowledgeSkillSpinner(ArrayList<String> labelList) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, labelList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinKnowledgeSkills.setAdapter(adapter);
		spinKnowledgeSkills
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						skillId = learningSkillsList.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Resets the form when the question type changes: the feedback fields and publish box are
	 * cleared, every block is removed, and the proficiency and skill spinners are refilled. A
	 * blank item count goes back to "1", and any other count is kept. Both lookup lists must
	 * already be loaded. containerCount is not reset, so index tags keep rising.
	 */
	public void clearAllData() {
		qTypeFlag = false;

		if (eTxtNumer_items.getText().toString().isEmpty()) {
			eTxtNumer_items.setText("1");
		}
		edit_General_Feedback.setText("");
		editWrongAnsFeedback.setText("");
		editCorrectFeedback.setText("");
		chkPublishPublicity.setChecked(false);
		choiceLayout.removeAllViews();

		if (mQuestionList != null)
			mQuestionList.clear();

		ArrayList<String> learnSkillLabels = new ArrayList<String>();
		for (VSmartTestGuruQuestion klab : learningSkillsList) {
			learnSkillLabels.add(klab.getValue());
		}

		ArrayList<String> profLevelLabels = new ArrayList<String>();
		for (VSmartTestGuruQuestion pLab : profLevelList) {
			profLevelLabels.add(pLab.getValue());
		}

		populateKnowledgeSkillSpinner(learnSkillLabels);
		populateProficiencyLevelSpinner(profLevelLabels);
	}

	/**
	 * Shows a one-button dialog that names the empty field between the "fill out" and "field"
	 * strings.
	 */
	public void showMissingFields(String label) {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setTitleText(getString(R.string.label_missing_field));
		dialog.setMessageText(getString(R.string.label_pls_fill_out) + " "
				+ label + " " + getString(R.string.label_field));
		dialog.setNeutralBtn(getResources().getString(R.string.button_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

	@Override
	public void onBeforeUpload() {
		
	}

	/**
	 * Writes the file name and URL kept from uploadResponse onto the block at containerIndex; the
	 * URL tag is what savePostGenerateQuestions sends as image_url.
	 */
	@Override
	public void onAfterUpload() {
		Button uploadButton = (Button) ((RelativeLayout) choiceLayout.getChildAt(containerIndex)).findViewById(R.id.btnImageUpload);
		uploadButton.setText(imageUploadFileName);
		uploadButton.setTag(R.id.btn_image_upload_url, imageUploadUrl);
	}

	@Override
	public void onUploadProgress(int progress) {
		// Shows the progress dialog with the percentage; uploadResponse hides it.
		VibeGUIUtility.showProgressDialog(mContext, "Uploading image... " + progress + "%");
	}
	
	@Override
	public void onErrorUpload(Exception e) {
		
	}
	
	/**
	 * For a reply containing "SUCCESS", the first record's url and fileName are kept for
	 * onAfterUpload. If that parse fails, the previous values stay.
	 */
	@Override
	public void uploadResponse(String response) {
		Log.d("TEST", "[FragTestGuruCreateQuestion] uploadResponse: " + response);
		VibeGUIUtility.hideProgressDialog(mContext);
		if (response.toString().contains("SUCCESS")) {
			VibeGUIUtility.showDialog(
					mContext,
					getString(R.string.label_image_upload),
					getString(R.string.label_image_success_upload));
            try {
            	JSONObject jResponse = new JSONObject(response);            
            	JSONArray recordsArray = jResponse.getJSONArray("records");
                JSONObject jObject = recordsArray.getJSONObject(0);
                imageUploadUrl = jObject.getString("url");
                imageUploadFileName = jObject.getString("fileName");              
               
            } catch (JSONException e) {
                e.printStackTrace();
            }
		} else {
			VibeGUIUtility.showDialog(mContext, "Lesson Planner",
					getString(R.string.label_lesson_fail_create));
		}

	}

	/**
	 * Stores the form in the bundle: the type id, currentQytpe as its ordinal, the blocks, the
	 * spinner state, containerCount and one upload-button state per block. qList has one entry per
	 * child of choiceLayout, so index i matches block i.
	 */
	@Override
	public Bundle saveBundle(Bundle bundle) {
		ArrayList<QuestionListModel> qList = extractDataFromLayoutContainer();
		// initSaveData turns the ordinal back through eQtype.values(), so the enum order must not
		// change between saving and restoring.
		int curQtype = currentQytpe.ordinal();
		
		bundle.putInt("questionTypeId", questionTypeId);
		bundle.putInt("curQtype", curQtype);
		bundle.putParcelableArrayList("questions", qList);
		bundle.putParcelable("getAllSpinnerLastState",
				getAllSpinnerLastState());
		
		bundle.putInt("containerCount", containerCount);
		
		imageUploadButtonStates = new ArrayList<ImageUploadButtonState>();
		for (int i = 0; i < qList.size(); i++) {
			Button uploadButton = (Button) ((RelativeLayout) choiceLayout.getChildAt(i)).findViewById(R.id.btnImageUpload);
			imageUploadButtonStates.add(new ImageUploadButtonState(
					(Integer) uploadButton.getTag(R.id.btn_image_upload_index), 
					(String) uploadButton.getText(), 
					(String) uploadButton.getTag(R.id.btn_image_upload_url)));
		}
		bundle.putParcelableArrayList("image_upload_arraylist", imageUploadButtonStates);
		return bundle;
	}

	/**
	 * Restores what saveBundle stored. The kind and type id are set before reInitializeView, which
	 * branches on them. The upload-button states are applied afterwards, by position, to the
	 * blocks it has rebuilt.
	 */
	@Override
	public void initSaveData(Bundle save) {
		currentQytpe = eQtype.values()[save.getInt("curQtype")];
		questionTypeId = save.getInt("questionTypeId");
		mQuestionList = save.getParcelableArrayList("questions");
		setSpinnerLastState((SpinnerLastState) save
				.getParcelable("getAllSpinnerLastState"));
		containerCount = save.getInt("containerCount");
		imageUploadButtonStates = save.getParcelableArrayList("image_upload_arraylist");		
		reInitializeView();
		
		for (int i = 0; i < imageUploadButtonStates.size(); i++) {
			Button uploadButton = (Button) ((RelativeLayout) choiceLayout.getChildAt(i)).findViewById(R.id.btnImageUpload);
			uploadButton.setTag(R.id.btn_image_upload_index, imageUploadButtonStates.get(i).getId());
			uploadButton.setTag(R.id.btn_image_upload_url, imageUploadButtonStates.get(i).getUrl());
			uploadButton.setText(imageUploadButtonStates.get(i).getFilename());
		}
	}

	public SpinnerLastState getAllSpinnerLastState() {
		SpinnerLastState state = new SpinnerLastState();
		state.setContainerVisibility(layoutContainer.getVisibility());
		state.setQtype(spinQuestions.getSelectedItemPosition());
		// The setter names are crossed here and crossed back in setSpinnerLastState, so skillId
		// gets the knowledge-skill position and difficultyLevelId gets the proficiency position.
		state.setSkillId(spinProficiencyLevels.getSelectedItemPosition());
		state.setDiffLevel(spinKnowledgeSkills.getSelectedItemPosition());
		return state;
	}

	public void setSpinnerLastState(SpinnerLastState state) {
		skillId = state.getDiffLevel();
		qtypeId = state.getQtype();
		difficultyLevelId = state.getSkillId();
		// The container's visibility is restored now; qtypeId waits for populateQuestionSpinner.
		layoutContainer.setVisibility(state.getContainerVisibility());
	}
	
	/**
	 * Reads every block into a QuestionListModel for saved state. Blank choice rows are skipped.
	 * An empty points field is kept as -1, which reInitializeView shows as an empty field again.
	 */
	public ArrayList<QuestionListModel> extractDataFromLayoutContainer() {

		ArrayList<Choice> choices;
		ArrayList<QuestionListModel> qList = new ArrayList<QuestionListModel>();

		// Uses the same child positions as savePostGenerateQuestions.
		for (int childIndex = 0; childIndex < choiceLayout.getChildCount(); childIndex++) {

			RelativeLayout rel_childAt = (RelativeLayout) choiceLayout
					.getChildAt(childIndex);
			
			EditText multipleChoiceEntry = (EditText) rel_childAt.getChildAt(3);
			
			LinearLayout feedbackTitlePointsLayout = (LinearLayout) rel_childAt
					.getChildAt(1);
			
			RelativeLayout titleLayout = (RelativeLayout) feedbackTitlePointsLayout
					.getChildAt(0);
			RelativeLayout pointsLayout = (RelativeLayout) feedbackTitlePointsLayout
					.getChildAt(1);
			
			String title = ((EditText) titleLayout.getChildAt(1)).getText()
					.toString();
			String points = ((EditText) pointsLayout.getChildAt(1)).getText()
					.toString();
			String multipleChoice = multipleChoiceEntry.getText().toString();
			
			Log.d("TEST", "extractDataFromLayoutContainer - " + title);
			Log.d("TEST", "extractDataFromLayoutContainer - " + points);
			Log.d("TEST", "extractDataFromLayoutContainer - " + multipleChoice);
			
			RelativeLayout questionContainer = (RelativeLayout) rel_childAt.getChildAt(rel_childAt.getChildCount() - 1);

			LinearLayout allChoicesContainer = (LinearLayout) questionContainer.getChildAt(questionContainer.getChildCount() - 1);


			int correctTrueLength = 0;
			for(int i=0; i < allChoicesContainer.getChildCount();i++){
				LinearLayout childLayout = (LinearLayout) allChoicesContainer.getChildAt(i);
				TextView TruefalseEntry = (TextView) childLayout.getChildAt(3);
				if(TruefalseEntry.getText().equals("100")){
					correctTrueLength++;
				}
			}

			int score_ = 0;
			if(correctTrueLength > 0){
				score_ = 100 / correctTrueLength;
			}
			
			choices = new ArrayList<Choice>();
			int orderNumberField = 1;
			for (int ind_choice = 0; ind_choice < allChoicesContainer
					.getChildCount(); ind_choice++) {

				LinearLayout lAddChoices_arrLayout = (LinearLayout) allChoicesContainer
						.getChildAt(ind_choice);

				EditText text_choice_arrLayout = (EditText) lAddChoices_arrLayout
						.getChildAt(0);

				String choices_text = text_choice_arrLayout.getText().toString();
				TextView trueFalseEntry = (TextView) lAddChoices_arrLayout
						.getChildAt(3);
				
				if (!choices_text.isEmpty()) {

					if (trueFalseEntry.getText().equals("100")) {
						String score = score_+"";
					}
					
					Log.d("test", "choice text :" + choices_text);
					Log.d("test", "choice is_correct :" + Integer.parseInt(trueFalseEntry.getText().toString()));
					Log.d("test", "choice id :"+ String.valueOf(orderNumberField));

					// Correctness is kept as the raw label value, 0 or 100, which reInitializeView
					// turns back into checked rows.
					choices.add(new Choice(choices_text, Integer.parseInt(trueFalseEntry.getText().toString())));
					orderNumberField++;
				}
			}
			
			// The header takes the type spinner's text at the time of saving, for every block.
			// Points text that is not an integer makes Integer.parseInt throw.
			QuestionHeader header = new QuestionHeader(
					spinQuestions.getSelectedItem().toString(), title,
					multipleChoice, points.isEmpty() ? -1 : Integer.parseInt(points));
			
			qList.add(new QuestionListModel(header, choices));
		}

		return qList;

	}
}
