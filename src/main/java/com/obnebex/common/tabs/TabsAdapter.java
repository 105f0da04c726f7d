package com.obnebex.common.tabs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Shows one {@link TabFragment} per tab in a container. Each tab's fragment is created on its
 * first selection and then hidden and shown as the selection moves.
 */
public abstract class TabsAdapter {

    private final ViewGroup container;
    private final FragmentManager fragmentManager;
    private final SparseArray<TabFragment> fragments = new SparseArray<>();
    private final DataSetObservable observable = new DataSetObservable();
    private int currentPosition = -1;

    public TabsAdapter(Context context, ViewGroup container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    public abstract TabFragment createFragment(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Drawable resource of the tab's icon, 0 for none. */
    public int getPageIcon(int position) {
        return 0;
    }

    /** The selected tab, -1 before the first selection. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The tab's fragment, or null if the tab was never selected. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void selectTab(int position) {
        if (position == currentPosition) {
            return;
        }
        TabFragment previous = fragments.get(currentPosition);
        TabFragment next = fragments.get(position);
        if (next == null) {
            // After the activity is recreated, the fragment manager has restored the tab's fragment.
            next = (TabFragment) fragmentManager.findFragmentByTag(tag(position));
            fragments.put(position, next);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (previous != null) {
            transaction.hide(previous);
        }
        if (next == null) {
            next = createFragment(position);
            fragments.put(position, next);
            transaction.add(container.getId(), next, tag(position));
        } else {
            transaction.show(next);
        }
        transaction.commitAllowingStateLoss();
        // Applied at once, so that the shown page and getFragment agree with the selection.
        fragmentManager.executePendingTransactions();
        currentPosition = position;
        if (previous != null) {
            previous.onTabUnselected();
        }
        next.onTabSelected();
        observable.notifyChanged();
    }

    private static String tag(int position) {
        return "tab-" + position;
    }

    /** The observer is told each time the selected tab changes. */
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
