/*
 * Static checks on the context's current configuration and package manager, plus a view's
 * rectangle in its window; the tablet test backs three public names.
 */
package com.obnebex.common.util.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

/**
 * Queries about the device's screen, sensors and view positions.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True on large and extra-large screens, which get the tablet layouts. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout; LARGE and XLARGE are the two highest
        // size values, so >= takes both.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        // Same test as isTablet, as is isOverlayLayout.
        return isTablet(context);
    }

    public static boolean isOverlayLayout(Context context) {
        return isTablet(context);
    }

    public static boolean hasGyroscope(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /** The view's rectangle in window coordinates. */
    public static Rect getViewBounds(View view) {
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        // e.g. a 100x50 view at window position (10, 20) gives Rect(10, 20, 110, 70).
        return new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }
}
