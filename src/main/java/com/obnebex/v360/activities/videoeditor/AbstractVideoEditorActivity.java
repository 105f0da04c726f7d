/*
 * Base screen for editing a local video clip: it hosts a media player fragment in editor mode,
 * exposes that player through the MediaController control interface, and keeps a timeline, a clip
 * view and a record toggle in step with playback. onCreate wires the views and installs stream
 * callbacks; once the player's texture is ready, the clip path from the "clip-url" extra is
 * checked for presence and a supported resolution, then cued, and the player's start is passed to
 * subclasses as EditorState.Ready. A background thread can send the current position every 20 ms
 * through a handler, and showPosition draws it only while the record toggle has the timeline
 * disabled.
 */
package com.obnebex.v360.activities.videoeditor;

import android.app.FragmentTransaction;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.media.video.resolution.ResolutionChecker;
import com.obnebex.v360.fragments.timer.MediaPlayerFragment;
import com.obnebex.v360.views.video.ViewMode;
import com.obnebex.v360.views.videoeditor.ClipControl;
import com.obnebex.v360.views.videoeditor.ClipView;
import com.obnebex.v360.views.videoeditor.ScrollListener;
import com.obnebex.v360.views.videoeditor.Timeline;
import com.obnebex.v360.views.videoeditor.TimelineChangeListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractVideoEditorActivity extends CaligraphyActivity implements
        MediaPlayer.OnCompletionListener,
        CompoundButton.OnCheckedChangeListener,
        MediaController.MediaPlayerControl,
        TimelineChangeListener,
        ScrollListener {

    /**
     * Loop flag for the position thread; the thread sets it to true itself, and clearing it ends
     * the loop after the current 20 ms step.
     */
    protected boolean running;
    protected AtomicBoolean playing;
    protected String clipUrl;
    protected ImageView needleImage;
    protected ToggleButton recordButton;
    protected Timeline timeline;
    protected ClipView clipView;
    protected ClipControl clipControl;
    private TextView positionText;
    protected MediaPlayerFragment playerFragment;
    private Thread positionThread;
    static final LogManager log = LogManager.getLogger("AbstractVideoEditor");
    /**
     * Receives position messages from the polling thread, with the position in milliseconds in
     * arg1; created in onCreate, before any thread can post to it.
     */
    Handler positionHandler;

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Polls the playback position every 20 ms and posts it to the position handler.
     */
    protected final void startPositionUpdates() {
        positionThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                running = true;
                int currentPosition = 0;
                while (running) {
                    try {
                        Thread.sleep(20);
                        // Reads the player off the main thread; any exception here, such as from a
                        // released player, ends the thread quietly, as does an interrupt.
                        currentPosition = getCurrentPosition();
                    } catch (InterruptedException error) {
                        return;
                    } catch (Exception ex) {
                        return;
                    }

                    // Message.obtain reuses pooled messages; about 50 are sent per second while
                    // the loop runs.
                    Message message = Message.obtain();
                    message.arg1 = currentPosition;
                    positionHandler.sendMessage(message);
                }
            }
        });
        positionThread.start();
    }

    protected final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 25 dp at density 1.5 is 37.5, which gives 38 px.
        return Math.round(dp * (displayMetrics.density));
    }

    @Override
    public int getAudioSessionId() {
        return playerFragment.getPlayer().getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked, so controls always see 0 percent.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return playerFragment.getPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return playerFragment.getPlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playerFragment.getPlayer().isPlaying();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean onState) {

        // Turning recording on hides the action bar, shows the position label and locks the clip
        // view and timeline; showPosition relies on the disabled timeline to know it should draw.
        if (onState) {
            getSupportActionBar().hide();
            positionText.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().show();
            positionText.setVisibility(View.INVISIBLE);
        }

        this.clipView.setEnabled(!onState);
        this.timeline.setEnabled(!onState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);

        this.recordButton = (ToggleButton) findViewById(R.id.btnRecord);
        this.recordButton.setOnCheckedChangeListener(this);

        this.timeline = (Timeline) findViewById(R.id.timelineView);
        this.timeline.setListener(this);

        this.needleImage = (ImageView) findViewById(R.id.imgNeedle);
        this.positionText = (TextView) findViewById(R.id.txtCurrentPosition);

        this.playing = new AtomicBoolean();
        this.positionHandler = new ActivityHandler(this);

        this.clipView = (ClipView) findViewById(R.id.clipView);
        // The clip view here only displays the range and takes no touch input.
        this.clipView.disableTouch();

        this.clipControl = (ClipControl) findViewById(R.id.clipControl);
        this.clipControl.setListener(this);

        this.playerFragment = MediaPlayerFragment.newInstance(ViewMode.Editor);
        this.playerFragment.setListener(new StreamCallbacks() {
            @Override
            public final void onError(int error) {
                super.onError(error);
                // lastError comes from StreamCallbacks; a match is treated as a resolution error,
                // so the editor closes with a toast.
                if (error == lastError) {
                    log.warn("Clip size exceeding maximum supported resolution");
                    ToastHelper.show(R.string.notification_stream_error_resolution);
                    AbstractVideoEditorActivity.this.finish();
                }
            }

            @Override
            public final void onTextureReady(SurfaceTexture texture) {
                super.onTextureReady(texture);
                // Without extras there is no clip to load, so the editor closes at once.
                if (getIntent() == null || getIntent().getExtras() == null) {
                    ToastHelper.show(R.string.videoeditor_error_create_title);
                    finish();
                    return;
                }

                clipUrl = getIntent().getExtras().getString("clip-url");

                if (clipUrl == null || clipUrl.isEmpty()) {
                    ToastHelper.show(R.string.videoeditor_error_create_title);
                    finish();
                    return;
                }

                MediaMetadataRetriever metaData = new MediaMetadataRetriever();
                int height;
                int width;
                try {
                    // The clip's dimensions are read before cueing, so an oversized clip is
                    // rejected before playback starts.
                    metaData.setDataSource(clipUrl);

                    height = Integer.valueOf(metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    width = Integer.valueOf(metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } finally {
                    try {
                        metaData.release();
                    } catch (Exception ignored) {
                    }
                }

                boolean isValidResolution = ResolutionChecker.isSupported(width, height);

                if (!isValidResolution) {
                    log.warn("Clip size exceeding maximum supported resolution");
                    ToastHelper.show(R.string.notification_stream_error_resolution);
                    finish();
                } else {
                    // The completion listener is attached before cueing so the end of playback
                    // reaches onCompletion.
                    playerFragment.getPlayer().setOnCompletionListener(AbstractVideoEditorActivity.this);
                    playerFragment.cueMedia(clipUrl);
                }
            }

            @Override
            public final void onStart() {
                super.onStart();
                // Subclasses learn through this Ready state that the player has started.
                AbstractVideoEditorActivity.this.onPlayerStateChanged(EditorState.Ready);
            }
        });

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.containerVideo, this.playerFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar
        // if it is present.
        getMenuInflater().inflate(R.menu.editor_default, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDragStarted() {
    }

    @Override
    public final void onPositionChanged(float percent) {
        // The fragment's seekTo takes a float, unlike this class's seekTo, which passes integer
        // milliseconds to the player; the incoming value is divided by 360 first.
        playerFragment.seekTo(percent / 360f);
    }

    public void showPosition(final int milliseconds) {
        // Draws only while the timeline is disabled, that is while the record toggle is on, so
        // playback never moves the timeline while the user can scroll it.
        if (!timeline.isEnabled()) {
            positionText.setText(TimeFormatter.formatLongMillis(milliseconds));
            // Milliseconds are turned into the clip view's pixel scale, so the timeline scrolls in
            // step with the clip view.
            timeline.scrollTo((int) (clipView.durationToPixels(milliseconds)), 0);
        }
    }

    @Override
    public final void onOffsetChanged(int offset) {
        // The reverse of showPosition: a scroll offset in pixels becomes a playback position in
        // milliseconds.
        this.seekTo(this.clipView.pixelsToDuration(offset));
    }

    protected abstract void onPlayerStateChanged(EditorState state);

    @Override
    public void pause() {
        this.playerFragment.pause();
    }

    @Override
    public void seekTo(int pos) {
        this.playerFragment.getPlayer().seekTo(pos);
    }

    @Override
    public void start() {
        this.playerFragment.play();
    }
}
