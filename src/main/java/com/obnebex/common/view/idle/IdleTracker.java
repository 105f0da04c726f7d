package com.obnebex.common.view.idle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Calendar;

/**
 * init must be called before any tracker is used, because prefs is static and stays null until
 * then.
 */
public final class IdleTracker extends Handler
{

    /**
     * Shared prefs
     */
    private static SharedPreferences prefs;

    /**
     * Delayed check that reports the user as idle
     */
    private Runnable idleCheck;
    /**
     * The listener to notify when transitioning between idle states
     */
    private IdleListener listener;

    /**
     * Get how much time has passed since the user was last recorded as active
     * @return The time in milliseconds
     */
    public static long getIdleTimeMillis()
    {
        Calendar now = Calendar.getInstance();
        // With no stored time, lastActive is 0, so the idle time equals the current epoch
        // milliseconds and the first markActive always counts as a return from idle.
        long lastActive = prefs.getLong("last_active", 0L);
        return now.getTimeInMillis() - lastActive;
    }

    /**
     * Initializes shared preferences
     * @param ctx A valid context
     */
    public static void init(Context ctx)
    {
        prefs = ctx.getSharedPreferences("time_track", Context.MODE_PRIVATE);
    }

    /**
     * As a Handler, the tracker must be created on a thread with a Looper; the idle check runs
     * there.
     */
    public IdleTracker(IdleListener listener)
    {
        this.listener = listener;
        idleCheck = new Runnable()
        {
            IdleTracker idleTracker = IdleTracker.this;


            public final void run()
            {
                // Fires 3 s after a return from idle and reports the user as not in use if no
                // newer activity was stored.
                if (getIdleTimeMillis() > 3000L)
                {
                    idleTracker.listener.onIdleChanged(false);
                }
            }

        };
    }

    /**
     * Mark that the user is active
     */
    public final void markActive()
    {
        // Activity within 3 s of the stored time does nothing. The stored time is refreshed only
        // after a gap longer than that.
        if (getIdleTimeMillis() > 3000L)
        {
            listener.onIdleChanged(true);

            if (getIdleTimeMillis() > 1000L)
            {
                // commit writes synchronously, so the new time is stored before the idle check is
                // posted.
                prefs.edit().putLong("last_active", Calendar.getInstance().getTimeInMillis()).commit();
            }

            // Cancelling first keeps at most one idle check pending.
            cancelIdleCheck();
            postDelayed(idleCheck, 3000L);
        }
    }

    /**
     * Shows when the user counts as idle (as markActive does), otherwise reports idle at once and
     * forgets the last activity, so that the next toggle shows again.
     */
    public final void toggle()
    {
        if (getIdleTimeMillis() > 3000L)
        {
            markActive();
        }
        else
        {
            cancelIdleCheck();
            prefs.edit().putLong("last_active", 0L).commit();
            listener.onIdleChanged(false);
        }
    }

    /**
     * Cancel the future task to detect whether the user is idle
     */
    public final void cancelIdleCheck()
    {
        if (idleCheck != null)
        {
            removeCallbacks(idleCheck);
        }
    }

}
