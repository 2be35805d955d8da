/*
 * Feeds an expandable list in which each group is one lesson plan stage (a LessonplanContent) and
 * each child is one of that stage's LessonplanProcess entries. The constructor and setData build
 * the group list from the supplied plans, and addItem appends a process to a group. The view
 * methods render a bold "Stage id : name" header for each group and a name-plus-content row for
 * each child. Group and child IDs are just positions, so hasStableIds reports them as unstable.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VsmartLessonplanCreated.LessonplanContent;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VsmartLessonplanCreated.LessonplanContent.LessonplanProcess;

public class LessonPlanPreviewExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Backing list for every group and child lookup. It starts empty, so the counts stay zero
     * until plans with content are supplied.
     */
    private ArrayList<LessonplanContent> _groups = new ArrayList<LessonplanContent>();
    private  ArrayList<VsmartLessonplanCreated> _lessonPlan;

    public LessonPlanPreviewExpandableListAdapter(ArrayList<VsmartLessonplanCreated> _lessonPlan) {
        this._lessonPlan = _lessonPlan;

        // Each pass replaces _groups instead of appending to it, so only the last plan's content
        // list is shown. With an empty plan list, the initial empty list stays.
        for (VsmartLessonplanCreated _lessonPlanCreated : _lessonPlan) {
            ArrayList<LessonplanContent> contents = _lessonPlanCreated.getContent();
            this._groups = contents;
        }
    }

    public void addItem(LessonplanProcess item, LessonplanContent lessonplanContent) {
        // Both the membership test and the indexOf below rely on LessonplanContent's equals. A
        // stage that is not found is appended at the end, so the lookup then finds it. For
        // example, with two groups a new stage lands at index 2 and item becomes part of its
        // process list.
        if (!_groups.contains(lessonplanContent)) {
            _groups.add(lessonplanContent);
        }
        int index = _groups.indexOf(lessonplanContent);
        ArrayList<LessonplanProcess> ch = _groups.get(index).getProcess();
        ch.add(item);
        _groups.get(index).setProcess(ch);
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
    public LessonplanContent getGroup(int groupPosition) {
        return _groups.get(groupPosition);
    }

    @Override
    public LessonplanProcess getChild(int groupPosition, int childPosition) {
       return  _groups.get(groupPosition).getProcess().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position serves as the ID. Child IDs therefore repeat across groups, which fits
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LessonplanContent group = (LessonplanContent) getGroup(groupPosition);
        // A recycled header view is reused, and only its typeface and text are reset.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getBoldTypeFace(parent.getContext()));
        // For example, stage ID 2 named Motivation gives "Stage 2 : Motivation".
        lblListHeader.setText("Stage "+group.getStageId() +" : "+group.getStageName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LessonplanProcess child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView pname = (TextView) convertView.findViewById(R.id.lblListItem);
        TextView pconten = (TextView) convertView.findViewById(R.id.lblListItem1);
        pname.setTypeface(VibeFont.getBoldTypeFace(parent.getContext()));
        pname.setText(child.getLearningProcessName().toUpperCase());
        // The content text is the default; file-type processes override it just below.
        pconten.setText(child.getContent());
        if (child.getIsFile()) {
            // The filename is compared with the literal text "null", ignoring case. A value such
            // as NULL therefore shows "No file available" instead of a name.
            if(child.getOrigFilename().equalsIgnoreCase("null")){
                pconten.setText("No file available");
            }else{
                pconten.setText(child.getOrigFilename());
            }
        }


        return convertView;
    }

    public void setData(ArrayList<VsmartLessonplanCreated> lessonPlan) {
        this._lessonPlan = lessonPlan;
        // The list is reset first, so an empty plan list leaves no groups. As in the constructor,
        // each loop pass replaces the list, so only the last plan's content is kept.
        this._groups = new ArrayList<LessonplanContent>();
        for (VsmartLessonplanCreated _lessonPlanCreated : _lessonPlan) {
            ArrayList<LessonplanContent> contents = _lessonPlanCreated.getContent();
            this._groups = contents;
        }
        // Makes the attached list re-query its counts and redraw.
        notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
