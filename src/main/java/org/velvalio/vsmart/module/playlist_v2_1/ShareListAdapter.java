/*
 * Shows ShareToModel entries as rows with a name, a category and a checkbox. The adapter keeps no
 * checked state of its own. On each bind it asks IViewHolderClicks.isOnShareToList whether to tick
 * the box. On a tap it copies the box state into the item with setToShare and lets the listener
 * add or remove the item.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.content.Context;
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
    public ShareListAdapter(ArrayList<ShareToModel> items, IViewHolderClicks listener){
        this.data = items;
        this.listener = listener;
    }

    public interface IViewHolderClicks {
        boolean isOnShareToList(ShareToModel item);

        void addOrRemoveShareToItem(ShareToModel item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        View row = LayoutInflater.from(ctx).inflate(R.layout.share_list_item,parent,false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured as final for the click handler. The handler is replaced on every
        // bind, so a recycled row always acts on the item it currently shows.
        final ShareToModel item = data.get(position);
        holder.tvName.setText(item.getName());
        holder.tvCategory.setText(item.getCategory());

        holder.cb.setChecked(listener.isOnShareToList(item));
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setToShare(holder.cb.isChecked());
                listener.addOrRemoveShareToItem(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * Swaps the list reference and redraws every row, because no finer change notification is
     * given.
     */
    public void setData(ArrayList<ShareToModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private CheckBox cb;
        private TextView tvName;
        private TextView tvCategory;

        public ViewHolder(View view){
            super(view);
            cb = (CheckBox)view.findViewById(R.id.cb);
            tvName = (TextView)view.findViewById(R.id.tvName);
            tvCategory = (TextView)view.findViewById(R.id.tvCategory);
        }

    }

}
