/*
 * Plays a video from an asset file descriptor onto this TextureView through a MediaPlayer.
 * Playback begins only when four things hold together: a source is set, the player is prepared,
 * the surface exists, and play has been requested. Whichever of play, the prepared callback or
 * onSurfaceTextureAvailable makes the last of these true calls start. playState tracks the player
 * in shared int codes: 1 after a reset, 2 playing, 3 paused or stopped, and 5 completed. When the
 * player reports the video size, a matrix scales the texture around a pivot chosen by scaleMode.
 * Detaching from the window releases the player.
 */
package com.obnebex.v360.views.onboarding;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class TextureVideoView extends TextureView implements
        TextureView.SurfaceTextureListener {

    /**
     * These codes pick the scaling pivot: the centre, the top-left corner or the bottom-right
     * corner. Any other value also uses the centre.
     */
    public static final int SCALE_MODE_CROP = 1;
    public static final int SCALE_MODE_LEFT_TOP = 2;
    public static final int SCALE_MODE_RIGHT_BOTTOM = 3;

    private static final String tag = TextureVideoView.class.getName();

    /**
     * Created by resetPlayer and set to null on detach. Any call that touches it after detaching
     * throws a NullPointerException until setDataSource makes a new one.
     */
    private MediaPlayer mediaPlayer;
    float videoWidth;
    float videoHeight;
    /**
     * surfaceReady follows the texture's availability, playRequested records a play call that may
     * not have run yet, and prepared is set by the prepared callback.
     */
    boolean surfaceReady;
    boolean playRequested;
    boolean prepared;
    int scaleMode;

    /**
     * Set once a data source is accepted; neither resetPlayer nor any other method here clears it.
     */
    private boolean sourceSet;

    private Surface videoSurface;

    public TextureVideoView(Context context) {
        super(context);
        initialize();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }


    /**
     * Only the code 4 is tested and never assigned here. play treats 3 and 5 as "seek to the start
     * first".
     */
    int playState;

    static void noop() {
    }

    /**
     * Reuses the existing player through reset when there is one. It clears the flags so that a
     * preparation or play request for an earlier source cannot start the new one.
     */
    private void resetPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        playRequested = false;
        playState = 1;
    }

    private void initialize() {
        resetPlayer();
        this.scaleMode = SCALE_MODE_CROP;
        // Registered after the player exists, because the surface callbacks hand the surface
        // straight to it.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves with its screen: the player and its decoder are freed, and a later
        // source builds a new one.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The new Surface is kept so that onSurfaceTextureDestroyed can release it. Playback
        // starts here when this surface is the last missing piece.
        Surface s = new Surface(surface);
        videoSurface = s;
        mediaPlayer.setSurface(s);
        surfaceReady = true;
        if (sourceSet && playRequested && prepared)
            play();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapper is
        // released here.
        surfaceReady = false;
        // Detaches the player from the surface before the Surface wrapper is released.
        mediaPlayer.setSurface(null);
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public final void play() {
        if (!sourceSet)
            return;

        // Recorded even when nothing can start yet, so that the prepared callback or the surface
        // callback can start playback later.
        playRequested = true;

        // A playState of 2 blocks a second start while the video is already playing.
        if (prepared && surfaceReady && playState != 2) {
            if (playState == 4) {
                playState = 2;
                mediaPlayer.start();
            } else if (playState == 5 || playState == 3) { // completed or stopped: restart from the beginning
                playState = 2;
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                playState = 2;
                mediaPlayer.start();
            }
        }
    }

    public final void setDataSource(AssetFileDescriptor assetFileDescriptor) {
        // The reset drops the old source and any pending play request; play must be called again
        // for the new source.
        resetPlayer();

        try {
            long start = assetFileDescriptor.getStartOffset();
            // end actually holds the length from the descriptor's start offset, which is what the
            // player's three-argument setDataSource expects.
            long end = assetFileDescriptor.getLength();
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(),
                    start,
                    end);
            sourceSet = true;

            try {

                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoWidth = width;
                        videoHeight = height;
                        float scaleX = 1f;
                        float scaleY = 1f;
                        float viewWidth = getWidth();
                        float viewHeight = getHeight();
                        int pivotPointX;
                        int pivotPointY;

                        // Both dimensions larger: for example, a 2000x1000 video in a 1000x500
                        // view gives a scale of 2 on both axes.
                        if (videoWidth > viewWidth && videoHeight > viewHeight) {
                            scaleX = videoWidth / viewWidth;
                            scaleY = videoHeight / viewHeight;
                        } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                            scaleY = viewWidth / videoWidth;
                            scaleX = viewHeight / videoHeight;
                        } else if (viewWidth > videoWidth) {
                            scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
                        } else if (viewHeight > videoHeight) {
                            scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
                        }

                        switch (scaleMode) {
                            case SCALE_MODE_CROP: {
                                pivotPointX = (int) (viewWidth / 2);
                                pivotPointY = (int) (viewHeight / 2);
                                break;
                            }
                            case SCALE_MODE_LEFT_TOP: {
                                pivotPointX = 0;
                                pivotPointY = 0;
                                break;
                            }
                            case SCALE_MODE_RIGHT_BOTTOM: {
                                pivotPointX = (int) viewWidth;
                                pivotPointY = (int) viewHeight;
                                break;
                            }
                            default: {
                                pivotPointX = (int) (viewWidth / 2);
                                pivotPointY = (int) (viewHeight / 2);
                                break;
                            }
                        }

                        // The matrix is applied to the texture's content, not to the view's
                        // bounds, so the view's layout size does not change.
                        Matrix matrix = new Matrix();
                        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
                        TextureVideoView.this.setTransform(matrix);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // Marks the video as completed so that the next play call seeks back to
                        // the start.
                        playState = 5;
                        noop();
                    }
                });

                mediaPlayer.prepareAsync();
                // The listener is installed after prepareAsync has been called. When it fires, it
                // marks the player prepared and starts playback if a play request and a surface
                // are both waiting.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if (playRequested && surfaceReady) {
                            noop();
                            play();
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                Log.d(tag, e.getMessage());
            } catch (SecurityException e) {
                Log.d(tag, e.getMessage());
            } catch (IllegalStateException e) {
                Log.d(tag, e.toString());
            }
        } catch (IOException e) {
            Log.d(tag, e.getMessage());
        }

    }

    /**
     * Goes straight to the current player, so it only works while a player exists, which is not
     * the case after detaching.
     */
    public final void setLooping(boolean setLooping) {
        mediaPlayer.setLooping(setLooping);
    }

    /**
     * Read only when the video size callback fires, so it must be set before the player reports
     * the size for it to take effect.
     */
    public final void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Pausing also seeks to 0, so a later play starts from the beginning. playRequested stays
     * true, so a later onSurfaceTextureAvailable restarts playback. The state becomes 3 even when
     * nothing was playing.
     */
    public final void pause() {
        if (playState == 3 || playState == 5)
            return;

        playState = 3;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

}
