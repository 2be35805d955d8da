/*
 * Shows a list of SectionModel entries as checkboxes and writes each box's state back into its
 * model, so the models themselves hold the selection. getSelectedItems later reads that state and
 * gathers the course section ids of the selected entries into a JSONArray. With the deploy flag
 * on, which is the default, entries that are already selected or deployed appear checked and
 * locked.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.velvalio.vsmart.R;

public class SectionListItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SectionModel> mSections;
	/**
	 * Starts true, and the two-argument constructor leaves it on; only the three-argument
	 * constructor can turn the locking off.
	 */
	private boolean isDeploy = true;
	
	public SectionListItemAdapter(Context context, ArrayList<SectionModel> sections){
		this.mContext = context;
		this.mSections = sections;
	}
	
	public SectionListItemAdapter(Context context, ArrayList<SectionModel> sections, boolean isDeploy){
		this.mContext = context;
		this.mSections = sections;
		this.isDeploy = isDeploy;
	}
	
	@Override
	public int getCount() {
		return mSections.size();
	}

	@Override
	public Object getItem(int pos) {
		return mSections.get(pos);		
	}

	@Override
	public long getItemId(int pos) {
		// Uses the model's own id rather than the position.
		return mSections.get(pos).getId();
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		View selected = v;
		final SectionModel item = mSections.get(pos);
		
		if (selected == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			selected = inflater.inflate(R.layout.list_item_checked_text, parent, false);
		}
		
		// Fixes the checkbox width at 400 pixels, whatever the row width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT); 
		
		CheckBox checkedTextView = (CheckBox) selected.findViewById(R.id.checked_text_item);
		checkedTextView.setLayoutParams(params);
		checkedTextView.setText(item.getName());
		checkedTextView.setClickable(true);
		// Clears the listener left on a recycled row first; otherwise the setChecked calls below
		// would fire it and write this row's state into the item the view showed before.
		checkedTextView.setOnCheckedChangeListener(null);
		
		// With deploy on, a selected or deployed row is checked and made unclickable so the user
		// cannot clear it; otherwise the box only mirrors isSelected.
		if(isDeploy && (item.isSelected() || item.isDeployed())) {
			checkedTextView.setChecked(true);
			checkedTextView.setClickable(false);
		} else {
			checkedTextView.setChecked(item.isSelected());
		}
		
		checkedTextView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setIsSelected(isChecked);
			}
		});
		
		return selected;
	}
	
	/**
	 * Swaps the backing list reference and redraws the rows.
	 */
	public void setSections(ArrayList<SectionModel> sections){
		this.mSections = sections;
		this.notifyDataSetChanged();
	}
	
	public JSONArray getSelectedItems() {
		JSONArray coursekeysJA = new JSONArray();
		
		// Only isSelected counts, so a row that shows as checked only because it is deployed is
		// left out; for example, selected sections with course section ids 5 and 9 give [5,9].
		for(SectionModel section : mSections) {
			if(section.isSelected())
				coursekeysJA.put(section.getCourseSectionId());
		}
		
		return coursekeysJA;
	}
	

}
