/*
 * Keeps one large device item's name, icon and bubble views for reuse by DeviceListAdapter.
 */
package com.obnebex.v360.fragments.bluetooth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class DeviceViewHolder {
	TextView nameText;
	ImageView typeIcon;
	View bubble;

	DeviceViewHolder(DeviceListAdapter adapter) {}
}
