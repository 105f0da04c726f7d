package com.obnebex.v360.views.videoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Paints a rectangle with a solid color or a gradient, picking the colors from the loaded
 * color list by the hue parameter.
 * <p/>
 */
public final class GradientPainter {
    /**
     * Positions (0..1) of the loaded colors along the hue range.
     */
    private static float[] stops;

    /**
     * Initialization of the stops array in a static block.
     */
    static {
        // Seven stops bound six equal segments; colorAt compares stops[i] and stops[i + 1] for i
        // up to 5, so all seven are needed.
        stops = new float[]{0.0F, 0.166667F, 0.3333333F, 0.5F, 0.666667F, 0.8333333F,
                1.0F};
        float[] reversedStops = {1.0F, 0.833333F, 0.666667F, 0.5F, 0.3333333F, 0.166667F,
                0.0F};
    }

    /**
     * Loaded colors; the first color is repeated at the end.
     */
    private int[] colors;

    /**
     * Paint used for gradients.
     */
    private final Paint gradientPaint;
    /**
     * Paint used for solid fills.
     */
    private final Paint solidPaint;

    /**
     * Constructor. Initializes the Paint objects.
     */
    public GradientPainter() {
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Loads the colors of the given resource IDs.
     *
     * @param context the context used to access the resources.
     * @param ids     the color resource IDs.
     */
    public final void loadColors(final Context context, final int... ids) {
        // One extra slot repeats the first color at the end, closing the hue circle. At least one
        // ID is required or the line after the loop throws. colorAt may read up to colors[6], so
        // six IDs are needed to cover every hue.
        colors = new int[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            colors[i] = context.getResources().getColor(ids[i]);
        }
        colors[colors.length - 1] = context.getResources().getColor(ids[0]);
    }

    /**
     * Draws the rectangle with a solid color if both hues are equal, otherwise with a
     * horizontal gradient.
     *
     * @param canvas the Canvas to draw on.
     * @param track  the rectangle to fill.
     * @param start  the hue at the left edge.
     * @param end    the hue at the right edge.
     */
    public final void drawGradient(final Canvas canvas, final RectF track,
                                   final float start, final float end) {
        // Equal hues use a solid fill; otherwise a new LinearGradient is built on every call.
        if (Math.abs(end - start) == 0) {
            solidPaint.setColor(colorAt(start));
            canvas.drawRect(track, solidPaint);
        } else {
            Shader shader = new LinearGradient(track.left, 0, track.right, 0,
                    colorAt(start), colorAt(end), Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            canvas.drawRect(track, gradientPaint);
        }
    }

    /**
     * Returns the color interpolated between the two loaded colors around the given hue.
     *
     * @param hue the hue in degrees.
     * @return the interpolated color.
     */
    private int colorAt(final float hue) {
        int start, end;
        float startWeight, endWeight, intraWeight;

        // Normalizes degrees to 0..1, e.g. hue 90 gives 0.25.
        intraWeight = hue / 360f;

        // If no segment matches (hue below 0, 360 or more, or NaN), both weights stay 0 and the
        // result is fully transparent black.
        start = end = 0;
        startWeight = endWeight = 0;
        for (int i = 0; i < 6; i++) {
            if (stops[i] <= intraWeight && stops[i + 1] > intraWeight) {
                start = colors[i];
                end = colors[i + 1];

                // Rescales the position within its sixth to 0..1: for 0.25, (0.25 - 0.166667) * 6
                // is about 0.5, an even mix of colors[1] and colors[2].
                intraWeight = (intraWeight - stops[i]) * 6;
                startWeight = 1 - intraWeight;
                endWeight = intraWeight;

                break;
            }
        }

        int r, g, b, a;

        // Each channel, alpha included, is blended separately with the same weights.
        r = Math.round((Color.red(start) * startWeight)
                + (Color.red(end) * endWeight));
        g = Math.round((Color.green(start) * startWeight)
                + (Color.green(end) * endWeight));
        b = Math.round((Color.blue(start) * startWeight)
                + (Color.blue(end) * endWeight));
        a = Math.round((Color.alpha(start) * startWeight)
                + (Color.alpha(end) * endWeight));

        return Color.argb(a, r, g, b);
    }
}
