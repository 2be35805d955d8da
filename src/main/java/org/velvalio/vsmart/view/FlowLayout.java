/*
 * onMeasure and onLayout walk the children with the same line-breaking rules and both skip GONE
 * views, so each child lands where its size was counted. A change to one loop has to be mirrored
 * in the other. Children whose params are not this class's LayoutParams get 1-pixel spacing.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit the
 * width. Each child keeps its own size (wrap content); the spacing after a child comes from its
 * FlowLayout.LayoutParams.
 */
public class FlowLayout extends ViewGroup {

	private static final int DEFAULT_SPACING = 1;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit every child fits, so all children stay on one line.
			width = Integer.MAX_VALUE;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		int childHeightMeasureSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			// Children may use up to the inner height but no more.
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST);
		}
		int childWidthMeasureSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.AT_MOST);

		int lineHeight = 0;
		int xpos = 0;
		int ypos = 0;
		int maxRight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = getFlowParams(child);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// A child wraps only when something is already on the line, so a child wider than the
			// line still gets a line of its own. With width 100 and 1-pixel spacing, a 60 px child
			// ends at xpos 61; a 50 px child then needs 111 > 100 and starts the next line.
			if (xpos > 0 && xpos + childWidth > width) {
				xpos = 0;
				ypos += lineHeight;
				lineHeight = 0;
			}
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
			// Taken before the spacing is added, so trailing horizontal spacing does not widen the
			// view.
			maxRight = Math.max(maxRight, xpos + childWidth);
			xpos += childWidth + lp.horizontalSpacing;
		}

		int contentHeight = ypos + lineHeight;
		int measuredHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(contentHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.getSize(heightMeasureSpec));
		} else {
			measuredHeight = contentHeight + getPaddingTop() + getPaddingBottom();
		}
		// Outside EXACTLY mode, resolveSize takes the content width, capped by the spec size under
		// AT_MOST.
		int measuredWidth = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(maxRight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually assigned, which may differ from the measured one; if it does,
		// lines can break at other children than onMeasure counted.
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int xpos = 0;
		int ypos = 0;
		int lineHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = getFlowParams(child);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (xpos > 0 && xpos + childWidth > width) {
				xpos = 0;
				ypos += lineHeight;
				lineHeight = 0;
			}
			lineHeight = Math.max(lineHeight, childHeight + lp.verticalSpacing);
			int left = getPaddingLeft() + xpos;
			int top = getPaddingTop() + ypos;
			// The child gets only its measured size; the spacing stays as a gap outside its
			// bounds.
			child.layout(left, top, left + childWidth, top + childHeight);
			xpos += childWidth + lp.horizontalSpacing;
		}
	}

	private LayoutParams getFlowParams(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp instanceof LayoutParams) {
			return (LayoutParams) lp;
		}
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// XML attributes are ignored, so sizes set in a layout file are replaced by wrap content
		// and the default spacing.
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(DEFAULT_SPACING, DEFAULT_SPACING);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other params makes ViewGroup convert them through
		// generateLayoutParams when a child is added, which also resets them to the default
		// spacing.
		return p instanceof LayoutParams;
	}

	/**
	 * Spacing in pixels kept to the right of and below a child; the child itself wraps its content.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}
}
