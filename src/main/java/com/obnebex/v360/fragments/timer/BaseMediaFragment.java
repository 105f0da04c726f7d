/*
 * Hosts a MediaView and drives a player through numbered states, leaving the player itself to
 * subclasses through loadMedia, play and pause. Most public calls queue an applyState code on a
 * single-thread executor, so transitions run one after another, off the calling thread and in the
 * order they were queued. applyState sets the view's image, drag and mute flags or calls a
 * subclass hook, then records the code in state. currentBitmap switches between the idle and HDMI
 * images and is the image the view falls back to on init and stop. onCreate must run before any
 * queuing call, and onCreateView must run before any call that touches mediaView.
 */
package com.obnebex.v360.fragments.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import com.obnebex.common.util.graphics.BitmapUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.fragments.OrientationFragment;
import com.obnebex.v360.views.video.MediaView;
import com.obnebex.v360.views.video.TextureReadyListener;
import com.obnebex.v360.views.video.ViewMode;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseMediaFragment<T> extends OrientationFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, TextureReadyListener {

    /**
     * Only the play, cue and stop codes are named here. applyState also handles 1 (init), 4
     * (prepare), 6 (thumbnail) and 7 (pause) as plain numbers, and subclasses compare state
     * against these same values.
     */
    protected static final int STATE_PLAY = 5;
    protected static final int STATE_CUE = 3;
    protected static final int STATE_STOP = 2;

    /**
     * Set by subclasses once their texture is ready; setListener reads it to hand the texture to a
     * listener that arrives late.
     */
    protected boolean surfaceReady;
    /**
     * True when the fragment was created for an editor view mode; subclasses read it to keep the
     * view dragging after the media is prepared.
     */
    protected boolean editorMode;
    protected Bitmap loadingBitmap;
    protected String mediaPath;
    protected Bitmap currentBitmap;
    protected MediaView mediaView;
    /**
     * Last code applied by applyState; it is read when choosing the next transition and by
     * setHdmiMode to decide whether to swap the image on screen.
     */
    protected int state;
    protected PowerManager.WakeLock wakeLock;
    protected StreamCallbacks listener;
    /**
     * These two flags are kept so that values set before the view exists are applied when
     * onCreateView builds mediaView.
     */
    private boolean panEnabled = true;
    private boolean orientationEnabled = true;
    /**
     * Set on the calling thread by setThumbnail and read later on the executor thread by the
     * thumbnail state.
     */
    private Bitmap thumbnail;

    private boolean gyroEnabled;
    private boolean touchActive;
    /**
     * One worker thread with a discard policy, so tasks submitted after shutdown are dropped
     * silently instead of throwing.
     */
    private ScheduledExecutorService executor;
    private Bitmap idleBitmap;
    private Bitmap hdmiBitmap;

    /**
     * Synchronized on the fragment, which is the same lock setHdmiMode takes, so image changes
     * from the two never interleave. The executor passes codes one at a time, and subclasses may
     * also call this directly on their own thread. A code that matches no case still becomes the
     * new state.
     */
    protected final synchronized void applyState(int state) {
        switch (state) {
            case 4: // STATE_PREPARE
                mediaView.getController().setBitmap(loadingBitmap);
                mediaView.getController().setDragging(true);
                mediaView.getController().setMuted(true);
                break;
            case 1: // STATE_INIT
                // this.state still holds the previous code here, so the init image does not
                // replace a thumbnail or a loading image already shown.
                if (this.state != 6 && this.state != 4) {
                    mediaView.getController().setBitmap(currentBitmap);
                }
                break;
            case STATE_STOP:
                // Example: after pauseMedia, a queued stop or clearThumbnail leaves playback
                // paused and state at 7.
                if (this.state != 7) {
                    stopPlayback();
                }
                else {
                    // While paused, skip stopping and keep the current state.
                    return;
                }
                break;
            case STATE_CUE:
                // Runs the subclass load of mediaPath on this thread and holds the lock until the
                // load returns.
                loadMedia();
                break;
            case STATE_PLAY:
                play();
                break;
            case 7: // PAUSE
                pause();
                break;
            case 6: // thumbnail
                // A thumbnail cleared before this task runs leaves the current image in place.
                if (thumbnail != null) {
                    mediaView.getController().setBitmap(thumbnail);
                }
                mediaView.getController().setDragging(false);
                mediaView.getController().setMuted(false);
                break;
        }

        // Stored after the switch so that every case above compares against the previous code; the
        // stop-while-paused path returns before reaching this line.
        this.state = state;
    }

    public final void setMuted(boolean muted) {
        mediaView.getController().setMuted(muted);
    }

    public final float getZoom() {
        return mediaView.getController().getZoom();
    }

    public final void setZoom(float zoom) {
        mediaView.getController().setZoom(zoom);
    }

    public final int getState() {
        return state;
    }

    public final boolean isReady() {
        return mediaView.getController().isReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decoded once per fragment and recycled in onDestroy; the loading image is shown while
        // media loads, and the HDMI image is shown in HDMI mode.
        loadingBitmap = BitmapUtils.decodeResource(getActivity(), R.drawable.shotglass_loadingbar);
        hdmiBitmap = BitmapUtils.decodeResource(getActivity(), R.drawable.shotglass_hdmi);

        // Mode 0 uses the idle drawable as the fallback image; any other mode uses the bluetooth
        // drawable.
        if (V360Application.getModel().getMode() == 0) {
            idleBitmap = BitmapUtils.decodeResource(getActivity(), R.drawable.shotglass_idle);
        }
        else {
            idleBitmap = BitmapUtils.decodeResource(getActivity(), R.drawable.shotglass_bluetooth);
        }

        currentBitmap = idleBitmap;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Gyroscope panning defaults to on when the preference was never set; the change listener
        // keeps this value current.
        gyroEnabled = prefs.getBoolean(getString(R.string.pref_key_gyro), true);

        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        // The lock is not reference counted, so the several acquire calls from playMedia and
        // cueMedia are all undone by the single release in stopPlayback.
        wakeLock.setReferenceCounted(false);

        executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The view mode comes from the "type" argument that the subclasses' newInstance methods
        // store.
        ViewMode viewMode = (ViewMode) args.getSerializable("type");
        View view;

        // The transparent shot-glass and editor modes use the transparent layout; every other mode
        // uses the standard one.
        if (viewMode == ViewMode.ShotGlassTransparent || viewMode == ViewMode.EditorTransparent) {
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_liveview_transparent, container, false);
        }
        else {
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_liveview, container, false);
        }

        mediaView = (MediaView) view.findViewById(R.id.flLiveView);
        mediaView.setViewMode(viewMode);

        mediaView.getController().setOrientationEnabled(orientationEnabled);
        mediaView.getController().setAllowScroll(panEnabled);

        // Editor modes render as a fixed-aspect panorama that starts dragging and unmuted, and
        // they set editorMode for subclasses to read.
        if (viewMode == ViewMode.Editor || viewMode == ViewMode.EditorTransparent) {
            editorMode = true;
            mediaView.setViewMode(ViewMode.Panorama);
            mediaView.setFixedAspect(true);
            mediaView.getController().setDragging(true);
            mediaView.getController().setMuted(false);
            mediaView.getRenderer().addListener(this);
        }

        // A listener set before the view existed is handed to the renderer and controller here.
        if (listener != null) {
            mediaView.getRenderer().setCallbacks(listener);
            mediaView.getController().setListener(listener);
        }

        mediaView.getRenderer().addListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        gyroEnabled = prefs.getBoolean(getString(R.string.pref_key_gyro), true);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After shutdown, later queuing calls are discarded by the executor's policy rather than
        // throwing.
        executor.shutdown();
        loadingBitmap.recycle();
        hdmiBitmap.recycle();
        idleBitmap.recycle();
    }

    /**
     * Shows the fallback image, picks the view mode by gyroscope presence only while the activity
     * is alive, turns dragging on and sound off, and drops the wake lock taken by playMedia or
     * cueMedia.
     */
    protected void stopPlayback() {
        mediaView.getController().setBitmap(currentBitmap);

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (DeviceUtils.hasGyroscope(getActivity())) {
                mediaView.setViewMode(ViewMode.Panorama);
            }
            else {
                mediaView.setViewMode(ViewMode.ShotGlass);
            }
        }

        mediaView.getController().setDragging(true);
        mediaView.getController().setMuted(true);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onTextureReady(SurfaceTexture surface) {
        // Queues the init state so the fallback image appears once the texture exists, after any
        // transition already waiting in the queue.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(1);
            }
        });
    }

    protected abstract void pause();

    protected abstract void play();

    protected abstract void loadMedia();

    @Override
    protected final void onOrientationChanged(final double yaw, final double pitch) {
        // Yaw is applied only when the gyroscope preference is on or touch interaction is active,
        // the view exists, and the device has a gyroscope. The roll goes to the
        // controller, which reads it to pick the drag direction on a tilted glass.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ((gyroEnabled || touchActive) && mediaView != null) {
                if (DeviceUtils.hasGyroscope(getActivity())) {
                    mediaView.getController().setScrollOffset(yaw);
                    mediaView.getController().setRoll(pitch);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getString needs an attached fragment, so changes that arrive while detached are ignored;
        // the gyro flag is refreshed only for its own key.
        if (isAdded()) {
            String keyGyro = getString(R.string.pref_key_gyro);
            if (key.equals(keyGyro)) {
                gyroEnabled = sharedPreferences.getBoolean(keyGyro, true);
            }
        }
    }

    public final void pauseMedia() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(7);
            }
        });

        // Pausing runs on the executor, but mediaPath is cleared at once on the calling thread,
        // before the pause task runs.
        mediaPath = null;
    }

    public final void resumeMedia() {
        // Queues play alone, with no load step before it.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(STATE_PLAY);
            }
        });
    }

    public void playMedia(String mediaPath) {
        // The calling thread sets the path, tells the listener playback stopped, takes the wake
        // lock and shows the loading image at once; the load itself waits for the executor.
        this.mediaPath = mediaPath;

        if (listener != null) {
            listener.onStop();
        }

        wakeLock.acquire();
        mediaView.getController().setBitmap(loadingBitmap);
        mediaView.getController().setDragging(true);
        mediaView.getController().setMuted(true);

        executor.submit(new Runnable() {

            @Override
            public void run() {
                // Cue and play share one task, so loading finishes before play starts and no other
                // queued transition can run between them.
                applyState(STATE_CUE);
                applyState(STATE_PLAY);
            }
        });

        if (listener != null) {
            // onStart fires right after queuing, so it may arrive before loadMedia has run.
            listener.onStart();
        }
    }

    public final void prepare() {
        if (listener != null) {
            listener.onStop();
        }

        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(4);
            }
        });
    }

    /**
     * Takes the same calling-thread steps as playMedia, but queues only the load and never calls
     * onStart.
     */
    public void cueMedia(String mediaPath) {
        this.mediaPath = mediaPath;

        if (listener != null) {
            listener.onStop();
        }

        wakeLock.acquire();
        mediaView.getController().setBitmap(loadingBitmap);
        mediaView.getController().setDragging(true);
        mediaView.getController().setMuted(true);

        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(STATE_CUE);
            }
        });
    }

    /**
     * Enables interactive pan/zoom mode on the mediaView. While active, orientation updates are applied
     * even if the gyroscope preference is off.
     *
     * @param enabled if true, enables interactive mode.
     */
    public final void setTouchActive(boolean enabled) {
        touchActive = enabled;
        // Touch mode turns dragging off, and leaving touch mode turns dragging back on.
        mediaView.getController().setDragging(!enabled);
    }

    public final void setZoomEnabled(boolean enabled) {
        mediaView.getController().setZoomEnabled(enabled);
    }

    public final void clearThumbnail() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(STATE_STOP);
            }
        });

        // The field is cleared on the calling thread right after queuing, so a thumbnail task
        // still waiting in the queue finds it null.
        if (thumbnail != null) {
            thumbnail = null;
        }

    }

    public final void setHdmiMode(boolean enable) {
        // Uses the same lock as applyState, so a swap cannot interleave with a queued transition.
        synchronized (this) {
            if (enable) {
                // Example: calling setHdmiMode(true) twice changes the image and flags once; the
                // second call only reapplies pinning below.
                if (currentBitmap != hdmiBitmap) {
                    currentBitmap = hdmiBitmap;

                    // Only states 2, 1 and 7 show currentBitmap, so the new image goes on screen
                    // at once only in those states; in other states it appears on the next init or
                    // stop.
                    if (state == 2 || state == 1 || state == 7) {
                        mediaView.getController().setBitmap(currentBitmap);
                    }

                    // HDMI mode stops dragging and unmutes; leaving HDMI mode restores dragging
                    // and mutes.
                    mediaView.getController().setDragging(!enable);
                    mediaView.getController().setMuted(enable ? false : true);
                }
            }
            else {
                if (currentBitmap != idleBitmap) {
                    currentBitmap = idleBitmap;

                    if (state == 2 || state == 1 || state == 7) {
                        mediaView.getController().setBitmap(currentBitmap);
                    }

                    mediaView.getController().setPinned(enable);
                    mediaView.getController().setDragging(!enable);
                    mediaView.getController().setMuted(enable ? false : true);
                }
            }

            // Pinning follows the flag on every call, even when the image was already current.
            mediaView.getController().setPinned(enable);
        }
    }

    public final void setListener(StreamCallbacks listener) {
        if (mediaView != null) {
            mediaView.getRenderer().setCallbacks(listener);
            mediaView.getController().setListener(listener);
        }

        this.listener = listener;

        // If the texture arrived before this listener was set, it is delivered now so the listener
        // still receives it.
        if (surfaceReady) {
            this.listener.onTextureReady(mediaView.getRenderer().getSurfaceTexture());
        }
    }

    public final void setDisplayMode(ViewMode mode) {
        mediaView.setViewMode(mode);
    }

    /**
     * Surveillance mode shows the position indicator line on the glass.
     */
    public final void setSurveillance(boolean surveillance) {
        mediaView.getController().setIndicatorEnabled(surveillance);
    }

    /**
     * Auto-animation is the controller's dragging flag; setTouchActive and several state changes
     * also write that flag.
     */
    public final boolean isAutoAnimating() {
        return mediaView.getController().isDragging();
    }

    public final void setAutoAnimate(boolean autoAnimate) {
        mediaView.getController().setDragging(autoAnimate);
    }

    public final float getScrollingOffset() {
        return mediaView.getController().getTiltPosition();
    }

    public final void setScrollingOffset(float offset) {
        mediaView.getController().setTiltPosition(offset);
    }

    public final void disableOrientation(boolean disable) {
        // Stored inverted in orientationEnabled so that onCreateView can apply it when the view is
        // built later.
        orientationEnabled = !disable;
        if (mediaView != null) {
            mediaView.getController().setOrientationEnabled(!disable);
        }
    }

    public final void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
        if (mediaView != null) {
            mediaView.getController().setAllowScroll(enabled);
        }
    }

    public final void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(6);
            }
        });
    }

    public final void setFlipped(boolean flipped) {
        mediaView.getController().setUpsideDown(flipped);
    }

    /**
     * Subclasses override stop to halt their player after queuing this transition.
     */
    public void stop() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                applyState(STATE_STOP);
            }
        });

        mediaPath = null;

    }
}
