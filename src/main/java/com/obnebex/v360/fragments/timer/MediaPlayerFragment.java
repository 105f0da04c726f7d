/*
 * Plays media through Android's MediaPlayer on top of the base fragment's state machine. The
 * player is created in the constructor, gets its prepared, error and info listeners in onCreate,
 * reports video size to the renderer from onCreateView and is released in onDestroy. loadMedia
 * reads the rotation metadata, then resets the player and prepares the new path synchronously.
 * onPrepared checks the result, renders a first frame and notifies the listener. playMedia and
 * cueMedia run their transitions on the calling thread, while stop also queues the base stop task.
 */
package com.obnebex.v360.fragments.timer;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.views.video.TextureReadyListener;
import com.obnebex.v360.views.video.ViewMode;

public final class MediaPlayerFragment extends BaseMediaFragment<MediaPlayer> implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, TextureReadyListener {
    private static final LogManager log = LogManager.getLogger("V360MediaFragment");

    public static MediaPlayerFragment newInstance(ViewMode type) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private MediaPlayer player;

    public MediaPlayer getPlayer() {
        return player;
    }

    public MediaPlayerFragment() {
        // Created along with the fragment object, so the player exists before onCreate attaches
        // its listeners.
        player = new MediaPlayer();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which creates mediaView.
        player.setOnVideoSizeChangedListener(mediaView.getRenderer());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public boolean onError(MediaPlayer player, int eventType, int error) {
        String errorStr, eventStr;
        // The first switch names the what code and the second names the extra code. Both are only
        // logged, except that a timeout or unsupported extra code is also forwarded to the
        // listener as StreamCallbacks.lastError.
        switch (eventType) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errorStr = "MEDIA_ERROR_SERVER_DIED (" + eventType + ")";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                errorStr = "MEDIA_ERROR_UNKNOWN (" + eventType + ")";
                break;
            default:
                errorStr = "UNKNOWN (" + eventType + ")";
        }

        switch (error) {
            case MediaPlayer.MEDIA_ERROR_IO:
                eventStr = "MEDIA_ERROR_IO (" + error + ")";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                eventStr = "MEDIA_ERROR_MALFORMED (" + error + ")";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                eventStr = "MEDIA_ERROR_TIMED_OUT (" + error + ")";
                if (listener != null) {
                    listener.onError(StreamCallbacks.lastError);
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                eventStr = "MEDIA_ERROR_UNSUPPORTED (" + error + ")";
                if (listener != null) {
                    listener.onError(StreamCallbacks.lastError);
                }
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                eventStr = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK (" + error + ")";
                break;
            default:
                eventStr = "UNKOWN (" + error + ")";
        }

        log.warn(errorStr + ": " + eventStr);

        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer player, int eventType, int error) {
        switch (eventType) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                log.info("MEDIA_INFO_BAD_INTERLEAVING: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                log.info("MEDIA_INFO_BUFFERING_END: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log.info("MEDIA_INFO_BUFFERING_START: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                log.info("MEDIA_INFO_METADATA_UPDATE: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                log.info("MEDIA_INFO_NOT_SEEKABLE: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                log.info("MEDIA_INFO_UNKNOWN: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                log.info("MEDIA_INFO_VIDEO_RENDERING_START: " + error);
                // Rendering start is the only info event that does more than log: it asks the view
                // to redraw.
                mediaView.requestRender();
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                log.info("MEDIA_INFO_VIDEO_TRACK_LAGGING: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                log.info("MEDIA_INFO_UNSUPPORTED_SUBTITLE: " + error);
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                log.info("MEDIA_INFO_SUBTITLE_TIMED_OUT: " + error);
                break;
        }

        return true;
    }

    @Override
    public void onTextureReady(SurfaceTexture surface) {
        // Overrides the base method without calling it, so no init state is queued; the flag lets
        // setListener hand the texture to a late listener.
        surfaceReady = true;

        if (player != null) {
            // The player draws into a Surface wrapped around the renderer's texture.
            Surface playerSurface = new Surface(surface);
            player.setSurface(playerSurface);
            playerSurface.release();
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void play() {
        player.start();
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        boolean error = false;

        // A zero width or height, or a duration of -1, counts as a failed load.
        if (player.getVideoHeight() == 0 || player.getVideoWidth() == 0 || player.getDuration() == -1) {
            error = true;
        }
        else {
            // new Handler() binds to the current thread's looper, so this callback must run on a
            // thread that has one. Example: for a stopped player, start runs now, and the posted
            // task pauses it 1 ms later and requests a redraw.
            final boolean wasPlaying = player.isPlaying();
            player.start();

            // Start briefly so a first frame gets rendered, then pause again unless already playing.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!wasPlaying) {
                        player.pause();
                    }
                    mediaView.requestRender();
                }
            }, 1L);

            mediaView.getController().setMuted(false);

            // Editor mode keeps dragging after preparation; other modes stop dragging.
            if (!editorMode) {
                mediaView.getController().setDragging(false);
            }
        }

        if (error && listener != null) {
            listener.onError(StreamCallbacks.lastError);
        }

        // onStart is sent after a failure too, following the error report.
        if (listener != null) {
            listener.onStart();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void loadMedia() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaPath);
            // Any nonzero rotation marks the video as rotated. Missing metadata counts as no
            // rotation.
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Example: a rotation of "90" or "180" sets upside-down, and "0" or a missing value
            // clears it. A non-numeric value throws and ends up in the catch below.
            int rotation = rotationStr != null ? Integer.parseInt(rotationStr) : 0;
            mediaView.getController().setUpsideDown(rotation != 0);

            // reset clears any earlier source so setDataSource can be called again; prepare blocks
            // until the player is ready or throws.
            player.reset();
            player.setDataSource(mediaPath);
            player.prepare();
        } catch (Exception e) {
            log.error(e);
            if (listener != null) {
                listener.onError(StreamCallbacks.lastError);
            }
        } finally {
            // The retriever is released in every case, and a failure there is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    @Override
    public void playMedia(String mediaPath) {
        this.mediaPath = mediaPath;

        if (listener != null) {
            listener.onStop();
        }

        wakeLock.acquire();
        mediaView.getController().setBitmap(loadingBitmap);
        mediaView.getController().setDragging(true);

        // Both states run here on the calling thread under the fragment lock; unlike the base
        // version, the view is not muted here.
        applyState(STATE_CUE);
        applyState(STATE_PLAY);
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

        // The load runs on the calling thread, not on the executor.
        applyState(STATE_CUE);
    }

    /**
     * Sets the listener without passing it on to the media view.
     */
    public void setListenerDirect(StreamCallbacks callbacks) {
        listener = callbacks;
    }

    public void seekTo(float time) {
        // The time value goes unchanged to the controller's tilt position, the same value
        // setScrollingOffset writes.
        mediaView.getController().setTiltPosition(time);
    }

    @Override
    public void stop() {
        super.stop();

        // The player is stopped and reset at once on the calling thread, but only while it is
        // playing; a paused player is left alone. The queued base stop runs later.
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
    }
}
