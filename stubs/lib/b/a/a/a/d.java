/*
 * Stand-in for the crash-reporting framework's entry point the app names b.a.a.a.d (no registry
 * serves it): it records that it was started with its kits and logs them; nothing leaves the phone.
 */
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class d {

    private static volatile d started;

    private d() {
    }

    /** Starts the framework with the given kits. */
    public static d a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReporter", "started with " + kit.getClass().getName());
        }
        started = new d();
        return started;
    }

    /** Whether the framework was started. */
    public static boolean e() {
        return started != null;
    }
}
