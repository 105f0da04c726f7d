/*
 * Draws a circular countdown dial on a button: a ring bordered by two thin outer-ring strokes, a
 * filled centre circle, and either an optional drawable or, once a countdown second has begun, a
 * progress arc from the top. A caller feeds elapsed time through setCountdownMillis. On each whole
 * second the button shows that second as text and starts an InterpolatedAnimator, registered with
 * this view as its listener, whose values onAnimationUpdate stores in progress before requesting a
 * redraw. onMeasure centres a square in the view by widening the padding, derives every arc bound
 * and radius from it, and sets up the paints onDraw uses. setTotal and reset restart the sequence
 * by cancelling the animator and clearing the last second.
 */
package com.obnebex.v360.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obnebex.common.view.animation.AnimationListener;
import com.obnebex.common.view.animation.InterpolatedAnimator;
import com.obnebex.v360.AttributeIds;

public class CountdownImageButton extends Button implements AnimationListener {

    private final Paint progressPaint = new Paint();

    private final Paint centerPaint = new Paint();

    private final Paint outerRingPaint = new Paint();

    private final Paint ringPaint = new Paint();

    /**
     * Source and destination rectangles reused by onMeasure to build the drawable's scale matrix.
     */
    private final RectF drawableSrcRect = new RectF();

    private final RectF drawableDstRect = new RectF();

    private InterpolatedAnimator animation;

    private boolean running = false;

    /**
     * Sweep of the progress arc in degrees, written by each animator update and read by onDraw.
     */
    private float progress = 0f;

    private int progressColor = 0xAA000000;

    private int progressWidth = 20;

    private RectF arcBounds = new RectF();

    private int centerColor = 0x00000000;

    private RectF outerArcBounds = new RectF();

    private RectF innerArcBounds = new RectF();

    private int centerRadius = 80;

    private int outerRingColor = 0xAA000000;

    private float outerRingWidth = 0;

    private int viewWidth;

    private int viewHeight;

    private int drawableIntrinsicWidth;

    private int drawableIntrinsicHeight;

    private int dialRadius = 100;

    /**
     * Number of seconds the full circle stands for; 360 / total is the angle per second with
     * integer division, so a total of 7 gives 51 degrees per step.
     */
    private int total = 10;

    private Drawable drawable;

    /**
     * Null when the drawable is drawn at its own size; otherwise points at scaleMatrix.
     */
    private Matrix drawMatrix;

    private int paddingBottom = 0;

    private int paddingLeft = 0;

    private int paddingRight = 0;

    private int paddingTop = 0;

    /**
     * Second last passed to setCountdownMillis; total + 1 serves as a sentinel so the next second
     * in range differs and starts an animation.
     */
    private int lastSecond = 0;

    private int ringColor = 0xAADDDDDD;

    private int ringWidth = 20;

    private final Matrix scaleMatrix = new Matrix();

    public CountdownImageButton(final Context context) {
        super(context);
    }

