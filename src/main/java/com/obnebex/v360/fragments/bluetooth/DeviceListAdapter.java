/*
 * Renders each V360Device in the large device grids using the device_list_item layout. The list
 * passed in is the fragment's own devices list, which ArrayAdapter keeps rather than copies, so
 * items the fragment adds appear after notifyDataSetChanged. getView reuses recycled item views
 * through a DeviceViewHolder stored in the view's tag. It picks the bubble background from hasPin,
 * the connection icon from the IP and remote flag, and falls back to a numbered name.
 */
package com.obnebex.v360.fragments.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;

import java.util.List;

final class DeviceListAdapter extends ArrayAdapter<V360Device> {
	private LayoutInflater inflater;
	private DeviceSearchFragment fragment;

	public DeviceListAdapter(DeviceSearchFragment fragment, Context context, int textViewResourceId, List<V360Device> list) {
		super(context, R.layout.device_list_item, list);

		this.fragment = fragment;
		// The inflater is created once here and reused for every new item view.
		this.inflater = LayoutInflater.from(context);
		
		context.getResources().getDrawable(R.drawable.ic_connecting_bluetooth);
		context.getResources().getDrawable(R.drawable.ic_connecting_wifi);
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceViewHolder holder = null;
		
		// A new view is inflated only when there is no recycled view to reuse; otherwise the
		// holder saved in the tag saves the findViewById lookups.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.device_list_item, null);

			holder = new DeviceViewHolder(this);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.tvDeviceName);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivConnectionType);
			holder.bubble = convertView.findViewById(R.id.rlDeviceBubble);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		V360Device v360Device = this.getItem(position);
		
		// A device with a pin gets the known bubble style, and any other device gets the unknown
		// style.
		if(v360Device.hasPin()) { 
			holder.bubble.setBackground(this.fragment.getResources().getDrawable(R.drawable.btn_connection_known));
		}
		else {
			holder.bubble.setBackground(this.fragment.getResources().getDrawable(R.drawable.btn_connection_unknown));			
		}
		
		// An IP that is set together with the remote flag gives the internet icon, an IP without
		// the remote flag gives Wi-Fi, and no IP gives Bluetooth.
		if(v360Device.getIP() != null) {
			if(v360Device.isRemote()) {
				holder.typeIcon.setImageResource(R.drawable.ic_connecting_internet);	
			}
			else {
				holder.typeIcon.setImageResource(R.drawable.ic_connecting_wifi);				
			}
			
		}
		else { holder.typeIcon.setImageResource(R.drawable.ic_connecting_bluetooth); }
		
		String name = v360Device.getName();
		
		// A null or empty name falls back to the list position, so a nameless device at position 3
		// shows as "V360Camera 3".
		if(name != null && name.length() > 0) {
			holder.nameText.setText(name);
		}
		else {
			holder.nameText.setText("V360Camera " + position);
		}
		
		return convertView;
	}
}
