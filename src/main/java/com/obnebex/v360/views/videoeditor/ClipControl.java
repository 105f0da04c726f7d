/*
 * Draws a round dial split into six coloured 60-degree sectors, with only the top 120 degrees left
 * unmasked, and lets the user turn it by dragging around the centre. A drag adds the change in
 * touch bearing to angle, normalizes the result and reports it to the listener. setAngle and
 * setActive redraw the dial from outside. When active, draw works out which sector pieces fall
 * inside the 120-degree window and joins each piece on the circle to a coloured strip along the
 * top of the view. It then paints the dial over them. onMeasure sets the radius and arc bounds
 * that drawing relies on.
 */
package com.obnebex.v360.views.videoeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.AttributeIds;
import com.obnebex.v360.R;

import java.util.ArrayList;
import java.util.List;

public class ClipControl extends View {
  private static final LogManager log = LogManager.getLogger("ClipControl");
  /**
   * Six equal sectors covering 0 to 360 degrees; each index picks the handle and track colours
   * from ResourceIds and fixes the sector's place on the dial.
   */
  private static final TimelineSpan[] segments = new TimelineSpan[] {
    new TimelineSpan(0, 0f, 360 * 1f / 6f),
    new TimelineSpan(1, 360 * 1f / 6f, 360 * 2f / 6f),
    new TimelineSpan(2, 360 * 2f / 6f, 360 * 3f / 6f),
    new TimelineSpan(3, 360 * 3f / 6f, 360 * 4f / 6f),
    new TimelineSpan(4, 360 * 4f / 6f, 360 * 5f / 6f),
    new TimelineSpan(5, 360 * 5f / 6f, 360 * 6f / 6f),
  };

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean active;
  private float angle;
  private RectF arcRect;
  private TimelineChangeListener listener;
  private int radius;
  /**
   * Degrees of dial left unmasked (120 from initDefaults); the same span is spread across the full
   * view width by angleToX.
   */
  private float sweep;
  /**
   * Width of one sector (60), also used as the sweep of each drawn sector arc.
   */
  private float halfSweep;
  private int margin, barWidth;
  /**
   * Touch point of the previous event; each move measures its rotation from here.
   */
  private PointF lastTouch;

  public ClipControl(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initDefaults();
    if (!isInEditMode()) readAttributes(attrs);
  }

