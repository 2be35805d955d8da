/*
 * Adapter that turns a list of TestModel entries into list rows showing the name, open and close
 * dates, point total and item count, plus icons for graded state and password lock. getView
 * rebinds every widget on each call because row views are recycled. updateList swaps the backing
 * list and tells the list view to redraw.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

public class TestListAdapter extends BaseAdapter {
	
	private Context mContext;	
	private ArrayList<TestModel> mTestList;
 	/**
 	 * Screen width in portrait and screen height otherwise, measured once when the adapter is
 	 * built.
 	 */
 	int base = 0;

	public TestListAdapter(Context context, ArrayList<TestModel> testList) {
		mContext = context;
		mTestList = testList;
		
		base = VibeGUIUtility.getScreenHeight(mContext);
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			base = VibeGUIUtility.getScreenWidth(mContext);
		}
	}

	public int getCount() {
		return mTestList.size();
	}

	public Object getItem(int position) {
		return mTestList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TestModel test = mTestList.get(position);

		// Recycled rows are reused as they are, so every field below is set on each call to avoid
		// showing values from a previous test.
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.coursev2_test_list_adapter_item, null);
		
		TextView mTvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView mTvStartDateText = (TextView) convertView.findViewById(R.id.tvStartDate);
		TextView mTvEndDateText = (TextView) convertView.findViewById(R.id.tvEndDate);
		
		TextView mTvPoints = (TextView) convertView.findViewById(R.id.tvPoints);
		TextView mTvPointsText = (TextView) convertView.findViewById(R.id.tvPointsText);
		TextView mTvItems = (TextView) convertView.findViewById(R.id.tvItems);
		TextView mTvItemsText = (TextView) convertView.findViewById(R.id.tvItemsText);
		
		ImageView mImvImage = (ImageView) convertView.findViewById(R.id.imvImage);
		ImageView mImvLock = (ImageView) convertView.findViewById(R.id.imvLock);
		
		mImvImage.setBackgroundResource((test.isGraded()) ? R.drawable.coursev2_test_list_graded : R.drawable.coursev2_test_list_non_graded);
		// The lock shows only when the password is neither empty nor the literal text "null".
		// getPassword must not return null here, since isEmpty is called on it directly.
		mImvLock.setVisibility((!test.getPassword().isEmpty() && !test.getPassword().equals("null")) ? View.VISIBLE : View.GONE);
		
		mTvName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTvStartDateText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		mTvEndDateText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		mTvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTvPointsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		mTvItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTvItemsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		mTvName.setText(test.getName());
		mTvStartDateText.setText("Start Date : " + test.getFormattedOpenDate());
		mTvEndDateText.setText("End Date : " + ((test.getFormattedCloseDate().isEmpty()) ? "No Expiration" : test.getFormattedCloseDate()));
		
		// Plural labels are used only for values above 1, so a total of 1, 0.5 or 0 gets the
		// singular label.
		mTvPointsText.setText((test.getTotalScore() > 1) ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point));
		mTvItemsText.setText((test.getItemCount() > 1) ? mContext.getString(R.string.label_items) : mContext.getString(R.string.label_item));
		Float f = test.getTotalScore();
		// Whole-number scores drop the decimal part: 10.0 passes the ceil check and becomes "10".
		// 7.5 fails it and leaves num empty, so the next line falls back to "7.5".
		String num = (Math.ceil(f) == f) ? String.valueOf(Math.round(f)) : "";
		num = (num.isEmpty()) ? String.valueOf(f) : num;
		
		mTvPoints.setText(num);
		mTvItems.setText(String.valueOf(test.getItemCount()));
		
		return convertView;
	}
	
	/**
	 * Stores the passed reference rather than a copy, so later changes to that list show up on the
	 * next redraw.
	 */
	public void updateList(ArrayList<TestModel> list) {
		mTestList = list;
		notifyDataSetChanged();
	}
}
