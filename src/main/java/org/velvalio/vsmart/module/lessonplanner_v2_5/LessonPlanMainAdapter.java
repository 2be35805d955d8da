/*
 * Binds course models to list rows that show the course name, a "section-grade" line and the
 * schedule. LessonPlanMain supplies the content through updateList, which swaps the shown list and
 * redraws.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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

public class LessonPlanMainAdapter extends BaseAdapter{
	private Context context;
    private ArrayList<LessonPlannerMainModel> mLessons;
    private LayoutInflater inflater;
	
    public LessonPlanMainAdapter(Context context, ArrayList<LessonPlannerMainModel> lesson) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The adapter starts with an empty list, so rows appear only after updateList is called.
        this.mLessons = new ArrayList<LessonPlannerMainModel>();
    }
    
	@Override
	public int getCount() {
		// The null guard makes a null list passed to updateList show as zero rows instead of
		// failing.
		return mLessons == null ? 0: mLessons.size();
	}

	@Override
	public LessonPlannerMainModel getItem(int position) {
		return mLessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id. LessonPlanMain reads the tapped course through
		// getItemAtPosition rather than through this id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// Reuses a recycled row when the list offers one, and inflates a new row only otherwise.
		if (v == null) {
			v = this.inflater.inflate(R.layout.coursev2_course_list_item2, parent, false);
		}
		
		LessonPlannerMainModel item = mLessons.get(position);
        String courseName = item.getCourse_name();
        item.getDescription();
        String sectionName = item.getsection_name();
        String GradeLevel = item.getGrade_level();
        String Schedule = item.getSchedule();

        ((TextView) v.findViewById(R.id.txtTitle)).setText(courseName);
        ((TextView) v.findViewById(R.id.txtSectionNameAndGradeLevel)).setText(sectionName+"-"+GradeLevel);
        ((TextView) v.findViewById(R.id.txtScheduleAns)).setText(Schedule);
       
        ((TextView) v.findViewById(R.id.txtTitle)).setTypeface(VibeFont.getRobotoMediumTypeFace(context));
        ((TextView) v.findViewById(R.id.txtSectionNameAndGradeLevel)).setTypeface(VibeFont.getRobotoLightTypeFace(context));
        ((TextView) v.findViewById(R.id.txtScheduleAns)).setTypeface(VibeFont.getRobotoMediumTypeFace(context));
		
		
		return v;
	}
	
	public void updateList(ArrayList<LessonPlannerMainModel> pLessons) {
		// Stores the given list itself rather than a copy, so later changes to that list appear on
		// the next redraw.
		this.mLessons = pLessons;
		this.notifyDataSetChanged();
	}
	
}
