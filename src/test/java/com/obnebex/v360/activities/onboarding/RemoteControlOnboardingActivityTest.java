/*
 * Tests the static gate RemoteControlOnboardingActivity.launchIfNotOnboarded, called from an
 * AppCompat caller. The first call returns true, starts the walkthrough and sets a static launched
 * flag. Pressing skip finishes the walkthrough, stores true under "key-onboarding-remote" in
 * default shared preferences and clears the flag. After that the gate returns false and starts
 * nothing.
 */
package com.obnebex.v360.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.obnebex.v360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote-control walkthrough is launched from the main screen until it is skipped or completed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlOnboardingActivityTest {

    /** A caller with an action bar, as the main screen is. */
    public static class Caller extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be in place before super.onCreate, because AppCompatActivity applies
            // it while creating; Theme_AppCompat_Light_DarkActionBar gives the caller its action
            // bar.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void theWalkthroughShowsOnceAndNotAfterItWasSkipped() {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

        assertTrue(RemoteControlOnboardingActivity.launchIfNotOnboarded(caller));
        Intent launched = shadowOf(caller).getNextStartedActivity();
        assertEquals(RemoteControlOnboardingActivity.class.getName(), launched.getComponent().getClassName());
        // The flag is static, so it reports the walkthrough as open for as long as it is showing.
        assertTrue(RemoteControlOnboardingActivity.isOnboardingLaunched());

        // Built from the very intent the caller sent, so the walkthrough sees the same extras.
        RemoteControlOnboardingActivity walkthrough =
                Robolectric.buildActivity(RemoteControlOnboardingActivity.class, launched).setup().get();
        walkthrough.findViewById(R.id.btnSkip).performClick();
        assertTrue(walkthrough.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(caller).getBoolean("key-onboarding-remote", false));
        assertFalse(RemoteControlOnboardingActivity.isOnboardingLaunched());

        assertFalse(RemoteControlOnboardingActivity.launchIfNotOnboarded(caller));
        // The earlier getNextStartedActivity already took the first start off the queue, so null
        // here means the second call started nothing.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
