/*
 * Shows a list of question properties as one button per row, styled by whether each property is
 * selected and, when it is selected, by its value. A selected EASY, MODERATE or DIFFICULT value
 * gets a green, yellow or orange background, and any other selected value gets a blue bordered
 * drawable. Unselected rows all share a lighter blue bordered look. Rows come from whatever list
 * was last handed to the constructor or to setProperties.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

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
    private ArrayList<TestGuruQuestionProperty> mProperties;

    public TestGuruQuestionPropertyAdapter(Context context, ArrayList<TestGuruQuestionProperty> properties) {
        mContext = context;
        mProperties = properties;
    }

    /**
     * Swaps the backing list reference and notifies observers, so the attached view asks getCount
     * and getView again for every visible row.
     */
    public void setProperties(ArrayList<TestGuruQuestionProperty> properties) {
        mProperties = properties;
        this.notifyDataSetChanged();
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
        // The id comes from the model rather than the position, so two properties with the same id
        // report the same item id.
        return mProperties.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates only when none is given; attachToRoot is false
        // because the AdapterView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_button_type, parent, false);
        }

        TestGuruQuestionProperty property = mProperties.get(position);
        Button item = (Button) convertView.findViewById(R.id.item_button);
        item.setText(property.getValue());
        item.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // Every branch sets both the background and the text colour, because a recycled button
        // would otherwise keep the styling of the row it last showed.
        if(property.isSelected()) {
            // Matching ignores case, so "easy" and "Easy" both turn green; a selected value such
            // as "HARD" falls through to the blue drawable.
            if (property.getValue().equalsIgnoreCase("EASY")) {
                item.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                item.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }else if (property.getValue().equalsIgnoreCase("MODERATE")) {
                item.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                item.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }  else if (property.getValue().equalsIgnoreCase("DIFFICULT")) {
                item.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                item.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }  else {
                item.setBackgroundResource(R.drawable.bg_blue_with_border);
                item.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }
        } else {
            item.setBackgroundResource(R.drawable.bg_lighter_blue_with_border);
            item.setTextColor(mContext.getResources().getColor(R.color.color_light_blue));
        }

        return convertView;
    }
}
