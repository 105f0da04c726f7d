/*
 * Applies pinch gestures to the controller's zoom, keeping it between 1 and 2, and stops dragging
 * when a pinch begins.
 */
package com.obnebex.v360.views.video;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private ShotglassViewController controller;
    private ScaleListener(ShotglassViewController controller) {
        this.controller = controller;
    }
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        controller.zoom *= detector.getScaleFactor();
        // Example: zoom 1.8 × scale factor 1.25 = 2.25, which is clamped to 2. A factor below 1
        // can never push zoom under 1.
        controller.zoom = Math.max(1f, Math.min(controller.zoom, 2f));

        return true;
    }

    @Override
    public final boolean onScaleBegin (ScaleGestureDetector detector) {
        controller.setDragging(false);

        return super.onScaleBegin(detector);
    }

    @Override
    public final void onScaleEnd (ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }
}
