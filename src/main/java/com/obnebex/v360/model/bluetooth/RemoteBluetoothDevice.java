/*
 * Shows one remote Bluetooth device as a settings Preference. Its title is the device name and its
 * summary is a status string picked from the numeric state.
 */
package com.obnebex.v360.model.bluetooth;

import android.content.Context;
import android.preference.Preference;

import com.obnebex.v360.R;

import java.io.Serializable;

public class RemoteBluetoothDevice extends Preference implements Serializable {

	private String name;
	private String address;
	private int state;
	
	public RemoteBluetoothDevice(Context context, String name,
			String address, int state) {
		
		super(context);
				
		this.name = name;
		this.address = address;
		this.state = state;
		
		refreshSummary();
	}

	/**
	 * @return the address
	 */
	public final String getAddress() {
		return address;
	}

	/**
	 * @return the state
	 */
	public final int getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public final void setState(int state) {
		this.state = state;
		refreshSummary();
	}

	
	/**
	 * States 0 to 6 each map to a status string; for example 3 maps to paired and 1 to unpairing.
	 * Any other value leaves the previous summary in place. The title is reset from name on every
	 * call.
	 */
	private void refreshSummary(){
		this.setTitle(name);
		switch(state){
		case 0: this.setSummary(R.string.bluetooth_status_unpaired); break;
		case 2: this.setSummary(R.string.bluetooth_status_pairing); break;
		case 3: this.setSummary(R.string.bluetooth_status_paired); break;
		case 4: this.setSummary(R.string.bluetooth_status_connecting); break;
		case 5: this.setSummary(R.string.bluetooth_status_connected); break;
		case 6: this.setSummary(R.string.bluetooth_status_disconnecting); break;
		case 1: this.setSummary(R.string.bluetooth_status_unpairing); break;
		default: ; break;
		}
	}
	
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	
}
