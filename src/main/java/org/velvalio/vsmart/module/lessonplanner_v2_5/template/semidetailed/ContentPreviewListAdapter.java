/*
 * Shows the same semi-detailed content items as the editing list, but read-only, for previewing.
 * Each item is one group with a single child. The header shows the name and an expand icon. The
 * child shows the description and the stored value in a disabled field, with a not-applicable
 * string in place of a missing or empty value. The field keeps the id tag, but there is no
 * watcher, so nothing is written back to the items.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class ContentPreviewListAdapter extends BaseExpandableListAdapter {

    private ArrayList<SemiDetailedContent> contents;
    private Context context;

    public ContentPreviewListAdapter(ArrayList<SemiDetailedContent> contents, Context context) {
        this.contents = contents;
        this.context = context;
    }


    @Override
    public int getGroupCount() {
        return contents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each item has exactly one child view holding its details.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's own item, whatever the child position.
        return contents.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return contents.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return contents.get(groupPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // header
        if (convertView == null) {
            // Header views are reused when the list offers one, and inflated only when it does
            // not.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lesson_planner_dll_exp_header, null);
        }

        SemiDetailedContent group = contents.get(groupPosition);
        // title
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(group.getName());
        // icon
        ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.ivExpanded);
        // The icon must be set on every bind, since a recycled header may carry the other state.
        ivExpanded.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal_white : R.drawable.icn_plus_normal_white);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh view, and because no listener is attached, a discarded view
        // leaves nothing behind.
        convertView = inflater.inflate(R.layout.lesson_planner_semi_exp_content_desc, null);

        SemiDetailedContent group = contents.get(groupPosition);

        // description
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        tvDescription.setText(group.getDescription());
        // value
        EditText etValue = (EditText) convertView.findViewById(R.id.etValue);
        String value = group.getValue();
        // Both null and "" show the not-applicable text. A value of "  " is not empty, so it is
        // shown as it stands, and "x" shows "x".
        if (value == null || value.isEmpty()) {
            etValue.setText(context.getString(R.string.initial_not_applicable));
        } else {
            etValue.setText(value);
        }

        // The tag is the same item id used by the editing list.
        etValue.setTag(group.getId());
        // Disabling the field keeps the preview from being edited.
        etValue.setEnabled(false);

        return convertView;
    }

    public void setContents(ArrayList<SemiDetailedContent> contents){
        this.contents = contents;
        // Swaps in the new list and redraws every group from it.
        notifyDataSetChanged();
    }
}
