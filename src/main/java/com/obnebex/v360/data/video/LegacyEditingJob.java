package com.obnebex.v360.data.video;

import android.content.Context;
import android.media.MediaCodec;

import com.obnebex.v360.model.dolly.DollyShotModel;

import java.nio.ByteBuffer;

/**
 * The same editing pipeline for devices before API 21, where codec buffers are only reachable
 * through the buffer arrays.
 */
public class LegacyEditingJob extends MediaCodecEditingJob {

    public LegacyEditingJob(RenderListener listener, Context context, DollyShotModel clip) {
        super(listener, context, clip);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        ByteBuffer buffer = codec.getInputBuffers()[index];
        buffer.clear();
        return buffer;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffers()[index];
    }
}
