/*
 * Feeds an ExpandableListView with a two-level preview: each UBDContent stage is a group and each
 * ContentProcess in its process list is a child. Group rows show a stage heading and an expand
 * icon. Child rows show the process name and its text or file name. setContents swaps the whole
 * list and refreshes the view.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class ContentPreviewListAdapter extends BaseExpandableListAdapter {
    /**
     * Must be non-null; every count and lookup indexes straight into it.
     */
    private ArrayList<UBDContent> contents;
    private Context context;

    public ContentPreviewListAdapter(ArrayList<UBDContent> contents, Context context) {
        this.contents = contents;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this.contents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that stage's process list, so a stage with an empty list
        // shows no children.
        return this.contents.get(groupPosition).getProcess().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.contents.get(groupPosition).getProcess().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from stage and process ids, but hasStableIds returns false, so the list does
        // not rely on them across data changes.
        return contents.get(groupPosition).getStageId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return contents.get(groupPosition).getProcess().get(childPosition).getProcessId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header row is reused; only a null convertView is inflated, and it gets no
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lesson_planner_dll_exp_header, null);
        }
        UBDContent group = contents.get(groupPosition);

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // A stage with id 2 named "Plan" produces the heading "Stage 2 : Plan".
        lblListHeader.setText("Stage " + group.getStageId() + " : " + group.getStageName());

        ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.ivExpanded);
        // Minus icon while the group is open, plus while it is closed; it is set on every bind
        // because rows are recycled.
        ivExpanded.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal_white : R.drawable.icn_plus_normal_white);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        ContentProcess process = contents.get(groupPosition).getProcess().get(childPosition);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        TextView txtListChild1 = (TextView) convertView
                .findViewById(R.id.lblListItem1);
        txtListChild.setTypeface(VibeFont.getRobotoMediumTypeFace(parent.getContext()));
        txtListChild1.setTypeface(VibeFont.getRobotoMediumTypeFace(parent.getContext()));

        // The process name is upper-cased, and the second line starts as the process's content
        // text.
        txtListChild.setText(process.getLearningProcessName().toUpperCase());
        txtListChild1.setText(process.getContentData());

        // For file processes the content text is replaced by the original file name, or by "No
        // file available" when that name is the literal text "null" in any case.
        if (process.isFile()) {
            txtListChild1.setText(process.getOriginalFileName().equalsIgnoreCase("null") ? "No file available" : process.getOriginalFileName());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, which keeps the preview read-only.
        return false;
    }

    public void setContents(ArrayList<UBDContent> contents) {
        this.contents = contents;
        // Notifying after the swap makes the list re-query its counts and rebind the visible rows.
        notifyDataSetChanged();
    }
}
