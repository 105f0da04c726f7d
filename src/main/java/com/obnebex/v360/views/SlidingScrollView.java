package com.obnebex.v360.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * This view provides a convenience method for translating along its Y axis by a fraction of its
 * height.
 */
public class SlidingScrollView extends ScrollView {

    /** The translation, as a fraction of the view's height. */
    float translationFraction = 0f;

    /** A listener used to defer the translation of this view until it has been laid out. */
    ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Creates a new sliding scroll view.
     * 
     * @param context the Context the view is running in, through which it can access the current
     *            theme, resources, etc
     */
    public SlidingScrollView(final Context context) {
        super(context);
    }

    /**
     * Creates a new sliding scroll view.
     * 
     * @param context the Context the view is running in, through which it can access the current
     *            theme, resources, etc
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public SlidingScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new sliding scroll view.
     * 
     * @param context the Context the view is running in, through which it can access the current
     *            theme, resources, etc
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style
     *            resource that supplies default values for the view. Can be 0 to not look for
     *            defaults.
     */
    public SlidingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Translates by a fraction of the height, so height 400 and fraction -0.5 give translationY
     * -200. Before layout the height is 0, so the move is deferred.
     */
    public void setYFraction(final float fraction) {
        translationFraction = fraction;

        if (getHeight() == 0) {
            // Only one listener is registered however often this is called. It applies whichever
            // fraction was stored last.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Remove first so the listener runs once. Returning true lets this draw
                        // pass go ahead with the new translation.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setYFraction(translationFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationY(getHeight() * fraction);
        }
    }
}
