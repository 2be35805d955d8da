/*
 * Binds a list of courses to rows that show the course name, schedule and grade level, and reuses
 * a recycled row when the list view offers one. The adapter holds the caller's list by reference,
 * so setListItems is how a different list is swapped in and the view redrawn. getItemId turns each
 * course's id string into the row id.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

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

	private ArrayList<CourseListModel> mCourseListItems;
	private Context mContext;
	
	public CourseListAdapter(Context mContext, ArrayList<CourseListModel> mCourseListItems) {
		this.mContext = mContext;
		this.mCourseListItems = mCourseListItems;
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
		// The course id is kept as a string. Integer.parseInt throws NumberFormatException unless
		// it is a plain decimal integer: "42" gives 42, but "c42" throws.
		return Integer.parseInt(mCourseListItems.get(position).getCourse_id());
	}

	public void setListItems(ArrayList<CourseListModel> listItems){
		mCourseListItems = listItems;
		notifyDataSetChanged();
	}
	
	public ArrayList<CourseListModel> getListItems() {
		return mCourseListItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
        
        // A row is inflated only when convertView is null, which is what lets rows be reused.
        // Every field below is then overwritten, so a recycled row keeps no old text.
        if(v==null) v=LayoutInflater.from(mContext).inflate(  R.layout.coursev2_course_list_item2, parent, false);

        CourseListModel course = mCourseListItems.get(position);
        
        TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
        TextView txtSchedule = (TextView)v.findViewById(R.id.txtScheduleAns);
        TextView txtSection = (TextView)v.findViewById(R.id.txtSectionNameAndGradeLevel);
        
        txtTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtSchedule.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtSection.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        txtTitle.setText(course.getCourse_name());
        txtSchedule.setText(course.getSchedule());
        txtSection.setText(course.getGradeLevel());
        
        return v;
	}
}
