/*
 * Draws one clip's timeline in milliseconds: a nine-patch track, start and end brackets with time
 * labels at minValue and maxValue, and gradient bands for the dolly key-frame pairs from the
 * DollyShotModel it listens to. onMeasure derives pixelsPerUnit from the screen width, maxDuration
 * and scale. It also makes the view wider than the screen, with leftOffset placing value 0 at
 * screen centre. Touch down picks a target: the min bracket, the max bracket or the whole range.
 * Moves and up then pass it to moveMarker, which applies 20 to 60 second span limits and then the
 * 0 and maxDuration bounds.
 */
package com.obnebex.v360.views.videoeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.v360.AttributeIds;
import com.obnebex.v360.R;
import com.obnebex.v360.model.dolly.DollyKeyFrame;
import com.obnebex.v360.model.dolly.DollyShotListener;
import com.obnebex.v360.model.dolly.DollyShotModel;

import java.util.List;

/**
 * Clip view handles graphical representation of single clip: total duration,
 * start and end marks.
 */
public class ClipView extends View implements DollyShotListener {
  private static final LogManager log = LogManager.getLogger("ClipView");
  private final NinePatchDrawable timelineDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_videoeditor_timeline);
  private final Bitmap startBracket = BitmapFactory.decodeResource(getResources(), R.drawable.ic_videoeditor_bracket_start);
  private final Bitmap endBracket = BitmapFactory.decodeResource(getResources(), R.drawable.ic_videoeditor_bracket_end);
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  // Paddings
  private float horizontalPadding, verticalOffset;
  private float textSize;
  private int contentHeight, contentWidth;
  private float timelineThickness;
  // X-coordinate of left edge
  private int leftOffset = -1;
  /**
   * Milliseconds; containsValue treats the selection as [minValue, maxValue), and maxDuration caps
   * maxValue.
   */
  private int minValue, maxValue, maxDuration;
  private DisplayMetrics displayMetrics;
  private boolean interactive;
  /**
   * Milliseconds spread over the usable screen width; 0 keeps the defaults chosen in onMeasure.
   */
  private int scale;
  private int activePointerId;
  private float lastTouchX, dragStartX;
  private boolean dragging;
  /**
   * 0 means nothing held, 1 the min bracket, 2 the max bracket, 3 the whole range.
   */
  private int touchTarget;
  /**
   * Key frames from the model; each consecutive pair can produce one band.
   */
  private List<DollyKeyFrame> segments;
  private GradientPainter drawer;
  private RectF rangeRect;
  private boolean singleMode;
  /**
   * Pixels per millisecond, set only in onMeasure and 0 before it.
   */
  private float pixelsPerUnit;

  public ClipView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Must come before initDefaults, which derives the paint size, padding, heights and range
    // rectangle from the values read here; the one-argument constructor skips it, so those start
    // from 0.
    if (!isInEditMode()) readAttributes(attrs);
    initDefaults();
  }

  public ClipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) readAttributes(attrs);
    initDefaults();
  }

  public ClipView(Context context) {
    super(context);
    initDefaults();
  }

  private void requestParentNoIntercept() {
    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // Draw timeline background
    timelineDrawable.draw(canvas);

    if (singleMode) {
      rangeRect.left = leftOffset + valueToX(minValue);
      rangeRect.right = leftOffset + valueToX(maxValue);
      // Single mode draws one band over the selected range with both gradient angles 0.
      drawer.drawGradient(canvas, rangeRect, 0f, 0f);
    } else {
      // Draw dolly segments between keyframes
      if (segments != null) {
        for (int i = 1; i < segments.size(); ++i) {
          DollyKeyFrame first = segments.get(i - 1);
          DollyKeyFrame second = segments.get(i);
          // Pairs with a locked first frame are not drawn; otherwise only the part inside the
          // selected range is drawn, cut at a bracket when one frame lies outside.
          if (!first.isLocked()) {
            if (!containsValue(first.getTime()) && containsValue(second.getTime())) {
              rangeRect.left = leftOffset + valueToX(minValue);
              rangeRect.right = leftOffset + valueToX(second.getTime());
              drawer.drawGradient(canvas, rangeRect, first.getAngle(), second.getAngle());
            } else if (containsValue(first.getTime()) && !containsValue(second.getTime())) {
              rangeRect.left = leftOffset + valueToX(first.getTime());
              rangeRect.right = leftOffset + valueToX(maxValue);
              drawer.drawGradient(canvas, rangeRect, first.getAngle(), second.getAngle());
            } else if (containsValue(first.getTime()) && containsValue(second.getTime())) {
              // Get X-coordinates from time values
              rangeRect.left = leftOffset + valueToX(first.getTime());
              rangeRect.right = leftOffset + valueToX(second.getTime());
              drawer.drawGradient(canvas, rangeRect, first.getAngle(), second.getAngle());
            }
          } else {
            System.out.println("Found end,skipping");
          }
        }
      }
    }

    // Draw brackets
    drawBracket(valueToX(minValue), canvas, true);
    // Bracket and label x are content positions; the draw helpers add leftOffset.
    drawBracket(valueToX(maxValue), canvas, false);

    if (isEnabled()) {
      // Labels are only drawn while the view is enabled.
      drawLabel(TimeFormatter.formatMillis(minValue), valueToX(minValue), canvas, true);
      drawLabel(TimeFormatter.formatMillis(maxValue), valueToX(maxValue), canvas, false);
    }
  }

  private void drawLabel(String label, float x, Canvas canvas, boolean leftAlign) {
    // The min label ends at its bracket and the max label begins at its bracket; the baseline is
    // textSize, so text sits above the brackets.
    canvas.drawText(label, x - (leftAlign ? paint.measureText(label) : 0) + leftOffset, textSize, paint);
  }

  private void drawBracket(float left, Canvas canvas, boolean start) {
    Bitmap bmp = start ? startBracket : endBracket;
    // Centres the bitmap on x, with its top just below the text row.
    canvas.drawBitmap(bmp,
                      left - bmp.getWidth() * 0.5f + leftOffset, textSize + verticalOffset, paint);
  }

  public final int getMinValue() {
    return minValue;
  }

  public final int getMaxValue() {
    return maxValue;
  }

  private void readAttributes(AttributeSet attrs) {
    // Attributes 0 to 4 are text size (default 20), gap above the brackets, track thickness (15),
    // left offset (-1 lets onMeasure centre value 0) and single mode.
    TypedArray ta = getContext().obtainStyledAttributes(attrs, AttributeIds.sliderAttrs);
    for (int i = 0; i < ta.length(); ++i) {
      int index = ta.getIndex(i);
      switch (index) {
        case 0:
          textSize = ta.getDimension(index, 20);
          break;
        case 1:
          verticalOffset = ta.getDimension(index, 0);
          break;
        case 2:
          timelineThickness = ta.getDimension(index, 15);
          break;
        case 3:
          leftOffset = (int) ta.getDimension(index, -1);
          break;
        case 4:
          singleMode = ta.getBoolean(index, false);
        default:
          break;
      }
    }
    ta.recycle();
  }

  private void initDefaults() {
    paint.setColor(Color.BLACK);
    paint.setTextSize(textSize);
    // Measured after the text size is set, so half of this sample label's width becomes the
    // padding at each end of the value range.
    horizontalPadding = paint.measureText(TimeFormatter.formatLongMillis(360039)) / 2f;
    contentHeight = (int) (endBracket.getHeight() + textSize + verticalOffset);
    maxDuration = 60000;
    minValue = 0;
    maxValue = 60000;
    // The screen width, not the view's own width, drives the scale in onMeasure.
    displayMetrics = new DisplayMetrics();
    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getMetrics(displayMetrics);

    interactive = true;
    drawer = new GradientPainter();
    drawer.loadColors(getContext(), ResourceIds.trackResIds);
    // Range rectangle covers the middle half of the bracket height
    rangeRect = new RectF(0, (float) (textSize + verticalOffset + endBracket.getHeight() * 0.25),
                          0, (float) (textSize + verticalOffset + endBracket.getHeight() * 0.75));
  }

  private boolean isNear(float a, float b) {
    // A touch within one bracket bitmap width of a marker counts as a hit.
    return Math.abs(a - b) <= endBracket.getWidth();
  }

  public final boolean containsValue(int time) {
    return minValue <= time && maxValue > time;
  }

  @Override
  public final void onDollyShotChanged(DollyShotModel model) {
    segments = model.getKeyFrames();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int w = displayMetrics.widthPixels;
    // -1 becomes w / 2 - horizontalPadding, so leftOffset + valueToX(0) lands at screen centre;
    // later passes keep that value.
    leftOffset = (int) (leftOffset == -1 ? w / 2 - horizontalPadding : leftOffset);
    // Example: w 1080, padding 60, maxDuration 30000, scale 0 give 960 / 36000 ≈ 0.0267 px per ms,
    // so the clip takes about 800 px; past 60000 ms the usable width shows 60000 ms.
    pixelsPerUnit = maxDuration > 60000 ? (w - 2 * horizontalPadding) / (scale == 0 ? 60000 : scale) :
                    (w - 2 * horizontalPadding) / (scale == 0 ? maxDuration * 1.2f : scale);
    // Adds padding and leftOffset at both ends, so the end has as much room after it as the start
    // has before it; the example gives 800 + 120 + 960 = 1880.
    contentWidth = (int) (maxDuration * pixelsPerUnit + horizontalPadding * 2 + leftOffset * 2);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Width always covers the whole timeline
    int width = contentWidth;
    int height;

    // Measure Height
    if (heightMode == MeasureSpec.EXACTLY) {
      // Must be this size
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      // Can't be bigger than...
      height = Math.min(contentHeight, heightSize);
    } else {
      // Be whatever you want
      height = contentHeight;
    }

    // MUST CALL THIS
    setMeasuredDimension(width, height);

    // The track is timelineThickness tall, centred on the brackets' mid-height and inset by
    // leftOffset plus half the padding at both ends.
    timelineDrawable.setBounds(
        (int) (horizontalPadding / 2) + leftOffset,
        (int) (textSize + verticalOffset + endBracket.getHeight() / 2 - timelineThickness / 2),
        width - (int) (horizontalPadding / 2) - leftOffset,
        (int) (textSize + verticalOffset + endBracket.getHeight() / 2 + timelineThickness / 2));

    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // disableTouch stops interaction while the view stays enabled and keeps its labels.
    if (!isEnabled() || !interactive) return false;

    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_MOVE: {
        // Moves only act after a down that hit a target.
        if (touchTarget == 0) break;

        final int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex == -1) return true;

        if (dragging) {
          moveMarker(event);
        } else {
          final float dx = event.getX(pointerIndex) - lastTouchX;
          // Any horizontal movement starts a drag and stops the parent taking the gesture.
          if (Math.abs(dx) > 0) {
            setPressed(true);
            invalidate();
            dragging = true;
            moveMarker(event);
            requestParentNoIntercept();
          }
        }

        // Each handled move records its x, so a whole-range drag in moveMarker shifts by the
        // distance since the previous event.
        dragStartX = event.getX(pointerIndex);
        break;
      }

      case MotionEvent.ACTION_DOWN: {
        final int index = event.getPointerCount() - 1;

        // Remember where we started (for dragging)
        activePointerId = event.getPointerId(index);
        final int pointer = event.findPointerIndex(activePointerId);
        lastTouchX = event.getX(pointer);

        boolean minHit = isNear(lastTouchX - leftOffset, valueToX(minValue));
        boolean maxHit = isNear(lastTouchX - leftOffset, valueToX(maxValue));

        // Positions are compared in content coordinates, so leftOffset is taken off the touch x. A
        // touch strictly between the brackets, or near both when they are close, takes the whole
        // range; otherwise nearness picks one bracket.
        if ((lastTouchX - leftOffset > valueToX(minValue)) && (lastTouchX - leftOffset < valueToX(maxValue))) {
          log.info("Touched between markers");
          touchTarget = 3;
        } else if (minHit && maxHit) {
          log.info("Touched between markers");
          touchTarget = 3;
        } else if (minHit) {
          log.info("Touched min marker");
          touchTarget = 1;
        } else if (maxHit) {
          touchTarget = 2;
          log.info("Touched max marker");
        } else {
          touchTarget = 0;
        }

        // A miss goes to View's default handling and leaves the markers alone.
        if (touchTarget == 0) return super.onTouchEvent(event);

        // Remember the drag start
        dragStartX = event.getX(pointer);

        // Draw the pressed state (showing touch)
        setPressed(true);
        invalidate();
        dragging = true;
        moveMarker(event);
        requestParentNoIntercept();
      }
      break;

      case MotionEvent.ACTION_UP: {
        // Up applies the release point through moveMarker once more, then clears the target so
        // later moves do nothing until the next down.
        if (dragging) {
          moveMarker(event);
          dragging = false;
          setPressed(false);
        } else {
          dragging = true;
          moveMarker(event);
          dragging = false;
        }
        dragStartX = -1;
        touchTarget = 0;
        invalidate();
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        if (dragging) {
          dragging = false;
          setPressed(false);
        }
        invalidate();
        break;
      }

      default:
        break;
    }
    return true;
  }

  /**
   * Inverse of valueToX without the padding, truncated toward zero; 100 px at 0.02 px per ms gives
   * 5000.
   */
  private int xToValue(float x) {
    // Callers pass content x with the padding already taken off.
    return (int) (x / pixelsPerUnit);
  }

  public final void disableTouch() {
    interactive = false;
  }

  /**
   * Width and pixelsPerUnit depend on scale, so layout runs again.
   */
  public final void setScale(int time) {
    this.scale = time;
    requestLayout();
  }

  /**
   * The range restarts at 0 and maxValue is trimmed to the new duration before measure recomputes
   * the scale.
   */
  public final void setMaxDuration(int duration) {
    this.maxDuration = duration;
    minValue = 0;
    maxValue = maxValue > this.maxDuration ? this.maxDuration : maxValue;
    requestLayout();
    invalidate();
  }

  private float valueToX(int value) {
    // Content x of a value; drawing adds leftOffset, touch handling subtracts it from event x.
    return value * pixelsPerUnit + horizontalPadding;
  }

  public final float durationToPixels(int duration) {
    return duration * pixelsPerUnit;
  }

  public final int pixelsToDuration(int pixels) {
    return (int) (pixels / pixelsPerUnit);
  }

  private synchronized final void moveMarker(MotionEvent event) {
    final int pointerIndex = event.findPointerIndex(activePointerId);
    if (pointerIndex == -1) return;

    final float x = event.getX(pointerIndex);

    if (1 == touchTarget) {
      // Span limits run before the 0 bound, so that bound wins; with maxValue 60000, a touch
      // mapping to 50000 leaves 10000, and minValue becomes 40000.
      minValue = xToValue(x - leftOffset - horizontalPadding);
      if (maxValue - minValue > 60000) minValue = maxValue - 60000;
      if (maxValue - minValue < 20000) minValue = maxValue - 20000;
      if (minValue < 0) minValue = 0;
      invalidate();
    } else if (2 == touchTarget) {
      // Same order as the min case, with maxDuration as the last bound.
      maxValue = xToValue(x - leftOffset - horizontalPadding);
      if (maxValue - minValue > 60000) maxValue = minValue + 60000;
      if (maxValue - minValue < 20000) maxValue = minValue + 20000;
      if (maxValue > maxDuration) maxValue = maxDuration;
      invalidate();
    } else if (3 == touchTarget) {
      // Shifts both ends by the move distance while keeping the span delta, and does nothing when
      // the end it moves toward is already at 0 or maxDuration.
      final float distance = Math.abs(dragStartX - x);
      int delta = maxValue - minValue;
      float minPtr = valueToX(minValue);
      float maxPtr = valueToX(maxValue);
      if (x < dragStartX) {
        // Move to left if we can
        if (minValue == 0) return;
        // minPtr includes the padding, so it is taken off before converting; with minValue 10000,
        // 0.02 px per ms and padding 60, minPtr is 260 and a 40 px move left gives 8000.
        minValue = xToValue(minPtr - distance - horizontalPadding);
        if (minValue < 0) minValue = 0;
        maxValue = minValue + delta;
        invalidate();
      } else {
        // Move to the right
        if (maxValue == maxDuration) return;
        maxValue = xToValue(maxPtr + distance - horizontalPadding);
        if (maxValue > maxDuration) maxValue = maxDuration;
        minValue = maxValue - delta;
        invalidate();
      }
    }
  }
}
