/*
 * Callbacks for offset changes and taps; GestureListener calls onTap on confirmed single taps.
 */
package com.obnebex.v360.views.video;

public interface ViewTouchListener {
    public void onOffsetChanged(float offset);
    public void onTap();
}
