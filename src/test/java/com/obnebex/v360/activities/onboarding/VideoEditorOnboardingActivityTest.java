/*
 * Checks VideoEditorOnboardingActivity.showIfFirstRun: it starts the walkthrough, pressing
 * complete finishes it and stores true under "key-onboarding-editor" in default shared
 * preferences, and a later call starts nothing.
 */
package com.obnebex.v360.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obnebex.v360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor walkthrough is shown on the editor's first runs until it is completed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorOnboardingActivityTest {

    @Test
    public void theWalkthroughShowsUntilItIsCompleted() {
        // A plain Activity is enough to act as the editor that calls the gate.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();

        VideoEditorOnboardingActivity.showIfFirstRun(editor);
        Intent launched = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditorOnboardingActivity.class.getName(), launched.getComponent().getClassName());

        VideoEditorOnboardingActivity walkthrough =
                Robolectric.buildActivity(VideoEditorOnboardingActivity.class, launched).setup().get();
        walkthrough.findViewById(R.id.btnComplete).performClick();
        assertTrue(walkthrough.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("key-onboarding-editor", false));

        VideoEditorOnboardingActivity.showIfFirstRun(editor);
        // The first start was already taken off the queue above, so null means this second call
        // started nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
