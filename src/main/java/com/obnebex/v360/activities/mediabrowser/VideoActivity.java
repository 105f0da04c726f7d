/*
 * Plays one recorded video, passed in the launch intent as a MediaItem, with separate control sets
 * for portrait and landscape that are swapped on rotation. User actions become model requests
 * (streaming source, seek, delete), and the model answers through property events handled in
 * propertyChange, while the view fragment reports progress through the StreamCallbacks installed
 * in onResume. The fields currentPosition, seekPosition, playbackEnded and hdmiConnected carry
 * state between these paths. onCreate binds views and reads the item, onResume installs callbacks,
 * seeds the seek bars and restarts playback if the toggle is checked, and onPause saves the
 * position and clears the streaming source.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.clans.fab.FloatingActionButton;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.videoeditor.ClipCutActivity;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.views.video.ViewMode;

import java.beans.PropertyChangeEvent;

import com.obnebex.common.util.time.TimeFormatter;

/**
 * Video player.
 */
public class VideoActivity extends AbstractDetailViewActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static so the nested DeleteMediaDialog can log through it as well.
     */
    static final LogManager logger = LogManager.getLogger("VideoActivity");

    /**
     * Current playback position, updated by StreamCallbacks onPositionChanged.
     */
    int currentPosition;

    /**
     * Holds video playback state, used to support restarting when pause is pressed after video end.
     */
    boolean playbackEnded;

    /**
     * The media item associated with the video being played.
     */
    MediaItem mediaItem;

    /**
     * Portrait mode play/pause toggle.
     */
    ToggleButton playbackToggle;

    /**
     * Portrait mode playback seek bar.
     */
    SeekBar seekBar;

    /**
     * Portrait mode current playback position.
     */
    TextView progressText;

    /**
     * Portrait mode total video duration
     */
    private TextView durationText;

    /**
     * Landscape mode play/pause toggle.
     */
    ToggleButton playbackToggleLandscape;

    /**
     * Landscape mode seek bar.
     */
    SeekBar seekBarLandscape;

    /**
     * Landscape mode current position.
     */
    TextView progressTextLandscape;

    /**
     * Landscape mode total video duration.
     */
    private TextView durationTextLandscape;

    /**
     * Portrait mode status bar, with title etc.
     */
    private View statusBar;

    /**
     * Portrait mode bottom menu.
     */
    private View menuBar;

    /**
     * Seek position to apply once playback is prepared.
     */
    int seekPosition;

    /**
     * Set to true when HDMI mode is used.
     */
    boolean hdmiConnected;

    /**
     * Access to editor mode fab.
     */
    private FloatingActionButton editFab;

    /**
     * Delete button.
     */
    private ImageButton deleteButton;

    /**
     * Edit button.
     */
    private ImageButton editButton;

    /**
     * Cardboard HMD mode button.
     */
    private ImageButton cardboardButton;

    /**
     * Container view for controls used in portrait mode.
     */
    private View portraitControls;

    /**
     * Container view for controls used in landscape mode.
     */
    private View landscapeControls;

    /**
     * Shows a deletion confirmation dialog for the current media item.
     */
    private void showDeleteDialog() {

        FragmentManager fm = getFragmentManager();
        // The dialog's confirm step reaches back into this activity through getActivity, so it has
        // to be shown from this activity's fragment manager.
        ConfirmDialogFragment dialog = new DeleteMediaDialog();
        // Count 1 selects the single-item plural form and also fills its format argument.
        dialog.setTitle(String.format(getResources().getQuantityString(R.plurals.dialog_mediabrowser_delete, 1, 1)));
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_clips_delete);
        dialog.setArguments(args);
        dialog.show(fm, "fragment_delete_media");
    }

    /**
     * Opens editor activity with current clip.
     */
    private void openEditor() {
        EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Video, "edit");
        Intent intent = new Intent(this, ClipCutActivity.class);
        // The whole item travels as a Serializable extra under the same key that onCreate reads.
        intent.putExtra("media-item", mediaItem);
        startActivity(intent);
    }

    /**
     * Both toggles route here. Checking requests playback; unchecking either rewinds after clip
     * end or pauses and keeps the position in seekPosition. For example, pausing at 42 stores 42,
     * and the next onPrepared or started StreamingStatus seeks to 42 and clears it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnPlayback:
            case R.id.btnPlaybackLand:

                if (isChecked) {
                    EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Video, "play");
                    // Only the portrait toggle is disabled; the StreamingStatus branch of
                    // propertyChange enables it again once the model reports a status.
                    playbackToggle.setEnabled(false);
                    setProgressVisible(true);
                    startPlayback();

                } else {

                    playbackToggle.setEnabled(false);
                    setProgressVisible(true);

                    // playbackEnded is set by onPositionChanged when the clip reaches its
                    // recording length. Its setChecked(false) calls land here, and clearing the
                    // flag makes a later uncheck pause instead of rewinding.
                    if (playbackEnded) {
                        resetPlayback();
                        playbackEnded = false;
                    } else {
                        EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Video, "pause");
                        getViewFragment().pauseMedia();
                        // Saved so that the next prepare resumes here rather than at zero.
                        seekPosition = currentPosition;
                        getModel().enableLiveview(false);
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_delete:
                showDeleteDialog();
                break;
            case R.id.action_edit_portrait:
            case R.id.action_edit:
                openEditor();
                break;
            case R.id.action_cardboard:
                // The flag is flipped and handed to the fragment as its touch-active setting.
                cardboardEnabled = !cardboardEnabled;
                getViewFragment().setTouchActive(cardboardEnabled);
                EventTracker.getInstance().track(TrackingCategory.Cardboard, TrackingAction.Liveview, cardboardEnabled ? "on" : "off");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the system bars in sticky immersive mode, shows the landscape controls,
        // copies the portrait toggle state over and switches the fragment to panorama display.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            findViewById(R.id.shotglass).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);

            portraitControls.setVisibility(View.INVISIBLE);
            landscapeControls.setVisibility(View.VISIBLE);

            // State is copied from the set that was visible before rotating.
            syncToggle(playbackToggle, playbackToggleLandscape);

            getSupportActionBar().hide();
            getViewFragment().setDisplayMode(ViewMode.Panorama);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            findViewById(R.id.shotglass).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            portraitControls.setVisibility(View.VISIBLE);
            landscapeControls.setVisibility(View.INVISIBLE);

            syncToggle(playbackToggleLandscape, playbackToggle);

            getSupportActionBar().show();
            // In portrait, touch input is switched off whatever cardboardEnabled holds.
            getViewFragment().setTouchActive(false);
            getViewFragment().setDisplayMode(ViewMode.ShotGlass);
        }
    }

    /**
     * Sync portrait and landscape mode playback toggle button state.
     *
     * @param source The toggle button to copy state from.
     * @param target The toggle button to copy state to.
     */
    private void syncToggle(ToggleButton source, ToggleButton target) {
        // The listener is detached while copying so setChecked does not run onCheckedChanged and
        // start or pause playback again; it is reattached afterwards.
        target.setOnCheckedChangeListener(null);
        target.setChecked(source.isChecked());
        target.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser_video);
        Bundle extras = getIntent().getExtras();

        // Without extras there is no item to play. finish does not end onCreate, so the return
        // keeps the view setup below from running.
        if (extras == null) {
            finish();
            return;
        }

        portraitControls = findViewById(R.id.portraitControls);
        landscapeControls = findViewById(R.id.landscapeControls);

        // Callers must supply the item under media-item, because its recording length is read a
        // few lines below.
        mediaItem = (MediaItem) extras.getSerializable("media-item");

        playbackToggle = (ToggleButton) findViewById(R.id.btnPlayback);
        playbackToggle.setOnCheckedChangeListener(this);
        seekBar = (SeekBar) findViewById(R.id.ctrlSeekbar);
        seekBar.setOnSeekBarChangeListener(this);
        progressText = (TextView) findViewById(R.id.txtProgress);
        progressText.setText("0:00");
        durationText = (TextView) findViewById(R.id.txtDuration);
        // The duration label is fixed from the item; only the progress labels change during
        // playback.
        durationText.setText(TimeFormatter.formatSeconds(mediaItem.getRecordingLength()));
        statusBar = findViewById(R.id.statusBar);
        menuBar = findViewById(R.id.menuBar);

        playbackToggleLandscape = (ToggleButton) findViewById(R.id.btnPlaybackLand);
        playbackToggleLandscape.setOnCheckedChangeListener(this);
        seekBarLandscape = (SeekBar) findViewById(R.id.ctrlSeekbarLand);
        seekBarLandscape.setOnSeekBarChangeListener(this);
        editFab = (FloatingActionButton) findViewById(R.id.action_edit_portrait);
        editFab.setOnClickListener(this);
        progressTextLandscape = (TextView) findViewById(R.id.txtProgressLand);
        progressTextLandscape.setText("0:00");
        durationTextLandscape = (TextView) findViewById(R.id.txtDurationLand);
        durationTextLandscape.setText(TimeFormatter.formatSeconds(mediaItem.getRecordingLength()));
        deleteButton = (ImageButton) findViewById(R.id.action_delete);
        deleteButton.setOnClickListener(this);
        editButton = (ImageButton) findViewById(R.id.action_edit);
        editButton.setOnClickListener(this);
        cardboardButton = (ImageButton) findViewById(R.id.action_cardboard);
        cardboardButton.setOnClickListener(this);

        // Both run before the orientation block, which uses getSupportActionBar.
        setUpFragment();
        setUpToolbar();

        // Handle initial orientation
        if (DeviceUtils.isLandscape(this)) {
            // Same flag set as the landscape branch of onConfigurationChanged, but here neither
            // the display mode nor the toggles are touched.
            findViewById(R.id.shotglass)
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            portraitControls.setVisibility(View.INVISIBLE);
            landscapeControls.setVisibility(View.VISIBLE);
            getSupportActionBar().hide();
        } else {
            findViewById(R.id.shotglass).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            portraitControls.setVisibility(View.VISIBLE);
            landscapeControls.setVisibility(View.INVISIBLE);
            getSupportActionBar().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.video_default, menu);
        // The menu is inflated first, and the return value is super's.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit and delete share their handlers with the on-screen buttons. Handled items return
        // true, and the rest go to super.
        switch (item.getItemId()) {
            case R.id.action_edit:
                openEditor();
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must come before resetPlayback, which zeroes currentPosition. For example, leaving at 30
        // stores 30, and onResume shows 30 on the seek bars and seeks there once prepared.
        seekPosition = currentPosition;
        resetPlayback();
        // Clears the streaming source with mode 3, whereas startPlayback sets the item with mode
        // 1.
        getModel().setStreamingSource((MediaItem) null, 3);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from onPositionChanged and resetPlayback also arrive here, with
        // fromUser false.
        if (fromUser) {

            // A drag seeks on every change, which is why the tracking-touch callbacks are empty.
            seekTo(progress);

            // In fragment state 7 the dragged value is also kept in seekPosition, so it is applied
            // again when playback is prepared or started.
            if (getViewFragment().getState() == 7) {
                seekPosition = progress;
            }

            progressText.setText(TimeFormatter.formatSeconds(progress));
            progressTextLandscape.setText(TimeFormatter.formatSeconds(progress));

        } else if (getViewFragment().getState() == 7 || getViewFragment().getState() == 2) {
            // In states 7 and 2 the label shows the bar's progress, formatted as seconds.
            progressText.setText(TimeFormatter.formatSeconds(progress));
            progressTextLandscape.setText(TimeFormatter.formatSeconds(progress));

        } else {
            // In other states the label follows the fragment's own position, formatted as
            // milliseconds.
            progressText.setText(TimeFormatter.formatMillis(getViewFragment().getPosition()));
            progressTextLandscape.setText(TimeFormatter.formatMillis(getViewFragment().getPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives updates from the model and reacts to the changed property.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The superclass gets the event first, then the properties handled here are checked in
        // turn.
        super.propertyChange(evt);
        if (CameraProperty.HDMIStatus.matches(evt)) {

            // Any HDMI change stops current playback and rewinds the controls to zero before the
            // mode is applied.
            resetPlayback();

            // HDMI status changed
            final boolean hdmiMode = (Boolean) evt.getNewValue();
            getViewFragment().setHdmiMode(hdmiMode);
            hdmiConnected = hdmiMode;
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Hdmi, hdmiConnected ? "on" : "off");

            if (hdmiMode) {
                // With HDMI on, the screen is locked to portrait; turning it off hands orientation
                // back to the user setting.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }

        } else if (CameraProperty.MediaOperation.matches(evt)) {

            // A null value means the delete failed. Otherwise only a deletion whose download URL
            // matches this item closes the activity, and other items are ignored.
            if (evt.getNewValue() == null) {
                ToastHelper.show(String.format(getString(R.string.android_notification_deletefailed_text),
                        mediaItem.getFileName()));
            } else if (((MediaItem) evt.getNewValue()).getDownloadUrl().equals(mediaItem.getDownloadUrl())) {
                // Close activity after media has been removed
                logger.info("Media item successfully deleted, finishing...");
                ToastHelper.show(String.format(getString(R.string.android_notification_deletesuccess_text),
                        mediaItem.getFileName()));
                // The result is set before finish so that it reaches the activity that started
                // this one.
                setResult(RESULT_OK);
                finish();
            }

        } else if (CameraProperty.StreamingStatus.matches(evt)) {
            // Runs for both true and false status values, ending the busy state begun by
            // onCheckedChanged.
            playbackToggle.setEnabled(true);
            setProgressVisible(false);
            // In HDMI mode the pending seek is applied here when streaming starts, once, then
            // cleared. Without HDMI the same happens in onPrepared.
            if (hdmiConnected) {
                if ((Boolean) evt.getNewValue()) {
                    // Video playback has started
                    getViewFragment().startPositionUpdates();
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                        seekPosition = 0;
                    }
                }
            }
            // A false status stops the fragment in both modes.
            if (!(Boolean) evt.getNewValue()) {
                // Video playback has stopped
                getViewFragment().stop();
            }

        } else if (CameraProperty.StreamingUrl.matches(evt)) {
            // In HDMI mode the URL is not played locally. Otherwise a non-empty value is treated
            // as relative and joined to the base URL from settings, and an empty one is skipped.
            if (hdmiConnected) {
                // handled in StreamingStatus evt above
            } else if (!((String) evt.getNewValue()).isEmpty()) {

                getViewFragment().playMedia(V360Application.getModel().getSettings().getBaseUrl() + (String) evt.getNewValue());
            }
        } else if (CameraProperty.StreamingReady.matches(evt)) {
            // Local playback resumes only when not in HDMI mode and the model reports ready.
            if (!hdmiConnected && (Boolean) evt.getNewValue()) {
                // Show play button, playback is ready
                getViewFragment().resumeMedia();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoring runs after onCreate and before onResume, so the values set here reach the seek
        // bars and the startPlayback check in onResume.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            seekPosition = savedInstanceState.getInt("playback-position");
            mediaItem = (MediaItem) savedInstanceState.getSerializable("media-item");
            // Read after playback-position, so the value stored by onSaveInstanceState under this
            // key is the one kept.
            seekPosition = savedInstanceState.getInt("extra-initial-seek");
            logger.info("Restoring playback position: " + seekPosition);
            if (playbackToggle != null) {
                // Checking a toggle here runs onCheckedChanged like a user tap would.
                playbackToggle.setChecked(savedInstanceState.getBoolean("extra-is-playing"));
            }
            if (playbackToggleLandscape != null) {
                playbackToggleLandscape.setChecked(savedInstanceState.getBoolean("extra-is-playing"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the model to refresh the BaseStatus endpoint on each resume.
        getModel().refreshSettings(new ApiEndpoint[]{ApiEndpoint.BaseStatus});
        // A new callback object is installed on every resume.
        getViewFragment().setListener(new StreamCallbacks() {

            @Override
            public final void onStop() {
                // The progress indicator stays up while the fragment is stopped.
                setProgressVisible(true);
            }

            @Override
            public final void onPrepared() {
                setProgressVisible(false);
                // Applies the pending seek, then clears it so later prepares start from zero
                // unless a new seek is stored. For example, seekPosition 30 calls seekTo(30) and
                // then becomes 0.
                seekTo(seekPosition);
                seekPosition = 0;
            }

            @Override
            public final void onStart() {
                setProgressVisible(false);
            }

            @Override
            public final void onTap() {
                super.onTap();
                // The overlay is toggled only in landscape.
                if (DeviceUtils.isLandscape(VideoActivity.this)) {
                    overlayHelper.toggle();
                }
            }

            @Override
            public final void onOffsetChanged(float offset) {
                // The view offset matters to the model only when playback goes out over HDMI.
                if (hdmiConnected) {
                    getModel().setStreamingOffset(offset);
                }
            }


            @Override
            public final void onPositionChanged(int position) {

                // Repeated positions are skipped, and nothing is drawn once the activity is
                // finishing.
                if (position != currentPosition && !isFinishing()) {

                    currentPosition = position;

                    // These setProgress calls also run onProgressChanged with fromUser false.
                    seekBar.setProgress(currentPosition);
                    seekBarLandscape.setProgress(currentPosition);

                    progressText.setText(TimeFormatter.formatSeconds(currentPosition));
                    progressTextLandscape.setText(TimeFormatter.formatSeconds(currentPosition));

                    // Playback reached the end of the clip
                    if (position >= mediaItem.getRecordingLength()) {
                        // Positions share the unit of the recording length, so reaching, for
                        // example, 60 of a 60 clip marks the end and unchecks both toggles, which
                        // rewinds through onCheckedChanged.
                        playbackEnded = true;
                        playbackToggle.setChecked(false);
                        playbackToggleLandscape.setChecked(false);
                    }
                }
            }

            @Override
            public final void onError(int errorCode) {
                // After an error the busy state is cleared and everything goes back to zero.
                super.onError(errorCode);
                setProgressVisible(false);
                resetPlayback();
            }
        });

        // The bar maximum is the recording length, so progress values and positions share one
        // unit. The progress shows any pending seek, such as the value saved by onPause.
        seekBar.setMax(mediaItem.getRecordingLength());
        seekBar.setProgress(seekPosition);
        seekBarLandscape.setMax(mediaItem.getRecordingLength());
        seekBarLandscape.setProgress(seekPosition);

        // Restarts playback when the toggle was left checked, for example after a restore.
        if (playbackToggle.isChecked()) {
            startPlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item is saved so onRestoreInstanceState can bring it back.
        outState.putSerializable("media-item", mediaItem);

        // The null checks cover onCreate returning early, before any views were bound.
        if (seekBar != null) {
            // Time position for restoration
            logger.info("Saving playback position: " + seekPosition);
            outState.putInt("extra-initial-seek", seekPosition);
        }
        if (playbackToggle != null) {
            // Mode is saved, and can therefore restore correct button state
            outState.putBoolean("extra-is-playing", playbackToggle.isChecked());
        }
    }

    public final void seekTo(int position) {
        // The model receives the position as a float streaming seek, and the fragment receives the
        // same int.
        getModel().setStreamingSeek((float) position);
        getViewFragment().seekTo(position);
    }

    /**
     * Start the current video playback.
     */
    private void startPlayback() {
        // Only the request is sent here; the URL, status and ready events that follow are handled
        // in propertyChange.
        getModel().setStreamingSource(mediaItem, 1);
    }

    /**
     * Reset current playback state to initial values.
     */
    public final void resetPlayback() {

        // The null checks let this run even when views were never bound. Each setProgress(0) also
        // runs onProgressChanged with fromUser false.
        getModel().enableLiveview(false);

        if (progressText != null) {
            progressText.setText(TimeFormatter.formatSeconds(0));
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (progressTextLandscape != null) {
            progressTextLandscape.setText(TimeFormatter.formatSeconds(0));
        }
        if (seekBarLandscape != null) {
            seekBarLandscape.setProgress(0);
        }

        // Zeroed after the controls, so the next non-zero position is drawn. Callers that need the
        // old value must read it first, as onPause does.
        currentPosition = 0;

        // Stops both the player and its position reports, so no onPositionChanged arrives until
        // updates are started again.
        getViewFragment().stop();
        getViewFragment().stopPositionUpdates();
    }

    @Override
    public final void onIdleChanged(boolean visible) {
        if (!visible) {
            // The visibility check keeps repeated idle events from restarting the animation.
            if (statusBar.getVisibility() != View.INVISIBLE) {
                AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
                statusBar.setVisibility(View.INVISIBLE);
                menuBar.setVisibility(View.INVISIBLE);

                // The status bar fades out over 400 ms.
                animation1.setDuration(400);
                statusBar.setAnimation(animation1);

                // Y goes from 0 to -1.0 of the bar's own height, sliding the menu bar up out of
                // view; showing reverses the movement.
                TranslateAnimation animate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                animate.setDuration(400);
                menuBar.setAnimation(animate);
            }

        } else {
            if (statusBar.getVisibility() != View.VISIBLE) {
                // Showing mirrors hiding: a 400 ms fade in for the status bar and a slide down
                // from one bar-height above for the menu bar.
                AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
                statusBar.setVisibility(View.VISIBLE);
                menuBar.setVisibility(View.VISIBLE);

                animation1.setDuration(400);
                statusBar.setAnimation(animation1);

                TranslateAnimation animate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                animate.setDuration(400);
                menuBar.setAnimation(animate);
            }
        }
    }

    /**
     * Confirms deleting the shown video. A public static class, so the framework can create it
     * again when the activity is recreated with the dialog open.
     */
    public static final class DeleteMediaDialog extends ConfirmDialogFragment {

        @Override
        public final void confirmDialog() {
            super.confirmDialog();
            // The host must be a VideoActivity, since its item and model are read directly.
            VideoActivity activity = (VideoActivity) getActivity();
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Item, "delete");
            logger.info("Deleting " + activity.mediaItem.getDownloadUrl());
            // The result comes back as a MediaOperation event, which either shows the failure
            // toast or closes the activity.
            activity.getModel().deleteMedia(activity.mediaItem);
            dismiss();
        }

        @Override
        public final void cancelDialog() {
            // Cancelling only dismisses, so nothing is sent to the model.
            dismiss();
        }
    }
}
