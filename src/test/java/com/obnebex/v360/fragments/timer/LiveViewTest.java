/*
 * Builds MainActivity after a WifiCameraStandIn login through LiveTestSupport and checks the
 * remote tab's live view, from surface creation until the camera overheats. The looper runs in
 * PAUSED mode, so work posted to the main thread runs only when LiveTestSupport.waitFor idles it
 * between short sleeps.
 */
package com.obnebex.v360.fragments.timer;

import static com.obnebex.v360.fragments.timer.LiveTestSupport.waitFor;

import android.app.Fragment;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.views.video.MediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.util.VLCInstance;

import standin.camera.WifiCameraStandIn;
import standin.phone.ShadowGles20;

/**
 * The remote tab's live view: once its surface exists it turns the camera's stream on, cues the
 * stream URL the camera reports, plays it when the camera says the stream is ready, and stops
 * when the camera reports temperature level 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class, shadows = ShadowGles20.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveViewTest {
    private WifiCameraStandIn camera;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        camera = new WifiCameraStandIn(0);
        LiveTestSupport.connect(camera);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity before stopping the camera, so a new camera and activity are built
        // for each test.
        controller.pause().stop().destroy();
        camera.stop();
    }

    @Test
    public void playsTheReportedStreamAndStopsWhenTheCameraOverheats() throws Exception {
        // The remote tab is the fragment in R.id.tabHost, and the live view is its child in
        // R.id.container; the cast fails if another fragment sits there.
        Fragment remote = controller.get().getFragmentManager().findFragmentById(R.id.tabHost);
        LibVlcFragment liveView = (LibVlcFragment) remote.getChildFragmentManager().findFragmentById(R.id.container);
        LiveTestSupport.createSurface((MediaView) liveView.getView().findViewById(R.id.flLiveView));

        // Reads the LibVLC that VLCInstance hands out for the application.
        final LibVLC player = VLCInstance.getLibVlcInstance(RuntimeEnvironment.getApplication());
        final String url = V360Application.getModel().getSettings().getBaseUrl() + "/live/live.m3u8";
        // All three must hold at once: playing, cued to base URL plus /live/live.m3u8, and state
        // 5.
        waitFor(() -> player.isPlaying() && url.equals(player.getMrl()) && liveView.getState() == 5);

        // Pushing catemp 2 must stop playback and clear the MRL to null.
        camera.push("catemp", 2);
        waitFor(() -> !player.isPlaying() && player.getMrl() == null);
        // The app must then tell the camera to turn its stream off, seen as strrdy reading
        // Boolean.FALSE.
        waitFor(() -> Boolean.FALSE.equals(camera.get("strrdy")));
    }
}
