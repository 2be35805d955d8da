/*
 * Renders one numbered box per question, and each box's colours show the question's state: active,
 * answered, already visited, or untouched. The caller moves the highlight with setIndex, which
 * redraws. addToViewedList records visits but does not redraw, so a visit appears on the next
 * refresh, such as the next setIndex call.
 */
package org.velvalio.vsmart.module.course_v2_1;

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

public class PlayerMenuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<QuestionModel> mQuestions;
    /**
     * Position of the active question; it is 0, the first box, unless the three-argument
     * constructor sets it.
     */
    private int mIndex = 0;
    /**
     * Positions already visited; addToViewedList keeps duplicates out of it.
     */
    private ArrayList<Integer> mViewedList = new ArrayList<>();

    public PlayerMenuAdapter(Context context, ArrayList<QuestionModel> questions) {
        this.mContext = context;
        this.mQuestions = questions;
    }

    public PlayerMenuAdapter(Context context, ArrayList<QuestionModel> questions, int activeIndex) {
        this.mIndex = activeIndex;
        this.mContext = context;
        this.mQuestions = questions;
    }

    @Override
    public int getCount() {
        // Expects a non-null question list.
        return mQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the question's own id, so ids follow the questions when setItems replaces the list.
        return mQuestions.get(position).getId();
    }

    /**
     * Neither the active index nor the visited positions are reset, so they now refer to the same
     * positions in the new list.
     */
    public void setItems(ArrayList<QuestionModel> questions) {
        this.mQuestions = questions;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.box_menu_item, parent, false);
        }

        LinearLayout layoutItemParent = (LinearLayout) v.findViewById(R.id.menu_item_layout);
        TextView sequenceNo = (TextView) v.findViewById(R.id.menu_text);
        sequenceNo.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // Labels are one-based: position 0 shows "1".
        sequenceNo.setText((position + 1) + "");

        // Default colours are set first so a recycled box never keeps the colours of the position
        // it showed before.
        layoutItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.blue_light_transparent));
        sequenceNo.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
        // Priority runs active, then answered, then visited, then untouched; an answered question
        // that is also active is drawn white with dark blue text.
        if (position == mIndex) {
            layoutItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            sequenceNo.setTextColor(mContext.getResources().getColor(R.color.blue_dark));
        } else {
            if (mQuestions.get(position).isAnswered()) { //is answered
                layoutItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                sequenceNo.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else {
                if (mViewedList.contains((Integer)position)) { //ignored
                    layoutItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.grey_dark));
                    sequenceNo.setTextColor(mContext.getResources().getColor(R.color.grey_dark2));
                } else { //unanswered
                    layoutItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.blue_light_transparent));
                    sequenceNo.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
                }
            }
        }

        return v;
    }

    public void setIndex(int index) {
        this.mIndex = index;

        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the grey visited colour appears once something calls notifyDataSetChanged.
     */
    public void addToViewedList(int index) {
        if (!mViewedList.contains((Integer)index)) {
            mViewedList.add((Integer)index);
        }
    }
}
