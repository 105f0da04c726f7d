/*
 * Remote-control screen for photo mode. It drives two countdown shutter buttons and two pairs of
 * photo-count labels, one set per orientation, and always updates both sets together. A click on
 * either shutter cancels a running timer, fires at once or starts polling. Camera property events
 * then update the counts and the countdown, and a finished-timer event resets the buttons and
 * takes the photo. onCreateView must run before clicks or property events, because both use the
 * view fields it fills.
 */
package com.obnebex.v360.fragments.remotecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.views.CountdownImageButton;

import java.beans.PropertyChangeEvent;

public final class PhotoControlFragment extends ControllerFragment implements View.OnClickListener {

	private CountdownImageButton shutterButton;
	private CountdownImageButton shutterButtonLand;
	private TextView storedPhotos;
	private TextView remainingPhotos;
	private TextView storedPhotosLand;
	private TextView remainingPhotosLand;


	public PhotoControlFragment() {
		super( CaptureMode.Photo );
	}


	@Override public String getTitle() {
		return V360Application.getAppContext().getString( R.string.remotecontrol_mode_photo );
	}


	@Override public void onClick( View v ) {
		super.onClick( v );
		switch ( v.getId() ) {
			// handle shutter timer
			case R.id.btnShutter:
			case R.id.btnShutterLand: {
				// If either countdown is running, the click stops polling. Otherwise a zero timer
				// total shoots at once, and a nonzero total turns polling on so camera timer
				// events drive the countdown. Checking only one button's total works because
				// propertyChange gives both buttons the same total.
				if ( shutterButton.isRunning() || shutterButtonLand.isRunning() ) cameraModel.setPolling( false );
				else if ( shutterButton.getTotal() == 0 ) takePhoto();
				else cameraModel.setPolling( true );
				break;
			}

			default:
				break;
		}
	}


	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}


	@Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// The layout is inflated with the activity's inflater rather than the passed one, and
		// attachToRoot is false, so the returned view is not added to the container here.
		View mView = getActivity().getLayoutInflater().inflate( R.layout.fragment_controller_photo, container, false );

		// save relevant views
		shutterButton = (CountdownImageButton) mView.findViewById( R.id.btnShutter );
		shutterButton.setOnClickListener( this );
		storedPhotos = (TextView) mView.findViewById( R.id.tvStoredPhotos );
		remainingPhotos = (TextView) mView.findViewById( R.id.tvRemainingPhotos );

		// The landscape controls live in the same layout, and their clicks go through the same
		// handler.
		shutterButtonLand = (CountdownImageButton) mView.findViewById( R.id.btnShutterLand );
		shutterButtonLand.setOnClickListener( this );
		storedPhotosLand = (TextView) mView.findViewById( R.id.tvStoredPhotosLand );
		remainingPhotosLand = (TextView) mView.findViewById( R.id.tvRemainingPhotosLand );

		return mView;

	}


	@Override protected void disableControls() {
		shutterButton.setEnabled( false );
		shutterButtonLand.setEnabled( false );
	}


	/**
	 * Left empty, because the countdown display is set from PhotoTimerTime events in
	 * propertyChange.
	 */
	@Override public void onTimeChanged( int seconds ) {

	}


	@Override public void onResume() {
		super.onResume();

		// refresh self timer preferences
		cameraModel.refreshSettings( new ApiEndpoint[] { ApiEndpoint.PhotoTimerSettings } );

	}


	private void takePhoto() {
		// Shutter first, then polling off, so no further timer events arrive after the shot.
		cameraModel.triggerShutter();
		cameraModel.setPolling( false );
		ActionDispatcher.getInstance().dispatch( AnalyticsEvent.Shutter );
	}


	@Override protected void enableControls() {
		shutterButton.setEnabled( true );
		shutterButtonLand.setEnabled( true );
	}


	@Override public void propertyChange( PropertyChangeEvent evt ) {
		super.propertyChange( evt );

		if ( CameraProperty.RemainingPhotos.matches( evt ) ) {
			remainingPhotos.setText( String.valueOf( evt.getNewValue() ) );
			remainingPhotosLand.setText( String.valueOf( evt.getNewValue() ) );
		} else if ( CameraProperty.StoredPhotos.matches( evt ) ) {
			storedPhotos.setText( String.valueOf( evt.getNewValue() ) );
			storedPhotosLand.setText( String.valueOf( evt.getNewValue() ) );
		} else if ( CameraProperty.PhotoTimer.matches( evt ) ) {
			// The cast assumes an Integer value, and a null here would fail on unboxing.
			shutterButton.setTotal( (Integer) evt.getNewValue() );
			shutterButtonLand.setTotal( (Integer) evt.getNewValue() );
		} else if ( CameraProperty.PhotoTimerTime.matches( evt ) ) {
			int time = (Integer) evt.getNewValue();
			if ( time != 0 ) {
				// Times are in milliseconds. For example, 750 dispatches because it is a multiple
				// of 250 under 1000, 2000 dispatches as a whole second, and 1500 dispatches
				// nothing. Zero never dispatches.
				if ( ( time % 250 == 0 ) && ( time < 1000 ) ) {
					ActionDispatcher.getInstance().dispatch( AnalyticsEvent.Selftimer );
				} else if ( ( ( time % 1000 ) == 0 ) ) {
					ActionDispatcher.getInstance().dispatch( AnalyticsEvent.Selftimer );
				}
			}
			shutterButton.setCountdownMillis( time );
			shutterButtonLand.setCountdownMillis( time );
		} else if ( CameraProperty.PhotoTimerStatus.matches( evt ) ) {
			// Reset happens only on a true-to-false status change while a countdown is still
			// running.
			if ( !(Boolean) evt.getNewValue() && (Boolean) evt.getOldValue() )
				if ( shutterButton.isRunning() || shutterButtonLand.isRunning() ) {
					shutterButton.reset();
					shutterButtonLand.reset();
				}
		} else if ( CameraProperty.PhotoTimerFinished.matches( evt ) ) {
			// A true value ends the countdown on both buttons and then takes the photo.
			if ( (Boolean) evt.getNewValue() ) {
				shutterButton.reset();
				shutterButtonLand.reset();
				takePhoto();
			}
		}
	}
}
