/*
 * Draws a horizontal bar with two thumbs whose positions are doubles in [0, 1], mapped linearly
 * across the width inside the padding by valueToX and back by xToValue. Touch down picks a thumb
 * by hit test, and moves and up drag it through moveThumb, which keeps minValue at or below
 * maxValue. A second pointer can take over the drag. Both values are saved and restored in a
 * Bundle alongside the parent's state.
 */
package com.obnebex.v360.views.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Widget that lets users select a minimum and a maximum value, each normalized to the range [0, 1].
 */
public class RangeSeekBar<T extends Number> extends ImageView {

  static {
    Color.argb(0xFF, 0x33, 0xb5, 0xe5);
  }

  private Bitmap thumbImage;
  private Bitmap thumbPressedImage;
  /**
   * Half a thumb bitmap's width: both the hit radius and the horizontal offset used to centre the
   * bitmap.
   */
  private float thumbHalfWidth;
  private float padding;
  private float barHeight;
  private float thumbOffset;
  private double minValue, maxValue;
  /**
   * The thumb being dragged; null when none is held.
   */
  private RangeEnd pressedThumb;
  private float lastTouchX;
  private int activePointerId;
  private boolean dragging;
  private Paint paint = new Paint();

  protected RangeSeekBar() {
    super(null);
  }

  private void requestParentNoIntercept() {
    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
  }

