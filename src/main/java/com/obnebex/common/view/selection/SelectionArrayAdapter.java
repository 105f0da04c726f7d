/*
 * Adds a multi-select mode to an ArrayAdapter by keeping the selected positions in a set.
 * startSelection and endSelection switch the mode, with endSelection also clearing the set, and
 * each refreshes views through notifyDataSetChanged. setSelected updates the set but refreshes
 * only while the mode is on, so selections made outside the mode are kept but not redrawn.
 */
package com.obnebex.common.view.selection;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obnebex.common.view.list.sticky.SelectableStickyListAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Custom helper for checkable lists
 */
public abstract class SelectionArrayAdapter<E> extends ArrayAdapter<E> implements SelectableStickyListAdapter
{

    /**
     * Stores adapter indexes; they are not shifted when items are added to or removed from the
     * array.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private boolean     selectionMode;

    public SelectionArrayAdapter(Context context, int resource)
    {
        super(context, resource);
    }

    @Override
    public final void startSelection()
    {
        selectionMode = true;
        notifyDataSetChanged();
    }

    @Override
    public final void endSelection()
    {
        selectedPositions.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public final int getSelectedCount()
    {
        return selectedPositions.size();
    }

    @Override
    public final Set<Integer> getSelectedPositions()
    {
        // Returns the set itself, so a caller's changes alter the adapter's selection without any
        // refresh.
        return selectedPositions;
    }

    @Override
    public final boolean isSelected(int position)
    {
        return selectedPositions.contains(position);
    }

    @Override
    public final void setSelected(int position, boolean isSelected)
    {
        if (isSelected)
        {
            // Adding a position that is already selected leaves the set unchanged.
            selectedPositions.add(position);
        }
        else
        {
            // The int is boxed and removed by value; removing a position that is not selected does
            // nothing.
            selectedPositions.remove(position);
        }
        if (selectionMode)
        {
            notifyDataSetChanged();
        }
    }

}
