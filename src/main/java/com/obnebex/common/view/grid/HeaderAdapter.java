package com.obnebex.common.view.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} that names a header per item: consecutive items with the same header id
 * form one section under that header.
 */
public interface HeaderAdapter extends ListAdapter
{

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);

}
