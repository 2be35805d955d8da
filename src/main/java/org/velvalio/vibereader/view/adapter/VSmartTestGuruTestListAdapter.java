/*
 * Shows a teacher's tests as rows with a name, description, question count and action buttons.
 * Edit swaps the screen to FragTestGuruTestEdit carrying the chosen test. Delete and deploy hand
 * the test to the owning FragTestGuruTestList, which shows the matching dialog. Each row's click
 * handlers capture that row's test at bind time.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruTestEdit;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class VSmartTestGuruTestListAdapter extends BaseAdapter {
	
	/**
	 * To store the ArrayList containing Item models
	 */
	private ArrayList<VSmartTestGuruTestList> testList;
	
	/**
	 * The context for the Adapter
	 */
	private Context context;
	
	private LayoutInflater inflater;
	
	//A vibe profile.
	private VibeVSmartProfile mProfile;
	//Displayed Fragment
	private FragTestGuruTestList fragment;
	
	/**
	 * Constructor initializing the adapter
	 * @param fragment : the fragment showing the list
	 * @param context : the context for the Adapter
	 * @param items : ArrayList of VSmartTestGuruTestList model class
	 */
	public VSmartTestGuruTestListAdapter(FragTestGuruTestList fragment ,Context context, ArrayList<VSmartTestGuruTestList> items) {
	    
	    this.fragment = fragment;
		mProfile = new VibeVSmartProfile(context);
		this.context = context;
		testList = items;
		inflater = LayoutInflater.from(context);
		
	}
	
	// Used to Update the Contents dynamically
	public void setTestList(ArrayList<VSmartTestGuruTestList> items){
		// Replaces the list and rebinds the visible rows; a null list shows as empty because
		// getCount checks for null.
		testList = items;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		if(testList == null) return 0;
			return testList.size();
	}

	@Override
	public VSmartTestGuruTestList getItem(int position) {
		return testList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not test ids.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		

		// Reuses a recycled row when one is given; all text and listeners below are reset so
		// nothing from a previous test remains.
		final View view = convertView == null ? inflater.inflate(R.layout.test_guru_frag_test_list_item, parent, false) : convertView;

		((TextView)view.findViewById(R.id.test_guru_que)).setTypeface(VibeFont.getBoldTypeFace(context));
		((TextView)view.findViewById(R.id.test_guru_que_type)).setTypeface(VibeFont.getNormalTypeFace(context));
		((TextView)view.findViewById(R.id.test_guru_que_count)).setTypeface(VibeFont.getNormalTypeFace(context));
		
		TextView testDesc  = (TextView)view.findViewById(R.id.testItem);
		TextView testName  = (TextView)view.findViewById(R.id.test_guru_que);
		TextView description = (TextView)view.findViewById(R.id.test_guru_que_type);
		TextView questCount = (TextView)view.findViewById(R.id.test_guru_que_count);
		
		Button deploy = (Button)view.findViewById(R.id.deploy);
		Button edit = (Button)view.findViewById(R.id.edit);
		Button assign = (Button)view.findViewById(R.id.assign);		
		Button delete = (Button)view.findViewById(R.id.delete);		
		
		// Declared final so the click handlers below act on the test bound to this row at this
		// moment.
		final VSmartTestGuruTestList test=testList.get(position); 
		
		testName.setText(test.getName());
		description.setText(test.getDescription());		
		// The count is joined to the label before conversion; for example, 3 gives "3
		// Question(s)".
		questCount.setText(String.valueOf(test.getItemCount() + " Question(s)")); 

		testDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				//ToDo View Test
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				startTestEdit(test);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				fragment.showDelete(test);
			}
		});

		deploy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				fragment.showDeployDialog(test);
			}
		});

		return view;
	}
	
	/**
	 * The test travels as a Parcelable under the key "test_item", so the edit fragment reads it
	 * from its arguments under that same key.
	 */
	protected void startTestEdit(VSmartTestGuruTestList item) {
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("test_item", item);
		
		Fragment f = new FragTestGuruTestEdit();
		f.setArguments(bundle);
		
		String tag = FragTestGuruTestEdit.Tag;
		
		// pop any back entries
		FragmentManager fm = ((VSmartTestGuruActivity) context).getSupportFragmentManager();
		// Pops the top back-stack entry before the replace. Both steps are queued on the fragment
		// manager and run in the order they were posted.
		fm.popBackStack();
		
		// Replaces whatever fills layout_renderer and records the change on the back stack under
		// the fragment's tag, so Back undoes it with a fade.
		fm.beginTransaction()
			.replace(R.id.layout_renderer, f, tag)
				.addToBackStack(tag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
				  							  
	}
	
}
