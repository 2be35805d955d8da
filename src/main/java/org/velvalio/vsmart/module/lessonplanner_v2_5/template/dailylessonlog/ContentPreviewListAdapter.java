/*
 * Shows elements in a read-only expandable list, with one group per element showing its name and
 * an expand icon, and one child per sub-element. Each child is a separate view inflated fresh on
 * every call, with its input disabled and hinted "N/A", so nothing can be typed. Group and child
 * ids come from element ids.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class ContentPreviewListAdapter extends BaseExpandableListAdapter {

    private ArrayList<Element> contents;
    private Context context;

    public ContentPreviewListAdapter (ArrayList<Element> contents, Context context){
        this.contents=  contents;
        this.context = context;
    }
    @Override
    public int getGroupCount() {
        return contents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts follow sub-elements: an element with three sub-elements gives children 0, 1
        // and 2.
        return contents.get(groupPosition).getSubElements().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contents.get(groupPosition).getSubElements().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from element ids, but hasStableIds returns false, so the list does not treat
        // them as stable across data changes.
        return contents.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return contents.get(groupPosition).getSubElements().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A header view is reused when the list passes one back, and is then rebound to the
        // element at this position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lesson_planner_dll_exp_header, null);
        }
        Element element = contents.get(groupPosition);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(element.getName());
        ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.ivExpanded);
        ivExpanded.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal_white: R.drawable.icn_plus_normal_white);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored: every call inflates a new row, so a new view is built each time
        // a child comes into view.
        View subView;
        // Child 0 uses the description layout and shows its answer field only for content
        // elements; later children use the title-and-value layout. For example, sub-elements [A,
        // B] give A's description row at child 0 and B's titled row at child 1.
        if (childPosition == 0){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            subView = inflater.inflate(R.layout.lesson_planner_dll_exp_content_desc, null);
            final Element element = contents.get(groupPosition).getSubElements().get(childPosition);
            final TextView tvDescription = subView.findViewById(R.id.tvDescription);
            if (!element.getDescription().isEmpty()){
                tvDescription.setText(element.getDescription());
            } else tvDescription.setVisibility(View.GONE);
            final LinearLayout valueLayout = subView.findViewById(R.id.layoutValue);
            final EditText etValue = subView.findViewById(R.id.etValue);
            etValue.setTag(element.getId());
            etValue.setHint("N/A");
            // Disabled so the preview cannot be edited; the hint shows whenever the answer text is
            // empty.
            etValue.setEnabled(false);
            if (element.isContent()){
                valueLayout.setVisibility(View.VISIBLE);
                if (!element.getAnswer().isEmpty()) etValue.setText(element.getAnswer());
            } else valueLayout.setVisibility(View.GONE);

        } else {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            subView = inflater.inflate(R.layout.lesson_planner_dll_exp_subcontent, null);
            final Element element = contents.get(groupPosition).getSubElements().get(childPosition);
            TextView tvTitle = subView.findViewById(R.id.tvTitle);
            tvTitle.setText(element.getName());
            final EditText etValue = subView.findViewById(R.id.etValue);
            etValue.setHint("N/A");
            etValue.setText(""+element.getAnswer());
            etValue.setEnabled(false);
        }
        return subView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setContents(ArrayList<Element> elements){
        // Replacing the list and notifying redraws groups and children from the new elements. No
        // cached views need clearing, because child views are never reused.
        contents = elements;
        notifyDataSetChanged();
    }
}
