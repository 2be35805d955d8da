/*
 * Adapts lesson plan stages and their learning processes to an ExpandableListView: each group is
 * one stage content entry and each child is one process in that stage's process list. The
 * constructor and setData both fill _groups by walking the given plans, addItem appends processes
 * into it, and the group and child views read back from the same list, so every count and lookup
 * goes through _groups. Positions double as ids, and hasStableIds reports false to match.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class LessonPlanPreviewExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<VsmartLessonplanCreated> _lessonPlan;
    /**
     * Starts empty so the adapter reports zero groups when the given plan list is empty; it is
     * then replaced by a plan's own content list, not filled.
     */
    private ArrayList<VsmartLessonplanCreated.LessonplanContent> _groups = new ArrayList<>();

    public LessonPlanPreviewExpandableListAdapter(ArrayList<VsmartLessonplanCreated> lessonPlan) {
        _lessonPlan = lessonPlan;
        // Each pass reassigns _groups, so after the loop it holds only the last plan's content;
        // with plans A and B, only B's stages are shown.
        for (VsmartLessonplanCreated vsmartLessonplanCreated : _lessonPlan) {
            _groups = vsmartLessonplanCreated.getContent();
        }
    }

    public void addItem(VsmartLessonplanCreated.LessonplanContent.LessonplanProcess item, VsmartLessonplanCreated.LessonplanContent content) {
        // contains and indexOf go by equals on the content objects, so a stage equal to one
        // already present receives the item instead of being added twice.
        if (!_groups.contains(content))
            _groups.add(content);
        int stageIndex = _groups.indexOf(content);
        ArrayList<VsmartLessonplanCreated.LessonplanContent.LessonplanProcess> process = _groups.get(stageIndex).getProcess();
        process.add(item);
        _groups.get(stageIndex).setProcess(process);
    }

    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return _groups.get(groupPosition).getProcess().size();
    }

    @Override
    public VsmartLessonplanCreated.LessonplanContent getGroup(int groupPosition) {
        return _groups.get(groupPosition);
    }

    @Override
    public VsmartLessonplanCreated.LessonplanContent.LessonplanProcess getChild(int groupPosition, int childPosition) {

        return _groups.get(groupPosition).getProcess().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, e.g. the first child of every group gets 0; hasStableIds
        // returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        VsmartLessonplanCreated.LessonplanContent headerTitle = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getBoldTypeFace(parent.getContext()));
        // A stage with id 2 and name Intro is shown as "Stage 2 : Intro".
        lblListHeader.setText("Stage " + headerTitle.getStageId() + " : " + headerTitle.getStageName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final VsmartLessonplanCreated.LessonplanContent.LessonplanProcess childText = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListName = convertView.findViewById(R.id.lblListItem);
        TextView txtListGo = convertView.findViewById(R.id.lblListItem1);
        txtListName.setTypeface(VibeFont.getBoldTypeFace(parent.getContext()));
        txtListName.setText(childText.getLearningProcessName().toUpperCase());
        txtListGo.setText(childText.getContent());

        // For file processes the content text set just above is overwritten by the original
        // filename; a filename stored as the text "null", in any letter case, shows "No file
        // available" instead.
        if ((childText.getIsFile())) {
            txtListGo.setText((childText.getOrigFilename().equalsIgnoreCase("null") ? "No file available" : childText.getOrigFilename()));
        }

        return convertView;
    }

    public void setData(ArrayList<VsmartLessonplanCreated> lessonPlan){
        _lessonPlan = lessonPlan;
        // This fresh empty list remains only when lessonPlan is empty; otherwise the loop again
        // keeps just the last plan's content.
        _groups = new ArrayList<>();
        for (VsmartLessonplanCreated vsmartLessonplanCreated : _lessonPlan) {
            _groups = vsmartLessonplanCreated.getContent();
        }
        // Makes the list re-query group and child counts and rebuild visible rows from the new
        // _groups.
        notifyDataSetChanged();
    }
}
