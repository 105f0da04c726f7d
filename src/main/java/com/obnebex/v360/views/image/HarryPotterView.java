/*
 * An ImageView that paints its bitmap as a row of copies, each scaled to the view's height, and
 * scrolls them sideways forever through a ScrollAnimation. Work starts in initialize, which runs
 * after each image setter and after each onMeasure, but only once the view has been measured at
 * least once. It rebuilds the tile rectangles and restarts the animation only when the measured
 * width or the bitmap width has changed. The animation then rewrites the package-private segments,
 * reading bitmap and scale, on every frame. onDraw paints the bitmap into each rectangle.
 */
package com.obnebex.v360.views.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnebex.common.analytics.LogManager;

public class HarryPotterView extends ImageView {

    private static final LogManager logger = LogManager.getLogger("HarryPotterView");

    private ScrollAnimation animation;
    private Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int bitmapWidth;
    private int measuredWidth;

    /**
     * Set by the first onMeasure and never cleared, so image setters called before the first
     * measure wait until onMeasure runs initialize.
     */
    private boolean measured;
    /**
     * Package-private so that ScrollAnimation can move the segments each frame using this bitmap
     * and scale.
     */
    Bitmap bitmap;
    Rect[] segments;
    float scale;

    public HarryPotterView(Context context) {
        super(context);
    }

    public HarryPotterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HarryPotterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initialize() {
        if (!measured) {
            logger.debug("Unable to initialize view: not measured");
            return;
        }
        if (getDrawable() == null || isInEditMode())
            return;
        logger.debug("Initializing harry potter view");
        // The drawable must be a BitmapDrawable; any other Drawable set on the view makes this
        // cast throw a ClassCastException.
        bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap == null) {
            logger.debug("Bitmap is null, aborting");
            return;
        }

        // The cached widths keep a repeated onMeasure with unchanged sizes from rebuilding the
        // tiles and restarting the scroll from the start.
        if (measuredWidth != getMeasuredWidth()
                || bitmapWidth != bitmap.getWidth()) {
            measuredWidth = getMeasuredWidth();
            bitmapWidth = bitmap.getWidth();
            // The bitmap is scaled to fill the view's height; for example, a 600 px tall view and
            // a 300 px tall bitmap give a scale of 2.
            scale = (float) getMeasuredHeight() / (float) bitmap.getHeight();
            // The animation works in unscaled bitmap pixels, moving from the bitmap width down to
            // 0 over each 10 second cycle.
            animation = new ScrollAnimation(this, bitmap.getWidth(), 0,
                    10 * 1000);

            // Tile count is the whole ratio of the larger of the view width and scaled tile width
            // to the smaller, plus two, e.g. a 1000 px tile in a 300 px view gives 3 + 2 = 5.
            int scaledWidth = Math.max(1, (int) (bitmap.getWidth() * scale));
            if (scaledWidth > getMeasuredWidth()) {
                segments = new Rect[(scaledWidth / Math.max(1, getMeasuredWidth())) + 2];
            } else {
                segments = new Rect[(getMeasuredWidth() / scaledWidth) + 2];
            }

            // Tile i covers i to i + 1 bitmap widths at the current scale; for example, width 500
            // and scale 2 put tile 1 at 1000 to 2000.
            for (int i = 0; i < segments.length; i++) {
                logger.verbose("Creating segmant " + i + ":"
                        + (bitmap.getWidth() * i));
                segments[i] = new Rect();
                segments[i].left = (int) (bitmap.getWidth() * i * scale);
                segments[i].right = (int) (bitmap.getWidth() * i * scale + (bitmap
                        .getWidth() * scale));
                segments[i].top = 0;
                segments[i].bottom = getMeasuredHeight();
            }
            if (measured) {
                startAnimation(animation);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap stays null until initialize has found one, and in that case segments has not
        // been built either, so drawing must stop here.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
            return;

        for (int i = 0; i < segments.length; i++) {
            canvas.drawBitmap(bitmap, null, segments[i], paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
        initialize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initialize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initialize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initialize();
    }

}
