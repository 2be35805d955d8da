/*
 * Feeds an expandable list whose group headers are strings and whose children are prebuilt
 * LinearLayouts, looked up in a map keyed by header text. Rows are inflated shells: a child shell
 * is emptied and the stored layout is moved into it, and a group shell shows the header
 * uppercased, with an expand arrow on the first group only. setContents swaps both collections
 * without notifying, so the caller has to refresh the list afterwards.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class TestGuruQuestionInfoExpListAdapter extends BaseExpandableListAdapter {

    private List<String> listDataHeader;
    private Context context;

    /**
     * Every header in listDataHeader must be a key here, since the lookups use the result without
     * a null check.
     */
    private HashMap<String, List<LinearLayout>> listDataChild;

    public TestGuruQuestionInfoExpListAdapter(Context context, List<String> listDataHeader,
                                              HashMap<String, List<LinearLayout>> listChildData) {

        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    public void setContents(List<String> listDataHeader,
                            HashMap<String, List<LinearLayout>> listChildData) {

        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_linear_layout_container, null);
        }

        // The same stored layout is used on every bind, so it is moved between shells rather than
        // copied.
        LinearLayout childContent = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);

        LinearLayout container = (LinearLayout) convertView.findViewById(R.id.list_item_container);
        container.removeAllViews();

        // a view can only have one parent, so detach it from the previous container first
        LinearLayout parentLayout = (LinearLayout) childContent.getParent();

        if (parentLayout != null) {

            // Clearing the old parent empties that shell too; a shell only ever holds one child
            // because it is cleared before adding. If the old parent is this same shell, the clear
            // above already detached the child and the parent is null.
            parentLayout.removeAllViews();
        }

        container.addView(childContent);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the left margin is converted from 15dp; the top, right and bottom values are raw
        // pixels.
        parms.setMargins(VibeGUIUtility.getPXfromDP(context, 15), 10, 10, 15);

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getBoldTypeFace(context));
        lblListHeader.setText(headerTitle.toUpperCase(Locale.ENGLISH));
        lblListHeader.setGravity(Gravity.START);
        lblListHeader.setLayoutParams(parms);

        // Only the first group carries an arrow, up when expanded and down when collapsed, drawn
        // at 20 by 20 pixels; other groups clear it because shells are reused across positions.
        if (groupPosition == 0) {
            Drawable image;
            if (isExpanded)
                image = context.getResources().getDrawable(R.drawable.spinner_arrow_fill_up);
            else
                image = context.getResources().getDrawable(R.drawable.spinner_arrow_fill_down);

            image.setBounds(0, 0, 20, 20);
            lblListHeader.setCompoundDrawables(null, null, image, null);
        } else {
            lblListHeader.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
