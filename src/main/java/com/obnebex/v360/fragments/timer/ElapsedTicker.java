/*
 * Runnable that adds the wall-clock time since its previous run to a running total, then posts
 * that total in whole seconds to the host's vlcHelper handler as arg1; setElapsed replaces the
 * total.
 */
package com.obnebex.v360.fragments.timer;

import android.os.Message;

import java.util.Calendar;

public final class ElapsedTicker
    implements Runnable
{
    private LibVlcFragment host;
    private long lastTickMillis;
    private long elapsed;

    public ElapsedTicker(LibVlcFragment fragment)
    {
        host = fragment;
        lastTickMillis = Calendar.getInstance().getTimeInMillis();
        elapsed = 0L;
    }

    // Adds the time since the last tick and posts the elapsed whole seconds.
    @Override
    public final void run()
    {
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        elapsed = elapsed + (nowMillis - lastTickMillis);
        lastTickMillis = nowMillis;
        Message message = Message.obtain();
        // For example, 2500 ms of total elapsed time posts 2, because the fraction is dropped.
        message.arg1 = (int)(elapsed / 1000L);
        host.vlcHelper.sendMessage(message);
    }

    /**
     * lastTickMillis is left unchanged, so the next run adds the time since the previous run to
     * the new total.
     */
    public final void setElapsed(long elapsedMillis)
    {
        elapsed = elapsedMillis;
    }
}
