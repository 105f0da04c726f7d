/*
 * Runs the video-timelapse remote-control screen, with portrait and landscape controls kept in
 * step. A record toggle starts or stops recording through cameraModel, switches the layout and
 * sends a Start or Stop analytics event. Each toggle is a progress wheel. Its total comes from the
 * TimelapseInterval index (0 to 4 map to 2, 5, 10, 30, 60), and each RecordingTime event turns it
 * into a countdown to the next frame. RecordingStatus events resync layout and toggles outside the
 * 3-second window after a user stop, and onResume requests the timelapse mode settings.
 */
package com.obnebex.v360.fragments.remotecontrol;

import android.os.Bundle;
import com.obnebex.common.util.time.TimeFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.views.ProgressWheelToggleButton;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;

public final class VideoTimelapseFragment extends ControllerFragment implements CompoundButton.OnCheckedChangeListener {

	private ProgressWheelToggleButton recordToggle;
	private TextView remainingTimeView;
	private TextView recordingTimeView;
	private TextView storedVideosView;

	private ProgressWheelToggleButton recordToggleLand;
	private TextView remainingTimeLandView;
	private TextView recordingTimeLandView;
	private TextView storedVideosLandView;

	/**
	 * Time in milliseconds of the last user stop, used to ignore RecordingStatus events for 3000
	 * ms afterwards.
	 */
	private long lastToggleTime;

	/**
	 * While recording, the elapsed timer replaces the stored-video count in both orientations;
	 * when idle, the count comes back.
	 */
	private void updateLayout(boolean bIsRecording)
	{
		if (!bIsRecording) {
			recordingTimeView.setVisibility(View.GONE);
			storedVideosView.setVisibility(View.VISIBLE);

			recordingTimeLandView.setVisibility(View.GONE);
			storedVideosLandView.setVisibility(View.VISIBLE);
		}
		else 
		{
			recordingTimeView.setVisibility(View.VISIBLE);
			storedVideosView.setVisibility(View.GONE);

			recordingTimeLandView.setVisibility(View.VISIBLE);
			storedVideosLandView.setVisibility(View.GONE);
		}
	}

	public VideoTimelapseFragment()
	{
		// Ties this screen to the VideoTimelapse capture mode through the ControllerFragment
		// constructor.
		super(CaptureMode.VideoTimelapse);
	}

	@Override
	public String getTitle()
	{
		return V360Application.getAppContext().getString(R.string.remotecontrol_mode_videotimelapse);
	}

	@Override
	public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.tbRecord:

		case R.id.tbRecordLand:

			// Only user presses drive the camera. The setChecked calls at the RecordingStatus
			// branch are normally made while the button is not pressed.
			if (buttonView.isPressed()) 
			{
				if (isChecked) 
				{
					cameraModel.startRecording();
				}
				else 
				{
					cameraModel.stopRecording();

					// Here the stop time is stamped after stopRecording is called; the 3-second
					// window counts from this point.
					lastToggleTime = Calendar.getInstance().getTimeInMillis();
				}

				updateLayout(isChecked);

				if (isChecked) 
				ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Start);
				else
				ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Stop);
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity's inflater without attaching to the container; the fragment framework
		// adds the returned view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_controller_videotimelapse, container, false);

		this.recordToggle = (ProgressWheelToggleButton) view.findViewById(R.id.tbRecord);
		this.recordToggle.setOnCheckedChangeListener(this);

		this.storedVideosView = (TextView) view.findViewById(R.id.tvStoredVideos);
		this.remainingTimeView = (TextView) view.findViewById(R.id.tvRemainingTime);
		this.recordingTimeView = (TextView) view.findViewById(R.id.tvRecordingTime);

		// The timer starts out at zero until the first RecordingTime event arrives.
		this.recordingTimeView.setText(TimeFormatter.formatLongMillis(0));

		this.recordToggleLand = (ProgressWheelToggleButton) view.findViewById(R.id.tbRecordLand);
		this.recordToggleLand.setOnCheckedChangeListener(this);

		this.storedVideosLandView = (TextView) view.findViewById(R.id.tvStoredVideosLand);
		this.remainingTimeLandView = (TextView) view.findViewById(R.id.tvRemainingTimeLand);
		this.recordingTimeLandView = (TextView) view.findViewById(R.id.tvRecordingTimeLand);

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

		// Each resume requests the timelapse mode settings. A TimelapseInterval reply then sets
		// the wheel totals.
		cameraModel.refreshSettings(ApiEndpoint.VideoTimelapseMode);
	}

	@Override
	protected void enableControls() {
		recordToggle.setEnabled(true);

		recordToggleLand.setEnabled(true);	
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);

		if (CameraProperty.RemainingTime.matches(e)) {
			if (remainingTimeView != null) {
				// Values below 60 show "<1min"; 60 and above are formatted by TimeFormatter.formatMinutes.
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
		} else if (CameraProperty.StoredVideos.matches(e)) {
			storedVideosView.setText(String.valueOf(e.getNewValue()));
			storedVideosLandView.setText(String.valueOf(e.getNewValue()));
		} else if (CameraProperty.RecordingTime.matches(e)) {
			// The wheel shows the seconds left until the next timelapse frame
			if (recordToggle.isChecked()) {
				recordToggle.setText(String.valueOf(recordToggle.getTotal() - (Integer)e.getNewValue() % recordToggle.getTotal()));
				recordToggle.updateProgress((Integer)e.getNewValue() % recordToggle.getTotal());
			}
			// The elapsed timer updates even when the toggle is unchecked, because it is outside
			// the isChecked test.
			recordingTimeView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));

			// The landscape progress is computed with the portrait toggle's total. Both totals are
			// set together in the TimelapseInterval branch, so they match.
			if (recordToggleLand.isChecked()) {
				recordToggleLand.setText(String.valueOf(recordToggleLand.getTotal() - (Integer)e.getNewValue() % recordToggleLand.getTotal()));
				recordToggleLand.updateProgress((Integer) e.getNewValue() % recordToggle.getTotal());
			}
			recordingTimeLandView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));
		} else if (CameraProperty.RecordingStatus.matches(e)) {
			// Ignore status updates during the first 3 seconds after recording was stopped
			if (Calendar.getInstance().getTimeInMillis() - lastToggleTime >= 3000) {
				// Outside the window, the layout and both toggles follow the camera's reported
				// recording state.
				updateLayout((Boolean) e.getNewValue());

				recordToggle.setChecked((Boolean) e.getNewValue());

				recordToggleLand.setChecked((Boolean) e.getNewValue());
			}
		} else if (CameraProperty.TimelapseInterval.matches(e)) {
			// The index maps to seconds per frame: 0 to 2, 1 to 5, 2 to 10, 3 to 30, 4 to 60. Any
			// other value leaves the totals unchanged.
			switch ((Integer)e.getNewValue()) {
			case 0:
				recordToggle.setTotal(2);

				recordToggleLand.setTotal(2);
				break;
			case 1:
				recordToggle.setTotal(5);

				recordToggleLand.setTotal(5);
				break;
			case 2:
				recordToggle.setTotal(10);

				recordToggleLand.setTotal(10);
				break;
			case 3:
				recordToggle.setTotal(30);

				recordToggleLand.setTotal(30);
				break;
			case 4:
				recordToggle.setTotal(60);

				recordToggleLand.setTotal(60);
				break;
			}	
		}
	}
}
