/*
 * Draws a row or column of page dots for a ViewPager: a ring for each page and a filled dot that
 * marks the current page. setViewPager makes the indicator the pager's page listener. The three
 * page callbacks update currentPage, pageOffset, lastSelectedPage and scrollState, redraw where
 * needed, and then forward the call to the optional outer listener. onDraw reads those fields
 * along with the paints and radius styled in the constructor, and onMeasure sizes the cross axis
 * from the radius. Only the current page survives a save and restore, through SavedState.
 */
package com.obnebex.common.view.paging;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obnebex.v360.AttributeIds;
import com.obnebex.v360.R;

public class CirclePageIndicator
    extends View
  implements ViewPager.OnPageChangeListener
{
    private final Paint pagePaint = new Paint(1);
    private final Paint strokePaint = new Paint(1);
    private final Paint fillPaint = new Paint(1);
    /**
     * A value of 0 lays the dots along the width; any other value lays them down the height, in
     * both onDraw and onMeasure.
     */
    private int orientation;
    private int currentPage;
    /**
     * The page that snap mode draws the fill on; it changes only in onPageSelected and on restore.
     */
    private int lastSelectedPage;
    private int scrollState;
    private float radius;
    private boolean centered;
    private boolean snap;
    private float lastTouchX = -1F;
    private int touchSlop;

    /**
     * How far the pager has moved from currentPage toward the next page, as reported by
     * onPageScrolled; it drives the sliding fill.
     */
    private float pageOffset;
    private int activePointerId = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context)
    {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // In the layout editor the styling is skipped, so the paints keep their defaults and
        // radius stays 0.
        if (isInEditMode())
            return;
        Resources resources = getResources();
        int defaultPageColor = resources.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = resources.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = resources.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = resources.getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = resources.getBoolean(R.bool.default_circle_indicator_snap);
        // Each styled attribute read below falls back to the matching resource default read above
        // when neither the layout nor the style sets it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds.toolbarAttrs, defStyle, 0);
        centered = typedArray.getBoolean(2, defaultCentered);
        orientation = typedArray.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(typedArray.getColor(5, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(typedArray.getColor(8, defaultStrokeColor));
        strokePaint.setStrokeWidth(typedArray.getDimension(3, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(typedArray.getColor(4, defaultFillColor));
        radius = typedArray.getDimension(6, defaultRadius);
        snap = typedArray.getBoolean(7, defaultSnap);
        Drawable drawable = typedArray.getDrawable(1);
        if (drawable != null)
            setBackgroundDrawable(drawable);
        // The TypedArray must be recycled after the last read; by this point every value has been
        // copied into a field or paint.
        typedArray.recycle();
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    /**
     * Takes whatever size the parent passes along the main axis, in every mode, so the dots get
     * the full length offered.
     */
    private int measureWidth(int measureSpec)
    {
        MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return size;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Exact specs are kept as given. Otherwise the size is the dot diameter plus padding plus
        // one pixel: radius 4 with padding 2 and 2 gives 13, which is capped to 10 under AT_MOST
        // 10 and left at 13 when unspecified.
        if (mode != MeasureSpec.EXACTLY)
        {
            int wanted = (int)(2.0F * radius + getPaddingTop() + getPaddingBottom() + 1.0F);
            if (mode == MeasureSpec.AT_MOST)
                size = Math.min(wanted, size);
            else
                size = wanted;
        }
        return size;
    }

    /**
     * Follows the pager's pages; the indicator takes the pager's page listener, so other listeners
     * go through {@link #setOnPageChangeListener}.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        // Redraws so the dots match the new pager's adapter count.
        invalidate();
    }

    /** Receives the pager's page callbacks after the indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    /**
     * One stroked circle per page on the page colour, and a filled circle on the current page,
     * moving with the scroll unless snap is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager, no adapter or an empty adapter, nothing is drawn beyond the background.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        int length = orientation == 0 ? getWidth() : getHeight();
        int startPadding = orientation == 0 ? getPaddingLeft() : getPaddingTop();
        int endPadding = orientation == 0 ? getPaddingRight() : getPaddingBottom();
        // The centre-to-centre gap is three radii, which leaves one diameter of space between
        // neighbouring dots.
        float spacing = radius * 3;
        float shortOffset = (orientation == 0 ? getPaddingTop() : getPaddingLeft()) + radius;
        float longOffset = startPadding + radius;
        // Centering shifts the first dot by half the leftover length. With width 200, padding 10
        // on each side, radius 4 and 5 pages, spacing is 12, the start is 14 and the shift is (180
        // - 60) / 2 = 60, so the centres fall at 74, 86, 98, 110 and 122.
        if (centered) {
            longOffset += ((length - startPadding - endPadding) - count * spacing) / 2.0f;
        }
        // With a stroke, the page-colour disc shrinks by half the stroke width so that the ring
        // drawn at the full radius sits around it; a stroke width of 2 and radius 4 give an inner
        // radius of 3.
        float strokeRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2.0f : radius;
        for (int i = 0; i < count; i++) {
            float along = longOffset + i * spacing;
            float x = orientation == 0 ? along : shortOffset;
            float y = orientation == 0 ? shortOffset : along;
            // A fully transparent page colour skips the disc, and the ring is drawn only when
            // there is a stroke width.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, strokeRadius, pagePaint);
            }
            if (strokeRadius != radius) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }
        // Without snap the fill slides with the scroll: page 1 at offset 0.5 sits 1.5 spacings
        // past the first centre, so 74 + 18 = 92 in the example above. With snap, the fill jumps
        // straight to lastSelectedPage.
        float fillAlong = longOffset + (snap ? lastSelectedPage : currentPage + pageOffset) * spacing;
        canvas.drawCircle(orientation == 0 ? fillAlong : shortOffset, orientation == 0 ? shortOffset : fillAlong, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical layout the specs swap roles, so the width becomes the cross axis that is
        // sized from the radius.
        if (orientation == 0)
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        else
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The fields are updated and the view redrawn before the outer listener is told.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Kept so that onPageSelected can tell an idle pager from one that is still settling.
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Without snap, a selection that arrives mid-scroll is left to onPageScrolled so the fill
        // keeps sliding. With snap, or when the pager is idle (state 0), both page fields jump to
        // the selection at once.
        if ((snap) || (scrollState == 0))
        {
            currentPage = position;
            lastSelectedPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        CirclePageIndicator.SavedState savedState = (CirclePageIndicator.SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        // Both page fields take the saved page, so the fill lands in the same place with or
        // without snap.
        lastSelectedPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // The view's own state is wrapped first, and only currentPage is added to it.
        CirclePageIndicator.SavedState savedState = new CirclePageIndicator.SavedState(parcelable);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Parcelable state that carries the indicator's current page on top of the View's base state.
     */
    static class SavedState extends View.BaseSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public final SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel source) {
            super(source);
            // The page is read after the base state, in the same order that writeToParcel writes
            // it.
            currentPage = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches get View's default handling.
        return super.onTouchEvent(event);
    }
}
