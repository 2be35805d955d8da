/*
 * Spinner adapter for curriculum periods that shows each CurriculumPeriodModel by name. Counts,
 * items and IDs all come from mPeriods. getItemId returns the period's own ID instead of its
 * position, so the spinner's selected item ID is a period ID. The closed view also shows a
 * down-arrow icon, while drop-down rows set only the name.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPeriodModel;

public class PeriodSpinnerAdapter extends ArrayAdapter<CurriculumPeriodModel> {

    private Context mContext;
    private ArrayList<CurriculumPeriodModel> mPeriods;

    public PeriodSpinnerAdapter( Context context, int resource, int textViewResourceId, ArrayList<CurriculumPeriodModel> objects) {
        // The list is also passed to ArrayAdapter, but the overrides below read mPeriods, which
        // setPeriods can later replace.
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mPeriods = objects;
    }

    @Override
    public long getItemId(int position) {
        // With a null list the adapter reports no rows: count 0, a null item and ID -1.
        if (mPeriods != null) {
            return mPeriods.get(position).getPeriodID();
        }
        return -1L;
    }

    @Override
    public CurriculumPeriodModel getItem(int position) {
        if (mPeriods != null) {
            return mPeriods.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mPeriods != null) {
            return mPeriods.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);
        }

        CurriculumPeriodModel periodModel = mPeriods.get(position);
        TextView tvSpinnerRowLabel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        tvSpinnerRowLabel.setText(periodModel.getName());

        ImageView imageViewDropDown = (ImageView) convertView.findViewById(R.id.ivArrowDown);
        // Made visible on every bind so the closed spinner always shows the arrow.
        imageViewDropDown.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.lesson_planner_curriculum_spin_item, null);
        }

        CurriculumPeriodModel periodModel = mPeriods.get(position);
        TextView tvSpinnerRowLabel = (TextView) convertView.findViewById(R.id.spinnerRowLabel);
        tvSpinnerRowLabel.setText(periodModel.getName());

        return convertView;
    }

    public void setPeriods(ArrayList<CurriculumPeriodModel> mPeriods) {
        // Replaces only this adapter's reference. The notify makes the spinner re-read getCount
        // and getItem from the new list.
        this.mPeriods = mPeriods;
        notifyDataSetChanged();
    }
}
