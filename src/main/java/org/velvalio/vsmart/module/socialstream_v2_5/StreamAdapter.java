/*
 * Backs a list view with stream posts ordered newest first by id, building each row as a
 * StreamItemView. getView pairs each post with the online status whose uid matches the post's user
 * id. The constructor sorts the caller's list in place. setStreamItems swaps the list without
 * re-sorting. setupOnlineUsers swaps the status list, and both setters refresh every row.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StreamAdapter extends BaseAdapter {

	private Context mContext;
	private IStreamOptionsListener mOptionListener;

	private ArrayList<StreamItem> mStreamItems = new ArrayList<StreamItem>(); 
	private ArrayList<Emotion> mEmotions = new ArrayList<Emotion>();
	/**
	 * Starts empty, so every row shows offline until setupOnlineUsers runs. It may later be set to
	 * null, which getOnlineStatus tolerates.
	 */
	private ArrayList<OnlineStatus> mOnlineStatuses = new ArrayList<OnlineStatus>();
	private boolean isShowMenu = false;
	private boolean isAnnouncement = false;

	public StreamAdapter(Context context, ArrayList<StreamItem> streamItems, IStreamOptionsListener optionlst, boolean isShowwMenu, boolean isAnnouncement, ArrayList<Emotion> emotions) {
		mContext = context;
		mOptionListener = optionlst;
		mStreamItems = streamItems;
		isShowMenu = isShowwMenu;
		this.isAnnouncement = isAnnouncement;
		mEmotions = emotions;
		// newest (highest id) first
		Collections.sort(mStreamItems,new Comparator<StreamItem>(){
			@Override
			public int compare(final StreamItem object1, final StreamItem object2) {
				// Descending order by id: comparing id 7 with id 3 returns -1, so 7 is placed
				// before 3. Equal ids return 0 and keep their relative order.
				return (object1.getId() > object2.getId() ? -1 : (object1.getId() < object2.getId() ? 1 : 0));
			}
		});
	}

	@Override
	public int getCount() {
		// A list set to null through setStreamItems yields zero rows.
		return mStreamItems != null ? mStreamItems.size() : 0;
	}

	@Override
	public StreamItem getItem(int position) {
		return mStreamItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the post's own id, so a post keeps its row id across refreshes.
		return mStreamItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come back as StreamItemView, and setStreamItem rebinds every field of the
		// row.
		StreamItemView listItemView = (StreamItemView) convertView;
		if (null == listItemView) {
			listItemView = new StreamItemView(mContext, mOptionListener, isAnnouncement);
		}
		// Any exception while binding is printed, and the row is still returned as far as it was
		// filled.
		try {
			StreamItem strm = mStreamItems.get(position);

			listItemView.setStreamItem(strm, getOnlineStatus(strm.getUserId()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listItemView;
	}

	/**
	 * Linear scan where the first matching uid wins. A null list or no match returns null, which
	 * the row shows as offline.
	 */
	private OnlineStatus getOnlineStatus(long uid) {
		OnlineStatus onlineStatus = null;
		if(mOnlineStatuses != null) {
			for(OnlineStatus statUID: mOnlineStatuses) {
				Log.d("TEST3", "--- uid|statUID: " + uid + "|" + statUID.getUid());
				if(statUID.getUid() == uid) {
					onlineStatus = statUID;
					break;
				}
			}
		}
		return onlineStatus;
	}
	
	public void setupOnlineUsers(ArrayList<OnlineStatus> onlineStatuses) {
		mOnlineStatuses = onlineStatuses;
		notifyDataSetChanged();
	}

	/**
	 * The new list is not sorted, so the caller supplies the order.
	 */
	public void setStreamItems(ArrayList<StreamItem> streamItems) {
		mStreamItems = streamItems;
		notifyDataSetChanged();
	}

}