  public ClipControl(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) readAttributes(attrs);
    initDefaults();
  }

  public ClipControl(Context context) {
    super(context);
    initDefaults();
  }

  /**
   * Shifts by whole turns into [0, 360], so -30 becomes 330 while 360 itself is left as is.
   */
  private static float normalizeAngle(float a) {
    while (a < 0) a += 360;
    while (a > 360) a -= 360;
    return a;
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // Highlight selected fragments
    if (active) {
      // With sweep 120 this offset makes the window run from angle - 30 to angle + 90, the range
      // angleToX maps onto the width; angle 0 gives left 330 and right 90.
      final float a = -30;

      // Calculate angles for fragment borders
      float left = normalizeAngle(angle - sweep / 2 - a);
      // The modulo turns an exact 360 into 0 on the right edge.
      float right = normalizeAngle(angle + sweep / 2 - a) % 360f;

      // Collect relevant fragments
      List<TimelineSpan> chain = new ArrayList<>();

      int i = 0;
      // Finds the sector holding left, falling back to the last one; for left 330 it stops at
      // sector 5 (300 to 360).
      while (segments[i].start > left || segments[i].end < left) {
        if (i >= 5) break;
        ++i;
      }
      // The first piece is clipped to start at left.
      chain.add(new TimelineSpan(segments[i].index, left, segments[i].end));
      i = i + 1 < 6 ? i + 1 : 0;
      // Adds whole sectors up to the one holding right; the second test lets the walk cover
      // sectors between left and 360 when the window wraps past 0. For angle 0 it adds sector 0 (0
      // to 60) and stops at sector 1.
      while (segments[i].end <= right || segments[i].start > right && segments[i].end <= 360 + right) {
        chain.add(new TimelineSpan(segments[i].index, segments[i].start, segments[i].end));
        i = i + 1 < 6 ? i + 1 : 0;
      }
      // Adds the sector holding right, clipped to end there; for angle 0 that is 60 to 90, so
      // 330-360, 0-60 and 60-90 together make up the 120 degrees.
      if (segments[i].end != right || segments[i].start > right) {
        chain.add(new TimelineSpan(segments[i].index, segments[i].start, right));
      }

      int width = getMeasuredWidth();
      for (TimelineSpan b : chain) {
        // Each piece becomes a band from its two points on the circle up to its x range on a strip
        // barWidth tall at the top, drawn in the handle colour, with the strip itself in the track
        // colour.
        float leftBorder = angleToX(b.start, width);
        float rightBorder = angleToX(b.end, width);
        PointF pointStart = angleToPoint(b.start);
        PointF pointEnd = angleToPoint(b.end);
        Path path = new Path();
        path.moveTo(pointStart.x, pointStart.y);
        path.lineTo(leftBorder, 0 + barWidth);
        path.lineTo(rightBorder, 0 + barWidth);
        path.lineTo(pointEnd.x, pointEnd.y);
        paint.setColor(getContext().getResources().getColor(ResourceIds.handleResIds[b.index]));
        canvas.drawPath(path, paint);
        paint.setColor(getContext().getResources().getColor(ResourceIds.trackResIds[b.index]));
        canvas.drawRect(leftBorder, 0, rightBorder, 0 + barWidth, paint);
      }
    }

    // Draw timeline
    drawArcs(canvas);
  }

  private void drawArcs(Canvas canvas) {
    for (int i = 0; i < 6; ++i) {
      paint.setColor(getResources().getColor(ResourceIds.trackResIds[i]));
      // Canvas arcs run clockwise from the positive x axis, so sector i starts at -120 plus its
      // offset from angle; at angle 0 sector 0 spans 240 to 300.
      canvas.drawArc(arcRect, -120 + (segments[i].start - angle), halfSweep, true, paint);
    }

    // Mask everything but the top third
    paint.setColor(getResources().getColor(R.color.ve_mask_color));
    // Starting at 330 and sweeping 240 degrees, the mask hides everything except 210 to 330, where
    // the window pieces attach.
    canvas.drawArc(arcRect, 360 - halfSweep / 2, halfSweep * 4, true, paint);
  }

  public final float getAngle() {
    return angle;
  }

  public final void setAngle(float angle) {
    this.angle = angle;
    invalidate();
  }

  private PointF angleToPoint(float a) {
    // Reduces to 60 + a - angle; subtracting the cosine and sine from the centre puts a = angle -
    // 30 at 210 degrees on the canvas and a = angle + 90 at 330, the ends of the unmasked arc.
    float r = 90f - sweep / 2 + a - (this.angle - sweep / 2 + 30f);
    float xDelta = (float) (radius * Math.cos(Math.toRadians(r)));
    float yDelta = (float) (radius * Math.sin(Math.toRadians(r)));

    return new PointF(getMeasuredWidth() / 2 - xDelta, getMeasuredHeight() / 2 - yDelta);
  }

  private float angleToX(float a, int width) {
    // Adds or removes a turn to bring the angle into the window, then maps it linearly to
    // 0..width; at angle 0 the window is -30 to 90, so 330 maps to 0 and 60 to three quarters of
    // the width.
    float angleLeft = this.angle - sweep / 2 + 30f;
    float angleRight = this.angle + sweep / 2 + 30f;
    a = a < angleLeft ? a + 360f : a;
    a = a > angleRight ? a - 360f : a;
    return (a - angleLeft) / (sweep) * width;
  }

  private void readAttributes(AttributeSet attrs) {
    // Attribute 0 is the margin between dial and view edge, attribute 1 the strip height (20 if
    // absent).
    TypedArray ta = getContext().obtainStyledAttributes(attrs, AttributeIds.switchAttrs);
    for (int i = 0; i < ta.length(); ++i) {
      int index = ta.getIndex(i);
      switch (index) {
        case 0:
          margin = (int) ta.getDimension(index, 0);
          break;
        case 1:
          barWidth = (int) ta.getDimension(index, 20);
          break;
        default:
          break;
      }
    }
    ta.recycle();
  }

  private void initDefaults() {
    active = true;
    halfSweep = 60;
    sweep = halfSweep * 2;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    // Half the smaller side less the margin, so the dial stays a circle in a non-square view.
    radius = width > height ? height / 2 - margin : width / 2 - margin;

    arcRect = new RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);

    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) return super.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastTouch = new PointF(event.getX(), event.getY());
        // The listener gets onDragStarted on every touch down, and ACTION_UP notifies nothing.
        if (listener != null) listener.onDragStarted();
        break;
      case MotionEvent.ACTION_MOVE:
        // Transform coordinate system to be relative to slider
        final PointF old = lastTouch;
        final PointF zero = new PointF(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        final PointF ptr = new PointF(event.getX(), event.getY());
        // Bearings of the previous and current touch from the view centre, in radians with y
        // growing downward, so a clockwise drag lowers angle.
        float deltaOld = (float) Math.atan2(old.y - zero.y, old.x - zero.x);
        float deltaCur = (float) Math.atan2(ptr.y - zero.y, ptr.x - zero.x);

        // Switch angle by subtracting difference between points
        angle = angle + (float) Math.toDegrees(deltaOld - deltaCur);

        // Normalize angle
        angle = normalizeAngle(angle);
        // A jump across the ±180 bearing seam adds nearly a full turn (179 to -179 gives +358),
        // which normalization folds back to the same place as -2.
        lastTouch = ptr;
        log.verbose("Angle changed: " + angle);
        if (listener != null) listener.onPositionChanged(angle);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:

        break;
      default:
        return super.onTouchEvent(event);
    }

    return true;
  }

  public final void setListener(TimelineChangeListener listener) {
    this.listener = listener;
  }

  public final void setActive(boolean active) {
    this.active = active;
    // postInvalidate queues the redraw on the UI thread, so this may be called off it.
    this.postInvalidate();
  }
}
