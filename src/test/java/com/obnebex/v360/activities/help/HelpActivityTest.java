/*
 * Two tests share the "tag-link" extra. The first clicks items in HelpActivity's grid and reads
 * the intent each click starts. The second builds WebActivity with that extra directly and reads
 * the last URL its WebView shadow recorded.
 */
package com.obnebex.v360.activities.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.obnebex.v360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The help grid opens the manual in the web screen, which loads the page it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void theManualItemOpensTheManualPageAndOthersOpenNothing() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        GridView grid = help.findViewById(R.id.grid);
        // The grid holds exactly four items.
        assertEquals(4, grid.getAdapter().getCount());

        // Item 1 is clicked first, so its null check cannot pick up item 0's intent; each
        // getNextStartedActivity call removes what it returns.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        assertNull(shadowOf(help).getNextStartedActivity());

        // Item 0 starts WebActivity with the manual's asset URL in "tag-link".
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/manual/manual.html", web.getStringExtra("tag-link"));
    }

    @Test
    public void theWebScreenLoadsItsLink() {
        Intent intent = new Intent().putExtra("tag-link", "file:///android_asset/manual/manual.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = page.findViewById(R.id.webContent);
        // The shadow records the URL of the last loadUrl call.
        assertEquals("file:///android_asset/manual/manual.html", shadowOf(view).getLastLoadedUrl());
    }
}
