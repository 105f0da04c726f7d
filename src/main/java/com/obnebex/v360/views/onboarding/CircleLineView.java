/*
 * Draws one stroked line between two other views, treating each view's bounds as a circle, and
 * draws nothing while those bounds overlap. setFromView must be called before setToView, which
 * throws otherwise and computes the points right away. onDraw also recomputes them on every draw
 * from the views' current bounds. In straight mode, each end of the line is moved back from a
 * view's centre by half that view's height, using GeometryUtils.pointTowards. configureArc
 * switches to an aim point beside the target, and the end of the line becomes where the line meets
 * the target's circle. The view takes its height from its parent's current height.
 */
package com.obnebex.v360.views.onboarding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.v360.R;
import com.obnebex.v360.util.geometry.GeometryUtils;
import com.obnebex.v360.util.geometry.PointD;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CircleLineView extends View {

    private Paint paint;
    private Path path;
    private View fromView;
    private View toView;

    private boolean curved;
    private boolean exitRight;

    /**
     * Written by computePoints and read by onDraw. An end point that finds no circle intersection
     * keeps its previous value.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * True when the two views' bounds overlap; onDraw then skips the line.
     */
    private boolean intersecting;

    public CircleLineView(Context context) {
        this(context, null);
    }

    public CircleLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(android.R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.circle_stroke));
        getContext().getResources().getDimension(R.dimen.line_padding);
        path = new Path();
    }

    private void computePoints() {
        Rect boundsFrom = DeviceUtils.getViewBounds(fromView);
        Rect boundsTo = DeviceUtils.getViewBounds(toView);

        intersecting = Rect.intersects(boundsFrom, boundsTo);
        float fromX = boundsFrom.centerX();
        float fromY = boundsFrom.centerY();
        float toX = boundsTo.centerX();
        float toY = boundsTo.centerY();

        if (curved) {
            // A quarter of the target's width sets how far sideways the aim point sits; for
            // example, a width of 80 puts it 20 px to the right when exitRight is set, otherwise
            // 20 px to the left.
            float spread = boundsTo.width() / 4.0f;
            float centerX = exitRight ? toX + spread : toX - spread;
            float centerY = toY;
            float[] points = GeometryUtils.pointTowards(fromX, fromY, centerX, centerY, boundsFrom.height() / 2);
            startX = points[0];
            startY = points[1];

            PointD circleCenter = new PointD(fromX, fromY);
            PointD exit = new PointD(centerX, centerY);
            PointD center = new PointD(boundsTo.centerX(), boundsTo.centerY());
            // The division runs in int before widening, so an odd height such as 81 gives a radius
            // of 40.
            double r = boundsTo.height() / 2;

            // intersections of the line through both points with the target circle
            List<PointD> list;
            // Points on the line are circleCenter minus t times d1. Putting that into the circle
            // equation and dividing by the squared length of d1 gives t² + 2bt + c = 0, so t = -b
            // ± √(b² - c).
            double d1x = exit.x - circleCenter.x;
            double d1y = exit.y - circleCenter.y;
            double d2x = center.x - circleCenter.x;
            double d2y = center.y - circleCenter.y;

            double dr = d1x * d1x + d1y * d1y;
            double b = (d1x * d2x + d1y * d2y) / dr;
            double c = (d2x * d2x + d2y * d2y - r * r) / dr;
            double discriminat = b * b - c;

            // A negative discriminant means the line misses the target circle, and endX and endY
            // keep their old values.
            if (discriminat < 0) {
                list = Collections.emptyList();
            } else {
                double sqrt = Math.sqrt(discriminat);
                double t1 = -b + sqrt;
                double t2 = -b - sqrt;
                // t1 is the larger root, so p1 is the crossing nearer the source. For example, a
                // source at (0,0), a target centre at (100,0), r = 20 and an exit point at (120,0)
                // give t1 = -2/3 and p1 = (80,0).
                PointD p1 = new PointD(circleCenter.x - d1x * t1, circleCenter.y
                        - t1 * d1y);
                if (discriminat == 0) {
                    list = Collections.singletonList(p1);
                } else {

                    list = Arrays.asList(p1, new PointD(circleCenter.x - d1x
                            * t2, circleCenter.y - d1y * t2));
                }
            }
            if (!list.isEmpty()) {
                endX = (float) list.get(0).x;
                endY = (float) list.get(0).y;
            }

        } else {
            float[] points = GeometryUtils.pointTowards(fromX, fromY, toX, toY, boundsFrom.height() / 2);
            startX = points[0];
            startY = points[1];
            points = GeometryUtils.pointTowards(toX, toY, fromX, fromY, boundsTo.height() / 2.0f);
            endX = points[0];
            endY = points[1];
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fromView == null || toView == null)
            return;
        computePoints();

        // Clears the whole canvas first, so the previous line vanishes even when nothing new is
        // drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!intersecting) {
            path.reset();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses the parent's height from its last layout, so the parent must be a View and it reads
        // 0 before the parent's first layout.
        int height = ((View) getParent()).getHeight();
        setMeasuredDimension(width, height);
    }

    public final void setFromView(View view) {
        this.fromView = view;
    }

    /**
     * toView is stored before the check, so a failed call still leaves it set.
     */
    public final void setToView(View view) {
        this.toView = view;
        if (fromView == null) {
            throw new IllegalStateException("Set first view first");
        }
        computePoints();
    }

    /**
     * Only this method sets curved, and it sets it to true. The exitTop argument is not read.
     */
    public final void configureArc(boolean exitTop, boolean exitRight) {
        this.curved = true;
        this.exitRight = exitRight;
    }


}
