/*
 * Cuts a time range out of a recorded camera clip: the user picks a range on a clip view, the
 * camera transcodes it, the result is downloaded, and the downloaded file is handed to
 * VideoEditorActivity. setState runs a small step machine (Configure, Transcode, Download, Finish,
 * Cancel, Done) that updates the views and makes the matching model call. propertyChange moves
 * between steps as progress and completion events for transcoding and download arrive from the
 * model. The model listener is registered in onResume and removed in onPause.
 */
package com.obnebex.v360.activities.videoeditor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.timing.SpeedScaledTimer;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.views.videoeditor.ClipView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

public class ClipCutActivity extends CaligraphyActivity implements View.OnClickListener, CountdownListener {

    private ExportStep state;
    private CameraModel clipService;

    private MediaItem clipItem;
    private TextView statusText;
    private TextView estimateText;

    private ImageButton createButton;
    private ClipView clipView;
    private ProgressBar progressBar;
    private String downloadedClipUrl;

    private SpeedScaledTimer timeEstimator;
    private String transcodedUrl;
    private AsyncTask<String, Integer, Boolean> downloadTask;

    /**
     * The previous step stays in state until the end of this method, so cases can test it; the
     * last line then overwrites whatever a nested call stored.
     */
    private void setState(ExportStep newState) {
        switch (newState) {
            case Configure:
                showStatus(getString(R.string.clip_status_select));
                this.createButton.setEnabled(true);
                this.clipView.setEnabled(true);
                this.progressBar.setVisibility(View.INVISIBLE);
                break;
            case Transcode:
                showStatus(getString(R.string.clip_status_transcode));
                // A fresh estimator for each transcode, so speed measured in an earlier run is not
                // reused.
                this.timeEstimator = new SpeedScaledTimer();
                this.createButton.setEnabled(false);
                this.clipView.setEnabled(false);
                this.progressBar.setVisibility(View.VISIBLE);
                // The view's range is divided by 1000 before sending, so 5000 to 12000 in the view
                // becomes 5 to 12.
                this.clipService.createClip(this.clipItem.getFileName(),
                        this.clipView.getMinValue() / 1000,
                        this.clipView.getMaxValue() / 1000);
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Clip, "timerange", (long) ((this.clipView.getMaxValue() - this.clipView.getMinValue()) / 1000));
                break;

            case Download:
                showStatus(getString(R.string.clip_status_download));
                // Hidden after showStatus has made it visible, since no estimate is computed
                // during the download.
                this.estimateText.setVisibility(View.INVISIBLE);
                this.progressBar.setProgress(0);
                this.downloadTask = this.clipService.getMediaFile(this.transcodedUrl);
                break;
            case Cancel:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipDownload, "cancel");
                if (this.downloadTask != null) {
                    this.downloadTask.cancel(true);
                }
                if (this.state != ExportStep.Configure) {
                    // Notifies the service for any earlier step except Configure, including a
                    // stored Cancel.
                    this.clipService.setClipDownloadComplete(this.transcodedUrl);
                }
                // Resets the views; the outer call then stores Cancel, so after a cancel state
                // reads Cancel, not Configure, while the screen shows the configure step.
                setState(ExportStep.Configure);
                break;
            case Finish:
                // launchEditor stores Done, which the outer call then replaces with Finish.
                launchEditor();
                break;
            default:
                break;
        }

        this.state = newState;
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity first; the cancel still runs to stop the download
        // and notify the service.
        super.onBackPressed();
        this.setState(ExportStep.Cancel);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCreateClip) {
            setState(ExportStep.Transcode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clip_cut);

        this.clipService = V360Application.getModel().getActiveConnection();
        this.clipItem = (MediaItem) getIntent().getSerializableExtra("media-item");
        this.createButton = (ImageButton) findViewById(R.id.btnCreateClip);
        this.createButton.setOnClickListener(this);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.statusText = (TextView) findViewById(R.id.txtStatus);
        this.estimateText = (TextView) findViewById(R.id.txtEstimate);

        this.clipView = (ClipView) findViewById(R.id.clipView);
        // Recording length is scaled by 1000, and the scale is 20% longer: a length of 10 gives a
        // maximum of 10000 and a scale of 12000.
        this.clipView.setMaxDuration(clipItem.getRecordingLength() * 1000);
        this.clipView.setScale((int) (clipItem.getRecordingLength() * 1000 * 1.2));
        setState(ExportStep.Configure);
    }

    private synchronized void launchEditor() {
        // Skips a second launch while state is Done; the activity finishes either way.
        if (state != ExportStep.Done) {

            final Intent intent = new Intent(this, VideoEditorActivity.class);
            // REORDER_TO_FRONT brings an existing editor instance forward instead of stacking a
            // new one; the editor reads "clip-url" once its texture is ready.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("clip-url", this.downloadedClipUrl);
            startActivity(intent);

            setState(ExportStep.Done);
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                setState(ExportStep.Cancel);
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        this.clipService.removeListener((PropertyChangeListener) this);
    }

    @Override
    public final void onTimeChanged(int newSeconds) {
    }

    @Override
    public final void onFinished() {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        this.clipService.addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", this.state);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to analytics under "choose_timerange" each time it becomes visible.
        EventTracker.getInstance().sendScreen("choose_timerange");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (CameraProperty.ClipTrancodingProcess.matches(event)) {
            final int progress = (int) event.getNewValue();
            // Progress is ignored outside the transcode step, and that step is only entered
            // through setState, which creates the estimator first.
            if (this.state == ExportStep.Transcode) {
                this.progressBar.setProgress(progress);

                // An estimate is shown only once updateSpeed reports a usable speed; the cast
                // binds before the division, so 65432 ms shows as 65 s.
                if (this.timeEstimator.updateSpeed(Calendar.getInstance().getTimeInMillis(), progress)) {
                    final long remainingMilliseconds = this.timeEstimator.computeRemaining();

                    estimateText.setText(getString(R.string.videoeditor_remaining_time)
                            + " "
                            + TimeFormatter.formatRemainingTime(getApplicationContext(), (int) remainingMilliseconds / 1000));
                }
            }
        } else if (CameraProperty.ClipTrancodingCompleted.matches(event)) {
            // Stored before entering Download, which fetches this URL.
            this.transcodedUrl = (String) event.getNewValue();
            setState(ExportStep.Download);
        } else if (CameraProperty.MediaDownloadProcess.matches(event)) {
            int downloadProgress = (int) event.getNewValue();
            if (state == ExportStep.Download) {
                progressBar.setProgress(downloadProgress);
            }
        } else if (CameraProperty.MediaDownloadCompleted.matches(event)) {
            downloadedClipUrl = (String) event.getNewValue();
            // A null path means the download gave no file, so the export is cancelled back to
            // range selection.
            if (downloadedClipUrl == null) {
                setState(ExportStep.Cancel);
            } else {
                setState(ExportStep.Finish);
            }
        }
    }

    private void showStatus(String textStatus) {
        this.estimateText.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(textStatus);
    }
}
