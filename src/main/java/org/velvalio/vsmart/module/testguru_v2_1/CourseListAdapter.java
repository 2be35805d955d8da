/*
 * Adapter that shows course rows with title, schedule and grade level, inflating the row layout
 * only when no recycled view is given. It holds the list it is given by reference; callers swap it
 * through setListItems, which also triggers a redraw, or read it back with getListItems.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vsmart.R;

public class CourseListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CourseListModel> mCourseListItems;

	public CourseListAdapter(Context context, ArrayList<CourseListModel> courseListItems) {
		this.mContext = context;
		this.mCourseListItems = courseListItems;
	}

	@Override
	public int getCount() {
		return mCourseListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCourseListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is the course ID parsed as an integer, so a non-numeric ID throws
		// NumberFormatException.
		return Integer.parseInt(mCourseListItems.get(position).getCourse_id());
	}

	public void setListItems(ArrayList<CourseListModel> listItems){
		// Keeps the caller's list itself rather than a copy, so later changes to that list appear
		// on the next redraw.
		this.mCourseListItems = listItems;
		notifyDataSetChanged();
	}
	
	public ArrayList<CourseListModel> getListItems(){
		return mCourseListItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coursev2_course_list_item2, parent, false);
		}
		
		CourseListModel entry = mCourseListItems.get(position);
		
		// Child views are looked up on every call, whether or not the row was recycled, since no
		// view holder is kept.
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		TextView txtScheduleAns = (TextView) convertView.findViewById(R.id.txtScheduleAns);
		TextView txtSectionNameAndGradeLevel = (TextView) convertView.findViewById(R.id.txtSectionNameAndGradeLevel);
		
		txtTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtScheduleAns.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtSectionNameAndGradeLevel.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		txtTitle.setText(entry.getCourse_name());
		txtScheduleAns.setText(entry.getSchedule());
		txtSectionNameAndGradeLevel.setText(entry.getGradeLevel());

		return convertView;
	}

}
