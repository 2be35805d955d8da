/*
 * Shows a read-only preview of one test question. onCreateView inflates the layout, then setupData
 * reads the question item from the fragment arguments and requests its details, and setupViews
 * fills the fields from that item and renders the question text in a WebView. The choices arrive
 * later through onHttpClientResponse, which parses them into questionChoices and has addChoice
 * build one row per choice. onBeforeExecute and onAfterExecute show and clear the host's loading
 * indicator around the details request. Profile info is hidden on creation and shown again in
 * onDestroy.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruQuestion;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionChoices;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Implements HttpClientInterface so that the API created in setupData reports back here, with each
 * callback told apart by its request code.
 */
public class TestGuruQuestionPreview extends VSmartModule implements HttpClientInterface {

	
public static String Tag = "fragTestGuruQuestionView_tag";
	
	public static final String KEY = "fragTestGuruQuestionView_key";
	private EditText tvProfLevel;
	private EditText tvKnowledgeSkill;
	private EditText tvGenFeedback;
	private EditText tvCorrectAnsFeedback;
	private EditText tvWrongAnsFeedback;
	private CheckBox chkPublishPublicity;
	private TextView tvQuestionType;
	private EditText tvTitle;
	private EditText tvPoints;
	private EditText tvQuestion;
	private LinearLayout choiceLayout;
	/**
	 * Both IDs come from the question item and are passed unchanged to the details request; they
	 * stay 0 when there are no arguments.
	 */
	private int questionID;
	private int teacherID;
	VSmartTestGuruQuestionList ql ;
	VsmartTestGuruAPI api;
	/**
	 * Rebuilt from scratch on each details response before the choice rows are added.
	 */
	ArrayList<VSmartTestGuruQuestionChoices> questionChoices;
	private ImageView imv;
	ArrayList<String> profLevels;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try{
			
			// The inherited view must be set before setupData and setupViews run, because
			// setupViews and the later addChoice call both look up children through it.
			view = inflater.inflate(R.layout.test_guru_frag_question_view, container, false);
			// Balanced by showProfileInfo in onDestroy.
			mHomeCallback.hideProfileInfo();
			
			// setupData must run first because setupViews reads ql, which only setupData assigns.
			setupData(savedInstanceState);
			setupViews();	
			
			
			return view;	
	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Reached only when a step above throws, so the host gets no view.
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		mHomeCallback.showProfileInfo();
		super.onDestroy();
	}
	@Override
	protected void setupData(Bundle savedInstanceState) {
		

		
		// The arguments are expected to hold a parcelable under "question_item"; setupViews reads
		// ql without a null check.
		if (getArguments() != null) {
			ql =  getArguments().getParcelable("question_item");
			questionID = ql.getId();
			teacherID = ql.getUserID();
		}
			
	
		
		
        
		// Passing this as the callback routes the request's start, end and result to the
		// HttpClientInterface methods below.
		api = new VsmartTestGuruAPI(this.mContext, this);
		
		api.getQuestionDetails(teacherID, questionID);
		
		
	}


