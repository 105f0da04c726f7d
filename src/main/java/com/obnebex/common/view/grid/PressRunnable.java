/*
 * Runs after a tap delay to move the grid from touch mode 0 to 1 and to show the view at the
 * motion position as pressed. When the grid is long-clickable, it posts a reused LongPressRunnable
 * after the system long-press timeout; otherwise it sets mode 2 at once.
 */
package com.obnebex.common.view.grid;

import android.view.View;
import android.view.ViewConfiguration;

final class PressRunnable implements Runnable
{

    private StickyGridHeadersGridView gridView;

    PressRunnable(StickyGridHeadersGridView gridViewIn)
    {
        gridView = gridViewIn;
    }

    @Override
    public final void run()
    {
        // Only acts from mode 0, so a later or repeated run leaves the state unchanged.
        if (gridView.touchMode != 0)
        {
            return;
        }
        gridView.touchMode = 1;

        View pressedView = gridView.getViewAt(gridView.motionPosition);
        if (pressedView == null || gridView.pressBlocked)
        {
            return;
        }
        pressedView.setPressed(true);
        gridView.setPressed(true);
        gridView.refreshDrawableState();
        int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        final boolean isLongClickable = gridView.isLongClickable();
        if (isLongClickable)
        {
            // One LongPressRunnable is created lazily and kept on the grid for reuse across
            // presses.
            if (gridView.pendingLongPress == null)
            {
                gridView.pendingLongPress = new LongPressRunnable(gridView, (byte)0);
            }
            // The attach count is recorded just before posting, so the delayed run can tell
            // whether the grid was detached and reattached in between.
            gridView.pendingLongPress.snapshotAttachCount();
            gridView.postDelayed(gridView.pendingLongPress, longPressTimeout);
        }
        else
        {
            gridView.touchMode = 2;
        }
    }

}
