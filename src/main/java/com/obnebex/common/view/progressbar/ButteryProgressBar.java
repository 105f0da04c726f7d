/*
 * Draws an indeterminate sweep by placing the segment from the drawing time on every frame and
 * asking for the next frame, so it animates without a separate animator while visible; the colour
 * is fixed at construction.
 */
package com.obnebex.common.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Thin indeterminate progress bar: while visible, a segment of a third of the width sweeps across
 * it in the theme's accent colour, once every 1.5 seconds.
 */
public class ButteryProgressBar extends View {
    private static final long SWEEP_MILLIS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButteryProgressBar(Context context) {
        this(context, null);
    }

    public ButteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // The accent is used only if it resolves to a colour int; a reference or other type falls
        // back to the fixed colour.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            paint.setColor(value.data);
        } else {
            paint.setColor(0xFFFFC107);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != VISIBLE) {
            return;
        }
        int width = getWidth();
        float segment = width / 3f;
        float fraction = (getDrawingTime() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
        // Width 300 gives segment 100; at 750 ms, fraction 0.5 and left = -100 + 0.5 × 400 = 100.
        // Left runs from -100 up to 300, so the segment enters and leaves fully off-screen.
        float left = -segment + fraction * (width + segment);
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        // Not reached from the early return, so an invisible bar stops requesting frames.
        postInvalidateOnAnimation();
    }
}
