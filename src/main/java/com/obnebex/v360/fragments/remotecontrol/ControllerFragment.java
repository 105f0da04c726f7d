package com.obnebex.v360.fragments.remotecontrol;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.CountdownListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for capture-mode screens. It switches between the portrait and landscape control sets,
 * shows SD card status, and keeps controls disabled while any blocking camera property is pending.
 */
public abstract class ControllerFragment extends Fragment implements View.OnClickListener, CountdownListener {
  protected CameraModel cameraModel;
  private View landscapeControls;
  private View portraitControls;
  /**
   * Controls are re-enabled only when this set becomes empty. As a set, it counts repeated reports
   * of the same property only once.
   */
  private Set<CameraProperty> pendingProperties;
  private TextView errorText;
  private TextView errorTextLand;
  private int errorMessageRes;
  private View memStatus;
  private View memStatusLand;

  /**
   * The capture mode argument is not stored here.
   */
  public ControllerFragment(CaptureMode paramCaptureMode) {
    super();

    setHasOptionsMenu(true);
  }

  /**
   * Returns a new fragment for the mode; any mode not listed throws IllegalArgumentException.
   */
  public static ControllerFragment forMode(CaptureMode paramCaptureMode) {
    ControllerFragment localControllerFragment;
    switch (paramCaptureMode)
    {
      default:
        throw new IllegalArgumentException();
      case Photo:
        localControllerFragment = new PhotoControlFragment();
        return localControllerFragment;
      case Video:
        localControllerFragment = new VideoFragment();
        return localControllerFragment;
      case PhotoBurst:
        localControllerFragment = new PhotoBurstFragment();
        return localControllerFragment;
      case VideoTimelapse:
        localControllerFragment = new VideoTimelapseFragment();
        return localControllerFragment;
      case Surveillance:
        localControllerFragment = new SurveillanceFragment();
        break;
    }
    return localControllerFragment;
  }

  /**
   * Disables controls on every call, even if the property is already pending.
   */
  private void addPendingProperty(CameraProperty paramCameraProperty) {
    disableControls();
    pendingProperties.add(paramCameraProperty);
  }

  @Override
  public void onClick(View paramView) {
    // Tapping either error text shows the long message. An errorMessageRes of -1 means no current
    // error, so nothing is shown.
    if ((paramView.getId() == R.id.txtError || paramView.getId() == R.id.txtErrorLand)
            && this.errorMessageRes != -1)
      {
          ToastHelper.show(errorMessageRes);
      }
  }

