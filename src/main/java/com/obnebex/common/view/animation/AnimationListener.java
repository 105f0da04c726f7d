package com.obnebex.common.view.animation;

/**
 * To be used in conjunction with {@link InterpolatedAnimator}
 *
 * This is to respond to any animation updates,
 * and can be used when implementing your own
 * listener if you wish to apply custom values
 * retrieved from {@link InterpolatedAnimator}
 */
public interface AnimationListener
{

    /**
     * Invoked on an animation update frame
     *
     * @param value A scaled value, dependent on the current interpolator
     *              (linear, accel/decel, etc.), and duration
     */
    public void onAnimationUpdate(float value);

}
