/*
 * Lists sub-group members as rows, each showing full name, a Student or Teacher label and an
 * avatar loaded with Picasso. Tapping a row's remove icon hands that member to a
 * SubGroupMemberAdapterListener; the adapter itself never changes its list. setItems swaps the
 * whole list and redraws every row.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vsmart.R;

public class SubGroupMemberAdapter extends RecyclerView.Adapter<SubGroupMemberAdapter.SubGroupMemberHolder> {
    private static final String TAG = "SubGroupMemberAdapter";

    private ArrayList<SubGroupMember> members;
    private SubGroupMemberAdapterListener listener;
    private Context context;

    public SubGroupMemberAdapter(SubGroupMemberAdapterListener listener, ArrayList<SubGroupMember> members){
        this.listener = listener;
        this.members = members;
    }

    @Override
    public SubGroupMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for the base-URL lookup and Picasso calls in onBindViewHolder.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_stream_subgroup_member_list_item, parent, false);
        return new SubGroupMemberHolder(v);
    }

    @Override
    public void onBindViewHolder(SubGroupMemberHolder holder, final int position) {
        // First and last name are joined with one space; String concatenation prints a null part
        // as the text "null".
        holder.nameText.setText(members.get(position).getFirstName() + " " + members.get(position).getLastName());
        // User type 4 shows "Student"; every other value, including 0 for an unset type, shows
        // "Teacher".
        if(members.get(position).getUserTypeId() == 4){
            holder.userTypeText.setText("Student");
        }else
            holder.userTypeText.setText("Teacher");

        holder.removeMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, so after the list changes the tap
                // refers to whichever member held that position when the row was last bound.
                listener.onRemoveClicked(members.get(position));
            }
        });

        // The avatar path is appended directly to the base URL with no separator added, so one of
        // the two must supply the slash.
        String url = VibeConstants.getDomainBaseURL(context) + members.get(position).getAvatar();
        // The placeholder icon shows until the image loads; fit and centerCrop scale the image to
        // fill the view.
        Picasso.with(context)
                .load(url)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.icon_vsmart)
                .into(holder.profileImage);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until setItems supplies one.
        return members != null ? members.size() : 0;
    }

    public void setItems(ArrayList<SubGroupMember> members){
        this.members = members;
        notifyDataSetChanged();
    }

    public class SubGroupMemberHolder extends RecyclerView.ViewHolder{

        private ImageView profileImage, removeMember;
        private TextView nameText, userTypeText;

        public SubGroupMemberHolder(View itemView) {
            super(itemView);
            profileImage = (ImageView) itemView.findViewById(R.id.social_stream_member_profile_pic);
            removeMember = (ImageView) itemView.findViewById(R.id.social_stream_member_remove_btn);
            nameText = (TextView) itemView.findViewById(R.id.social_stream_member_name);
            userTypeText = (TextView) itemView.findViewById(R.id.social_stream_member_user_type);

        }
    }

    /**
     * Implemented by the screen that owns the member list, which must do the removal and then call
     * setItems.
     */
    public interface SubGroupMemberAdapterListener{
        void onRemoveClicked(SubGroupMember member);
    }
}
