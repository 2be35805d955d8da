/*
 * Supplies PlaylistItem rows to a list view. It makes a PlaylistItemView only when no view is
 * recycled, and binds each view to the item at its position. Each view is created with the
 * listener given to the constructor, so row actions reach that listener directly. The adapter's
 * own listener methods forward edit, delete and download-finished to it and do nothing for share.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter implements PlaylistItemView.onMenuItemListener {

    private ArrayList<PlaylistItem> mPlaylistItems;
    private Context mContext;
    private PlaylistItemView.onMenuItemListener mEditListener;

    public PlaylistAdapter(Context context, PlaylistItemView.onMenuItemListener edit) {
        mContext = context;
        mPlaylistItems = new ArrayList<>();
        mEditListener = edit;
    }

    public void setPlaylistItems(ArrayList<PlaylistItem> items){
        // The list is stored as given, not copied; a null list makes getCount throw. Later changes
        // to it show only after another notifyDataSetChanged.
        mPlaylistItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPlaylistItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylistItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are the items' upload IDs.
        return mPlaylistItems.get(position).getUploadId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast relies on every recycled view being one this adapter created.
        PlaylistItemView itemView = (PlaylistItemView) convertView;
        if(itemView == null){
            itemView = new PlaylistItemView(mContext, mEditListener);
        }
        itemView.setPlaylistItem(mPlaylistItems.get(position));
        return itemView;
    }

    @Override
    public void onEditPlaylistClicked(PlaylistItem item) {
        mEditListener.onEditPlaylistClicked(item);
    }

    @Override
    public void onDeletePlaylistClicked(PlaylistItem item) {
        mEditListener.onDeletePlaylistClicked(item);
    }

    @Override
    public void onShareToClicked(PlaylistItem item) {

    }

    @Override
    public void onDownloadFinished() {
        mEditListener.onDownloadFinished();
    }
}
