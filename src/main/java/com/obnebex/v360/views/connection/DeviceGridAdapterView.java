/*
 * Gives DeviceGridView an AdapterView to pass to its item click listener, while the adapter and
 * its observer stay in DeviceGridView's fields, so both classes share that state.
 */
package com.obnebex.v360.views.connection;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

final class DeviceGridAdapterView extends AdapterView {
	
	private DeviceGridView gridView;
	
	public DeviceGridAdapterView(DeviceGridView view, Context context) {
		super(context);
		gridView = view;
	}
	
	@Override
	public final Adapter getAdapter() {
		return gridView.adapter;
	}
	@Override
	public final void setAdapter(Adapter adapter) {
		// The old adapter is unregistered first so its changes stop rebuilding the grid; with a
		// null adapter the refresh below hides every child.
		if (gridView.adapter != null) {
			gridView.adapter.unregisterDataSetObserver(gridView.dataSetObserver);
		}
		gridView.adapter = adapter;
		if (gridView.adapter != null) {
			gridView.adapter.registerDataSetObserver(gridView.dataSetObserver);
		}
		gridView.refreshViews();
	}
	
	@Override
	public final View getSelectedView() {
		// No selection is kept, so there is no selected view and setSelection does nothing.
		return null;
	}
	@Override
	public final void setSelection(int position) {
		
	}
	
	@Override
	public final Object getItemAtPosition(int position) {
		return gridView.adapter != null ? gridView.adapter.getItem(position) : null;
	}
}
