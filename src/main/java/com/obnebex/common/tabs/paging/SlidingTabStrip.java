/*
 * Lays out tab views in a row and paints beneath them a full-width bottom border, a thicker
 * indicator bar under the first tab, and short vertical dividers between neighboring tabs. The
 * colors come from the theme's foreground and accent attributes at construction, and the
 * foreground is made translucent for the border and dividers. The indicator and divider colors are
 * held in an IndicatorColors instance that onDraw queries by position. All sizes are fixed in
 * density-independent pixels and converted once in the constructor.
 */
package com.obnebex.common.tabs.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout
{

    private final int          indicatorColor;
    private final int          bottomBorderThickness;
    private final Paint        bottomBorderPaint;
    private final int          indicatorThickness;
    private final IndicatorColors colors;
    private final Paint        indicatorPaint;
    private final float        dividerHeightFraction;
    private final Paint        dividerPaint;

    SlidingTabStrip(Context context)
    {
        this(context, null);
    }

    private SlidingTabStrip(Context context, AttributeSet attrs)
    {
        super(context, null);
        // LinearLayout skips onDraw by default; without this line none of the border, indicator or
        // divider painting would happen.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // The resolved data is used directly as a color, so this relies on the theme attribute
        // resolving to a color value.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int colorForeground = outValue.data;

        TypedValue outValue2 = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, outValue2, true);
        final int colorAccent = outValue2.data;

        // Keeps the red, green and blue of the foreground and replaces only its alpha.
        indicatorColor = colorWithAlpha(colorForeground, (byte)0x26);
        colors = new IndicatorColors((byte)0);
        colors.setIndicatorColors(colorAccent);
        colors.setDividerColors(colorWithAlpha(colorForeground, (byte)0x20));

        // A 2 dp border and an 8 dp indicator; at density 3.0 these become 6 and 24 pixels.
        bottomBorderThickness = (int)(2.0F * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(indicatorColor);

        indicatorThickness = (int)(8.0F * density);
        indicatorPaint = new Paint();

        // The dividers span half the strip height.
        dividerHeightFraction = 0.5F;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int)(1 * density));

    }

    private static int colorWithAlpha(int color, byte alpha)
    {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The fraction is clamped to 0 through 1 before scaling; at a height of 100 pixels this
        // gives 50.
        final int dividerHeightPx = (int)(Math.min(Math.max(0f, dividerHeightFraction), 1f) * height);
        final IndicatorColors colors = this.colors;

        if (childCount > 0)
        {
            View selectedTitle = getChildAt(0);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colors.getIndicatorColor(0);

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Drawn after the indicator, so the border covers the indicator's bottom two dp.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Centers each divider vertically; a height of 100 with a 50-pixel divider gives a top of
        // 25.
        int separatorTop = (height - dividerHeightPx) / 2;
        // Stops one short of the last child, so there are childCount - 1 dividers, each at a tab's
        // right edge.
        for (int i = 0; i < childCount - 1; i++)
        {
            View child = getChildAt(i);
            dividerPaint.setColor(colors.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

}
