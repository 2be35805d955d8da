/*
 * Lists tests in a RecyclerView with name, course, teacher, open date, item count and an approval
 * badge. is_approved holds 0 (pending), 1 (approved) or 2 (disapproved). That value picks the row
 * layout through getItemViewType and sets the badge. For tests made by other users, it also
 * decides which approve and disapprove controls appear. Taps on those controls and on the row
 * itself go to the RcvTestInterface listener with the test id. setData replaces the list and
 * addData appends to it; both refresh all rows.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class RcvTestAdapter extends RecyclerView.Adapter<RcvTestAdapter.ViewHolder>{

    /**
     * The constructor replaces this with the caller's list, so addData grows the caller's list
     * object as well.
     */
    private ArrayList<Test> data = new ArrayList<>();
    private Context mContext;
    private RcvTestInterface listener;
    /**
     * Current user's id, compared with each test's user id to tell the user's own tests from other
     * users' tests.
     */
    int userId;
    public RcvTestAdapter(Context context, ArrayList<Test> data,
                          RcvTestInterface listener, String userId) {
        this.data = data;
        this.listener = listener;
        // A null or non-numeric id makes Integer.parseInt throw NumberFormatException here.
        this.userId = Integer.parseInt(userId);
    }

    public void setData(ArrayList<Test> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Test> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A pending test (0) created by the current user maps to type 1, so it gets the plain layout
     * instead of the swipe one. In every other case the status itself is the type. Examples:
     * status 0 by another user gives 0, status 2 gives 2 and status 1 gives 1.
     */
    @Override
    public int getItemViewType(int position) {

        Test test = data.get(position);

        if(test.getIs_approved() == 0 && userId == test.getUser_id()){
            return 1;
        } else {
            return data.get(position).getIs_approved();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This must be set before either ViewHolder is built, because the ViewHolder constructor
        // reads mContext for fonts.
        mContext = parent.getContext();
        // Both layouts are inflated and wrapped on every call. The switch then returns one holder
        // and drops the other.
        View swipeView = LayoutInflater.from(parent.getContext()).inflate( R.layout.testguruv2_test_mgmt_item_swipe, parent, false);
        ViewHolder swipeHolder = new ViewHolder(swipeView);

        View plainView = LayoutInflater.from(parent.getContext()).inflate( R.layout.testguruv2_test_mgmt_item, parent, false);
        ViewHolder plainHolder = new ViewHolder(plainView);

        // Types 0 and 2 use the swipe layout. Type 1 and any unexpected value use the plain
        // layout.
        switch (viewType) {
            case 0 :
            case 2 :
                return swipeHolder;
            case 1 :
                return plainHolder;
            default:
                return plainHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Stripes alternate on every bind because holders are reused: position 0 gets spin_bg,
        // position 1 gets white, position 2 gets spin_bg again.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.spin_bg));
        }

        Test currentData = data.get(position) ;

        holder.tvName.setText(currentData.getName());
        holder.tvCourse.setText(currentData.getCourse_name());
        // The teacher is shown as "Last, First".
        holder.tvTeacher.setText(currentData.getLast_name() + ", " + currentData.getFirst_name());
        holder.tvDate.setText(currentData.getFormatted_date_open());
        // Concatenating with an empty string makes the count text. setText(int) would treat the
        // number as a string resource id.
        holder.tvItem.setText(currentData.getItem_count() + "");

        switch (currentData.getIs_approved()) {
            case 0:
                holder.tvStatus.setText(mContext.getString(R.string.pending));
                holder.tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_yellow_pending, null));

                // Only pending tests created by other users get both controls, and each control
                // reports the test id at this position.
                if(userId != currentData.getUser_id()) {
                    holder.llApproved.setVisibility(View.VISIBLE);
                    holder.llDisApproved.setVisibility(View.VISIBLE);

                    holder.llApproved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onApproveClicked(data.get(position).getId());
                        }
                    });
                    holder.llDisApproved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onDisApprovedClicked(data.get(position).getId());
                        }
                    });
                }
                break;
            case 1:
                holder.tvStatus.setText(mContext.getString(R.string.approved));
                holder.tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_green_approved, null));
                break;
            case 2:
                holder.tvStatus.setText(mContext.getString(R.string.disapproved));
                holder.tvStatus.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_test_mgmt_red_disapproved, null));
                // A disapproved test can only be approved again, so disapprove is hidden. Approve
                // appears for other users' tests and is hidden on the user's own tests.
                holder.llDisApproved.setVisibility(View.GONE);

                if(userId != currentData.getUser_id()) {
                    holder.llApproved.setVisibility(View.VISIBLE);

                    holder.llApproved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onApproveClicked(data.get(position).getId());
                        }
                    });
                } else {
                    holder.llApproved.setVisibility(View.GONE);
                }

                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is the test's name from getName, even though the interface
                // parameter is called courseName.
                listener.onItemClicked(data.get(position).getId(), data.get(position).getName());
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size() ;
    }

    /**
     * The label and value TextViews must exist in both layouts, because their fonts are set here.
     * Labels get the light typeface, while values and the status badge get the medium one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvCourse;
        private final TextView tvTeacher;
        private final TextView tvDate;
        private final TextView tvItem;
        private final TextView tvStatus;
        private final SwipeHorizontalMenuLayout sml;
        private final LinearLayout llApproved;
        private final LinearLayout llDisApproved;

        public ViewHolder(View itemView) {
            super(itemView);

            TextView tvName_label = (TextView) itemView.findViewById(R.id.tvName_);
            TextView tvCourse_label = (TextView) itemView.findViewById(R.id.tvCourse_);
            TextView tvTeacher_label = (TextView) itemView.findViewById(R.id.tvTeacher_);
            TextView tvDate_label = (TextView) itemView.findViewById(R.id.tvDate_);
            TextView tvItem_label = (TextView) itemView.findViewById(R.id.tvItem_);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCourse = (TextView) itemView.findViewById(R.id.tvCourse);
            tvTeacher = (TextView) itemView.findViewById(R.id.tvTeacher);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvItem = (TextView) itemView.findViewById(R.id.tvItem);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);

            sml = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.sml);
            llApproved = (LinearLayout) itemView.findViewById(R.id.llApproved);
            llDisApproved = (LinearLayout) itemView.findViewById(R.id.llDisApproved);

            tvName_label.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
            tvCourse_label.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
            tvTeacher_label.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
            tvDate_label.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
            tvItem_label.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

            tvName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvCourse.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvTeacher.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvDate.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvItem.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvStatus.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        }
    }

}
