/*
 * Binds each competency's code, with its newlines removed, into a single-text row. setCompetencies
 * swaps the list reference and redraws every row.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CompetencyDialogListAdapter extends RecyclerView.Adapter<CompetencyDialogListAdapter.Holder>{

    private ArrayList<CurriculumCompetencyModel> competencies = new ArrayList<>();
    private Context context;

    public CompetencyDialogListAdapter(Context context, ArrayList<CurriculumCompetencyModel> competencies) {
        this.context = context;
        this.competencies = competencies;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_planner_comp_dialog_item, parent, false);
        return new Holder(rootView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Newlines are stripped so a code spanning lines shows as one run of text, e.g. "A1\nB"
        // shows as "A1B".
        holder.itemName.setText(competencies.get(position).getCode().replaceAll("\n",""));
    }

    @Override
    public int getItemCount() {
        return competencies.size();
    }

    public void setCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // after the next notify.
        this.competencies = competencies;
        this.notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView itemName;

        Holder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.tvName);
        }
    }
}
