package org.velvalio.vibereader.view;

/**
 * Scroll stop listener for the a listened instance
 */
public interface VibeScrollStopListener {
    /**
     * Instance is called whenever this listener detects a scroll stop by an event in the listened instance
     */
    void onScrollStopped();
}
