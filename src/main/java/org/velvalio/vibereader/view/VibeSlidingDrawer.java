package org.velvalio.vibereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Sliding drawer (handle and content children named by android:handle and android:content in its
 * layout) with the open and close listener types under its own name.
 */
public class VibeSlidingDrawer extends SlidingDrawer {

	public VibeSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VibeSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnDrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
	}

	public interface OnDrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
	}
}
