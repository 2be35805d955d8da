/*
 * Shows graded assessments in a list, each row giving the activity name, date, time and score.
 * Everything is read from the list the adapter holds. setAssessments replaces that list, and rows
 * change only once the view is told the data changed. Views are inflated once, then recycled, with
 * all four text fields rewritten on each bind.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartAssessmentGrades;
import org.velvalio.vsmart.R;

public class VSmartGradebookAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VSmartAssessmentGrades> mAssessments;

	public VSmartGradebookAdapter(Context context,
			ArrayList<VSmartAssessmentGrades> mAssessments) {
		this.mContext = context;
		this.mAssessments = mAssessments;
	}

	public void setAssessments(ArrayList<VSmartAssessmentGrades> assessments) {
		mAssessments = assessments;
	}

	@Override
	public int getCount() {
		return mAssessments.size();
	}

	@Override
	public VSmartAssessmentGrades getItem(int position) {
		return mAssessments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell assessments apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_gradebook, null);
		}

		// All four fields are overwritten from the model each time, so no text carries over from
		// the row a recycled view last showed.
		VSmartAssessmentGrades assessment = mAssessments.get(position);

		TextView activityName = (TextView) convertView.findViewById(R.id.list_item_gradebook_quiz_name);
		TextView date = (TextView) convertView.findViewById(R.id.list_item_gradebook_date);
		TextView time = (TextView) convertView.findViewById(R.id.list_item_gradebook_time);
		TextView score = (TextView) convertView.findViewById(R.id.list_item_gradebook_quiz_score);

		activityName.setText(assessment.getActivityName());

		date.setText(assessment.getDate());
		time.setText(assessment.getTime());
		score.setText(assessment.getScore());

		return convertView;
	}

}
