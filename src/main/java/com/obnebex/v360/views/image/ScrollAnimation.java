/*
 * Moves HarryPotterView's tiles sideways on every animation frame. It repeats forever with linear
 * timing and restarts on each repeat, shifts every segment rect of the view, and then invalidates
 * the view so that onDraw paints the new positions.
 */
package com.obnebex.v360.views.image;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

final class ScrollAnimation extends Animation {
    private HarryPotterView view;
    private float totalWidth;
    private float offset;

    public ScrollAnimation(HarryPotterView view, float totalWidth, float totalHeight, int duration) {
        this.view = view;
        this.totalWidth = totalWidth;
        this.offset = 0;

        setDuration(duration);
        setRepeatCount(INFINITE);
        setRepeatMode(RESTART);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // The shift runs from totalWidth at time 0 down to offset, which is 0, at time 1; for
        // example, a width of 500 at half time gives 250.
        int translatedX = (int) (totalWidth + (interpolatedTime * (offset - totalWidth)));

        for (int i = 0; i < view.segments.length; i++) {
            // At time 0, tile 1 starts at x = 0, and at time 1, tile 0 starts there. The picture
            // at the end of a cycle therefore matches the start of the next, and the restart shows
            // no jump.
            view.segments[i].left = (int) ((view.bitmap.getWidth() * i - translatedX) * view.scale);
            view.segments[i].right = (int) (view.segments[i].left + (view.bitmap.getWidth() * view.scale));
        }

        view.invalidate();
    }

    @Override
    public final boolean willChangeBounds() {
        return false;
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }
}
