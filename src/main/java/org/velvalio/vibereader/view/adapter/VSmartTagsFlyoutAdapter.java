/*
 * Shows a user's note tags as a list in which each row has a slide-out drawer holding rename,
 * share and delete buttons. The adapter keeps at most one drawer marked open through
 * selectedPosition. Opening a drawer records that row and invalidates the list, so the next
 * getView pass closes the drawer in every other row. A menu button click first closes every
 * drawer. It then hands the tag stored on the button to the hosting note activity, which shows the
 * matching dialog.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartUserTag;
import org.velvalio.vsmart.R;

/**
 * Adapter class for the Vibe note tags flyout listView
 * 
 */
public class VSmartTagsFlyoutAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;

	private ArrayList<VSmartUserTag> tags;

	// Save the clicked position for expanded row confirmation
	private int selectedPosition = -1;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param tags
	 *            ArrayList
	 */
	public VSmartTagsFlyoutAdapter(Context context, ArrayList<VSmartUserTag> tags) {
		this.context = context;
		this.tags = tags;
	}

	/**
	 * Swaps in a new tag list and asks the list to rebind every visible row.
	 */
	public void setTags(ArrayList<VSmartUserTag> tags) {
		this.tags = tags;
		notifyDataSetChanged();
	}

	/**
	 * Resetting to -1 makes every later getView pass close any drawer it finds open.
	 * notifyDataSetInvalidated forces that pass for all visible rows.
	 */
	public void closeAllMenu() {
		selectedPosition = -1;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return this.tags.size();
	}

	@Override
	public VSmartUserTag getItem(int position) {
		return this.tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the tag ids, not positions, so ids stay stable when rows move.
		return tags.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Rows are recycled, so every listener and tag below is set again on each bind and never
		// carries over from an earlier position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vsmart_tag_list_item, null);
		}

		VSmartUserTag tag = tags.get(position);

		TextView tagName = (TextView) convertView.findViewById(R.id.vsmart_tag_list_item_name);
		tagName.setText(tag.getName());

		final SlidingDrawer menuDrawer = (SlidingDrawer) convertView
				.findViewById(R.id.vnote_tag_list_menu_drawer);

		final ImageView menu = (ImageView) convertView.findViewById(R.id.vnote_tag_list_item_menu);

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDrawer.animateToggle();
			}
		});

		menuDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				menu.setBackgroundResource(R.drawable.btn_note_list_menu_open);
			}
		});

		menuDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				menu.setBackgroundResource(R.drawable.btn_note_list_menu_close);

				// Recording the position before invalidating means that, on the rebind, only this
				// row skips the close check below.
				selectedPosition = position;

				notifyDataSetInvalidated();
			}
		});

		// A recycled view can arrive with its drawer still open from another row. It is animated
		// shut unless it belongs to the selected row.
		if (selectedPosition != position) {
			if (menuDrawer.isOpened()) {
				menuDrawer.animateClose();
			}

		}

		Button rename = (Button) convertView.findViewById(R.id.vnote_tag_list_menu_rename);
		Button share = (Button) convertView.findViewById(R.id.vnote_tag_list_menu_share);
		Button delete = (Button) convertView.findViewById(R.id.vnote_tag_list_menu_delete);

		rename.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);

		// Each button carries its row's tag so the shared onClick can tell which tag was acted on.
		rename.setTag(tag);
		share.setTag(tag);
		delete.setTag(tag);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		closeAllMenu();

		VSmartUserTag tag = (VSmartUserTag) v.getTag();
		// The cast requires the adapter to have been built with a VibeVSmartNoteActivity as its
		// context; any other context throws ClassCastException here.
		VibeVSmartNoteActivity noteActivity = (VibeVSmartNoteActivity) context;

		switch (v.getId()) {
		case R.id.vnote_tag_list_menu_delete:
			noteActivity.showDeleteTagDialog(tag);
			break;
		case R.id.vnote_tag_list_menu_rename:
			noteActivity.showEditTagDialog(tag);
			break;
		case R.id.vnote_tag_list_menu_share:
			noteActivity.showShareTagDialog();
			break;
		}

	}

}
