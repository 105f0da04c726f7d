/*
 * Plays the active camera's live stream in a video fragment and switches between a panorama and a
 * "shot glass" display as the device rotates. onCreate picks the first display mode and the system
 * UI flags, attaches the fragment and starts polling the model, and onDestroy logs out and stops
 * polling. Playback is driven by callbacks and events: when the fragment's texture is ready it
 * requests the streaming config, a non-empty StreamingUrl starts playback of the base URL joined
 * with that path, and a disabled or not-ready stream stops it. Model listening is tied to onResume
 * and onPause.
 */
package com.obnebex.v360.activities.remotecontrol;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.AbstractConnectionAwareActivity;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.fragments.timer.LibVlcFragment;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.views.video.ViewMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ViewerActivity extends AbstractConnectionAwareActivity implements CountdownListener {

    CameraModel videoPlayerModel;
    private View portraitControls;
    LibVlcFragment viewerFragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape on any device hides the portrait controls, shows the panorama and goes
        // immersive full screen; sticky immersive hides the bars again after a swipe reveals them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitControls.setVisibility(View.GONE);
            viewerFragment.setDisplayMode(ViewMode.Panorama);

            View shotGlassContainer = findViewById(R.id.shotglass);

            shotGlassContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Tablets keep the immersive flags and hidden controls in portrait; only phones
            // restore the system UI and show the controls.
            if (!DeviceUtils.isTablet(this)) {
                findViewById(R.id.shotglass).setSystemUiVisibility(0);
                portraitControls.setVisibility(View.VISIBLE);
            }
            viewerFragment.setDisplayMode(ViewMode.ShotGlass);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        portraitControls = findViewById(R.id.portraitControls);
        boolean landscape = DeviceUtils.isLandscape(this);
        // Panorama only for a phone that starts in landscape; a tablet starts in ShotGlass in
        // either orientation, though a later rotation to landscape switches it to panorama.
        viewerFragment = LibVlcFragment.newInstance(landscape && !DeviceUtils.isTablet(this)
                ? ViewMode.Panorama : ViewMode.ShotGlass);

        // Tablets always get the immersive layout without portrait controls, whatever the starting
        // orientation; phones get it when they start in landscape.
        if (DeviceUtils.isTablet(this) || landscape) {
            portraitControls.setVisibility(View.GONE);

            View shotGlassContainer = findViewById(R.id.shotglass);

            shotGlassContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } else {
            portraitControls.setVisibility(View.VISIBLE);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.shotglass, this.viewerFragment);
        transaction.commit();

        this.videoPlayerModel = V360Application.getModel().getActiveConnection();
        // Paired with stopPolling in onDestroy, so polling lasts for the activity's whole life,
        // including while it is paused.
        videoPlayerModel.startPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        videoPlayerModel.logout();
        videoPlayerModel.stopPolling();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        viewerFragment.stop();
        // Removes the listener from the connection fetched again from the application model, not
        // from the cached field.
        V360Application.getModel().getActiveConnection().removeListener((PropertyChangeListener) this);
    }

    @Override
    public final void onTimeChanged(int newSeconds) {
    }

    @Override
    public final void onFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The callbacks are set again on each resume, replacing the earlier ones.
        viewerFragment.setListener(new StreamCallbacks() {
            @Override
            public final void onError(int error) {
                super.onError(error);
                viewerFragment.stop();
            }

            @Override
            public final void onTextureReady(SurfaceTexture texture) {
                viewerFragment.prepare();
                // Only asks for the streaming settings; playback itself starts in propertyChange,
                // on a non-empty StreamingUrl.
                videoPlayerModel.requestStreamingConfig();
            }
        });

        videoPlayerModel.addListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (CameraProperty.StreamingStatus.matches(event)) {
            boolean isEnabled = (boolean) event.getNewValue();

            if (!isEnabled) {
                viewerFragment.stop();
            }
        } else if (CameraProperty.StreamingUrl.matches(event)) {
            String streamUrl = (String) event.getNewValue();
            if (!streamUrl.isEmpty()) {
                // The path is appended with no separator, so base "B/" and path "live" give
                // "B/live"; an empty path is ignored and nothing plays.
                String url = V360Application.getModel().getSettings().getBaseUrl() + streamUrl;
                viewerFragment.playMedia(url);
            }
        } else if (CameraProperty.StreamingReady.matches(event)) {
            boolean isReady = (boolean) event.getNewValue();

            if (isReady) {
                // A ready stream triggers another config request, which can lead to a new
                // StreamingUrl and so restart playback.
                videoPlayerModel.requestStreamingConfig();
            } else {
                viewerFragment.stop();
            }
        }
    }
}
