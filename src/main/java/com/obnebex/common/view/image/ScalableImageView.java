package com.obnebex.common.view.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales its image to fill the height it is given, keeping the aspect ratio, so a wide image ends
 * up wider than the view's parent. The listener is told after each layout that changed the size.
 */
public class ScalableImageView extends ImageView {

    private ScaleListener scaleListener;

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && scaleListener != null) {
            scaleListener.onScaled();
        }
    }
}
