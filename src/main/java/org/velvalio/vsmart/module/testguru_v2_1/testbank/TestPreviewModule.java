/*
 * Shows a read-only summary of one test, which arrives as the "test_item" argument. The header
 * takes its package name and image path from TestGuruSharedPreference. The body shows the test's
 * title, instructions, attempts, time limit, question count and passing score. onCreateView
 * inflates the layout and then runs setupData before setupViews; any exception on that path shows
 * a toast and goes back. The view-questions button opens a TestQuestionModule for the same test.
 * When canSave is set, that module's callback can replace mTest, so a later back tap passes the
 * updated test to mListener.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;

public class TestPreviewModule extends VSmartModule {

	private TestModel mTest;
	/**
	 * Set only by the two-argument constructor, as the inverse of fromView. It decides whether a
	 * back tap notifies mListener, and it is handed on to TestQuestionModule.
	 */
	private boolean isFromCreate = false;	
	private TestPreviewModuleListener mListener;
	/**
	 * True for the two-argument constructor and false for the no-argument one. It decides whether
	 * the question module gets a callback that writes back into mTest.
	 */
	private boolean canSave = true;
	
	/**
	 * mListener stays null and isFromCreate stays false here, so the back handler never reaches
	 * mListener.
	 */
	public TestPreviewModule(){
		canSave = false;
	}
	
	public TestPreviewModule(TestPreviewModuleListener listener, boolean fromView){
		mListener = listener;
		isFromCreate = !fromView;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		try {
        	view = inflater.inflate(R.layout.test_guruv2_test_preview_module, container, false);
			
            // setupData must run first because setupViews reads mTest. A missing test throws here
            // and is handled by the catch below.
            setupData(savedInstanceState);
            setupViews();
            
            Log.d("TEST", "--------------- TestPreviewModule.onCreateView().SUCCESS");
        }
        catch(Exception e) {
        	Log.d("TEST", "--------------- TestPreviewModule.onCreateView().ERROR");
            e.printStackTrace();
            // Keeps only the text after the last dot of the exception string. For example,
            // "java.lang.NullPointerException" becomes "NullPointerException". A message that
            // itself contains dots is cut at its last dot.
            String msgparts[] = e.toString().split("\\.");
            String partialmsg = msgparts[msgparts.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Question List. \n[Error: "+partialmsg+"]");
            mHomeCallback.goBack();
        }
		
        return view;
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState){
		// An absent or null "test_item" parcelable is turned into a NullPointerException, which
		// onCreateView reports and then goes back.
		mTest = (TestModel) getArguments().getParcelable("test_item");

        if(mTest == null)
            throw new NullPointerException();
	}
	
	@Override
	protected void setupViews() {
		setupHeaders();
		setupTestInfo();
	}
	
	private void setupTestInfo(){

        TextView test_title             = (TextView) view.findViewById(R.id.test_title);
        TextView gen_instructions       = (TextView) view.findViewById(R.id.gen_instructions);
		TextView test_instruction       = (TextView) view.findViewById(R.id.test_instruction);
        // Lets instruction text that is longer than the view scroll inside the TextView.
        test_instruction.setMovementMethod(new ScrollingMovementMethod());
		TextView txtRemainingExamCount  = (TextView) view.findViewById(R.id.txtRemainingExamCount);

		TextView txtTimeRemaining       = (TextView) view.findViewById(R.id.txtTimeRemaining);
		TextView txtTestItems           = (TextView) view.findViewById(R.id.txtTestItems);
		TextView txtScore               = (TextView) view.findViewById(R.id.txtScore);
		
		test_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		gen_instructions.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		test_instruction.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtRemainingExamCount.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		txtTimeRemaining.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		txtTestItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		txtScore.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		test_title.setText(mTest.getName());
		test_instruction.setText(mTest.getGeneralInstruction());

		// More than one attempt appends the plural phrase, and exactly one appends the singular
		// phrase. For example, 3 gives the prefix, then a bold 3, then the plural phrase. Zero or
		// a negative count replaces the whole text with the no-longer-available message, so no
		// count is shown.
		String attemptText = mContext.getString(R.string.msg_you_can_one) +" <b>"+ mTest.getAttempts() +"</b> ";
		if(mTest.getAttempts() > 1)
			attemptText +=  mContext.getString(R.string.msg_take_two_times);
		else if(mTest.getAttempts() == 1)
			attemptText +=  mContext.getString(R.string.msg_take_one_time);
		else
			attemptText =  mContext.getString(R.string.msg_no_longer_take_this_test);
		
		// Html.fromHtml renders the <b> tags, so the number appears in bold.
		txtRemainingExamCount.setText(Html.fromHtml(attemptText));
		
		txtTimeRemaining.setText(Html.fromHtml(mContext.getString(R.string.msg_you_have) +" <b>"+ mTest.getTimeLimit() + "</b> "+ mContext.getString(R.string.msg_finish_this_test)));
		
		// Only a size above one uses the plural label, so both 0 and 1 questions read as singular.
		String testItemsText = mContext.getString(R.string.label_this_test_contains) +" <b>"+ mTest.getQuestions().size() + "</b> ";
		if(mTest.getQuestions().size() > 1)
			testItemsText += mContext.getString(R.string.label_questions_small)+".";
		else			
			testItemsText += mContext.getString(R.string.label_question_small)+".";
				
		txtTestItems.setText(Html.fromHtml(testItemsText));

		// A passing rate of zero or less discards the built text and shows the no-passing-score
		// message instead.
		String passingScore = mContext.getString(R.string.msg_passing_score_test_is) +" <b>"+ mTest.getPassingRate() +"</b>.";
		if(mTest.getPassingRate() <= 0)
			passingScore = mContext.getString(R.string.msg_no_passing_score);
		
		txtScore.setText(Html.fromHtml(passingScore));
		
		Button viewQuestions = (Button) view.findViewById(R.id.test_view_questions);
		viewQuestions.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		viewQuestions.setOnClickListener(viewQuestionsOnClick);
		
	}
	
	private void setupHeaders(){
		
		TestGuruSharedPreference tgpref = new TestGuruSharedPreference(mContext);
		
		ImageView imvPackageImg	= (ImageView) view.findViewById(R.id.imvPackageImg);
		TextView tvPackageName 	= (TextView) view.findViewById(R.id.tvPackageName); 
		LinearLayout list_hdr_wrapper 	= (LinearLayout) view.findViewById(R.id.course_list_header);     
		
		tvPackageName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		tvPackageName.setText(tgpref.getTestGuruPackageName());
		tvPackageName.setTextSize(14);

		// The image URL is the domain base URL, a slash, and the stored image path. Picasso loads
		// it into the ImageView without blocking this method.
		Picasso.with(mContext)
				.load(VibeConstants.getDomainBaseURL(mContext)+"/"+tgpref.getTestGuruPackageImageUrl())
				.into(imvPackageImg);
		
        list_hdr_wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        
		EditText searchBox 		= (EditText)view.findViewById(R.id.search_input_box);
		searchBox.setVisibility(View.GONE);
		
        TextView header_title	= (TextView) view.findViewById(R.id.header_title);
		// The back control is looked up as a Button, held as a TextView, and has its text cleared.
		TextView header_back	= (Button) view.findViewById(R.id.header_back);
		TextView header_btn2	= (Button) view.findViewById(R.id.header_btn2);
		
		header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));		
		header_title.setText(mContext.getString(R.string.label_test_preview));
		header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		header_back.setText("");

		header_btn2.setVisibility(View.INVISIBLE);
		
		View header_btn1 = view.findViewById(R.id.header_btn1);
		header_btn1.setVisibility(View.INVISIBLE);
		
		header_back.setOnClickListener(headerBackOnClick);
	}

	/**
	 * Goes back first, then notifies mListener only in create mode. It passes mTest, which may
	 * already have been replaced by the question module's callback.
	 */
	private View.OnClickListener headerBackOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mHomeCallback.goBack();
			if(isFromCreate)
				mListener.onGoBack(mTest);
		}
	};
	
	private View.OnClickListener viewQuestionsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Bundle infoBundle = new Bundle();
            infoBundle.putParcelable("test_item", mTest);
            infoBundle.putString("test_name", mTest.getName());
            
            TestQuestionModule tqm = null; 
            // With canSave, the question module receives isFromCreate and a callback that stores
            // the returned test in mTest. Otherwise the no-argument module is used and changes are
            // not brought back here.
            if(canSave)
            	tqm = new TestQuestionModule(isFromCreate, new TestQuestionModule.TestQuestionModuleListener() {					
					@Override
					public void onGoBack(TestModel testItem) {
						mTest = testItem;
					}
				});
            else
            	tqm = new TestQuestionModule();
            
			startNewFragment(tqm, infoBundle);
		}
	};
	
	/**
	 * Receives the current test when the user leaves a preview that was opened in create mode.
	 */
	public interface TestPreviewModuleListener{
		public void onGoBack(TestModel testItem);
	}
}
