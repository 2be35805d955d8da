package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

/**
 * Expandable list whose groups are header strings. Every group has at most one child, the shared
 * mChildView.
 */
public class QuestionGroupAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> listDataHeader; // header titles
	private LinearLayout mChild;
	private FilterByListener listener;
	// this is the view that we use for the child
	private View mChildView;

	/**
	 * We use an interface for filtering items.
	 */
	public interface FilterByListener {
		public void onSeeMoreClicked();
	};


	/**
	 * For used for ordinary single views
	 * @param context
	 * @param listDataHeader
	 */
	public QuestionGroupAdapter(FilterByListener listener, Context context,
							List<String> listDataHeader) {
		this.listener = listener;
		this.mContext = context;
		this.listDataHeader = listDataHeader;
		// No child view is used with this constructor, so groups have no child.
		mChildView = null;
	}

	/**
	 * Used with a filter-by layout as the single child
	 * @param context
	 * @param listDataHeader
	 * @param child
	 */
	public QuestionGroupAdapter(FilterByListener listener, Context context,
								List<String> listDataHeader, LinearLayout child) {
		this.listener = listener;
		this.mContext = context;
		this.listDataHeader = listDataHeader;
		LayoutInflater infalInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. The passed child is placed in its list_item_container.
		mChildView = infalInflater.inflate(R.layout.list_item_linear_layout_container,
				null);
		mChild = (LinearLayout) mChildView.findViewById(R.id.list_item_container);
		// Android's addView throws IllegalStateException if child already has a parent.
		mChild.addView(child);
		
	}

	/**
	 * Updates mChild with new children. 
	 * @param child
	 */
	public void updateChildLayout(LinearLayout child) {
		// Old content is removed first, so the container only ever holds the latest child.
		this.mChild.removeAllViews();
		this.mChild.addView(child);
	}
	
	public void setContents(List<String> listDataHeader)
	{
		this.listDataHeader = listDataHeader;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The same layout is returned for every group and position.
		return this.mChild;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, and the one shared view is returned for every expanded group.
		return mChildView;
	}

	public void removeChildView()
	{
		mChild.removeAllViews();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group shows exactly one child when a child view exists.
		return mChildView == null ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// A recycled row is reused, so every field below is reset on each bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group2,
					null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// The English locale keeps uppercasing independent of the device locale.
		lblListHeader.setText(headerTitle.toUpperCase(Locale.ENGLISH));

		LinearLayout linearMain = (LinearLayout) convertView.findViewById(R.id.llMain);
		linearMain.setBackgroundColor(isExpanded
				? mContext.getResources().getColor(R.color.header_blue_expanded)
				: mContext.getResources().getColor(R.color.color_white));

		ImageView imageColExp = (ImageView) convertView.findViewById(R.id.imvColExp);
		imageColExp.setBackgroundResource(isExpanded ? R.drawable.icn_minus_normal : R.drawable.icn_add_normal);

		LinearLayout layoutSeeMore = (LinearLayout) convertView.findViewById(R.id.llSeeMore);
		layoutSeeMore.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind because rows are recycled.
		layoutSeeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSeeMoreClicked();
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change when the header list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		// ignore null observers
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }
	}
}
