/*
 * Covers the clip pipeline's two screens without running a real render. ClipNamingActivity
 * receives the whole request in its intent and refuses an empty name. Once a name is given, it
 * starts VideoEditorService with the request plus the name and hands over to
 * ClipTranscodingActivity. That screen binds to the service, answered here by a VideoEditorBinder
 * registered with the shadow application. It reacts to progress and finished broadcasts that the
 * tests send themselves.
 */
package com.obnebex.v360.activities.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obnebex.v360.R;
import com.obnebex.v360.model.dolly.DollyShotModel;
import com.obnebex.v360.services.VideoEditorBinder;
import com.obnebex.v360.services.VideoEditorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Naming a clip hands the whole request to the editor service; the progress screen follows the
 * service's broadcasts to the ready screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipCreationTest {

    /**
     * Action strings the progress screen listens for; the tests send them directly, so they must
     * match what the screen registers.
     */
    private static final String PROGRESS = "com.obnebex.v360.service.videoeditorservice.progress";
    private static final String FINISHED = "com.obnebex.v360.service.videoeditorservice.finished";

    @Test
    public void namingStartsTheServiceWithTheRangeAndOpensTheProgressScreen() {
        // The naming screen gets everything the service needs: model, source path, start 1500 and
        // end 31500, and render mode.
        Intent request = new Intent()
                .putExtra("extra-model", new DollyShotModel())
                .putExtra("extra-clip-url", "/sdcard/clip.mp4")
                .putExtra("extra-clip-start", 1500)
                .putExtra("extra-clip-end", 31500)
                .putExtra("extra-render-mode", true);
        ClipNamingActivity naming = Robolectric.buildActivity(ClipNamingActivity.class, request).setup().get();

        // With no name typed, pressing create starts no service and marks the name field with an
        // error.
        naming.findViewById(R.id.btnCreateClip).performClick();
        assertNull(shadowOf(naming).getNextStartedService());
        assertNotNull(((EditText) naming.findViewById(R.id.etClipName)).getError());

        ((EditText) naming.findViewById(R.id.etClipName)).setText("Beach");
        naming.findViewById(R.id.btnCreateClip).performClick();

        // Every request extra reaches the service unchanged, with the typed name added as
        // extra-clip-name.
        Intent service = shadowOf(naming).getNextStartedService();
        assertEquals(VideoEditorService.class.getName(), service.getComponent().getClassName());
        assertEquals("Beach", service.getStringExtra("extra-clip-name"));
        assertEquals("/sdcard/clip.mp4", service.getStringExtra("extra-clip-url"));
        assertEquals(1500, service.getIntExtra("extra-clip-start", -1));
        assertEquals(31500, service.getIntExtra("extra-clip-end", -1));
        assertTrue(service.getBooleanExtra("extra-render-mode", false));
        // The naming screen then opens the progress screen and finishes itself.
        Intent progress = shadowOf(naming).getNextStartedActivity();
        assertEquals(ClipTranscodingActivity.class.getName(), progress.getComponent().getClassName());
        assertTrue(naming.isFinishing());
    }

    /** The bound editor service hands over its binder, as the running service does. */
    private static void serviceRuns() {
        // Registers the binder against the service's component name, so the progress screen's
        // bindService call connects without the service running.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VideoEditorService.class), new VideoEditorBinder(null));
    }

    @Test
    public void progressScreenShowsThePercentAndOpensTheReadyScreen() {
        serviceRuns();
        ClipTranscodingActivity screen = Robolectric.buildActivity(ClipTranscodingActivity.class,
                new Intent().putExtra("extra-clip-name", "Beach")).setup().get();

        // 3 of 8 is 37.5%, and the bar shows 38, so the percent is rounded rather than truncated;
        // with result -1 the screen stays open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PROGRESS)
                .putExtra("extra-progress", 3).putExtra("extra-total", 8).putExtra("extra-result", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(38, ((ProgressBar) screen.findViewById(R.id.pbRenderingProgress)).getProgress());
        assertFalse(screen.isFinishing());

        // Finishing forwards the file path from the broadcast to ClipReadyActivity and closes the
        // progress screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(FINISHED)
                .putExtra("extra-clip-name", "Beach").putExtra("extra-clip-url", "/sdcard/V360/V360 Clips/Beach.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ready = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClipReadyActivity.class.getName(), ready.getComponent().getClassName());
        assertEquals("/sdcard/V360/V360 Clips/Beach.mp4", ready.getStringExtra("extra-clip-url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedRenderShowsTheErrorAndClosesTheProgressScreen() {
        serviceRuns();
        ClipTranscodingActivity screen = Robolectric.buildActivity(ClipTranscodingActivity.class,
                new Intent().putExtra("extra-clip-name", "Beach")).setup().get();

        // Result 0 with an error text: the toast joins the create-error title and the error with a
        // space, and the screen finishes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PROGRESS)
                .putExtra("extra-result", 0).putExtra("extra-error", "disk full"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.videoeditor_error_create_title) + " disk full",
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
