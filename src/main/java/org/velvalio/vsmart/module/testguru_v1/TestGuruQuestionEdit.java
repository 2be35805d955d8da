/*
 * Edits one existing test question: it takes the question from the fragment arguments, starts four
 * API requests, and fills the form fields straight from that question. When the details request
 * finishes, it builds one editable question block, with one row per choice. Responses come back
 * through the HttpClientInterface callbacks and are routed by request code. The skill and
 * proficiency spinners keep their chosen ids in skillId and proficiencId, and a picked image is
 * uploaded through the IUploader callbacks, which put the returned URL on the upload button's tag.
 * Saving walks the built view tree by fixed child positions, turns it into a JSON array and posts
 * it as an update.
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.model.VSmartTestGuruQuestion;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionChoices;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Test Guru Question Edit
 */
public class TestGuruQuestionEdit extends VSmartModule implements OnClickListener, HttpClientInterface, IUploader
{
	public static String Tag = "fragTestGuruEditQuestion_tag";
	public static final String KEY = "fragTestGuruEditQuestion_key";
	/**
	 * Shown as the screen title by setupViews.
	 */
	private final String HEADERTITLE = "Edit Questions";

	/**
	 * Request code passed to startActivityForResult in openFile and matched again in
	 * onActivityResult.
	 */
	private final static int		PICKFILE_RESULT_CODE			= 1134;

	/**
	 * Question being edited, read from the "question_item" parcelable argument; setupData calls
	 * its getters without a null check, so the argument must be present when the device is online.
	 */
	private VSmartTestGuruQuestionList		mQuestionItem;

	/** Displays the boolean/multiple/fill in the blanks items */
	private LinearLayout			choiceLayout;
	private RelativeLayout			layoutContainer;

	/**
	 * The three feedback fields are prefilled from mQuestionItem in setupData and read back into
	 * the JSON in savePostGenerateQuestioins.
	 */
	private EditText				editWrongAnsFeedback;
	private EditText				edit_General_Feedback;
	private EditText				eText_correct_feedback;

	/**
	 * Assigned in addQuestion rather than setupViews, so it stays null until the details request
	 * has finished; its tag under R.id.btn_image_upload_url holds the image URL sent as image_url.
	 */
	private Button					btnImageUpload;
	/**
	 * Both spinners get their adapters only when the matching lookup response arrives.
	 */
	private Spinner					spinProficiencyLevels;
	private Spinner					spinKnowledgeSkills;

	/**
	 * Sent as is_public, 1 when checked and 0 otherwise.
	 */
	private CheckBox			chkPublishPublicity;

	/**
	 * Set in setupData and used by addQuestion; it is a separate field from the onCreateView
	 * parameter of the same name.
	 */
	private LayoutInflater			inflater;
	/**
	 * Created in setupData only when online; every request it starts reports back to this
	 * fragment.
	 */
	private VsmartTestGuruAPI		api;
	/**
	 * Parsed skill lookups; the spinner adapter is built from this list in the same order, so a
	 * spinner position indexes straight into it to find the id.
	 */
	ArrayList<VSmartTestGuruQuestion> learningSkillsList;
	/**
	 * Choices parsed from the question details response and handed to addQuestion when that
	 * request finishes; it stays null if parsing failed.
	 */
	ArrayList<VSmartTestGuruQuestionChoices> value;
	   
	/** Detailed information about questions */
	private ArrayList<VSmartTestGuruQuestionChoices>	mQuestionDetails;

	/** Refers to current selected skill id */
	int 							skillId = 0;

	/** Refers to current selected question type id */
	int 							questionTypeId = 0;

	/** Refers to current selected proficiency level id */
	int 							proficiencId = 0;

	/**
	 * Parsed proficiency lookups, indexed by spinner position in the same way as
	 * learningSkillsList.
	 */
	ArrayList<VSmartTestGuruQuestion> 			profLevelList;
	ArrayList<VSmartTestGuruQuestion> 			questionTypeList;

	private ScrollView				scroll_Create_Question;
	
	/**
	 * Path resolved from the picked content URI in onActivityResult.
	 */
	private String 		mFilePath 		= "";
	/**
	 * File handed to the uploader; it is replaced after each pick that resolves to an existing
	 * path.
	 */
	private File 		mImportFile 	= new File(mFilePath);
	
	/** Defines the question types */
	private static enum eQtype {
		/**
		 * getChoiceEnum turns numeric type ids into these values, and any id without a case
		 * becomes eDefault.
		 */
		eTrueOrFalse, 
		eMultipleChoice, 
		eEssay, 
		eShortAnswer,
		eFillInTheBlanks,
		eInitialAnswer,
		eDefault
	}
	
