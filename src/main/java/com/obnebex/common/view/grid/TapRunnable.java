/*
 * Deferred header click for pendingPosition. It clicks only if the grid has an adapter with items,
 * pendingPosition is set (not -1) and within the count, the attachment recorded by
 * snapshotAttachCount still holds, and a view exists at that position.
 */
package com.obnebex.common.view.grid;

final class TapRunnable extends WindowAttachTracker implements Runnable
{

    int pendingPosition;

    private StickyGridHeadersGridView gridView;

    private TapRunnable(StickyGridHeadersGridView gridViewIn)
    {
        super(gridViewIn, (byte)0);
        gridView = gridViewIn;
    }

    TapRunnable(StickyGridHeadersGridView gridViewIn, byte flag)
    {
        this(gridViewIn);
    }

    @Override
    public final void run()
    {
        if (gridView.adapter != null && gridView.adapter.getCount() > 0 && pendingPosition != -1
                && pendingPosition < gridView.adapter.getCount() && isStillAttached()
                && gridView.getViewAt(pendingPosition) != null)
        {
            StickyGridHeadersGridView gridView = this.gridView;
            gridView.performHeaderClick(pendingPosition);
        }
    }

}
