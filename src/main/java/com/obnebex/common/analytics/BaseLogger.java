/*
 * Base for log sinks holding a minimum priority fixed at construction, which subclasses read
 * through getLevel to filter output.
 */
package com.obnebex.common.analytics;

public abstract class BaseLogger {

    private int level;

    public BaseLogger(int level) {
        this.level = level;
    }

    protected abstract void println(int priority, String tag, String value);

    public abstract void printError(int priority, String tag, Throwable throwable);

    public final int getLevel() {
        return level;
    }
}
