/*
 * Lists playlist entries as VibePlaylistItemView rows and forwards each row's edit, delete and
 * download-finished callbacks to the listener given at construction. A row is created with the
 * user name and this adapter as its callback, then reused through convertView, with
 * setPlaylistItem rebinding it to the current entry. The nested interface declares the same three
 * callbacks the adapter receives from its rows.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeVsmartPlaylistModel;
import org.velvalio.vibereader.view.VibePlaylistItemView;

public class VibeVsmartPlaylistAdapter extends BaseAdapter implements VibePlaylistItemView.onEditPlaylistClickListener {

	public interface onEditPlaylistClickListener
	{
		public void onEditPlaylistClicked(VibeVsmartPlaylistModel vibe_video);
		public void onDeletePlaylistClicked(VibeVsmartPlaylistModel vibe_video);
		public void onDownloadFinished();
	} 
	private Context mContext;
	private String mUserName = "";
	
	private ArrayList<VibeVsmartPlaylistModel> mPlaylistItems;
	
	private onEditPlaylistClickListener mEditListener;
	
	public VibeVsmartPlaylistAdapter(Context context, String username, onEditPlaylistClickListener editlistener) {
		this.mContext =context;	
		mUserName = username;
		// Starts with an empty list so getCount is 0 until setPlaylistItems is called.
		mPlaylistItems = new ArrayList<VibeVsmartPlaylistModel>();
		mEditListener = editlistener;
	}	
	
	/**
	 * Replaces the list and notifies observers. Passing null would make getCount throw.
	 */
	public void setPlaylistItems(ArrayList<VibeVsmartPlaylistModel> playListItems)
	{
		this.mPlaylistItems = playListItems;
		this.notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		return mPlaylistItems.size();
	}

	@Override
	public Object getItem(int idx) {
		return mPlaylistItems.get(idx);
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from each model's upload id, unlike the adapters that return 0.
		return mPlaylistItems.get(position).getUploadId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cast assumes any recycled view is a VibePlaylistItemView.
		VibePlaylistItemView plvv = (VibePlaylistItemView) convertView;
		if(plvv == null)
		{
			plvv = new VibePlaylistItemView(mContext, mUserName, this);
		}
		plvv.setPlaylistItem(mPlaylistItems.get(position));
		return plvv;
	}

	@Override
	public void onEditPlaylistClicked(VibeVsmartPlaylistModel vibe_video) {
		// Forwards directly, so a null listener throws when a row is clicked.
		mEditListener.onEditPlaylistClicked(vibe_video);
	}

	@Override
	public void onDeletePlaylistClicked(VibeVsmartPlaylistModel vibe_video) {
		mEditListener.onDeletePlaylistClicked(vibe_video);
	}
	
	@Override
	public void onDownloadFinished() {
		mEditListener.onDownloadFinished();
	}

}
