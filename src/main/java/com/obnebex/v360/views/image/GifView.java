/*
 * A WebView subclass that adds no behaviour of its own: each of its three constructors passes its
 * arguments straight to the matching WebView constructor.
 */
package com.obnebex.v360.views.image;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifView extends WebView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
