package com.obnebex.common.util.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Helpers for animated image views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Starts the frame animation the view shows. For a level or state list, the animation is the
     * drawable currently selected in it.
     */
    public static void startAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null && !(drawable instanceof AnimationDrawable)) {
            drawable = drawable.getCurrent();
        }
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
