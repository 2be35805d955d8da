/*
 * Lists idea pad notes, each row showing the note text and its word count with a singular or
 * plural label. Row ids come from each note's model id, and setIdeas swaps the list without
 * refreshing the view.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartIdeaPadItem;
import org.velvalio.vsmart.R;

public class VSmartIdeaPadDialogAdapter extends BaseAdapter{

	private ArrayList<VSmartIdeaPadItem> ideas;
	private Context context;
	
	public VSmartIdeaPadDialogAdapter(Context context, ArrayList<VSmartIdeaPadItem> ideas){
		this.context = context;
		this.ideas = ideas;
	}
	
	/**
	 * Replaces the list reference only, so the caller has to refresh the view.
	 */
	public void setIdeas(ArrayList<VSmartIdeaPadItem> ideas){
		this.ideas = ideas;
	}
	
	@Override
	public int getCount() {
		return ideas.size();
	}

	@Override
	public VSmartIdeaPadItem getItem(int position) {
		return ideas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ideas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_idea_pad, null);
		}
		
		TextView note = (TextView) convertView.findViewById(R.id.list_item_note);
		TextView count = (TextView) convertView.findViewById(R.id.list_item_count);
		
		
		VSmartIdeaPadItem idea = ideas.get(position);
		note.setText(idea.getIdea());
		// Counts above 1 get "words" and anything else gets "word". So 3 gives "3 words", 1 gives
		// "1 word" and 0 gives "0 word".
		count.setText(idea.getWordCount() > 1 ? idea.getWordCount() + " words" : idea.getWordCount() + " word");
		
		return convertView;
	}

}