	@Override
	protected void setupViews() {
		
	
		((TextView)view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(mContext));	
		((TextView)view.findViewById(R.id.txtProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtLearningSkills)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.txtGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.correctAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.wrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));	
		((TextView)view.findViewById(R.id.tvPublishPublicity)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvProfLevel)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvKnowledgeSkill)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvGenFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvCorrectAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvWrongAnsFeedback)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvQuestionType)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvTitle)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvPoints)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvQuestion)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvChoices)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvTitle1)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvPoints1)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView)view.findViewById(R.id.tvQuestion1)).setTypeface(VibeFont.getBoldTypeFace(mContext));

		
		// These views come from the layout inflated in onCreateView, so their types must match the
		// layout for the casts to succeed.
		tvProfLevel = (EditText) view.findViewById(R.id.tvProfLevel);
		tvKnowledgeSkill = (EditText) view.findViewById(R.id.tvKnowledgeSkill);
		tvGenFeedback = (EditText) view.findViewById(R.id.tvGenFeedback);
		tvCorrectAnsFeedback = (EditText) view.findViewById(R.id.tvCorrectAnsFeedback);
		tvWrongAnsFeedback = (EditText) view.findViewById(R.id.tvWrongAnsFeedback);
		chkPublishPublicity = (CheckBox) view.findViewById(R.id.chkPublishPublicity);
		tvQuestionType = (TextView) view.findViewById(R.id.tvQuestionType);
		tvTitle = (EditText) view.findViewById(R.id.tvTitle);
		tvPoints = (EditText) view.findViewById(R.id.tvPoints);
		tvQuestion = (EditText) view.findViewById(R.id.tvQuestion);
		imv = (ImageView) view.findViewById(R.id.imv);
		choiceLayout = (LinearLayout) view.findViewById(R.id.choiceLayout);
		
		
        // tvQuestion is bound but never filled here; the question text is shown in the WebView
        // instead.
        tvProfLevel.setText(ql.getProficiencyLevelName());
        tvKnowledgeSkill.setText(ql.getLearningSkillsName());
        tvGenFeedback.setText(ql.getGeneralFeedback());
        tvCorrectAnsFeedback.setText(ql.getCorrectAnswerFeedback());
        tvWrongAnsFeedback.setText(ql.getWrongAnswerFeedback());
        chkPublishPublicity.setChecked(ql.isPublic());
        tvQuestionType.setText(ql.getQuestionTypeName());
        tvTitle.setText(ql.getName());
        // String.valueOf is needed because setText(int) would treat the points as a string
        // resource ID.
        tvPoints.setText(String.valueOf(ql.getPoints()));
        
        WebView webView = (WebView) view.findViewById(R.id.question_preview_web_question);
        String mimeType = "text/html";
        String encoding = "UTF-8";

        // The question text goes into the body unescaped, so any markup it contains is rendered.
        // The prolog declares UTF-8 to match the encoding passed to loadDataWithBaseURL.
        String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body>" + ql.getQuestionText() + "</body></html>";

        // With a null base URL, relative links or images in the question text have no base to
        // resolve against.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        
        // An empty path hides the image. Otherwise the relative path is joined to the domain base
        // with a slash, so "img/q.png" becomes the base followed by "/img/q.png", and Picasso
        // loads it into imv asynchronously.
        if(ql.getImage_url().equals("")){
        	imv.setVisibility(View.GONE);
        }else{
        	imv.setVisibility(View.VISIBLE);
        	String imageurl = VibeConstants.getDomainBaseURL(mContext) +"/"+ ql.getImage_url();
        	Picasso.with(mContext).load(imageurl).into(imv);       	
        }
        
	}
	

	/**
	 * Only position 0 maps to a fragment; any other value leaves fragment and Tag null.
	 */
	public void startFragment(int mposition){
	    FragTestGuruQuestion fragment = null;
	    String Tag = null;
	    switch (mposition)
	    {
	    	case 0:
	            fragment = new FragTestGuruQuestion();
	            Tag = FragTestGuruQuestion.Tag;
	            break;
	    }
	
		    // Requires mContext to be a VSmartTestGuruActivity, otherwise the cast throws.
		    FragmentManager fm = ((VSmartTestGuruActivity) this.mContext).getSupportFragmentManager();
		    // Popping first makes the new fragment take the place of the top back stack entry
		    // instead of stacking on top of it.
		    fm.popBackStack();
		    fm.beginTransaction().replace(R.id.layout_renderer, fragment, Tag).addToBackStack(Tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	
	/**
	 * Appends rows and never clears choiceLayout, so each call adds another full set of choice
	 * rows.
	 */
	private void addChoice(){
		LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.choiceLayout);
		for(VSmartTestGuruQuestionChoices c: questionChoices){
			EditText lblChoiceC = new EditText(mContext);
			lblChoiceC.setTypeface(VibeFont.getBoldTypeFace(mContext));
			ImageButton imgBtn = new ImageButton(mContext);
			lblChoiceC.setText(c.getText());
			lblChoiceC.setTextColor(Color.parseColor("#838383"));
			// Not clickable and not focusable, so the choice text cannot be edited in the preview.
			lblChoiceC.setClickable(false);
			lblChoiceC.setFocusable(false);
				
				// An isCorrect of 0 gets the inactive check icon, and any other value gets the
				// active one.
				if (c.getIsCorrect() == 0){
					imgBtn.setBackgroundResource(R.drawable.test_guru_check_icn);
				}		
				else{
					imgBtn.setBackgroundResource(R.drawable.test_guru_check_icn_active);
				}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			// The icon is fixed at 40 by 40 pixels with 5 pixels of side margin.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(40, 40);
			lp2.setMargins(5, 0, 5, 0);
		// Weight 1.0 makes the text fill the row width left over after the icon.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout mlayout = new LinearLayout(mContext);
			mlayout.setLayoutParams(lp3);
			mlayout.setOrientation(LinearLayout.HORIZONTAL);
			mlayout.addView(lblChoiceC, lp1);
			mlayout.addView(imgBtn, lp2);
			mLinearLayout.addView(mlayout);
		
		}

		
	}

	@Override
	public void onAfterExecute(int requestCode) {
		// Only the details request clears the loading indicator; other request codes are ignored.
		if(requestCode==VsmartTestGuruAPI.GET_QUESTION_DETAILS){
			mHomeCallback.onLoadingFinished();
		}
		
	}


	@Override
	public void onBeforeExecute(int requestCode) {
		// Pairs with onAfterExecute so that the indicator shown here is cleared for the same
		// request code.
		if(requestCode==VsmartTestGuruAPI.GET_QUESTION_DETAILS){
			mHomeCallback.onLoadingStart();
		}
		
	}


	/**
	 * Errors are dropped, so no choice rows are built and questionChoices keeps its previous
	 * value.
	 */
	@Override
	public void onHttpClientErrorException(int requestCode, Exception e) {
		
		
	}



	@Override
	public void onHttpClientResponse(int requestcode, JSONObject data) {
		
		if(requestcode==VsmartTestGuruAPI.GET_QUESTION_DETAILS){
			try {
				// The parsed choices are copied into a fresh list before the rows are built, so
				// addChoice iterates only this response's choices.
				questionChoices = new ArrayList<VSmartTestGuruQuestionChoices>();
			for(VSmartTestGuruQuestionChoices vsmChoices:api.parseQuestionDetails(data))
				questionChoices.add(vsmChoices);
			
			addChoice();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
}
