/*
 * Opens PinHelpActivity and checks its two-page pager and indicator, the first page's authorize
 * text, a move to the second page, and that Cancel finishes the activity.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obnebex.v360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinHelpActivityTest {

    @Test
    public void showsTheAuthorizeThenTheFollowPageAndCancelCloses() {
        PinHelpActivity help = Robolectric.buildActivity(PinHelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(help.findViewById(R.id.indicator) != null);
        // The first page is read through getChildAt(0), which the test casts to a TextView.
        assertEquals(help.getString(R.string.pin_help_authorize), ((TextView) pager.getChildAt(0)).getText().toString());

        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        help.findViewById(R.id.btnCancel).performClick();
        assertTrue(help.isFinishing());
    }
}
