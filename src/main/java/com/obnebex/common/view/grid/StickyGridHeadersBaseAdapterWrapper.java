/*
 * Maps a sectioned StickyHeaderAdapter onto grid positions. Each section takes a row of numColumns
 * slots, made of a header slot followed by spacer slots, then its items, then filler slots that
 * pad its last row to full width. getItemPosition does this translation, and getItem, getItemId,
 * getItemViewType, getView and isEnabled branch on the negative markers it returns. The total is
 * cached in cachedCount, built lazily by getCount or eagerly by refreshCount, and cleared by
 * setNumColumns or invalidation. Header views are attached to the grid through gridView, while
 * spacer and filler views copy a neighbor's height.
 */
package com.obnebex.common.view.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Wraps a {@link StickyHeaderAdapter}, inserting header, header spacer
 * and filler items so that every section starts on a new grid row
 */
public final class StickyGridHeadersBaseAdapterWrapper extends android.widget.BaseAdapter
{

    private final Context context;
    private final StickyHeaderAdapter delegate;
    // Sticky headers need a handle on the actual grid view
    StickyGridHeadersGridView gridView;
    /**
     * Holds the total slot count and is trusted only while countValid is true.
     */
    private int cachedCount;
    /**
     * Stays at 1 until setNumColumns is called, so each header row is one slot wide before then.
     */
    private int numColumns = 1;
    boolean countValid = false;

    private DataSetObserver dataSetObserver = new DataSetObserver()
    {

        private StickyGridHeadersBaseAdapterWrapper wrapper = StickyGridHeadersBaseAdapterWrapper.this;

        @Override
        public final void onChanged()
        {
            // Recomputes the total right away, so later getCount calls return the cached value.
            wrapper.refreshCount();
        }
        @Override
        public final void onInvalidated()
        {
            // Only marks the cache stale; the next getCount rebuilds it.
            wrapper.countValid = false;
        }

    };

    // Keep track of what our filler and header spacer views are
    private View headerSpacerView, footerSpacerView;

