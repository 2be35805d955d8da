/*
 * Feeds a ListView with one row per CourseListModel, showing the course name, a "section - grade
 * level" line and the schedule text. The adapter holds the caller's list by reference, and
 * updateList swaps in a new list and triggers a redraw. A null list is shown as an empty list
 * instead of failing in getCount or getItem.
 */
package org.velvalio.vsmart.module.course_v2_1;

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

    /**
     * Backing list; it may be null, and getCount then reports zero rows.
     */
    private ArrayList<CourseListModel> mCourseModuleCollection;
    private Context mContext;
    /**
     * Created once in the constructor from the given context and reused for every row that needs
     * inflating.
     */
    LayoutInflater inflater;

    public CourseListAdapter(Context context, ArrayList<CourseListModel> courseModuleCollection) {
        mCourseModuleCollection = courseModuleCollection;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCourseModuleCollection == null ? 0 : mCourseModuleCollection.size();
    }

    @Override
    public Object getItem(int position) {
        return mCourseModuleCollection == null ? null : mCourseModuleCollection.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // Expects a non-null list; ListView only asks for positions below getCount, which is zero
        // when the list is null.
        CourseListModel courseListModel = mCourseModuleCollection.get(position);
        VibeGUIUtility.getScreenHeight(mContext);
        Configuration config = mContext.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VibeGUIUtility.getScreenWidth(mContext);
        }

        String courseName = courseListModel.getCourse_name();
        // Joins section and grade with " - ", so section "Rose" and grade "7" give "Rose - 7"; a
        // null part appears as the text "null".
        String section_level = courseListModel.getSection_name() + " - " + courseListModel.getGradeLevel();
        String available_until = courseListModel.getSchedule();

        if (rowView == null) {
            // Recycled rows are reused as they are; inflating with a null parent means the layout
            // root's own layout parameters are not resolved against the list.
            rowView = inflater.inflate(R.layout.coursev2_course_list_item2, null);
        }

        TextView mCourseName = (TextView) rowView.findViewById(R.id.txtTitle);
        TextView mAvailableUntil = (TextView) rowView.findViewById(R.id.txtScheduleAns);
        TextView mSectionLevel = (TextView) rowView.findViewById(R.id.txtSectionNameAndGradeLevel);

        mCourseName.setText(courseName);
        mSectionLevel.setText(section_level);
        mAvailableUntil.setText(available_until);
        // Fonts are applied again on every bind, recycled rows included.
        mCourseName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mSectionLevel.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        mAvailableUntil.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        return rowView;
    }

    public void updateList(ArrayList<CourseListModel> courseModuleCollection1) {
        // Keeps the passed list itself rather than a copy, so later changes to that list appear on
        // the next redraw.
        mCourseModuleCollection = courseModuleCollection1;
        notifyDataSetChanged();
    }
}
