package com.obnebex.common.view.animation;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Ticks come from the executor thread and are handed over as messages, so listener updates run on
 * this Handler's looper thread. It must be constructed on a thread that has a Looper.
 */
public final class InterpolatedAnimator extends Handler
{

    // Executor that schedules the animation ticks
    private ScheduledExecutorService executor;

    // The starting and ending values of the animation
    private final int  startValue, endValue;
    // The length of the animation
    private final long duration;
    // Object to react to animation updates
    private AnimationListener        listener;
    // The current interpolator to act as timing function of the animation
    private Interpolator             interpolator;
    // Flag to indicate if the animation is actually running
    private boolean                  running;
    // The desired start time
    private long                     startTime;
    // The tick future used to cancel the animation
    private ScheduledFuture<?>       tickFuture;

    /**
     * Create a new Animator
     *
     * @param startValue The starting value for the animation
     * @param endValue   The ending value to animate to
     * @param duration   Ignored; the animation always lasts 1000 milliseconds
     */
    public InterpolatedAnimator(int startValue, int endValue, long duration)
    {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = 1000L;
        this.interpolator = new LinearInterpolator();
        executor = Executors.newScheduledThreadPool(1);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        if (running)
        {
            // Elapsed time over the duration. After 500 ms of 1000 ms this is 0.5, and with the
            // linear interpolator a 0 to 200 animation reports 100.
            float current = AnimationUtils.currentAnimationTimeMillis();

            // Determine what percent of the interpolated time has passed
            // and use that to determine the value of the scale
            float normalizedTime = Math.min((float)(current - startTime) / (float)duration, 1f);
            float time = interpolator.getInterpolation(normalizedTime);
            float value = startValue + (time * (endValue - startValue));

            if (listener != null)
            {
                listener.onAnimationUpdate(value);
            }

            // If the animation has completed, stop the ticks
            if (current >= startTime + duration)
            {
                // The check follows the listener call, so the update that reaches or passes the
                // end is still delivered.
                stop();
            }
        }
    }

    /**
     * Sets a listener that can react to change events with
     * the animation. This is needed in order to apply
     * the values obtained during the animation.
     *
     * @param listener The listener to attach to the animation
     */
    public final void setListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    /**
     * Start the animation
     */
    public final void start()
    {
        if (tickFuture != null)
        {
            tickFuture.cancel(true);
        }
        if (executor.isShutdown())
        {
            executor = Executors.newScheduledThreadPool(1);
        }
        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Ticks run every 1000 / 25 = 40 ms, which is 25 updates per second, and the first tick
        // fires at once.
        tickFuture = executor.scheduleAtFixedRate(new Runnable()
        {
            private InterpolatedAnimator handler = InterpolatedAnimator.this;

            @Override
            public final void run()
            {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000L / 25, TimeUnit.MILLISECONDS);
        running = true;
    }

    /**
     * Stop the animation
     */
    public final void stop()
    {
        // Only valid after start(), since tickFuture is null until then. Passing true may
        // interrupt a tick that is running.
        running = false;
        tickFuture.cancel(true);
        executor.shutdown();
    }

}
