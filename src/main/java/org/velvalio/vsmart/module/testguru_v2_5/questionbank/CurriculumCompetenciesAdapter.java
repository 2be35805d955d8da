/*
 * Feeds curriculum competency rows to an Android list, showing each row's code and competency
 * text. The row whose code matches the highlighted code gets a green background, and all other
 * rows get a white one. Callers swap the backing list with setData and mark a row with
 * highlightSelected, and both redraw through notifyDataSetChanged. The highlight is kept as a code
 * string, not a position, so it stays with that code after the list is replaced.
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

public class CurriculumCompetenciesAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<CurriculumCompetencyModel> mCompetencies;
	/**
	 * Code of the highlighted competency; getView compares it case-insensitively, so every row
	 * with an equal code is tinted.
	 */
	private String mCode;
	

	public CurriculumCompetenciesAdapter(Context context,
			ArrayList<CurriculumCompetencyModel> curriculums) {
		this.mCompetencies = new ArrayList<CurriculumCompetencyModel>();
		this.mContext = context;
		this.mCompetencies = curriculums;
		mCode = "";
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
		// The row ID is the model's competency ID, not the position.
		return mCompetencies.get(position).getCompetencyID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row keeps its old background, so both branches below set the colour on every
		// call.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.curriculum_competencies, null);
		}
		if(mCompetencies.get(position).getCode().equalsIgnoreCase(mCode)){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		}
		else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
		}
		CurriculumCompetencyModel curriculum = mCompetencies.get(position);
		TextView code = (TextView)convertView.findViewById(R.id.tv_code);
		TextView competency = (TextView)convertView.findViewById(R.id.tv_competency);
		code.setText(curriculum.getCode());
		competency.setText(curriculum.getCompetency());
		return convertView;
	}
	
	public void setData(ArrayList<CurriculumCompetencyModel> data) {
		this.mCompetencies = data;
		notifyDataSetChanged();
	}
	
	public void highlightSelected(int position){
		// -1, a null list or an empty list leaves the highlight unchanged; any other position must
		// be a valid index.
		if(position != -1){
			if(mCompetencies != null && mCompetencies.size()>0){
				this.mCode = mCompetencies.get(position).getCode();
				notifyDataSetChanged();
			}
		}
	
	}

}
