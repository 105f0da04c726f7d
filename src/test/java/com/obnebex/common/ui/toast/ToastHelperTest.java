/*
 * Checks that ToastHelper.show, called from a worker thread, does not show the toast on that
 * thread but posts it to the main looper, where it appears only after that looper runs its queued
 * work.
 */
package com.obnebex.common.ui.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    @Test
    public void toastFromAWorkerThreadShowsOnTheMainThread() throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show("camera error");
            }
        });
        worker.start();
        worker.join();
        // The worker has finished, yet no toast exists because the show is still waiting on the
        // main looper.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Running the main looper's queued tasks lets the posted toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("camera error", ShadowToast.getTextOfLatestToast());
    }
}
