package com.obnebex.common.view.image;

/**
 * Told by ScalableImageView once its image has been scaled to the view's height.
 */
public interface ScaleListener {
    void onScaled();
}
