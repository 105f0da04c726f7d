package com.obnebex.common.tabs;

import android.app.Fragment;

/**
 * A page of a {@link TabsAdapter}. The adapter tells it when its tab becomes the current one and
 * when it stops being it; the fragment stays added (hidden) in between.
 */
public abstract class TabFragment extends Fragment {

    protected void onTabSelected() {
    }

    protected void onTabUnselected() {
    }
}
