package com.obnebex.v360.views.videoeditor;

/**
 * The Interface definition of an Object that will receive progress changed notifications.
 * <p/>
 */
public interface TimelineChangeListener {
    /**
     * Invoked when the position changes.
     *
     * @param progress the current value of the progress.
     */
    void onPositionChanged(float progress);

    /**
     * Invoked when the user touches the control to drag it.
     */
    public void onDragStarted();
}
