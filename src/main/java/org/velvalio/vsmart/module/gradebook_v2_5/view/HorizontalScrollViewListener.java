/*
 * Callback for MyHorizontalScrollView scroll changes, receiving the view, new offsets and previous
 * offsets.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.view;

public interface HorizontalScrollViewListener {
    void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
