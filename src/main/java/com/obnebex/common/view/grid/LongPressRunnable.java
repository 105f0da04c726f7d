/*
 * Runs after a long-press delay. If a view still sits at the grid's motion position, it performs a
 * header click only when the attachment recorded before posting still holds. It then sets touch
 * mode 2 either way.
 */
package com.obnebex.common.view.grid;

final class LongPressRunnable extends WindowAttachTracker implements Runnable
{

    private StickyGridHeadersGridView gridView;

    private LongPressRunnable(StickyGridHeadersGridView gridViewIn)
    {
        super(gridViewIn, (byte)0);
        gridView = gridViewIn;
    }

    LongPressRunnable(StickyGridHeadersGridView gridViewIn, byte flag)
    {
        this(gridViewIn);
    }

    @Override
    public final void run()
    {
        if (gridView.getViewAt(gridView.motionPosition) != null)
        {
            if (isStillAttached())
            {
                gridView.performHeaderClick(gridView.motionPosition);
            }
            gridView.touchMode = 2;
        }
    }

}
