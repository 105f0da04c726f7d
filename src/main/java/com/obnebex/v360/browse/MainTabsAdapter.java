/*
 * Supplies the two main tabs, remote control at position 0 and media browser at position 1, with
 * their titles and icons, and selects the first tab when built.
 */
package com.obnebex.v360.browse;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import com.obnebex.common.tabs.TabFragment;
import com.obnebex.common.tabs.TabsAdapter;
import com.obnebex.v360.R;
import com.obnebex.v360.fragments.mediabrowser.MediaBrowserFragment;
import com.obnebex.v360.fragments.remotecontrol.RemoteControlFragment;

public final class MainTabsAdapter extends TabsAdapter {
    private final Context context;

    public MainTabsAdapter(Context context, ViewGroup viewGroup, FragmentManager fragmentManager) {
        super(context, viewGroup, fragmentManager);
        this.context = context;
        super.selectTab(0);
    }

    @Override
    public final TabFragment createFragment(int i) {
        // Any index other than 0 yields the media browser, so an out-of-range index does not fail
        // here.
        switch (i) {
            case 0:
                return (TabFragment) Fragment.instantiate(this.context, RemoteControlFragment.class.getName());
            default:
                return (TabFragment) Fragment.instantiate(this.context, MediaBrowserFragment.class.getName());
        }
    }

    @Override
    public final int getCount() {
        // Must match the cases in createFragment, getPageTitle and getPageIcon; a third tab needs
        // entries in all of them.
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        // Titles are fixed English strings; indexes above 1 fall back to the base class.
        switch (i) {
            case 0:
                return "Remote";
            case 1:
                return "Browse";
            default:
                return super.getPageTitle(i);
        }
    }

    @Override
    public final int getPageIcon(int i) {
        switch (i) {
            case 0:
                return R.drawable.ic_tab_remote_active;
            case 1:
                return R.drawable.ic_tab_browse_active;
            default:
                return super.getPageIcon(i);
        }
    }
}
