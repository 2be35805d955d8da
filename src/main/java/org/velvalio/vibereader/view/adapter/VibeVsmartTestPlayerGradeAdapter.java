/*
 * Lists test grades, with each row showing the creation date, time, activity name and result in
 * fixed text sizes, inflating the grade layout or reusing a recycled row. The constructor stores
 * the list and sets base to the screen width in portrait and the screen height otherwise.
 * setGradelistItems swaps in a new list and notifies observers.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.courseplayer.VibeTestPlayerGrade;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeVsmartTestPlayerGradeAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<VibeTestPlayerGrade> gradeItems;
	private int base;

	public VibeVsmartTestPlayerGradeAdapter(Context context,
			ArrayList<VibeTestPlayerGrade> dataGradelistItem) {
		this.mContext = context;
		this.gradeItems = dataGradelistItem;

		base = VibeGUIUtility.getScreenHeight(mContext);

		// A portrait orientation selects the width; landscape or any other orientation value keeps
		// the height.
		int orientation =mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			base = VibeGUIUtility.getScreenWidth(mContext);			
		}
		else
		{
			base = VibeGUIUtility.getScreenHeight(mContext);
		}
	}

	@Override
	public int getCount() {

		// Has no null check, so a null list throws here.
		return gradeItems.size();
	}

	@Override
	public Object getItem(int idx) {
		return gradeItems.get(idx);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView date_created;
		TextView time;
		TextView activity_name;
		TextView actual_result;

		LayoutInflater vi;
		// The inflater is fetched on every call, even when a recycled view is reused.
		vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The item is read before any view work, so an out-of-range position throws before
		// anything is inflated.
		VibeTestPlayerGrade data = gradeItems.get(position);

		if (convertView == null){
			convertView = vi.inflate(R.layout.list_item_test_player_grades, null);
		}

		date_created = (TextView)convertView.findViewById(R.id.date);
		time = (TextView)convertView.findViewById(R.id.time);
		activity_name = (TextView)convertView.findViewById(R.id.activity_title);
		actual_result = (TextView)convertView.findViewById(R.id.score);

		// Sizes are in scaled pixels: 15 for the activity name, score and date, and 10 for the
		// time.
		activity_name.setTextSize(15);
		actual_result.setTextSize(15);
		date_created.setTextSize(15);
		time.setTextSize(10);

		// All four fields are set on every bind, so a recycled row never shows an earlier grade's
		// values.
		date_created.setText(data.getDate_created());
		time.setText(data.getTime());
		activity_name.setText(data.getActivity_name());
		actual_result.setText(data.getActual_result());

		return convertView;
	}

	/**
	 * Replaces the list and notifies observers so the rows rebind.
	 */
	public void setGradelistItems(ArrayList<VibeTestPlayerGrade> dataGradelistItem) {
		this.gradeItems = dataGradelistItem;
		notifyDataSetChanged();
	}
}
