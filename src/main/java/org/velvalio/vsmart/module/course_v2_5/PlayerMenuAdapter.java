/*
 * Draws the numbered question grid for a player, with one box per question, labelled from 1. Each
 * box's colours are chosen in a fixed priority: current index, then answered, then viewed, then
 * untouched. The host moves the current marker with setIndex, which redraws. addToViewedList only
 * records a position, so its colour appears on the next redraw. setItems replaces the question
 * list and redraws.
 */
package org.velvalio.vsmart.module.course_v2_5;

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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class PlayerMenuAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<QuestionModel> mQuestions;
	/**
	 * Position of the current question; it is 0, the first box, unless the three-argument
	 * constructor sets it.
	 */
	private int mIndex = 0;
	/**
	 * Positions already visited; addToViewedList keeps it free of duplicates.
	 */
	private ArrayList<Integer> mViewedList = new ArrayList<Integer>();
	
	public PlayerMenuAdapter (Context context, ArrayList<QuestionModel> questions) {
		mContext = context;
		mQuestions = questions;
	}
	
	public PlayerMenuAdapter (Context context, ArrayList<QuestionModel> questions, final int index) {
		mIndex = index;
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
	public long getItemId(int position) {
		// The row id comes from the question model rather than from the position.
		return mQuestions.get(position).getId();
	}
	
	public void setItems(ArrayList<QuestionModel> questions) {
		mQuestions = questions;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Colors each menu item by state: current index, answered, viewed or untouched.
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.box_menu_item, parent, false);
		}
		
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.menu_item_layout);
		TextView itemText = (TextView) convertView.findViewById(R.id.menu_text);
		itemText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// Labels are 1-based, so position 0 shows "1".
		itemText.setText((position+1)+"");
		// Resets to the default colours first, because a recycled view may still carry another
		// state's colours.
		itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.blue_light_transparent));
		itemText.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
		
		// Current index
		if (position == mIndex) {
			itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
			itemText.setTextColor(mContext.getResources().getColor(R.color.blue_dark));
		}
		// set Answered
		else if (mQuestions.get(position).isAnswered()) {
			itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
			itemText.setTextColor(mContext.getResources().getColor(R.color.color_white));
		}
		// set Viewed
		else {
			// Reached only when the box is neither current nor answered; for example, an answered
			// position that was also viewed stays green.
			if (mViewedList.contains(position)) {
				itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));
				itemText.setTextColor(mContext.getResources().getColor(R.color.grey_dark2));
			}
			else {
				itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.blue_light_transparent));
				itemText.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
			}
		}
		
		return convertView;
	}
	
	public void setIndex(final int index) {
		mIndex = index;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the viewed colour shows only after the next redraw,
	 * such as one from setIndex.
	 */
	public void addToViewedList(final int index) {
		if (!mViewedList.contains(index)) {
			mViewedList.add(index);
		}
	}

}
