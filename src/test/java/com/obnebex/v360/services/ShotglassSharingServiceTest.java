/*
 * Runs ShotglassSharingService on a generated panorama and checks what it leaves behind: a GIF
 * file, progress notifications matching its frames, and a ready notification that opens
 * ShotglassReadyActivity. RecordingNotifications, installed as the NotificationManager shadow,
 * keeps every notification posted so that progress updates cancelled later can still be counted.
 * awaitReady polls that record while running the main looper, and countFrames walks the written
 * GIF so the two counts can be compared.
 */
package com.obnebex.v360.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.mediabrowser.ShotglassReadyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The animated share: ShotglassSharingService renders the turning shot glass offscreen, writes a
 * GIF with one frame per progress step, and the ready notification opens the screen that shares it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class, shadows = ShotglassSharingServiceTest.RecordingNotifications.class)
public class ShotglassSharingServiceTest {

    /** Keeps every notification posted, also those cancelled later. */
    @Implements(NotificationManager.class)
    public static class RecordingNotifications extends ShadowNotificationManager {
        /**
         * Static and never cleared, so it holds all posted during this class's run; each entry is
         * tag, id and notification.
         */
        static final List<Object[]> posted = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            posted.add(new Object[]{tag, id, notification});
            // Still passed on to the usual shadow, so getNotification keeps seeing only what is
            // currently shown.
            super.notify(tag, id, notification);
        }
    }

    private static Notification awaitReady(String tag) throws InterruptedException {
        // Up to 60000 ms; idling the main looper each round runs work the service posted there.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Object[] p : RecordingNotifications.posted) {
                // Matched by tag, the image's base name, and by the COMPLETE_ID id.
                if (tag.equals(p[0]) && (Integer) p[1] == ToastHelper.COMPLETE_ID) {
                    return (Notification) p[2];
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no ready notification");
    }

    /** Counts the image descriptors of a GIF by walking its blocks. */
    private static int countFrames(byte[] gif) {
        // A GIF opens with a 6-byte signature and a 7-byte screen descriptor, so blocks start at
        // 13; byte 10's top bit flags a global colour table of 3 × 2^(n+1) bytes, n being its low
        // three bits, so n = 7 gives 3 << 8 = 768.
        int p = 13;
        if ((gif[10] & 0x80) != 0) {
            p += 3 << ((gif[10] & 7) + 1);
        }
        int frames = 0;
        while (p < gif.length) {
            int block = gif[p++] & 0xFF;
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                p = skipSubBlocks(gif, p + 1);
            } else if (block == 0x2C) {
                frames++;
                int flags = gif[p + 8] & 0xFF;
                p += 9;
                if ((flags & 0x80) != 0) {
                    p += 3 << ((flags & 7) + 1);
                }
                p = skipSubBlocks(gif, p + 1);
            } else {
                throw new AssertionError("bad block " + block);
            }
        }
        return frames;
    }

    /**
     * Each sub-block starts with its length and a zero length ends the chain; for lengths 3 then 0
     * at p, the result is p + 5, just past the terminator.
     */
    private static int skipSubBlocks(byte[] data, int p) {
        while (data[p] != 0) {
            p += (data[p] & 0xFF) + 1;
        }
        return p + 1;
    }

    @Test
    public void imageBecomesGifWithProgressAndReadyNotifications() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "pano.jpg");
        // A solid red 1920 × 320 image, saved as JPEG, is the service's input.
        Bitmap pano = Bitmap.createBitmap(1920, 320, Bitmap.Config.ARGB_8888);
        pano.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(source)) {
            pano.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent start = new Intent(context, ShotglassSharingService.class)
                .putExtra("extra-image", source.getAbsolutePath())
                .putExtra("extra-image-name", "Photo_0001.jpg");
        Robolectric.buildService(ShotglassSharingService.class, start).create().startCommand(0, 1);

        Notification ready = awaitReady("Photo_0001");
        // The output file is the image name without .jpg, under V360/V360 Shared, with no
        // extension.
        File gif = new File(Environment.getExternalStorageDirectory(), "V360/V360 Shared/Photo_0001");
        byte[] data = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(data, 0, 6, "US-ASCII"));

        int progress = 0;
        for (Object[] p : RecordingNotifications.posted) {
            if ((Integer) p[1] == ToastHelper.PROGRESS_ID) {
                assertEquals("Photo_0001", p[0]);
                progress++;
            }
        }
        // One progress notification per GIF frame, all under the image's tag, and none left
        // showing once the GIF is done.
        assertEquals(countFrames(data), progress);
        assertTrue(progress > 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification("Photo_0001", ToastHelper.PROGRESS_ID));

        assertEquals(context.getString(R.string.notification_sharing_title_ready),
                ready.extras.getString(Notification.EXTRA_TITLE));
        // The ready notification opens ShotglassReadyActivity with the GIF path; the file is also
        // handed to the media scanner and the notification carries a picture.
        Intent open = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals(ShotglassReadyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(gif.getAbsolutePath(), open.getStringExtra("extra-image-url"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(gif).equals(i.getData())));
        assertNotNull(ready.extras.get(Notification.EXTRA_PICTURE));
    }
}
