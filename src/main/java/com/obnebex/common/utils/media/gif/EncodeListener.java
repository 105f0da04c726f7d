package com.obnebex.common.utils.media.gif;

/**
 * Told after each frame that a {@link GifEncoder} has added.
 */
public interface EncodeListener {
    void onProgress(String id, int current, int total);
}
