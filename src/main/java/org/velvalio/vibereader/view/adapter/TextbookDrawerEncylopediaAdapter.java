/*
 * Lists encyclopedia entries for a textbook drawer, one line of text per entry. It uses the
 * platform's one-line dropdown row layout and its built-in text1 view, so the package needs no
 * layout file of its own.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.EncyclopediaModel;

public class TextbookDrawerEncylopediaAdapter extends BaseAdapter{
		
	private Context cont;
	private LayoutInflater mInflater;
	private ArrayList<EncyclopediaModel> items;
	
	public TextbookDrawerEncylopediaAdapter(Context c,ArrayList<EncyclopediaModel> items) {
		this.cont = c;
		mInflater = LayoutInflater.from(cont);	
		this.items = items;
	}

	/**
	 * Returns the list size in both branches, so an empty list gives 0 and a null list throws.
	 */
	@Override
	public int getCount() {
		if(items.size()>0)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// On an empty list this returns null; otherwise the position must be in range.
		if(items.size()>0)
		return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and only the text is replaced.
		EncyclopediaModel item = items.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(item.getText());
        
        return convertView;
	}

}
