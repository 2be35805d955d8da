/*
 * Extends ScrollView to pass every scroll change to one VibeScrollViewListener and to detect by
 * polling when scrolling has stopped. startScrollerTask records the vertical offset and posts a
 * check after newCheck milliseconds. That check either reports a stop or records the new offset
 * and posts itself again. Each setter replaces the single listener held before.
 */
package org.velvalio.vibereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VibeScrollView extends ScrollView {
    private VibeScrollViewListener scrollViewListener = null;

    private VibeScrollStopListener scrollStopListener = null;

    /**
     * Flag held for callers; only setScrolling changes it, and the polling never touches it.
     */
    private boolean scrolling = false;
    private Runnable scrollerTask;
    private int initialPosition;

    /**
     * Polling interval in milliseconds. A fling moving until 350 ms is sampled at 100, 200, 300
     * and 400 ms, and the stop is reported at 500 ms, the first sample equal to the one before it.
     */
    private int newCheck = 100;


    public VibeScrollView(Context context) {
        super(context);
    }

    public VibeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScrollerTask();
    }

    public VibeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(VibeScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollStopListener(VibeScrollStopListener scrollStopListener){
        this.scrollStopListener = scrollStopListener;
    }

    private void initScrollerTask() {

        scrollerTask = new Runnable() {

            public void run() {

                int newPosition = getScrollY();
                // Equal offsets across one interval count as stopped. No further check is posted,
                // so detecting the next stop needs another startScrollerTask call.
                if(initialPosition - newPosition == 0){//has stopped

                    if(scrollStopListener != null) {
                        scrollStopListener.onScrollStopped();
                    }

                }else{
                    initialPosition = getScrollY();
                    VibeScrollView.this.postDelayed(scrollerTask, newCheck);
                }
            }
        };

    }

    public void startScrollerTask(){

        // Only the two-argument constructor builds the task, so it is created here when the view
        // came from another constructor.
        if (scrollerTask == null) initScrollerTask();
        initialPosition = getScrollY();
        VibeScrollView.this.postDelayed(scrollerTask, newCheck);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling){
        this.scrolling = scrolling;
    }
}
