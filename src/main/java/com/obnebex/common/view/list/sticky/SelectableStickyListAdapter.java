package com.obnebex.common.view.list.sticky;

import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A sticky-header list adapter whose rows can be selected while a selection is running.
 */
public interface SelectableStickyListAdapter extends StickyListHeadersAdapter {
    void startSelection();

    void endSelection();

    int getSelectedCount();

    Set<Integer> getSelectedPositions();

    boolean isSelected(int position);

    void setSelected(int position, boolean selected);
}
