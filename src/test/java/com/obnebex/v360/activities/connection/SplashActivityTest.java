/*
 * Checks where SplashActivity routes after its delay on the main looper. It goes to EulaActivity
 * while the EULA is not accepted, to IntroOnboardingActivity while the intro is unfinished, and
 * otherwise to BluetoothActivity. routeAfterSplash seeds the "eula" and "onboarding" preference
 * files, launches the splash, and steps the looper clock either side of the 3000 ms mark. The
 * second test checks that a pause and resume still lead to a single start.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnebex.v360.activities.onboarding.IntroOnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Returns the class name of the screen the splash opens. commit writes the flags
     * synchronously, before the activity reads them.
     */
    private static String routeAfterSplash(boolean eulaAccepted, boolean introFinished) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("eula", 0).edit().putBoolean("eula-accept", eulaAccepted).commit();
        context.getSharedPreferences("onboarding", 0).edit().putBoolean("intro-finished", introFinished).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        // Back pressed during the delay must not leave early: at 2900 ms nothing has started and
        // the splash is not finishing.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // A further 200 ms brings the clock to 3100 ms, past the delay, so the route has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Destroying this splash keeps it from acting while the same test builds the next one.
        controller.pause().stop().destroy();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesToEulaThenIntroThenCameraSearchAfterThreeSeconds() {
        // Flag pairs (eulaAccepted, introFinished): (false, true) still gives the EULA first,
        // (true, false) gives the intro, and (true, true) gives the camera search.
        assertEquals(EulaActivity.class.getName(), routeAfterSplash(false, true));
        assertEquals(IntroOnboardingActivity.class.getName(), routeAfterSplash(true, false));
        assertEquals(BluetoothActivity.class.getName(), routeAfterSplash(true, true));
    }

    @Test
    public void splashPausedAndResumedOpensTheNextScreenOnce() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("eula", 0).edit().putBoolean("eula-accept", false).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pause and resume at 1000 ms, then another 3100 ms (4100 ms in all) covers a delay
        // restarted on resume. The second read being null shows only one screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(EulaActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
