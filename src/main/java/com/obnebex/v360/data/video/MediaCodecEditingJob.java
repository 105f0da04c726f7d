/*
 * Renders a clip in a fixed order: execute reads the source metadata, then builds the extractor,
 * the surface-input encoder, the EGL context on that encoder's surface, the renderer and the
 * surface-output decoder, and hands them to transcode. transcode pumps samples from extractor to
 * decoder, draws each decoded frame through the renderer into the EGL surface, and moves the
 * encoder's output into the muxer. The EGL handles are shared instance state, set by
 * makeEglCurrent and cleared by releaseEgl. Subclasses change only how codec buffers are fetched.
 */
package com.obnebex.v360.data.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.obnebex.v360.model.dolly.DollyShotModel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Renders the dolly shot of one clip into an MP4 file: the source video is decoded onto the
 * renderer's surface, each frame of the clip range is drawn with the pan angle of its time, and
 * the result is encoded from an EGL window surface into the muxer. Video only. Runs entirely on
 * the calling thread, which owns the GL context.
 */
public class MediaCodecEditingJob extends AbstractVideoEditingJob {

    private static final String OUTPUT_MIME = "video/avc";
    /**
     * Each dequeue call waits at most 10 ms, so the loops poll rather than block.
     */
    private static final int TIMEOUT_USEC = 10000;
    private static final int FRAME_RATE = 30;
    /**
     * 6 Mbit/s at 30 fps; with the key-frame interval of 1 set below, the output has one sync
     * frame per second.
     */
    private static final int BIT_RATE = 6000000;
    /**
     * The EGL_RECORDABLE_ANDROID attribute, which asks for a config whose surfaces a video encoder
     * can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * The "no" values mark EGL as not set up, so releaseEgl can tell whether makeEglCurrent got as
     * far as taking a display.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public MediaCodecEditingJob(RenderListener listener, Context context, DollyShotModel clip) {
        super(context, clip, listener);
    }

    @Override
    public void execute() {
        listener.onStarted();

        // Source size, orientation and length come from the file's metadata.
        MediaMetadataRetriever retriever = createRetriever();
        int sourceWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int sourceHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // Only a rotation of exactly 180 counts; 90 and 270 are treated as upright.
        boolean upsideDown = "180".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The range end is the clip end clamped to the file length: clipEnd 12000 with a duration
        // of 10500 gives end 10500; with no duration the clip end is used as is.
        int end = duration == null ? clipEnd : Math.min(clipEnd, Integer.parseInt(duration));

        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        VideoRenderer renderer = null;
        Surface inputSurface = null;
        try {
            retriever.release();
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            MediaFormat sourceFormat = selectVideoTrack(extractor);
            // Seek works in microseconds and lands on the sync frame at or before the start, so
            // the decoder gets a key frame; with clipStart 2500 and a sync frame at 2.0 s, the
            // frames from 2.0 to 2.5 s are decoded and dropped.
            extractor.seekTo(clipStart * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            // Surface color format means the encoder takes its frames from the input surface, not
            // from input buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be created after configure and before start.
            inputSurface = encoder.createInputSurface();
            // The renderer issues GL calls when it is built, so the context must be current first.
            makeEglCurrent(inputSurface);
            encoder.start();

            renderer = new VideoRenderer(context, outputName, end, enabled, sourceWidth, sourceHeight, upsideDown);
            renderer.setListener(listener);

            decoder = MediaCodec.createDecoderByType(sourceFormat.getString(MediaFormat.KEY_MIME));
            // Giving the decoder the renderer's surface is what lets releaseOutputBuffer(index,
            // true) hand frames to the renderer.
            decoder.configure(sourceFormat, renderer.getSurface(), null, 0);
            decoder.start();

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            transcode(extractor, decoder, encoder, muxer, renderer, end);
        } catch (IOException e) {
            // On failure the cleanup below still runs, but the listener is not told the job
            // finished.
            throw new RuntimeException("Clip could not be rendered: " + e.getMessage(), e);
        } finally {
            // Codecs and muxer go first, then the renderer and EGL; the encoder's input surface is
            // released only after the EGL window surface on it is destroyed.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            if (renderer != null) {
                renderer.release();
            }
            releaseEgl();
            if (inputSurface != null) {
                inputSurface.release();
            }
        }

        // Reached only when rendering and cleanup threw nothing.
        listener.onFinished(outputName, outputPath);
    }

    /**
     * Feeds the decoder, draws each decoded frame of [clipStart, end] ms at its pan angle into the
     * encoder's surface with a time relative to the clip start, and writes the encoded frames.
     * Frames before the range are decoded but not drawn; input stops after the range.
     */
    private void transcode(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder,
                           MediaMuxer muxer, VideoRenderer renderer, int end) {
        // One BufferInfo serves both codecs, so each dequeue overwrites it and its fields are read
        // right after the call that filled them.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long startUs = clipStart * 1000L;
        long endUs = end * 1000L;
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean outputDone = false;
        boolean muxerStarted = false;
        // Stays -1 until the encoder reports its output format.
        int track = -1;

        // The loop ends only when the encoder emits its end-of-stream buffer.
        while (!outputDone) {
            if (!inputDone) {
                // At most one sample is fed per pass, then the outputs are drained.
                int index = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (index >= 0) {
                    int size = extractor.readSampleData(getInputBuffer(decoder, index), 0);
                    long time = extractor.getSampleTime();
                    // Input ends when the extractor has no more samples (size -1) or the sample is
                    // past the range; with end 10500, a sample at 10,533,333 us ends input and is
                    // not queued.
                    if (size < 0 || time > endUs) {
                        decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, time, 0);
                        extractor.advance();
                    }
                }
            }

            // Alternates a full drain of the encoder with one poll of the decoder, until both
            // report nothing ready or the decoder has finished.
            boolean decoderOutputAvailable = !decoderDone;
            boolean encoderOutputAvailable = true;
            while (decoderOutputAvailable || encoderOutputAvailable) {
                int status = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encoderOutputAvailable = false;
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    // The muxer must get its track and be started before any sample is written,
                    // hence the muxerStarted guard below.
                    muxer.start();
                    muxerStarted = true;
                } else if (status >= 0) {
                    ByteBuffer data = getOutputBuffer(encoder, status);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The format change already handed the codec config to the muxer.
                        info.size = 0;
                    }
                    if (info.size != 0 && muxerStarted) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                    }
                    // Set from the flags of this buffer; the outer loop checks it once the inner
                    // loop exits.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(status, false);
                }
                // Encoder output is drained before another frame is drawn, so the encoder's output
                // does not back up.
                if (status != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Drain the encoder before offering it another frame.
                    continue;
                }

                if (!decoderDone) {
                    status = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        decoderOutputAvailable = false;
                    } else if (status >= 0) {
                        long time = info.presentationTimeUs;
                        // Only frames with data inside [startUs, endUs] are drawn; the rest are
                        // released without rendering.
                        boolean render = info.size != 0 && time >= startUs && time <= endUs;
                        decoder.releaseOutputBuffer(status, render);
                        if (render) {
                            renderer.updateFrame();
                            // Key frames are player positions in ms of the source file.
                            renderer.renderFrame(clip, (int) (time / 1000));
                            renderer.draw();
                            // The time in nanoseconds, relative to the clip start: a frame at
                            // 2,533,333 us with startUs 2,500,000 gets 33,333,000 ns, so the
                            // output starts near zero.
                            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, (time - startUs) * 1000);
                            // The swap submits the drawn frame to the encoder with that time.
                            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // End of stream passes from decoder to encoder this way; the encoder
                            // later emits its own end-of-stream buffer, which ends the outer loop.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                            decoderOutputAvailable = false;
                        }
                    }
                }
            }
        }
        // Stopping a muxer that never started throws, which happens when the encoder never
        // reported a format.
        if (muxerStarted) {
            muxer.stop();
        }
    }

    /**
     * The first track whose MIME type starts with video/ is selected and returned; any other track
     * is not read, so no audio reaches the output.
     */
    private static MediaFormat selectVideoTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("No video track in " + extractor);
    }

    /**
     * Uses the API 21 accessor; subclasses override it for older devices.
     */
    protected ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    protected ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffer(index);
    }

    /**
     * An EGL 1.4 window surface on the encoder's input surface, recordable, with a GLES 2 context,
     * made current on this thread.
     */
    private void makeEglCurrent(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // EGL writes its major and minor version into the two slots.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL14");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one matching config is asked for; a count of 0 means none fits.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("Unable to find a recordable RGB888 EGL config");
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The context shares nothing with any other context.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    private void releaseEgl() {
        // Skips the EGL calls when setup never took a display; resetting the handles below makes a
        // second call do nothing.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
