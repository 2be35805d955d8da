/*
 * Callback receiving a MyScrollView together with its new and previous scroll offsets.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.view;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
