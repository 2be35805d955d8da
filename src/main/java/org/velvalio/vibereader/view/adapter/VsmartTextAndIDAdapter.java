/*
 * Uses the platform's simple spinner layouts for both the closed and the dropdown rows. The
 * superclass inflates or recycles each row, then text1 is overwritten with the item's value.
 * getItemId maps a position to the item's own id.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.TextAndID;

/**
 * Spinner adapter that shows the value of each TextAndID. getItemAtPosition returns the
 * TextAndID itself and getItemId its id.
 */
public class VsmartTextAndIDAdapter extends ArrayAdapter<TextAndID> {

	public VsmartTextAndIDAdapter(Context context, ArrayList<TextAndID> items) {
		// Naming text1 makes the superclass fill that TextView, which getView and getDropDownView
		// then overwrite.
		super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public long getItemId(int position) {
		// A spinner's selected item id comes from here, so it is the item's id and not its
		// position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass sets text1 from the item's toString; the next line replaces that with
		// getValue.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getValue());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getValue());
		return view;
	}
}
