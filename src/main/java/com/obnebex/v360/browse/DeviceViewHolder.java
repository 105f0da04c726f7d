package com.obnebex.v360.browse;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Caches a device row's child views so recycled rows skip the findViewById lookups.
 */
final class DeviceViewHolder {
    TextView subtitleView;
    ProgressBar progressBar;
    ImageView stateIcon;
    TextView titleView;
    /** The lookup started by the row's latest bind; an earlier one no longer updates the row. */
    DeviceNameResolver resolver;
}
