/*
 * Draws a ring, two outer-ring strokes and a centre circle on a toggle button, and while it is
 * checked adds a progress arc from the top whose sweep counts down toward zero. updateProgress
 * takes the current second and starts a ProgressAnimation, which writes sweepAngle on each frame
 * and posts a redraw; the linear run lasts for the seconds left until total. The button listens to
 * its own checked changes, zeroing the sweep on uncheck and forwarding each change to a caller
 * listener held in checkedListener. The redraws updateProgress requests go through a RedrawHandler
 * that holds the button weakly.
 */
package com.obnebex.v360.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obnebex.v360.AttributeIds;

public class ProgressWheelToggleButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {

    /**
     * One per instance. Every constructor creates it tied to the newly built button.
     */
    private Handler redrawHandler;

    /**
     * Last second given to updateProgress; -1 means none, and it is also what each checked change
     * records.
     */
    int currentSeconds = -1;

    /**
     * Sweep of the progress arc in degrees, package-visible so ProgressAnimation can write it on
     * each frame.
     */
    float sweepAngle = 0;

    private int progressColor = 0xAA000000;

    private int minSize = 60;

    private Paint progressPaint = new Paint();

    private int progressWidth = 20;

    private RectF arcBounds = new RectF();

    private int centerColor = 0x00000000;

    private RectF outerArcBounds = new RectF();

    private RectF innerArcBounds = new RectF();

    private Paint centerPaint = new Paint();

    private int radius = 80;

    private int outerRingColor = 0xAA000000;

    private Paint outerRingPaint = new Paint();

    private float outerRingWidth = 0;

    private int startDelay = 0;

    private int maxSeconds = 100;

    private int total = 10;

    private int paddingBottom = 0;

    private int paddingLeft = 0;

    private int paddingRight = 0;

    private int paddingTop = 0;

    private int ringColor = 0xAADDDDDD;

    private Paint ringPaint = new Paint();

    private int ringWidth = 20;

    private int ringInset = 2;

    private int viewWidth;

    private int viewHeight;

    private OnCheckedChangeListener checkedListener;

    boolean pending = false;

    /**
     * Flipped by updateProgress: a call that passes its test while this is false sets it and may
     * start an animation, and one that passes while it is true only clears it.
     */
    private boolean animating;

    public ProgressWheelToggleButton(final Context context) {
        super(context);
        // super is needed because this class's override only stores a caller listener; passing
        // this to it would make each change forward to itself without end.
        super.setOnCheckedChangeListener(this);
        redrawHandler = new RedrawHandler(this, this);
    }

