package com.obnebex.v360.views.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * Animation that rotates a view 360 degrees around its center and tracks the current interpolation progress.
 */
public class UpdateableRotationAnimation extends RotateAnimation {
    
    /**
     * Last interpolated progress, 0 to 1, recorded on each frame.
     */
    private float interpolatedTime;
    
    public UpdateableRotationAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public UpdateableRotationAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        super(0, 360, RELATIVE_TO_SELF, .5f, RELATIVE_TO_SELF, .5f);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        this.interpolatedTime = interpolatedTime;
        super.applyTransformation(interpolatedTime, t);
    }
    
    /**
     * Stops repeating and sets the duration from the current progress plus 500 ms.
     */
    public final void adjustDurationForProgress() {
        setRepeatCount(0);
        // Example: a 2000 ms duration at progress 0.25 becomes 500 + 500 = 1000 ms. With no
        // repeats the animation ends after this run.
        setDuration(500 + (long) (getDuration() * interpolatedTime));
    }
}
