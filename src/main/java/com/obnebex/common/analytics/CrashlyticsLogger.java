/*
 * Log sink that forwards messages and throwables to com.b.a.a_2.d().a, but only when they meet the
 * level passed to its constructor. LogManager keys this sink by TAG.
 */
package com.obnebex.common.analytics;

import android.util.Log;

public final class CrashlyticsLogger extends BaseLogger {

    public static final LogTag TAG = new LogTag("CrashLytics");

    public CrashlyticsLogger(int level) {
        super(level);
    }

    @Override
    protected final void println(int priority, String tag, String value) {
        if (priority >= getLevel()) {
            com.b.a.a_2.d().a.a(priority, tag, value);
        }
    }


    @Override
    public final void printError(int priority, String tag, Throwable throwable) {
        // Errors are filtered by the fixed Log.ERROR priority, not the priority argument. If
        // forwarding the throwable throws, a plain error line goes through println instead.
        if (Log.ERROR >= getLevel()) {
            try {
                com.b.a.a_2.d().a.a(throwable);
            } catch (Exception e) {
                println(Log.ERROR, tag, "Could not report fatal error");
            }
        }
    }
}
