/*
 * A numbered menu with one box per question, labelled with its one-based position. The box at
 * mIndex is highlighted with a white background and dark blue text, and every other box is grey.
 * setIndex moves the highlight and refreshes the rows so the old highlight is cleared.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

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

public class TestQuestionMenuAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<QuestionModel> mQuestions;
    
    /**
     * Position of the highlighted box. It defaults to 0, so the two-argument constructor
     * highlights the first box.
     */
    private int mIndex = 0;
    
    public TestQuestionMenuAdapter(Context context, ArrayList<QuestionModel> questions) {
        mContext = context;
        mQuestions = questions;
    }
    
    public TestQuestionMenuAdapter(Context context, ArrayList<QuestionModel> questions, int index) {
    	mIndex = index;
        mContext = context;
        mQuestions = questions;
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public Object getItem(int pos) {
        return mQuestions.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return mQuestions.get(pos).getId();
    }
    
    public void setItems(ArrayList<QuestionModel> questions) {
    	mQuestions = questions;
    	notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflate the view only if it does not exist.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.box_menu_item, parent, false);
        }

        LinearLayout menuItemLayout = (LinearLayout) view.findViewById(R.id.menu_item_layout);
        TextView menuText = (TextView) view.findViewById(R.id.menu_text);
        menuText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
       	// Labels are one-based: position 0 shows "1".
       	menuText.setText(""+(position + 1));
		menuItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));
		menuText.setTextColor(mContext.getResources().getColor(R.color.grey_dark2));

		// Both branches set both colours because a recycled box may still carry the highlight from
		// a different position.
		if (position == mIndex) {
			menuItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
			menuText.setTextColor(mContext.getResources().getColor(R.color.blue_dark));
		} else{
			menuItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));
			menuText.setTextColor(mContext.getResources().getColor(R.color.grey_dark2));
		}
        return view;
    }

    public void setIndex(int position, View view) {
        // After this, each visible box is rebound through getView, so only the new position stays
        // highlighted.
        mIndex = position;
        notifyDataSetChanged();
    }

}
