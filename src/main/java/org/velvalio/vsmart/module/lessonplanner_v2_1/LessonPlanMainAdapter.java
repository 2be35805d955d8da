/*
 * Turns a list of course models into list rows, each showing the course name, grade level and
 * schedule. LessonPlanMain fills it through updateList and reads tapped rows back through getItem.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class LessonPlanMainAdapter extends BaseAdapter {

    /**
     * Holds the rows currently displayed; updateList replaces the whole list.
     */
    private ArrayList<LessonPlannerMainModel> mLessons;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The passed list is not used. The adapter starts empty until updateList is called.
     */
    public LessonPlanMainAdapter(Context context, ArrayList<LessonPlannerMainModel> mKidsLearn) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mLessons = new ArrayList<LessonPlannerMainModel>();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mLessons == null ? 0 : mLessons.size();
    }

    @Override
    public LessonPlannerMainModel getItem(int arg0) {
        return mLessons.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Item IDs are row positions, so an ID refers to a different course after a sort or
        // filter.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View view = arg1;
        // Reuses the recycled row when the list view supplies one, and inflates a new one
        // otherwise. Every shown field is set again below, so no text is left over from the
        // previous row.
        if (view == null) {
            view = inflater.inflate(R.layout.coursev2_course_list_item2, arg2, false);
        }

        LessonPlannerMainModel data = mLessons.get(arg0);

        String title = data.getCourse_name();
        String description = data.getDescription();
        String sectionName = data.getsection_name();
        String gradeLvl = data.getGrade_level();
        String schedule = data.getSchedule();

        ((TextView) view.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) view.findViewById(R.id.txtSectionNameAndGradeLevel)).setText(gradeLvl);
        ((TextView) view.findViewById(R.id.txtScheduleAns)).setText(schedule);

        ((TextView) view.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getBoldTypeFace(context));
        ((TextView) view.findViewById(R.id.txtSectionNameAndGradeLevel)).setTypeface(VibeFont.getNormalTypeFace(context));
        ((TextView) view.findViewById(R.id.txtScheduleAns)).setTypeface(VibeFont.getBoldTypeFace(context));

        return view;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show after the next
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<LessonPlannerMainModel> arrayFiltered) {
        mLessons = arrayFiltered;
        notifyDataSetChanged();
    }
}
