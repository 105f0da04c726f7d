/*
 * Classifies gestures from a GestureDetector and forwards them to a GestureTouchListener. A fling
 * counts as a swipe only when it moved further in x than in y, by more than 100 pixels, at more
 * than 100 pixels per second. Every scroll event reports the horizontal offset from the gesture's
 * start.
 */
package com.obnebex.common.view.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{

    private final static int SWIPE_THRESHOLD               = 100;
    private final static int SWIPE_VELOCITY_THRESHOLD      = 100;
    private GestureTouchListener listener;

    private SwipeGestureListener(GestureTouchListener listener)
    {
        super();
        this.listener = listener;
    }

    SwipeGestureListener(GestureTouchListener listener, byte flag)
    {
        this(listener);
    }

    @Override
    public final boolean onDown(MotionEvent e)
    {
        // Claiming the down event lets the detector keep tracking the gesture and later deliver
        // onFling and onScroll.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = false;

        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();

        // For example, a fling moving 150 pixels right and 40 pixels down at 500 pixels per second
        // counts as a right swipe.
        if (Math.abs(diffX) > Math.abs(diffY))
        {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
            {
                if (diffX > 0)
                {
                    listener.onSwipeRight();
                }
                else
                {
                    listener.onSwipeLeft();
                }
            }
        }
        else
        {
            if (Math.abs(diffY) > SWIPE_THRESHOLD)
            {

            }
        }

        // Remains false even when a swipe was reported.
        return result;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // The offset is measured from the first down event and is positive when the finger has
        // moved left; a down at x 300 now at x 220 gives 80.
        listener.onHorizontalScroll(e1.getX() - e2.getX());
        return true;
    }

}
