/*
 * Binds a list of TestGuruQuestionProperty items to a list view and draws each one as a bold
 * button. The button's colors show whether the item is selected and, for selected items, which
 * difficulty label it carries. The adapter keeps the caller's list by reference. setProperties
 * swaps in a new list and triggers a redraw, and getView reads each item's value and selection
 * state every time a row is bound.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestGuruQuestionPropertyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the same list object the caller passed in. Changes made to it from outside appear
     * only after notifyDataSetChanged is called, as setProperties does.
     */
    private ArrayList<TestGuruQuestionProperty> mProperties;


    public TestGuruQuestionPropertyAdapter(Context context, ArrayList<TestGuruQuestionProperty> properties) {
        mContext = context;
        mProperties = properties;
    }

    public void setProperties(ArrayList<TestGuruQuestionProperty> properties) {
        mProperties = properties;
        // Without this call the list view keeps showing rows built from the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mProperties.size();
    }

    @Override
    public TestGuruQuestionProperty getItem(int position) {
        return mProperties.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the property's own id, not from its position in the list.
        return mProperties.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the colors of the item it last showed, so every branch below sets
        // both the background and the text color.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_button_type, parent, false);
        TestGuruQuestionProperty prop = mProperties.get(position);
        Button buttonText = (Button) convertView.findViewById(R.id.item_button);
        buttonText.setText(prop.getValue());
        buttonText.setTypeface(VibeFont.getBoldTypeFace(mContext));

        if (prop.isSelected()) {
            // Matching ignores case, so "easy" and "Easy" both get the green fill. Any selected
            // value that is not one of the three labels falls through to the blue bordered
            // drawable.
            if (prop.getValue().equalsIgnoreCase("EASY")) {
                buttonText.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                buttonText.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else if (prop.getValue().equalsIgnoreCase("MODERATE")) {
                buttonText.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                buttonText.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else if (prop.getValue().equalsIgnoreCase("DIFFICULT")) {
                buttonText.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                buttonText.setTextColor(mContext.getResources().getColor(R.color.color_white));
            } else {
                buttonText.setBackgroundResource(R.drawable.bg_blue_with_border);
                buttonText.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }
        } else {
            buttonText.setBackgroundResource(R.drawable.bg_lighter_blue_with_border);
            buttonText.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
        }

        return convertView;
    }
}
