/*
 * Renders difficulty-level question properties in a spinner, coloured by value. In the open list,
 * EASY, MODERATE and DIFFICULT (case-insensitive) get light green, yellow and orange text. The
 * closed view shows a dropdown icon. When the property is flagged selected, it fills the
 * background with the level colour (light blue for any other value) and uses white text. Otherwise
 * it shows light blue text on white. The constructor's list is shared with ArrayAdapter, but
 * setProperties replaces only mProperties, which getItem, getCount and both view methods read.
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

import org.velvalio.vsmart.R;

public class DifficultyLevelSpinnerAdapter extends  ArrayAdapter<TestGuruQuestionProperty>{
	
	private Context mContext;
	private ArrayList<TestGuruQuestionProperty> mProperties;


	public DifficultyLevelSpinnerAdapter(Context context,int resource, int textViewResourceId, ArrayList<TestGuruQuestionProperty> property) {
		super(context, resource, textViewResourceId, property);
		this.mContext = context;
		this.mProperties = property;
	}

	@Override
	public TestGuruQuestionProperty getItem(int position) {
		return mProperties.get(position);
	}
	
	@Override
	public int getCount() {
		return mProperties.size();
	}

	/**
	 * Returns the adapter's own list object, so changes to it show on the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<TestGuruQuestionProperty> getProperties() {
		return mProperties;
	}

	public void setProperties(ArrayList<TestGuruQuestionProperty> properties) {
		this.mProperties = properties;
		notifyDataSetChanged();
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
		}
		TestGuruQuestionProperty property = mProperties.get(position);
		TextView label = (TextView)convertView.findViewById(R.id.spinnerRowLabel);
		label.setText(property.getValue());
		// A value other than the three levels leaves the text colour as the inflated layout or the
		// recycled view last had it.
		if(property.getValue().equalsIgnoreCase("EASY"))
			label.setTextColor(mContext.getResources().getColor(R.color.color_light_green));
		else if(property.getValue().equalsIgnoreCase("MODERATE"))
			label.setTextColor(mContext.getResources().getColor(R.color.yellow));
		else if(property.getValue().equalsIgnoreCase("DIFFICULT"))
			label.setTextColor(mContext.getResources().getColor(R.color.orange));
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.test_guru2_spinner_diff_level, null);
		}
		TestGuruQuestionProperty property = mProperties.get(position);
		TextView label = (TextView)convertView.findViewById(R.id.spinnerRowLabel);
		label.setText(property.getValue());
		ImageView ddIcon = (ImageView)convertView.findViewById(R.id.dropdown_icon);
		ddIcon.setVisibility(View.VISIBLE);
		// Colouring follows the property's own selected flag, not the spinner's position. For
		// example, a MODERATE property with the flag set draws yellow with white text, and with
		// the flag clear draws white with light blue text.
		if(property.isSelected()){
			if(property.getValue().equalsIgnoreCase("EASY")){
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				label.setTextColor(mContext.getResources().getColor(R.color.color_white));
			}
			else if(property.getValue().equalsIgnoreCase("MODERATE")){
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
				label.setTextColor(mContext.getResources().getColor(R.color.color_white));
			}
			else if(property.getValue().equalsIgnoreCase("DIFFICULT")){
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
				label.setTextColor(mContext.getResources().getColor(R.color.color_white));
			}
			else{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
				label.setTextColor(mContext.getResources().getColor(R.color.color_white));
			}
		}
		else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
			label.setTextColor(mContext.getResources().getColor(R.color.light_blue));
		}
		return convertView;
	}
	
	

}
