/*
 * Builds one row per student with a numbered name, the subject and a variable number of grade
 * columns. getView inflates a fresh row for every position. For each grade it appends a thin
 * separator and then a text cell whose width comes from the shared column-width list at the same
 * index. Rows alternate between two background colours.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeGradeColumns;
import org.velvalio.vibereader.model.VibeStudentGrade;
import org.velvalio.vsmart.R;

public class VibeGradebookAdapter extends BaseAdapter {
	private ArrayList<VibeStudentGrade> mStudentGrades;
	/**
	 * Widths in pixels, indexed like each student's grade list; it needs at least as many entries
	 * as any student has grades.
	 */
	private ArrayList<Integer> mColumnWidth;
	private Context mContext;
	
	/**
	 * CONSTRUCTOR
	 * @param context			- application context
	 * @param students 		- list of student grades
	 * @param columns 		- width of each grade column
	 */
	public VibeGradebookAdapter(Context context, ArrayList<VibeStudentGrade> students, ArrayList<Integer> columns){
		mContext = context;
		mStudentGrades = students;
		mColumnWidth = columns;
	}
	

	@Override
	public int getCount() {
		return mStudentGrades.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so grade columns added below never pile up on a
		// reused row.
		v = inflater.inflate(R.layout.gradebooks_listview_item, null);
		
		String name = mStudentGrades.get(position).getStudentName();
		TextView nameTxt = (TextView) v.findViewById(R.id.gb_item_student_name);
		// The integer addition runs first, so position 0 shows as "1. " followed by the name.
		nameTxt.setText(position + 1 + ". " + name);
		
		String subject = mStudentGrades.get(position).getSubject();
		Log.d("TEST", "--- subject: " + subject);
		TextView subjectTxt = (TextView) v.findViewById(R.id.gb_item_subject);
		subjectTxt.setText(subject);
		
		ArrayList<VibeGradeColumns> grades = mStudentGrades.get(position).getGradeList();
		for (int i = 0; i < grades.size(); i++){
			ImageView separator = new ImageView(mContext);
			separator.setBackgroundColor(Color.rgb(255, 218, 36));
			// Assumes the root of the row layout is a LinearLayout; the columns are appended after
			// its existing children.
			LinearLayout ll = (LinearLayout) v;
			// Two int arguments select addView(child, width, height): a separator 2 pixels wide
			// with height -1, which is MATCH_PARENT.
			ll.addView(separator, 2, -1);
			
			TextView grade = new TextView(mContext);
			grade.setText(grades.get(i).getValue());
			grade.setGravity(Gravity.CENTER);
			grade.setPadding(25, 0, 25, 0);
			grade.setTextColor(Color.rgb(230, 109, 33));
			grade.setMaxLines(2);
			// The cell width comes from the column list at the same index i, so the columns line
			// up across rows.
			ll.addView(grade, mColumnWidth.get(i), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		//Design odd and even numbers differently.
		if ( position % 2 == 1 ) {
			// Odd positions get a pale tint and even ones white.
			v.setBackgroundColor(Color.rgb(252, 248, 230));
		} else {
			v.setBackgroundColor(Color.WHITE);
		}

		return v;
	}

}
