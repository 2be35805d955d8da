/*
 * Feeds an AdapterView with curriculum history rows that show curriculum, period, code and
 * competency text. Highlighting works by index. highlightSelected stores a position and triggers a
 * redraw. getView then paints the single row at that index green and every other row white.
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

public class CurriculumHistoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * No row index is -1, so no row is highlighted until highlightSelected is called. setData does
     * not reset this value, so the same index stays highlighted over the new data.
     */
    private int mSelectedItem  = -1;
    private ArrayList<CurriculumHistoryModel> mCompetencies;

    public CurriculumHistoryAdapter(Context ctx, ArrayList<CurriculumHistoryModel> competencies) {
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }



    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = layoutInflater.inflate(R.layout.curriculum_competencies_history, null);

        // Set on every call because a recycled view keeps the background of the row it last
        // showed.
        view.setBackgroundColor(mSelectedItem == i ? mContext.getResources().getColor(R.color.green) : mContext.getResources().getColor(R.color.color_white));
        CurriculumHistoryModel model = mCompetencies.get(i);

        TextView curriculum = view.findViewById(R.id.tv_curriculum);
        TextView period= view.findViewById(R.id.tv_period);
        TextView code = view.findViewById(R.id.tv_code);
        TextView competency = view.findViewById(R.id.tv_competency);

        curriculum.setText(model.getCurriculum());
        period.setText(model.getPeriod());
        code.setText(model.getCode());
        competency.setText(model.getCompetency());

        return view;
    }

    public void setData(ArrayList<CurriculumHistoryModel> history){
        mCompetencies = history;
        notifyDataSetChanged();
    }

    public void highlightSelected(int position) {
        mSelectedItem = position;
        notifyDataSetChanged();
    }
}
