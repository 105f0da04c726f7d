/*
 * Per-tag logging front end that fans each message out to sinks kept in one static map shared by
 * every instance. Each constructor sets its tag, then registers a sink keyed by
 * CrashlyticsLogger.TAG when b.a.a.a.d.e() is true, or by LogCatLogger.TAG otherwise. Registration
 * never replaces an existing sink, so once both keys are present every instance writes to both.
 * Messages pass two filters: first the instance's own level, then each sink's level, which is
 * always defaultLevel (VERBOSE).
 */
package com.obnebex.common.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public final class LogManager {

    /**
     * Shared by all instances and holds at most one sink per LogTag, because addLogger checks the
     * key first.
     */
    private static Map<LogTag, BaseLogger> loggers;
    private static int defaultLevel;

    static {
        loggers = new Hashtable<>();
        defaultLevel = Log.VERBOSE;
    }

    private String tag;
    /**
     * Starts at 0, below Log.VERBOSE (2), so a new instance passes every message until setLevel is
     * called.
     */
    private int level;

    public static void init(Context context) {
        com.b.a.a_2 crashlytics = new com.b.a.a_2();
        b.a.a.a.d.a(context, crashlytics);
    }

    public static LogManager getLogger(Class<?> clazz) {
        return new LogManager(clazz);
    }

    public static LogManager getLogger(String tag) {
        return new LogManager(tag);
    }

    private LogManager(Class<?> clazz) {
        this.tag = clazz.getSimpleName();
        if (b.a.a.a.d.e()) {
            addLogger(CrashlyticsLogger.TAG);
        } else {
            addLogger(LogCatLogger.TAG);
        }
    }

    private LogManager(String tag) {
        this.tag = tag;
        if (b.a.a.a.d.e()) {
            addLogger(CrashlyticsLogger.TAG);
        } else {
            addLogger(LogCatLogger.TAG);
        }
    }

    public final void debug(String value) {
        Collection<BaseLogger> contexts = loggers.values();
        if (level <= Log.DEBUG) {
            for (BaseLogger context : contexts) {
                context.println(Log.DEBUG, tag, value);
            }
        }
    }

    /**
     * Unlike the other methods, errors skip the instance level check, and each sink applies its
     * own ERROR filter.
     */
    public final void error(Throwable throwable) {
        for (BaseLogger loggerContext : loggers.values()) {
            loggerContext.printError(Log.ERROR, tag, throwable);
        }
    }

    public final void info(String value) {
        if (level <= Log.INFO) {
            for (BaseLogger context : loggers.values()) {
                context.println(Log.INFO, tag, value);
            }
        }
    }

    public final void verbose(String value) {
        if (level <= Log.VERBOSE) {
            for (BaseLogger context : loggers.values()) {
                context.println(Log.VERBOSE, tag, value);
            }
        }
    }

    public final void warn(String value) {
        if (level <= Log.WARN) {
            for (BaseLogger context : loggers.values()) {
                context.println(Log.WARN, tag, value);
            }
        }
    }

    /**
     * A key that matches neither known tag adds nothing.
     */
    private static void addLogger(LogTag key) {
        if (loggers.containsKey(key)) {
            return;
        }
        if (LogCatLogger.TAG.equals(key)) {
            loggers.put(key, new LogCatLogger(defaultLevel));
        } else if (CrashlyticsLogger.TAG.equals(key)) {
            loggers.put(key, new CrashlyticsLogger(defaultLevel));
        }
    }

    public final void setLevel(int level) {
        // Values outside DEBUG (3) to ERROR (6) fall back to WARN. For example,
        // setLevel(Log.VERBOSE) passes 2 and stores 5, so verbose, debug and info calls are then
        // dropped.
        if (level > Log.ERROR || level < Log.DEBUG) {
            this.level = Log.WARN;
        } else {
            this.level = level;
        }
    }
}
