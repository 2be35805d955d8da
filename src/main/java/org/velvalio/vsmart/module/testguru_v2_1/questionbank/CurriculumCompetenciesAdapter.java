/*
 * Feeds an AdapterView with curriculum competency rows, each showing a code and its description
 * text. The adapter holds the caller's list by reference. setData swaps that list, and
 * highlightSelected records the chosen row's code. Both then call notifyDataSetChanged, so getView
 * repaints every row's background by comparing the row's code with the stored one.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CurriculumCompetenciesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds a code, not a position, so the highlight follows the code: selecting a row coded "ab1"
     * also turns a row coded "AB1" green, because getView compares ignoring case.
     */
    private String mCode = "";
    private ArrayList<CurriculumCompetencyModel> mCompetencies = new ArrayList<>();

    public CurriculumCompetenciesAdapter(Context ctx, ArrayList<CurriculumCompetencyModel> competencies) {
        mContext = ctx;
        mCompetencies = competencies;
    }

    @Override
    public int getCount() {
        return mCompetencies.size();
    }

    @Override
    public Object getItem(int i) {
        return mCompetencies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the competency's integer id widened to long.
        return (long) mCompetencies.get(i).getCompetencyID();
    }



    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, which is why the background is set again on every call.
        if (view == null)
            view = layoutInflater.inflate(R.layout.curriculum_competencies, null);

        // Rows whose code matches the selected code are highlighted
        view.setBackgroundColor(mCompetencies.get(i).getCode().equalsIgnoreCase(mCode) ? mContext.getResources().getColor(R.color.green) : mContext.getResources().getColor(R.color.color_white));
        CurriculumCompetencyModel model = mCompetencies.get(i);

        TextView code = view.findViewById(R.id.tv_code);
        TextView competency = view.findViewById(R.id.tv_competency);



        code.setText(model.getCode());
        competency.setText(model.getCompetency());

        return view;
    }

    public void setData(ArrayList<CurriculumCompetencyModel> competenciesModel){
        mCompetencies = competenciesModel;
        notifyDataSetChanged();
    }

    public void highlightSelected(int position) {
        // Position -1 or a null or empty list leaves the current highlight as it was; any other
        // position must lie within the list.
        if (position == -1 || mCompetencies == null || mCompetencies.size() <= 0)
            return;

        mCode = mCompetencies.get(position).getCode();
        notifyDataSetChanged();
    }
}
