/*
 * Shows an editable expandable list of semi-detailed content items, one group per item with
 * exactly one child. Group views show the item's name and a plus or minus icon. Child views show
 * the item's description and an edit field. A text watcher on each edit field writes every change
 * straight back into the item, and each field is tagged with the item's id so another class can
 * find it again. setContents swaps the whole list and redraws.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class ContentListAdapter extends BaseExpandableListAdapter {

    /**
     * Only the reference is stored, so setValue calls from the watcher change the caller's own
     * item objects.
     */
    private ArrayList<SemiDetailedContent> contents;
    private Context context;

    public ContentListAdapter(ArrayList<SemiDetailedContent> contents, Context context) {
        this.contents = contents;
        this.context = context;
    }


    @Override
    public int getGroupCount() {
        return contents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, which is the same item shown in its expanded form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child position is ignored; the child is the group's own item.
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
        // Even though the ids come from the items, the list is told that they may change between
        // refreshes.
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
            // A recycled header is reused as it is, so a new view is inflated only when the list
            // has none to hand over.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lesson_planner_dll_exp_header, null);
        }

        SemiDetailedContent group = contents.get(groupPosition);
        // title
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(group.getName());
        // icon
        ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.ivExpanded);
        // A minus icon shows an open group and a plus icon shows a closed one, reset on every bind
        // because the view may be recycled.
        ivExpanded.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal_white : R.drawable.icn_plus_normal_white);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new child view is inflated on every call and convertView is ignored, so each field is
        // built from the item's current value, which the watcher below keeps up to date.
        convertView = inflater.inflate(R.layout.lesson_planner_semi_exp_content_desc, null);

        final SemiDetailedContent group = contents.get(groupPosition);

        // description
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        tvDescription.setText(group.getDescription());
        // value
        EditText etValue = (EditText) convertView.findViewById(R.id.etValue);
        // The text is filled in before the watcher is attached, so the initial fill does not
        // trigger a write back into the item.
        etValue.setText(group.getValue());
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field text is copied on every change. For example, typing "ab" stores
                // "a" and then "ab".
                group.setValue(s.toString());
            }
        });
        // The id tag lets DetailInputPage.saveInput find this field with findViewWithTag and copy
        // the typed text back into the item. The watcher above already copies it as it is typed.
        etValue.setTag(group.getId());

        return convertView;
    }

    public void setContents(ArrayList<SemiDetailedContent> contents){
        this.contents = contents;
        // Replaces the list reference and asks the list to rebuild every group and child from it.
        notifyDataSetChanged();
    }
}
