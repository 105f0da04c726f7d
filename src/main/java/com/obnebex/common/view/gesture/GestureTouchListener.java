/*
 * Feeds a view's touch events to a GestureDetector whose SwipeGestureListener calls back into the
 * empty hook methods here. Subclasses override those hooks to react to left and right swipes and
 * to horizontal scroll offsets.
 */
package com.obnebex.common.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener
{

    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context ctx)
    {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener(this, (byte)0));
    }

    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onHorizontalScroll(float offset) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


}
