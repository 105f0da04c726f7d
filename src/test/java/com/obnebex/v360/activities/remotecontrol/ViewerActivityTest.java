/*
 * Opens ViewerActivity against a WifiCameraStandIn connected through LiveTestSupport, with GLES20
 * shadowed by ShadowGles20 and the looper PAUSED. The test supplies the live view's surface and
 * has the model start the camera's live view. It then polls the LibVLC instance from VLCInstance
 * until it plays the camera's HLS address. Pausing the activity must stop playback, and destroying
 * it must clear the media address.
 */
package com.obnebex.v360.activities.remotecontrol;

import static com.obnebex.v360.fragments.timer.LiveTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.fragments.timer.LibVlcFragment;
import com.obnebex.v360.fragments.timer.LiveTestSupport;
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
 * The viewer-only live view: once its GL surface exists it asks the camera for the stream, plays
 * the stream the camera reports, and stops playing when it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class, shadows = ShadowGles20.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ViewerActivityTest {
    /**
     * Fresh per test and stopped in tearDown; the activity's own lifecycle is driven inside the
     * test.
     */
    private WifiCameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        camera = new WifiCameraStandIn(0);
        LiveTestSupport.connect(camera);
    }

    @After
    public void tearDown() throws Exception {
        camera.stop();
    }

    @Test
    public void playsTheCameraStreamAndStopsWhenClosed() throws Exception {
        ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class).setup();
        LibVlcFragment fragment = (LibVlcFragment) controller.get().getFragmentManager().findFragmentById(R.id.shotglass);
        // The fragment's MediaView gets its surface from LiveTestSupport.createSurface rather than
        // from a real display.
        LiveTestSupport.createSurface((MediaView) fragment.getView().findViewById(R.id.flLiveView));

        // The camera starts its stream (as the phone in control does); the viewer plays it.
        V360Application.getModel().getActiveConnection().enableLiveview(true);
        // The LibVLC instance the fragment plays on, read through the application context.
        final LibVLC player = VLCInstance.getLibVlcInstance(RuntimeEnvironment.getApplication());
        // The expected address: the settings' base URL plus /live/live.m3u8.
        final String url = V360Application.getModel().getSettings().getBaseUrl() + "/live/live.m3u8";
        // All three must hold at once, including the fragment's state reaching 5.
        waitFor(() -> player.isPlaying() && url.equals(player.getMrl()) && fragment.getState() == 5);

        // Pausing alone is expected to stop playback; the media address is checked only after
        // destroy.
        controller.pause();
        waitFor(() -> !player.isPlaying());
        controller.stop().destroy();
        assertNull(player.getMrl());
        assertFalse(player.isPlaying());
    }
}
