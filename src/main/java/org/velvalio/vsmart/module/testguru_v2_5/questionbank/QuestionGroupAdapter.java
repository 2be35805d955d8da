/*
 * Feeds an ExpandableListView whose groups are header strings and whose single child per group is
 * one shared container view holding a layout supplied by the caller. Each group row shows its
 * title in upper case and, when expanded, a highlighted background, a minus icon and a see-more
 * area that reports clicks to the FilterByListener. setContents swaps the header list and
 * refreshes, while updateChildLayout and removeChildView change what the shared container holds.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class QuestionGroupAdapter extends BaseExpandableListAdapter {
    private FilterByListener listener;
    private Context mContext;
    private List<String> listDataHeader; // header titles
    /**
     * Belongs to this instance and is shared by all of its groups. The short constructor gives it
     * an empty container.
     */
    private View mChildView;
    private LinearLayout mChild;

    public QuestionGroupAdapter(FilterByListener listener, Context context, List<String> listDataHeader) {
        this.listener = listener;
        this.mContext = context;
        this.listDataHeader = listDataHeader;
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container is inflated once here and reused for every child row.
        mChildView = inflater.inflate(R.layout.list_item_linear_layout_container, null);
    }

    public QuestionGroupAdapter(FilterByListener listener,
                                Context context,
                                List<String> listDataHeader,
                                LinearLayout mChild) {
        this.listener = listener;
        this.mContext = context;
        this.listDataHeader = listDataHeader;
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChildView = inflater.inflate(R.layout.list_item_linear_layout_container, null);

        // every group shares this single child container
        this.mChild = (LinearLayout)mChildView.findViewById(R.id.list_item_container);
        // The caller's layout goes inside the container; addView throws if that layout already has
        // a parent.
        this.mChild.addView(mChild);

    }

    public void updateChildLayout(LinearLayout iLayout)
    {
        // Clears the shared container first, so only the new layout is shown.
        mChild.removeAllViews();
        mChild.addView(iLayout);
    }

    public void setContents(List<String> iFilter)
    {
        this.listDataHeader = iFilter;
        // Refreshes the list so group count and titles follow the new headers.
        notifyDataSetChanged();
    }

    public interface FilterByListener
    {
        void onSeeMoreClicked();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every position maps to the same container.
        return mChild;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // convertView is ignored and the one inflated container is returned for every child, so
        // each expanded group shows the same content.
        return mChildView;
    }

    public void removeChildView()
    {
        mChild.removeAllViews();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the shared container.
        return 1;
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
        final String headerTitle = (String) getGroup(groupPosition);
        // Rows are inflated only when the list has none to recycle.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group2, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        // Locale.ENGLISH keeps upper-casing independent of the device locale, e.g. "skills"
        // becomes "SKILLS".
        lblListHeader.setText(headerTitle.toUpperCase(Locale.ENGLISH));

        LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.llMain);
        // Background, icon and see-more visibility are all set on every bind, because a recycled
        // row still carries the previous group's state.
        if(isExpanded)
        {
            ll.setBackgroundColor(mContext.getResources().getColor(R.color.header_blue_expanded));
        }
        else
        {
            ll.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }


        ImageView imvCol = (ImageView)convertView.findViewById(R.id.imvColExp);

        if(isExpanded)
        {
            imvCol.setBackgroundResource(R.drawable.icn_minus_normal);
        }
        else
        {
            imvCol.setBackgroundResource(R.drawable.icn_add_normal);
        }

        LinearLayout llSeeMore = (LinearLayout)convertView.findViewById(R.id.llSeeMore);

        if(isExpanded)
        {
            llSeeMore.setVisibility(View.VISIBLE);
        }
        else
        {
            llSeeMore.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, replacing the one from any earlier use of the
        // row.
        llSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSeeMoreClicked();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are positions, which shift when the headers change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
