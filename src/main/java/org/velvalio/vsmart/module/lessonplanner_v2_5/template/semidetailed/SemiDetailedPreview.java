/*
 * Shows a read-only preview of a semi-detailed lesson plan that arrives in the fragment arguments
 * under "lesson_plan". onAttach keeps the activity as the context. onCreateView then inflates the
 * layout, and setupData either shows a no-data label or fills the detail header and the content
 * list. The header turns the plan's status code into a label and a colour, and reformats the start
 * and end dates. It also summarises the competency codes and opens a dialog with the full list
 * when there are more than two.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CompetencyDialog;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;

public class SemiDetailedPreview extends Fragment {

    /**
     * Root of the inflated layout; every lookup in the setup methods searches under it, so it must
     * be assigned before setupData runs.
     */
    private View view;
    /**
     * Set in onAttach, which runs before onCreateView, and used for string resources, the
     * competency dialog and the list adapter.
     */
    private Context context;
    private SemiDetailedModel lessonPlan;
    private ExpandableListView contentList;
    private ContentPreviewListAdapter contentListAdapter;
    /**
     * Created with an empty list in setupViews and given the plan's competencies only when there
     * are more than two.
     */
    private CompetencyDialog competencyDialog;

    public SemiDetailedPreview() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Any exception from inflating or filling the views is printed and the method falls
        // through to return null, so the fragment is left with no view.
        try {
            view = inflater.inflate(R.layout.lesson_planner_semi_det_preview, container, false);
            setupData();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void setupData() {
        // getArguments() must be non-null here; a missing "lesson_plan" entry yields null and
        // takes the no-data branch.
        lessonPlan = getArguments().getParcelable("lesson_plan");
        if (lessonPlan != null) {
            ((TextView) view.findViewById(R.id.tvNoData)).setVisibility(View.GONE);
            ((ScrollView) view.findViewById(R.id.layoutPreview)).setVisibility(View.VISIBLE);
            setupViews();
        } else {
            ((TextView) view.findViewById(R.id.tvNoData)).setVisibility(View.VISIBLE);
            ((ScrollView) view.findViewById(R.id.layoutPreview)).setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        // Built before setupDetails because the more-than-two branch there calls setCompetencies
        // on it and wires the click listener that shows it.
        competencyDialog = new CompetencyDialog(context, new ArrayList<CurriculumCompetencyModel>());

        setupDetails();

        contentList = (ExpandableListView) view.findViewById(R.id.elContentList);
        contentListAdapter = new ContentPreviewListAdapter(lessonPlan.getContents(), context);
        contentList.setAdapter(contentListAdapter);
    }

    private void setupDetails() {
        LinearLayout details = (LinearLayout) view.findViewById(R.id.detailsLayout);

        TextView tvCourseName = (TextView) details.findViewById(R.id.tvCourseName);
        TextView tvUnit = (TextView) details.findViewById(R.id.tvUnit);
        TextView tvStatus = (TextView) details.findViewById(R.id.tvStatus);
        TextView tvQuarter = (TextView) details.findViewById(R.id.tvQuarter);
        TextView tvTeacher = (TextView) details.findViewById(R.id.tvTeacher);
        TextView tvTimeFrame = (TextView) details.findViewById(R.id.tvTimeFrame);
        TextView tvCurriculumName1 = (TextView) details.findViewById(R.id.tvCurriculumNameLabel);
        TextView tvCurriculumName2 = (TextView) details.findViewById(R.id.tvCurriculumName);
        TextView tvCurriculumMore = (TextView) details.findViewById(R.id.tvCurriculumMore);


        tvCourseName.setText(lessonPlan.getCourse().getName());
        tvUnit.setText(lessonPlan.getUnit());
        // Status "0" reads Draft and "1" reads For Approval; any other value, for example "2" or
        // an unexpected code, reads Approved.
        tvStatus.setText(lessonPlan.getStatus().equals("0") ? "Draft" : lessonPlan.getStatus().equals("1") ? "For Approval" : "Approved");
        // The colour follows the same three-way split as the label, so a new status code has to be
        // handled in both expressions.
        tvStatus.setTextColor(lessonPlan.getStatus().equals("0") ? Color.parseColor("#000000") : Color.parseColor(lessonPlan.getStatus().equals("1") ? "#C5C666" : "#4DAD49"));
        tvQuarter.setText(lessonPlan.getQuarter());
        tvTeacher.setText(lessonPlan.getTeacherName());
        // Both dates are parsed with the "yyyy-MM-dd HH:mm:ss" pattern, rewritten as "MMM dd,
        // yyyy" and joined with " - ".
        tvTimeFrame.setText(
                VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy") +
                        " - " +
                        VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy")
        );
        // With no competencies, the label, name and more views keep whatever the layout defines.
        if (lessonPlan.getCompetencies().size() > 0) {
            if (lessonPlan.getCompetencies().size() == 1) {
                // Concatenating with "" turns the code into a String whatever type getCode
                // returns.
                String comp = "" +
                        lessonPlan.getCompetencies().get(0).getCode();

                tvCurriculumName1.setText(context.getString(R.string.label_learning_competencies3));
                tvCurriculumName2.setText(comp);
            } else if (lessonPlan.getCompetencies().size() == 2) {
                // Two codes, for example "A1" and "B2", become "A1, B2".
                String comp = lessonPlan.getCompetencies().get(0).getCode() + ", " +
                        lessonPlan.getCompetencies().get(1).getCode();

                // Line breaks are removed so the joined codes stay on one line.
                comp = comp.replaceAll("\n", "");

                tvCurriculumName1.setText(context.getString(R.string.label_learning_competencies2));
                tvCurriculumName2.setText(comp);
            } else if (lessonPlan.getCompetencies().size() > 2) {
                // Only the first two codes are shown, followed by an ellipsis: codes "A1", "B2"
                // and "C3" give "A1, B2...", and the third code is reachable only through the
                // dialog.
                String comp = lessonPlan.getCompetencies().get(0).getCode() + ", " +
                        lessonPlan.getCompetencies().get(1).getCode() + "...";

                comp = comp.replaceAll("\n", "");

                tvCurriculumName2.setText(comp);

                competencyDialog.setCompetencies(lessonPlan.getCompetencies());


                tvCurriculumName1.setText(context.getString(R.string.label_learning_competencies2));


                // The more link is made visible only in this branch, so for one or two
                // competencies it stays as the layout sets it.
                tvCurriculumMore.setVisibility(View.VISIBLE);
                tvCurriculumMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        competencyDialog.showDialog();
                    }
                });
            }
        }
    }
}
