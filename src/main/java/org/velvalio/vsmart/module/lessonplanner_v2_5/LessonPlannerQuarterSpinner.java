/*
 * Spinner adapter over a plain string array of quarters, using one row layout for both the closed
 * spinner and its drop-down. The closed view is always black text on white with the arrow icon
 * shown. Drop-down rows color the entry at index selected green and every other entry black.
 * setData swaps the array and refreshes, while setSelected only records the index.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.velvalio.vsmart.R;

public class LessonPlannerQuarterSpinner extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mData ;
    /**
     * Index highlighted in the drop-down. It defaults to 0, so the first entry is green until
     * setSelected is called.
     */
    private int selected = 0;

    public LessonPlannerQuarterSpinner(Context context, int textViewResourceId,
                                       String[] objects) {
        // No objects are passed to ArrayAdapter, so its own list stays empty. getCount and getItem
        // read mData instead.
        super(context, textViewResourceId);
        mContext = context;
        mData = objects;
    }

    public void setData(String[] data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int i) {
        return mData[i];
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (cnvtView == null) {

            cnvtView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
        }
        String data = mData[position];
        TextView tvSpinnerRowLabel = (TextView) cnvtView.findViewById(R.id.spinnerRowLabel);
        tvSpinnerRowLabel.setText(data);


        // The check runs on every bind, so the highlight follows whatever index selected holds
        // when the rows are drawn.
        if (position == selected) {
            tvSpinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            tvSpinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.color_black));
        }

        return cnvtView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {

            view = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
        }

        String data = mData[i];

        TextView tvSpinnerRowLabel = (TextView) view.findViewById(R.id.spinnerRowLabel);
        tvSpinnerRowLabel.setText(data);
        tvSpinnerRowLabel.setTextColor(mContext.getResources().getColor(R.color.color_black));
        view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));

        ImageView imageViewDropDown = (ImageView) view.findViewById(R.id.dropdown_icon);
        imageViewDropDown.setVisibility(View.VISIBLE);

        return view;
    }

    public void setSelected(int selected) {
        // Does not notify the adapter; the new highlight shows the next time drop-down rows are
        // bound.
        this.selected = selected;
    }
}
