/*
 * Backs an expandable list whose groups are header strings and whose children are already-built
 * LinearLayout views, looked up in a map by header. getChildView moves the stored child view into
 * a recycled container row instead of building a new one. getGroupView styles the uppercase header
 * and adds an expand arrow to the first group. Every header in the list needs an entry in the map,
 * since the lookups index it directly.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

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

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<LinearLayout>> listDataChild;

    public TestGuruQuestionInfoExpListAdapter(Context context, List<String> listDataHeader_,
                                              HashMap<String, List<LinearLayout>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader_;
        this.listDataChild = listChildData;
    }

    /**
     * Swaps in new data without notifying; the caller must call notifyDataSetChanged for the list
     * to redraw.
     */
    public void setContents(List<String> listDataHeader_, HashMap<String, List<LinearLayout>> listChildData) {
        this.listDataHeader = listDataHeader_;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the prebuilt LinearLayout stored under this group's header.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null root, so a recycled container is reused and only its contents
            // change.
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_linear_layout_container, null);
        }
        LinearLayout childItem = this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
        LinearLayout container = (LinearLayout) convertView.findViewById(R.id.list_item_container);
        container.removeAllViews();
        // Detach the child from any previous container before re-adding it
        LinearLayout parentLayout = (LinearLayout) childItem.getParent();
        // A view that already has a parent cannot be added to another, so the old parent is
        // emptied first. This clears all of that parent's children, not only this one, and expects
        // the parent to be a LinearLayout.
        if(parentLayout != null) {
        	parentLayout.removeAllViews();
        }
        container.addView(childItem);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is 15 dp converted to pixels; the other three margins are raw pixel
        // values.
        lp.setMargins(VibeGUIUtility.getPXfromDP(context, 15), 10, 10, 15);

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getBoldTypeFace(context));
        // The English locale keeps uppercasing the same on every device locale; for example,
        // "details" becomes "DETAILS".
        lblListHeader.setText(headerTitle.toUpperCase(Locale.ENGLISH));
        lblListHeader.setGravity(Gravity.START);
        lblListHeader.setLayoutParams(lp);
        // Only the first group gets an arrow, pointing up when expanded and down when collapsed,
        // drawn at 20 by 20 pixels on the right of the header.
        if(groupPosition == 0) {
        	Drawable img;
        	if(isExpanded) {
        		img = context.getResources().getDrawable( R.drawable.spinner_arrow_fill_up);
        	}
        	else {
        		img = context.getResources().getDrawable( R.drawable.spinner_arrow_fill_down);
        	}
            img.setBounds( 0, 0, 20, 20 );
            lblListHeader.setCompoundDrawables( null, null, img, null);
        }
        return convertView;
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
