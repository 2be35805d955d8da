/*
 * Receives a VibeScrollView's new and old scroll offsets on each change.
 */
package org.velvalio.vibereader.view;

public interface VibeScrollViewListener {
    public void onScrollChanged(VibeScrollView scrollView, int x, int y,
                                int oldx, int oldy);
}
