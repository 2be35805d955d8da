/*
 * Lists completed exercises with their chapter, exercise number, score, time taken and a medal.
 * getView fills each row from its exercise and sizes the text from the screen dimensions. It maps
 * the score onto a 50–100 scale and passes that to showMedal, which picks an animation by
 * threshold. Rows alternate background by position.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeMedalAnimation;
import org.velvalio.vsmart.R;

public class VibeExerciseAdapter extends BaseAdapter{

	private ArrayList <VibeExercise> mVibeExercises;
	private Context mContext;

	/**
	 * CONSTRUCTOR
	 * @param context 	- application context
	 * @param exercisees 	- list of exercises
	 */
	public VibeExerciseAdapter(Context context, ArrayList <VibeExercise> exercisees){
		this.mVibeExercises = exercisees;
		this.mContext = context;

	}

	@Override
	public int getCount() {

		// Assumes a non-null list, and the count limits which positions getView receives.
		return mVibeExercises.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View vi, ViewGroup parent) {

		VibeExercise exer = mVibeExercises.get(position);
		float score = exer.getScore();
		float total = exer.getTotalItem();
		String chapterName = exer.getChapterName();
		int exerciseId = exer.getExerciseId();
		Date date = exer.getDateTaken();

		// Initiate Data
		View v = vi;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.dashboard_details_item, null);
		}

		// The pattern gives an abbreviated month, day and year, then 12-hour time with an AM/PM
		// marker, using the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy - hh:mm a");

		TextView chapter = (TextView) v.findViewById(R.id.dashboard_chapter_title);
		TextView exerNo = (TextView) v.findViewById(R.id.dashboard_exerNo);
		TextView dateAndTime = (TextView) v.findViewById(R.id.dashboard_date_and_time_taken);
		TextView scorex = (TextView) v.findViewById(R.id.dashboard_score);

		// Appending "" turns a null chapter name into the text "null" instead of passing null.
		chapter.setText(chapterName+"");
		exerNo.setText("Exercise "+exerciseId);
		// Score and total are floats truncated to whole numbers for display, so 7.5 of 10 shows as
		// 7/10.
		scorex.setText((int)score+"/"+(int)total);
		dateAndTime.setText(df.format(date));

		int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
		int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
		int orientation = mContext.getResources().getConfiguration().orientation;

		int l = 0;

		// Value 1 is portrait orientation; the width then sets the base length, otherwise the
		// height does.
		if (orientation == 1){ //portrait
			l = screenWidth;
		} else { //landscape or undefined
			l = screenHeight;
		}

		// The base size is 2% of that length and the score is shown at 1.5 times it, so a
		// 720-pixel width gives 14 and 21.
		int textSize = (int) (l * 0.02);
		chapter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		exerNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		scorex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (textSize*1.5));
		dateAndTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		
		chapter.setTypeface(VibeFont.getBoldTypeFace(mContext));
		exerNo.setTypeface(VibeFont.getNormalTypeFace(mContext));
		scorex.setTypeface(VibeFont.getNormalTypeFace(mContext));
		dateAndTime.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		float passingPoints = 50;
		// Maps the score ratio onto 50–100: 9 of 10 gives 0.9*50+50 = 95, and zero correct still
		// gives 50.
		float percentage = ((score/total) * (100 - passingPoints)) + passingPoints;
		// A zero or negative total forces the percentage to 0, which lands in showMedal's no-medal
		// branch.
		if(total <= 0)
			percentage = 0;

		Log.d("TEST", "--- " + score + "/" + total + " = " + percentage);

		ImageView iv = (ImageView) v.findViewById(R.id.dashboard_medal);
		showMedal(iv, percentage);
		
		//Design odd and even numbers differently.
		if ( position % 2 == 1 ) {
			v.setBackgroundResource(R.drawable.bg_light_gray1);
		} else {
			v.setBackgroundColor(Color.WHITE);
		}

		return v;
	}


/**
 * Selects which medals are shown and on what scenario to show the medals.
 * @param image
 * @param percentage
 */
	private void showMedal(ImageView image, float percentage){
		// The thresholds on the mapped percentage match score ratios of 96%, 90%, 80% and 70%, so
		// 8 of 10 gives 90 and a silver medal.
		if(percentage >= 98){
			VibeMedalAnimation.animateNow(image, R.anim.animation_platinum);
			image.setVisibility(View.VISIBLE);
		} else if(percentage >= 95){
			VibeMedalAnimation.animateNow(image, R.anim.animation_gold);
			image.setVisibility(View.VISIBLE);
		} else if(percentage >= 90){
			VibeMedalAnimation.animateNow(image, R.anim.animation_silver);
			image.setVisibility(View.VISIBLE);
		} else if(percentage >= 85){
			VibeMedalAnimation.animateNow(image, R.anim.animation_bronze);
			image.setVisibility(View.VISIBLE);
		}else{
			// Below 85 only the background is set to the no-medal drawable; visibility is not
			// changed here.
			image.setBackgroundResource(R.drawable.no_medal);
		}
	}

}
