package com.obnebex.common.tabs.paging;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.obnebex.common.StyleableIds;
import com.obnebex.v360.R;

/**
 * The strip is the only child, so it scrolls horizontally as a whole when the tabs are wider than
 * this view.
 */
public class SlidingTabLayout extends HorizontalScrollView
{

    private final SlidingTabStrip tabStrip;
    private       int             minTabWidth;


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
        // Fill viewport stretches the strip to the full width when the tabs together are narrower
        // than the view.
        setFillViewport(true);

        Resources res = getResources();
        // 24 dp in pixels, truncated toward zero; a density of 2.0 gives 48 px and 1.5 gives 36
        // px.
        minTabWidth = (int)(24 * res.getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.seekBarIds, 0, 0);
        a.getResourceId(0, R.style.Theme_AppCompat);

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

    }

}
