package org.velvalio.vibereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that takes the full height of its rows instead of scrolling, for use inside
 * a ScrollView.
 */
public class VibeFullExpandableListView extends ExpandableListView {

	public VibeFullExpandableListView(Context context) {
		super(context);
	}

	public VibeFullExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VibeFullExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
