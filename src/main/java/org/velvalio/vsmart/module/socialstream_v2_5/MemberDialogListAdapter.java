/*
 * Lists subgroup members in a RecyclerView, showing each member's name, a role label and an avatar
 * loaded from the domain base URL plus the member's avatar path. Tapping a row reports that
 * member's id to GroupMemberDialogListener with the flag set to true. The item layout also
 * contains a remove button, which each holder hides when it is created. setItems replaces the list
 * and redraws it.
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

public class MemberDialogListAdapter extends RecyclerView.Adapter<MemberDialogListAdapter.MemberDialogHolder> {
    private static final String TAG = MemberDialogListAdapter.class.getSimpleName();
    private Context mContext;
    private GroupMemberDialogListener mListener;
    /**
     * Public and replaced whole by setItems; it is indexed by position when rows are bound and
     * clicked.
     */
    public ArrayList<SubGroupMember> members;

    public MemberDialogListAdapter(Context context, GroupMemberDialogListener listener, ArrayList<SubGroupMember> members) {
        mContext = context;
        mListener = listener;
        this.members = members;
    }

    @Override
    public MemberDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it keeps the layout parameters and leaves
        // attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_stream_subgroup_member_list_item, parent, false);
        return new MemberDialogHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemberDialogHolder holder, final int position) {
        holder.nameText.setText(members.get(position).getFirstName() + " " + members.get(position).getLastName());
        // A user type id of 4 shows "Student", and any other value shows "Teacher".
        if (members.get(position).getUserTypeId() == 4) {
            holder.userTypeText.setText("Student");
        } else {
            holder.userTypeText.setText("Teacher");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time and looks it up in members when the
                // click happens.
                mListener.onSelectMember(members.get(position).getId(), true);
            }
        });
        // The avatar path is added straight onto the base URL with no separator of its own. fit()
        // resizes to the measured ImageView, and centerCrop() fills it.
        String path = VibeConstants.getDomainBaseURL(mContext);
        String url = path + members.get(position).getAvatar();
        Picasso.with(mContext).load(url).fit().centerCrop().into(holder.profileImage);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setItems(ArrayList<SubGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();

    }

    public class MemberDialogHolder extends RecyclerView.ViewHolder {
        private ImageView profileImage;
        private ImageView removeMember;
        private TextView nameText;
        private TextView userTypeText;

        public MemberDialogHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.social_stream_member_profile_pic);
            removeMember = itemView.findViewById(R.id.social_stream_member_remove_btn);
            nameText = itemView.findViewById(R.id.social_stream_member_name);
            userTypeText = itemView.findViewById(R.id.social_stream_member_user_type);

            // Done once per holder and never changed in onBindViewHolder, so no row in this list
            // shows the remove button.
            removeMember.setVisibility(View.GONE);

        }
    }

    interface GroupMemberDialogListener {
        void onSelectMember(int id, boolean isNew);
    }
}
