/*
 * Shows discovered V360 devices and a center search button for a BluetoothActivity host.
 * onCreateView finds the views and wires clicks to the activity. onActivityCreated then builds the
 * two adapters, so addDevice and updateDevice need that step to have run first. The first 8
 * devices go in the devices list, which is shown by both circleGrid and cameraDeviceGrid, while
 * later ones go in smallDevices, shown by expandableGrid. A ViewSwitcher flips from the circle
 * layout to the camera layout when the sixth device arrives. startSearching and showRefreshState
 * switch the center item between searching and refresh states, and reset empties both lists.
 */
package com.obnebex.v360.fragments.bluetooth;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obnebex.v360.R;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.views.connection.DeviceGridView;
import com.obnebex.v360.views.connection.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public final class DeviceSearchFragment extends Fragment {
	private DeviceGridView circleGrid;	

	private DeviceGridView cameraDeviceGrid;
	private ExpandableHeightGridView expandableGrid;
	private ViewSwitcher listSwitcher;
	
	private View searchingIndicator;
	private TextView centerText;
	
	/**
	 * Backing list of the large adapter, holding at most 8 devices.
	 */
	private List<V360Device> devices = new ArrayList<V360Device>();
	private DeviceListAdapter adapter;
	
	/**
	 * Backing list of the small adapter, holding every device added after the first 8.
	 */
	private List<V360Device> smallDevices = new ArrayList<V360Device>();
	private SmallDeviceListAdapter smallAdapter;

	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// adapters
		this.adapter = new DeviceListAdapter(this, this.getActivity(), R.layout.device_list_item, this.devices);
		this.smallAdapter = new SmallDeviceListAdapter(this, this.getActivity(), R.layout.device_list_item_small, this.smallDevices);
		
		// Both large grids share one adapter, so they always list the same devices, and the
		// switcher decides which grid is visible.
		this.cameraDeviceGrid.setAdapter(this.adapter);
		this.circleGrid.setAdapter(this.adapter);
		this.expandableGrid.setAdapter(this.smallAdapter);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// construct fragment view
		View v = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_bluetooth_simple, container, false);
		
		// get views
		this.circleGrid = (DeviceGridView) v.findViewById(R.id.circles);
		this.cameraDeviceGrid = (DeviceGridView) v.findViewById(R.id.cvDeviceGrid);
		this.expandableGrid = (ExpandableHeightGridView) v.findViewById(R.id.gvDeviceGrid);

		this.expandableGrid.setExpanded(true);
		this.listSwitcher = (ViewSwitcher) v.findViewById(R.id.vsListSwitcher);
		this.searchingIndicator = v.findViewById(R.id.anSearching);
		this.centerText = (TextView) v.findViewById(R.id.tvCenter);

		// Items that are added to the expandable grid appear using the device_popup animator.
		LayoutTransition transition = new LayoutTransition();
		transition.enableTransitionType(LayoutTransition.APPEARING);
		Animator in = AnimatorInflater.loadAnimator(this.getActivity(), R.anim.device_popup);
		transition.setAnimator(LayoutTransition.APPEARING, in);
		this.expandableGrid.setLayoutTransition(transition);

		// Every grid reports item clicks to the host activity, so a host that is not a
		// BluetoothActivity throws a ClassCastException.
		this.circleGrid.setOnItemClickListener((BluetoothActivity) this.getActivity());
		this.cameraDeviceGrid.setOnItemClickListener((BluetoothActivity) this.getActivity());
		this.expandableGrid.setOnItemClickListener((BluetoothActivity) this.getActivity());
	
		// hook up scan button
		this.centerText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the center text starts a scan through the host activity.
				BluetoothActivity activity = (BluetoothActivity)DeviceSearchFragment.this.getActivity();
				activity.startScan();
			};
		});
		
		return v;
	}	
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		

	}

	public void startSearching() {
		// Returns early when the fragment is detached or its activity is finishing, since loading
		// the animation needs a live activity.
		if(this.getActivity() == null || this.getActivity().isFinishing())
			return;
		
		if(this.centerText != null) this.centerText.setText(R.string.bluetooth_centeritem_searching);
		
		if(this.searchingIndicator != null) {
			this.searchingIndicator.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_center_item_progress);
			// A duration of 7500 ms with a repeat count of 1 plays the animation twice, for 15
			// seconds in all.
			a.setDuration(7500);
			a.setRepeatCount(1);
			this.searchingIndicator.startAnimation(a);
		}
	}
	
	public void showRefreshState() {
	
		if(this.centerText != null) this.centerText.setText(R.string.bluetooth_centeritem_refresh);

		if(this.searchingIndicator != null) {
			// The running animation is reset and cleared before hiding, so the indicator starts
			// from the beginning on the next search.
			Animation a = this.searchingIndicator.getAnimation();
			
			if(a != null) a.reset();
			this.searchingIndicator.clearAnimation();
			this.searchingIndicator.setAnimation(null);
			this.searchingIndicator.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Finds the device by equals, first in the large adapter and then in the small one, and
	 * replaces the stored element at that index with the new instance. A device found in neither
	 * list is ignored. The method is synchronized together with addDevice so the two never change
	 * the lists at the same time.
	 */
	public synchronized void updateDevice(V360Device v360Device) {
		ArrayAdapter<V360Device> adapter = null;
		
		if(this.adapter.getPosition(v360Device) != -1) {
			adapter = this.adapter;
		}
		else if(this.smallAdapter.getPosition(v360Device) != -1) {
			adapter = this.smallAdapter;
		}
		
		if(adapter != null) {
			List<V360Device> list = null;

			// Maps the chosen adapter back to its backing list so the element can be replaced in
			// place.
			if(this.adapter.equals(adapter)) { list = this.devices; }
			else if(this.smallAdapter.equals(adapter)) { list = this.smallDevices; }
			
			list.set(adapter.getPosition(v360Device), v360Device);
			// The change is only announced while the fragment is attached.
			if (isAdded()) { adapter.notifyDataSetChanged(); }
		}
	}
	
	/**
	 * When the large list already holds 5 devices, the switcher first moves to its next child, so
	 * the sixth device shows in the camera grid layout.
	 */
	public synchronized void addDevice(V360Device v360Device) {
		// already have the device!?
		if(this.devices.indexOf(v360Device) != -1) {
			return;
		}
		
		// animate out
		if(adapter.getCount() == 5) { this.listSwitcher.showNext(); }
		
		// pick the right list
		ArrayAdapter<V360Device> adapter = null;
		// Once the large list holds 8 devices, for example when the ninth device arrives, new
		// devices go to the small list instead.
		if(this.adapter.getCount() >= 8) {
			this.smallDevices.add(v360Device);
			adapter = this.smallAdapter;
		}
		else {
			this.devices.add(v360Device);
			adapter = this.adapter;
		}
		
		if (isAdded()) { adapter.notifyDataSetChanged(); }
	}
	
	public void reset() {		
		if(this.centerText != null) this.centerText.setText(R.string.bluetooth_centeritem_searching);

		if(this.devices != null) this.devices.clear();
		if(this.adapter != null) {
			this.adapter.clear(); 
			this.adapter.notifyDataSetChanged();
		}

		if(this.smallDevices != null) this.smallDevices.clear();
		if(this.smallAdapter != null) {
			this.smallAdapter.clear();
			this.smallAdapter.notifyDataSetChanged();
		}
		
		// Returns the switcher to the circle layout when the camera layout was showing.
		if(this.listSwitcher != null && this.listSwitcher.getDisplayedChild() == 1) { this.listSwitcher.showPrevious(); }
	}	

	public int getDeviceCount() {
		// Counts devices across both adapters, for example 8 large plus 3 small gives 11.
		return this.adapter.getCount() + this.smallAdapter.getCount();
	}	
	
	public List<View> getDeviceViews() {
		View[] originalViews = null;
		DeviceGridView grid;
		
		// Child 0 of the switcher is the circle layout and child 1 is the camera layout; the
		// visible grid provides the item views.
		if(this.listSwitcher.getDisplayedChild() == 0) { grid = this.circleGrid; } 
		else { grid = this.cameraDeviceGrid; }
		
		List<View> views = grid.getItemViews();
		
		// append the smaller devices (just in case...)
		if(this.listSwitcher.getDisplayedChild() == 1) {
			originalViews = new View[this.expandableGrid.getChildCount()];
			List<View> newViewList = new ArrayList<View>();

			for(int i = 0; i < originalViews.length; i++) {
				originalViews[i] = this.expandableGrid.getChildAt(i);
				newViewList.add(originalViews[i]);
			}
									
			views.addAll(new ArrayList<View>(newViewList));
		}
		
		return views;
	}
}
