/*
 * An ImageView that ignores touches while in playing mode. With the flag true, dispatchTouchEvent
 * reports every event as handled without passing it on, so touch listeners never see it. Setting
 * it false restores normal dispatch.
 */
package org.velvalio.vibereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

// swallows touch events while in playing mode
public class VibeVideoBackground extends ImageView {

	/**
	 * Starts false, so touches pass through until setPlayingMode(true) is called.
	 */
	private boolean mIsPlaying;
	
	public VibeVideoBackground(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mIsPlaying) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}
	
	public void setPlayingMode(boolean isPlaying) {
		mIsPlaying = isPlaying;
	}
	
	public boolean getPlayingMode() {
		return mIsPlaying;
	}
}
