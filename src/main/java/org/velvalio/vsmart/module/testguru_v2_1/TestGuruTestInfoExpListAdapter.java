/*
 * Backs an expandable list in which each header string is a key into a map of prebuilt
 * LinearLayout rows. Group 0 shows an expand or collapse arrow, and group 1 shows an add icon
 * whose click calls startAvailableQuestions on the test-create screen. Child views move the
 * prebuilt rows into freshly inflated containers instead of inflating new row content. setContents
 * replaces the data but does not notify the list.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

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

public class TestGuruTestInfoExpListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private java.util.List<String> listDataHeader;
    private java.util.HashMap<String, java.util.List<LinearLayout>> listDataChild;
    private TestGuruTestCreate2 testGuruTestCreate2;

    //2 headers
    //first header - questions
    //second header - add
    private int qCount = 2;

    /**
     * Leaves testGuruTestCreate2 unset; the four-argument constructor supplies the screen that the
     * group 1 header calls.
     */
    public TestGuruTestInfoExpListAdapter(Context pContext, java.util.List<String> pListDataHeader, HashMap<String, java.util.List<LinearLayout>> pListDataChild){
        this.context = pContext;
        this.listDataHeader = pListDataHeader;
        this.listDataChild = pListDataChild;
    }

    public TestGuruTestInfoExpListAdapter(Context context, java.util.List<String> listDataHeader, HashMap<String, java.util.List<LinearLayout>> listDataChild, TestGuruTestCreate2 testGuruTestCreate2){
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.testGuruTestCreate2 = testGuruTestCreate2;
    }

    /**
     * Swaps the headers and rows without calling notifyDataSetChanged; the caller does that.
     */
    public void setContents(java.util.List<String> pListDataHeader, HashMap<String, java.util.List<LinearLayout>> pListDataChild){
        this.listDataHeader = pListDataHeader;
        this.listDataChild = pListDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every header must be a key in the child map, or the lookup returns null and size()
        // throws.
        return this.listDataChild.get(listDataHeader.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return listDataHeader.get(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        return this.listDataChild.get(this.listDataHeader.get(i)).get(i2);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the data changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        String headerTitle = (String) getGroup(i);
        // Group views are recycled, so everything set below must be applied on every call, not
        // only on inflation.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_group, null);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is converted from 15dp, while the top, right and bottom values are raw
        // pixels.
        params.setMargins(VibeGUIUtility.getPXfromDP(context, 15), 10, 10, 15);

        TextView lblListHeader = (TextView)convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getBoldTypeFace(context));
        lblListHeader.setText(headerTitle.toUpperCase(Locale.ENGLISH));
        lblListHeader.setGravity(Gravity.START);
        lblListHeader.setLayoutParams(params);
        if (i==0) {
            Drawable icon;
            if (b) {
                icon = context.getResources().getDrawable(R.drawable.spinner_arrow_fill_up);
            }else{
                icon = context.getResources().getDrawable(R.drawable.spinner_arrow_fill_down);
            }
            // setCompoundDrawables draws icons at their bounds, so each icon gets an explicit 20
            // by 20 pixel size.
            icon.setBounds(0, 0, 20, 20);
            lblListHeader.setCompoundDrawables(null, null, icon, null);
            // Clearing the listener keeps a recycled header from the add group from carrying its
            // add action into group 0, and leaving the label unclickable lets the list's own group
            // click expand or collapse it.
            lblListHeader.setOnClickListener(null);
            lblListHeader.setClickable(false);
        }

        if (i==1) {
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_add_selected);
            icon.setBounds(0, 0, 20, 20);
            lblListHeader.setCompoundDrawables(null, null, icon, null);
            // The add header's icon does not change with the expanded state, and tapping the label
            // opens the available-questions screen.
            lblListHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    testGuruTestCreate2.startAvailableQuestions();
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(int i, int i2, boolean b, View convertView, ViewGroup viewGroup) {
        // Inflates a new container on every call instead of reusing convertView, because the
        // prebuilt row is moved into it.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item_linear_layout_container, null);
        LinearLayout l = this.listDataChild.get(this.listDataHeader.get(i)).get(i2);

        LinearLayout c = (LinearLayout) v.findViewById(R.id.list_item_container);
        c.removeAllViews();
        // A view can have only one parent, so the row's previous container, if any, is emptied
        // before the row is added here.
        LinearLayout parent = (LinearLayout)l.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        c.addView(l);

        return v;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }
}
