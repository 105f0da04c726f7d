/*
 * Records whether the latest touch move went left, by comparing each ACTION_MOVE x with the one
 * before; other actions are ignored.
 */
package com.obnebex.v360.activities.onboarding;

import android.view.MotionEvent;

/**
 * Tracks the horizontal direction of touch moves.
 */
class TouchTracker
{
    private float lastX;
    private boolean movingLeft;

    public boolean isMovingLeft()
    {
        return movingLeft;
    }

    public void trackMotion(MotionEvent ev)
    {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // An unchanged x counts as moving left, and because lastX starts at 0, a first
                // move at any positive x counts as right.
                if(lastX < x)
                {
                    movingLeft = false;
                }
                else
                {
                    movingLeft = true;
                }
                lastX = x;
                break;
        }
    }
}
