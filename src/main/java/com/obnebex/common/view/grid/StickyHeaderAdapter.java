package com.obnebex.common.view.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} whose items are grouped into sections,
 * each of which has its own header view.
 */
public interface StickyHeaderAdapter extends ListAdapter
{

    /**
     * Retrieve the number of distinct sections
     * @return The section count
     */
    public int getSectionCount();

    /**
     * Get the number of items that live inside the
     * given section
     * @param section The section
     * @return The item count
     */
    public int getSectionItemCount(int section);

    /**
     * Get the header view to display for the given section.
     *
     * @param section The index of the section
     * @param reuse A view to reuse, may be {@code null}
     * @param grp The header's parent view group
     * @return The header view to display
     */
    public View getHeaderView(int section, View reuse, ViewGroup grp);

}
