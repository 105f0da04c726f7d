package com.obnebex.common.utils.media.gif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Animated GIF writer for bitmaps, handing the encoding on to com.squareup.gifencoder. The GIF's
 * size is taken from the first frame; every frame is reported to the listener as "n of total".
 */
public final class GifEncoder {
    private final String id;
    private final int totalFrames;
    private EncodeListener listener;
    private int repeat;
    private long frameDelayMillis;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int framesAdded;

    public GifEncoder(String id, int totalFrames) {
        this.id = id;
        this.totalFrames = totalFrames;
    }

    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /** Number of loops; 0 repeats forever. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Frames per second: 2.0 shows each frame for half a second. */
    public void setFrameDelay(float framesPerSecond) {
        this.frameDelayMillis = Math.round(1000f / framesPerSecond);
    }

    /** The served encoder picks its own colour quantizer and has no quality setting. */
    public void setQuality(int quality) {
    }

    public boolean start(OutputStream out) {
        this.out = out;
        return out != null;
    }

    /** Returns false when the frame could not be written. */
    public boolean addFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            if (encoder == null) {
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
            }
            encoder.addImage(pixels, width, new ImageOptions().setDelay(frameDelayMillis, TimeUnit.MILLISECONDS));
        } catch (IOException e) {
            return false;
        }
        framesAdded++;
        if (listener != null) {
            listener.onProgress(id, framesAdded, totalFrames);
        }
        return true;
    }

    public boolean finish() {
        if (encoder == null) {
            return false;
        }
        try {
            encoder.finishEncoding();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
