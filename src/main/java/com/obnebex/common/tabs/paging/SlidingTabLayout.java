/*
 * Shows a horizontally scrolling row of tabs, one text view per adapter page, inside a
 * SlidingTabStrip that paints the border, indicator and dividers. setAdapter builds the tabs and
 * wires each click to the adapter's selectTab unless tabListener consumes it. The adapter's
 * data-set notifications then call showSelection, which marks the tab at getCurrentPosition as
 * selected. The adapter must be set before any selection is shown, because showSelection reads it.
 */
package com.obnebex.common.tabs.paging;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnebex.common.StyleableIds;
import com.obnebex.common.tabs.TabListener;
import com.obnebex.common.tabs.TabsAdapter;
import com.obnebex.v360.R;

public class SlidingTabLayout extends HorizontalScrollView
{

    private final SlidingTabStrip tabStrip;
    private       int             minTabWidth;
    private       TabsAdapter     adapter;

    /** Sees each tab click first and may consume it. */
    public TabListener tabListener;


    public SlidingTabLayout(Context context)
    {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, so the weighted
        // tabs spread across it when they fit.
        setFillViewport(true);

        Resources res = getResources();
        // Converts 24 density-independent pixels to pixels; at density 2.0 this gives 48.
        minTabWidth = (int)(24 * res.getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.seekBarIds, 0, 0);
        a.getResourceId(0, R.style.Theme_AppCompat);
        a.recycle();

    }

    /**
     * Adds one tab per page of the adapter, with its title and icon. A click selects the tab
     * unless the tab listener consumes it; the selected tab view follows the adapter's selection.
     */
    public void setAdapter(TabsAdapter tabsAdapter)
    {
        adapter = tabsAdapter;
        // Clearing first lets a second setAdapter call replace the tabs instead of appending to
        // them.
        tabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each click listener captures its own final copy of the index rather than the
            // changing loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setMinWidth(minTabWidth);
            // Puts the icon resource above the text; 0 for the other sides means no drawable
            // there.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getPageIcon(i), 0, 0);
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A listener returning true consumes the click, and the adapter's selection is
                    // then left unchanged.
                    if (tabListener == null || !tabListener.onTabClicked(position))
                    {
                        adapter.selectTab(position);
                    }
                }
            });
            // Zero width with weight 1 shares the strip's width evenly among the tabs, while
            // minTabWidth stops any tab measuring narrower than that.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Each data-set change on the adapter marks the tab at the current position again, so a
        // selection made through selectTab shows once the adapter notifies.
        adapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                showSelection();
            }
        });
        showSelection();
    }

    private void showSelection()
    {
        for (int i = 0; i < tabStrip.getChildCount(); i++)
        {
            // Only the child whose index equals the current position is selected; an out-of-range
            // position leaves every tab unselected.
            tabStrip.getChildAt(i).setSelected(i == adapter.getCurrentPosition());
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

    }

}
