/*
 * Supplies a Spinner with difficulty-level properties and colors them by their value text,
 * compared ignoring case with EASY, MODERATE and DIFFICULT. In the open list those three values
 * get light green, yellow or orange text. The closed view depends on the property's isSelected
 * flag. The list is held by reference in mProperties and is also handed to the ArrayAdapter base.
 * getItem, getCount and both view methods read mProperties, so setProperties, which replaces only
 * that field, changes what is shown.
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

public class DifficultyLevelSpinnerAdapter extends ArrayAdapter<TestGuruQuestionProperty> {
    private Context mContext;
    private ArrayList<TestGuruQuestionProperty> mProperties;


    public DifficultyLevelSpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<TestGuruQuestionProperty> properties) {
        super(context, resource, textViewResourceId, properties);

        mContext = context;
        mProperties = properties;
    }

    @Override
    public TestGuruQuestionProperty getItem(int position) {
        return mProperties.get(position);
    }

    /**
     * Returns the held list itself, so edits to it show up in the spinner after the next redraw.
     */
    public ArrayList<TestGuruQuestionProperty> getProperties() {
        return mProperties;
    }

    public void setProperties(ArrayList<TestGuruQuestionProperty> properties) {
        mProperties = properties;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.test_guru2_spinner_diff_level, null);

        TestGuruQuestionProperty property = mProperties.get(position);

        TextView label = convertView.findViewById(R.id.spinnerRowLabel);
        label.setText(property.getValue());



            // Any other value sets no color, so the label keeps whatever text color the view
            // already had.
            if (property.getValue().equalsIgnoreCase("EASY"))
                label.setTextColor(mContext.getResources().getColor(R.color.color_light_green));
            else if (property.getValue().equalsIgnoreCase("MODERATE"))
                label.setTextColor(mContext.getResources().getColor(R.color.yellow));
            else if (property.getValue().equalsIgnoreCase("DIFFICULT"))
                label.setTextColor(mContext.getResources().getColor(R.color.orange));


        return convertView;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = layoutInflater.inflate(R.layout.test_guru2_spinner_diff_level, null);

        TestGuruQuestionProperty property = mProperties.get(position);


        TextView label = view.findViewById(R.id.spinnerRowLabel);

        label.setText(property.getValue());

        ImageView img = view.findViewById(R.id.dropdown_icon);
        img.setVisibility(View.VISIBLE);


        // The look comes from the property's own isSelected flag rather than from the position
        // passed in. For example, a selected MODERATE item gets a yellow background with white
        // text, a selected value outside the three names gets light blue with white text, and any
        // unselected item gets white with light blue text.
        if ( property.isSelected()) {

            if (property.getValue().equalsIgnoreCase("EASY")) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                label.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else if (property.getValue().equalsIgnoreCase("MODERATE")) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                label.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else if (property.getValue().equalsIgnoreCase("DIFFICULT")) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                label.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else
            {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
                label.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }

        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            label.setTextColor(mContext.getResources().getColor(R.color.light_blue));
        }

        return view;
    }

    @Override
    public int getCount() {
        // Counts mProperties, so it follows setProperties rather than the list first handed to the
        // superclass.
        return mProperties.size();
    }
}
