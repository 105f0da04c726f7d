package com.obnebex.v360.views;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Animation that moves ProgressWheelToggleButton's sweepAngle linearly from startAngle to
 * endAngle.
 */
public final class ProgressAnimation extends Animation {

    /** The angle of the progress arc at the end of the animation. */
    private float endAngle;

    /** The angle of the progress arc at the beginning of the animation. */
    private float startAngle;

    private ProgressWheelToggleButton button;

    public ProgressAnimation(final ProgressWheelToggleButton button, final int startAngle,
            final int endAngle, final long millis) {
        super();

        this.button = button;
        this.startAngle = startAngle;
        // The arc always ends at 0.
        this.endAngle = 0;

        setDuration(millis);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected final void applyTransformation(final float interpolatedTime,
            final Transformation transformation) {
        // Linear interpolation: a start of 252 at interpolatedTime 0.5 gives 126.
        final float newAngle = startAngle + (endAngle - startAngle) * interpolatedTime;
        button.sweepAngle = newAngle;
        button.postInvalidate();
    }

}
