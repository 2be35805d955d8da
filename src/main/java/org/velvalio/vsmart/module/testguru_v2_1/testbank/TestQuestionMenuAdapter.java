/*
 * Drives a grid or row of numbered boxes, one per question, labelled with the 1-based position.
 * The box whose position equals mIndex is drawn white with dark blue text, and all others are
 * grey. setIndex moves the highlight and setItems replaces the list. Both call
 * notifyDataSetChanged so the visible boxes are rebound.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;

public class TestQuestionMenuAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QuestionModel> mQuestions;
	/**
	 * Defaults to 0, so the two-argument constructor highlights the first box.
	 */
	private int mIndex=0;
	
	public TestQuestionMenuAdapter(Context context, ArrayList<QuestionModel> questions){
		mContext = context;		
		mQuestions = questions;
	}
	
	public TestQuestionMenuAdapter(Context context, ArrayList<QuestionModel> questions, int index){
		mIndex=index;
		mContext = context;		
		mQuestions = questions;
	}
	
	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return mQuestions.get(position).getId();
	}
	
	public void setItems(ArrayList<QuestionModel> questions){
		mQuestions = questions;
	
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.box_menu_item, parent, false);
		}
	
		LinearLayout menuLayout 		= (LinearLayout) v.findViewById(R.id.menu_item_layout);
		TextView menuText 			= (TextView) v.findViewById(R.id.menu_text);		
 
		menuText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// Labels are 1-based, so position 0 shows "1".
		menuText.setText((position+1)+"");

		int backgroundColor 	= R.color.grey_dark;
		int foregroundColor 	= R.color.grey_dark2;

		int white 	 			= R.color.color_white;
	    int blue_dark			= R.color.blue_dark;
		
		menuLayout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
		menuText.setTextColor(mContext.getResources().getColor(foregroundColor));

		// Both branches set the colours explicitly, so a recycled box never keeps an old
		// highlight.
		if(position == mIndex)
		{
			int current_background 	= white;
			int current_foreground	= blue_dark;
			
			menuLayout.setBackgroundColor(mContext.getResources().getColor(current_background));
			menuText.setTextColor(mContext.getResources().getColor(current_foreground));
		}
		else
		{
			menuLayout.setBackgroundColor(mContext.getResources().getColor(backgroundColor));
			menuText.setTextColor(mContext.getResources().getColor(foregroundColor));
		}
			
		return v;
	}

	
	/**
	 * Moves the highlight to the given position. An index outside the list highlights no box.
	 */
	public void setIndex(int index, View v)
	{
		mIndex=index;
		notifyDataSetChanged();
	}
}
