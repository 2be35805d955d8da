/*
 * Lists competencies with a checkbox each, filters them by a search string and tracks which ones
 * the user has picked. competencies is the full source, filteredCompetencies is what the rows show
 * and is rebuilt by search and setCompetencies, and selectedCompetencies collects picks by
 * competency ID across searches. A tap on a row or its checkbox toggles both the model's selected
 * flag and its membership in the selected list. getCompetenciesJSON turns the selected list into a
 * payload of IDs.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vsmart.R;

public class CompetencyListAdapter extends RecyclerView.Adapter<CompetencyListAdapter.Holder>{

    private ArrayList<CurriculumCompetencyModel> competencies;
    private ArrayList<CurriculumCompetencyModel> filteredCompetencies = new ArrayList<>();
    private ArrayList<CurriculumCompetencyModel> selectedCompetencies = new ArrayList<>();
    private String searchString = "";

    /**
     * filteredCompetencies stays empty here. getItemCount reports 0 for that case.
     */
    public CompetencyListAdapter(ArrayList<CurriculumCompetencyModel> competencies){
        this.competencies = competencies;
    }

    /**
     * Copies the source into the filter list so all rows show at first; the selected list is kept
     * as the caller's own list, so picks made here appear in it directly.
     */
    public CompetencyListAdapter(ArrayList<CurriculumCompetencyModel> competencies, ArrayList<CurriculumCompetencyModel> selectedCompetencies) {
        this.competencies = competencies;
        this.selectedCompetencies = selectedCompetencies;

        this.filteredCompetencies = new ArrayList<>();
        this.filteredCompetencies.addAll(competencies);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_plan_competency_list_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        CurriculumCompetencyModel competency = filteredCompetencies.get(position);
        // Check state comes from membership in the selected list by ID, not from the model's own
        // flag, so a different object with a selected ID still shows checked.
        holder.check.setChecked(isSelected(competency));
        holder.code.setText(competency.getCode());
        holder.description.setText(competency.getCompetency());

        // The checkbox and whole-row taps run the same toggle, updating the model flag, the
        // selected list and the checkbox together.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: tapping an unchecked row with ID 7 sets its flag, appends it to
                // selectedCompetencies and checks the box; tapping it again removes the entry with
                // ID 7 and unchecks it.
                if (isSelected(filteredCompetencies.get(position))) {
                    filteredCompetencies.get(position).setSelected(false);
                    removeSelected(filteredCompetencies.get(position));
                    holder.check.setChecked(false);
                }else{
                    filteredCompetencies.get(position).setSelected(true);
                    addSelected(filteredCompetencies.get(position));
                    holder.check.setChecked(true);
                }
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected(filteredCompetencies.get(position))) {
                    filteredCompetencies.get(position).setSelected(false);
                    removeSelected(filteredCompetencies.get(position));
                    holder.check.setChecked(false);
                }else{
                    filteredCompetencies.get(position).setSelected(true);
                    addSelected(filteredCompetencies.get(position));
                    holder.check.setChecked(true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredCompetencies != null ? filteredCompetencies.size() : 0;
    }

    public class Holder extends RecyclerView.ViewHolder{

        private TextView code;
        private TextView description;
        private CheckBox check;
        private View view;

        Holder(final View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.ckCompentency);
            code = itemView.findViewById(R.id.tvCode);
            description = itemView.findViewById(R.id.tvDescription);
            this.view = itemView;
        }
    }

    public void setCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        this.competencies = competencies;
        this.filteredCompetencies.clear();
        this.filteredCompetencies.addAll(competencies);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the filtered list that backs the rows, not the full source.
     */
    public ArrayList<CurriculumCompetencyModel> getCompetencies() {
        return filteredCompetencies;
    }

    public ArrayList<CurriculumCompetencyModel> getSelectedCompetencies() {
        return selectedCompetencies;
    }

    /**
     * Replacing the selected list redraws every row so the checkboxes follow the new picks.
     */
    public void setSelectedCompetencies(ArrayList<CurriculumCompetencyModel> selectedCompetencies) {
        this.selectedCompetencies = selectedCompetencies;
        this.notifyDataSetChanged();
    }

    /**
     * Linear scan by competency ID, so two model objects with the same ID count as the same
     * competency.
     */
    private boolean isSelected(CurriculumCompetencyModel currCompetency){
        boolean isSelected = false;
        for (int i = 0; i < selectedCompetencies.size(); i++) {
            if (selectedCompetencies.get(i).getCompetencyID() == currCompetency.getCompetencyID()) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first entry whose ID matches.
     */
    private void removeSelected(CurriculumCompetencyModel currCompetency){
        for (int i = 0; i < selectedCompetencies.size(); i++) {
            if (selectedCompetencies.get(i).getCompetencyID() == currCompetency.getCompetencyID()) {
                selectedCompetencies.remove(i);
                break;
            }
        }
    }

    /**
     * Skips IDs already present, so the selected list keeps one entry per ID as long as it started
     * without duplicates.
     */
    private void addSelected(CurriculumCompetencyModel currCompetency){
        boolean alreadyAdded = false;
        for (int i = 0; i < selectedCompetencies.size(); i++) {
            if (selectedCompetencies.get(i).getCompetencyID() == currCompetency.getCompetencyID()) {
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            selectedCompetencies.add(currCompetency);
        }
    }

    /**
     * Builds an object whose "competencies" array holds one {"id": n} entry per pick, in selection
     * order; for example, picks with IDs 3 and 9 give {"competencies":[{"id":3},{"id":9}]}. With
     * nothing selected the array is empty. A JSON failure is printed, and whatever was built so
     * far is returned.
     */
    public JSONObject getCompetenciesJSON(){
        JSONObject jsonObject = new JSONObject();
        JSONArray competencies = new JSONArray();
        try {
            for (int i = 0; i < selectedCompetencies.size(); i++) {
                int competencyID = selectedCompetencies.get(i).getCompetencyID();
                JSONObject comp = new JSONObject();
                comp.put("id", competencyID);
                competencies.put(comp);
            }
            jsonObject.put("competencies", competencies);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void search(String searchString){
        // Case-insensitive match against code and description
        this.searchString = searchString != null ? searchString.toLowerCase() : "";

        // An empty or null search restores the full list; otherwise matches keep their source
        // order. Example: "ma" matches code "MA1" as well as a description containing "Math".
        if (!this.searchString.isEmpty()) {
            filteredCompetencies.clear();
            for (int i = 0; i < competencies.size(); i++) {
                CurriculumCompetencyModel curr = competencies.get(i);
                if (curr.getCode().toLowerCase().contains(this.searchString)
                    || curr.getCompetency().toLowerCase().contains(this.searchString)) {
                    filteredCompetencies.add(competencies.get(i));
                }
            }
        }else{
            filteredCompetencies.clear();
            filteredCompetencies.addAll(competencies);
        }
        this.notifyDataSetChanged();
    }
}
