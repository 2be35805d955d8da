/*
 * A small replacement of SwipeMenuRecyclerView from the swipe-menu RecyclerView library
 * (com.tubb.smrv) for this app: a RecyclerView whose rows may hold a SwipeHorizontalMenuLayout.
 * Touching a row closes the menu left open in any other row, so at most one stays open.
 */
package com.tubb.smrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeMenuRecyclerView extends RecyclerView {

	public SwipeMenuRecyclerView(Context context) {
		super(context);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View touched = findChildViewUnder(e.getX(), e.getY());
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child == touched) {
					continue;
				}
				SwipeHorizontalMenuLayout menuLayout = findMenuLayout(child);
				if (menuLayout != null && menuLayout.isMenuOpen()) {
					menuLayout.smoothCloseMenu();
				}
			}
		}
		return super.onInterceptTouchEvent(e);
	}

	private static SwipeHorizontalMenuLayout findMenuLayout(View view) {
		if (view instanceof SwipeHorizontalMenuLayout) {
			return (SwipeHorizontalMenuLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SwipeHorizontalMenuLayout found = findMenuLayout(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
