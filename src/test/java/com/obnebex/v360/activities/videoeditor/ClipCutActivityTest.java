package com.obnebex.v360.activities.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.wifi.WifiCameraModel;
import com.obnebex.v360.fragments.timer.LiveTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.camera.WifiCameraStandIn;

/**
 * Cutting a clip from a recording on the camera: the camera transcodes the range, the clip is
 * downloaded, and the editor opens on the local file.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipCutActivityTest {

    private WifiCameraStandIn camera;
    private WifiCameraModel model;

    /**
     * Every wait in this file, the login and the finished cut alike, goes through here with the
     * same 15000.
     */
    private static void await(BooleanSupplier done) {
        LiveTestSupport.waitFor(15000, done);
    }

    @Before
    public void connect() throws Exception {
        camera = new WifiCameraStandIn(0);
        // Connects through the application's model directly, using the camera's own port, instead
        // of through LiveTestSupport.
        V360Application.getModel().connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1",
                String.valueOf(camera.getPort()), null);
        model = V360Application.getModel().getWifiConnection();
        // A one-element array, because the anonymous callback can change a captured local only
        // through its contents.
        final boolean[] loggedIn = new boolean[1];
        // Failure is ignored, so a refused login shows up only as the wait below never seeing the
        // flag.
        model.sendCommand("0000", new WifiCallback() {
            @Override
            public void onSuccess(Object o) {
                loggedIn[0] = true;
            }

            @Override
            public void onFailure(String action, int status) {
            }
        });
        await(() -> loggedIn[0]);
    }

    @After
    public void stop() throws Exception {
        model.stopPolling();
        camera.stop();
    }

    @Test
    public void createdClipIsDownloadedAndOpenedInTheEditor() throws Exception {
        // The recording as the camera would list it: file name, type 1, date, size, item count and
        // a recording length of 30.
        MediaItem recording = MediaItem.fromJson(new JSONObject()
                .put("fname", "Video_0001.mp4").put("type", 1).put("date", 0L)
                .put("sizeInBytes", 1000L).put("items", 1).put("recLength", 30));
        ClipCutActivity cut = Robolectric.buildActivity(ClipCutActivity.class,
                new Intent().putExtra("media-item", recording)).setup().get();

        cut.findViewById(R.id.btnCreateClip).performClick();
        // peek leaves the intent queued for the read below.
        await(() -> shadowOf(cut).peekNextStartedActivity() != null);

        Intent editor = shadowOf(cut).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The clip path must name a local file that the download filled.
        assertTrue(new File(editor.getStringExtra("clip-url")).length() > 0);
        assertTrue(cut.isFinishing());
    }
}
