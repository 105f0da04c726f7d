/*
 * Drives the surveillance remote-control screen and keeps a portrait and a landscape copy of each
 * control in step. Tapping either toggle sends an Enable or Disable analytics event, updates the
 * layout and passes the new state to cameraModel.setSurveillanceEnabled. Camera property changes
 * then arrive through propertyChange and fill in remaining time or photos, stored counts and
 * recording time, each gated by the mode field. A detection-mode property sets mode (1 video, 0
 * photo) and swaps the shutter drawable; a surveillance-mode property requests the matching
 * detection settings, which then deliver that mode. Most views are used without null checks, so
 * onCreateView must run before those property events arrive.
 */
package com.obnebex.v360.fragments.remotecontrol;

import android.os.Bundle;
import com.obnebex.common.util.time.TimeFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.model.CaptureMode;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;

public final class SurveillanceFragment extends ControllerFragment implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton recordToggle;
	private TextView remainingTimeView;
	private TextView recordingTimeView;
	private TextView storedVideosView;

	private ToggleButton recordToggleLand;
	private TextView remainingTimeLandView;
	private TextView recordingTimeLandView;
	private TextView storedVideosLandView;

	// 1: video, 0: photo
	private int mode;
	/**
	 * Time in milliseconds of the last user switch-off. RecordingStatus events less than 3000 ms
	 * after it are ignored. It starts at 0, so the gate is open until the first switch-off.
	 */
	private long lastToggleTime;

	/**
	 * Acts only in video mode; with mode 0 the visibilities stay as they are. While recording, the
	 * timer replaces the stored-count view in both orientations, and otherwise the reverse.
	 */
	private void updateLayout(boolean bIsRecording)
	{
		if (mode == 1) 
		{
			if (bIsRecording) {
				recordingTimeView.setVisibility(View.VISIBLE);
				storedVideosView.setVisibility(View.GONE);

				recordingTimeLandView.setVisibility(View.VISIBLE);
				storedVideosLandView.setVisibility(View.GONE);
			}
			else 
			{
				recordingTimeView.setVisibility(View.GONE);
				storedVideosView.setVisibility(View.VISIBLE);

				recordingTimeLandView.setVisibility(View.GONE);
				storedVideosLandView.setVisibility(View.VISIBLE);
			}
		}
	}

	public SurveillanceFragment()
	{
		// Ties this screen to the Surveillance capture mode through the ControllerFragment
		// constructor.
		super(CaptureMode.Surveillance);
	}

	@Override
	public String getTitle()
	{
		return V360Application.getAppContext().getString(R.string.remotecontrol_mode_surveillance);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		// Portrait and landscape toggles fall through to one shared handler.
		case R.id.tbRecord:

		case R.id.tbRecordLand:

			// Only presses by the user are handled. The setChecked calls in propertyChange
			// normally run while the button is not pressed, so they are not sent back to the
			// camera as new commands.
			if (buttonView.isPressed()) 
			{
				if (isChecked) {
					ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Enable);
				} else {
					ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Disable);
					
					// Stamped only on switch-off, which opens the 3-second window in which
					// RecordingStatus updates are skipped.
					lastToggleTime = Calendar.getInstance().getTimeInMillis();
				}

				// The layout follows the tap at once, without waiting for the camera to report a
				// RecordingStatus change.
				updateLayout(isChecked);

				cameraModel.setSurveillanceEnabled(isChecked);
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the activity's inflater rather than the one passed in; attachToRoot is
		// false because the fragment framework adds the returned view to the container.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_controller_surveillance, container, false);

		this.recordToggle = (ToggleButton) view.findViewById(R.id.tbRecord);
		this.recordToggle.setOnCheckedChangeListener(this);

		this.remainingTimeView = (TextView) view.findViewById(R.id.tvRemainingTime);
		this.recordingTimeView = (TextView) view.findViewById(R.id.tvRecordingTime);
		this.storedVideosView = (TextView) view.findViewById(R.id.tvStoredVideos);

		// The recording timer starts out showing zero until the first RecordingTime event arrives.
		this.recordingTimeView.setText(TimeFormatter.formatLongMillis(0));

		this.recordToggleLand = (ToggleButton) view.findViewById(R.id.tbRecordLand);
		this.recordToggleLand.setOnCheckedChangeListener(this);

		this.remainingTimeLandView = (TextView) view.findViewById(R.id.tvRemainingTimeLand);
		this.recordingTimeLandView = (TextView) view.findViewById(R.id.tvRecordingTimeLand);
		this.storedVideosLandView = (TextView) view.findViewById(R.id.tvStoredVideosLand);

		this.recordingTimeLandView.setText(TimeFormatter.formatLongMillis(0));

		return view;
	}

	@Override
	protected void disableControls() {
		recordToggle.setEnabled(false);

		recordToggleLand.setEnabled(false);	
	}

	@Override
	public void onTimeChanged(int seconds) {}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume requests the Surveillance settings. The SurveillanceMode reply triggers a
		// detection-settings request, whose detection-mode reply sets mode.
		cameraModel.refreshSettings(ApiEndpoint.Surveillance);
	}

	@Override
	protected void enableControls() {
		recordToggle.setEnabled(true);

		recordToggleLand.setEnabled(true);	
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);

		// In photo mode a RemainingTime event matches none of the later branches either, so it is
		// dropped.
		if (CameraProperty.RemainingTime.matches(e) && mode == 1) {
			if (remainingTimeView != null) {
				// Values below 60 show "<1min". For example, 45 shows "<1min", while 60 and above
				// are formatted by TimeFormatter.formatMinutes.
				if ((Integer)e.getNewValue() < 60) {
					remainingTimeView.setText("<1min");
				}
				else {
					remainingTimeView.setText(TimeFormatter.formatMinutes((Integer)e.getNewValue()));
				}
			}

			if (remainingTimeLandView != null) {
				if ((Integer)e.getNewValue() < 60) {
					remainingTimeLandView.setText("<1min");
				}
				else {					
					remainingTimeLandView.setText(TimeFormatter.formatMinutes((Integer)e.getNewValue()));
				}
			}
		} else if (CameraProperty.RemainingPhotos.matches(e) && mode == 0) {
			// In photo mode the remaining-time views are reused to show the raw count of photos
			// left.
			if (remainingTimeView != null) {
				remainingTimeView.setText(String.valueOf(e.getNewValue()));
			}
			if (remainingTimeLandView != null) {
				remainingTimeLandView.setText(String.valueOf(e.getNewValue()));
			}
		} else if (CameraProperty.StoredVideos.matches(e) &&
				mode == 1) {
			// The stored-count views show videos in mode 1 and, in the next branch, photos in mode
			// 0.
			storedVideosView.setText(String.valueOf(e.getNewValue()));
			storedVideosLandView.setText(String.valueOf(e.getNewValue()));
		} else if (CameraProperty.StoredPhotos.matches(e) && 
				mode == 0) {
			storedVideosView.setText(String.valueOf(e.getNewValue()));
			storedVideosLandView.setText(String.valueOf(e.getNewValue()));
		} else if (CameraProperty.RecordingTime.matches(e) &&
				mode == 1) {
			// RecordingTime arrives in seconds, so formatLongSeconds is used rather than the
			// millisecond formatter used at setup.
			recordingTimeView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));
			recordingTimeLandView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));
		} else if (CameraProperty.RecordingStatus.matches(e) &&
				mode == 1)  {
			// Ignore status updates during the first 3 seconds after recording was switched off
			if (Calendar.getInstance().getTimeInMillis() - lastToggleTime >= 3000) {
				// Example: an event 2500 ms after a switch-off is skipped; at 3000 ms it is
				// handled. The layout changes only while either toggle is checked, that is, while
				// surveillance is enabled.
				if (recordToggle.isChecked() || recordToggleLand.isChecked())
				{
					updateLayout((Boolean) e.getNewValue());
				}

				// Analytics fire only on an edge: false to true sends Start, and true to false
				// sends Stop. Repeated equal values send nothing.
				if ((Boolean) e.getNewValue() && !(Boolean)e.getOldValue())
				{
					ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Start);
				} 
				else if (!(Boolean)e.getNewValue() && (Boolean)e.getOldValue() )
				{
					ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Stop);
				}
			}
		} else if (CameraProperty.AudioDetectionTrigger.matches(e) || CameraProperty.MotionDetectionTrigger.matches(e)) {
			// Mirrors the detection trigger state into both toggles and registers this fragment as
			// their listener again.
			recordToggle.setChecked((Boolean)e.getNewValue());
			recordToggle.setOnCheckedChangeListener(this);

			recordToggleLand.setChecked((Boolean)e.getNewValue());
			recordToggleLand.setOnCheckedChangeListener(this);
		} else if (CameraProperty.MotionDetectionMode.matches(e) || CameraProperty.AudioDetectionMode.matches(e)) {
			// Any integer is stored. Values other than 0 and 1 change no drawable and turn off
			// every mode-gated branch above.
			mode = (Integer)e.getNewValue();

			// Request again file count
			cameraModel.refreshSettings(ApiEndpoint.MediaStorageInfo, ApiEndpoint.BaseStatus);

			if ((Integer)e.getNewValue() == 1) {
				recordToggle.setBackgroundResource(R.drawable.btn_remote_surveillance_video_shutter);
				recordToggleLand.setBackgroundResource(R.drawable.btn_remote_surveillance_video_shutter);
			}
			else if ((Integer)e.getNewValue() == 0) {
				recordToggle.setBackgroundResource(R.drawable.btn_remote_surveillance_photo_shutter);
				recordToggleLand.setBackgroundResource(R.drawable.btn_remote_surveillance_photo_shutter);
			}
		} 
		else if (CameraProperty.SurveillanceMode.matches(e) )  
		{				
			// Mode 0 asks for audio-detection settings and mode 1 for motion-detection settings;
			// any other value requests nothing.
			if((Integer)e.getNewValue()==0)						
			{		
				cameraModel.refreshSettings(ApiEndpoint.AudioDetectionSettings);				
			}			 
			else if((Integer)e.getNewValue()==1)					
			{		
				cameraModel.refreshSettings(ApiEndpoint.MotionDetectionSettings);			
			}	
				
		}
	}
}
