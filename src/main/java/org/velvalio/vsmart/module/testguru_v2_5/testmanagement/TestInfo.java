/*
 * Shows one test for review. The fragment reads the quiz id and name from its arguments, sets up a
 * header whose back button returns and whose forward button opens TestComment, then requests the
 * test info. When the response reaches apiInterface, the parsed test is rendered by
 * QuestionAdapter as question WebViews, image grids and read-only answer widgets, and
 * setupFooterButtons decides which approval buttons appear. Approve or disapprove clicks go
 * through a confirmation dialog to postApproveTest, and a successful reply triggers a fresh info
 * request that rebuilds the list.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.course_v2_5.CourseImagePreviewDialog;
import org.velvalio.vsmart.module.testguru_v2_5.VsmartTestGuruAPI;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;
import org.velvalio.vsmart.view.EditText;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Holds two API helpers that both report back through the same apiInterface. It is also the click
 * listener for the approve and disapprove footer buttons.
 */
public class TestInfo extends VSmartModule implements View.OnClickListener {
	private static final String TAG = "TestInfo";
	
	/**
	 * Set only from the GET_TEST_INFO response and null until then; QuestionAdapter and
	 * setupFooterButtons both read it.
	 */
	private TestModel test;
	private TestManagementAPI testManagementApi;
	private VsmartTestGuruAPI api;
	private QuestionAdapter questionAdapter;
	
	/**
	 * Copied from the "quizId" argument in setupViews and reused for the info request, the comment
	 * screen and approval posts.
	 */
	private int quizId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView ***");
		
		// setupViews must run before setupData because it copies quizId from the arguments, and
		// setupData sends quizId in the info request. Any exception, such as missing arguments, is
		// logged and null is returned, so no view is shown.
		try {
			view = inflater.inflate(R.layout.test_guruv2_test_mgmt_test_info, container, false);
			setupViews();
			setupData(savedInstanceState);
			return view;
		}
		catch (Exception e) {
			Log.d("TEST", "TestManagement onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		// api must exist before the request because the response handler calls
		// api.parseTestInfoV2. testManagementApi is used only after a footer button click, and the
		// buttons get their listeners only once a response has been handled.
		api = new VsmartTestGuruAPI(mContext, apiInterface);
		// Asks for page 1 with an empty last argument; the result is handled in apiInterface under
		// GET_TEST_INFO.
		api.getTestInfoV2(quizId, mProfilePreference.getPaginationSettings(), 1, "");
		testManagementApi = new TestManagementAPI(mContext, apiInterface);
	}
	
	@Override
	protected void setupViews() {

		// getArguments returns null when no arguments were set; the exception that follows is
		// caught in onCreateView.
		Bundle bundle = getArguments();
		this.quizId = bundle.getInt("quizId");
		String name = bundle.getString("quizName");
		
		LinearLayout headerParent = (LinearLayout)view.findViewById(R.id.header_parent);
		headerParent.setBackgroundColor(getResources().getColor(R.color.grey_header_bg));
		
		TextView headerTitle = (TextView)view.findViewById(R.id.header_title);
		headerTitle.setText(name);
		headerTitle.setTextSize(17f);
		
		Button back = (Button)view.findViewById(R.id.header_back);
		back.setText(mContext.getString(R.string.label_test_management));
		back.setVisibility(View.VISIBLE);
		back.setTextSize(13f);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});
		
