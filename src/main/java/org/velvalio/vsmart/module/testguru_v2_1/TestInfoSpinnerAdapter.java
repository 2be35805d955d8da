package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.TextAndID;

/**
 * Spinner of the test settings (category, result type, test type, difficulty, learning skill).
 * Each row shows the item's text, and the item id comes from TextAndID.getId, not from the
 * position.
 */
public class TestInfoSpinnerAdapter extends ArrayAdapter<TextAndID> {

	private ArrayList<TextAndID> mItems;

	public TestInfoSpinnerAdapter(Context context, ArrayList<TextAndID> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mItems = items;
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(mItems.get(position).getValue());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(mItems.get(position).getValue());
		return view;
	}
}
