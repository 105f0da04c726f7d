/*
 * Lists discovered V360 devices, each row showing name and IP plus a spinner that a per-row
 * DeviceNameResolver replaces with a state icon once the device answers or times out. getView
 * starts that lookup on every bind. At most one row is marked selected; selectedPosition holds its
 * index, and setSelected and clearSelection redraw the list.
 */
package com.obnebex.v360.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;

import java.util.List;

public final class DeviceListAdapter extends ArrayAdapter<V360Device> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    /**
     * The int argument is not used; the row layout is fixed.
     */
    public DeviceListAdapter(Context context, int i, List<V360Device> list) {
        super(context, R.layout.list_custom_item, list);
    }

    public final void clearSelection() {
        this.selectedPosition = -1;
        super.notifyDataSetChanged();
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder deviceViewHolder;
        if (view == null) {
            DeviceViewHolder deviceViewHolder2 = new DeviceViewHolder();
            // Inflated with no parent, so the root layout's own layout parameters are not applied.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_custom_item, null);
            deviceViewHolder2.titleView = (TextView) view.findViewById(R.id.tvName);
            deviceViewHolder2.subtitleView = (TextView) view.findViewById(R.id.tvIP);
            deviceViewHolder2.progressBar = (ProgressBar) view.findViewById(R.id.pbSpinner);
            deviceViewHolder2.stateIcon = (ImageView) view.findViewById(R.id.ivState);
            view.setTag(deviceViewHolder2);
            deviceViewHolder = deviceViewHolder2;
        } else {
            deviceViewHolder = (DeviceViewHolder) view.getTag();
        }
        // Each bind first resets the row to the waiting state, because a recycled view may still
        // show the icon of the device it showed before.
        deviceViewHolder.progressBar.setVisibility(View.VISIBLE);
        deviceViewHolder.stateIcon.setVisibility(View.INVISIBLE);
        V360Device item = super.getItem(i);
        deviceViewHolder.subtitleView.setText(item.getIP());
        deviceViewHolder.titleView.setText(item.getName());
        // A fresh name lookup starts on every bind. It reports back through the weakly held device
        // and holder, and only while it is the holder's latest lookup.
        deviceViewHolder.resolver = new DeviceNameResolver(this, super.getContext(), item, deviceViewHolder);
        deviceViewHolder.resolver.startScan();
        // Only the row at selectedPosition shows its overlay; every other row hides it.
        if (i == this.selectedPosition) {
            View findViewById = view.findViewById(R.id.selector);
            if (findViewById != null) {
                findViewById.setVisibility(View.VISIBLE);
            }
        } else {
            View findViewById2 = view.findViewById(R.id.selector);
            if (findViewById2 != null) {
                findViewById2.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isEnabled(int i) {
        return true;
    }

    /**
     * Deselecting clears whichever row is selected, not just row i, e.g. setSelected(5, false)
     * while row 2 is selected leaves no row selected.
     */
    public final void setSelected(int i, boolean z) {
        if (z) {
            this.selectedPosition = i;
        } else {
            this.selectedPosition = -1;
        }
        super.notifyDataSetChanged();
    }
}
