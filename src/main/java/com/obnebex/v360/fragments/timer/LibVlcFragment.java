/*
 * Plays media through LibVLC on top of the base fragment's state machine. loadMedia releases any
 * earlier session, gets a LibVLC instance, attaches a Surface made from the renderer's texture and
 * registers the event handler. play opens mediaPath as a URI, and pause stops position polling
 * before pausing. releaseResources undoes the load and runs before each load, on stop and after a
 * native crash. Between startPositionUpdates and stopPositionUpdates, an ElapsedTicker runs every
 * 500 ms on its own executor.
 */
package com.obnebex.v360.fragments.timer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.views.video.ViewMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

public final class LibVlcFragment extends BaseMediaFragment<LibVLC> implements IVideoPlayer, LibVLC.OnNativeCrashListener {
    private static final LogManager log = LogManager.getLogger("StreamingFragment");

    public static LibVlcFragment newInstance(ViewMode type) {
        LibVlcFragment fragment = new LibVlcFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private LibVLC libVlc;

    ProgressHandler vlcHelper;
    private ElapsedTicker positionTask;

    private ScheduledExecutorService positionExecutor;

    private Handler handler = new VlcEventHandler(this);

    private Surface surface;

    @Override
    public int configureSurface(Surface surface, int width, int height, int arg3) {
        return 1;
    }

    @Override
    public void eventHardwareAccelerationError() {
        if (listener != null) {
            listener.onError(-2);
        }
    }

    public int getPosition() {
        // Returns 0 until the first load creates the LibVLC instance.
        return libVlc == null ? 0 : (int) libVlc.getPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vlcHelper = new ProgressHandler(this);
    }

    @Override
    protected void stopPlayback() {
        super.stopPlayback();

        // shutdownNow also interrupts a poll in progress; releaseResources then tears down the
        // session.
        if (positionExecutor != null && !positionExecutor.isShutdown()) {
            positionExecutor.shutdownNow();
            positionExecutor = null;
        }

        releaseResources();
    }

    @Override
    public final void onNativeCrash() {
        log.warn("A native crash occurred!");
        // Resources are released before the listener learns of the crash through code -3.
        releaseResources();

        if (listener != null) {
            listener.onError(-3);
        }
    }

    @Override
    protected void pause() {
        // Cancel position polling
        if (positionExecutor != null && !positionExecutor.isShutdown()) {
            positionExecutor.shutdownNow();
            positionExecutor = null;
        }

        // Still cueing: show the current image instead of the surface.
        if (state == 3) {
            mediaView.getController().setBitmap(currentBitmap);
        }

        libVlc.pause();
    }

    @Override
    protected void play() {
        libVlc.playMRL(LibVLC.PathToURI(mediaPath));
    }

    @Override
    protected void loadMedia() {
        // Releasing first means each load starts without an earlier surface or handler.
        releaseResources();

        try {
            VLCInstance.resetLibVlcSettings(V360Application.getAppContext());
            libVlc = VLCInstance.getLibVlcInstance(V360Application.getAppContext());
            LibVLC.setOnNativeCrashListener(this);
            surface = new Surface(mediaView.getRenderer().getSurfaceTexture());
            libVlc.attachSurface(surface, this);
            EventHandler.getInstance().addHandler(handler);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(-4);
                listener.onStart();
            }
        }
    }

    @Override
    public void cueMedia(String mediaPath) {
        this.mediaPath = mediaPath;

        if (listener != null) {
            listener.onStop();
        }

        wakeLock.acquire();
        mediaView.getController().setBitmap(loadingBitmap);
        mediaView.getController().setDragging(true);

        // Unlike the base version, the cue runs on the calling thread rather than on the executor,
        // and mute is left unchanged.
        applyState(STATE_CUE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return to the foreground, a session that is still playing gets a redraw request.
        if (libVlc != null && libVlc.isPlaying()) {
            mediaView.requestRender();
        }
    }

    /**
     * Synchronized on the fragment like applyState, so the call from stopPlayback inside
     * applyState reenters the same lock. The LibVLC reference is kept after stopping, so later
     * calls such as getPosition can still use it.
     */
    private synchronized void releaseResources() {
        if (positionExecutor != null) {
            positionExecutor.shutdown();
            positionExecutor = null;
        }

        if (libVlc != null) {
            libVlc.detachSurface();
            libVlc.stop();
            EventHandler.getInstance().removeHandler(handler);
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void setSurfaceLayout(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
        // -1 marks a surface layout change for the handler.
        Message.obtain(handler, -1, arg0, arg1).sendToTarget();
    }

    public void startPositionUpdates() {
        positionTask = new ElapsedTicker(this);
        positionExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once, and the rest follow every 500 ms at a fixed rate.
        positionExecutor.scheduleAtFixedRate(positionTask, 0, 500, TimeUnit.MILLISECONDS);

    }

    public void stopPositionUpdates() {
        if (positionExecutor != null) {
            // The executor is shut down but the reference is kept, and the listener is told the
            // position is back at 0.
            positionExecutor.shutdown();
        }

        if (listener != null) {
            listener.onPositionChanged(0);
        }
    }

    public void seekTo(float time) {
        if (positionTask != null) {
            // Seconds become milliseconds, so seekTo(2.5f) sets 2500. Nothing happens before
            // polling has started.
            positionTask.setElapsed((long) (time * 1000));
        }
    }

    /**
     * Intentionally empty.
     */
    public static void noop() {

    }
}
