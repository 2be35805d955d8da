/*
 * Supplies a spinner with assessment types, showing each component name in black when collapsed
 * and in grey in the drop-down list. The superclass is built without data, so the count, items and
 * ids all come from mData through the overrides. checkIdPosition maps a component id to a spinner
 * position.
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

public class SpinAssTypeAdapter extends ArrayAdapter<AssType>{

	private Context mContext;
	private ArrayList<AssType> mData = new ArrayList<AssType>();

	public SpinAssTypeAdapter(Context context, int resource, ArrayList<AssType> data) {
		super(context, resource);
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<AssType> data){
		mData =data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public AssType getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for an empty list instead of indexing it.
		return mData.size() > 0 ? mData.get(position).getId() : 0l;		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		if(row == null){
			row = inf.inflate(R.layout.testguruv2_term_spinner, null);
		}

		AssType item = mData.get(position);
		TextView curTerm = (TextView)row.findViewById(R.id.textView);
		curTerm.setText(item.getComponent_name());
		curTerm.setTextColor(mContext.getResources().getColor(R.color.grey700));
		// Both views share one layout, and only the drop-down rows clear its compound drawables.
		curTerm.setCompoundDrawables(null, null, null, null);
		return row;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		if(row == null){
			row = inf.inflate(R.layout.testguruv2_term_spinner, null);
		}

		AssType item = mData.get(position);
		TextView curTerm = (TextView)row.findViewById(R.id.textView);
		curTerm.setText(item.getComponent_name());
		curTerm.setTextColor(mContext.getResources().getColor(R.color.color_black));
		return row;	
	}
	
	/**
	 * A linear search by component id, not by getId. It returns 0 when nothing matches, which
	 * looks the same as a match on the first item. For ids [5, 9], 9 gives 1 and 7 gives 0.
	 */
	public int checkIdPosition(int id){
		int pos = 0;
		for(int x = 0;x < mData.size();x++){
			if(id == mData.get(x).getComponent_id()){
				return x;
			}
		}
		return pos;
	}
}
