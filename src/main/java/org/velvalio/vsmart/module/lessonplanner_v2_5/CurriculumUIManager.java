/*
 * Binds three lists to a given view: curriculums to one spinner, periods to a second spinner and
 * competencies to a RecyclerView. Choosing a curriculum asks the LessonPlanAPI for that
 * curriculum's periods, and choosing a period asks for its competencies. The set methods replace
 * adapter data and show or hide the next section. Competencies marked selected can be read back as
 * JSON for saving.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CompetencyListAdapter;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumPeriodModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumSpinnerAdapter;

public class CurriculumUIManager {

    private PeriodSpinnerAdapter periodAdapter;
    private CurriculumSpinnerAdapter curriculumAdapter;
    private CompetencyListAdapter competencyAdapter;
    private Context context;
    private View view;
    private Spinner spinPeriod;
    private Spinner spinCurriculum;
    private RecyclerView competencyList;
    private LessonPlanAPI api;

    /**
     * setup runs at once, so the view must already contain spinCurriculum, spinPeriod and
     * rvCompetency; a null api is allowed and only disables the follow-up requests.
     */
    CurriculumUIManager(Context context, View view, ArrayList<CurriculumModel> curriculums,
                        ArrayList<CurriculumPeriodModel> periods, ArrayList<CurriculumCompetencyModel> competencies, LessonPlanAPI api) {
        this.context = context;
        this.view = view;
        this.api = api;

        setup(curriculums, periods, competencies);
    }

    private void setup(final ArrayList<CurriculumModel> curriculums, final ArrayList<CurriculumPeriodModel> periods, final ArrayList<CurriculumCompetencyModel> competencies) {

        curriculumAdapter = new CurriculumSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, curriculums);
        spinCurriculum = view.findViewById(R.id.spinCurriculum);
        spinCurriculum.setAdapter(curriculumAdapter);
        spinCurriculum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the spinner rather than by position i. A null item, an ID
                // of -1 or a null api sends no request.
                CurriculumModel curriculum = (CurriculumModel) spinCurriculum.getSelectedItem();

                if (curriculum != null && curriculum.getCurriculumID() != -1) {
                    if (api != null) {
                        api.getPeriodByCurriculumID(curriculum.getCurriculumID());
                    }
                }


            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        periodAdapter = new PeriodSpinnerAdapter(context, R.layout.lesson_planner_curriculum_spin_item, R.id.spinnerRowLabel, periods);
        spinPeriod = view.findViewById(R.id.spinPeriod);
        spinPeriod.setAdapter(periodAdapter);
        spinPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CurriculumPeriodModel period = (CurriculumPeriodModel) spinPeriod.getSelectedItem();

                // The same rule as for curriculums: a period whose ID is -1 sends no competency
                // request.
                if (period != null && period.getPeriodID() != -1) {
                    if (api != null) {
                        api.getCompetencyByPeriodID(period.getPeriodID());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(context);
        competencyAdapter = new CompetencyListAdapter(competencies);
        competencyList = view.findViewById(R.id.rvCompetency);
        competencyList.setLayoutManager(llm);
        competencyList.setAdapter(competencyAdapter);
    }

    /**
     * A null or empty list hides the period section; any entries show it. The list goes to the
     * adapter in both cases.
     */
    public void setCurriculums(ArrayList<CurriculumModel> curriculums) {
        LinearLayout layoutPeriod = view.findViewById(R.id.layoutPeriod);
        if (curriculums != null && curriculums.size() > 0) {
            layoutPeriod.setVisibility(View.VISIBLE);
        } else {
            layoutPeriod.setVisibility(View.GONE);
        }

        this.curriculumAdapter.setCurriculums(curriculums);
    }

    public void setPeriods(ArrayList<CurriculumPeriodModel> periods) {
        // Competency visibility follows the period list in the same way: it is hidden when periods
        // is null or empty.
        LinearLayout layoutCompetencies = view.findViewById(R.id.layoutCompetencies);
        if (periods != null && periods.size() > 0) {
            layoutCompetencies.setVisibility(View.VISIBLE);
        } else {
            layoutCompetencies.setVisibility(View.GONE);
        }

        this.periodAdapter.setPeriods(periods);
    }

    public void setCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        this.competencyAdapter.setCompetencies(competencies);
    }

    /**
     * Returns null when either the adapter or its list is null.
     */
    public ArrayList<CurriculumCompetencyModel> getCompetencies() {
        if (this.competencyAdapter != null && this.competencyAdapter.getCompetencies() != null) {
            return this.competencyAdapter.getCompetencies();
        }

        return null;
    }

    /**
     * Only selected competencies are collected, as {"competencies":[{"id":...}]}. For example, ids
     * 4, 7 and 9 with only 7 selected give {"competencies":[{"id":7}]}. The result is null when
     * the list is null, empty or has nothing selected. A JSONException is printed, and the object
     * built so far is returned.
     */
    public JSONObject getCompetenciesJSON() {
        JSONObject json = new JSONObject();

        ArrayList<CurriculumCompetencyModel> competencies = competencyAdapter.getCompetencies();

        if (competencies != null) {
            if (competencies.size() > 0) {

                try {
                    JSONArray array = new JSONArray();
                    for (CurriculumCompetencyModel competency : competencies) {
                        if (competency.isSelected()) {
                            JSONObject competencyJSON = new JSONObject();
                            competencyJSON.put("id", competency.getCompetencyID());
                            array.put(competencyJSON);
                        }
                    }

                    if (array.length() > 0) {
                        json.put("competencies", array);
                    } else {
                        return null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

        return json;
    }

    public JSONObject getSelectedCompetencies() {
        // This calls the adapter's own JSON builder, which is a separate method from
        // getCompetenciesJSON above.
        return competencyAdapter.getCompetenciesJSON();
    }

    public void setSelectedCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        competencyAdapter.setSelectedCompetencies(competencies);
    }

}
