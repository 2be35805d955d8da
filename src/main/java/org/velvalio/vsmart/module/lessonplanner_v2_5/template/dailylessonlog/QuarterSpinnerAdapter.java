/*
 * Feeds the quarter spinner from a plain String array, reporting each row's id as its position
 * plus one so the caller gets 1-based quarter numbers. The closed spinner shows the row with its
 * down arrow visible, and the drop-down rows hide it.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.velvalio.vsmart.R;

public class QuarterSpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mData;
    /**
     * Position compared against each drop-down row; set through setSelected.
     */
    private int selected = 0;

    public QuarterSpinnerAdapter(Context context, int resource, String[] data) {
        // The base adapter gets no items, so getCount and getItem below, which read mData, are
        // what the spinner uses.
        super(context, resource);
        mContext = context;
        mData = data;
    }

    /**
     * Replaces the array and notifies the spinner so it redraws with the new labels.
     */
    public void setData (String[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);
        }

        String data = mData[position];

        TextView spinnerRowLabel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        spinnerRowLabel.setText(data);

        if (position == selected) {
            spinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.grey900));
        } else {
            spinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.grey900));
        }

        ImageView ivArrowDown = (ImageView) convertView.findViewById(R.id.ivArrowDown);
        ivArrowDown.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);
        }

        String data = mData[position];

        TextView spinnerRowLabel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        spinnerRowLabel.setText(data);
        spinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.grey900));
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

        ImageView ivArrowDown = (ImageView) convertView.findViewById(R.id.ivArrowDown);
        ivArrowDown.setVisibility(View.VISIBLE);

        return convertView;
    }

    public void setSelected (int position) {
        // Only records the position; nothing here redraws the list.
        selected = position;
    }
}
