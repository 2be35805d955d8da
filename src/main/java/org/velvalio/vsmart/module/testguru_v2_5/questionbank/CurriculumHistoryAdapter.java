/*
 * Supplies list rows for curriculum history entries, each showing curriculum, period, code and
 * competency text, and tints one row green while the rest stay white. The highlight is stored as a
 * list position, so after setData replaces the list, whatever entry now sits at that index is
 * highlighted. Both setData and highlightSelected call notifyDataSetChanged, so the list redraws
 * right away.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CurriculumHistoryAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<CurriculumHistoryModel> mCompetencies;
	private int mSelectedItem;
	
	public CurriculumHistoryAdapter(Context context,	ArrayList<CurriculumHistoryModel> curriculums) {
		this.mCompetencies = new ArrayList<CurriculumHistoryModel>();
		this.mContext = context;
		this.mCompetencies = curriculums;
		// -1 matches no position, so no row starts highlighted.
		mSelectedItem = -1;
	}

	@Override
	public int getCount() {
		return mCompetencies.size();
	}

	@Override
	public Object getItem(int position) {
		return mCompetencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.curriculum_competencies_history, null);
		}
		// Both branches set the background, so a recycled view drops the green from the row it
		// showed before.
		if(mSelectedItem == position){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		}
		else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
		}
		CurriculumHistoryModel curriculum = mCompetencies.get(position);
		TextView curriculumView = (TextView)convertView.findViewById(R.id.tv_curriculum);
		TextView period = (TextView)convertView.findViewById(R.id.tv_period);
		TextView code = (TextView)convertView.findViewById(R.id.tv_code);
		TextView competency = (TextView)convertView.findViewById(R.id.tv_competency);
		curriculumView.setText(curriculum.getCurriculum());
		period.setText(curriculum.getPeriod());
		code.setText(curriculum.getCode());
		competency.setText(curriculum.getCompetency());
		return convertView;
	}
	
	public void setData(ArrayList<CurriculumHistoryModel> data) {
		this.mCompetencies = data;
		notifyDataSetChanged();
	}
	
	public void highlightSelected(int position){
		// No range check; any value that matches no position, such as -1, clears the highlight.
		this.mSelectedItem = position;
		notifyDataSetChanged();
	}

}
