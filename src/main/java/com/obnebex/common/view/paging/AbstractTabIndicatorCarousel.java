/*
 * Draws page titles for a TitleCarousel in slots a third of the width wide, shifted by the current
 * position and the inherited offset, with a footer line and a centred indicator at the bottom. The
 * height is the text height plus both footer heights and the padding, and each setter redraws the
 * view.
 */
package com.obnebex.common.view.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A carousel of page titles: the current title in the middle with its neighbours beside it, all
 * moving with the drag offset, over a footer line with an indicator under the current title.
 */
public abstract class AbstractTabIndicatorCarousel extends TitleCarousel {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float footerLineHeight;
    private float footerIndicatorHeight;

    public AbstractTabIndicatorCarousel(Context context) {
        this(context, null);
    }

    public AbstractTabIndicatorCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractTabIndicatorCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 16 sp, so the titles follow the user's font scale as well as the density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        footerPaint.setColor(Color.WHITE);
        // 2 dp for the line and 4 dp for the indicator; the setters take pixels.
        footerLineHeight = 2 * density;
        footerIndicatorHeight = 4 * density;
    }

    public abstract int getItemCount();

    protected abstract CharSequence getTabTitle(int position);

    @Override
    public int getPageCount() {
        return getItemCount();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setFooterLineHeight(float height) {
        footerLineHeight = height;
        invalidate();
    }

    public void setFooterIndicatorHeight(float height) {
        footerIndicatorHeight = height;
        invalidate();
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        setPosition(position, smoothScroll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Text height from ascent to descent plus both footer bars, cut to whole pixels, then the
        // padding.
        int wanted = (int) (metrics.descent - metrics.ascent + footerLineHeight + footerIndicatorHeight)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        float slot = width / 3f;
        // ascent is negative, so this baseline puts the top of the tallest glyphs at the top
        // padding.
        float baseline = getPaddingTop() - textPaint.getFontMetrics().ascent;
        int current = getPosition();
        // Only the current title and up to two neighbours on each side are drawn, clamped to valid
        // positions. With offset 0 the outer two are centred half a slot beyond the view's edges
        // and slide in while dragging.
        for (int i = Math.max(0, current - 2); i <= Math.min(count - 1, current + 2); i++) {
            // With width 300, current 3 and offset 0.5, title 3 is centred at 100 and title 4 at
            // 200.
            float x = width / 2f + (i - current - offset) * slot;
            textPaint.setColor(i == current ? Color.WHITE : Color.argb(0x99, 0xFF, 0xFF, 0xFF));
            CharSequence title = getTabTitle(i);
            if (title != null) {
                canvas.drawText(title.toString(), x, baseline, textPaint);
            }
        }
        float bottom = getHeight() - getPaddingBottom();
        if (footerLineHeight > 0) {
            canvas.drawRect(0, bottom - footerLineHeight, width, bottom, footerPaint);
        }
        if (footerIndicatorHeight > 0) {
            float center = width / 2f;
            // The indicator is half a slot wide, centred, and rests on the footer line; it stays
            // put while the titles move.
            canvas.drawRect(center - slot / 4f, bottom - footerLineHeight - footerIndicatorHeight,
                    center + slot / 4f, bottom - footerLineHeight, footerPaint);
        }
    }
}
