/*
 * Lists course names for a gradebook, one text-only row per course. The constructor takes whatever
 * list it is given. setCourseList keeps the current list when handed null, so a null update does
 * not make getCount fail.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartCourseList;
import org.velvalio.vsmart.R;

public class VSmartGradebookCourseListAdapter extends BaseAdapter {

	private ArrayList<VSmartCourseList> courseList;

	private Context context;
	
	public VSmartGradebookCourseListAdapter(Context context, ArrayList<VSmartCourseList> courseList) {
		this.context = context;
		this.courseList = courseList;
	}
	
	public void setCourseList(ArrayList<VSmartCourseList> courseList){
		// A null argument is ignored, while an empty list is accepted and yields zero rows.
		// Neither case notifies the view.
		if(courseList != null)
			this.courseList = courseList;
	}
	
	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public VSmartCourseList getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_text_only, null);
		}

		TextView option_text = (TextView) convertView.findViewById(R.id.option_text);
		
		String course_name = courseList.get(position).getCourse_name();
		
		option_text.setText(course_name);
		
		return convertView;
	}

}