    public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView,
                                               StickyHeaderAdapter delegate)
    {
        this.context = context;
        this.delegate = delegate;
        this.gridView = gridView;

        // Registered at construction so that data changes in the delegate keep the cached count
        // current.
        delegate.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        // Headers, spacers and fillers are disabled, so not every item is enabled.
        return false;
    }

    /**
     * Example: sections of 5 and 3 items with 3 columns give 5 + 1 padding + 3 header slots = 9,
     * plus 3 + 0 + 3 = 6, for a total of 15. With no sections, the delegate's count is used
     * unchanged.
     */
    @Override
    public final int getCount()
    {
        if (countValid)
        {
            return cachedCount;
        }

        cachedCount = 0;

        int sectionCount = delegate.getSectionCount();
        if (sectionCount == 0)
        {
            cachedCount = delegate.getCount();
            countValid = true;
            return cachedCount;
        }

        for (int i = 0; i < sectionCount; i++)
        {
            cachedCount += delegate.getSectionItemCount(i) + getSectionPadding(i) + numColumns;
        }
        countValid = true;
        return cachedCount;
    }

    /**
     * Get a filler view that takes the height of another view
     *
     * @param convertView The current filler view being used
     * @param measuredView The view whose height the filler takes
     * @return The filler view
     */
    private FillerView getFillerView(View convertView, View measuredView)
    {
        // The cast holds because recycled views come back by view type, and the filler types are
        // only ever given FillerView instances.
        FillerView fillerView = (FillerView)convertView;
        if (fillerView == null)
        {
            fillerView = new FillerView(context);
        }
        fillerView.setMeasuredView(measuredView);
        return fillerView;
    }

    protected final long getSectionId(int position)
    {
        // The section index doubles as the section id.
        return getItemPosition(position).section;
    }

    protected final View getSectionHeaderView(int position, View convertView, ViewGroup parent)
    {
        // Without sections there are no headers, so null is returned.
        if (delegate.getSectionCount() == 0)
        {
            return null;
        }

        return delegate.getHeaderView(getItemPosition(position).section, convertView, parent);
    }

    @Override
    public final Object getItem(int position)
    {
        ItemPosition info = getItemPosition(position);

        // Header, spacer and filler slots have no backing data item.
        if (info.position == -1
            || info.position == -2
            || info.position == -3)
        {
            return null;
        }

        return delegate.getItem(info.position);
    }

    @Override
    public final long getItemId(int position)
    {
        ItemPosition info = getItemPosition(position);

        // Marker ids: a header gives -1, a filler -2 and a spacer -3, so these never reach the
        // delegate.
        if (info.position == -2)
        {
            return -1L;
        }
        if (info.position == -1)
        {
            return -2L;
        }
        if (info.position == -3)
        {
            return -3L;
        }
        return delegate.getItemId(info.position);
    }

    @Override
    public final int getItemViewType(int position)
    {
        ItemPosition info = getItemPosition(position);

        // Types 0 to 2 are reserved for the filler, header and spacer slots, so delegate types are
        // shifted up by 3; delegate type 0 becomes 3.
        if (info.position == -2)
        {
            return 1;
        }
        if (info.position == -1)
        {
            return 0;
        }
        if (info.position == -3)
        {
            return 2;
        }

        // The first three view types are reserved for the internal items
        int type = delegate.getItemViewType(info.position);
        // A type of -1 (Adapter.IGNORE_ITEM_VIEW_TYPE) is passed through unshifted, so such views
        // are still kept out of recycling.
        if (type != -1)
        {
            type += 3;
        }
        return type;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ItemPosition info = getItemPosition(position);

        if (info.position == -2)
        {
            // The header filler's tag holds the header view currently shown in it.
            HeaderFillerView fillerView = (HeaderFillerView)convertView;
            if (fillerView == null)
            {
                fillerView = new HeaderFillerView(context);
            }

            // The previous header is offered for reuse, then detached from the grid before the new
            // header is attached and stored in the tag.
            View header = delegate.getHeaderView(info.section, (View)fillerView.getTag(), parent);
            gridView.detachHeaderView((View)fillerView.getTag());
            fillerView.setTag(header);
            gridView.attachHeaderView(header);
            // Remembered so that spacer slots in the same row can measure to the header's height.
            this.headerSpacerView = fillerView;
            // Forces a new measure, since a different header may have a different height.
            fillerView.forceLayout();
            return fillerView;
        }
        else if (info.position == -3)
        {
            // Spacer slots take the height of the most recent header filler.
            convertView = getFillerView(convertView, headerSpacerView);
            convertView.forceLayout();
            return convertView;
        }
        else if (info.position == -1)
        {
            // Filler slots take the height of the most recently built item view.
            return getFillerView(convertView, footerSpacerView);
        }

        convertView = delegate.getView(info.position, convertView, parent);
        // Recording each real item view gives the fillers that pad the last row of a section a
        // matching height.
        this.footerSpacerView = convertView;
        return convertView;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Adds the 3 reserved internal types to the delegate's own types.
        return delegate.getViewTypeCount() + 3;
    }

    @Override
    public final boolean hasStableIds()
    {
        return delegate.hasStableIds();
    }

    @Override
    public final boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    @Override
    public final boolean isEnabled(int position)
    {
        ItemPosition info = getItemPosition(position);

        // Marker slots are not enabled, so they cannot be clicked or selected as items.
        if (info.position == -2
            || info.position == -1
            || info.position == -3)
        {
            return false;
        }

        return delegate.isEnabled(info.position);
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
        // Observers are registered on both this adapter and the delegate, so they hear changes
        // raised by either one.
        delegate.registerDataSetObserver(observer);
        // Observers fire newest-first, so the count observer is moved after the new one to run
        // ahead of it.
        delegate.unregisterDataSetObserver(dataSetObserver);
        delegate.registerDataSetObserver(dataSetObserver);
    }

    public final void setNumColumns(int numColumns)
    {
        this.numColumns = numColumns;
        // Padding and header rows depend on the column count, so the cached total must be rebuilt.
        countValid = false;
    }

    /**
     * Translates a grid position into a section and a position of the
     * wrapped adapter. A position of -2 marks a header, -3 a header
     * spacer and -1 a filler item.
     */
    protected final ItemPosition getItemPosition(int position)
    {
        // Delegate positions run flat across sections, and the loop walks section by section,
        // subtracting slots from offset until it falls inside one. With sections of 5 and 3 items
        // and 3 columns: 0 is the section 0 header, 1 is a spacer, 3 is item 0 and 8 is a filler.
        // Position 9 is the section 1 header, and 12 is delegate item 5, the first item of section
        // 1.
        int sectionCount = delegate.getSectionCount();
        if (sectionCount == 0)
        {
            // Without sections, any position past the delegate's count is treated as a filler.
            if (position >= delegate.getCount())
            {
                return new ItemPosition(this, -1, 0);
            }
            return new ItemPosition(this, position, 0);
        }

        int offset = position;
        int i = 0;
        for (; i < sectionCount; i++)
        {
            int sectionItemCount = delegate.getSectionItemCount(i);

            if (offset == 0)
            {
                return new ItemPosition(this, -2, i);
            }

            offset -= numColumns;
            if (offset < 0)
            {
                return new ItemPosition(this, -3, i);
            }

            // Removes the header row from position, so it becomes a delegate index once offset
            // falls within the section.
            position -= numColumns;

            if (offset < sectionItemCount)
            {
                return new ItemPosition(this, position, i);
            }

            int sectionPadding = getSectionPadding(i);
            offset -= sectionItemCount + sectionPadding;
            // Removes this section's padding so that the following sections still map onto flat
            // delegate indexes.
            position -= sectionPadding;
            if (offset < 0)
            {
                return new ItemPosition(this, -1, i);
            }
        }

        // Positions past every section become fillers tagged with the section count.
        return new ItemPosition(this, -1, i);
    }

    /**
     * Get the number of extra items (for padding) for the row, in a given section
     */
    private int getSectionPadding(int section)
    {
        int padding = 0;
        // A column count of 0 produces no padding and avoids division by zero.
        if (numColumns != 0)
        {
            int extraItems = delegate.getSectionItemCount(section) % numColumns;
            if (extraItems != 0)
            {
                // For example, 5 items in 3 columns leave 2 on the last row, so 1 filler completes
                // that row.
                padding = numColumns - extraItems;
            }
        }
        return padding;
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
        // Undoes both registrations made in registerDataSetObserver.
        delegate.unregisterDataSetObserver(observer);
    }

    // Filler view that takes the height of another view
    public class FillerView extends View
    {

        private View measuredView;

        public FillerView(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The width is kept as given, but the height is fixed to the measured view's height;
            // that view must be set and measured before this runs.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        public final void setMeasuredView(View measuredView)
        {
            this.measuredView = measuredView;
        }

    }

    // Filler view that handles header size
    public class HeaderFillerView extends FrameLayout
    {

        private StickyGridHeadersBaseAdapterWrapper wrapper;

        public HeaderFillerView(Context context)
        {
            super(context);
            wrapper = StickyGridHeadersBaseAdapterWrapper.this;
        }

        @Override
        protected FrameLayout.LayoutParams generateDefaultLayoutParams()
        {
            // Match the parent in both directions.
            return new LayoutParams(-1, -1);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The tag is set in getView before the grid measures the filler.
            View header = (View)getTag();

            ViewGroup.LayoutParams lp = header.getLayoutParams();
            if (lp == null)
            {
                lp = generateDefaultLayoutParams();
                header.setLayoutParams(lp);
            }

            if (header.getVisibility() != View.GONE)
            {
                // Height is left unspecified so the header can choose its own height, while width
                // is derived from the full grid width so the header spans every column.
                int headerWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int headerHeightSpec = headerWidthSpec;

                int widthSize = MeasureSpec.makeMeasureSpec(wrapper.gridView.getWidth(), MeasureSpec.EXACTLY);
                headerWidthSpec = getChildMeasureSpec(widthSize, 0, lp.width);
                headerHeightSpec = getChildMeasureSpec(headerHeightSpec, 0, lp.height);
                header.measure(headerWidthSpec, headerHeightSpec);
            }

            // Taking the header's height makes the grid row leave room for the header drawn over
            // it.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }

    }

    /**
     * Performs the same computation as getCount, but always rebuilds rather than trusting the
     * cache.
     */
    protected final void refreshCount()
    {
        cachedCount = 0;

        int sectionCount = delegate.getSectionCount();
        if (sectionCount == 0)
        {
            cachedCount = delegate.getCount();
            countValid = true;
        }
        else
        {
            for (int i = 0; i < sectionCount; i++)
            {
                cachedCount += delegate.getSectionItemCount(i) + getSectionPadding(i) + numColumns;
            }
            countValid = true;
        }
    }

}
