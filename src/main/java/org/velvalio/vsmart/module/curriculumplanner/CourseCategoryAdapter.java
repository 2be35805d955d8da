/*
 * Feeds course categories to a list view, inflating one row layout per item and putting each
 * category's name and description into its two text views. The adapter keeps a reference to the
 * caller's list, not a copy. setData swaps that reference and asks the view to redraw. The item id
 * is simply the row position.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CourseCategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	private ArrayList<CourseCategoryModel> mCategories;

	public CourseCategoryAdapter(Context context,
			ArrayList<CourseCategoryModel> categoryList) {
		mContext = context;
		mCategories = categoryList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The list must not be null, because getCount calls size() on it during the redraw that
	 * follows.
	 */
	public void setData(ArrayList<CourseCategoryModel> c) {
		mCategories = c;
		notifyDataSetChanged();
	}

	public ArrayList<CourseCategoryModel> getCategories() {
		return mCategories;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public CourseCategoryModel getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so only a fresh row is inflated. attachToRoot is false
		// because the list view adds the row itself.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.curriculumplanner_course_category_item, parent,
					false);
		}

		// Both text views are set on every bind, so a recycled row never keeps the previous item's
		// text.
		final CourseCategoryModel categoryModel = mCategories.get(position);
		TextView txt1, txt2;
		txt1 = (TextView) convertView.findViewById(R.id.txt1);
		txt2 = (TextView) convertView.findViewById(R.id.txt2);

		txt1.setText(categoryModel.getName());
		txt2.setText(categoryModel.getDescription());

		return convertView;
	}
}
