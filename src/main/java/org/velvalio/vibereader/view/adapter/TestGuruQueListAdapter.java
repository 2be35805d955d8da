/*
 * Shows a teacher's test questions as list rows, each with its name, its question type in bold,
 * and edit and delete buttons. The owning question fragment supplies the list and handles deletion
 * through its showDeleteQuestion method. The edit button builds a fragment transaction on the
 * hosting activity's support fragment manager that opens the question editor with the chosen
 * question as an argument. Calling setQueList swaps the backing list and redraws the rows.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruQuestion;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruQuestionEdit;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestGuruQueListAdapter extends BaseAdapter {
	private VibeVSmartProfile mProfile;
	private FragTestGuruQuestion fragment;
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<VSmartTestGuruQuestionList> questionList;

	/**
	 * The context must be a VSmartTestGuruActivity, because startEditQueView casts it to reach the
	 * fragment manager.
	 */
	public TestGuruQueListAdapter(FragTestGuruQuestion fragment,
			Context mContext,
			ArrayList<VSmartTestGuruQuestionList> questionList) {
		this.fragment = fragment;
		this.mProfile = new VibeVSmartProfile(mContext);
		this.mContext = mContext;
		this.questionList = questionList;
		inflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * The adapter keeps the passed list itself rather than a copy, and notifies the view so the
	 * rows are redrawn at once.
	 */
	public void setQueList(ArrayList<VSmartTestGuruQuestionList> questionList) {
		this.questionList = questionList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.questionList.size();
	}

	@Override
	public VSmartTestGuruQuestionList getItem(int position) {
		return this.questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the inflated layout, so only a new row is inflated; text
		// and listeners are reset every time because a recycled row still carries its old
		// question.
		View VIEW = convertView;
		if (VIEW == null) {
			VIEW = inflater.inflate(R.layout.test_guru_frag_que_list, parent,
					false);
		}
		TextView que_txt = (TextView) VIEW.findViewById(R.id.test_guru_que);
		TextView que_type_txt = (TextView) VIEW
				.findViewById(R.id.test_guru_que_type);
		que_txt.setTypeface(VibeFont.getBoldTypeFace(mContext));
		que_type_txt.setTypeface(VibeFont.getBoldTypeFace(mContext));
		Button edit_que = (Button) VIEW.findViewById(R.id.test_guru_que_edit);
		Button delete_que = (Button) VIEW
				.findViewById(R.id.test_guru_que_delete);
		// Final so both click listeners capture this row's question instead of reading the
		// position later.
		final VSmartTestGuruQuestionList qList = this.questionList
				.get(position);
		que_txt.setText(qList.getName());

		que_type_txt.setText(qList.getQuestionTypeName());

		edit_que.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startEditQueView(qList);
			}
		});
		delete_que.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.showDeleteQuestion(qList);
			}
		});
		return VIEW;
	}

	/**
	 * The question travels as a Parcelable under "question_item", so the edit fragment must read
	 * it back with that key.
	 */
	protected void startEditQueView(VSmartTestGuruQuestionList qList2) {
		Bundle args = new Bundle();
		args.putParcelable("question_item", qList2);
		// Instantiate
		Fragment fragmentEdit = new FragTestGuruQuestionEdit();
		fragmentEdit.setArguments(args);

		String tag = FragTestGuruQuestionEdit.Tag;

		// Fails with a ClassCastException if the adapter was built with any other kind of context.
		FragmentManager fm = (((VSmartTestGuruActivity) mContext)
				.getSupportFragmentManager());
		// The current top back-stack entry is popped first, so the editor takes its place on the
		// stack instead of piling on top of it.
		fm.popBackStack();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.layout_renderer, fragmentEdit, tag).addToBackStack(tag)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

}
