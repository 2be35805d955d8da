/*
 * Shows a read-only preview of a daily lesson log taken from the fragment arguments under
 * "lesson_plan", or a no-data message when none is given. When the view is created, the saved
 * answers are first copied onto the template's sub-elements by matching day id and element id. It
 * then fills the header details, builds one tab per day and binds an expandable list to the
 * selected day's elements. The inner tab controller reads the fragment's view, context, list and
 * adapter, so it must exist only after inflation. A tab click swaps the list to the chosen day.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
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
import org.velvalio.vsmart.model.Value;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CompetencyDialog;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.view.Button;

public class DLLPreview extends Fragment{
    private Context context;
    private View view;

    private ArrayList<ContentElement> contentElements;
    private DLLModel lessonPlan;

    private DayTabController tabController;
    private ExpandableListView contentList;
    private ContentPreviewListAdapter contentListAdapter;
    private CompetencyDialog competencyDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity is kept as the context for the competency dialog, resource
        // lookups and the tab buttons, all of which are created later in onCreateView.
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Any exception while inflating or binding is printed and the method returns null, so the
        // fragment ends up with no view instead of crashing.
        try{
            view = inflater.inflate(R.layout.lesson_planner_dll_preview,container,false);
            setupData();
            return view;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void setupData(){
        // If no arguments bundle was set, getArguments() returns null and this line throws;
        // onCreateView catches that.
        lessonPlan = getArguments().getParcelable("lesson_plan");
        if(lessonPlan != null){
            // Answers must be copied onto the template before setupViews builds the adapter, or
            // the list would show the sub-elements without their answers.
            setupAnswerData();
            ((TextView)view.findViewById(R.id.tvNoData)).setVisibility(View.GONE);
            ((ScrollView)view.findViewById(R.id.layoutPreview)).setVisibility(View.VISIBLE);
            setupViews();
        }else{
            ((TextView)view.findViewById(R.id.tvNoData)).setVisibility(View.VISIBLE);
            ((ScrollView)view.findViewById(R.id.layoutPreview)).setVisibility(View.GONE);
        }
    }

    private void setupAnswerData(){
        // contentElements holds one entry per day, in the same order as the day tabs, and a tab
        // index is used directly to pick from it.
        contentElements = ((DLLTemplate)lessonPlan.getTemplate()).getContent().getContentElements();
        ArrayList<DLLModel.ContentData> contentDataArray = lessonPlan.getContentDataArray();

        // The loop is bounded by the number of days but indexes the content elements list, so
        // there must be at least as many content elements as days.
        for (int i = 0; i < ((DLLTemplate)lessonPlan.getTemplate()).getContent().getDays().size(); i++) {
            Value day = ((DLLTemplate)lessonPlan.getTemplate()).getContent().getContentElements().get(i).getDay();
            ArrayList<Element> elements = ((DLLTemplate)lessonPlan.getTemplate()).getContent().getContentElements().get(i).getElements();

            for (int ii = 0; ii < elements.size(); ii++) {
                Element element = elements.get(ii);

                for (int iii = 0; iii < element.getSubElements().size(); iii++) {
                    Element subElement = element.getSubElements().get(iii);

                    // Every saved entry is scanned for each sub-element, and a match needs both
                    // the day id and the element id. For example, an entry with day id 2 and
                    // element id 7 fills only sub-element 7 under the day whose id is 2. If
                    // several entries match, each overwrites the last, so the last one wins.
                    // Top-level elements are never given answers.
                    for (int iv = 0; iv < contentDataArray.size(); iv++) {
                        DLLModel.ContentData data = contentDataArray.get(iv);

                        if(day.getId() == data.getDayId() && data.getElementId() == subElement.getId()){
                            subElement.setAnswer(data.getData());
                        }
                    }
                }
            }
        }
    }

    private void setupViews(){
        // The dialog starts with an empty list; setupDetails fills it only when there are more
        // than two competencies. It has to exist before setupDetails runs.
        competencyDialog = new CompetencyDialog(context,new ArrayList<CurriculumCompetencyModel>());

        setupDetails();

        // The constructor adds the tab buttons to the layout at once, and selection starts at 0,
        // so the first day is highlighted.
        tabController = new DayTabController(((DLLTemplate)lessonPlan.getTemplate()).getContent().getDays());

        contentList = (ExpandableListView) view.findViewById(R.id.elContentList);
        // Because selection has just started at 0, the list first shows the first day's elements.
        contentListAdapter = new ContentPreviewListAdapter(contentElements.get(tabController.getSelected()).getElements(),context);
        contentList.setAdapter(contentListAdapter);
    }

    private void setupDetails(){
        LinearLayout detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
        TextView courseName = (TextView) detailsLayout.findViewById(R.id.tvCourseName);
        TextView unit = (TextView) detailsLayout.findViewById(R.id.tvUnit);
        TextView status = (TextView) detailsLayout.findViewById(R.id.tvStatus);
        TextView quarter =  (TextView) detailsLayout.findViewById(R.id.tvQuarter);
        TextView teacher =  (TextView) detailsLayout.findViewById(R.id.tvTeacher);
        TextView timeframe =  (TextView) detailsLayout.findViewById(R.id.tvTimeFrame);
        TextView curriculumNameLabel =  (TextView) detailsLayout.findViewById(R.id.tvCurriculumNameLabel);
        TextView curriculumName =  (TextView) detailsLayout.findViewById(R.id.tvCurriculumName);
        TextView curriculumMore =  (TextView) detailsLayout.findViewById(R.id.tvCurriculumMore);

        courseName.setText(lessonPlan.getCourse().getName());
        unit.setText(lessonPlan.getUnit());
        // Status "0" maps to Draft, "1" to For Approval, and any other value to Approved. The
        // colour on the next line follows the same branches. getStatus must not return null.
        status.setText(lessonPlan.getStatus().equals("0") ? "Draft" : lessonPlan.getStatus().equals("1") ? "For Approval" : "Approved");
        status.setTextColor(lessonPlan.getStatus().equals("0") ? Color.parseColor("#000000") : lessonPlan.getStatus().equals("1") ? Color.parseColor("#C5C666") : Color.parseColor("#4DAD49"));
        quarter.setText(lessonPlan.getQuarter());
        teacher.setText(lessonPlan.getTeacherName());
        // Both dates are parsed with the pattern "yyyy-MM-dd HH:mm:ss", shown in the form "MMM dd,
        // yyyy", and joined with " - ".
        timeframe.setText(VibeGUIUtility.changeDateFormat(lessonPlan.getStartDate(),"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy") + " - " + VibeGUIUtility.changeDateFormat(lessonPlan.getEndDate(),"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy"));

        // With no competencies the label and name keep their layout text. With one, its code is
        // shown. With two, both codes are joined by a comma and newlines are removed. With more
        // than two, only the first two are shown, followed by "...", and a "more" link opens the
        // full list.
        if(lessonPlan.getCompetencies().size() > 0){
            if(lessonPlan.getCompetencies().size()==1){
                // String concatenation turns the code into text, so a null code appears as "null".
                String competencyCode = "" + lessonPlan.getCompetencies().get(0).getCode();
                curriculumNameLabel.setText(context.getString(R.string.label_learning_competencies3));
                curriculumName.setText(competencyCode);
            }else if(lessonPlan.getCompetencies().size()==2){
                String competencyCode = "" + lessonPlan.getCompetencies().get(0).getCode() + ", " + lessonPlan.getCompetencies().get(1).getCode();
                competencyCode = competencyCode.replaceAll("\n","");
                curriculumNameLabel.setText(context.getString(R.string.label_learning_competencies2));
                curriculumName.setText(competencyCode);
            }else if(lessonPlan.getCompetencies().size()>2){
                String competencyCode = "" + lessonPlan.getCompetencies().get(0).getCode() + ", " + lessonPlan.getCompetencies().get(1).getCode() + "...";
                competencyCode = competencyCode.replaceAll("\n","");
                curriculumName.setText(competencyCode);

                // Only this branch gives the dialog its competencies, so showDialog lists every
                // one of them.
                competencyDialog.setCompetencies(lessonPlan.getCompetencies());

                curriculumNameLabel.setText(context.getString(R.string.label_learning_competencies2));

                curriculumMore.setVisibility(View.VISIBLE);
                curriculumMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        competencyDialog.showDialog();
                    }
                });
            }
        }
    }


//  Custom Listeners
    private class DayTabController implements View.OnClickListener {
        /**
         * Holds one tab per entry, and each tab's tag is its index into this list.
         */
        ArrayList<Value> days;
        /**
         * Index of the highlighted tab and of the day shown in the list. The fragment reads it
         * through getSelected.
         */
        int selected = 0;
        LinearLayout tabLayout;

        DayTabController(ArrayList<Value> days){
            this.days = days;
            init();
        }

        void init(){
            // Looks up the fragment's inflated view, so the controller can only be built after
            // onCreateView has inflated it.
            tabLayout = (LinearLayout) view.findViewById(R.id.tbDays);

            setupTabs();
        }

        /**
         * Rebuilds all tabs for a new day list. The selected index is kept unchanged, so the
         * highlight stays at the same position.
         */
        void updateUI(ArrayList<Value> days){
            this.days = days;
            tabLayout.removeAllViews();
            setupTabs();
        }

        void setupTabs(){
            for(int i=0; i<days.size(); i++){
                // Weight 1 on every tab makes the tabs share the row width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                Button tab = new Button(context,null);
                tab.setLayoutParams(params);
                tab.setGravity(Gravity.CENTER);
                tab.setEllipsize(TextUtils.TruncateAt.END);
                // The tag stores the tab's index, and onClick reads it back to know which day was
                // chosen.
                tab.setTag(i);
                tab.setOnClickListener(this);

                // Selected and unselected tabs differ only in their background; the text colour
                // and size are the same. The background depends on position: with 3 days, index 0
                // gets the left shape, index 1 the center (1 < 2), and index 2 the right (2 == 2).
                // A single day falls to the fully rounded shape.
                if(selected == i){
                    tab.setTextColor(context.getResources().getColor(R.color.blue));
                    tab.setTextSize(18);
                    tab.setText(days.get(i).getValue());
                    if(days.size() > 1 && i == 0){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
                    }else if(days.size() > 1 && i < days.size()-1){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
                    }else if(days.size() > 1 && i == days.size()-1){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_right));
                    }else{
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded));
                    }
                }else{
                    tab.setTextColor(context.getResources().getColor(R.color.blue));
                    tab.setTextSize(18);
                    tab.setText(days.get(i).getValue());
                    if(days.size() > 1 && i == 0){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
                    }else if(days.size() > 1 && i < days.size()-1){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
                    }else if(days.size() > 1 && i == days.size()-1){
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
                    }else{
                        tab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
                    }
                }

                tabLayout.addView(tab);
            }
        }

        public int getSelected() {
            return selected;
        }

        /**
         * Changes only the index. It does not restyle the tabs or swap the list contents.
         */
        public void setSelected(int selected){
            this.selected = selected;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            int dayPos = ((Integer)v.getTag());

            // The old tab is restyled as unselected while selected still holds its index; that
            // index is lost once it is overwritten below. Clicking the tab that is already
            // selected restyles it twice, so it ends up selected.
            Button currentTab = (Button) tabLayout.getChildAt(selected);
            currentTab.setTextColor(context.getResources().getColor(R.color.blue));
            if(days.size() > 1 && selected == 0){
                currentTab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_left));
            }else if(days.size() > 1 && selected < days.size()-1){
                currentTab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_center));
            }else if(days.size() > 1 && selected == days.size()-1){
                currentTab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_right));
            }else{
                currentTab.setBackground(context.getResources().getDrawable(R.drawable.bg_white_with_blue_border2_rounded));
            }

            selected = dayPos;

            Button clickedTab = (Button) v;
            clickedTab.setTextColor(context.getResources().getColor(R.color.blue));
            if(days.size() > 1 && selected == 0){
                clickedTab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_left));
            }else if(days.size() > 1 && selected < days.size()-1){
                clickedTab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_center));
            }else if(days.size() > 1 && selected == days.size()-1){
                clickedTab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded_right));
            }else{
                clickedTab.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_rounded));
            }

            // Swaps the adapter to the chosen day's elements.
            contentListAdapter.setContents(contentElements.get(selected).getElements());
            // Groups are collapsed by index, up to the element count of the first day, whichever
            // day was chosen.
            for(int iii=0; iii<((DLLTemplate)lessonPlan.getTemplate()).getContent().getContentElements().get(0).getElements().size(); iii++){
                contentList.collapseGroup(iii);
            }
        }
    }
}
