/*
 * Maps the list's scroll-driven show and hide signals onto the fragment's floating action menu,
 * animated.
 */
package com.obnebex.v360.fragments.mediabrowser;

import com.obnebex.common.view.fab.FabScrollListener;

final class FabMenuListener extends FabScrollListener {

    private MediaBrowserFragment fragment;

    FabMenuListener(MediaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void show() {
        this.fragment.fabMenu.showMenu(true);
    }

    @Override
    public final void hide() {
        this.fragment.fabMenu.hideMenu(true);
    }
}
