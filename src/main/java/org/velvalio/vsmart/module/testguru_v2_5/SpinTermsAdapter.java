/*
 * Supplies a spinner with terms, showing each term name in black when collapsed and in grey700 in
 * the drop-down. The superclass is built with no data, so getCount, getItem and getItemId read
 * mData, which setData replaces before redrawing.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class SpinTermsAdapter extends ArrayAdapter<Term>{

	private Context mContext;
	private ArrayList<Term> mData = new ArrayList<Term>();

	public SpinTermsAdapter(Context context, int resource, ArrayList<Term> data) {
		super(context, resource);
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<Term> data){
		mData = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		// Unlike getCount, this indexes mData directly, so it needs a valid position in a
		// non-empty list.
		return mData.get(position).getId();
	}

	@Override
	public Term getItem(int position) {
		return mData.get(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		if(row == null){
		row = inf.inflate(R.layout.testguruv2_term_spinner, null);
		}

		Term item = mData.get(position);
		TextView curTerm = (TextView)row.findViewById(R.id.textView);
		curTerm.setText(item.getName());
		curTerm.setTextColor(mContext.getResources().getColor(R.color.grey700));
		// Drop-down rows drop the layout's compound drawables, while the collapsed view in getView
		// keeps them.
		curTerm.setCompoundDrawables(null, null, null, null);
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		if(row == null){
		// The row is inflated with a null parent, so the root's layout_ attributes from the layout
		// file are not applied.
		row = inf.inflate(R.layout.testguruv2_term_spinner, null);
		}

		Term item = mData.get(position);
		TextView curTerm = (TextView)row.findViewById(R.id.textView);
		curTerm.setText(item.getName());
		curTerm.setTextColor(mContext.getResources().getColor(R.color.color_black));
		return row;	
	}

}
