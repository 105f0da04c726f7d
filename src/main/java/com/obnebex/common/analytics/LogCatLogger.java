/*
 * Log sink that writes to Android logcat through Log.println and drops messages below the level
 * given at construction. LogManager keys this sink by TAG.
 */
package com.obnebex.common.analytics;

import android.util.Log;

public final class LogCatLogger extends BaseLogger {

    public static final LogTag TAG = new LogTag("LogCat");

    public LogCatLogger(int level) {
        super(level);
    }

    @Override
    protected final void println(int priority, String tag, String value) {
        if (priority >= getLevel()) {
            // String.valueOf turns a null message into the text "null".
            Log.println(priority, tag, String.valueOf(value));
        }
    }


    @Override
    public final void printError(int priority, String tag, Throwable throwable) {
        if (Log.ERROR >= getLevel()) {
            // Only the throwable's message is written, at ERROR whatever the priority argument is.
            // A null throwable throws NullPointerException here.
            Log.println(Log.ERROR, tag, String.valueOf(throwable.getMessage()));
        }
    }
}
