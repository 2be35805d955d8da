/*
 * Binds each test in a list to a row showing its name, description and local modified date, with
 * edit and delete buttons. The buttons call back into the owning fragment, which does the editing
 * and deleting. The adapter holds a list reference that setTestList replaces, and every getView
 * call reads from whichever list is current.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class TestGuruTestListAdapter2 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private TestGuruTestList2 fragment;
	
	private ArrayList<VSmartTestGuruTestList> mTestList;
	
	/**
	 * Keeps the list passed in as its own reference. The fragment's later parses reach the adapter
	 * only through setTestList.
	 */
	public TestGuruTestListAdapter2(TestGuruTestList2 fragment, Context context, ArrayList<VSmartTestGuruTestList> testList) {
		this.fragment = fragment;
		this.mContext = context;
		this.mTestList = testList;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and notifies the ListView, so getCount and getView use the new
	 * list on the next layout.
	 */
	public void setTestList(ArrayList<VSmartTestGuruTestList> testList) {
		mTestList = testList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mTestList.size();
	}

	@Override
	public VSmartTestGuruTestList getItem(int position) {
		return mTestList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the ID.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VSmartTestGuruTestList item = mTestList.get(position);
		// A recycled row keeps its layout and border. Everything below is rebound on every call,
		// so a reused row never shows the previous item's data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_test, parent, false);
			convertView.setBackgroundResource(R.drawable.bg_border_blue);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.test_title);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView attempt = (TextView) convertView.findViewById(R.id.tvQuestions);
		TextView questionsTotal = (TextView) convertView.findViewById(R.id.count);
		TextView gradedType = (TextView) convertView.findViewById(R.id.graded_type);
		TextView attemptTime = (TextView) convertView.findViewById(R.id.dates_attempt_time);
		Button editBtn = (Button) convertView.findViewById(R.id.btnEdit);
		Button deleteBtn = (Button) convertView.findViewById(R.id.btnDelete);
		
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));
		description.setTypeface(VibeFont.getNormalTypeFace(mContext));
		date.setTypeface(VibeFont.getBoldTypeFace(mContext));
		attempt.setTypeface(VibeFont.getBoldTypeFace(mContext));
		questionsTotal.setTypeface(VibeFont.getBoldTypeFace(mContext));
		gradedType.setTypeface(VibeFont.getNormalTypeFace(mContext));
		attemptTime.setTypeface(VibeFont.getNormalTypeFace(mContext));
		
		// The pattern gives an abbreviated weekday and month, a 12-hour clock and an AM/PM marker.
		// Locale.ENGLISH keeps these names in English whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE. MMM. dd, yyyy hh:mm a", Locale.ENGLISH);
		
		title.setText(item.getName());
		description.setText(item.getDescription());
		date.setText(sdf.format(VibeGUIUtility.convertToLocalDate(item.getDateModified())));
		
		// The listeners are attached again on every bind and capture this call's item, so a
		// recycled row edits or deletes the test it now shows.
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.startEditTestFragment(item);
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.showDelete(item);
			}
		});
		LinearLayout details_parent = (LinearLayout) convertView.findViewById(R.id.question_details_parent);
		// An empty listener still makes the view clickable, so taps on the details area are taken
		// here and have no effect.
		details_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout meta_parent = (LinearLayout) convertView.findViewById(R.id.question_meta_parent);
		View line = convertView.findViewById(R.id.question_color);
		// Every row's colour strip is set to green, whatever the test's data.
		line.setBackgroundColor(mContext.getResources().getColor(R.color.green));
		
		return convertView;
	}
}
