/*
 * Draws page dots for a TitleCarousel. The page count comes from getItemCount, a selected page
 * moves the position with animation, and the height fits one row of dots. onDraw paints a dim dot
 * per page, then one filled dot at the position shifted by the inherited offset.
 */
package com.obnebex.common.view.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A carousel shown as a row of dots, one per page, with the current page's dot filled; the
 * filled dot moves with the drag offset.
 */
public abstract class AbstractCircleIndicatorCarousel extends TitleCarousel {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public AbstractCircleIndicatorCarousel(Context context) {
        this(context, null);
    }

    public AbstractCircleIndicatorCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractCircleIndicatorCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp, so at density 2 the radius is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        fillPaint.setColor(Color.WHITE);
    }

    public abstract int getItemCount();

    @Override
    public int getPageCount() {
        return getItemCount();
    }

    @Override
    public void onPageSelected(int position) {
        setPosition(position, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One dot's diameter plus the vertical padding and 1 px; the width is whatever the parent
        // offers.
        int wanted = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        // Centres are 3 radii apart. With width 400, five dots and radius 8, the spacing is 24 and
        // the first centre sits at (400 - 96) / 2 = 152.
        float spacing = 3 * radius;
        float left = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, y, radius, pagePaint);
        }
        // An offset between whole numbers puts the filled dot between two page dots.
        canvas.drawCircle(left + (getPosition() + offset) * spacing, y, radius, fillPaint);
    }
}
