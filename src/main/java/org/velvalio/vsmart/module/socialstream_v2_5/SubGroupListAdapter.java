/*
 * Shows a list of sub-groups as selectable rows and reports taps to an IStreamOptionsListener. A
 * tap records the row as selected, then asks the listener to load that sub-group's stream items
 * and to clear its notifications. A long press on any row after the first passes that sub-group to
 * the listener's remove callback. The selected index drives the row highlight and
 * getSelectedSubGroup, and previousIndex keeps a copy taken only when updatePreviousIndex is
 * called.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class SubGroupListAdapter extends RecyclerView.Adapter<SubGroupListAdapter.SubGroupHolder> {

    private int groupId;
    private ArrayList<SubGroup> subGroups;
    private IStreamOptionsListener listener;
    private Context mContext;
    /**
     * Both start at 0, so the first row is highlighted before any tap.
     */
    private int selectedIndex = 0, previousIndex = 0;
    private boolean isStudent;

    public SubGroupListAdapter(IStreamOptionsListener listener, int groupId, ArrayList<SubGroup> subGroups, boolean isStudent) {
        this.listener = listener;
        this.groupId = groupId;
        this.subGroups = subGroups;
        this.isStudent = isStudent;
    }

    @Override
    public SubGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the color lookups in onBindViewHolder, which runs only after a holder has been
        // created.
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_stream_subgroup_list_item, parent, false);
         return new SubGroupHolder(v);
    }

    @Override
    public void onBindViewHolder(final SubGroupHolder holder, final int position) {

        // The highlight is worked out only while a row is bound, so a new selectedIndex shows once
        // rows are rebound, for example after setItems.
        holder.itemView.setBackgroundColor(selectedIndex == position ? mContext.getResources().getColor(R.color.light_blue) : mContext.getResources().getColor(R.color.grey100));
        holder.subGroupName.setTextColor(selectedIndex == position ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.grey700));
        holder.subGroupName.setText(subGroups.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position rather than the position it was bound
                // at, so the tap picks the right entry after rows have moved.
                selectedIndex = holder.getAdapterPosition();
                listener.onLoadStreamItems(groupId, subGroups.get(selectedIndex).getId());
                listener.removeNotif(groupId, subGroups.get(selectedIndex).getId());
            }
        });
        // The remove label is hidden on every row; removal is offered only through the long press.
        holder.subGroupRemove.setVisibility(View.INVISIBLE);
        // Row 0 never offers removal, and the else clears any long-press listener a recycled
        // holder kept from a later row.
        if(holder.getAdapterPosition() > 0)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedIndex = holder.getAdapterPosition();
                    listener.onSubGroupRemoveClicked(subGroups.get(holder.getAdapterPosition()));
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        else
            holder.itemView.setOnLongClickListener(null);
        // The badge is hidden when the count is 0 or below and shows the raw count otherwise.
        holder.subGroupNotif.setVisibility(subGroups.get(position).getNotifCount() > 0 ? View.VISIBLE : View.GONE);
        holder.subGroupNotif.setText(String.valueOf(subGroups.get(position).getNotifCount()));
    }

    @Override
    public int getItemCount() {
        return subGroups.size();
    }

    public class SubGroupHolder extends RecyclerView.ViewHolder {
        private TextView subGroupName;
        private TextView subGroupNotif, subGroupRemove;

        SubGroupHolder(View itemView) {
            super(itemView);
            subGroupName = (TextView) itemView.findViewById(R.id.subgroup_name);
            subGroupNotif = (TextView) itemView.findViewById(R.id.subgroup_notif);
            subGroupRemove = (TextView) itemView.findViewById(R.id.subgroup_remove);

        }
    }

    public void setItems(ArrayList<SubGroup> subGroups) {
        this.subGroups = subGroups;
        notifyDataSetChanged();
    }

    public SubGroup getSelectedSubGroup(){
        // Returns the real selection only when the list has more than one entry; with zero or one
        // entry it returns a blank SubGroup with id 0, group id 0 and an empty name. For example,
        // a list of 1 yields the blank one even though index 0 exists.
        return subGroups != null && subGroups.size() > 1 ? subGroups.get(selectedIndex) : new SubGroup(0, 0, "");
    }
    public void setSelectedSubGroup(int selectedIndex) {
        // Ignored while the list is null; the index is not checked against the list size.
        if(subGroups != null)
            this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    /**
     * Copies the current selection so it can be read back through getPreviousIndex after the
     * selection changes.
     */
    public void updatePreviousIndex(){
        previousIndex = selectedIndex;
    }
}
