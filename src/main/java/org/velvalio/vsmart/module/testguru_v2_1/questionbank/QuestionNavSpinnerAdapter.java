/*
 * Feeds a question navigation spinner in which each entry shows a label string, " #", the 1-based
 * number, and a checked or unchecked icon taken from the question's complete flag. getItem and
 * getCount read mQuestions, the adapter's own reference, so setQuestions can replace the list and
 * redraw even though the ArrayAdapter superclass keeps the list passed at construction.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class QuestionNavSpinnerAdapter extends ArrayAdapter<QuestionModel> {

    private Context mContext;
    private ArrayList<QuestionModel> mQuestions;

    /**
     * The two resource ids go only to the superclass, since both views below inflate their own
     * layout.
     */
    public QuestionNavSpinnerAdapter(Context context, int textViewResourceId, int textViewResourceItem, ArrayList<QuestionModel> questionList) {
        super(context, textViewResourceId, textViewResourceItem, questionList);
        mContext = context;
        mQuestions = questionList;
    }

    public QuestionModel getItem(int position) {
        return mQuestions.get(position);
    }

    public int getCount() {
        return mQuestions.size();
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        mQuestions = questions;
        notifyDataSetChanged();
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflating with a null parent drops the layout params declared on the layout's root.
            view = layoutInflater.inflate(R.layout.test_guruv2_spinner_qnavigation, null);
        }

        ImageView imgCheck = (ImageView) view.findViewById(R.id.img_check);
        TextView lblName = (TextView) view.findViewById(R.id.tv_qnavigation);

        if(mQuestions.get(i).isComplete()) {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_check);
        } else {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_uncheck);
        }

        // Numbering is 1-based, so position 0 reads "#1" and position 4 reads "#5".
        lblName.setText(mContext.getString(R.string.label_question_item) + " #" + (i + 1));

        return view;
    }

    public View getDropDownView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.test_guruv2_spinner_qnavigation, null);
        }

        ImageView imgCheck = (ImageView) view.findViewById(R.id.img_check);
        ImageView imgDownSmall = (ImageView) view.findViewById(R.id.img_down_small);
        TextView lblName = (TextView) view.findViewById(R.id.tv_qnavigation);

        if(mQuestions.get(i).isComplete()) {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_check);
        } else {
            imgCheck.setImageResource(R.drawable.test_guruv2_nav_uncheck);
        }

        lblName.setText(mContext.getString(R.string.label_question_item) + " #" + (i + 1));
        // Drop-down rows hide the small arrow, but INVISIBLE keeps its space in the row. getView
        // never touches this arrow.
        imgDownSmall.setVisibility(View.INVISIBLE);

        return view;
    }
}