    public ProgressWheelToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.tabAttrs));
        redrawHandler = new RedrawHandler(this, this);
        super.setOnCheckedChangeListener(this);
    }

    public ProgressWheelToggleButton(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.tabAttrs));
        redrawHandler = new RedrawHandler(this, this);
        super.setOnCheckedChangeListener(this);
    }

    public final synchronized int getTotal() {
        return total;
    }

    /**
     * Replays the kept second under the new total: the second is clamped to total, and
     * currentSeconds and animating are cleared so updateProgress passes its test; for total 5 and
     * second 3 the arc restarts at 360 - 3*72 = 144 degrees and runs 2000 ms.
     */
    public final synchronized void setTotal(final int totalSeconds) {
        total = totalSeconds;
        clearAnimation();
        if (currentSeconds > total) {
            currentSeconds = total;
        }
        final int seconds = currentSeconds;
        currentSeconds = -1;
        animating = false;
        updateProgress(seconds);
        postInvalidate();
    }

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

    /**
     * The caller's listener, if one is set, is told of each change.
     */
    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        // Records -1 and queues a redraw; on uncheck the animation is dropped and the sweep is
        // zeroed, so a later check starts from an empty arc.
        updateProgress(-1);
        if (checked == false) {
            clearAnimation();
            sweepAngle = 0f;
        }
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(button, checked);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, 360, 360, false, ringPaint);
        canvas.drawArc(innerArcBounds, 360, 360, false, outerRingPaint);
        canvas.drawArc(outerArcBounds, 360, 360, false, outerRingPaint);
        canvas.drawCircle(arcBounds.width() / 2f + ringWidth + paddingLeft, arcBounds.height() / 2f
                + ringWidth + paddingTop, radius, centerPaint);
        // The arc shows only while checked; the ring and centre are drawn in both states.
        if (isChecked()) {
            canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Half the slack of the longer side is added to each of its two paddings, so the dial is
        // drawn in a centred square.
        final int minSize = Math.min(viewWidth, viewHeight);
        final int xpad = viewWidth - minSize;
        final int ypad = viewHeight - minSize;
        paddingTop = super.getPaddingTop() + ypad / 2;
        paddingBottom = super.getPaddingBottom() + ypad / 2;
        paddingLeft = super.getPaddingLeft() + xpad / 2;
        paddingRight = super.getPaddingRight() + xpad / 2;
        arcBounds =
                new RectF(paddingLeft + progressWidth, paddingTop + progressWidth, viewWidth
                        - paddingRight - progressWidth, viewHeight - paddingBottom - progressWidth);
        outerArcBounds =
                new RectF(arcBounds.left + ringWidth / 2f + outerRingWidth / 2f, arcBounds.top
                        + ringWidth / 2f + outerRingWidth / 2f, arcBounds.right - ringWidth / 2f
                        - outerRingWidth / 2f, arcBounds.bottom - ringWidth / 2f - outerRingWidth / 2f);
        innerArcBounds =
                new RectF(arcBounds.left - ringWidth / 2f - outerRingWidth / 2f, arcBounds.top
                        - ringWidth / 2f - outerRingWidth / 2f, arcBounds.right + ringWidth / 2f
                        + outerRingWidth / 2f, arcBounds.bottom + ringWidth / 2f + outerRingWidth
                        / 2f);
        // maxSeconds is overwritten here with a radius from the layout params width; width 200,
        // right padding 0 and progressWidth 20 give 90, and radius 71.
        maxSeconds = (getLayoutParams().width - paddingRight - progressWidth) / 2;
        radius = maxSeconds - progressWidth + 1;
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

    /**
     * Values are read by index into tabAttrs, and defaults are kept for missing ones; a negative
     * startDelay is raised to 0.
     */
    private void readAttributes(final TypedArray attrs) {
        progressWidth = (int) attrs.getDimension(10, progressWidth);
        ringWidth = (int) attrs.getDimension(5, ringWidth);
        ringInset = (int) attrs.getDimension(6, ringInset);
        startDelay = attrs.getInteger(7, startDelay);
        if (startDelay < 0) {
            startDelay = 0;
        }
        progressColor = attrs.getColor(3, progressColor);
        minSize = (int) attrs.getDimension(11, minSize);
        ringColor = attrs.getColor(4, ringColor);
        centerColor = attrs.getColor(8, centerColor);
        outerRingColor = attrs.getColor(12, outerRingColor);
        outerRingWidth = attrs.getDimension(13, outerRingWidth);
        attrs.recycle();
    }

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public final synchronized void updateProgress(final int seconds) {
        // && binds tighter than ||, so the test passes when the second changed and no animation
        // has started, or whenever seconds is a multiple of total.
        if (seconds != currentSeconds && (getAnimation() == null || !getAnimation().hasStarted())
                || seconds % total == 0) {
            if (!animating) {
                animating = true;
                // A seconds value of -1, as passed on checked changes, flips the flag without
                // starting anything.
                if (seconds != -1) {
                    // Clearing any earlier animation leaves the new one as the only writer of
                    // sweepAngle.
                    clearAnimation();
                    // Example with total 10 and seconds 4: increment 36, so the arc starts at 360
                    // - 144 = 216 degrees and runs linearly toward 0 over (10 - 4) * 1000 = 6000
                    // ms.
                    final int increment = 360 / total;
                    final ProgressAnimation anim =
                            new ProgressAnimation(this, 360 - (increment * seconds), 0,
                                    (total - seconds) * 1000);
                    anim.setInterpolator(new LinearInterpolator());
                    startAnimation(anim);
                }
            } else {
                animating = false;
            }
        } else {
            animating = false;
        }
        pending = false;
        currentSeconds = seconds;
        // Always records the second and queues a redraw through this button's handler.
        redrawHandler.sendEmptyMessage(0);
    }

}
