/*
 * Base for deferred grid actions. snapshotAttachCount records the grid's window attach count, and
 * isStillAttached holds only while the grid has window focus and that count is unchanged.
 */
package com.obnebex.common.view.grid;

class WindowAttachTracker
{

    private int attachCount;
    private StickyGridHeadersGridView gridView;

    private WindowAttachTracker(StickyGridHeadersGridView gridViewIn)
    {
        gridView = gridViewIn;
    }

    WindowAttachTracker(StickyGridHeadersGridView gridViewIn, byte flag)
    {
        this(gridViewIn);
    }

    public final void snapshotAttachCount()
    {
        this.attachCount = gridView.getWindowAttachCount();
    }

    public final boolean isStillAttached()
    {
        // A detach followed by a reattach raises the count, so this returns false even though the
        // grid is attached again.
        return gridView.hasWindowFocus() && gridView.getWindowAttachCount() == attachCount;
    }

}
