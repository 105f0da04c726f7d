package com.obnebex.v360.activities.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ready screen, opened from the ready notification, shares the GIF it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class ShotglassReadyActivityTest {

    @Test
    public void shareButtonSendsTheGif() {
        // The file is never written; only its path is passed and compared.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Photo_0001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShotglassReadyActivity.class)
                .putExtra("extra-image-name", "Photo_0001")
                .putExtra("extra-image-url", gif.getAbsolutePath());
        ShotglassReadyActivity activity = Robolectric.buildActivity(ShotglassReadyActivity.class, open).setup().get();

        activity.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is the chooser itself, and the SEND intent sits inside its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream must equal Uri.fromFile of the same path that went in through
        // "extra-image-url".
        assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
