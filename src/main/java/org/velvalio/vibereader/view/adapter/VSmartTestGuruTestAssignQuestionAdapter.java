/*
 * Lists the questions assigned to a test, working in one of two modes chosen when the adapter is
 * built. In DIALOG_ID mode each row has a checkbox that toggles the question's selected flag. In
 * LAYOUT_ID mode the same button is a delete icon. That icon removes the question from the backing
 * list, records it in removeList and tells the listener when the list becomes empty. Both modes
 * report each change through IremoveAssignQuestionListener.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class VSmartTestGuruTestAssignQuestionAdapter extends BaseAdapter {

	/**
	 * The context for the Adapter
	 */
	private Context context;

	private LayoutInflater inflater;	

	/**
	 * To store the ArrayList containing Item models
	 */
	private ArrayList<VSmartTestGuruQuestionList> testList;
	/**
	 * Callback told about every toggle or removal, and when the list runs empty.
	 */
	private IremoveAssignQuestionListener iSelectedListener;
	/**
	 * Questions removed through the delete icon in LAYOUT_ID mode, in click order.
	 */
	private ArrayList<VSmartTestGuruQuestionList> removeList;
	/**
	 * Either DIALOG_ID or LAYOUT_ID. Any other value leaves the button with no new background or
	 * listener.
	 */
	private int eventId = 0;
	public static final int DIALOG_ID = 0;
	public static final int LAYOUT_ID = 1;

	/**
	 * Constructor initializing the adapter
	 * 
	 * @param context
	 *            : the context for the Adapter
	 * @param items
	 *            : ArrayList of VSmartTestGuruQuestionList model class
	 * @param id
	 *            : DIALOG_ID or LAYOUT_ID
	 * @param listnr
	 *            : listener notified of selection and removal
	 */
	public VSmartTestGuruTestAssignQuestionAdapter(Context context, ArrayList<VSmartTestGuruQuestionList> items,int id,IremoveAssignQuestionListener listnr) {

		this.context = context;
		this.testList = items;
		inflater = LayoutInflater.from(context);
		this.removeList = new ArrayList<VSmartTestGuruQuestionList>(); 
		this.iSelectedListener = listnr;
		this.eventId = id;

	}

	// Used to Update the Contents dynamically
	public void setTestList(ArrayList<VSmartTestGuruQuestionList> items) {
		testList = items;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		if(testList == null) return 0;
		return testList.size();
	}

	@Override
	public VSmartTestGuruQuestionList getItem(int position) {
		return testList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflating with the parent and false applies the parent's layout params without attaching
		// the row twice.
		final View view = convertView == null ? inflater.inflate(R.layout.test_guru_dialog_assign_item, parent, false) : convertView;

		final VSmartTestGuruQuestionList question = testList.get(position); 
		final ImageButton btnCheck = (ImageButton) view.findViewById(R.id.btnCheck);

		((TextView)view.findViewById(R.id.question_title)).setTypeface(VibeFont.getBoldTypeFace(context));
		((TextView)view.findViewById(R.id.question_type)).setTypeface(VibeFont.getNormalTypeFace(context));
		((TextView)view.findViewById(R.id.proficiencylevel)).setTypeface(VibeFont.getNormalTypeFace(context));
		((TextView)view.findViewById(R.id.pointsValue)).setTypeface(VibeFont.getBoldTypeFace(context));
		((TextView)view.findViewById(R.id.tvPoints)).setTypeface(VibeFont.getNormalTypeFace(context));

		String name = question.getName();
		String type = question.getQuestionTypeName();
		String level = question.getProficiencyLevelName();
		String points = String.valueOf(question.getPoints());

		((TextView)view.findViewById(R.id.question_title)).setText(name);
		((TextView)view.findViewById(R.id.question_type)).setText(type);
		((TextView)view.findViewById(R.id.proficiencylevel)).setText(level);
		((TextView)view.findViewById(R.id.pointsValue)).setText(points);

		switch (this.eventId) {
		case DIALOG_ID:

			// The checkbox image mirrors the question's selected flag, so recycled rows show the
			// right state.
			btnCheck.setBackgroundResource(question.getSelected() ? R.drawable.checkbox_active : R.drawable.checkbox);
			btnCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Flips the flag on the model object itself, notifies the listener, then
					// redraws only this button without rebinding the whole list.
					question.setSelected(!question.getSelected());
					iSelectedListener.onRemoveItem(question);
					btnCheck.setBackgroundResource(question.getSelected() ? R.drawable.checkbox_active : R.drawable.checkbox);
				}
			});			
			
			
			break;

		case LAYOUT_ID:
			
			btnCheck.setBackgroundResource(R.drawable.test_guru_delete_icn);
			btnCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clears the selection before removal so the question no longer counts as
					// selected.
					question.setSelected(false);
					iSelectedListener.onRemoveItem(question);
					removeList.add(question);  
					// The list removes the first element equal to this question. It is the same
					// object passed in through the constructor or a setter, so the caller's list
					// shrinks too.
					testList.remove(question);

					// Fires only once the last row is gone, for example when one question remains
					// and its delete icon is clicked.
					if(testList.size() < 1)
					{
						iSelectedListener.onEmptyList(true);
					}
					notifyDataSetChanged(); 
				}
			});

			break;

		default:
			break;
		}

		return view;  
	}	

	/**
	 * Does the same as setTestList: it replaces the list and rebinds the rows.
	 */
	public void updateList(ArrayList<VSmartTestGuruQuestionList> list){

		this.testList = list;
		notifyDataSetChanged();

	}

	public ArrayList<VSmartTestGuruQuestionList> getListItems(){
		return testList;
	}

	/**
	 * Builds a new list each call from the current testList, keeping only items whose selected
	 * flag is true, in list order. The local variable hides the removeList field, which is not
	 * read here.
	 */
	public ArrayList<VSmartTestGuruQuestionList> getRemoveItems(){

		ArrayList<VSmartTestGuruQuestionList> removeList = new ArrayList<VSmartTestGuruQuestionList>();

		for (VSmartTestGuruQuestionList item : this.testList) {

			if(item.getSelected()){
				removeList.add(item);    
			}
		}

		return removeList;  
	}

	/**
	 * Implemented by the host so it can react to a question being toggled or removed, and to the
	 * list emptying.
	 */
	public interface IremoveAssignQuestionListener{

		public void onRemoveItem(VSmartTestGuruQuestionList questionList);
		public void onEmptyList(boolean value);

	}

}