    public CountdownImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Styling comes from the chipAttrs set; the one-argument constructor skips this and keeps
        // the field defaults.
        readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.chipAttrs));
    }

    public CountdownImageButton(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.chipAttrs));
    }

    public final synchronized int getTotal() {
        return total;
    }

    public final synchronized void setTotal(final int totalSeconds) {
        // Only a changed total restarts the dial, through the sentinel and reset; an unchanged
        // total leaves a running countdown alone.
        if (totalSeconds != total) {
            total = totalSeconds;
            lastSecond = total + 1;
            reset();
            postInvalidate();
        }
    }

    /**
     * The padding getters return the values onMeasure computed, which include half the slack of
     * the longer side, not the view's own padding.
     */
    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public final void setCountdownMillis(final int millis) {
        // Only exact whole seconds act; any other value, such as 2500, is ignored entirely, text
        // included.
        if (millis % 1000 == 0) {
            final int second = millis / 1000;
            // The text never goes below 1, so millis 0 still shows "1".
            setText(String.valueOf(Math.max(1, second)));
            if (second != lastSecond) {
                final int increment = 360 / total;
                // Clamped at 0 because Java's % keeps the sign of a negative dividend: (0 - 1) %
                // 10 is -1.
                final int endSecond = Math.max((second - 1) % total, 0);

                // Stops the previous second's animator before the field is overwritten and the
                // reference to it is lost.
                cancelAnimation();
                // Example with total 10 and millis 5000: second 5, increment 36, endSecond 4, so
                // the animator is built from 360 - 5*36 = 180 to 360 - 6*36 = 144 degrees over
                // 1000 ms; for millis 0 both angles are 0.
                animation =
                        new InterpolatedAnimator(360 - ((total - second) * increment),
                                360 - (((total - endSecond) * increment)), 1000L);
                animation.setListener(this);
                animation.start();
                // running is cleared only by cancelAnimation, so once set it stays true, and the
                // arc keeps replacing the drawable until reset or the next second.
                running = true;
            }
            lastSecond = second;
        }
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void onAnimationUpdate(final float newValue) {
        // Each value is the arc sweep in degrees; postInvalidate lets these updates come from a
        // thread other than the UI thread.
        progress = newValue;
        postInvalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A start angle of 360 equals 0 and a 360 sweep closes the ring; the two outer-ring
        // strokes follow on either side of it.
        canvas.drawArc(arcBounds, 360, 360, false, ringPaint);
        canvas.drawArc(innerArcBounds, 360, 360, false, outerRingPaint);
        canvas.drawArc(outerArcBounds, 360, 360, false, outerRingPaint);
        // The centre's x is half the arc width plus ringWidth plus left padding, which lands on
        // the arc centre when ringWidth equals progressWidth, as with the 20 px defaults.
        canvas.drawCircle(arcBounds.width() / 2f + ringWidth + paddingLeft, arcBounds.height() / 2f
                + ringWidth + paddingTop, centerRadius, centerPaint);
        if (running) {
            // -90 starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(arcBounds, -90, progress, false, progressPaint);
        } else if (drawable != null) {
            // The drawable is optional. It is drawn in the content area, scaled to fit by the
            // matrix onMeasure computed.
            final int saveCount = canvas.save();
            canvas.translate(paddingLeft, paddingTop);
            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        drawableIntrinsicWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        drawableIntrinsicHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        // For a measured 200 x 300 view with no padding, minSize is 200 and ypad 100, so 50 goes
        // above and below and the content becomes a centred 200 x 200 square.
        final int minSize = Math.min(viewWidth, viewHeight);
        final int xpad = viewWidth - minSize;
        final int ypad = viewHeight - minSize;
        paddingTop = super.getPaddingTop() + ypad / 2;
        paddingBottom = super.getPaddingBottom() + ypad / 2;
        paddingLeft = super.getPaddingLeft() + xpad / 2;
        paddingRight = super.getPaddingRight() + xpad / 2;
        // Inset by progressWidth on each side so the stroke, centred on this rectangle's edge,
        // stays in view; in that example with width 20 it is (20, 70, 180, 230).
        arcBounds =
                new RectF(paddingLeft + progressWidth, paddingTop + progressWidth, viewWidth
                        - paddingRight - progressWidth, viewHeight - paddingBottom - progressWidth);
        // outerArcBounds lies inside arcBounds and innerArcBounds outside it, each offset by half
        // the ring stroke plus half the outer-ring stroke, so those strokes touch the ring's two
        // edges.
        outerArcBounds =
                new RectF(arcBounds.left + ringWidth / 2f + outerRingWidth / 2f, arcBounds.top
                        + ringWidth / 2f + outerRingWidth / 2f, arcBounds.right - ringWidth / 2f
                        - outerRingWidth / 2f, arcBounds.bottom - ringWidth / 2f - outerRingWidth / 2f);
        innerArcBounds =
                new RectF(arcBounds.left - ringWidth / 2f - outerRingWidth / 2f, arcBounds.top
                        - ringWidth / 2f - outerRingWidth / 2f, arcBounds.right + ringWidth / 2f
                        + outerRingWidth / 2f, arcBounds.bottom + ringWidth / 2f + outerRingWidth
                        / 2f);
        // Uses the layout params width, not the measured width, so layout params must be set;
        // width 200, right padding 0 and progressWidth 20 give dialRadius 90 and centerRadius 71.
        dialRadius = (getLayoutParams().width - paddingRight - progressWidth) / 2;
        centerRadius = dialRadius - progressWidth + 1;
        if (drawable != null) {
            final int dwidth = drawableIntrinsicWidth;
            final int dheight = drawableIntrinsicHeight;
            final int vwidth = viewWidth - paddingLeft - paddingRight;
            final int vheight = viewHeight - paddingTop - paddingBottom;
            // fits holds when each intrinsic size is negative or equals the content size, and then
            // no matrix is applied.
            final boolean fits =
                    (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);
            // A drawable with a positive intrinsic size keeps it and, if it does not fit, is
            // scaled and centred with its aspect ratio kept; a 48 x 48 icon in a 200 x 200 content
            // area scales by about 4.17.
            if (dwidth > 0 && dheight > 0) {
                drawable.setBounds(0, 0, dwidth, dheight);
                if (fits) {
                    drawMatrix = null;
                } else {
                    drawableSrcRect.set(0, 0, dwidth, dheight);
                    drawableDstRect.set(0, 0, vwidth, vheight);
                    drawMatrix = scaleMatrix;
                    drawMatrix.setRectToRect(drawableSrcRect, drawableDstRect, Matrix.ScaleToFit.CENTER);
                }
            } else {
                // Without a positive intrinsic size the drawable is stretched to fill the content
                // area.
                drawable.setBounds(0, 0, vwidth, vheight);
                drawMatrix = null;
            }
        }
        // The paints are set up on each measure from the colours and widths read from attributes.
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        outerRingPaint.setColor(outerRingColor);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(outerRingWidth);
        invalidate();
    }

    private void readAttributes(final TypedArray attrs) {
        // Each value is read by index into chipAttrs and a missing attribute keeps the field
        // default; widths other than outerRingWidth are truncated to whole pixels.
        progressWidth = (int) attrs.getDimension(5, progressWidth);
        ringWidth = (int) attrs.getDimension(2, ringWidth);
        progressColor = attrs.getColor(0, progressColor);
        ringColor = attrs.getColor(1, ringColor);
        centerColor = attrs.getColor(3, centerColor);
        outerRingColor = attrs.getColor(6, outerRingColor);
        outerRingWidth = attrs.getDimension(7, outerRingWidth);
        drawable = attrs.getDrawable(8);
        // recycle hands the TypedArray back, so it must not be read after this.
        attrs.recycle();
    }

    private void cancelAnimation() {
        if (animation != null) {
            animation.stop();
            running = false;
        }
    }

    /**
     * Returns the dial to its idle look: no progress, no text, and the sentinel last second so the
     * next whole second starts a fresh animation; invalidate requires the UI thread.
     */
    public final void reset() {
        cancelAnimation();
        progress = 0f;
        lastSecond = total + 1;
        setText(null);
        invalidate();
    }
}