  private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
    // Centres the bitmap on the x position, with its top thumbOffset above mid-height.
    canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbOffset, paint);
  }

  private boolean isThumbHit(float xToCheck, double value) {
    return Math.abs(xToCheck - valueToX(value)) <= thumbHalfWidth;
  }

  private float valueToX(double value) {
    // Example: width 500, padding 50 puts 0.5 at 250.
    return (float) (padding + value * (getWidth() - 2 * padding));
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Bar of height barHeight, centred vertically between the paddings, drawn grey; the same
    // rectangle is then narrowed to the selection and drawn over in the accent colour.
    final RectF rect = new RectF(padding, 0.5f * (getHeight() - barHeight), getWidth() - padding, 0.5f * (getHeight() + barHeight));

    // draw inactive border
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);
    paint.setAntiAlias(true);
    canvas.drawRect(rect, paint);

    // draw seek bar active range
    rect.left = valueToX(minValue);
    rect.right = valueToX(maxValue);

    paint.setColor(Color.argb(0xFF, 0x33, 0xb5, 0xe5));
    canvas.drawRect(rect, paint);

    // draw minimum thumb
    drawThumb(valueToX(minValue), RangeEnd.MIN.equals(pressedThumb), canvas);

    // draw maximum thumb
    drawThumb(valueToX(maxValue), RangeEnd.MAX.equals(pressedThumb), canvas);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width;
    final int height;

    int defaultWidth = 200;
    // Width falls back to 200 and height to the thumb image height when unspecified.
    int defaultHeight = thumbImage.getHeight();

    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      width = defaultWidth;
    } else {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }

    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      height = defaultHeight;
    } else {
      // Under AT_MOST and EXACTLY alike, height is capped at the thumb height.
      height = Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec));
    }

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable parcelable) {
    // The cast expects the Bundle produced by onSaveInstanceState.
    final Bundle bundle = (Bundle) parcelable;
    super.onRestoreInstanceState(bundle.getParcelable("SUPER"));

    minValue = bundle.getDouble("MIN");
    maxValue = bundle.getDouble("MAX");
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    // The parent state goes under "SUPER", with MIN and MAX beside it; restore reads the same
    // keys.
    bundle.putParcelable("SUPER", super.onSaveInstanceState());
    bundle.putDouble("MIN", minValue);
    bundle.putDouble("MAX", maxValue);
    return bundle;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) return false;

    int pointerIndex;

    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Remember where we started
        activePointerId = event.getPointerId(event.getPointerCount() - 1);
        pointerIndex = event.findPointerIndex(activePointerId);
        lastTouchX = event.getX(pointerIndex);

        boolean minHit = isThumbHit(lastTouchX, minValue);
        boolean maxHit = isThumbHit(lastTouchX, maxValue);
        // When the thumbs overlap, a touch in the right half takes MIN and one in the left half
        // takes MAX, so thumbs stacked at 1 can be pulled apart leftward and thumbs stacked at 0
        // rightward.
        if (minHit && maxHit) {
          float w = (float) getWidth();
          pressedThumb = lastTouchX / w > 0.5f ? RangeEnd.MIN : RangeEnd.MAX;
        } else if (minHit) pressedThumb = RangeEnd.MIN;
        else if (maxHit) pressedThumb = RangeEnd.MAX;
        else pressedThumb = null;

        // A miss goes to the default handling and moves no thumb.
        if (pressedThumb == null) return super.onTouchEvent(event);

        setPressed(true);
        invalidate();
        dragging = true;
        moveThumb(event);
        requestParentNoIntercept();
      break;

      case MotionEvent.ACTION_UP:
        if (dragging) {
          moveThumb(event);
          dragging = false;
          setPressed(false);
        } else {
          // Touch up when we never crossed the drag threshold should be counted as a tap.
          dragging = true;
          moveThumb(event);
          dragging = false;
        }

        // Releasing clears the held thumb, so later moves are ignored until the next down.
        pressedThumb = null;
        invalidate();
      break;

      case MotionEvent.ACTION_MOVE:
        if (pressedThumb == null) break;

        if (dragging) {
          moveThumb(event);
        } else {
          final float x = event.getX(event.findPointerIndex(activePointerId));
          final float dx = x - lastTouchX;
          // Any x change from the down point starts dragging and stops the parent taking the
          // gesture.
          if (Math.abs(dx) > 0) {
            setPressed(true);
            invalidate();
            dragging = true;
            moveThumb(event);
            requestParentNoIntercept();
          }
        }
      break;

      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          setPressed(false);
        }
        invalidate();
      break;

      case MotionEvent.ACTION_POINTER_DOWN: {
        // The newly added pointer becomes the active one, and its x becomes the reference point.
        final int index = event.getPointerCount() - 1;
        lastTouchX = event.getX(index);
        activePointerId = event.getPointerId(index);
        invalidate();
      }
      break;
      case MotionEvent.ACTION_POINTER_UP:
        // Index of the pointer going up, read from the action's index bits; if it was the active
        // one, control passes to the other of the first two pointers.
        pointerIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT) & 0xff;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          lastTouchX = event.getX(newPointerIndex);
          activePointerId = event.getPointerId(newPointerIndex);
        }
        invalidate();
      break;
    }
    return true;
  }

  private double xToValue(float x) {
    int width = getWidth();

    // Returns 0 when the width leaves no room between the paddings, instead of dividing by zero or
    // a negative span.
    if (width <= 2 * padding) return 0d;
    else {
      // Example: width 500, padding 50 maps x 250 to 0.5, and x 20 clamps to 0.
      final double value = Math.min(1, Math.max(0, (x - padding) / (width - 2 * padding)));
      return value;
    }
  }

  /**
   * Moves the pressed thumb to the touch point, keeping the range ordered and within [0, 1].
   */
  private final void moveThumb(MotionEvent event) {
    final float x = event.getX(event.findPointerIndex(activePointerId));

    if (RangeEnd.MIN.equals(pressedThumb)) {
      minValue = xToValue(x);
      // The min thumb stops at the max thumb: a touch at 0.7 with maxValue 0.6 leaves minValue at
      // 0.6.
      minValue = Math.max(0, Math.min(1, Math.min(minValue, maxValue)));
      invalidate();
    } else if (RangeEnd.MAX.equals(pressedThumb)) {
      maxValue = xToValue(x);
      // Mirror of the min case: maxValue cannot drop below minValue.
      maxValue = Math.max(0, Math.min(1, Math.max(maxValue, minValue)));
      invalidate();
    }
  }
}