	/**
	 * Set from the question's type id in setupData; addQuestion and both row builders switch on it
	 * to decide which controls show and how the check toggle behaves.
	 */
	private eQtype currentQtype = eQtype.eDefault;
	/**
	 * url and fileName are filled from the first upload record in uploadResponse and applied to
	 * the upload button in onAfterUpload.
	 */
	String url = "";
	String fileName ="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates the layout, reads the question argument, then binds the views before setupData
		// runs, because setupData writes into those views; any exception is printed and the method
		// returns null instead of a view.
		super.onCreateView(inflater, container, savedInstanceState);
		
		try
		{
			view = inflater.inflate(R.layout.test_guru_frag_create_question, container, false);
			
			// Without arguments mQuestionItem stays null, and addQuestion then returns without
			// building anything.
			if(getArguments() != null){
				mQuestionItem = getArguments().getParcelable("question_item");
			}
				
			mHomeCallback.hideProfileInfo();
			
			// Init layout
			setupViews();

			// Setup any initial data for view
			setupData(savedInstanceState);

			return view;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onDestroy() {
		// Restores the profile info that onCreateView and setupViews hid.
		mHomeCallback.showProfileInfo();
		super.onPause();	
	}
	
	@Override
	protected void setupViews()
	{
		// Reuses the create-question layout for editing: the type selector, the divider, the add
		// button and the plain save button are hidden, and the edit save and cancel buttons are
		// routed to onClick.
		mHomeCallback.hideProfileInfo();
		((TextView)view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		choiceLayout 				= (LinearLayout) view.findViewById(R.id.choiceLayout);
		layoutContainer 			= (RelativeLayout) view.findViewById(R.id.layout_question_layoutContainer);
		
		editWrongAnsFeedback 		= (EditText) view.findViewById(R.id.edit_wrong_ans_feedback);
		editWrongAnsFeedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		edit_General_Feedback 		= (EditText) view.findViewById(R.id.editGenFeedback);
		edit_General_Feedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		eText_correct_feedback 		= (EditText) view.findViewById(R.id.eText_correct_feedback);
		eText_correct_feedback.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		spinProficiencyLevels 		= (Spinner) view.findViewById(R.id.spin_proficiency_level);
		spinKnowledgeSkills 		= (Spinner) view.findViewById(R.id.spin_knowledge_skill);

		chkPublishPublicity 		= (CheckBox) view.findViewById(R.id.chkPublishPublicity);
		
		layoutContainer				.setVisibility(View.VISIBLE);
		((RelativeLayout)view.findViewById(R.id.layoutQtype))				.setVisibility(View.GONE);
		((RelativeLayout)view.findViewById(R.id.layoutQtypeValue))			.setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.txtTitle))						.setText(HEADERTITLE);
		view.findViewById(R.id.viewDivider)									.setVisibility(View.GONE);
		((Button)view.findViewById(R.id.iBtn_add))							.setVisibility(View.GONE);
		((Button)view.findViewById(R.id.btnSave))							.setVisibility(View.GONE);
		
		((Button)view.findViewById(R.id.btnEditSave)).setOnClickListener(this);
		((Button)view.findViewById(R.id.btnEditSave)).setText(getResources().getString(R.string.button_update));
		
		((Button)view.findViewById(R.id.btnEditCancel)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.txtTitle))		.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtQType))		.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtNumItems))		.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtProfLevel))	.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtLearningSkills)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtGenFeedback))	.setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.correctAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.WrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvPublish))		.setTypeface(VibeFont.getBoldTypeFace(mContext));
	
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState)
	{
		// When offline only a toast is shown, so api stays null and no form data is loaded.
		if(VibeConnectionUtility.isOnline(mContext))
		{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			api = new VsmartTestGuruAPI(mContext, TestGuruQuestionEdit.this);
			
			// Call the apis
			api.getQuestionType();
			api.getQuestionDifficultyLevel();
			api.getQuestionLearningSkill();
			// This details request is the one whose completion makes onAfterExecute build the
			// question block; the three lookup requests only fill the spinners.
			api.getQuestionDetails(mQuestionItem.getUserID(), mQuestionItem.getId());
			
			String generalFeedback = mQuestionItem.getGeneralFeedback();
			String correctAnswerFeedback = mQuestionItem.getCorrectAnswerFeedback();
			String wrongAnswerFeedback = mQuestionItem.getWrongAnswerFeedback();
			boolean isPublic = mQuestionItem.isPublic();
			
			eText_correct_feedback.setText(correctAnswerFeedback);
			
			edit_General_Feedback.setText(generalFeedback.isEmpty() ? "" : generalFeedback);
			
			editWrongAnsFeedback
					.setText(wrongAnswerFeedback);
			
			chkPublishPublicity.setChecked(isPublic);
			
			// For example, a type id of 3 gives eMultipleChoice and 4 gives eDefault, because
			// getChoiceEnum has no case for 4.
			questionTypeId = mQuestionItem.getQuestionTypeID();
			
			currentQtype = (eQtype)getChoiceEnum(questionTypeId);
		}
		else
		{
			VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
		}
	}


	/**
	 * Maps server type ids to eQtype: 1 true/false, 2 fill in the blanks, 3 multiple choice, 6
	 * essay, 7 initial answer, 9 short answer; every other id, including 0, gives eDefault.
	 */
	public Enum<eQtype> getChoiceEnum(int id) {
		eQtype enumValue = eQtype.eDefault;

		switch (id) {
		case 1:
			enumValue = eQtype.eTrueOrFalse;
			break;

		case 2:
			enumValue = eQtype.eFillInTheBlanks;
			break;
							
		case 3:
			enumValue = eQtype.eMultipleChoice;
			break;
							
		case 6:
			enumValue = eQtype.eEssay;
			break;
							
		case 7:
			enumValue = eQtype.eInitialAnswer;
			break;
							
		case 9:
			enumValue = eQtype.eShortAnswer;
			break;
							
		default:
			
			break;
		}							

		return enumValue;
	}	
	
	/**
	 * Builds one {subs, tags, choices, question} object for each child of choiceLayout and posts
	 * the array; it finds the fields by fixed child positions in the template (question text at
	 * child 3, title and points at child 1 under rows 0 and 1), so reordering the template breaks
	 * the casts.
	 */
	private void savePostGenerateQuestioins()
	{		
		JSONArray jArrayPostQuestion = new JSONArray();
			 
		// If the block's delete button removed it, this loop runs zero times and an empty array is
		// posted.
		for(int ctr=0; ctr<choiceLayout.getChildCount(); ctr++)
			{
			JSONArray jArrayChoices = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			
			RelativeLayout choiceChild = (RelativeLayout) choiceLayout.getChildAt(ctr);
			
			EditText editQuestionFeedback = (EditText) choiceChild.getChildAt(3);
			LinearLayout lAddchoices = (LinearLayout) choiceChild.getChildAt(1);
			RelativeLayout rlTitlePoints = (RelativeLayout) lAddchoices.getChildAt(0);
			RelativeLayout rlPoints = (RelativeLayout) lAddchoices.getChildAt(1);
			
			String title = ((EditText) rlTitlePoints.getChildAt(1)).getText().toString();
			String points = ((EditText) rlPoints.getChildAt(1)).getText().toString();
			String question = editQuestionFeedback.getText().toString();
			
			Log.d("test", "title  :"+title);
			Log.d("test", "points  :"+points);
			Log.d("test", "question  :"+question);
			Log.d("test", "question_type_id  :"+String.valueOf(mQuestionItem.getQuestionTypeID()));
			Log.d("test", "learning_skills_id  :"+String.valueOf(mQuestionItem.getLearningSkillsID()));
			Log.d("test", "difficulty_level_id  :"+String.valueOf(mQuestionItem.getDifficultyLevelID()));
			
			Log.d("test", "wrong_answer_feedback  :"+editWrongAnsFeedback.getText().toString());
			
			try 
			{
				jsonObject.put("id", mQuestionItem.getId());
				jsonObject.put("is_public", chkPublishPublicity.isChecked() ? 1 : 0); 
				jsonObject.put("points", points.isEmpty() ? "" : points);
				jsonObject.put("question_text", question.isEmpty() ? "" : question);
				// The tag holds either the question's original image URL or the URL from a later
				// successful upload.
				jsonObject.put("image_url", btnImageUpload.getTag(R.id.btn_image_upload_url));
				// String.valueOf of an int is never empty, so this always sends the item's type id
				// as a string.
				jsonObject.put("question_type_id", String.valueOf(mQuestionItem.getQuestionTypeID()).isEmpty() ? "" : String.valueOf(mQuestionItem.getQuestionTypeID()));
				// Both difficulty and proficiency come from proficiencId, and 0 falls back to the
				// item's difficulty level id; for example, proficiencId 0 with a stored level 2
				// sends "2".
				jsonObject.put("difficulty_level_id", 		
								String.valueOf(proficiencId).equals("0") ? "" + mQuestionItem.getDifficultyLevelID() : String.valueOf(proficiencId));
				jsonObject.put("proficiency_level_id", 		
								String.valueOf(proficiencId).equals("0") ? "" + mQuestionItem.getDifficultyLevelID() :String.valueOf(proficiencId));
				
				if(eText_correct_feedback.getText().toString().isEmpty())
				{
					jsonObject.put("correct_answer_feedback", "");
				}else
				{
					jsonObject.put("correct_answer_feedback", eText_correct_feedback.getText().toString());
				}
				
				// Same fallback for skills: a skillId of 0 sends the item's stored learning skill
				// id.
				jsonObject.put("learning_skills_id",	String.valueOf(skillId).equals("0") ? ""+ mQuestionItem.getLearningSkillsID() : String.valueOf(skillId));
				
				if(editWrongAnsFeedback.getText().toString().isEmpty())
				{
					jsonObject.put("wrong_answer_feedback", "");
				}else
				{
					jsonObject.put("wrong_answer_feedback", editWrongAnsFeedback.getText().toString());
				}
				
				if (edit_General_Feedback.getText().toString().isEmpty()) jsonObject.put("general_feedback", "");	
				else {jsonObject.put("general_feedback", edit_General_Feedback.getText().toString());}
				
				// Every question is sent with grade_level_id "1" and question_parent_id "0".
				jsonObject.put("grade_level_id", "1");
				jsonObject.put("question_parent_id", "0");
				jsonObject.put("name", title.isEmpty() ? "" : title);
			}
			catch (Exception e) { e.printStackTrace(); }
									
			// The choice rows sit in the last child of the block's last child, which is the layout
			// that addItemChoices appends to.
			RelativeLayout lastChild = (RelativeLayout) choiceChild.getChildAt(choiceChild.getChildCount() - 1);
			LinearLayout multiLayout = (LinearLayout) lastChild.getChildAt(lastChild.getChildCount() - 1);
			
			int totalCorrectChoices = 0;
			int scorePerCorrectItem = 0;
			
			// First pass only counts checked rows, so the score can be split among them; a checked
			// row with empty text still counts toward the divisor.
			for(int sc=0; sc < multiLayout.getChildCount(); sc++)
			{
				LinearLayout multipleItem = (LinearLayout) multiLayout.getChildAt(sc);
				TextView tvScore = (TextView) multipleItem.getChildAt(3);

				// Only rows whose hidden score text is exactly "100" count as correct; a row
				// loaded from the server as correct starts at "100".
				if(tvScore.getText().equals("100"))
				{
					totalCorrectChoices++;
				}
			}
			
			// Integer division: 3 correct rows get 33 each and 1 gets 100; with none checked it
			// stays 0 and no division happens.
			scorePerCorrectItem = totalCorrectChoices > 0 ? 100/totalCorrectChoices : 0;
			
			int order_number = 1;
			
			// Second pass skips rows with empty text, and they do not use up an order number; rows
			// "A", "", "C" get order numbers 1 and 2.
			for(int mi=0; mi<multiLayout.getChildCount(); mi++)
			{				
				LinearLayout multipleItem = (LinearLayout) multiLayout.getChildAt(mi);
				EditText editItem = (EditText) multipleItem.getChildAt(0);
				String choice = editItem.getText().toString();
				
				if(!choice.isEmpty())
				{
					String score = "0";
					TextView tvScore = (TextView) multipleItem.getChildAt(3);
					
					if(tvScore.getText().equals("100"))
					{
						// is_correct carries this row's share of the score as a string, not a
						// true/false flag.
						score = ""+scorePerCorrectItem;
					}

					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);

					try 
					{				
						JSONObject jChoice = new JSONObject()
												.put("text", choice)
												.put("suggestive_feedback", "")
												.put("order_number", String.valueOf(order_number))
												.put("is_correct",score);

						jArrayChoices.put(jChoice);
					}
					catch (Exception e) { e.printStackTrace(); }
					
					order_number++;

				}
				
			}

			JSONObject jsonObj = new JSONObject();
			
			try
			{
				jsonObj.put("subs", new JSONArray());
				jsonObj.put("tags", new JSONArray());
				jsonObj.put("choices", jArrayChoices);
				jsonObj.put("question",jsonObject);
				
				jArrayPostQuestion.put(jsonObj);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		Log.d("test", "\n\n\njArrayPostQuestion : "+jArrayPostQuestion);
		// Posts under the logged-in user's id, parsed from the profile preference; parseInt throws
		// if that id is not numeric.
		if(VibeConnectionUtility.isOnline(mContext))
		{
			api.postQuestionUpdate(Integer.parseInt(mProfilePreference.getUserID()), jArrayPostQuestion);
		}
		else
		{
			VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
		}
		
	}

	@Override
	public void onClick(View v) {
		// Cancel pops the back stack at once; save builds the JSON and posts it, and the result
		// comes back in onHttpClientResponse.
		switch (v.getId()) {
			case R.id.btnEditCancel:
				getFragmentManager().popBackStackImmediate();
				
			break;
			
			case R.id.btnEditSave:
				savePostGenerateQuestioins();
				 
			break;
			
		}
	}
	
	 
	/**
	 * Builds one question block from the multiple-choice template, fills it from mQuestionItem,
	 * adds a row for each entry in choices, and wires the add-choice and delete controls; each
	 * call appends another block to choiceLayout.
	 */
	private void addQuestion(ArrayList<VSmartTestGuruQuestionChoices> choices) 
	{
		if(mQuestionItem==null)
			return;
		
		View childview = inflater.inflate(R.layout.test_guru_multiple_choice_template,null);
		
		((TextView)childview.findViewById(R.id.Title)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((EditText)childview.findViewById(R.id.edit_title)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)childview.findViewById(R.id.points)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((EditText)childview.findViewById(R.id.edit_points)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)childview.findViewById(R.id.question)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((EditText)childview.findViewById(R.id.edit_question_feedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)childview.findViewById(R.id.choice)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)childview.findViewById(R.id.txtAddChoice)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)childview.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		// Short answer and essay hide both the add-choice link and the choices label; true/false
		// hides only add-choice, so its set of rows cannot grow.
		switch(currentQtype)
		{
			case eShortAnswer:
			case eEssay:
			{
				((TextView)childview.findViewById(R.id.txtAddChoice)).setVisibility(View.GONE);
				((TextView)childview.findViewById(R.id.choice)).setVisibility(View.GONE);
				break;
			}
			case eTrueOrFalse:
			{
				childview.findViewById(R.id.txtAddChoice).setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
		
		
		btnImageUpload = (Button) childview.findViewById(R.id.btnImageUpload);
		btnImageUpload.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnImageUpload.setTag(R.id.btn_image_upload_url, mQuestionItem.getImage_url()); //set current image url on button
		// The button text is blank when the stored URL is the literal text "null", but the tag
		// still holds that value for save.
		btnImageUpload.setText(mQuestionItem.getImage_url().equalsIgnoreCase("null") ? "" : mQuestionItem.getImage_url());
		
		// The upload button shows only for type ids 3 and 1, which getChoiceEnum maps to multiple
		// choice and true/false.
		if(mQuestionItem.getQuestionTypeID() == 3 || mQuestionItem.getQuestionTypeID() == 1)
		{
			btnImageUpload.setVisibility(View.VISIBLE);
		}
		else {
			btnImageUpload.setVisibility(View.GONE);
		}
		
		
		btnImageUpload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openFile();
			}
		});
		
		final ImageButton btnDelete = (ImageButton) childview.findViewById(R.id.btnDelete);
		final LinearLayout childlayout = (LinearLayout) childview.findViewById(R.id.lAddChoices);
		
		((TextView)childview.findViewById(R.id.txtTitle)).setText(mQuestionItem.getQuestionTypeName());
		((EditText)childview.findViewById(R.id.edit_points)).setText(String.valueOf(mQuestionItem.getPoints()));
		((EditText)childview.findViewById(R.id.edit_title)).setText(mQuestionItem.getName());
		((EditText)childview.findViewById(R.id.edit_question_feedback)).setText(mQuestionItem.getQuestionText());

		// A null choices list, such as after a failed parse, gives a block with no rows.
		if(choices!=null)
		{
			for(int x=0; x<choices.size(); x++)
			{
				addItemChoices(childlayout, choices.get(x));
			}
		}
		
		((TextView)childview.findViewById(R.id.txtAddChoice)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// New rows go through the String overload with null, which gives a blank,
				// unchecked row whose toggle follows currentQtype.
				addItemChoices(childlayout, (String)null);
			}
		});
		
		
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The block root is found as the grandparent of btnDelete, so the delete button
				// must stay inside a LinearLayout that sits directly in the template's root
				// RelativeLayout.
				RelativeLayout parent = (RelativeLayout) ((LinearLayout)btnDelete.getParent())
																.getParent();
				
				choiceLayout.removeView(parent);
			}
		});
		
		choiceLayout.addView(childview);
	}
	
	/** Add item for bool//multiple choices or fill in the blanks */
	private void addItemChoices(final LinearLayout tempLayout, VSmartTestGuruQuestionChoices choice){
		
		// Builds a row [text, check button, delete button, hidden score] for a choice loaded from
		// the server; save reads children 0 and 3 and the toggle reads child 1, so this order must
		// stay; the 0x0 params keep the score out of sight.
		LinearLayout.LayoutParams 	hidden_params				= new LinearLayout.LayoutParams(0,0);
		LinearLayout.LayoutParams 	rbnewparams 				= new LinearLayout.LayoutParams(40,40);	
		rbnewparams.setMargins(5, 0, 5, 0);
		
		LinearLayout.LayoutParams 	edit_params 				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		LinearLayout.LayoutParams 	linear_params 				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout linear = new LinearLayout(mContext);
		linear.setLayoutParams(linear_params);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		final TextView score_value 					= new TextView(mContext);
		final ImageButton iBtnDelete 				= new ImageButton(mContext);
		EditText edTxt 					= new EditText(mContext);
		edTxt.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		final ImageButton image_check_box = new ImageButton(mContext);
		
		// A null choice gives a blank, unchecked row with score "0".
		if (choice != null) {  
			score_value.setVisibility(View.INVISIBLE);
			// A correct choice scores "100", as a checked row does, so save counts it and the
			// toggle below unchecks it on the first tap.
			score_value.setText(choice.getIsCorrect() > 0 ? "100" : "0");
			
			edTxt.setText(choice.getText());
			
			if (choice.getIsCorrect() > 0) 
				image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn_active);
			else 
				image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn);
			
		} else  {
			image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn);
			score_value.setText("0");
				
		}
		
		iBtnDelete.setBackgroundResource(R.drawable.test_guru_delete_icn);
		iBtnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LinearLayout parent = (LinearLayout) iBtnDelete.getParent();
				
				tempLayout.removeView(parent);
				
			}
		});
		
		
		// This toggle flips between "0" and "100" whatever the question type, so several rows can
		// be marked correct at once.
		image_check_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageButton image_check_box = (ImageButton) ((LinearLayout)iBtnDelete.getParent()).getChildAt(1);
				
				if ("0".equals(score_value.getText().toString())) {				
					score_value.setText("100");
					image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn_active);
					
				}else     {
					image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn);
					score_value.setText("0");
				}
			}
		});
		linear.addView(edTxt, edit_params);
		linear.addView(image_check_box,rbnewparams);
		linear.addView(iBtnDelete,rbnewparams);
		linear.addView(score_value,hidden_params);
		tempLayout.addView(linear);
	}
	
	private void addItemChoices(final LinearLayout tempLayout, String value){
		
		try {
		// Builds the same four-child row for a new or true/false entry; the whole method is
		// wrapped in a try block, so a failure prints the stack and adds no row.
		final TextView score_value 						= new TextView(mContext);
		score_value.setVisibility(View.INVISIBLE);
		score_value.setText("0");
		
		EditText text 										= new EditText(mContext);
		text.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		final ImageButton image_check_box 					= new ImageButton(mContext);
		image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn);
		
		final ImageButton iBtnDelete 						= new ImageButton(mContext);
		iBtnDelete.setBackgroundResource(R.drawable.test_guru_delete_icn);
		
				
		LinearLayout.LayoutParams 	hidden_params				= new LinearLayout.LayoutParams(0,0);
		LinearLayout.LayoutParams 	rbnewparams 				= new LinearLayout.LayoutParams(40,40);	
		rbnewparams.setMargins(5, 0, 5, 0);
		
		LinearLayout.LayoutParams 	edit_params 				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		LinearLayout.LayoutParams 	linear_params 				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout linear = new LinearLayout(mContext);
		linear.setLayoutParams(linear_params);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		switch(currentQtype)
		{
			case eTrueOrFalse:
			{
				// True/false rows cannot be deleted, which keeps exactly two of them.
				iBtnDelete.setVisibility(View.GONE);
				
				if(value!=null)
				{
					// A value of "true" starts checked with score "100"; any other value starts
					// unchecked.
					if(value.equalsIgnoreCase("true"))
					{
						score_value.setText("100");
						image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn_active);
					}
					
					text.setText(value);
				}
				break;
			}
			default:
				break;
		}
		
		
		
		iBtnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LinearLayout parent = (LinearLayout) iBtnDelete.getParent();
				
				tempLayout.removeView(parent);
				
			}
		});
		
		image_check_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LinearLayout parent = (LinearLayout) iBtnDelete.getParent();
				
				ImageButton image_check_box = (ImageButton) parent.getChildAt(1);
				
				// True/false checks this row and clears the other one; multiple choice flips this
				// row; other types ignore the tap.
				switch(currentQtype)
				{
					case eTrueOrFalse:
					{
						EditText txtValue = (EditText) parent.getChildAt(0);
						
						if (score_value.getText() != "100") {				
							image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn_active);
							
							score_value.setText("100");
							
							// only one of the true/false items may be checked
							if(txtValue.getText().toString().equalsIgnoreCase("true"))
							{
								// The other row is found by position: a row with text "true"
								// clears the row at index 1, and any other row clears the row at
								// index 0, so this expects the "true" row to come first and
								// exactly two rows.
								LinearLayout last_linerLayout 	= (LinearLayout) tempLayout.getChildAt(1);
								ImageButton	img_box 			= (ImageButton) last_linerLayout.getChildAt(1);
								TextView tmp_score  = (TextView) last_linerLayout.getChildAt(last_linerLayout.getChildCount()-1);
								tmp_score.setText("0");
								
								img_box.setBackgroundResource(R.drawable.test_guru_check_icn);	
							}
							else
							{
								LinearLayout last_linerLayout 	= (LinearLayout) tempLayout.getChildAt(0);
								ImageButton	img_box 			= (ImageButton) last_linerLayout.getChildAt(1);
								TextView tmp_score  = (TextView) last_linerLayout.getChildAt(last_linerLayout.getChildCount()-1);
								tmp_score.setText("0");
								
								img_box.setBackgroundResource(R.drawable.test_guru_check_icn);	
							}
						
						}
						
						
						break;
					}
					case eMultipleChoice:
					{

						if (score_value.getText() == "0") {				
							score_value.setText("100");
							image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn_active);
							
						}else     {
							image_check_box.setBackgroundResource(R.drawable.test_guru_check_icn);
							score_value.setText("0");
						}
						
						break;
					}
					default:
						break;
					
				}
			}
		});
		
		linear.addView(text, edit_params);
		linear.addView(image_check_box,rbnewparams);
		linear.addView(iBtnDelete,rbnewparams);
		linear.addView(score_value, hidden_params);
		tempLayout.addView(linear);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAfterExecute(int requestCode)
	{
		// After the details request, the block is built from value as filled by
		// onHttpClientResponse; after the update request, the progress dialog is closed.
		switch (requestCode)
		{
			case VsmartTestGuruAPI.GET_QUESTION_DETAILS:
				{
					addQuestion(value);
					
					mHomeCallback.onLoadingFinished();
				}
				break;
			case VsmartTestGuruAPI.POST_QUESTION_UPDATE:
				VibeGUIUtility.hideProgressDialog(mContext);
				mHomeCallback.onLoadingFinished();
				break;
		}
	}

	@Override
	public void onBeforeExecute(int requestCode)
	{
		// Only the details and update requests show a loading state, and the lookup requests show
		// none.
		switch (requestCode)
		{
			case VsmartTestGuruAPI.GET_QUESTION_DETAILS:
				mHomeCallback.onLoadingStart();
				break;
			case VsmartTestGuruAPI.POST_QUESTION_UPDATE:
				mHomeCallback.onLoadingStart();
				VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_question_updating));
				break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception exception)
	{
		// Each request failure just shows the exception message as a toast.
		VibeGUIUtility.showToast(mContext, exception.getMessage());
	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject object)
	{
		// Parsed results are stored by request code; the details parse only sets value, and the
		// view is built later in onAfterExecute.
		switch (requestCode)
		{
			case VsmartTestGuruAPI.GET_QUESTION_DETAILS:
				
				try
				{
					value = api.parseQuestionDetails(object);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					showErrorLog("onHttpClientResponse", e);
				}
				
				break;
			case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL:
			{
				try
				{
					// This local list of display strings shadows the int field skillId; only the
					// spinner listener sets that field.
					ArrayList<String> skillId = new ArrayList<String>();
					learningSkillsList = api.parseQuestionLearnSkill(object);

					for(VSmartTestGuruQuestion item : learningSkillsList)
								skillId.add(item.getValue());					
					
					populateKnowledgeSkillSpinner(skillId);
				    
					// Preselects the entry whose text equals the question's skill name; the
					// proficiency case below does the same by proficiency name.
					spinKnowledgeSkills.setSelection(	skillId.indexOf(mQuestionItem.getLearningSkillsName())	);
				}
				catch (Exception e) { e.printStackTrace(); }
					
			}
				break;

			case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL:
			{
				try
				{
					ArrayList<String> proficiencyLevelStr = new ArrayList<String>();
					profLevelList = api.parseQuestionProfLevels(object);

					for(VSmartTestGuruQuestion item : profLevelList)
						proficiencyLevelStr.add(item.getValue());					
					
					populateProficiencyLevelSpinner(proficiencyLevelStr);
				    
					spinProficiencyLevels.setSelection(	proficiencyLevelStr.indexOf(mQuestionItem.getProficiencyLevelName())	);
				} 
				catch (Exception e) { e.printStackTrace(); }
					
			}
				break;
				
			case VsmartTestGuruAPI.POST_QUESTION_UPDATE:
				// Success is found by looking for the substring "SUCCESS" anywhere in the response
				// text; on success a dialog is shown and the back stack is popped.
				if(object.toString().contains("SUCCESS"))
				{
					VibeGUIUtility.showDialog(mContext,	getString(R.string.label_question_update),
									getString(R.string.label_question_update_success));
					
					getFragmentManager().popBackStack();
				}
				else
				{
					VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_saving));
				}
				break;
		}
	}
	
	private void showErrorLog(String method, Exception e)
	{
		// Writes the method name and the exception message to the debug log under the "test" tag.
		Log.d("test", "ERROR :"+method+" "+e.getMessage());
		Log.d("test", "ERROR :"+method+" "+e.getMessage());
		Log.d("test", "ERROR :"+method+" "+e.getMessage());
	}
	
	private void populateProficiencyLevelSpinner(ArrayList<String> skillId){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, skillId);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinProficiencyLevels.setAdapter(adapter);
		
		spinProficiencyLevels.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				
				// The adapter holds the labels from profLevelList in the same order, so the
				// position gives the matching lookup id.
				proficiencId = 	profLevelList.get(position).getId();
		    }
		 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		    
		});		
	}
	

	private void populateKnowledgeSkillSpinner(ArrayList<String> skills){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, skills);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinKnowledgeSkills.setAdapter(adapter);
		
		spinKnowledgeSkills.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				
				// Same position-to-id mapping as for proficiency, using learningSkillsList.
				skillId = 	learningSkillsList.get(position).getId();
		    }
		 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		    
		});		
	}
	
	protected void openFile() {
		 
		// Accepts any MIME type; the pick comes back through onActivityResult with
		// PICKFILE_RESULT_CODE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		
		startActivityForResult(intent, PICKFILE_RESULT_CODE);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		Log.d("TEST", "[LessonPlanAdd] onActivityResult requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+data);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		/* user did not select any item */
		if(resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch(requestCode){
						
			case PICKFILE_RESULT_CODE:
				
				Uri selectedImageFile = data.getData();
				// getPath gives null when the query returns no cursor and "" on any exception;
				// isFileExist rejects both, so nothing is uploaded.
				mFilePath = getPath(selectedImageFile);
				
				if(isFileExist(mFilePath))
				{
					btnImageUpload.setText(mFilePath.toString());
					mImportFile = new File(mFilePath.toString());
					
					Log.d("TEST", "mImportFile: "+mImportFile);					
					
					// Only non-empty files are uploaded, under the part name "fileImage"; progress
					// and the result come back through the IUploader callbacks.
					if(mImportFile.length() > 0)
					{
						ArrayList<Uploader> uploader = new ArrayList<Uploader>();
						uploader.add(new Uploader(mImportFile, "fileImage"));
						
						if(VibeConnectionUtility.isOnline(mContext))
						{
							api.uploadImage(Integer.parseInt(mProfilePreference.getUserID()),uploader,TestGuruQuestionEdit.this);
						}
						else
						{
							VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
						}
					}
				}
			break;
		}
	}
	
	private boolean isFileExist(String pathSource)
	{
		// True only for a non-null, non-empty path that names an existing file.
		boolean isExisting = false;

		if( (pathSource != null) && (!pathSource.isEmpty()) )
		{
			File file 	= new File(pathSource);
			isExisting 	= file.exists();
		}

		return isExisting;
	}
	
	private String getPath(Uri uri) 
	{
		// Reads the media-store DATA column from the first row of the query for the URI and closes
		// the cursor.
		String path = "";

		try
		{
			// try to retrieve the file path from the media store data column
			String[] projection = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
			
			if( cursor == null )
			{
				return null;
			}

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		catch (Exception e)
		{
			return "";
		}

		return path;
	}

	
	@Override
	public void onBeforeUpload()
	{
		// The loading state started here ends in onAfterUpload.
		mHomeCallback.onLoadingStart();
	}
	
	@Override
	public void onAfterUpload()
	{
		mHomeCallback.onLoadingFinished();

		// Applies the current url and fileName, which change only when uploadResponse parses a
		// successful reply; the tag set here is what save sends as image_url.
		btnImageUpload.setText(fileName);
		btnImageUpload.setTag(R.id.btn_image_upload_url, url);
	}

	@Override
	public void onUploadProgress(int progress)
	{
		// Shows the progress dialog again for each progress report, with the percent in the text;
		// uploadResponse hides it.
		VibeGUIUtility.showProgressDialog(mContext, "Uploading image... "+progress+"%");
	}

	@Override
	public void onErrorUpload(Exception e){}

	@Override
	public void uploadResponse(String response)
	{
		Log.d("TEST", "[FragTestGuruEditQuestion] uploadResponse: "+response);
		
		VibeGUIUtility.hideProgressDialog(mContext);
		
		// As with the question update, success means the substring "SUCCESS" appears; the URL and
		// file name are then read from the first entry of "records".
		if(response.toString().contains("SUCCESS"))
		{
			VibeGUIUtility.showDialog(mContext,	getString(R.string.label_image_upload),
							getString(R.string.label_image_success_upload));
			
			try
			{
				JSONObject json = new JSONObject(response);
				JSONObject jobject = json.getJSONArray("records").getJSONObject(0);
				url = jobject.getString("url");
				fileName = jobject.getString("fileName");
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			VibeGUIUtility.showDialog(mContext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
		}
	}
}
