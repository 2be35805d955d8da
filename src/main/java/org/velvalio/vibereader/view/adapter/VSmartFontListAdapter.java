/*
 * Lists note font styles in a list view, showing each style's name drawn in that style's own
 * typeface. Each row is a single text view, refilled on every bind whether it was just inflated or
 * recycled.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartNoteFontStyle;
import org.velvalio.vsmart.R;

public class VSmartFontListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VSmartNoteFontStyle> mNoteFonts;

	public VSmartFontListAdapter(Context context, ArrayList<VSmartNoteFontStyle> noteFonts) {
		mContext = context;
		mNoteFonts = noteFonts;

	}

	@Override
	public int getCount() {
		return mNoteFonts.size();
	}

	@Override
	public VSmartNoteFontStyle getItem(int position) {
		return mNoteFonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than the font itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vsmart_font_list_item, null);
		}

		TextView fontItemName = (TextView) convertView
				.findViewById(R.id.vsmart_font_list_item_name);
		
		VSmartNoteFontStyle font = mNoteFonts.get(position);
		fontItemName.setText(font.getName());
		// The typeface is set on every bind because a recycled view still carries the font of the
		// row it last showed.
		fontItemName.setTypeface(font.getType());
		

		return convertView;
	}

}
