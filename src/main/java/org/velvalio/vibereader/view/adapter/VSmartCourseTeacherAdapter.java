/*
 * Lists a teacher's courses with title, description, schedule and room. All text is sized from the
 * screen rather than from the layout. Each bind computes a base size from 2% of the screen width
 * in portrait or the screen height otherwise. The scaled size is applied to the six labels, with
 * the title at one and a half times the base.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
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

public class VSmartCourseTeacherAdapter extends BaseAdapter{

    private ArrayList<CourseListModel> mCourseModuleCollection;
    private Context mContext;
    /**
     * Created once from the context and reused for every row inflation.
     */
    LayoutInflater inflater;

    public VSmartCourseTeacherAdapter(Context context, ArrayList<CourseListModel> courseListModel) {
        mCourseModuleCollection = courseListModel;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return mCourseModuleCollection == null ? 0 : mCourseModuleCollection.size();
    }

    @Override
    public Object getItem(int i) {
        // A null list gives a null item.
        return mCourseModuleCollection == null ? null : mCourseModuleCollection.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CourseListModel courseListModelResult = mCourseModuleCollection.get(position);
        // Text size scales with the shorter screen side
        int textSize = (int) (0.02 * ((mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) ?
                VibeGUIUtility.getScreenWidth(mContext) : VibeGUIUtility.getScreenHeight(mContext)));
        // With a screen width of 720 in portrait, the base size is (int)(0.02 * 720) = 14, applied
        // below as a dip size.
        String title = courseListModelResult.getCourse_name();
        String description = courseListModelResult.getDescription();
        String classSchedule = courseListModelResult.getSchedule();
        String roomSched = courseListModelResult.getVenue();

        // The recycled row is reused when given; fields are read from the model before inflating,
        // since the model does not depend on the view.
        if (view == null) {
            view = inflater.inflate(R.layout.courseteacher_course_list_adapter, null);
        }

        TextView courseTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView course_description = (TextView) view.findViewById(R.id.txtDescription);
        TextView course_class_schedule = (TextView) view.findViewById(R.id.txtScheduleAns);
        TextView course_class_room = (TextView) view.findViewById(R.id.txtRoomAns);
        // The schedule and room captions get the scaled size but keep their layout typeface, since
        // only the four value fields are set to bold.
        TextView sched = (TextView) view.findViewById(R.id.txtSchedule);
        TextView room = (TextView) view.findViewById(R.id.txtRoom);

        courseTitle.setText(title);
        course_description.setText(description);
        course_class_schedule.setText(classSchedule);
        course_class_room.setText(roomSched);
        // The title is the base plus half of it: a base of 14 gives 14 + 7 = 21 dip.
        courseTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize+((float)0.5*textSize)));
        course_description.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize));
        course_class_schedule.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize));
        course_class_room.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize));
        sched.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize));
        room.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)((float)textSize));

        courseTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
        course_description.setTypeface(VibeFont.getBoldTypeFace(mContext));
        course_class_schedule.setTypeface(VibeFont.getBoldTypeFace(mContext));
        course_class_room.setTypeface(VibeFont.getBoldTypeFace(mContext));

        return view;
    }

    /**
     * Replaces the list, which may be null, and redraws at once.
     */
    public void updateList(ArrayList<CourseListModel> result) {
        mCourseModuleCollection = result;
        notifyDataSetChanged();
    }
}
