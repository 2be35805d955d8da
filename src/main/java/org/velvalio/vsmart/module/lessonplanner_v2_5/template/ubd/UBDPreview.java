/*
 * Fragment that shows a read-only preview of a lesson plan passed in its arguments under the key
 * lesson_plan. onCreateView inflates the layout and calls setupData. setupData either shows the
 * no-data message or reveals the preview and fills it. setupDetails writes course, unit, level,
 * status, quarter, teacher, time frame and competency text into the details block, and the stage
 * list goes to an ExpandableListView through ContentPreviewListAdapter. These helpers share the
 * context saved in onAttach and the inflated view, so they work only after both are set.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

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

public class UBDPreview extends Fragment {
    /**
     * Set in onAttach. It is used to build the dialog and the adapter and to load label strings.
     */
    private Context context;
    private View view;
    private ExpandableListView contentList;
    private UBDModel lessonPlan;
    private ContentPreviewListAdapter contentListAdapter;

    /**
     * Starts with an empty list. setupDetails fills it only when the plan has more than two
     * competencies.
     */
    private CompetencyDialog competencyDialog;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Any exception during inflation or setup is printed, and null is returned, which leaves
        // the fragment without a view. This includes a missing argument bundle, a wrong parcelable
        // type, or a null field in the plan.
        try {
            view = inflater.inflate(R.layout.lesson_planner_semi_det_preview, container, false);
            setupData();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setupData() {
        // Throws ClassCastException if the stored Parcelable is not a UBDModel. onCreateView
        // catches that exception.
        lessonPlan = (UBDModel) getArguments().getParcelable("lesson_plan");

        // Null when no parcelable was stored under the key. In that case only the no-data text is
        // shown.
        if (lessonPlan != null) {

            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);
            ScrollView layoutPreview = (ScrollView) view.findViewById(R.id.layoutPreview);

            tvNoData.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.VISIBLE);

            setupViews();
        } else {
            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);
            ScrollView layoutPreview = (ScrollView) view.findViewById(R.id.layoutPreview);

            tvNoData.setVisibility(View.VISIBLE);
            layoutPreview.setVisibility(View.GONE);
        }
    }

    private void setupViews() {

        // The dialog is created before setupDetails because that method's more-than-two branch
        // fills it and wires the click that shows it.
        competencyDialog = new CompetencyDialog(context, new ArrayList<CurriculumCompetencyModel>());
        setupDetails();

        contentList = (ExpandableListView) view.findViewById(R.id.elContentList);

        // The adapter gets the model's stage list as it is stored, and that list may be null if
        // the plan was built without content.
        contentListAdapter = new ContentPreviewListAdapter(lessonPlan.getContentDataArray(), context);
        contentList.setAdapter(contentListAdapter);
    }

    private void setupDetails() {
        final LinearLayout detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
        TextView tvCourseName = (TextView) detailsLayout.findViewById(R.id.tvCourseName);
        TextView tvUnit = (TextView) detailsLayout.findViewById(R.id.tvUnit);
        TextView tvStatus = (TextView) detailsLayout.findViewById(R.id.tvStatus);
        TextView tvLevel = (TextView) detailsLayout.findViewById(R.id.tvLevel);
        TextView tvQuarter = (TextView) detailsLayout.findViewById(R.id.tvQuarter);
        TextView tvTeacher = (TextView) detailsLayout.findViewById(R.id.tvTeacher);
        TextView tvTimeframe = (TextView) detailsLayout.findViewById(R.id.tvTimeFrame);
        TextView tvCurriculumNameLabel = (TextView) detailsLayout.findViewById(R.id.tvCurriculumNameLabel);
        TextView tvCurriculumName = (TextView) detailsLayout.findViewById(R.id.tvCurriculumName);
        TextView tvCurriculumMore = (TextView) detailsLayout.findViewById(R.id.tvCurriculumMore);

        tvCourseName.setText(lessonPlan.getCourse().getName());
        tvUnit.setText(lessonPlan.getUnit());
        tvLevel.setText(lessonPlan.getLevel());
        LinearLayout linear20 = (LinearLayout) detailsLayout.findViewById(R.id.linear20);
        linear20.setVisibility(View.VISIBLE);
        // "0" maps to Draft and "1" maps to For Approval. Any other value, including an empty
        // string, shows Approved. For example, status "2" gives Approved in green #4DAD49.
        tvStatus.setText(lessonPlan.getStatus().equals("0") ? "Draft" :
                            (lessonPlan.getStatus().equals("1") ? "For Approval" : "Approved"));
        tvStatus.setTextColor(lessonPlan.getStatus().equals("0") ? Color.parseColor("#000000") :
                                (lessonPlan.getStatus().equals("1") ? Color.parseColor("#C5C666") : Color.parseColor("#4DAD49")));
        tvQuarter.setText(lessonPlan.getQuarter());
        tvTeacher.setText(lessonPlan.getTeacherName());
        // Each date is passed to VibeGUIUtility.changeDateFormat with the stored pattern and the
        // display pattern, and the two results are joined with a spaced dash.
        tvTimeframe.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy") + " - " + VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));

        // With no competencies, the curriculum label and name keep their layout defaults and the
        // More link stays as laid out.
        if (lessonPlan.getCompetencies().size() > 0) {
            if (lessonPlan.getCompetencies().size() == 1) {
                String competencyName = "";
                competencyName += lessonPlan.getCompetencies().get(0).getCode();
                tvCurriculumNameLabel.setText(context.getString(R.string.label_learning_competencies3));
                tvCurriculumName.setText(competencyName);
            } else if (lessonPlan.getCompetencies().size() == 2) {
                String competencyName = "";
                competencyName += lessonPlan.getCompetencies().get(0).getCode()
                        + ", " + lessonPlan.getCompetencies().get(1).getCode();
                competencyName = competencyName.replaceAll("\n", "");
                tvCurriculumNameLabel.setText(context.getString(R.string.label_learning_competencies2));
                tvCurriculumName.setText(competencyName);
            } else if (lessonPlan.getCompetencies().size() > 2) {
                String competencyName = "";
                competencyName += lessonPlan.getCompetencies().get(0).getCode()
                        + ", " + lessonPlan.getCompetencies().get(1).getCode() + "...";
                competencyName = competencyName.replaceAll("\n", "");
                tvCurriculumName.setText(competencyName);
                competencyDialog.setCompetencies(lessonPlan.getCompetencies());
                tvCurriculumNameLabel.setText(context.getString(R.string.label_learning_competencies2));
                tvCurriculumMore.setVisibility(View.VISIBLE);
                tvCurriculumMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        competencyDialog.showDialog();
                    }
                });
            }
        }
    }

}
