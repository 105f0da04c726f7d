/*
 * Runs the video remote-control screen with portrait and landscape copies of every control.
 * Tapping a record toggle starts or stops recording through cameraModel, resets both timers,
 * switches the layout and sends a Start or Stop analytics event. Shutter buttons, which are shown
 * only while recording, trigger the shutter. propertyChange updates remaining time, stored videos
 * and recording time. RecordingStatus events bring the layout and both toggles in line with the
 * camera, except during the 3 seconds after a user stop.
 */
package com.obnebex.v360.fragments.remotecontrol;

import android.os.Bundle;
import com.obnebex.common.util.time.TimeFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.model.CaptureMode;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;

public final class VideoFragment extends ControllerFragment implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton recordToggle;
	private ImageButton shutterButton;
	private TextView remainingTimeView;
	private TextView recordingTimeView;
	private TextView storedVideosView;

	private ToggleButton recordToggleLand;
	private ImageButton shutterButtonLand;
	private TextView remainingTimeLandView;
	private TextView recordingTimeLandView;
	private TextView storedVideosLandView;

	/**
	 * Time in milliseconds of the last user stop. RecordingStatus events within 3000 ms of it are
	 * ignored, so the toggles are not flipped back by a stale status.
	 */
	private long lastToggleTime;

	/**
	 * The popup animation plays on the portrait shutter only when it was hidden before. Hiding
	 * uses INVISIBLE so the shutter keeps its space, while the timer and stored count swap with
	 * GONE.
	 */
	private void updateLayout(boolean bIsRecording)
	{
		if (bIsRecording) {
			if (shutterButton.getVisibility() != View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup);
				shutterButton.startAnimation(animation);
			}

			shutterButton.setVisibility(View.VISIBLE);
			recordingTimeView.setVisibility(View.VISIBLE);
			storedVideosView.setVisibility(View.GONE);

			shutterButtonLand.setVisibility(View.VISIBLE);
			recordingTimeLandView.setVisibility(View.VISIBLE);
			storedVideosLandView.setVisibility(View.GONE);
		}
		else 
		{
			shutterButton.setVisibility(View.INVISIBLE);
			recordingTimeView.setVisibility(View.GONE);
			storedVideosView.setVisibility(View.VISIBLE);

			shutterButtonLand.setVisibility(View.INVISIBLE);
			recordingTimeLandView.setVisibility(View.GONE);
			storedVideosLandView.setVisibility(View.VISIBLE);
		}
	}

	public VideoFragment()
	{
		// Ties this screen to the Video capture mode through the ControllerFragment constructor.
		super(CaptureMode.Video);
	}

	@Override
	public String getTitle()
	{
		return V360Application.getAppContext().getString(R.string.remotecontrol_mode_video);
	}

	@Override
	public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.tbRecord:

		case R.id.tbRecordLand:

			// Only user presses start or stop recording. The setChecked calls in propertyChange
			// run while the button is normally not pressed, so they do not reissue commands.
			if (buttonView.isPressed()) 
			{
				if (isChecked) 
				{
					cameraModel.startRecording();
				}
				else 
				{
					// The stop time is stamped before stopRecording is called, so the ignore
					// window covers any status the stop itself produces.
					lastToggleTime = Calendar.getInstance().getTimeInMillis();

					cameraModel.stopRecording();
				}

				// Both timers return to zero on every user start or stop, before any RecordingTime
				// event arrives.
				recordingTimeView.setText(TimeFormatter.formatLongMillis(0));
				recordingTimeLandView.setText(TimeFormatter.formatLongMillis(0));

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

		// The base handler runs first; only the two shutter ids are handled here, and other ids
		// are left to it.
		switch (v.getId()) {

		case R.id.btnShutter:

		case R.id.btnShutterLand:

			cameraModel.triggerShutter();
		
			ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Shutter);
			
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity's inflater and does not attach to the container; the fragment
		// framework adds the returned view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_controller_video, container, false);

		this.recordToggle = (ToggleButton) view.findViewById(R.id.tbRecord);
		this.recordToggle.setOnCheckedChangeListener(this);

		this.shutterButton = (ImageButton) view.findViewById(R.id.btnShutter);
		// Shutter clicks come back to this fragment's onClick, which triggers the camera shutter.
		this.shutterButton.setOnClickListener(this);

		this.remainingTimeView = (TextView) view.findViewById(R.id.tvRemainingTime);
		this.recordingTimeView = (TextView) view.findViewById(R.id.tvRecordingTime);
		this.storedVideosView = (TextView) view.findViewById(R.id.tvStoredVideos);

		this.recordingTimeView.setText(TimeFormatter.formatLongMillis(0));

		this.recordToggleLand = (ToggleButton) view.findViewById(R.id.tbRecordLand);
		this.recordToggleLand.setOnCheckedChangeListener(this);

		this.shutterButtonLand = (ImageButton) view.findViewById(R.id.btnShutterLand);
		this.shutterButtonLand.setOnClickListener(this);

		this.remainingTimeLandView = (TextView) view.findViewById(R.id.tvRemainingTimeLand);
		this.recordingTimeLandView = (TextView) view.findViewById(R.id.tvRecordingTimeLand);
		this.storedVideosLandView = (TextView) view.findViewById(R.id.tvStoredVideosLand);

		this.recordingTimeLandView.setText(TimeFormatter.formatLongMillis(0));

		return view;
	}

	@Override
	protected void disableControls() {
		recordToggle.setEnabled(false);
		shutterButton.setEnabled(false);

		recordToggleLand.setEnabled(false);
		shutterButtonLand.setEnabled(false);
	}

	@Override
	public void onTimeChanged(int seconds) {}

	@Override
	protected void enableControls() {
		recordToggle.setEnabled(true);
		shutterButton.setEnabled(true);

		recordToggleLand.setEnabled(true);
		shutterButtonLand.setEnabled(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);

		// Unlike the surveillance screen, these branches have no mode gate; every matching event
		// updates the views.
		if (CameraProperty.RemainingTime.matches(e)) {
			if (remainingTimeView != null) {
				// Values below 60 show "<1min"; for example, 59 shows "<1min" and 60 goes to
				// TimeFormatter.formatMinutes.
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
			recordingTimeView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));
			recordingTimeLandView.setText(TimeFormatter.formatLongSeconds((Integer)e.getNewValue()));
		} else if (CameraProperty.RecordingStatus.matches(e)) {
			// Ignore status updates during the first 3 seconds after recording was stopped
			if (Calendar.getInstance().getTimeInMillis() - lastToggleTime >= 3000) {
				// Example: with lastToggleTime 10000 and the clock at 12000, the difference of
				// 2000 is under 3000 and the event is skipped.
				boolean isRecording = (Boolean) e.getNewValue();

				// Timers reset only when the status actually changes between its old and new
				// value, so repeated reports during one recording keep the running time.
				if (isRecording != ((Boolean)e.getOldValue())) {
					recordingTimeView.setText(TimeFormatter.formatLongMillis(0));
					recordingTimeLandView.setText(TimeFormatter.formatLongMillis(0));
				}

				updateLayout(isRecording);

				// Syncs both toggles with the camera's state; an externally started recording
				// therefore shows as checked.
				recordToggle.setChecked((Boolean) e.getNewValue());

				recordToggleLand.setChecked((Boolean) e.getNewValue());
			}
		}
	}
}
