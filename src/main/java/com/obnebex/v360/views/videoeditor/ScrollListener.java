/*
 * Callback receiving each new scroll offset as a single int value.
 */
package com.obnebex.v360.views.videoeditor;

public interface ScrollListener {

    void onOffsetChanged(int l);

}
