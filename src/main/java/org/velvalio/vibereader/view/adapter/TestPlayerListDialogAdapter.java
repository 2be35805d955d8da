/*
 * Fills a dialog list with the test player's questions, one numbered row per question. Rows for
 * answered questions are drawn in gray and unanswered ones in black, so the list shows progress at
 * a glance. The answered state and the text are read from each question each time a row is drawn.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Questions;
import org.velvalio.vsmart.R;

public class TestPlayerListDialogAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TestPlayerAvail_Questions> mQuestion;
	private ArrayList<TestPlayerAvail_Questions> mTempAnswers;

	public TestPlayerListDialogAdapter(Context context,
			ArrayList<TestPlayerAvail_Questions> mQuestion) {
		super();
		this.mQuestion = mQuestion;
		this.mContext = context;
	}

	/**
	 * Only redraws the rows from the list the adapter already holds.
	 */
	public void updateList(ArrayList<TestPlayerAvail_Questions> mQuestion) {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView is never
		// reached with a null list.
		if (mQuestion == null) {
			return 0;
		} else {
			return mQuestion.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mQuestion == null) {
			return null;
		} else {
			return mQuestion.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TestPlayerAvail_Questions question = mQuestion.get(position);
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent, so the root layout parameters in the row's
			// layout file are not applied.
			view = inflater.inflate(R.layout.testplayerdialogtext, null);
		}
		final TextView txtIndexNumber = (TextView) view
				.findViewById(R.id.txtIndexNumber);
		final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setTextSize(20);
		txtTitle.setText(question.getQuestion_text());
		txtIndexNumber.setTextSize(20);
		// Numbers start at one, so the row at position 0 shows "1" and the row at position 4 shows
		// "5".
		txtIndexNumber.setText("" + (position + 1));
		Log.d("TESTCOURSE",
				"IS ANSWERED = " + Boolean.toString(question.isAnswered()));
		Log.d("TESTCOURSE", "Question = " + question.getQuestion_text());
		// Both branches set a color because a recycled row keeps the color of the question it
		// showed before.
		if (question.isAnswered()) {
			txtTitle.setTextColor(mContext.getResources().getColor(
					R.color.color_gray));
		} else {
			txtTitle.setTextColor(mContext.getResources().getColor(
					R.color.color_black));
		}
		return view;

	}

}