		Button forward = (Button)view.findViewById(R.id.header_forward);
		forward.setText(mContext.getString(R.string.button_comment));
		forward.setTextSize(13f);
		forward.setVisibility(View.VISIBLE);
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment screen gets only the quiz id, under the same "quizId" key this
				// screen reads.
				TestComment comment = new TestComment();
				Bundle bundle = new Bundle();
				bundle.putInt("quizId", quizId);
				comment.setArguments(bundle);
				startNewFragment(comment);
			}
		});
	}
	
	/**
	 * Chooses the footer buttons from the test's approve status, so test must be non-null when
	 * this is called.
	 */
	private void setupFooterButtons() {
		LinearLayout footerParent = (LinearLayout)view.findViewById(R.id.llFooter);
		Button btnApprove = (Button)view.findViewById(R.id.btnApprove);
		Button btnDisapprove = (Button)view.findViewById(R.id.btnDisapprove);
		
		// Below Lollipop the buttons get an explicit text size and solid background colors; on
		// newer versions the layout's values are kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			btnApprove.setTextSize(14f);
			btnDisapprove.setTextSize(14f);
			
			btnApprove.setBackgroundColor(mContext.getResources().getColor(R.color.green_approved));
			btnDisapprove.setBackgroundColor(mContext.getResources().getColor(R.color.red_disapproved));
		}
		
		// Status 0 shows both buttons, but only to users other than the test's owner. Status 1
		// hides the footer, and status 2 shows approve only. Any other value leaves the footer as
		// the layout defined it. For example, with status 0, test user 12 and profile id "12",
		// everything is hidden.
		switch(test.getApproveStatus()) {
		case 0:
			// parseInt throws on a non-numeric profile id. The catch in the response handler takes
			// the exception, and the footer is left unchanged.
			if (test.getUserId() != Integer.parseInt(mProfilePreference.getUserID())) {
				footerParent.setVisibility(View.VISIBLE);
				btnApprove.setVisibility(View.VISIBLE);
				btnDisapprove.setVisibility(View.VISIBLE);
				
				btnApprove.setOnClickListener(this);
				btnDisapprove.setOnClickListener(this);
			}
			else {
				footerParent.setVisibility(View.GONE);
				btnApprove.setVisibility(View.GONE);
				btnDisapprove.setVisibility(View.GONE);
			}
			break;
		case 1:
			footerParent.setVisibility(View.GONE);
			btnApprove.setVisibility(View.GONE);
			btnDisapprove.setVisibility(View.GONE);
			break;
		case 2:
			footerParent.setVisibility(View.VISIBLE);
			btnDisapprove.setVisibility(View.GONE);
			btnApprove.setVisibility(View.VISIBLE);
			btnApprove.setOnClickListener(this);
			break;
		}
	}
	
	// request ids: 23 = test info, 6003 = approve test
	private HttpClientInterface apiInterface = new HttpClientInterface() {
		
		@Override
		public void onHttpClientResponse(int requestId, JSONObject response) {
			switch(requestId) {
			case VsmartTestGuruAPI.GET_TEST_INFO:
				try {
					// Each info response replaces test and builds a new adapter, including the
					// response requested after an approval.
					test = api.parseTestInfoV2(response);
					
					// The adapter constructor reads test at once, so it relies on the parse above
					// having set the field.
					questionAdapter = new QuestionAdapter();
					
					if(test != null) {
						setupFooterButtons();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case TestManagementAPI.POST_APPROVE_TEST:
				try {
					Log.d(TAG, "onHttpClientResponse POST_APPROVE_TEST : " + response);
					
					// Only a "success" status in _meta leads to a refresh. Other statuses are
					// ignored without a message, and missing keys raise a JSONException that is
					// caught below.
					if (response.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
						JSONObject obj = response.getJSONObject("records");
						
						String message = "";
						if (!obj.isNull("message")) {
							message = obj.getString("message");
						}
						
						VibeGUIUtility.showToast(mContext, "Done processing test approval requests.");
						// Requesting the info again brings the new approve status, so
						// setupFooterButtons hides or swaps the buttons to match it.
						api.getTestInfoV2(quizId, mProfilePreference.getPaginationSettings(), 1, "");
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			
			}
		}

		@Override
		public void onHttpClientErrorException(int requestId, Exception exception) {
			
			switch(requestId) {
			case VsmartTestGuruAPI.GET_TEST_INFO:
				mHomeCallback.onProgressFinished();
				break;

			case TestManagementAPI.POST_APPROVE_TEST:
				// Shows the exception's own message and closes the progress dialog opened in
				// onBeforeExecute for the approval post.
				VibeGUIUtility.showToast(mContext, exception.getMessage());
				VibeGUIUtility.hideProgressDialog(mContext);
				break;
			}
		}
		
		@Override
		public void onBeforeExecute(int requestId) {
			
			// Info loads use the home callback's progress indicator, while approval posts use a
			// modal progress dialog. Each is ended in onAfterExecute, and also in
			// onHttpClientErrorException.
			switch(requestId) {
			case VsmartTestGuruAPI.GET_TEST_INFO:
				mHomeCallback.onProgressStart(mContext.getString(R.string.status_loading));
				break;

			case TestManagementAPI.POST_APPROVE_TEST:
				VibeGUIUtility.showProgressDialog(mContext, getString(R.string.status_loading));
				break;
			}
		}
		
		@Override
		public void onAfterExecute(int requestId) {
			
			switch(requestId) {
			case VsmartTestGuruAPI.GET_TEST_INFO:
				mHomeCallback.onProgressFinished();
				break;

			case TestManagementAPI.POST_APPROVE_TEST:
				VibeGUIUtility.hideProgressDialog(mContext);
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Status 1 means approve and 2 means disapprove; these values are passed on to
		// postApproveTest.
		switch(v.getId()) {
		case R.id.btnApprove:
			showApprovalDialog(1);
			break;
		case R.id.btnDisapprove:
			showApprovalDialog(2);
			break;
		}
	}
	
	/**
	 * Nothing is sent until the user confirms with "Yes"; "No" only closes the dialog.
	 */
	private void showApprovalDialog(final int status) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
		builderSingle.setCancelable(true);
		
		builderSingle.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				testManagementApi.postApproveTest(quizId, status, mProfilePreference.getUserID());
			}
		});
		
		builderSingle.setNegativeButton(mContext.getString(R.string.button_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		String message = "";
		String title = "";
		// Any status other than 1 gets the disapprove wording.
		if (status == 1) {
			message += "Are you sure you want to approve this test?";
			title += "Approve Test";
		}
		else {
			message += "Are you sure you want to disapprove this test?";
			title += "Disapprove Test";
		}
		
		builderSingle.setMessage(message);
		builderSingle.setTitle(title);
		builderSingle.show();
	}
	
	/**
	 * Renders every question of test into layoutQuestions as read-only views. mIndex and
	 * imagePreviewDialog are shared between the click handlers and the two preview listeners, so a
	 * listener knows which question's list the open dialog belongs to.
	 */
	private class QuestionAdapter {
		private LinearLayout layout;
		private ArrayList<QuestionModel> questions;
		private int mIndex = 0;
		
		//image preview
		private CourseImagePreviewDialog imagePreviewDialog;
		
		QuestionAdapter() {
			layout = (LinearLayout)view.findViewById(R.id.layoutQuestions);
			// Clearing first keeps a rebuild after an approval from stacking a second copy of the
			// questions under the first.
			layout.removeAllViews();
			questions = test.getQuestions();
			setupUI();
		}
		
		void setupUI() {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each item is inflated without a parent and added to layout only at the end of its
			// iteration, after its text, images and answers are attached.
			for (int i = 0; i < questions.size(); i++) {			
				View questionItem = inflater.inflate(R.layout.testguruv2_test_mgmt_qstn_item, null);
				
				QuestionModel question = questions.get(i);
				
				TextView tvNumber = (TextView)questionItem.findViewById(R.id.tvNumber);
				tvNumber.setText((i+1)+".");
				
				LinearLayout layoutQuestion = (LinearLayout)questionItem.findViewById(R.id.layoutQuestion);
				String questionWebViewText = question.getQuestionText();
				// Fill-in-the-blank answers are shown inline. The answers are joined with "/" and
				// put in place of the first "-blank-" marker, so answers "cat" and "kitten" become
				// a span holding "cat/kitten". With no answers, a grey underline replaces the
				// marker instead.
				if(question.getQuestionType().isFillInTheBlanks()) {
        			String userAnswer = "";
            		// The cast assumes every fill-in-the-blank question is a
            		// QuestionIdentification.
            		IdentificationAnswer mans = ((QuestionIdentification)question).getAnswers();
            		if(mans.getAnswer().size() > 0)
            			userAnswer += mans.getAnswer().get(0);
            		for(int x = 1; x<mans.getAnswer().size(); x++) {
            			userAnswer += "/" + mans.getAnswer().get(x);
            		}
            		if(!userAnswer.isEmpty()) {
						// quoteReplacement keeps a "$" or "\" in an answer from being read by
						// replaceFirst as a group reference or escape.
						questionWebViewText = questionWebViewText.replaceFirst("-blank-", Matcher.quoteReplacement("<span id='answerSpan'>"+userAnswer+"</span>"));
        			}
        			else
            			questionWebViewText = questionWebViewText.replaceFirst("-blank-", "<span style=\"color:#616161;font-weight:bold;\">__________</span>");
        		}
        		final WebView questionWebView = new WebView(mContext);
        		// Software rendering and a transparent background let the WebView sit over the
        		// item's own background.
        		questionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        		questionWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        		// The #answerSpan rule styles the span inserted above, and the body font is loaded
        		// from the app's assets folder.
        		String htmlDataFontFormatted = "<html><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/roboto_medium.ttf\")}body {font-family: MyFont;font-size: 100%;text-align: justify;} input {border: 0; text-align: center; outline: none; background: transparent; border-bottom: 2px solid black; width: auto;} #answerSpan { display: inline-block; padding: 2px 15px; color:#22ACE6;font-weight:bold;border-bottom: 2px solid #616161;background: transparent;}</style><body>" + questionWebViewText +"</body></html>";
        		questionWebView.loadDataWithBaseURL(null, htmlDataFontFormatted, "text/html", "utf-8", null);
        		layoutQuestion.addView(questionWebView);
				
				//add image
				int width=((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	        	int maxWidth=((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	        	
	        	// width holds the display height and maxWidth the display width; the cap below
	        	// makes width the smaller of the two.
	        	if(question.getQuestionImages().size() > 0)
	        	{
	        		if(width>maxWidth)
	        			width=maxWidth;
	        		
	        		int sizeOfList = question.getQuestionImages().size();  
	        		int gridWidth;
	        		int cellWidth;
	            	// Each case sets cellWidth, the per-image cell width, and gridWidth, the width of the
	            	// whole grid. For a 1080x1920 screen, width is 1080. One image gives cellWidth=216
	            	// and gridWidth=216. Two images give 540/2=270 and 540. Three give 360/2=180
	            	// and 540. Four or more give 216-54=162 per cell and 162*4=648 for four
	            	// columns.
	            	switch (sizeOfList) {
	            	case 1 :
	            		cellWidth = (int)(width-(width * 0.8));
	            		gridWidth = cellWidth * sizeOfList;
	                   break; 
	                case 2 : 
	            		gridWidth=maxWidth / sizeOfList;
	            		cellWidth = gridWidth - (gridWidth/2);
	            		gridWidth = cellWidth * sizeOfList;
	                   break; 
	               case 3 : 
	               		gridWidth=maxWidth / sizeOfList;
	            		cellWidth = gridWidth - (gridWidth/2);
	            		gridWidth = cellWidth * sizeOfList;
	                   break;
	               default:
	            		gridWidth=maxWidth / 5;
	            		cellWidth = gridWidth - (gridWidth/4);
	            		gridWidth = cellWidth * 4;
	               
	           } 
	            

	            int gridGravity = Gravity.CENTER;
	            	
            	// The grid gets exactly gridWidth and is centered, so a small image set does not
            	// stretch across the whole row.
            	LayoutParams layoutParamsEqToGrid= new LinearLayout.LayoutParams(gridWidth, LayoutParams.WRAP_CONTENT);
            	layoutParamsEqToGrid.gravity = gridGravity;
	        		
	
	        		final QuestionImagePreviewAdapter adapter = new QuestionImagePreviewAdapter(mContext, question.getQuestionImages(), cellWidth);
	                final GridView grid = new GridView(mContext);
	                grid.setHorizontalSpacing(10);
	                grid.setVerticalSpacing(10);
	                grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	                grid.setGravity(Gravity.CENTER);
	                // More than three images use four fixed columns, which matches gridWidth = cellWidth
	                // * 4 above. Fewer images let the grid fit as many columns as the width
	                // allows.
	                grid.setNumColumns(sizeOfList > 3 ? 4 : GridView.AUTO_FIT);
	                // Column width is the cell width less 30, so a cellWidth of 162 gives columns
	                // of 132.
	                grid.setColumnWidth(cellWidth-10-20);
	                grid.setLayoutParams(layoutParamsEqToGrid);
	                grid.setAdapter(adapter);
	                
	                
	                // The loop variable i changes on each pass, so the question index is stored on
	                // the grid for the click handler to read back.
	                grid.setTag(Integer.valueOf(i));
	                
	                //for preview
	                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            		
	            		@Override
	            		public void onItemClick(AdapterView<?> parent, View view,
	            				int position, long id) {
	            			int index = (Integer)grid.getTag();
	            			
	            			mIndex = index;
	            			
	            			// position is the tapped image within this question;
	            			// questionImageListener later uses mIndex to fetch the other images of
	            			// the same question.
	            			imagePreviewDialog = new CourseImagePreviewDialog(mContext, questionImageListener, position, questions.get(mIndex).getQuestionImages().size(), questions.get(mIndex).getQuestionImages().get(position).getValue());
	            			imagePreviewDialog.showDialog();
	            		}
	            	});

	                
	                layoutQuestion.addView(grid);
	        	}
	        	
	            LinearLayout parent = (LinearLayout)questionItem.findViewById(R.id.layoutChoices);
	        	
	            // Multiple-choice questions get a radio list. Other types, except
	            // fill-in-the-blank, get a read-only text box that holds the joined answers for
	            // identification and the hint text otherwise. Fill-in-the-blank gets no box
	            // because its answer is already shown inline.
	            if (question instanceof QuestionWithChoices) {
	            	QuestionWithChoices questionWithChoices = (QuestionWithChoices)question;
	        		addRadioGroup(questionWithChoices, parent, i);
	        	}
	            else {
	            	if (question.getQuestionType().isFillInTheBlanks() == false) {
						if (question.getQuestionType().isIdentification() == true) {
							String userAnswer = "";
							IdentificationAnswer mans = ((QuestionIdentification)question).getAnswers();
	            		if(mans.getAnswer().size() > 0)
	            			userAnswer += mans.getAnswer().get(0);
	            		for(int x = 1; x<mans.getAnswer().size(); x++) {
	            			userAnswer += "/" + mans.getAnswer().get(x);
	            		}
	            		
	        			addTextBox(parent,userAnswer);
						}
						else {
							addTextBox(parent);
						}
						
	            	}
	            }
	            
				layout.addView(questionItem);
			}
		}
		
		/**
		 * Height is a tenth of the display height, such as 192 pixels on a display 1920 pixels
		 * high. The box is disabled and unfocusable, so it only displays the answer.
		 */
		private void addTextBox(LinearLayout parent, String answer) {
			
			int width=((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			
			// Uses the app's own EditText class, unlike the plain android.widget.EditText in the
			// other overload.
			EditText editText = new EditText(mContext);
			
			editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width * 0.1)));
			editText.setBackground(mContext.getResources().getDrawable(R.drawable.bg_transparent_with_black_border2));

			editText.setGravity(Gravity.TOP);
			
			editText.setText(answer);
			editText.setHint(mContext.getResources().getString(R.string.hint_answer));
			editText.setEnabled(false);
			editText.setFocusable(false);
	        
	        
	        editText.setHintTextColor(mContext.getResources().getColor(R.color.grey600));
	        editText.setTextColor(mContext.getResources().getColor(R.color.grey600));
			
			parent.addView(editText);
		}
		
		/**
		 * Uses the same height rule as the overload above, but sets the hint string as the text
		 * itself, so the box reads as an empty answer slot.
		 */
		private void addTextBox(LinearLayout parent) {
			
			int width=((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			
			android.widget.EditText editText = new android.widget.EditText(mContext);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width * 0.1));
			params.gravity = Gravity.CENTER;
			params.setMargins(10, 0, 10, 10);
			
			editText.setLayoutParams(params);
			editText.setPadding(5, 5, 5, 5);
			editText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
			editText.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
			editText.setGravity(Gravity.TOP);
			editText.setText(mContext.getResources().getString(R.string.hint_answer));
			editText.setTextSize(15f);
			editText.setEnabled(false);
			editText.setFocusable(false);
			

			parent.addView(editText);
		}
		
		/**
		 * index2 is the question's position in questions. It is stored on each choice image so the
		 * image's click handler can find the right question. A null choice list adds nothing.
		 */
		private void addRadioGroup(QuestionWithChoices question, LinearLayout parent, final int index2) {
			final int mindex = index2;
			ArrayList<TestGuruQuestionChoice> choices = question.getQuestionChoices();
			if (choices == null)
				return;
			
			LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 20, 20);
			
			final RadioButton[] rb = new RadioButton[choices.size()];
		    // The RadioButtons are wrapped in LinearLayouts rather than added as direct children,
		    // so the group does not keep just one button checked. Every choice marked correct
		    // shows as checked.
		    RadioGroup rg = new RadioGroup(mContext); //create the RadioGroup
		    rg.removeAllViews();
		    rg.setOrientation(RadioGroup.VERTICAL);
		    rg.setLayoutParams(layoutParams);
		    for(int i=0; i<choices.size(); i++){
		    	
		    	LinearLayout linearImageLayout = new LinearLayout(mContext);
		    	linearImageLayout.setOrientation(LinearLayout.HORIZONTAL);
		    	
		    	LayoutParams choiceLayoutRB = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        
		        rb[i]  = new RadioButton(mContext);
		        rb[i].setLayoutParams(choiceLayoutRB);
		        rb[i].setPadding(0, 5, 0, 5);
		        rb[i].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
		        rb[i].setGravity(Gravity.CENTER_VERTICAL);
		        // The buttons are disabled so the correct-answer marks cannot be changed by
		        // tapping.
		        rb[i].setEnabled(false);

		        // Any non-zero getIsCorrect counts as correct.
		        if (choices.get(i).getIsCorrect() != 0) {
					rb[i].setChecked(true);
				}else{
					rb[i].setChecked(false);
				}
		        
		        linearImageLayout.addView(rb[i]);
		        
		        LayoutParams layoutparamsChoice = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutparamsChoice.weight = 1.0f;
				LinearLayout linearChoice = new LinearLayout(mContext);
				linearChoice.setLayoutParams(layoutparamsChoice);
				linearChoice.setGravity(Gravity.CENTER_VERTICAL);
				linearChoice.setOrientation(LinearLayout.VERTICAL);
				
				
				LayoutParams linearParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearParam2.setMargins(5, 0, 5, 0);
				linearParam2.weight = 1f;
				
				WebView tvChoiceText = new WebView(mContext);
				tvChoiceText.setLayoutParams(linearParam2);
				tvChoiceText.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
				tvChoiceText.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				tvChoiceText.setMinimumWidth(200);

				String choiceText = "";
				choiceText += choices.get(i).getText();
			
				// Choice text is shown as bare HTML, without the font and styles used for the
				// question text.
				tvChoiceText.loadDataWithBaseURL(null, "<html><body>" + choiceText +"</body></html>", "text/html", "utf-8", null);
				
				
				linearChoice.addView(tvChoiceText);
				
				if(choices.get(i).getChoiceImageURL() != null && !choices.get(i).getChoiceImageURL().isEmpty())
				{
					LayoutParams tvChoicesLayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvChoicesLayoutParams.setMargins(5, 0, 10, 5);
					
					ImageView ivChoice = new ImageView(mContext);
					ivChoice.setLayoutParams(tvChoicesLayoutParams);

					String imagePath = choices.get(i).getChoiceImageURL();

					// A path that exists on the device is loaded from disk, with a fallback
					// drawable on error. Any other path is treated as relative to the domain base
					// URL, so "img/a.png" becomes the base URL plus "/img/a.png". resize(0, 70)
					// scales the image to 70 pixels high and keeps its aspect ratio.
					File fileImage = new File(imagePath);
					if(fileImage.exists()) {
						Picasso.with(mContext).load(fileImage).error(R.drawable.ic_no_image).resize(0, 70).into(ivChoice);
					} else {
						String urlChoiceImage = VibeConstants.getDomainBaseURL(mContext) + "/" + choices.get(i).getChoiceImageURL();
						Picasso.with(mContext).load(urlChoiceImage).resize(0, 70).into(ivChoice);
					}
					
					ivChoice.setTag(Integer.valueOf(mindex));

					// i2 fixes the choice position for the listener, which passes it to the dialog
					// as the starting index.
					final int i2 = i;
					ivChoice.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int index = (Integer)v.getTag();
							
							mIndex = index;
							
							imagePreviewDialog = new CourseImagePreviewDialog(mContext, choiceImageListener, i2, ((QuestionWithChoices)questions.get(index)).getQuestionChoices().size(), ((QuestionWithChoices)questions.get(index)).getQuestionChoices().get(i2).getChoiceImageURL());
	            			imagePreviewDialog.showDialog();
						}
					});
					
					linearChoice.addView(ivChoice);
				}
				
				linearImageLayout.addView(linearChoice);
				
				rg.addView(linearImageLayout);
		    }
		    
		    parent.addView(rg);
		}
		
		/**
		 * Walks through the choices of the question at mIndex as the dialog's index changes.
		 */
		private CourseImagePreviewDialog.ImagePreviewListener choiceImageListener = new CourseImagePreviewDialog.ImagePreviewListener() {
			
			@Override
			public void onImageChanged() {
				// If the choice at the dialog's current position has a missing or empty image URL,
				// navigation is disabled instead of loading an image.
				if(((QuestionWithChoices)questions.get(mIndex)).getQuestionChoices().get(imagePreviewDialog.getIndex()).getChoiceImageURL() == null || ((QuestionWithChoices)questions.get(mIndex)).getQuestionChoices().get(imagePreviewDialog.getIndex()).getChoiceImageURL().isEmpty()) {
					imagePreviewDialog.disableNavButton();
				} 
				else {
					imagePreviewDialog.setImageUrl(((QuestionWithChoices)questions.get(mIndex)).getQuestionChoices().get(imagePreviewDialog.getIndex()).getChoiceImageURL());
				}							
			}
		};
		
		/**
		 * Reads the image at the dialog's index with no range check, so the index must stay within
		 * the question's image list.
		 */
		private CourseImagePreviewDialog.ImagePreviewListener questionImageListener = new CourseImagePreviewDialog.ImagePreviewListener() {
			
			@Override
			public void onImageChanged() {
				imagePreviewDialog.setImageUrl(questions.get(mIndex).getQuestionImages().get(imagePreviewDialog.getIndex()).getValue());								
			}
		};
	}
}
