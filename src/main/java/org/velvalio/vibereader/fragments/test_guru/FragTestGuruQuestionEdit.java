/*
 * Loads one stored test question into an edit form, and lets the user change it and post it back
 * as JSON. onCreateView reads the question from the arguments, builds the form, and sends four
 * lookup requests through VsmartTestGuruAPI. The replies come back through onHttpClientResponse:
 * the spinners are filled there, and the choice list is kept in the value field until
 * onAfterExecute builds the question block from it. On save, savePostGenerateQuestioins walks the
 * question block by fixed child indices and posts one payload. A picked image is uploaded
 * separately, and the returned url ends up in the upload button's tag, which the save step reads
 * as image_url.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruQuestion;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionChoices;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Acts as the click handler for the save and cancel buttons, as the HTTP callback for every
 * VsmartTestGuruAPI request made with this fragment, and as the upload callback for image uploads.
 */
public class FragTestGuruQuestionEdit extends Fragment implements OnClickListener, HttpClientInterface, IUploader{
	
	/**
	 * Overwrites the shared create-question layout's title, because this fragment reuses that
	 * layout in edit mode.
	 */
	private final String HEADERTITLE = "Edit Questions";
	public static String Tag = "fragTestGuruEditQuestion_tag";
	public static final String KEY = "fragTestGuruEditQuestion_key";
	
	private Context mcontext;
	private LayoutInflater inflater;
	private RelativeLayout layoutContainer;
	private LinearLayout choiceLayout;
	private ScrollView scroll_Create_Question;
	private VsmartTestGuruAPI api;
	private VibeVSmartProfile mProfile;
	private Spinner spinProficiencyLevels,
	 spinKnowledgeSkills;
	private Button btnImageUpload;
	private EditText edit_General_Feedback,
	 editWrongAnsFeedback,
	 eText_correct_feedback;
	private CheckBox chkPublishPublicity;
	/**
	 * The question being edited, taken from the "question_item" argument. initializeData and
	 * savePostGenerateQuestioins dereference it without a null check, while addQuestion returns
	 * early when it is null.
	 */
	private VSmartTestGuruQuestionList mQuestionItem;
	/**
	 * Choices parsed from the GET_QUESTION_DETAILS reply, later handed to addQuestion. It stays
	 * null if that reply fails to parse.
	 */
	ArrayList<VSmartTestGuruQuestionChoices> value;
	private ArrayList<VSmartTestGuruQuestionChoices> mQuestionDetails;
	
