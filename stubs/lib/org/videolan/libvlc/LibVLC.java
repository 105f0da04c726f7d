/*
 * Stand-in for the old libVLC (VLC for Android 1.x) player, which no registry serves. It decodes
 * nothing and draws nothing into the attached surface: it keeps the player's state (attached
 * surface, media location, playing or not) and reports the player events through EventHandler:
 * "playing" when a location is played and "stopped" when it is stopped. A native crash never
 * happens here, so the crash listener is only kept.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.view.Surface;

import java.io.File;

public class LibVLC {

    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    private static OnNativeCrashListener crashListener;

    private Surface surface;
    private IVideoPlayer videoPlayer;
    private String mrl;
    private boolean playing;

    public static void setOnNativeCrashListener(OnNativeCrashListener listener) {
        crashListener = listener;
    }

    /**
     * A local path becomes a file URI; anything that already has a scheme stays as it is.
     */
    public static String PathToURI(String path) {
        if (path == null) {
            throw new NullPointerException("Cannot convert null path!");
        }
        if (path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
    }

    public synchronized void detachSurface() {
        this.surface = null;
        this.videoPlayer = null;
    }

    public void playMRL(String mrl) {
        synchronized (this) {
            this.mrl = mrl;
            this.playing = true;
        }
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
    }

    public synchronized void pause() {
        playing = false;
    }

    public void stop() {
        boolean wasPlaying;
        synchronized (this) {
            wasPlaying = mrl != null;
            playing = false;
            mrl = null;
        }
        if (wasPlaying) {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * The location last played, null once stopped.
     */
    public synchronized String getMrl() {
        return mrl;
    }

    /**
     * A live stream has no length, so the position stays at its start.
     */
    public synchronized float getPosition() {
        return 0f;
    }
}
