/*
 * Handles taps on the three filter buttons in the floating action menu. It saves the chosen filter
 * in the fragment and applies it to the adapter, so lists loaded later keep it. It then collapses
 * the menu, leaving its button shown.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.view.View;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.v360.R;

final class FilterClickListener implements View.OnClickListener {

    /**
     * The fragment, whose filter field, adapter and fab menu this listener updates.
     */
    private MediaBrowserFragment fragment;

    FilterClickListener(MediaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    // Filter values: 1 = all, 2 = photos, 3 = videos
    @Override
    public final void onClick(View view) {
        // Views with any other id fall through to default and change nothing.
        switch (view.getId()) {
            case R.id.action_filter_photos:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Filter, "photo");
                // Stored so MediaBrowserFragment.propertyChange can reapply it when a new media
                // list arrives.
                this.fragment.filter = 2;
                this.fragment.adapter.setFilter(2);
                // Closes the expanded menu without animation; showMenu(false) keeps the main
                // button visible.
                this.fragment.fabMenu.close(false);
                this.fragment.fabMenu.showMenu(false);
                break;
            case R.id.action_filter_videos:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Filter, "video");
                this.fragment.filter = 3;
                this.fragment.adapter.setFilter(3);
                this.fragment.fabMenu.close(false);
                this.fragment.fabMenu.showMenu(false);
                break;
            case R.id.action_filter_all:
                EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Filter, "all");
                this.fragment.filter = 1;
                this.fragment.adapter.setFilter(1);
                this.fragment.fabMenu.close(false);
                this.fragment.fabMenu.showMenu(false);
                break;
            default:
                break;
        }
    }
}
