/*
 * Draws a dashed white line from the center of a start view toward the center of an end view,
 * stopping short of the end view by half its height. Positions are taken relative to the top of
 * the window's content view plus the scroll offset of an optional ScrollView. setStartView, and
 * setScrollView if used, must come before connectToView, which computes and stores the end points.
 * onDraw only strokes those stored points and draws nothing until both views are set.
 */
package com.obnebex.v360.views.connection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.obnebex.v360.R;

public class LineConnectionView extends View {
	
	private View startView;
	private View endView;
	
	private float lineStartX;
	private float lineStartY;
	
	private float edgeX;
	private float edgeY;
	
	float lineEndX;
	float lineEndY;
	
	private Path linePath;
	private Paint linePaint;
	private ScrollView scrollView;
	
	public LineConnectionView(Context context) {
		this(context, null);
	}
	
	public LineConnectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LineConnectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		float onLength = context.getResources().getDimension(R.dimen.device_list_stroke_on);
		float offLength = context.getResources().getDimension(R.dimen.device_list_stroke_off);
		
		linePaint = new Paint();
		linePaint.setColor(context.getResources().getColor(
				android.R.color.white));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(
				context.getResources().getDimension(R.dimen.device_list_stroke));
		// Dash and gap lengths come from dimension resources; phase 0 starts each line with a
		// dash.
		linePaint.setPathEffect(new DashPathEffect(new float[]{onLength,offLength}, 0));
		linePath = new Path();
	}
	
	private static float[] getPointAlongLine(float x1, float y1, float x2, float y2, float length)
	{
		// Returns the point length units from (x1, y1) toward (x2, y2): for (0, 0) to (30, 40) and
		// length 10, the unit vector is (0.6, 0.8), giving (6, 8).
		float dx = x2 - x1;
		float dy = y2 - y1;
		
		float vlen = (float)Math.sqrt(dx * dx + dy * dy);
		float v[] = new float[] {dx / vlen, dy / vlen};
		return new float[] { x1 + v[0] * length, y1 + v[1] * length };
	}
	
	private Rect getViewBounds(View v) {
		int[] pos = new int[2];
		v.getLocationInWindow(pos);
		Rect r = new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
		v.getRootView().findViewById(android.R.id.content).getLocationInWindow(pos);
		// Only y is shifted: a view at window y 300, with the content view top at 80 and a scroll
		// of 50, gets a top of 270.
		r.offset(0, -pos[1] + (scrollView != null ? scrollView.getScrollY() : 0));
		return r;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (startView == null || endView == null) {
			return;
		}
		
		linePath.reset();
		linePath.moveTo(lineStartX, lineStartY);
        linePath.lineTo(lineEndX, lineEndY);
        canvas.drawPath(linePath, linePaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows the parent's current height and ignores the height spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				((View) getParent()).getHeight());
	}
	
	public final void setStartView(View startView) {
		this.startView = startView;
	}
	
	public final void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	public final void connectToView(View endView) {
		this.endView = endView;
		// endView is stored before this check, so it stays set even when the call throws.
		if (startView == null) {
			throw new IllegalStateException("Set first view first");
		}
		
		Rect startViewRec = getViewBounds(startView);
		Rect endViewRec = getViewBounds(this.endView);
		
		float startX = startViewRec.centerX();
		float startY = startViewRec.centerY();
		
		float endX = endViewRec.centerX();
		float endY = endViewRec.centerY();
		
		// Stepping half the end view's height from its center toward the start stops the line
		// short of that view: end center (100, 200), start center (100, 0) and height 40 give
		// (100, 180).
		float[] edge = getPointAlongLine(endX, endY, startX, startY, this.endView.getHeight()/ 2);
		
		lineStartX = startX;
		lineStartY = startY;
		
		edgeX = edge[0];
		edgeY = edge[1];
		
		lineEndX = edgeX;
		lineEndY = edgeY;
	}
}
