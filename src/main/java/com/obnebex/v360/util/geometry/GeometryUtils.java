package com.obnebex.v360.util.geometry;

/**
 * Plane geometry for the onboarding lines and circles.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * The point at the given distance from (x1, y1) on the way to (x2, y2), as {x, y}.
     */
    public static float[] pointTowards(float x1, float y1, float x2, float y2, float distance) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0f) {
            return new float[]{x1, y1};
        }
        return new float[]{x1 + dx * distance / length, y1 + dy * distance / length};
    }
}
