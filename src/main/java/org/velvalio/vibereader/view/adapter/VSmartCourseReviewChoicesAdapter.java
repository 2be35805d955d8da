/*
 * Binds one question's answer choices as radio buttons that reflect the user's picks, with a
 * grading icon beside each choice. A correct choice gets a checkmark whether or not it was picked.
 * A wrong choice the user picked gets a cross, and a wrong choice left unpicked shows no icon.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartCourseReviewModel;
import org.velvalio.vsmart.R;

public class VSmartCourseReviewChoicesAdapter extends BaseAdapter {

    private ArrayList<VSmartCourseReviewModel.QuestionAnswerText> choicesData;
    private Context mContext;

    public VSmartCourseReviewChoicesAdapter(Context context, ArrayList<VSmartCourseReviewModel.QuestionAnswerText> resultData){
        mContext = context;
        choicesData = resultData;
    }

    @Override
    public int getCount() {
        return choicesData.size();
    }

    @Override
    public VSmartCourseReviewModel.QuestionAnswerText getItem(int i) {
        return choicesData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.course_review_choices, null);
        }

        VSmartCourseReviewModel.QuestionAnswerText test = choicesData.get(i);
        ImageView imv = (ImageView) view.findViewById(R.id.imv);
        // The checked state is set on every bind because a recycled row would otherwise keep its
        // old state.
        RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
        rb.setText(test.getText());

        // The user picked this choice only when user_choice is the string 1; any other value
        // leaves it unchecked.
        if(test.getUser_choice().equals("1")){
            rb.setChecked(true);
        }else{
            rb.setChecked(false);
        }

        // Correct choices get a checkmark, wrong picks by the user get a cross
        if(test.isIs_correct()){
            imv.setBackgroundResource(R.drawable.checkmark);
            imv.setVisibility(View.VISIBLE);
        }else{
            if(test.getUser_choice().equals("1") && !test.isIs_correct()){
                imv.setBackgroundResource(R.drawable.ic_exit);
                imv.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so choice text stays in line
                // with rows that show an icon.
                imv.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
    
}
