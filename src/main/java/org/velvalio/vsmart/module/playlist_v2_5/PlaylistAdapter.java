/*
 * Feeds a list of PlaylistItem objects to a list view, drawing each one with a PlaylistItemView
 * and reporting the upload id as the row id. Edit, delete and download-finished events received
 * through the listener interface are passed straight on to the listener given at construction.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter implements PlaylistItemView.onMenuItemListener{

    private Context mContext;
    private ArrayList<PlaylistItem> mPlaylistItems;
    private String mUsername = "";
    private PlaylistItemView.onMenuItemListener mEditListener;

    public PlaylistAdapter(Context context, String username, PlaylistItemView.onMenuItemListener editListener)
    {
        mContext = context;
        mUsername = username;
        mPlaylistItems = new ArrayList<PlaylistItem>();
        mEditListener = editListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then asks the view to redraw. The list
     * must not be null, since getCount calls size on it.
     */
    public void setPlaylistItems(ArrayList<PlaylistItem> playlistItems)
    {
        mPlaylistItems = playlistItems;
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
        return mPlaylistItems.get(position).getUploadId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as PlaylistItemView; the cast holds because this adapter
        // creates no other view type, and each reuse rebinds the row to the item at position.
        PlaylistItemView itemView = (PlaylistItemView) convertView;
        if(itemView == null)
            itemView = new PlaylistItemView(mContext, mUsername, mEditListener);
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
