/*
 * Backs a two-level expandable list of search results. Each chapter is a group, and its children
 * are that chapter's search results, read live from the chapter objects passed in. Group rows show
 * the chapter name. Child rows wrap each result's HTML snippet in span, body and html tags and
 * render it through Html.fromHtml. A chapter whose result list is null reports zero children.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vsmart.R;

public class VibeSearchBookAdapter extends BaseExpandableListAdapter {
	
	LayoutInflater mInflater;
	
	/**
	 * The constructor replaces this initial empty list with the caller's list, so the adapter
	 * shares that list rather than copying it.
	 */
	ArrayList<VibeChapter> arrChapters = new ArrayList<VibeChapter>();
	ArrayList<String> arrResult = new ArrayList<String>();

	public VibeSearchBookAdapter(Context context, ArrayList<VibeChapter> data) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrChapters = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// When the chapter's result list is null, the boxed Integer 0 is returned in place of a
		// result.
		if(arrChapters.get(groupPosition).getSearchresult()!=null){
			return arrChapters.get(groupPosition).getSearchresult().get(childPosition);	
		}
		return 0;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null result list counts as zero children, so the list view never requests a child view
		// for such a chapter.
		if(arrChapters.get(groupPosition).getSearchresult()!=null){
			return  arrChapters.get(groupPosition).getSearchresult().size();	
		}
		return 0;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		// Any exception during binding is caught and logged, and the view is returned holding
		// whatever text it had.
		try {
			if (vi == null) {
				vi = mInflater.inflate(R.layout.search_chapter_result_row, parent, false);
			}
			
			TextView tv = (TextView) vi.findViewById(R.id.reader_result_webview);
			
			VibeChapter toc = arrChapters.get(groupPosition);
			
			if(toc==null){
				Log.d("TEST","toc is NULL");
			} else {
				// This runs only for children counted by getChildrenCount, so the result list is
				// non-null here.
				VibeSearchResult result = toc.getSearchresult().get(childPosition);
				String html = result.getResultHtml();
							
				html = convertResultToHTML(html);
				
				tv.setText(Html.fromHtml(html));			

			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("TEST", "ERROR1: " + ex.toString());
		}
		return vi;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return arrChapters.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return arrChapters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions. They are not stable across changes to the chapter list, so
		// hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View vi = convertView;
		if (vi == null) {
			vi = mInflater.inflate(R.layout.search_chapter_row, parent, false);
		}
		
		VibeChapter toc = arrChapters.get(groupPosition);
		TextView tv = (TextView) vi.findViewById(R.id.search_Chapter_name);
		TextView tvResult = (TextView) vi.findViewById(R.id.search_Chapter_result);		
		tv.setText(toc.getName());
		return vi;
	}

	/**
	 * A result "the <b>cat</b>" becomes "<html><body><span>the <b>cat</b></span></body></html>"
	 * before it reaches Html.fromHtml.
	 */
	public String convertResultToHTML(String value) {
		String s = "<span>" + value + "</span>";
		return "<html><body>" + s + "</body></html>";
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver click events for individual result rows.
		return true;
	}
}
