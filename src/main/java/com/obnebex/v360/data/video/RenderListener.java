/*
 * Render callbacks: start, per-frame progress against an end, and finish with the output path.
 */
package com.obnebex.v360.data.video;

public interface RenderListener {
    void onStarted();

    void onProgress(String name, int position, int end);

    void onFinished(String name, final String path);
}
