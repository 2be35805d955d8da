package org.velvalio.vibereader.dynamicGridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for a DynamicGridView. It keeps its own copy of the item list and swaps two entries
 * when the grid moves a dragged item, so the count and order it reports follow the drag.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private Context mContext;
	private ArrayList<Object> mItems = new ArrayList<Object>();
	private int mColumnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.mContext = context;
		this.mColumnCount = columnCount;
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the entries at the two positions; out of range positions are ignored.
	 */
	@Override
	public void reorderItems(int originPosition, int newPosition) {
		if (originPosition < 0 || newPosition < 0 || originPosition >= mItems.size() || newPosition >= mItems.size()) {
			return;
		}
		Object temp = mItems.get(originPosition);
		mItems.set(originPosition, mItems.get(newPosition));
		mItems.set(newPosition, temp);
		notifyDataSetChanged();
	}

	@Override
	public boolean canReorder(int pos) {
		return pos >= 0 && pos < mItems.size();
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}
}