  @Override
  public void onConfigurationChanged(Configuration paramConfiguration) {
    super.onConfigurationChanged(paramConfiguration);

    // Both control sets stay in the hierarchy and only visibility switches; INVISIBLE keeps their
    // layout space. Value 1 is ORIENTATION_PORTRAIT, and other values leave visibility as it was.
    if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      landscapeControls.setVisibility(View.VISIBLE);
      portraitControls.setVisibility(View.INVISIBLE);
      return;
      }
        if (paramConfiguration.orientation==1)
        {
            landscapeControls.setVisibility(View.INVISIBLE);
            portraitControls.setVisibility(View.VISIBLE);
        }
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);

    // Created in onCreate so it exists before onResume registers for property events.
    pendingProperties = new HashSet();
    cameraModel = V360Application.getModel().getActiveConnection();
  }

  @Override
  public final void onFinished() {
  }

  @Override
  public void onPause() {
    super.onPause();

    // Property events are received only while the fragment is resumed.
    cameraModel.removeListener((PropertyChangeListener) this);
  }

  @Override
  public void onResume() {
    super.onResume();

    cameraModel.addListener(this);
    // Requesting these endpoints on resume lets current values, such as SD status, reach
    // propertyChange again.
    cameraModel.refreshSettings(new ApiEndpoint[] { ApiEndpoint.BaseStatus, ApiEndpoint.MediaStorageInfo });
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);

      portraitControls = paramView.findViewById(R.id.portraitControls);
      landscapeControls = paramView.findViewById(R.id.landscapeControls);
      errorText = ((TextView) paramView.findViewById(R.id.txtError));
      errorText.setOnClickListener(this);
      memStatus = paramView.findViewById(R.id.llMemStatus);
      errorTextLand = ((TextView) paramView.findViewById(R.id.txtErrorLand));
      errorTextLand.setOnClickListener(this);
      memStatusLand = paramView.findViewById(R.id.llMemStatusLand);
      // Sets the initial visibility the same way onConfigurationChanged does.
      if (DeviceUtils.isLandscape(getActivity()))
      {
          landscapeControls.setVisibility(View.VISIBLE);
          portraitControls.setVisibility(View.INVISIBLE);
      }
          else
          {
              landscapeControls.setVisibility(View.INVISIBLE);
              portraitControls.setVisibility(View.VISIBLE);
          }
  }

  @Override
  public void propertyChange(PropertyChangeEvent paramPropertyChangeEvent)
  {
      // SD status 0 clears the error and releases the SDStatus block. Any other value shows an
      // error, blocks controls and sets the icon level: 1 and 5 give level 0, 2 gives level 1, and
      // 3 and all others give level 2.
      if (CameraProperty.SDStatus.matches(paramPropertyChangeEvent))
      {
          Drawable[] arrayDrawable1 = errorText.getCompoundDrawables();
          Drawable[] arrayDrawable2 = errorTextLand.getCompoundDrawables();
          // the drawable level selects the icon shown next to the error text
          switch (((Integer) paramPropertyChangeEvent.getNewValue()).intValue())
          {
              case 0:
                  this.errorText.setVisibility(View.INVISIBLE);
                  this.memStatus.setVisibility(View.VISIBLE);
                  this.errorTextLand.setVisibility(View.INVISIBLE);
                  this.memStatusLand.setVisibility(View.VISIBLE);
                  removePendingProperty(CameraProperty.SDStatus);
                  // Reset so a tap on the now-hidden error text shows no toast.
                  this.errorMessageRes = -1;
                  break;
              case 1:
              case 5:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_removed);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_removed);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_notdetected_long;
                  for (Drawable localDrawable : arrayDrawable1)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(0);
                  }
                  for (Drawable localDrawable : arrayDrawable2)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(0);
                  }
                  break;
              case 2:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_full);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_full);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_full_long;
                  for (Drawable localDrawable : arrayDrawable1)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(1);
                  }
                  for (Drawable localDrawable : arrayDrawable2)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(1);
                  }
                  break;
              case 3:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_notdetected);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_notdetected);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_format_long;
                  for (Drawable localDrawable : arrayDrawable1)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(2);
                  }
                  for (Drawable localDrawable : arrayDrawable2)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(2);
                  }
                  break;
              default:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_notdetected);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_notdetected);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_unknown_long;
                  for (Drawable localDrawable : arrayDrawable1)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(2);
                  }
                  for (Drawable localDrawable : arrayDrawable2)
                  {
                      if (localDrawable != null)
                          localDrawable.setLevel(2);
                  }
                  break;
          }
      }
      else if (CameraProperty.TemperatureLevel.matches(paramPropertyChangeEvent))
      {
          switch (((Integer) paramPropertyChangeEvent.getNewValue()).intValue()) {
              // Level 2 blocks controls, 0 releases the block, and other levels leave the pending
              // set unchanged.
              case 2:
                  addPendingProperty(CameraProperty.TemperatureLevel);
              default:
                  break;
              case 0:
                  removePendingProperty(CameraProperty.TemperatureLevel);
                  break;
          }
      }
  }

  protected abstract void disableControls();

  protected abstract void enableControls();

  public abstract String getTitle();

  /**
   * Removing a property that is not pending still re-enables controls if the set is empty.
   */
  private void removePendingProperty(CameraProperty paramCameraProperty) {
    pendingProperties.remove(paramCameraProperty);
    if (pendingProperties.isEmpty())
      enableControls();
  }
}
