/*
 * Renders TextAndID entries in a spinner. The closed spinner shows the chosen entry's text in
 * white on green, with the dropdown icon visible. The open list shows each entry's text in green.
 * The adapter reads its own list in getCount, getItem and both view methods, so the superclass
 * list, which the two-argument super constructor leaves empty, is not what is shown. setData swaps
 * that list and triggers a redraw.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.R;

public class CurriculumSpinnerAdapter extends ArrayAdapter<TextAndID> {
	
	private ArrayList<TextAndID> mData;
	private Context mContext;
	
	public CurriculumSpinnerAdapter(Context context, int textViewResourceId, int textViewId, ArrayList<TextAndID> data) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.mData = data;
	}
	
	public void setData(ArrayList<TextAndID> data) {
		this.mData = data;
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		// The count comes from mData, which must not be null.
		return this.mData.size();
	}

	@Override
	public TextAndID getItem(int position) {
		return this.mData.get(position);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		// Both view methods inflate the same row layout and reuse a recycled view when one is
		// given.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
		}
		TextAndID data = mData.get(position);
		TextView label = (TextView)convertView.findViewById(R.id.spinnerRowLabel);
		label.setText(data.getValue());
		label.setTextColor(mContext.getResources().getColor(R.color.green));
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
		}
		TextAndID data = mData.get(position);
		TextView label = (TextView)convertView.findViewById(R.id.spinnerRowLabel);
		label.setText(data.getValue());
		label.setTextColor(mContext.getResources().getColor(R.color.color_white));
		ImageView icon = (ImageView)convertView.findViewById(R.id.dropdown_icon);
		// The icon is made visible here only, so it appears on the closed spinner view.
		icon.setVisibility(View.VISIBLE);
		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		return convertView;
	}
	
	

}
