/*
 * Checks that a TabsAdapter with two pages, shown through a SlidingTabLayout, switches pages on a
 * tab click only when the layout's TabListener returns false for that click. Each switch hides the
 * outgoing page, calls its onTabUnselected, shows the incoming page and calls its onTabSelected,
 * and it keeps the strip's selected tab in step. Switching back in code reuses the first fragment
 * rather than creating a new one.
 */
package com.obnebex.common.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnebex.common.tabs.paging.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsAdapterTest {

    /**
     * Counts its own selection callbacks, so the test can check that one switch fires each
     * callback exactly once on the right page.
     */
    public static class Page extends TabFragment {
        int selected;
        int unselected;

        @Override
        protected void onTabSelected() {
            selected++;
        }

        @Override
        protected void onTabUnselected() {
            unselected++;
        }
    }

    /**
     * Fixed at two tabs, and createFragment returns a new Page on every call, so the assertSame
     * further down shows that the adapter keeps each fragment it creates.
     */
    static class Adapter extends TabsAdapter {
        Adapter(Context context, ViewGroup container, FragmentManager manager) {
            super(context, container, manager);
        }

        @Override
        public TabFragment createFragment(int position) {
            return new Page();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Remote" : "Browse";
        }
    }

    @Test
    public void tabClicksSwitchPagesUnlessTheListenerConsumesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(4711);
        activity.setContentView(container);
        final Adapter adapter = new Adapter(activity, container, activity.getFragmentManager());
        // Makes Remote the current page before the strip exists, so the first click starts from
        // position 0.
        adapter.selectTab(0);
        SlidingTabLayout layout = new SlidingTabLayout(activity);
        layout.setAdapter(adapter);
        // A one-element array lets the anonymous listener read a value that the test changes
        // later, which a captured local could not allow.
        final boolean[] consume = {true};
        layout.tabListener = new TabListener() {
            @Override
            public boolean onTabClicked(int position) {
                return consume[0];
            }
        };
        // The strip is the layout's first child and holds one TextView per tab in adapter order,
        // so index 1 is the Browse tab.
        ViewGroup strip = (ViewGroup) layout.getChildAt(0);
        TextView browse = (TextView) strip.getChildAt(1);
        assertEquals("Browse", browse.getText().toString());

        // The listener returns true, so the click is consumed: the position stays 0 and the Browse
        // tab is not marked selected.
        browse.performClick();
        assertEquals(0, adapter.getCurrentPosition());
        assertFalse(browse.isSelected());

        // With the listener now returning false, the same click goes through to the adapter.
        consume[0] = false;
        browse.performClick();
        Page remote = (Page) adapter.getFragment(0);
        Page media = (Page) adapter.getFragment(1);
        assertEquals(1, adapter.getCurrentPosition());
        assertTrue(browse.isSelected());
        // The page that was left is hidden, not removed, and its onTabUnselected ran once.
        assertTrue(remote.isHidden());
        assertEquals(1, remote.unselected);
        assertEquals(1, media.selected);

        // A switch made in code, not by a click, also clears the Browse tab's selected state.
        adapter.selectTab(0);
        assertSame(remote, adapter.getFragment(0));
        assertFalse(remote.isHidden());
        assertTrue(media.isHidden());
        assertFalse(browse.isSelected());
    }
}
