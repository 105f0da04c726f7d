/*
 * Renders a tilt sweep of one bitmap through the service's shared view controller into an
 * offscreen GL surface, encodes the captured frames as a GIF in memory, saves it and reports
 * completion to the service. It runs on the service's single worker thread. Its service field is
 * read by ShotglassGifRenderer to reach the controller.
 */
package com.obnebex.v360.services;

import android.graphics.Bitmap;

import com.obnebex.common.util.storage.FileSaver;
import com.obnebex.common.utils.media.gif.GifEncoder;
import com.obnebex.common.utils.media.gl.OffscreenRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

final class ShotglassGifJob implements Runnable {
    final ShotglassSharingService service;
    private String path;
    private Bitmap bitmap;

    ShotglassGifJob(ShotglassSharingService service, String path, Bitmap bitmap) {
        this.service = service;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The encoder gets the stripped image name as its url and reports progress to the
            // service, whose onProgress tags the progress notification with that string.
            GifEncoder encoder = new GifEncoder(this.path, 20);
            encoder.setListener(this.service);
            encoder.setRepeat(0);
            encoder.setFrameDelay(2.0f);
            encoder.setQuality(10);
            encoder.start(outputStream);
            // The offscreen surface is 640 by 480, and ShotglassGifRenderer draws the shared
            // controller into it.
            OffscreenRenderer renderer = new OffscreenRenderer(640, 480);
            renderer.setRenderer(new ShotglassGifRenderer(this));

            // The bitmap is handed to the controller before the first capture, so the first frame
            // already shows the image.
            this.service.renderer.setBitmap(this.bitmap);
            this.service.renderer.updateFrame(0L);

            // The tilt advances by 0.05 from 0 to just under 1, giving about twenty passes. Each
            // capture happens before the tilt is moved, so the last tilt set in the loop is never
            // captured.
            for (float i = 0.0f; i < 1.0f; i = (float) (((double) i) + 0.05d)) {
                encoder.addFrame(renderer.capture());
                this.service.renderer.setTiltPosition(i);
            }
            // The GL surface is released before the encoder finishes writing the stream.
            renderer.release();
            encoder.finish();

            try {
                // The file is written only after finish, when the stream holds the whole GIF;
                // onComplete is reached only if the save succeeds.
                File file = FileSaver.save(this.service, this.path, "/V360/V360 Shared", outputStream.toByteArray(), false);
                this.service.onComplete(path, file.getAbsolutePath());
            } catch (IOException e) {
                // no completion notification if the file could not be saved
            }
        } finally {
            // Runs on success and on any exception, so the bitmap passed in is recycled and must
            // not be used by the caller after the job is queued.
            bitmap.recycle();
        }

    }
}
