/*
 * Shows comments in a RecyclerView, each row with the author name, comment text, modified date and
 * an avatar that Picasso loads from the domain base URL plus the comment's avatar path. Edit and
 * delete controls appear only on rows whose user id matches the id given to the constructor. Their
 * taps go to the CommentInterface listener with the comment's id. setData swaps in a new list and
 * addData appends to the current one; both redraw every row.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder>{

    /**
     * The constructor replaces this empty list with the caller's list. addData therefore appends
     * into that same list object, so the caller's list grows too.
     */
    private ArrayList<Comment> data = new ArrayList<>();
    /**
     * The constructor does not set this. onCreateViewHolder fills it from the parent, and the
     * ViewHolder constructor then reads it for typefaces.
     */
    private Context mContext;
    private CommentInterface listener;
    /**
     * Holds the signed-in user's id, which is compared with each comment's user id to decide
     * ownership.
     */
    private int userId;
    public CommentAdapter(Context context, ArrayList<Comment> data, String userId, CommentInterface listener) {
        this.data = data;
        // A null id becomes 0. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        this.userId = userId != null ? Integer.parseInt(userId) : 0;
        this.listener = listener;
    }

    public void setData(ArrayList<Comment> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Comment> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This must run before new ViewHolder below, because the ViewHolder constructor reads
        // mContext to set fonts.
        mContext = parent.getContext();
        View swipeView = LayoutInflater.from(parent.getContext()).inflate( R.layout.testguruv2_test_comment_item_swipe, parent, false);
        return new ViewHolder(swipeView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final Comment currentData = data.get(position) ;

        holder.tvName.setText(currentData.getName());
        holder.tvComment.setText(currentData.getComment());
        holder.tvDate.setText(currentData.getFormatted_date_modified());

        // fit plus centerCrop scales the image to fill the ImageView, cropping whatever overflows.
        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) + currentData.getAvatar())
                .fit()
                .centerCrop()
                .into(holder.imvAvatar);

        // Both branches set visibility because rows are recycled. Without the GONE branch, a
        // holder last bound to the user's own comment would keep its buttons on someone else's
        // comment.
        if(userId != currentData.getUser_id()) {
            holder.llEdit.setVisibility(View.GONE);
            holder.llDelete.setVisibility(View.GONE);
        } else {
            holder.llEdit.setVisibility(View.VISIBLE);
            holder.llDelete.setVisibility(View.VISIBLE);

            holder.llEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the id and text of the comment at the bound position, so the listener
                    // receives the existing text along with the id.
                    listener.editCommentClicked(data.get(position).getId(), data.get(position).getComment());
                }
            });

            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteCommentClicked(data.get(position).getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size() ;
    }

    /**
     * This is an inner class so that its constructor can read the adapter's mContext for the
     * fonts: names get the medium typeface, and comment text and date get the light one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvComment;
        private final TextView tvDate;
        private final LinearLayout llEdit;
        private final LinearLayout llDelete;
        private final ImageView imvAvatar;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            imvAvatar = (ImageView) itemView.findViewById(R.id.imvAvatar);
            llEdit = (LinearLayout) itemView.findViewById(R.id.llEdit);
            llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);

            tvName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
            tvComment.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
            tvDate.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        }
    }

}
