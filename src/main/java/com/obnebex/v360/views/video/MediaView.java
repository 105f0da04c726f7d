/*
 * A GLSurfaceView that owns the MediaRenderer and the ShotglassViewController, and passes touch
 * events and view-mode changes to the controller. A layout attribute chooses between a transparent
 * surface drawn on top and the default config chooser. Measurement can force a 16:9 height or, in
 * portrait, a height of 0.8 times the width.
 */
package com.obnebex.v360.views.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obnebex.common.graphics.opengl.egl.EglConfigChooser;
import com.obnebex.v360.AttributeIds;

@SuppressLint("ViewConstructor")
public class MediaView extends GLSurfaceView {
    private MediaRenderer renderer;
    /**
     * MediaRenderer reads this as view.controller from the GL thread.
     */
    ShotglassViewController controller;
    private boolean fixedAspect;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The ES 2 context must be requested before setRenderer, which starts the GL thread.
        this.setEGLContextClientVersion(2);
        renderer = new MediaRenderer(this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.dividerAttrs, 0, 0);
        // Index 0 of AttributeIds.dividerAttrs, defaulting to false, selects the transparent
        // surface.
        boolean useAlpha = a.getBoolean(0, false);
        a.recycle();
        if (useAlpha) {
            this.setZOrderOnTop(true);
            // 8 bits for each of RGBA plus a 16-bit depth buffer, so the surface keeps alpha.
            // setRenderer follows the chooser, as GLSurfaceView requires.
            this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            this.setRenderer(renderer);
            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else {
            this.setEGLConfigChooser(new EglConfigChooser());
            this.setRenderer(renderer);
        }

        controller = new ShotglassViewController(getContext(), useAlpha);
        controller.setDragging(true);
    }

    public final MediaRenderer getRenderer() {
        return renderer;
    }

    public final ShotglassViewController getController() {
        return controller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        if (fixedAspect) {
            // Example: width 1080 gives 1080 / 16 × 9 = 607.5, truncated to 607.
            int h = (int) (((((double) w) / 16.0d) * 9.0d));
            setMeasuredDimension(w, h);
        } else {
            // In portrait, width 1080 gives height 864. Landscape without fixed aspect uses the
            // default measurement.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // scale height based on width
                int h = (int) (((float) w) * 0.8f);
                setMeasuredDimension(w, h);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        return controller.handleTouch(aEvent);
    }

    public final void setFixedAspect(boolean fixedAspect) {
        this.fixedAspect = fixedAspect;
    }

    public final void setViewMode(ViewMode viewMode) {
        // Only Panorama enables tilt; every other mode, including the transparent ones, turns it
        // off.
        if (viewMode == ViewMode.Panorama) {
            controller.setTiltOn();
        } else {
            controller.setTiltOff();
        }
    }
}
