/*
 * Shows a list of tag strings with one TextView per row, inflating the quick action tag list item
 * layout or reusing a recycled row.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class VibeVSmartNoteTagListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<String> mTags;
	
	public VibeVSmartNoteTagListAdapter(Context context, ArrayList<String> tags)
	{
		mContext = context;
		mTags = tags;
	}
	
	/**
	 * Swaps the list without notifying observers, so rows change only when the list next asks for
	 * its count and views.
	 */
	public void setTags(ArrayList<String> tags)
	{
		mTags = tags;
	}
	
	@Override
	public int getCount()
	{
		// Has no null check, so a null list throws here.
		return mTags.size();
	}

	@Override
	public String getItem(int position)
	{
		return mTags.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.quick_action_tag_list_item, null);
		}
		
		// The tag text is set on every bind, so a recycled row never keeps an old tag.
		String tag = mTags.get(position);
		
		TextView tagName = (TextView)view.findViewById(R.id.tag_name);
		tagName.setText(tag);
		
		return view;
	}

}
