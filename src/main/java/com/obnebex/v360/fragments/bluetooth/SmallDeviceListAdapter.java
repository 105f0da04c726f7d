/*
 * Renders the overflow devices, those after the first 8, in the expandable grid using the
 * device_list_item_small layout, backed directly by the fragment's smallDevices list. Like the
 * large adapter, it reuses item views through a holder kept in the tag and chooses the background
 * and icon in the same way, using the small drawables. Fallback names continue the numbering after
 * the 8 large slots. Each bubble is given a square size with a margin that staggers items in
 * groups of three.
 */
package com.obnebex.v360.fragments.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;

import java.util.List;

final class SmallDeviceListAdapter extends ArrayAdapter<V360Device> {
	private LayoutInflater inflater;
	private DeviceSearchFragment fragment;
	
	private int size;
	private int padding;
	private RelativeLayout.LayoutParams layoutParams;

	public SmallDeviceListAdapter(DeviceSearchFragment fragment, Context context, int textViewResourceId, List<V360Device> list) {
		super(context, R.layout.device_list_item_small, list);

		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
		
		// getDimension returns pixels as a float, and the cast drops the fraction.
		this.size = (int)this.getContext().getResources().getDimension(R.dimen.device_size_small);
		this.padding = (int)this.getContext().getResources().getDimension(R.dimen.device_padding_small);
		
		// An initial params object is created here; getView gives each bubble its own.
		this.layoutParams = new RelativeLayout.LayoutParams(this.size, this.size);
		
		context.getResources().getDrawable(R.drawable.ic_connecting_bluetooth);
		context.getResources().getDrawable(R.drawable.ic_connecting_wifi);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		SmallDeviceViewHolder holder = null;
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.device_list_item_small, null);
			
			holder = new SmallDeviceViewHolder(this);
			
			holder.nameText = (TextView) convertView.findViewById(R.id.tvDeviceName);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivConnectionType);
			holder.bubble = convertView.findViewById(R.id.rlDeviceBubble);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (SmallDeviceViewHolder) convertView.getTag();
		}
		
		V360Device v360Device = this.getItem(position);
		
		// The pin flag picks the known or unknown bubble style, using the small variants.
		if(v360Device.hasPin()) { 
			holder.bubble.setBackground(this.fragment.getResources().getDrawable(R.drawable.btn_connection_known_small));
		}
		else {
			holder.bubble.setBackground(this.fragment.getResources().getDrawable(R.drawable.btn_connection_unknown_small));			
		}
		
		// An IP with the remote flag gives the internet icon, an IP alone gives Wi-Fi, and no IP
		// gives Bluetooth.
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
		
		// For example, a nameless device at small position 2 shows as "V360Camera 10".
		if(name != null && name.length() > 0) {
			holder.nameText.setText(name);
		}
		else {
			// small devices follow the first 8 of the large list
			holder.nameText.setText("V360Camera " + (position + 8));
		}
		
		// A fresh params object for each call keeps bubbles from sharing one instance, so a margin
		// set here cannot change another bubble.
		this.layoutParams = new RelativeLayout.LayoutParams(this.size, this.size);
		// Positions 1, 4, 7 and so on get a top margin and all others get a bottom margin, which
		// shifts the middle item of each group of three, so positions 0, 1 and 2 sit low, high and
		// low.
		if(position % 3 == 1) {
			this.layoutParams.setMargins(0, this.padding, 0, 0);
		}
		else {
			this.layoutParams.setMargins(0, 0, 0, this.padding);
		}
		
		holder.bubble.setLayoutParams(this.layoutParams);
		
		return convertView;
	}
}
