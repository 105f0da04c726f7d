package com.obnebex.v360.views.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports its scroll offset to a listener and ignores touches
 * while disabled.
 * <p/>
 */
public class Timeline extends HorizontalScrollView {
    /**
     * Constructor.
     *
     * @param context the Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     */
    public Timeline(final Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context the Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    public Timeline(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called when a style
     * is specified in the XML.
     *
     * @param context  the Context the view is running in, through which it can access the current theme,
     *                 resources, etc.
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle the default style to apply to this view.
     */
    public Timeline(final Context context, final AttributeSet attrs,
                    final int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollListener listener;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Disabled timelines consume no touches: returning false stops user scrolling, and the
        // short-circuit keeps the event from reaching HorizontalScrollView at all.
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl,
                                   final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll changes made while disabled, including programmatic ones, are never reported; the
        // listener may be null until setListener is called.
        if (isEnabled() && listener != null) {
            listener.onOffsetChanged(l);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops offset notifications.
     */
    public final void setListener(ScrollListener listener) {
        this.listener = listener;
    }
}
