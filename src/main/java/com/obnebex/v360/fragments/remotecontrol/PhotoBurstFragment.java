/*
 * Burst-photo control screen with paired portrait and landscape shutter buttons and photo
 * counters; every update is applied to both members of each pair. A shutter tap fires at once when
 * no timer total is set, starts model polling so the self-timer runs when one is set, or stops
 * polling if a countdown is already running. propertyChange first runs the base SD and temperature
 * handling. It then updates the counters, loads the timer total and drives the countdown display.
 * When the timer reports finished, it resets both buttons and takes the photo.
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

public final class PhotoBurstFragment extends ControllerFragment
  implements View.OnClickListener
{
  private CountdownImageButton shutterButton;
  private TextView storedPhotos;
  private TextView remainingPhotos;

  private CountdownImageButton shutterButtonLand;
  private TextView storedPhotosLand;
  private TextView remainingPhotosLand;

  public PhotoBurstFragment()
  {
    super(CaptureMode.PhotoBurst);
  }

  @Override
  protected final void disableControls()
  {
    this.shutterButton.setEnabled(false);
    this.shutterButtonLand.setEnabled(false);
  }

  @Override
  protected final void enableControls()
  {
    this.shutterButton.setEnabled(true);
    this.shutterButtonLand.setEnabled(true);
  }

  @Override
  public final String getTitle()
  {
    return V360Application.getAppContext().getString(R.string.remotecontrol_mode_photoburst);
  }

  @Override
  public final void onClick(View view)
  {
    // The base class runs first, so taps on the error texts still show their toast.
    super.onClick(view);
    switch (view.getId())
    {
    default:
      return;
      case R.id.btnShutter:
      case R.id.btnShutterLand:
      // A second tap during a countdown stops polling instead of shooting.
      if ((this.shutterButton.isRunning()) || (this.shutterButtonLand.isRunning()))
      {
        this.cameraModel.setPolling(false);
        return;
      }
      // Only the portrait total is checked, because PhotoTimer events set both buttons to the same
      // value.
      if (this.shutterButton.getTotal() == 0)
      {
        takePhoto();
        return;
      }
      // With a timer total set, polling starts, and the countdown then arrives as PhotoTimerTime
      // events.
      this.cameraModel.setPolling(true);
      return;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The views are kept in fields for propertyChange and for the enable and disable calls, which
    // act on the buttons of both orientations.
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_controller_photoburst, container, false);
    this.shutterButton = ((CountdownImageButton)view.findViewById(R.id.btnShutter));
    this.shutterButton.setOnClickListener(this);
    this.storedPhotos = ((TextView)view.findViewById(R.id.tvStoredPhotos));
    this.remainingPhotos = ((TextView)view.findViewById(R.id.tvRemainingPhotos));
    this.shutterButtonLand = ((CountdownImageButton)view.findViewById(R.id.btnShutterLand));
    this.shutterButtonLand.setOnClickListener(this);
    this.storedPhotosLand = ((TextView)view.findViewById(R.id.tvStoredPhotosLand));
    this.remainingPhotosLand = ((TextView)view.findViewById(R.id.tvRemainingPhotosLand));
    return view;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
      // Also requests the timer settings on each resume, after the base class has registered the
      // listener.
      this.cameraModel.refreshSettings(new ApiEndpoint[] { ApiEndpoint.PhotoTimerSettings });
  }

  @Override
  public final void onTimeChanged(int timeInMs)
  {
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event)
  {
    super.propertyChange(event);

      if (CameraProperty.RemainingPhotos.matches(event))
      {
          // String.valueOf renders any value, including null, which shows as "null".
          this.remainingPhotos.setText(String.valueOf(event.getNewValue()));
          this.remainingPhotosLand.setText(String.valueOf(event.getNewValue()));
      }
      else if (CameraProperty.StoredPhotos.matches(event))
      {
          this.storedPhotos.setText(String.valueOf(event.getNewValue()));
          this.storedPhotosLand.setText(String.valueOf(event.getNewValue()));
      }
      else if (CameraProperty.PhotoTimer.matches(event))
      {
          this.shutterButton.setTotal(((Integer)event.getNewValue()).intValue());
          this.shutterButtonLand.setTotal(((Integer)event.getNewValue()).intValue());
      }
      else if (CameraProperty.PhotoTimerTime.matches(event))
      {
          int i = ((Integer)event.getNewValue()).intValue();
          // tick every quarter second in the last second, otherwise every second
          if (i != 0)
          {
              // For example, 750 ms dispatches because it is a multiple of 250 under one second,
              // 1500 ms does not, 2000 ms does, and 0 never does.
              if ((i % 250 == 0) && (i < 1000))
                  ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Selftimer);
              else if (i % 1000 == 0)
                  ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Selftimer);
          }
          this.shutterButton.setCountdownMillis(i);
          this.shutterButtonLand.setCountdownMillis(i);
      }
      else if (CameraProperty.PhotoTimerStatus.matches(event))
      {
          // Resets only on a change from true to false while a countdown is running on either
          // button.
          if ((!(((Boolean) event.getNewValue()).booleanValue())) &&
                  (((Boolean) event.getOldValue()).booleanValue()) &&
                  ((this.shutterButton.isRunning())
                          || (this.shutterButtonLand.isRunning())))
          {
              this.shutterButton.reset();
              this.shutterButtonLand.reset();
          }
      }
      else if (CameraProperty.PhotoTimerFinished.matches(event)
              && ((Boolean) event.getNewValue()).booleanValue())
      {
          // Acts only on a finished value of true: the buttons are reset before the shutter fires.
          this.shutterButton.reset();
          this.shutterButtonLand.reset();
          takePhoto();
      }
  }

  /**
   * Polling stops after the shutter fires, so the polling started by a timer tap ends with the
   * photo.
   */
  private void takePhoto()
  {
      this.cameraModel.triggerShutter();
      this.cameraModel.setPolling(false);
      ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Shutter);
  }
}
