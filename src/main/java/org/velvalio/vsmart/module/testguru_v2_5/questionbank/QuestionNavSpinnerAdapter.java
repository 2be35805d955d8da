/*
 * Backs a spinner for moving between questions, showing each entry as a numbered label with a
 * check or uncheck icon chosen from the question's isComplete state. getView builds the closed
 * spinner's view and getDropDownView builds each open list row; both use the same layout. Only the
 * drop-down rows hide the small down arrow. setQuestions swaps the list and asks the spinner to
 * redraw.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class QuestionNavSpinnerAdapter extends ArrayAdapter<QuestionModel> {
    private Context mContext;
    /**
     * getItem, getCount and both view methods read this field rather than the list handed to the
     * superclass, so replacing it through setQuestions changes what the spinner shows.
     */
    private ArrayList<QuestionModel> mQuestions;


    public QuestionNavSpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<QuestionModel> questions) {
        super(context, resource, textViewResourceId, questions);
        mContext = context;
        mQuestions = questions;
    }


    @Override
    public QuestionModel getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        mQuestions = questions;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied to the new view.
            convertView = inflater.inflate(R.layout.test_guruv2_spinner_qnavigation, null);
        }

        ImageView imgCheck = convertView.findViewById(R.id.img_check);
        TextView tvQNav = convertView.findViewById(R.id.tv_qnavigation);

        if (mQuestions.get(position).isComplete()) {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_check);
        } else {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_uncheck);
        }

        // Labels count from one: position 0 shows the label text followed by " #1".
        tvQNav.setText(mContext.getString(R.string.label_question_item) + " #" + String.valueOf(position + 1));

        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.test_guruv2_spinner_qnavigation, null);
        }

        ImageView imgCheck = convertView.findViewById(R.id.img_check);
        ImageView imgArrowDown = convertView.findViewById(R.id.img_down_small);
        TextView tvQNav = convertView.findViewById(R.id.tv_qnavigation);

        if (mQuestions.get(position).isComplete()) {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_check);
        } else {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_uncheck);
        }

        tvQNav.setText(mContext.getString(R.string.label_question_item) + " #" + String.valueOf(position + 1));
        // INVISIBLE hides the arrow in open list rows but keeps its space, so the icon and label
        // line up with the closed spinner view.
        imgArrowDown.setVisibility(View.INVISIBLE);

        return convertView;
    }
}
