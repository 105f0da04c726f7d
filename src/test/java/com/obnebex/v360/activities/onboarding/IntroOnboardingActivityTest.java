/*
 * Builds IntroOnboardingActivity through Robolectric's full setup and drives it through its
 * exposed pager, buttons and layouts. One test jumps to page 5 and presses connect. That should
 * open BluetoothActivity, record "intro-finished" in the "onboarding" preferences and finish the
 * screen. Another feeds a separate IntroPageChangeListener hand-made scroll callbacks and reads
 * which page it settles on. A third checks that the intro video's player is released when the
 * screen is destroyed.
 */
package com.obnebex.v360.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.obnebex.v360.R;
import com.obnebex.v360.activities.connection.BluetoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The intro pages: the last page leads to the camera search and marks the intro as seen.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroOnboardingActivityTest {

    @Test
    public void connectOnTheLastPageOpensTheCameraSearchAndMarksTheIntroFinished() {
        IntroOnboardingActivity intro = Robolectric.buildActivity(IntroOnboardingActivity.class).setup().get();
        // Before any paging, connect is not clickable on the opening page.
        assertFalse(intro.connectButton.isClickable());

        // Jumps without animation; idling the main looper then runs work the page change posted,
        // so the button states below reflect page 5.
        intro.pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.connectButton.isClickable());
        assertEquals(View.INVISIBLE, intro.skipButton.getVisibility());

        intro.connectButton.performClick();

        // getNextStartedActivity takes the recorded start off Robolectric's queue, so each started
        // intent is read once.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.getSharedPreferences("onboarding", Context.MODE_PRIVATE).getBoolean("intro-finished", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void thePageThePagerRestsOnBecomesTheSettledPage() {
        IntroOnboardingActivity intro = Robolectric.buildActivity(IntroOnboardingActivity.class).setup().get();
        // A second listener on the same activity, so its callbacks are driven by hand rather than
        // by the pager.
        IntroPageChangeListener listener = new IntroPageChangeListener(intro, (byte) 0);

        // Scroll position 1 wins over the selected page 2: when the scroll state goes to 0 (idle),
        // the listener settles where the last scroll callback was.
        listener.onPageScrolled(1, 0.5f, 100);
        listener.onPageSelected(2);
        listener.onPageScrollStateChanged(0);
        assertEquals(1, listener.getSettledPage());

        // No onPageSelected this time; the scroll position alone settles page 2.
        listener.onPageScrolled(2, 0.5f, 100);
        listener.onPageScrollStateChanged(0);
        assertEquals(2, listener.getSettledPage());
        // Resting on pages 1 to 3 shows the action buttons.
        assertEquals(1f, intro.actionButtonLayout.getAlpha(), 0f);
        assertEquals(0f, intro.introTextLayout.getAlpha(), 0f);
    }

    @Test
    public void introVideoPlayerIsReleasedWithTheScreen() {
        ActivityController<IntroOnboardingActivity> controller = Robolectric.buildActivity(IntroOnboardingActivity.class).setup();
        // Reads the view's private mediaPlayer field by reflection; Robolectric's
        // ShadowMediaPlayer tracks that player's state.
        MediaPlayer player = ReflectionHelpers.getField(controller.get().findViewById(R.id.videoView), "mediaPlayer");
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
