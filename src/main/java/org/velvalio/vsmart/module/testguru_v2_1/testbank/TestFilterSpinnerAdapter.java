/*
 * Feeds a spinner from TextAndID entries: the closed spinner and its drop-down both inflate the
 * same layout and show each entry's value text, and drop-down rows hide the small down-arrow
 * image. Item ids come from each entry's own id rather than its position, and setFilters swaps the
 * backing list and redraws.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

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

public class TestFilterSpinnerAdapter extends ArrayAdapter<TextAndID>{
	
	private Context mContext;
	/**
	 * The adapter's own reference; count, items and text all come from it, so setFilters changes
	 * what is shown without touching the list given to the superclass.
	 */
	private ArrayList<TextAndID> mFilters;
	
	public TestFilterSpinnerAdapter(Context context, int resource,
                          int textViewResourceId, ArrayList<TextAndID> filters) {
        super(context, resource, textViewResourceId, filters);
        this.mContext = context;
        this.mFilters = filters;
    }

	@Override
	public long getItemId(int position) {
		return mFilters.get(position).getId();
	}

	@Override
	public TextAndID getItem(int position) {
		return mFilters.get(position);
	}
	
	@Override
	public int getCount() {
		return mFilters.size();
	}
	
	public void setFilters(ArrayList<TextAndID> filters){
		mFilters = filters;
		notifyDataSetChanged();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
			// Inflated with a null parent, so the layout's root layout_ attributes are not
			// applied.
			convertView = inflater.inflate(R.layout.test_guruv2_spinner_test_filter, null);
		}
		
		TextView filter_value = (TextView) convertView.findViewById(R.id.tv_testfilter);
		filter_value.setText(mFilters.get(position).getValue());
		
		
        return convertView;
    }
 
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
			convertView = inflater.inflate(R.layout.test_guruv2_spinner_test_filter, null);
		}
		TextView filter_value = (TextView) convertView.findViewById(R.id.tv_testfilter);
		
		filter_value.setText(mFilters.get(position).getValue());
    	
		ImageView img_down_small = (ImageView) convertView.findViewById(R.id.img_down_small);
		// Hides in drop-down rows the arrow that the closed spinner shows.
		img_down_small.setVisibility(View.INVISIBLE);
		
        return convertView;
    }

}
