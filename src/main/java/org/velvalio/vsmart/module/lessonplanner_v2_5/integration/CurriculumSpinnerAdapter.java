/*
 * Feeds a list of CurriculumModel to a spinner, showing each curriculum's title in one shared row
 * layout for both the closed view and the dropdown, with the arrow image made visible only in the
 * closed view. The adapter keeps its own reference to the list, and getCount, getItem and
 * getItemId all read from it rather than from ArrayAdapter's copy, so setCurriculums can swap the
 * data and trigger a redraw.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CurriculumSpinnerAdapter extends ArrayAdapter<CurriculumModel> {

    private Context mContext;
    private ArrayList<CurriculumModel> mCurriculums;

    public CurriculumSpinnerAdapter(Context context, int resource, int textViewResourceId,
                               ArrayList<CurriculumModel> curriculumsList) {
        super(context, resource, textViewResourceId, curriculumsList);
        mContext = context;
        mCurriculums = curriculumsList;
    }

    /**
     * Returns the curriculum's own ID instead of the position, so the spinner's selected item id
     * is a curriculum ID; it returns -1 when no list is set.
     */
    @Override
    public long getItemId(int position) {
        if (mCurriculums != null)
            return mCurriculums.get(position).getCurriculumID();
        else
            return -1;
    }

    /**
     * Reuses convertView when one is offered and inflates a row only otherwise; it leaves the
     * arrow image as the layout declares it.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The child views in each row.
            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);
        }

        // Has no null check, unlike getCount, so it relies on the list being set whenever a row is
        // requested.
        CurriculumModel model = mCurriculums.get(position);

        TextView gradeLevel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        gradeLevel.setText(model.getCurriculumTitle());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // The child views in each row.
            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);

        }
        CurriculumModel model = mCurriculums.get(position);

        TextView gradeLevel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        ImageView arrowDown = (ImageView) convertView.findViewById(R.id.ivArrowDown);
        // Set on every call because a recycled view is reused, so the closed spinner always shows
        // the arrow.
        arrowDown.setVisibility(View.VISIBLE);
        gradeLevel.setText(model.getCurriculumTitle());

        return convertView;

    }

    @Override
    public CurriculumModel getItem(int position) {
        if (mCurriculums != null)
            return mCurriculums.get(position);
        else
            return null;
    }

    /**
     * A null list counts as zero rows, so the spinner shows nothing rather than failing.
     */
    @Override
    public int getCount() {
        if (mCurriculums != null)
            return mCurriculums.size();
        else
            return 0;
    }

    /**
     * Replaces only this adapter's reference; the list given to super is untouched, but every
     * override here reads mCurriculums.
     */
    public void setCurriculums(ArrayList<CurriculumModel> curriculums) {
        mCurriculums = curriculums;
        notifyDataSetChanged();
    }
}
