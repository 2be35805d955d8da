/*
 * Offers the fixed set of note background colors as list rows, each with an icon and a name. The
 * six colors are built with ids 5 down to 0, so list position and color id run in opposite
 * directions. setSelectedItem rebuilds the list with every color unselected and then marks one of
 * them. Each row's icon comes from the color's icon resource.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartNoteBgColor;
import org.velvalio.vsmart.R;

public class VSmartColorListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VSmartNoteBgColor> mColors;

	public VSmartColorListAdapter(Context context) {
		this.mContext = context;
		mColors = new ArrayList<VSmartNoteBgColor>();
		mColors.clear();
		mColors.add(new VSmartNoteBgColor(5, false, "White"));
		mColors.add(new VSmartNoteBgColor(4, false, "Green"));
		mColors.add(new VSmartNoteBgColor(3, false, "Purple"));
		mColors.add(new VSmartNoteBgColor(2, false, "Yellow"));
		mColors.add(new VSmartNoteBgColor(1, false, "Red "));
		mColors.add(new VSmartNoteBgColor(0, false, "Blue"));
	}

	/**
	 * The argument is used as a list position, not a color id: 0 marks White (id 5) and 5 marks
	 * Blue (id 0). Any value below 0 marks none, a value above 5 throws, and the view is not
	 * notified.
	 */
	public void setSelectedItem(int id) {
		mColors = new ArrayList<VSmartNoteBgColor>();
		mColors.clear();
		mColors.add(new VSmartNoteBgColor(5, false, "White"));
		mColors.add(new VSmartNoteBgColor(4, false, "Green"));
		mColors.add(new VSmartNoteBgColor(3, false, "Purple"));
		mColors.add(new VSmartNoteBgColor(2, false, "Yellow"));
		mColors.add(new VSmartNoteBgColor(1, false, "Red "));
		mColors.add(new VSmartNoteBgColor(0, false, "Blue"));

		if (id > -1)
			mColors.get(id).setSelected(true);

	}

	@Override
	public int getCount() {
		return mColors.size();
	}

	@Override
	public VSmartNoteBgColor getItem(int position) {
		return mColors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position 0 reports id 5 and position 5 reports id 0, following the construction order.
		return (long) mColors.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vsmart_color_list_item,
					null);
		}

		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.vsmart_color_list_item_icon);
		TextView txtDate = (TextView) convertView
				.findViewById(R.id.vsmart_color_list_item_name);

		VSmartNoteBgColor colorItem = mColors.get(position);
		imgIcon.setBackgroundResource(colorItem.getIconId());

		txtDate.setText(colorItem.getName());

		return convertView;
	}
}
