/*
 * Shows the results after a student's test: the course name in the header, the time taken, the
 * score when the test allows it, and a view-results button when the test allows it. The arguments
 * supply the test ("test_item"), the course id as an int, the course name and "time_spent". Both
 * the Finish and back buttons return to the previous screen, and view-results opens
 * ViewResultModule with the test and course ids.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

public class PlayerResultModule extends VSmartModule {
	
	private StudentTest mStudentTest;
	private String mCourseName = "VSmart Course 1";
	private int mCSId = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			view = inflater.inflate(R.layout.coursev2_player_results_module, container, false);
			// setupData must run before setupViews, because the header reads mCourseName and
			// setupTestInfo reads mStudentTest.
			setupData(savedInstanceState);
			setupViews();
        	Log.d("TEST", "--------------- PlayerResultModule.onCreateView().SUCCESS");
        	return view;
        } catch (Exception e) {
        	Log.d("TEST", "--------------- PlayerResultModule.onCreateView().ERROR");
        	e.printStackTrace();
        	// Keeps the text after the last dot of the exception for the toast, as in
        	// PlayerModule.
        	String str[] = e.toString().split("\\.");
        	String err = str[str.length-1];
        	VibeGUIUtility.showToast(mContext, "Unable to open Player Result Module. \n[Error: "+err+"]");
        	mHomeCallback.goBack();
            return view;
        }
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		mStudentTest = getArguments().getParcelable("test_item");
		// Read as an int here, matching how the start button in PlayerModule puts it.
		mCSId = getArguments().getInt("cs_id");
		mCourseName = getArguments().getString("cs_name");
	}

	@Override
	protected void setupViews() {
		setupHeader();
		setupTestInfo();
		
		Button btnFinish = (Button) view.findViewById(R.id.test_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});
	}
	
	private void setupHeader() {
		RelativeLayout parent_a = (RelativeLayout) view.findViewById(R.id.header_parent);
		parent_a.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));
		Button btnBack = (Button) parent_a.findViewById(R.id.header_back);
		ImageButton btnSort = (ImageButton) parent_a.findViewById(R.id.btnSort);
		TextView headerTitle = (TextView) parent_a.findViewById(R.id.header_title);
		headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		headerTitle.setText(mCourseName);
		btnSort.setVisibility(View.INVISIBLE);
		btnBack.setText("");
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});
		
		// Search View not used in this module
		SearchView sv = (SearchView) parent_a.findViewById(R.id.etSearch);
		sv.setVisibility(View.INVISIBLE);
	}
	
	private void setupTestInfo() {
		LinearLayout details = (LinearLayout) view.findViewById(R.id.test_details);
		
		TextView labelScore = (TextView) details.findViewById(R.id.label_score);
		TextView score = (TextView) details.findViewById(R.id.test_score);
		TextView txtTestItems = (TextView) details.findViewById(R.id.txtTestItems);
		TextView time = (TextView) details.findViewById(R.id.txtTimeRemaining);
		
		labelScore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		score.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtTestItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		time.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		int attemptsLeft = mStudentTest.getTest().getAttempts() - mStudentTest.getCount();
		
		// Parse the time limit; the parsed values are not used further.
		String[] time_arr = mStudentTest.getTest().getTimeLimit().split(":");
		
		// The limit must be "H:M:S". Fewer parts or non-numeric text throw, and onCreateView
		// catches that, showing a toast and going back.
		int int_hours = Integer.parseInt(time_arr[0]);
		int int_minutes = Integer.parseInt(time_arr[1]);
		int int_seconds = Integer.parseInt(time_arr[2]);
		
		// Bundle.getLong returns 0 when the key is absent. Only a negative value falls back to the
		// test's remaining time.
		long millis_timeremaining = getArguments().getLong("time_spent");
		
		// Check if millis_timeremaining is not default
		if(millis_timeremaining < 0){
			millis_timeremaining = mStudentTest.getTimeRemaining();
		}
		
		Calendar now1 = Calendar.getInstance();
		now1.setTimeInMillis(millis_timeremaining);
		
		// setTimeInMillis followed by getTimeInMillis returns the same value, so millis equals
		// millis_timeremaining.
		long millis  = now1.getTimeInMillis();
		
		// Each unit is taken modulo 60; for example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and
		// 3725 % 60 = 5 s, shown as "01:02:05".
		int hrs = (int) ((TimeUnit.MILLISECONDS.toHours(millis) % 60));
		int min = (int) ((TimeUnit.MILLISECONDS.toMinutes(millis) % 60));
		int sec = (int) ((TimeUnit.MILLISECONDS.toSeconds(millis) % 60));
		
		// Pads single digits with a leading zero, so 5 becomes "05" and 12 stays "12".
		String res_hrs = String.valueOf(hrs).length() > 1 ? "" + hrs : "0" + hrs;
		String res_min = String.valueOf(min).length() > 1 ? "" + min : "0" + min;
		String res_sec = String.valueOf(sec).length() > 1 ? "" + sec : "0" + sec;
		
		String timeElapsed = res_hrs+":"+res_min+":"+res_sec;
		String str = mContext.getString(R.string.msg_you_took_one)+" <b>"+timeElapsed+"</b> "+mContext.getString(R.string.msg_finish_this_test);
		time.setText(Html.fromHtml(str));

		// The score needs both the show-score flag and a result; otherwise the label and the value
		// are both hidden.
		if (mStudentTest.getTest().isShowScore() && mStudentTest.getTestResult() != null) {
			float totalScore = mStudentTest.getTestResult().getTotalScore();
			float generalScore = mStudentTest.getTestResult().getGeneralScore();

			String tScore = String.valueOf(totalScore);
			String gScore = String.valueOf(generalScore);

			// Whole-number floats print without a decimal, so 8.0 shows as "8" while 7.5 stays
			// "7.5".
			tScore = Math.ceil(totalScore) == totalScore ? String.valueOf(Math.round(totalScore)) : tScore;
			gScore = Math.ceil(generalScore) == generalScore ? String.valueOf(Math.round(generalScore)) : gScore;

			score.setText(Html.fromHtml("<b>" + tScore + " / " + gScore + "</b>"));
		}
		else {
			labelScore.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
		}
		
		// Check show results flag
		if(mStudentTest.getTest().isShowResult()){
			Button btnViewResult = (Button) view.findViewById(R.id.test_view_results);
			btnViewResult.setVisibility(View.VISIBLE);
			btnViewResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("test_id", mStudentTest.getTest().getId());
					bundle.putInt("cs_id", mCSId);
					startNewFragment(new ViewResultModule(), bundle);
				}
			});
		}
	}

}
