/*
 * Robolectric tests of the terms screen. They check that OK is enabled only while the accept box
 * is checked, and that accepting stores "eula-accept" in the "eula" preferences, starts
 * IntroOnboardingActivity and finishes the screen. They also check that sharing wraps a mailto
 * SENDTO intent carrying the terms text and subject in a chooser without accepting anything.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.obnebex.v360.R;
import com.obnebex.v360.activities.onboarding.IntroOnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void okIsEnabledOnlyWhileTheTermsAreCheckedAndAcceptingStoresTheFlag() {
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        Button ok = eula.findViewById(R.id.btnOK);
        CheckBox accept = eula.findViewById(R.id.cbAcceptTerms);

        // OK starts disabled and follows each toggle of the checkbox, both on and off.
        assertFalse(ok.isEnabled());
        accept.performClick();
        assertTrue(ok.isEnabled());
        accept.performClick();
        assertFalse(ok.isEnabled());

        accept.performClick();
        ok.performClick();
        // The flag defaults to false here, so the assertion holds only if accepting wrote true.
        assertTrue(eula.getSharedPreferences("eula", 0).getBoolean("eula-accept", false));
        assertEquals(IntroOnboardingActivity.class.getName(),
                shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eula.isFinishing());
    }

    @Test
    public void shareSendsTheTermsByMailThroughAChooser() {
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertTrue(shadowOf(eula).clickMenuItem(R.id.action_share));

        Intent chooser = shadowOf(eula).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT parcelable.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(eula.getString(R.string.eula_terms), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(eula.getString(R.string.eula_share_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing alone leaves the acceptance flag unset.
        assertFalse(eula.getSharedPreferences("eula", 0).getBoolean("eula-accept", false));
    }
}
