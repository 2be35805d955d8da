/*
 * Feeds a list view with one row per course, showing the course name, the section name joined to
 * the grade level, and the schedule, each in a Roboto typeface. The adapter keeps the caller's
 * list by reference rather than copying it. updateList swaps in a new list and tells the attached
 * view to redraw. A null list gives zero rows and a null item.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.content.Context;
import android.content.res.Configuration;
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

public class CourseListAdapter extends BaseAdapter {

    private ArrayList<CourseListModel> mCourseModuleCollection;
    private Context mContext;

    LayoutInflater inflater;

    public CourseListAdapter(Context context, ArrayList<CourseListModel> items) {
        mCourseModuleCollection = items;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view draws nothing instead of failing on size().
        return (mCourseModuleCollection == null) ? 0 : mCourseModuleCollection.size();
    }

    @Override
    public Object getItem(int position) {
        return (mCourseModuleCollection == null) ? null : mCourseModuleCollection.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int pos, View child, ViewGroup parent) {
        CourseListModel course = mCourseModuleCollection.get(pos);
        VibeGUIUtility.getScreenHeight(mContext);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            VibeGUIUtility.getScreenWidth(mContext);
        }

        String courseName = course.getCourse_name();
        // Joins the two fields with a spaced dash; for example, section "A" and grade "7" give "A
        // - 7".
        String sectionName = course.getSection_name() + " - " + course.getGradeLevel();

        String schedule = course.getSchedule();

        // A recycled row is reused as is, and a new row is inflated only when none is offered; it
        // is inflated with no parent.
        if(child == null) {
            child = inflater.inflate(R.layout.coursev2_course_list_item2, null);
        }

        TextView txtCourseName = (TextView) child.findViewById(R.id.txtTitle);
        TextView txtSectionName = (TextView) child.findViewById(R.id.txtSectionNameAndGradeLevel);
        TextView txtSchedule = (TextView)child.findViewById(R.id.txtScheduleAns);

        txtCourseName.setText(courseName);
        txtSectionName.setText(sectionName);
        txtSchedule.setText(schedule);

        txtCourseName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtSectionName.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        txtSchedule.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        return child;
    }

    public void updateList(ArrayList<CourseListModel> newItems){
        mCourseModuleCollection = newItems;
        // Makes the attached view query getCount and getView again, so the new list is shown.
        this.notifyDataSetChanged();
    }

}
