/*
 * Turns tap, fling and scroll gestures into changes of the controller's fields, which it reads and
 * writes directly. Scrolls are ignored while a tilt is in progress. A scroll clears the dragging
 * flag and a double tap sets it again.
 */
package com.obnebex.v360.views.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private ShotglassViewController controller;
    private GestureListener(ShotglassViewController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        controller.setDragging(true);
        return true;
    }

    /**
     * Example: a 2500 px/s fling on a 1000-pixel-wide video at scale 1 sets scrollVelocity to 2500
     * / 25000 = .1. Vertical velocity is ignored.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        // convert the horizontal fling velocity into a scroll velocity relative to the scaled video width
        controller.scrollVelocity = (vX / (25f * (controller.mVideoWidth * controller.mVideoScale)));

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false while a tilt is in progress leaves the scroll unconsumed. Steps shrink
        // as zoom grows: 100 px across a 1000-pixel video at scale 1 and zoom 2 moves tiltPosition
        // by .05.
        if (!controller.tiltInProgress) {
            controller.setDragging(false);
            // if panning left or right, interpret gesture as a change in position
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                controller.tiltPosition += distanceX / (controller.mVideoWidth * controller.mVideoScale) / controller.zoom;
                controller.tiltPosition = ShotglassViewController.wrapUnit(controller.tiltPosition);
                ShotglassViewController.log.debug("x-offset: " + controller.tiltPosition);
            // otherwise interpret gesture as a change in offset
            } else {
                // Vertical movement shifts dragStartOffset and tiltOffset by the same amount;
                // neither is wrapped.
                controller.dragStartOffset += distanceY / (controller.mVideoHeight * controller.mVideoScale) / controller.zoom;
                controller.tiltOffset += distanceY / (controller.mVideoHeight * controller.mVideoScale) / controller.zoom;
            }

            return true;
        }

        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (controller.listener != null) {
            controller.listener.onTap();
        }

        return true;
    }
}