	public FragTestGuruQuestionEdit(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			// The inflate and the whole setup sit inside one try, so any exception during setup
			// makes this return null instead of a view.
			View view = inflater.inflate(R.layout.test_guru_frag_create_question, container, false);
			// Taken from the container, so the later casts to VSmartTestGuruActivity assume the
			// container belongs to that activity.
			mcontext = container.getContext();
			
			// get the item
			if(getArguments() != null){
				mQuestionItem = getArguments().getParcelable("question_item");
			}
			
			// initializeView must run first: initializeData writes into the EditTexts and the
			// CheckBox that it looks up.
			initializeView(view);
			initializeData();
			
			return view;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void initializeView(View view){
		((TextView)view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		choiceLayout = (LinearLayout)view.findViewById(R.id.choiceLayout);
		layoutContainer = (RelativeLayout)view.findViewById(R.id.layout_question_layoutContainer);
		
		editWrongAnsFeedback = (EditText)view.findViewById(R.id.edit_wrong_ans_feedback);
		editWrongAnsFeedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
		edit_General_Feedback = (EditText)view.findViewById(R.id.editGenFeedback);
		edit_General_Feedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
		eText_correct_feedback = (EditText)view.findViewById(R.id.eText_correct_feedback);
		eText_correct_feedback.setTypeface(VibeFont.getBoldTypeFace(mcontext));
		spinProficiencyLevels = (Spinner)view.findViewById(R.id.spin_proficiency_level);
		spinKnowledgeSkills = (Spinner)view.findViewById(R.id.spin_knowledge_skill);
		chkPublishPublicity = (CheckBox)view.findViewById(R.id.chkPublishPublicity);
		
		// Hides the create-only controls (question type row, add and save buttons) and wires the
		// edit save and cancel buttons to this fragment's onClick.
		layoutContainer.setVisibility(View.VISIBLE);
		(view.findViewById(R.id.layoutQtype)).setVisibility(View.GONE);
		(view.findViewById(R.id.layoutQtypeValue)).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.txtTitle)).setText(HEADERTITLE);
		(view.findViewById(R.id.viewDivider)).setVisibility(View.GONE);
		((Button)view.findViewById(R.id.iBtn_add)).setVisibility(View.GONE);
		((Button)view.findViewById(R.id.btnSave)).setVisibility(View.GONE);
		((Button)view.findViewById(R.id.btnEditSave)).setOnClickListener(this);
		((Button)view.findViewById(R.id.btnEditCancel)).setOnClickListener(this);
		
		((TextView)view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.txtQType)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.txtNumItems)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.txtProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.txtLearningSkills)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.txtGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.correctAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.WrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)view.findViewById(R.id.tvPublish)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
	}
	
	/**
	 * Does all of its work only when online. Offline, mProfile, inflater and api stay null and
	 * only a toast is shown. In that state addQuestion is never reached, because no details
	 * request is made.
	 */
	private void initializeData(){
		if (VibeConnectionUtility.isOnline(mcontext) == true) {
			mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
			inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			api = new VsmartTestGuruAPI(mcontext, this);
			
			// These four calls only start requests. Their results arrive later in
			// onHttpClientResponse, so the spinners and choices are empty until then.
			api.getQuestionType();
			api.getQuestionDifficultyLevel();
			api.getQuestionLearningSkill();
			// The reply to this request is what triggers the form build: onAfterExecute calls
			// addQuestion for GET_QUESTION_DETAILS.
			api.getQuestionDetails(mQuestionItem.getUserID(), mQuestionItem.getId());
			
			
			
			String genFeedback = mQuestionItem.getGeneralFeedback();
			String correctFeedback = mQuestionItem.getCorrectAnswerFeedback();
			String wrongFeedback = mQuestionItem.getWrongAnswerFeedback();
			boolean isPublic = mQuestionItem.isPublic();
			
			// The feedback fields and the public flag come straight from the passed item, not from
			// the details reply.
			eText_correct_feedback.setText(correctFeedback);
			edit_General_Feedback.setText((genFeedback.isEmpty() ? "" : genFeedback));
			editWrongAnsFeedback.setText(wrongFeedback);
			chkPublishPublicity.setChecked(isPublic);
		}else{
			Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a JSONArray with one entry per question block in choiceLayout. Each entry holds
	 * "question", "choices" and empty "subs" and "tags" arrays. It then posts the array with the
	 * logged-in user's id. Each block is read by child position, so its indices must match the
	 * multiple-choice template and the row layout built in addItemChoices.
	 */
	private void savePostGenerateQuestioins(){
		JSONArray jArrayPostQuestion = new JSONArray();
		for(int i=0;i<choiceLayout.getChildCount();i++){
			JSONArray _Choices = new JSONArray();
			JSONObject _QuestionDetail = new JSONObject();
			
			// Each child must be the RelativeLayout root that addQuestion inflated. Any other view
			// type here throws a ClassCastException.
			RelativeLayout baseLayout = (RelativeLayout)choiceLayout.getChildAt(i);
			
			// Index 3 of the template root is taken as the question-text EditText. Index 1 is a
			// LinearLayout whose first two rows hold the title and points EditTexts at child 1.
			EditText editQuestion = (EditText)baseLayout.getChildAt(3);
			
			LinearLayout fixLayout = (LinearLayout)baseLayout.getChildAt(1);
			RelativeLayout row1 = (RelativeLayout)fixLayout.getChildAt(0);
			RelativeLayout row2 = (RelativeLayout)fixLayout.getChildAt(1);
			
			EditText edit1 = (EditText)row1.getChildAt(1);
			EditText edit2 = (EditText)row2.getChildAt(1);
			
			String title = edit1.getText().toString();
			String points = edit2.getText().toString();
			String question = editQuestion.getText().toString();
			Log.d("test", "title  :"+title);
			Log.d("test", "points  :"+points);
			Log.d("test", "question  :"+question);
			
			Log.d("test", "question_type_id  :"+String.valueOf(mQuestionItem.getQuestionTypeID()));
			Log.d("test", "learning_skills_id  :"+String.valueOf(mQuestionItem.getLearningSkillsID()));
			Log.d("test", "difficulty_level_id  :"+String.valueOf(mQuestionItem.getDifficultyLevelID()));
			Log.d("test", "wrong_answer_feedback  :"+editWrongAnsFeedback.getText().toString());
			
			try {
				_QuestionDetail.put("id", mQuestionItem.getId());
				// The checkbox is sent as 1 or 0 rather than as a boolean.
				_QuestionDetail.put("is_public", (chkPublishPublicity.isChecked() ? 1 : 0));
				_QuestionDetail.put("points",(points.isEmpty() ? "" : points));
				_QuestionDetail.put("question_text", (question.isEmpty() ? "" : question));
				// The button's tag holds the image url: the stored url at first, then the url from
				// a successful upload once onAfterUpload has run.
				_QuestionDetail.put("image_url", btnImageUpload.getTag());
				_QuestionDetail.put("question_type_id", 
						(String.valueOf(mQuestionItem.getQuestionTypeID()).isEmpty() ? "" : String.valueOf(mQuestionItem.getQuestionTypeID())));
				// proficiencId is 0 until the proficiency spinner's listener fires. For example,
				// with no selection and a stored level of 2, this sends "2". After the user picks
				// the entry with id 5, it sends "5".
				_QuestionDetail.put("difficulty_level_id", 
						(String.valueOf(proficiencId).equals("0") ? mQuestionItem.getDifficultyLevelID()+"" : String.valueOf(proficiencId)));
				// Uses exactly the same value as difficulty_level_id above, drawn from the
				// proficiency spinner.
				_QuestionDetail.put("proficiency_level_id", 
						(String.valueOf(proficiencId).equals("0") ? mQuestionItem.getDifficultyLevelID()+"" : String.valueOf(proficiencId)));
				_QuestionDetail.put("correct_answer_feedback", 
						(eText_correct_feedback.getText().toString().isEmpty() ? "" : eText_correct_feedback.getText().toString() ));
				// The same fallback rule as above, using skillId and the stored learning skill id.
				_QuestionDetail.put("learning_skills_id", 
						(String.valueOf(skillId).equals("0") ? mQuestionItem.getLearningSkillsID()+"" : String.valueOf(skillId)));
				_QuestionDetail.put("wrong_answer_feedback", 
						(editWrongAnsFeedback.getText().toString().isEmpty() ? "" : editWrongAnsFeedback.getText().toString()));
				_QuestionDetail.put("general_feedback", 
						(edit_General_Feedback.getText().toString().isEmpty() ? "" : edit_General_Feedback.getText().toString()));
				_QuestionDetail.put("grade_level_id", "1");
				_QuestionDetail.put("question_parent_id", "0");
				_QuestionDetail.put("name", (title.isEmpty() ? "" : title));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The last child of the block is a RelativeLayout, and its own last child is the
			// LinearLayout that addItemChoices fills with choice rows.
			RelativeLayout row3 =(RelativeLayout) baseLayout.getChildAt(baseLayout.getChildCount() -1);
			LinearLayout choiceBaseLayout = (LinearLayout)row3.getChildAt(row3.getChildCount()-1);
			
			int cntCorrectAnswer = 0;
			// get first the total correct answer
			for(int j=0;j<choiceBaseLayout.getChildCount();j++){
				// This loop counts every row with text that is marked "100",
				// before any share is worked out.
				LinearLayout choiceLayout = (LinearLayout)choiceBaseLayout.getChildAt(j);
				// Choice rows follow the add order in addItemChoices: 0 is the answer EditText, 1
				// the check button, 2 the delete button and 3 the hidden score TextView.
				EditText editChoiceText = (EditText)choiceLayout.getChildAt(0);
				TextView editCorrectAnswer =(TextView)choiceLayout.getChildAt(3);
				String num = editCorrectAnswer.getText().toString();
				if(num.equals("100") && !editChoiceText.getText().toString().isEmpty()) cntCorrectAnswer++ ;
			}
			
			int ansPoints = 0;
			
			// Integer division splits 100 among the correct choices. For example, 3 correct rows
			// give 33 each (99 in total) and 2 give 50. With none, every choice gets 0, which also
			// avoids dividing by zero.
			if(cntCorrectAnswer > 0)
				ansPoints = 100/cntCorrectAnswer;
			else
				ansPoints = 0;
		
			// order_number counts only the rows that are kept. For example, rows "A", "", "C" are
			// sent as order 1 and 2.
			int displayCnt = 1;
			for(int k=0;k<choiceBaseLayout.getChildCount();k++){
				LinearLayout choiceLayout = (LinearLayout)choiceBaseLayout.getChildAt(k);
				EditText editChoices = (EditText)choiceLayout.getChildAt(0);
				// Skip choices without text
				String choices = editChoices.getText().toString();
				// Rows with no text are dropped from the payload and from the
				// correct count above.
				if(!choices.isEmpty()){
					
					String score = "0";
					TextView txtScore = (TextView)choiceLayout.getChildAt(3);
					String scoreValue = txtScore.getText().toString();
					
					// A row marked "100" sends its share (ansPoints) as is_correct, so with three
					// correct rows each sends "33", not "100".
					if(scoreValue.equals("100")) score = String.valueOf(ansPoints);
					
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					Log.d("test", "savePostGenerateQuestioins score :"+score);
					
			        try {
			        		JSONObject jObj = new JSONObject();
							jObj.put("text",choices);
							jObj.put("suggestive_feedback", "");
							jObj.put("order_number", String.valueOf(displayCnt));
							jObj.put("is_correct", score);
							
							_Choices.put(jObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					displayCnt ++; 
				}
			}
			
			
			// The wrapper is added even if the question or choice puts failed above. In that case
			// it carries whatever fields were set before the failure.
			try {
				JSONObject _obj = new JSONObject();
				_obj.put("subs", new JSONArray());
				_obj.put("tags", new JSONArray());
				_obj.put("choices", _Choices);
				_obj.put("question", _QuestionDetail);
				
				jArrayPostQuestion.put(_obj); 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		Log.d("test", "\n\n\njArrayPostQuestion : "+jArrayPostQuestion);
		
		// Connectivity is only checked after the payload has been built. mProfile and api are
		// created here if initializeData skipped them while offline.
		if(VibeConnectionUtility.isOnline(mcontext) == true){
			if(mProfile == null) mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
			if(api == null) api = new VsmartTestGuruAPI(mcontext, this);
			// Integer.parseInt throws NumberFormatException if the stored user id is not numeric.
			// Nothing in this method catches it.
			api.postQuestionUpdate(Integer.parseInt(mProfile.getUserID()), jArrayPostQuestion);
		}else{
			Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEditSave:
			savePostGenerateQuestioins();
			break;
		case R.id.btnEditCancel:
			((VSmartTestGuruActivity)mcontext).startFragment(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates the multiple-choice template and fills it from mQuestionItem and the given choices.
	 * It then adds it to choiceLayout, which is the container that savePostGenerateQuestioins
	 * reads. It relies on inflater, which initializeData sets only when online.
	 */
	private void addQuestion(ArrayList<VSmartTestGuruQuestionChoices> value){
		if(null == mQuestionItem) return;
		
		View v = inflater.inflate(R.layout.test_guru_multiple_choice_template, null);
		
		((TextView)v.findViewById(R.id.Title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((EditText)v.findViewById(R.id.edit_title)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)v.findViewById(R.id.points)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((EditText)v.findViewById(R.id.edit_points)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)v.findViewById(R.id.question)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((EditText)v.findViewById(R.id.edit_question_feedback)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)v.findViewById(R.id.choice)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)v.findViewById(R.id.txtAddChoice)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		((TextView)v.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mcontext));
		
		btnImageUpload = (Button)v.findViewById(R.id.btnImageUpload);
		btnImageUpload.setTypeface(VibeFont.getBoldTypeFace(mcontext));
		// The tag keeps the raw stored url, even the text "null", while the visible label below
		// shows "null" as blank.
		btnImageUpload.setTag(mQuestionItem.getImage_url());
		btnImageUpload.setText((mQuestionItem.getImage_url().equalsIgnoreCase("null") ? "" : mQuestionItem.getImage_url()));
		
		// image upload only for question types 1 and 3
		if(mQuestionItem.getQuestionTypeID() == 3 || mQuestionItem.getQuestionTypeID() == 1)
			btnImageUpload.setVisibility(View.VISIBLE);
		else
			btnImageUpload.setVisibility(View.GONE);
		
		btnImageUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openFile();
			}
		});
		
		final ImageButton btnDelete = (ImageButton)v.findViewById(R.id.btnDelete);
		// lAddChoices is the container that the add-choice link and each saved choice fill. The
		// save step finds it as the last child of the block's last child.
		final LinearLayout childlayout = (LinearLayout)v.findViewById(R.id.lAddChoices);
		((TextView)v.findViewById(R.id.txtTitle)).setText(mQuestionItem.getQuestionTypeName());
		((EditText)v.findViewById(R.id.edit_points)).setText(String.valueOf(mQuestionItem.getPoints()));
		((EditText)v.findViewById(R.id.edit_title)).setText(mQuestionItem.getName());
		((EditText)v.findViewById(R.id.edit_question_feedback)).setText(mQuestionItem.getQuestionText());
		
		// With value null, no saved choices are shown and the block starts with an empty choice
		// list.
		if(value != null)
		for(int  i=0; i< value.size();i++)
			addItemChoices(childlayout, value.get(i));
		
		((TextView)v.findViewById(R.id.txtAddChoice)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addItemChoices(childlayout, null);
			}
		});
		
		// Removes the whole inflated block from choiceLayout, so a deleted question block is left
		// out of the save payload entirely.
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout baseLayout = (LinearLayout)btnDelete.getParent();
				RelativeLayout baseLayout2 = (RelativeLayout)baseLayout.getParent();
				choiceLayout.removeView(baseLayout2);
			}
		});
		
		choiceLayout.addView(v);
	}
	
	/**
	 * Builds one horizontal choice row and appends it to tempLayout. An item fills it with its
	 * text and correctness. A null item gives a blank, unmarked row. The hidden txtScore holds the
	 * "100" or "0" flag that savePostGenerateQuestioins reads back at index 3.
	 */
	private void addItemChoices(final LinearLayout tempLayout,VSmartTestGuruQuestionChoices item){
		 // Zero width and height keep the score TextView in the row, where the save step reads it,
		 // without taking any space.
		 LinearLayout.LayoutParams hType = new LinearLayout.LayoutParams(0, 0);
		 LinearLayout.LayoutParams lpBtn1 = new LinearLayout.LayoutParams(40, 40);
		 lpBtn1.setMargins(5, 0, 5, 0);
		 LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT	,1.0f);
		 LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		 LinearLayout rootChoice = new LinearLayout(mcontext);
		 rootChoice.setLayoutParams(lp2);
		 rootChoice.setOrientation(LinearLayout.HORIZONTAL);
		 final TextView txtScore = new TextView(mcontext);
		 final ImageButton iBtnDelete = new ImageButton(mcontext);
		 final EditText editPossibleAns = new EditText(mcontext);
		 editPossibleAns.setTypeface(VibeFont.getBoldTypeFace(mcontext));
		 final ImageButton iBtnCheck = new ImageButton(mcontext);
		 
		 if(item != null){
			 txtScore.setVisibility(View.INVISIBLE);
			 // A stored score above 0, such as a share of 33, is marked as "100", otherwise "0".
			 // Any value above 0 shows the active icon.
			 txtScore.setText(item.getIsCorrect() > 0 ? "100" : "0");
			 editPossibleAns.setText(item.getText());
			 if( item.getIsCorrect() > 0)
				 iBtnCheck.setBackgroundResource(R.drawable.test_guru_check_icn_active);
			 else
				 iBtnCheck.setBackgroundResource(R.drawable.test_guru_check_icn);
		 }else{
			 // New rows start as "0", so the check toggle and the save count treat them as
			 // incorrect.
			 iBtnCheck.setBackgroundResource(R.drawable.test_guru_check_icn);
			 txtScore.setText("0");
		 }
		 
		 iBtnDelete.setBackgroundResource(R.drawable.test_guru_delete_icn);
		 
		 iBtnDelete.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 LinearLayout baseLayout = (LinearLayout)iBtnDelete.getParent();
				 // Removing the row also removes it from the correct-answer count and the order
				 // numbering at save time.
				 tempLayout.removeView(baseLayout);
			 }
		 });
		 
		 iBtnCheck.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 // The row is reached through the delete button's parent, which is the same
				 // rootChoice. Child 1 is this check button because of the addView order below.
				 LinearLayout baseLayout = (LinearLayout)iBtnDelete.getParent();
				 ImageButton ibtn = (ImageButton)baseLayout.getChildAt(1);
				 // Only "0" counts as unchecked. Any other text
				 // toggles to "0", and "0" toggles to "100".
				 if("0".equals(txtScore.getText().toString())){
					 txtScore.setText("100");
					 ibtn.setBackgroundResource(R.drawable.test_guru_check_icn_active);
				 }else{
					 ibtn.setBackgroundResource(R.drawable.test_guru_check_icn);
					 txtScore.setText("0");
				 }
			 }
		 });
		 
		 // This order fixes the child indices that the check handler and
		 // savePostGenerateQuestioins depend on. Reordering these calls breaks both.
		 rootChoice.addView(editPossibleAns,lpBtn);
		 rootChoice.addView(iBtnCheck,lpBtn1);
		 rootChoice.addView(iBtnDelete,lpBtn1);
		 rootChoice.addView(txtScore,hType);
		 tempLayout.addView(rootChoice);
	}

	@Override
	public void onAfterExecute(int reqcode) {
		switch (reqcode) {
		case VsmartTestGuruAPI.GET_QUESTION_DETAILS://GET QUESTION DETAILS
			// Builds the form from whatever value holds when this callback runs. The
			// GET_QUESTION_DETAILS branch of onHttpClientResponse is what sets it.
			addQuestion(value);
			break;
		case VsmartTestGuruAPI.POST_QUESTION_UPDATE://POST QUESTION
			// Closes the progress dialog that onBeforeExecute opened for the same request.
			VibeGUIUtility.hideProgressDialog(mcontext);
			VibeGUIUtility.showDialog(mcontext, getString(R.string.label_question_update), getString(R.string.label_question_update_success));
			break;
		}
	}

	@Override
	public void onBeforeExecute(int reqcode) {
		// Only the update post shows a progress dialog. The four lookup requests run without one.
		switch (reqcode) {
		case VsmartTestGuruAPI.POST_QUESTION_UPDATE://POST QUESTION
			VibeGUIUtility.showProgressDialog(mcontext, getString(R.string.label_question_updating));
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int reqcode, Exception e) {
		// Every request code, lookups and update alike, ends in the same toast with the exception
		// message.
		Toast.makeText(mcontext, e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHttpClientResponse(int reqcode, JSONObject result) {
		switch (reqcode) {
		case VsmartTestGuruAPI.GET_QUESTION_DIFFICULTY_LEVEL://GET PROFICIENCY LEVELS
			try {
				ArrayList<String> _list = new ArrayList<String>();
				// profLevelList has to be kept, because the spinner listener maps a selected
				// position back to an id through it. The label list and this list share the same
				// order.
				profLevelList = api.parseQuestionProfLevels(result);
				for(VSmartTestGuruQuestion item : profLevelList){
					_list.add(item.getValue());
				}
				populateProficiencyLevelSpinner(_list);
				// The stored level is matched by display name. indexOf returns -1 when the name is
				// missing from the list.
				spinProficiencyLevels.setSelection(_list.indexOf(mQuestionItem.getProficiencyLevelName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_LEARNING_SKILL://GET LEARNING SKILLS
			try {
				ArrayList<String> _list = new ArrayList<String>();
				learningSkillsList = api.parseQuestionLearnSkill(result);
				for(VSmartTestGuruQuestion item : learningSkillsList){
					_list.add(item.getValue());
				}
				populateKnowledgeSkillSpinner(_list);
				// As with proficiency, the stored skill is matched by display name, and
				// learningSkillsList keeps the position-to-id mapping.
				spinKnowledgeSkills.setSelection(_list.indexOf(mQuestionItem.getLearningSkillsName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case VsmartTestGuruAPI.GET_QUESTION_DETAILS://GET QUESTION DETAILS
			try {
				// A parse failure is only logged. value then keeps its earlier content, and
				// addQuestion still runs from onAfterExecute.
				value = api.parseQuestionDetails(result);
				
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorLog("onHttpClientResponse", e);
			}
			break;
		case VsmartTestGuruAPI.POST_QUESTION_UPDATE://POST QUESTION
			// Success is judged by a substring match on the whole reply text. Any other reply
			// stays on this screen with a toast.
			if(result.toString().contains("SUCCESS")){
				((VSmartTestGuruActivity)mcontext).startFragment(1);
			}else 
				Toast.makeText(mcontext, getString(R.string.label_failed_in_saving), Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	private void showErrorLog(String methodName,Exception e){
        Log.d("test", "ERROR :"+methodName+" "+e.getMessage());
        Log.d("test", "ERROR :"+methodName+" "+e.getMessage());
        Log.d("test", "ERROR :"+methodName+" "+e.getMessage());
	}
	
	/**
	 * These lists are filled by the lookup replies. The spinner listeners index into them by
	 * position, so they must stay aligned with the adapters.
	 */
	ArrayList<VSmartTestGuruQuestion> profLevelList;
	ArrayList<VSmartTestGuruQuestion> learningSkillsList;
	ArrayList<VSmartTestGuruQuestion> questionTypeList;
	
	private void populateProficiencyLevelSpinner(ArrayList<String> prof_levels){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mcontext,
					android.R.layout.simple_spinner_item, prof_levels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinProficiencyLevels.setAdapter(adapter);
		spinProficiencyLevels.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				proficiencId =  profLevelList.get(position).getId();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * These selected ids start at 0, which savePostGenerateQuestioins treats as "no selection" and
	 * replaces with the item's stored id.
	 */
	int skillId = 0;
	int questionTypeId = 0;
	int proficiencId = 0;
	
	private void populateKnowledgeSkillSpinner(ArrayList<String> knwlg_skills){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mcontext,
					android.R.layout.simple_spinner_item, knwlg_skills);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinKnowledgeSkills.setAdapter(adapter);
		spinKnowledgeSkills.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				skillId = learningSkillsList.get(position).getId();
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * A request code for the file picker, matched in onActivityResult.
	 */
	private static final int PICKFILE_RESULT_CODE = 1134;
	private String mFilePath = "";
	private File mImportFile = new File(mFilePath);
	/**
	 * Opens a picker for any content type. The result is handled in onActivityResult.
	 */
	protected void openFile() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("*/*");
		startActivityForResult(i, PICKFILE_RESULT_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TEST", "[LessonPlanAdd] onActivityResult "
				+ "requestCode: " + requestCode
				+ ", resultCode: " + resultCode
				+ ", data: " + data);
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick arrives with a result other than RESULT_OK and does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICKFILE_RESULT_CODE:
					Uri selectedUri = data.getData();
					// getPath can return null (no cursor) or "" (query failed). isFileExist
					// rejects both, so no upload starts.
					mFilePath = getPath(selectedUri);
					if(isFileExist(mFilePath)){
						btnImageUpload.setText(mFilePath.toString());
						mImportFile = new File(mFilePath.toString());
						Log.d("TEST", "mImportFile: " + mImportFile);
						// Empty files are not uploaded. The button already shows the path set
						// above, but its tag keeps the previous url.
						if (mImportFile.length() > 0) {
							ArrayList<Uploader> uploads = new ArrayList<Uploader>();
							uploads.add(new Uploader(mImportFile, "fileImage"));

							if (VibeConnectionUtility.isOnline(mcontext) == true) {
								// Uses the api and mProfile set in initializeData. The upload
								// callbacks come back to this fragment through IUploader.
								api.uploadImage(Integer.parseInt(mProfile.getUserID()), uploads, this);
							} else {
								Toast.makeText(mcontext, getString(R.string.label_pls_check_internet_connection), Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
			}
		}
	}
	
	private boolean isFileExist(String filePath){
		if (filePath != null && !filePath.isEmpty())
			return new File(filePath).exists();
		else
			return false;
	}
	
	/**
	 * Resolves a content Uri to a file path by reading the "_data" column of the first row. It
	 * returns null when the resolver gives no cursor and "" on any exception, such as a missing
	 * column.
	 */
	private String getPath(Uri uri) {
		Cursor cursor = null;
		try {
			String[] projection = { "_data" };
			cursor = getActivity().getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor == null)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow("_data");
			// moveToFirst's result is not checked. An empty cursor makes getString throw, which
			// ends in the catch and returns "".
			cursor.moveToFirst();
			String s = cursor.getString(column_index);
			cursor.close();
			return s;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return "";
		}
	}
	/**
	 * Filled by uploadResponse from the first record of a successful reply and read by
	 * onAfterUpload. Until then they hold "".
	 */
	String url="";
	String fileName="";
	@Override
	public void onBeforeUpload() {

	}

	@Override
	public void onUploadProgress(int progress) {
		// Each progress step asks VibeGUIUtility to show the dialog again with the new percentage.
		// uploadResponse hides it.
		VibeGUIUtility.showProgressDialog(mcontext, "Uploading image... " + progress + "%");
	}

	@Override
	public void onAfterUpload() {
		// Moves the uploaded url into the tag that savePostGenerateQuestioins sends as image_url.
		// If the reply did not succeed, this sets whatever values these fields still hold, "" at
		// first.
		btnImageUpload.setText(fileName);
		btnImageUpload.setTag(url);
	}

	@Override
	public void onErrorUpload(Exception e) {


	}
	@Override
	public void uploadResponse(String response) {
		Log.d("TEST", "[FragTestGuruEditQuestion] uploadResponse: " + response);
		VibeGUIUtility.hideProgressDialog(mcontext);
		// As with the question update, success is a substring check on the raw reply. The url and
		// name are then read from records[0].
		if(response.toString().contains("SUCCESS")){
			VibeGUIUtility.showDialog(mcontext, getString(R.string.label_image_upload), getString(R.string.label_image_success_upload));
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(response);
				JSONArray jsonarray = jObject.getJSONArray("records");
				JSONObject obj = jsonarray.getJSONObject(0);
				url = obj.getString("url");
				fileName = obj.getString("fileName");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			// A failed upload leaves url and fileName unchanged and shows the lesson-planner
			// failure message.
			VibeGUIUtility.showDialog(mcontext, "Lesson Planner", getString(R.string.label_lesson_fail_create));
		}
	}
}
