/*
 * Builds a teacher dashboard screen that shows three counts (questions, tests, deployed tests) and
 * opens a sub-screen for each. When the view is created, the user ID is read from the stored
 * profile and three dashboard requests are sent through the API object, with this fragment
 * registered as the callback for all of them. Each response is parsed into one of three int fields
 * in onHttpClientResponse, and onAfterExecute then writes that count and a singular or plural
 * label into a pair of text views. Taps on a button or its surrounding layout go through onClick
 * to startFragment, which swaps the renderer container of the host activity for one of three child
 * fragments.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class FragTestGuru_Main extends Fragment implements HttpClientInterface, View.OnClickListener{

	public static String Tag = "fragTestGuru_Main_tag";
	public static final String KEY = "fragTestGuru_Main_key"; 
	private ImageView mLoadingBar;
	private Context mcontext;	
	private VibeVSmartProfile mProfile;
	private VsmartTestGuruAPI mTestGuruAPI;
	private int mTeacherID;
	
	/**
	 * These counts start at 0 and keep their previous value when parsing fails, because the catch
	 * blocks only log. A failed parse therefore still shows 0 with the singular label.
	 */
	private int dashboardQuestions = 0;
	private int dashboardTests = 0;
	private int dashboardDeployedTests = 0;
	
	/**
	 * These are the positions that startFragment switches on: 0, 1 and 2 select the question, test
	 * list and player fragments.
	 */
	final private int QUESTION_ID = 0;
    final private int TEST_ID = 1;
    final private int PLAYER_ID = 2;
	
	/**
	 * Bound in initialize. onAfterExecute writes the number into the plain-named view of each pair
	 * and the label into the view ending in 2.
	 */
	TextView questionItem;
	TextView questionItem2;
	TextView testItem;
	TextView testItem2;
	TextView playerItem;
	TextView playerItem2;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle bundle){
		// Any failure while building the view, including a non-numeric user ID, is printed and
		// shown as a toast, and the fragment gets a null view.
		try {
	        View view = inflater.inflate(R.layout.test_guru_frag_main, container,false);
	        // Kept for typefaces, strings and toasts, and later cast to VSmartTestGuruActivity in
	        // startFragment, so the fragment must be hosted there. A null container throws here,
	        // and the catch above returns a null view.
	        mcontext = container.getContext();
	        
	        setupdata();
			initialize(view);
			return view;
			
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	ToastHandler.ShowToast(getActivity(), e.toString());
	        return null;
	    }
		
	}
	private void setupdata(){
		mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
		mTestGuruAPI = new VsmartTestGuruAPI(getActivity().getApplicationContext(), this);
		// All three requests use the same parsed ID and the same callback object, and their
		// replies are told apart only by the request code passed back.
		mTeacherID = Integer.parseInt(mProfile.getUserID());
		mTestGuruAPI.getDashboardQuestions(mTeacherID);
		mTestGuruAPI.getDashboardTests(mTeacherID);
		mTestGuruAPI.getDashboardDeployedTest(mTeacherID);
	}
	private void initialize(View view){
		mLoadingBar = (ImageView) view.findViewById(R.id.loading_bar);        
    	// The animated loading image starts visible, and only the deployed-tests callback hides
    	// it.
    	animateNow(mLoadingBar,R.anim.animation_loading_bar);
		
    	questionItem = (TextView)view.findViewById(R.id.questionItem);
    	questionItem2 = (TextView)view.findViewById(R.id.questionItem2);
 	    testItem = (TextView)view.findViewById(R.id.testItem);
 	   testItem2 = (TextView)view.findViewById(R.id.testItem2);
 	    playerItem = (TextView)view.findViewById(R.id.playerItem);
 	   playerItem2 = (TextView)view.findViewById(R.id.playerItem2);
 	    TextView q = (TextView)view.findViewById(R.id.question);
 	    TextView t = (TextView)view.findViewById(R.id.test);
 	    TextView tp = (TextView)view.findViewById(R.id.testPlayer);
 	    
    	questionItem.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 		  	    
    	questionItem2.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 
 		testItem.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 		  	    
 		testItem2.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 
 		playerItem.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 		  	    
 		playerItem2.setTypeface(VibeFont.getBoldTypeFace(mcontext)); 
 		q.setTypeface(VibeFont.getBoldTypeFace(mcontext));  
 		t.setTypeface(VibeFont.getBoldTypeFace(mcontext));  
 		tp.setTypeface(VibeFont.getBoldTypeFace(mcontext));  
 		
 		LinearLayout questionLayout = (LinearLayout) view.findViewById(R.id.lQuestion);
 		LinearLayout testLayout = (LinearLayout) view.findViewById(R.id.lTest);
 		LinearLayout testPlayerLayout = (LinearLayout) view.findViewById(R.id.lTestPlayer);
 		
 		ImageButton questionButton = (ImageButton) view.findViewById(R.id.btnQuestion);
 		ImageButton testButton = (ImageButton) view.findViewById(R.id.btnTest);
 		ImageButton testPlayerButton = (ImageButton) view.findViewById(R.id.btnTestPlayer);
 		
 		questionButton.setOnClickListener(this);
 		testButton.setOnClickListener(this);
 		testPlayerButton.setOnClickListener(this);
 		
 		questionLayout.setOnClickListener(this);
 		testLayout.setOnClickListener(this);
 		testPlayerLayout.setOnClickListener(this);
		
	}
	/**
	 * isShown is true only when the view and every ancestor are visible and attached, so the
	 * show/hide guards depend on the whole view tree, not just this view.
	 */
	private boolean isLoading(){
    	return mLoadingBar.isShown();
    }
    private void showLoading(){
    	if(!isLoading())
    		mLoadingBar.setVisibility(View.VISIBLE);    	
    }
    private void hideLoading(){
    	if(isLoading())
    		mLoadingBar.setVisibility(View.GONE);
    }
    private void animateNow(ImageView imageView, int resID){
    	// Clearing the bitmap leaves only the background animation frames visible.
    	imageView.setImageBitmap(null);
    	imageView.setBackgroundResource(resID);
        animateLoadingBar(imageView);
    }
    private void animateLoadingBar(ImageView imageView){
    	// The cast requires the resource to be an animation list. The start call is posted to the
    	// view's queue so it runs after the current work, and the null check covers a view with no
    	// background.
    	final AnimationDrawable mAnimation = (AnimationDrawable) imageView.getBackground();
		imageView.post(new Runnable() {
		      @Override
		      public void run() {
		    	  if(mAnimation !=null ){
		    		  mAnimation.start();		    		  
		    	  }		    	  
		      }
		    });
    	
    }
	@Override
	public void onClick(View view) {
		// Each button and its surrounding layout map to the same position, so either one opens the
		// same screen.
		int selectedID = view.getId();
		switch(selectedID){
			case R.id.btnQuestion:
				startFragment(QUESTION_ID);
				break;
			case R.id.lQuestion:
				startFragment(QUESTION_ID);
				break;
			case R.id.btnTest:
				startFragment(TEST_ID);
				break;
			case R.id.lTest:
				startFragment(TEST_ID);
				break;
			case R.id.btnTestPlayer:
				startFragment(PLAYER_ID);
				break;
			case R.id.lTestPlayer:
				startFragment(PLAYER_ID);
				break;
		}
	}	
	public void startFragment(int position){
    	Fragment selectedFragment = null;
    	String key = null;
    	
    	switch(position){
    		case 0:
    			selectedFragment = new FragTestGuruQuestion();
    			key = FragTestGuruQuestion.Tag;
    			break;
    		case 1:
    			 selectedFragment = new FragTestGuruTestList();
    			 key = FragTestGuruTestList.Tag;
    			 break;
    		case 2:
    			 selectedFragment = new FragTestGuruPlayer();
    			 key = FragTestGuruPlayer.Tag;
    			 break;
    		default:
    			break;
    			 
    	}    	
    	
    	// Pops the current top back-stack entry before replacing the renderer container. The new
    	// fragment is then added to the back stack under its own tag, so Back reverses that
    	// replace.
    	FragmentManager fgm = ((VSmartTestGuruActivity)mcontext).getSupportFragmentManager();    	
    	fgm.popBackStack();
    	fgm.beginTransaction()    		
    			.replace(R.id.layout_renderer, selectedFragment,key)
    			.addToBackStack(key)
    			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
    			.commit();
    }
	// Request codes: 1 = dashboard questions, 2 = dashboard tests, 3 = dashboard deployed tests
	@Override
	public void onHttpClientErrorException(int arg0, Exception e) {
		// Every known request code gets the same handling, a toast of the exception message plus a
		// debug log, and unknown codes are ignored.
		switch (arg0){
			case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS:
				ToastHandler.ShowToast(mcontext, e.getMessage());
				Log.d("TEST","[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_QUESTIONS: "+e.getMessage());
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_TESTS:
				ToastHandler.ShowToast(mcontext, e.getMessage());
				Log.d("TEST","[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_TESTS: "+e.getMessage());
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS:
				ToastHandler.ShowToast(mcontext, e.getMessage());
				Log.d("TEST","[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_DEPLOYED_TESTS: "+e.getMessage());
				break;
			default:
				break;
		}
		
	}
	@Override
	public void onHttpClientResponse(int arg0, JSONObject arg1) {
		switch (arg0){
			case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS:
				
				try {
					// Each parse method turns the JSON reply into one count. On a JSONException
					// the field keeps its earlier value.
					dashboardQuestions = mTestGuruAPI.parseDashboardQuestions(arg1);
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardQuestions: "+dashboardQuestions);
					
				} catch (JSONException e) {
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardQuestions ERROR!!!");
					e.printStackTrace();
				}
				
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_TESTS:
				try {
					dashboardTests = mTestGuruAPI.parseDashboardTests(arg1);
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardTests: "+dashboardTests);
				} catch (JSONException e) {
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardTests ERROR!!!");
					e.printStackTrace();
				}
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS:
				try {
					dashboardDeployedTests = mTestGuruAPI.parseDashboardDeployedTests(arg1);
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardDeployedTests: "+dashboardDeployedTests);
				} catch (JSONException e) {
					Log.d("TEST","[FragTestGuru_Main] onHttpClientResponse dashboardDeployedTests ERROR!!!");
					e.printStackTrace();
				}
				
				break;
			default:
				break;
		}
		
	}
	@Override
	public void onAfterExecute(int arg0) {
		// Example: a question count of 5 picks the plural label, uppercased, and shows "5", while
		// 0 or 1 picks the singular label. Locale.ENGLISH keeps the uppercasing independent of the
		// device language.
		switch (arg0){
		case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS:
			
			if(dashboardQuestions>1){
				questionItem2.setText(mcontext.getString(R.string.label_questions).toUpperCase(Locale.ENGLISH));
				questionItem.setText(String.valueOf(dashboardQuestions));				
			}else{
				questionItem2.setText(mcontext.getString(R.string.label_question).toUpperCase(Locale.ENGLISH));
			}
			
			questionItem.setText(String.valueOf(dashboardQuestions).toUpperCase(Locale.ENGLISH));
			break;
		case VsmartTestGuruAPI.GET_DASHBOARD_TESTS:
			
			if(dashboardTests>1){
				testItem2.setText(mcontext.getString(R.string.label_tests).toUpperCase(Locale.ENGLISH));
				testItem.setText(String.valueOf(dashboardTests));
			}else{
				testItem2.setText(mcontext.getString(R.string.label_test).toUpperCase(Locale.ENGLISH));
			}
			testItem.setText(String.valueOf(dashboardTests).toUpperCase(Locale.ENGLISH));
			break;
		case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS:
			// The loading image is hidden here only, whatever order the three requests finish in,
			// so the other two results may arrive while it is still showing.
			hideLoading();
			if(dashboardDeployedTests>1){
				playerItem2.setText(mcontext.getString(R.string.label_deployed_tests).toUpperCase(Locale.ENGLISH));
				playerItem.setText(String.valueOf(dashboardDeployedTests));
			}else{
				playerItem2.setText(mcontext.getString(R.string.label_deployed_test).toUpperCase(Locale.ENGLISH));
			}
			
			playerItem.setText(String.valueOf(dashboardDeployedTests).toUpperCase(Locale.ENGLISH));
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onBeforeExecute(int arg0) {
		// No request needs any setup before it runs, so every case is empty.
		switch (arg0){
			case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS:
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_TESTS:
				break;
			case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS:
				break;
			default:
				break;
		}
		
	}
}
