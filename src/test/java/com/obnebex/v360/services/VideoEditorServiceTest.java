/*
 * Exports a dolly-shot clip through VideoEditorService and through LegacyEditingJob on
 * PhoneMedia's codec shadows, and checks the file each writes. setUp registers a 3000 ms source
 * video that the export reads from 1000 to 2000 ms, and tearDown clears PhoneMedia so no test sees
 * another's media. The service tests wait for its broadcasts with awaitBroadcast, then check the
 * progress broadcasts and notifications; the legacy test runs the job on its own thread while the
 * test thread keeps the main looper turning. assertRange reads either clip as a list of frame
 * times.
 */
package com.obnebex.v360.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obnebex.v360.data.video.CodecTestRunner;
import com.obnebex.v360.data.video.LegacyEditingJob;
import com.obnebex.v360.data.video.RenderListener;
import com.obnebex.v360.model.dolly.DollyShotModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import standin.phone.PhoneMedia;

/**
 * Export of a dolly-shot clip through VideoEditorService and the editing job, on the phone's
 * codecs of PhoneMedia: the muxed file lists the times of the frames written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneMedia.Codec.class, PhoneMedia.Egl.class, PhoneMedia.EglExt.class, PhoneMedia.Extractor.class,
        PhoneMedia.Retriever.class})
public class VideoEditorServiceTest {

    // Absolute path of the source video under external storage, set anew before each test.
    private String source;

    @Before
    public void setUp() {
        source = new File(Environment.getExternalStorageDirectory(), "source.mp4").getAbsolutePath();
        // 30 samples, 100 ms apart: 0 to 2900 ms.
        PhoneMedia.addVideo(source, 1920, 960, 3000);
    }

    @After
    public void tearDown() {
        // Clears the registered media so the next test starts with none.
        PhoneMedia.clear();
    }

    @Test
    public void exportWritesTheRangeUnderTheClipNameAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DollyShotModel pan = new DollyShotModel();
        // Dolly shot from (1000, 0) to (2000, 90), spanning the same 1000 to 2000 as the clip
        // extras below.
        pan.startDollyShot(1000, 0);
        pan.endDollyShot(2000, 90);
        Intent intent = new Intent(app, VideoEditorService.class)
                .putExtra("extra-model", pan)
                .putExtra("extra-clip-name", "Beach")
                .putExtra("extra-clip-url", source)
                .putExtra("extra-clip-start", 1000)
                .putExtra("extra-clip-end", 2000)
                .putExtra("extra-render-mode", false);
        // The service is created and started directly; its work continues off the test thread, so
        // the result is awaited through its broadcast.
        Robolectric.buildService(VideoEditorService.class, intent).create().startCommand(0, 1);

        Intent finished = awaitBroadcast(app, "com.obnebex.v360.service.videoeditorservice.finished");

        File clip = new File(Environment.getExternalStorageDirectory(), "V360/V360 Clips/Beach.mp4");
        assertEquals("Beach", finished.getStringExtra("extra-clip-name"));
        assertEquals(clip.getAbsolutePath(), finished.getStringExtra("extra-clip-url"));
        // One frame per source frame from 1000 to 2000 ms, timed from the clip start.
        assertRange(clip);

        // Progress runs over the frame times of the range, against the range end.
        List<Integer> progress = new ArrayList<>();
        // Every progress broadcast must carry -1 as result, against 0 in the failure test, and
        // 2000, the range end, as total.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("com.obnebex.v360.service.videoeditorservice.progress")) {
                assertEquals(-1, i.getIntExtra("extra-result", 0));
                assertEquals(2000, i.getIntExtra("extra-total", 0));
                progress.add(i.getIntExtra("extra-progress", -1));
            }
        }
        // Progress runs from the first frame time in range, 1000, up to the end, 2000.
        assertEquals(1000, (int) progress.get(0));
        assertEquals(2000, (int) progress.get(progress.size() - 1));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0, the progress one, is gone and 1 is the ready one, titled Clip ready with
        // the clip name in its text.
        assertNull(shadowOf(nm).getNotification(0));
        Notification ready = shadowOf(nm).getNotification(1);
        assertNotNull(ready);
        assertEquals("Clip ready", ready.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(ready.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Beach"));
    }

    @Test
    public void aFailedExportReportsResultZeroAndDropsTheProgressNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A clip file the phone cannot read.
        String missing = new File(Environment.getExternalStorageDirectory(), "missing.mp4").getAbsolutePath();
        Intent intent = new Intent(app, VideoEditorService.class)
                .putExtra("extra-model", new DollyShotModel())
                .putExtra("extra-clip-name", "Broken")
                .putExtra("extra-clip-url", missing)
                .putExtra("extra-clip-start", 0)
                .putExtra("extra-clip-end", 1000)
                .putExtra("extra-render-mode", true);
        Robolectric.buildService(VideoEditorService.class, intent).create().startCommand(0, 1);

        // The first progress broadcast is the failure report, with 0 as result, and no
        // notification is left showing.
        Intent failure = awaitBroadcast(app, "com.obnebex.v360.service.videoeditorservice.progress");
        assertEquals(0, failure.getIntExtra("extra-result", -1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void theLegacyJobWritesTheSameRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> finished = new ArrayList<>();
        // Only the finished path is recorded; start and progress are not checked here.
        final LegacyEditingJob job = new LegacyEditingJob(new RenderListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(String name, int position, int end) {
            }

            @Override
            public void onFinished(String name, String path) {
                finished.add(path);
            }
        }, app, new DollyShotModel());
        // 1280 × 960 rather than the source's 1920 × 960, yet the same frame times are expected.
        job.setDimensions(1280, 960);
        job.setSourcePath(source);
        job.setClipStart(1000);
        job.setClipEnd(2000);
        job.setOutputName("Legacy");
        job.setEnabled(true);
        // A one-element array lets the lambda hand an exception back to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread runner = new Thread(() -> {
            try {
                CodecTestRunner.runTest(job);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        runner.start();
        // The main looper is turned from here while the job runs, so whatever the job posts to it
        // is run.
        while (runner.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNull(failure[0]);
        File clip = new File(Environment.getExternalStorageDirectory(), "V360/V360 Clips/Legacy.mp4");
        assertEquals(clip.getAbsolutePath(), finished.get(0));
        assertRange(clip);
    }

    // The clip is read as back-to-back 8-byte longs until no bytes remain. Samples 100 ms apart
    // from 1000 to 2000 make 11, timed from the clip start: the first at 0, the last 1000 ms
    // later, written as 1,000,000, so in microseconds.
    private static void assertRange(File clip) throws Exception {
        List<Long> times = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(clip))) {
            while (in.available() > 0) {
                times.add(in.readLong());
            }
        }
        assertEquals(11, times.size());
        assertEquals(Long.valueOf(0), times.get(0));
        assertEquals(Long.valueOf(1_000_000), times.get(10));
    }

    private static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
        // Polls every 5 ms for up to 30000 ms, running the main looper each round.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // A copy: the editing thread may broadcast while the list is read.
            for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if (i.getAction().equals(action)) {
                    // Once found, 50 ms more and another looper run let work that follows the
                    // broadcast land before the caller checks.
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    return i;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
