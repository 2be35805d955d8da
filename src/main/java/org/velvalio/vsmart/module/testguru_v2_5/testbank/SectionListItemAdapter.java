/*
 * Feeds SectionModel rows to a grid as checkboxes and writes each tick straight back into the
 * model, so selection lives in the list rather than in the views. In deploy mode, rows already
 * selected or deployed are drawn checked and cannot be toggled. getSelectedItems walks the same
 * list to collect the course section ids of the selected rows.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.velvalio.vsmart.R;

public class SectionListItemAdapter extends BaseAdapter {

    private ArrayList<SectionModel> mSections;
    private Context mContext;
    /**
     * Stays true unless the three-argument constructor passes false.
     */
    private boolean isDeploy = true;

    public SectionListItemAdapter(Context context, ArrayList<SectionModel> sections) {
        mContext = context;
        mSections = sections;
    }
    public SectionListItemAdapter(Context context, ArrayList<SectionModel> sections, boolean isDeploy) {
        mContext = context;
        mSections = sections;
        this.isDeploy = isDeploy;
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public Object getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's id, not its course section id.
        return mSections.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when there is no recycled view to reuse.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_item_checked_text, parent, false);
        }

        final SectionModel item = mSections.get(position);

        // Fixes each checkbox at 400 pixels wide, in raw pixels rather than dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checked_text_item);
        checkBox.setLayoutParams(params);
        checkBox.setText(item.getName());
        // Reset here because a recycled view may have been locked for another row.
        checkBox.setClickable(true);
        // Detaches the recycled view's old listener first. Otherwise setChecked below would write
        // this row's state into the previous row's model.
        checkBox.setOnCheckedChangeListener(null);
        // in deploy mode, selected or already deployed sections are shown checked and locked
        if (isDeploy && (item.isSelected() || item.isDeployed())){
            // A deployed row that is not selected still shows as checked. getSelectedItems skips
            // it, though, because only isSelected counts.
            checkBox.setChecked(true);
            checkBox.setClickable(false);
        } else{
            checkBox.setChecked(item.isSelected());
        }
        // Attached after setChecked, so drawing a row never changes its model.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setIsSelected(isChecked);
            }
        });

        return convertView;
    }

    /**
     * Replaces the backing list and asks the grid to redraw every row.
     */
    public void setSections(ArrayList<SectionModel> sections){
        mSections = sections;
        notifyDataSetChanged();
    }

    /**
     * Returns the course section ids of the selected rows in list order, or an empty array when
     * none are selected.
     */
    public JSONArray getSelectedItems(){
        JSONArray items = new JSONArray();
        for(SectionModel section : mSections){
            if(section.isSelected()){
                items.put(section.getCourseSectionId());
            }
        }
        return items;
    }

}
