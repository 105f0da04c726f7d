/*
 * Groups a HeaderAdapter's items into sections for the sticky grid while passing every item call
 * straight through, so item positions stay those of the delegate. Section boundaries live in
 * sectionStarts, built in the constructor and rebuilt on every change or invalidation the delegate
 * reports.
 */
package com.obnebex.common.view.grid;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a per-item {@link HeaderAdapter} into a per-section {@link StickyHeaderAdapter}: runs of
 * consecutive items with equal header ids become sections, whose header is the one of their
 * first item.
 */
final class HeaderSectionAdapter extends BaseAdapter implements StickyHeaderAdapter
{

    private final HeaderAdapter delegate;
    /**
     * First delegate position of each section, in ascending order; the entry at index n starts
     * section n.
     */
    private final List<Integer> sectionStarts = new ArrayList<>();

    HeaderSectionAdapter(HeaderAdapter delegate)
    {
        this.delegate = delegate;
        delegate.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // Sections are rebuilt before observers are notified, so anything that re-reads
                // the counts on the notification sees the new layout.
                computeSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated()
            {
                computeSections();
                notifyDataSetInvalidated();
            }
        });
        computeSections();
    }

    private void computeSections()
    {
        sectionStarts.clear();
        long lastId = 0;
        for (int i = 0; i < delegate.getCount(); i++)
        {
            long id = delegate.getHeaderId(i);
            // The first item always opens a section, so the starting lastId of 0 never matters.
            // Header ids [5, 5, 7, 5] give starts [0, 2, 3], and an empty delegate leaves no
            // sections.
            if (i == 0 || id != lastId)
            {
                sectionStarts.add(i);
            }
            lastId = id;
        }
    }

    @Override
    public int getSectionCount()
    {
        return sectionStarts.size();
    }

    @Override
    public int getSectionItemCount(int section)
    {
        // The last section runs to the end of the delegate: with starts [0, 2, 3] and 4 items,
        // section 0 has 2 items and section 2 has 4 - 3 = 1.
        int end = section + 1 < sectionStarts.size() ? sectionStarts.get(section + 1) : delegate.getCount();
        return end - sectionStarts.get(section);
    }

    @Override
    public View getHeaderView(int section, View reuse, ViewGroup grp)
    {
        // The delegate draws a section's header for the position of the section's first item.
        return delegate.getHeaderView(sectionStarts.get(section), reuse, grp);
    }

    @Override
    public int getCount()
    {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return delegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position)
    {
        return delegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds()
    {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return delegate.isEnabled(position);
    }

}
