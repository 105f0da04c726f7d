/*
 * Stand-in for the crash reporter kit the app names com.b.a.a_2 (no registry serves it). It reports
 * nothing anywhere: every value, message and throwable it is given is written to the log.
 */
package com.b.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "CrashReporter";
    private static a_2 instance;

    /** The kit's core: the log and exception sink. */
    public final Core a = new Core();

    public a_2() {
        instance = this;
    }

    /** The kit handed to the crash reporter's start, or a fresh one when it was never started. */
    public static a_2 d() {
        return instance != null ? instance : new a_2();
    }

    /** Sets a key shown with every later report. */
    public static void a(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    /** Reports a caught exception. */
    public static void a(Throwable throwable) {
        d().a.a(throwable);
    }

    public static final class Core {
        public void a(int priority, String tag, String message) {
            Log.println(priority, TAG, tag + ": " + message);
        }

        public void a(Throwable throwable) {
            Log.e(TAG, "reported", throwable);
        }
    }
}
