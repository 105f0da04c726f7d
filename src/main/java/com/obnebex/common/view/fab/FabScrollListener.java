/*
 * Turns list scroll callbacks into show and hide calls, which subclasses supply. Moving to a later
 * first visible item hides, and moving back to an earlier one shows. onScroll remembers the last
 * first visible item between calls, so the first callback compares against item 0.
 */
package com.obnebex.common.view.fab;

import android.widget.AbsListView;

public abstract class FabScrollListener implements AbsListView.OnScrollListener
{

    private int lastFirstVisibleItem = 0;
    private int scrollDelta          = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (firstVisibleItem == lastFirstVisibleItem)
        {
            if (Math.abs(scrollDelta - 0) > 0)
            {
                if (scrollDelta > 0)
                {
                    hide();
                }
                else
                {
                    show();
                }
            }
            scrollDelta = 0;
        }
        else if (firstVisibleItem > lastFirstVisibleItem)
        {
            hide();
            scrollDelta = 0;
            lastFirstVisibleItem = firstVisibleItem;
        }
        else
        {
            // Reached when the first visible item goes back, for example from 5 to 2.
            show();
            scrollDelta = 0;
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    public abstract void show();

    public abstract void hide();

}
