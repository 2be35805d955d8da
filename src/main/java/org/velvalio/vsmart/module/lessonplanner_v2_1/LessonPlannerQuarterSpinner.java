/*
 * Spinner adapter over a plain String array held in mData rather than in ArrayAdapter's own
 * storage; the super constructor gets no items, so getCount and getItem are overridden to read
 * mData. The closed spinner shows the chosen label in black on white, while the drop-down list
 * paints the row at index selected green and every other row black.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.velvalio.vsmart.R;

public class LessonPlannerQuarterSpinner extends ArrayAdapter<String> {

    private String[] mData;
    private Context mContext;
    private int selected = 0;

    public LessonPlannerQuarterSpinner(Context context, int resource, String[] data) {
        super(context, resource);
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Replacing the array and notifying makes both the closed view and the drop-down re-read the
     * count and labels.
     */
    public void setData(String[] data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists
        // if so, no need to inflate it again
        if (convertView == null) {

            // inflate the layout
            convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
        }
        String datum = mData[position];
        TextView tv = convertView.findViewById(R.id.spinnerRowLabel);
        tv.setText(datum);
        // Converted views are reused, so the colour is set on both branches; setting it only for
        // the selected row would leave green on recycled rows.
        if (position == selected) {
            tv.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.color_black));
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists
        // if so, no need to inflate it again
        if (convertView == null) {

            // inflate the layout
            convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
        }
        String datum = mData[position];
        TextView tv = convertView.findViewById(R.id.spinnerRowLabel);
        tv.setText(datum);
        tv.setTextColor(mContext.getResources().getColor(R.color.color_black));
        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        return convertView;
    }

    /**
     * Only stores the index and sends no notify, so the highlight moves at the next drop-down
     * rendering; index 0 is highlighted until this is called.
     */
    public void setSelected(int i) {
        selected = i;
    }
}
