/*
 * Binds a list of course entries to rows that show a title, description, schedule and venue. Each
 * row is inflated once and then reused for later positions. Text sizes are recomputed for every
 * row from the screen width in portrait or the screen height otherwise. updateList swaps in a new
 * list and makes the attached view redraw, and a null list is shown as zero rows.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeCourseAdapter extends BaseAdapter {

	/** List of items for the Course List in CoursePlayer */
	private ArrayList<CourseListModel> mCourseModuleCollection;

	/** Context of the activity */
	private Context mContext;

	/**
	 * Built once from the constructor's context and reused for every row inflation.
	 */
	LayoutInflater inflater;

	/**
	 * CONSTRUCTOR
	 * @param context context of the activity
	 * @param courseModuleCollection list of courses to show
	 */
	public VibeCourseAdapter(Context context, ArrayList<CourseListModel> courseModuleCollection) {
		super();
		mCourseModuleCollection = courseModuleCollection;
		mContext =  context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Get the count of courses
	 */
	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view asks getView for no positions.
		if(mCourseModuleCollection == null){
			return 0;
		} else {
			return mCourseModuleCollection.size();
		}
	}

	/**
	 * Get the Item
	 */
	@Override
	public Object getItem(int position) {
		if(mCourseModuleCollection == null){
			return null;
		}
		return mCourseModuleCollection.get(position);
	}

	/**
	 * Get the Item ID
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Setting of values per item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseListModel courseModuleItem = mCourseModuleCollection.get(position);

		int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
		int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
		int orientation = mContext.getResources().getConfiguration().orientation;
		int l = 0;

		// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; in that case the width sets
		// the base length, otherwise the height does.
		if (orientation == 1){ //portrait
			l = screenWidth;
		} else { //landscape or undefined
			l = screenHeight;
		}
		// The base text size is 2% of that length, truncated: a 720-pixel portrait width gives 14.
		int textSize = (int) (l * 0.02);

		String courseName = courseModuleItem.getCourse_name();
		String desc = courseModuleItem.getDescription();
		String schedule = courseModuleItem.getSchedule();
		String venue = courseModuleItem.getVenue();

		View v = convertView;
		// A recycled row keeps its layout, so only a missing view is inflated; every field below
		// is then overwritten so no earlier course's text remains.
		if(v == null) {
			v = inflater.inflate(R.layout.courselist_model_xml, null);
		}

		TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		TextView txtDescription = (TextView) v.findViewById(R.id.txtDescription);
		TextView txtScheduleAns = (TextView) v.findViewById(R.id.txtScheduleAns);
		TextView txtRoomAns = (TextView) v.findViewById(R.id.txtRoomAns);
		TextView schedule_view = (TextView)v.findViewById(R.id.txtSchedule);
		TextView room_view = (TextView)v.findViewById(R.id.txtRoom);


		txtTitle.setText(courseName);
		txtDescription.setText(desc);
		txtScheduleAns.setText(schedule);
		txtRoomAns.setText(venue);

		// The title is 1.5 times the base size, truncated to int, so a base of 14 gives 21.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (textSize+(0.5*textSize)));
		txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txtScheduleAns.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txtRoomAns.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// The schedule and room label views get the base size but keep the typeface from their
		// layout.
		schedule_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		room_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

		txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
		txtDescription.setTypeface(VibeFont.getBoldTypeFace(mContext));
		txtScheduleAns.setTypeface(VibeFont.getBoldTypeFace(mContext));
		txtRoomAns.setTypeface(VibeFont.getBoldTypeFace(mContext));

		return v;
	}

	/**
	 * Updating the List Course
	 * @param courseModuleCollection new list of courses
	 */
	public void updateList(ArrayList<CourseListModel> courseModuleCollection){
		// Replaces the reference rather than copying it, then notifyDataSetChanged makes the list
		// request the count and rows again.
		mCourseModuleCollection = courseModuleCollection;
		notifyDataSetChanged();
	}

}
