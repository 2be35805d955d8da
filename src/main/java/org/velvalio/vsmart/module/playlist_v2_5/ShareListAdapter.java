/*
 * A RecyclerView adapter shows ShareToModel rows with a name, a category and a checkbox. Each
 * row's checked state is read from and reported to an IViewHolderClicks callback, which keeps the
 * actual share-to selection.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ViewHolder> {
    ArrayList<ShareToModel> data;

    IViewHolderClicks listener;
    public ShareListAdapter(ArrayList<ShareToModel> data, IViewHolderClicks listener){
        this.data = data;
        this.listener = listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ShareToModel item = data.get(position);
        holder.tvName.setText(item.getName());
        holder.tvCategory.setText(item.getCategory());
        // The checked state comes from the listener rather than the item, so a recycled holder
        // shows the listener's current selection.
        holder.cb.setChecked(listener.isOnShareToList(item));
        // A new click listener is set on each bind and replaces the previous one, so a recycled
        // checkbox always acts on the item it currently shows.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's toShare flag is updated first so that addOrRemoveShareToItem can read
                // it to decide whether to add or remove.
                item.setToShare(holder.cb.isChecked());
                listener.addOrRemoveShareToItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return data == null ? 0 : data.size();
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void setData(ArrayList<ShareToModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private CheckBox cb;
        private TextView tvName;
        private TextView tvCategory;
        public ViewHolder(View itemView) {
            super(itemView);
            cb = (CheckBox) itemView.findViewById(R.id.cb);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
        }
    }

    public interface IViewHolderClicks {
        boolean isOnShareToList(ShareToModel item);
        void addOrRemoveShareToItem(ShareToModel item);
    }
}
