/*
 * Base screen for each capture mode. It shows the camera's SD card state in matching portrait and
 * landscape views, and it disables the subclass's controls while any blocking camera property is
 * pending. onCreate builds the pending set and takes the active camera model, onViewCreated binds
 * the views, onResume registers with the model and refreshes status, and onPause unregisters.
 * propertyChange adds a property to the pending set on an error value, which calls
 * disableControls, and removes it on a clear value, which calls enableControls once the set is
 * empty.
 */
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

public abstract class ControllerFragment extends Fragment implements View.OnClickListener, CountdownListener {
  protected CameraModel cameraModel;
  private View landscapeControls;
  private View portraitControls;
  /**
   * The properties whose current values block the controls; because this is a Set, a repeated
   * error is counted once.
   */
  private Set<CameraProperty> pendingProperties;
  private TextView errorText;
  private TextView errorTextLand;
  /**
   * The string shown as a toast when an error text is tapped; it is set to -1 once the card
   * reports no error.
   */
  private int errorMessageRes;
  private View memStatus;
  private View memStatusLand;

  /**
   * Enables the options menu on every mode screen.
   */
  public ControllerFragment(CaptureMode captureMode) {
    super();

    setHasOptionsMenu(true);
  }

  /**
   * Maps a mode to a new instance of its subclass. Any other mode throws IllegalArgumentException,
   * and a null mode fails in the switch with a NullPointerException.
   */
  public static ControllerFragment forMode(CaptureMode captureMode) {
    ControllerFragment fragment;
    switch (captureMode)
    {
      default:
        throw new IllegalArgumentException();
      case Photo:
        fragment = new PhotoControlFragment();
        return fragment;
      case Video:
        fragment = new VideoFragment();
        return fragment;
      case PhotoBurst:
        fragment = new PhotoBurstFragment();
        return fragment;
      case VideoTimelapse:
        fragment = new VideoTimelapseFragment();
        return fragment;
      case Surveillance:
        fragment = new SurveillanceFragment();
        break;
    }
    return fragment;
  }

  /**
   * Controls are disabled on every add, even when the property was already pending.
   */
  private void addPendingProperty(CameraProperty property) {
    disableControls();
    pendingProperties.add(property);
  }

  @Override
  public void onClick(View view) {
    // A tap on either error text shows the long message for the last SD error; nothing is shown
    // while the card is fine (-1).
    if ((view.getId() == R.id.txtError || view.getId() == R.id.txtErrorLand)
            && this.errorMessageRes != -1)
      {
          ToastHelper.show(errorMessageRes);
      }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Landscape shows the landscape set and hides the portrait set, and INVISIBLE keeps both laid
    // out. Orientation 1 (portrait) does the reverse, and any other value leaves both as they are.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      landscapeControls.setVisibility(View.VISIBLE);
      portraitControls.setVisibility(View.INVISIBLE);
      return;
      }
        if (newConfig.orientation==1)
        {
            landscapeControls.setVisibility(View.INVISIBLE);
            portraitControls.setVisibility(View.VISIBLE);
        }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created here, before any view or listener exists, because propertyChange can add to it as
    // soon as onResume registers the fragment.
    pendingProperties = new HashSet();
    cameraModel = V360Application.getModel().getActiveConnection();
  }

  /**
   * The end of a countdown needs no shared action, and because the method is final, subclasses
   * cannot add one.
   */
  @Override
  public final void onFinished() {
  }

  @Override
  public void onPause() {
    super.onPause();

    // Undoes the onResume registration, so a paused screen receives no property events.
    cameraModel.removeListener((PropertyChangeListener) this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registers before asking for the refresh, so updates from that refresh reach this fragment.
    cameraModel.addListener(this);
    cameraModel.refreshSettings(new ApiEndpoint[] { ApiEndpoint.BaseStatus, ApiEndpoint.MediaStorageInfo });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

      portraitControls = view.findViewById(R.id.portraitControls);
      landscapeControls = view.findViewById(R.id.landscapeControls);
      errorText = ((TextView) view.findViewById(R.id.txtError));
      // Both error texts route their taps to onClick for the long message.
      errorText.setOnClickListener(this);
      memStatus = view.findViewById(R.id.llMemStatus);
      errorTextLand = ((TextView) view.findViewById(R.id.txtErrorLand));
      errorTextLand.setOnClickListener(this);
      memStatusLand = view.findViewById(R.id.llMemStatusLand);
      // Makes the same visibility choice as onConfigurationChanged, applied to the orientation at
      // creation time.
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
  public void propertyChange(PropertyChangeEvent event)
  {
      // The new value must be an Integer; any other type throws ClassCastException.
      if (CameraProperty.SDStatus.matches(event))
      {
          Drawable[] errorTextDrawables = errorText.getCompoundDrawables();
          Drawable[] errorTextLandDrawables = errorTextLand.getCompoundDrawables();
          // the drawable level selects the icon shown next to the error text
          switch (((Integer) event.getNewValue()).intValue())
          {
              // A value of 0 clears the error: memory status shows again, SDStatus leaves the
              // pending set and no long message is kept.
              case 0:
                  this.errorText.setVisibility(View.INVISIBLE);
                  this.memStatus.setVisibility(View.VISIBLE);
                  this.errorTextLand.setVisibility(View.INVISIBLE);
                  this.memStatusLand.setVisibility(View.VISIBLE);
                  removePendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = -1;
                  break;
              // Values 1 and 5 both show the removed text, with the not-detected long message and
              // icon level 0.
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
                  for (Drawable drawable : errorTextDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(0);
                  }
                  for (Drawable drawable : errorTextLandDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(0);
                  }
                  break;
              // A value of 2 means the card is full: the full text and long message are shown,
              // with icon level 1.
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
                  for (Drawable drawable : errorTextDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(1);
                  }
                  for (Drawable drawable : errorTextLandDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(1);
                  }
                  break;
              // A value of 3 shows the not-detected text but pairs it with the format long
              // message, at icon level 2.
              case 3:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_notdetected);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_notdetected);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_format_long;
                  for (Drawable drawable : errorTextDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(2);
                  }
                  for (Drawable drawable : errorTextLandDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(2);
                  }
                  break;
              // Any other value shows the not-detected text with the unknown long message. Every
              // error case keeps SDStatus pending, so the controls stay off.
              default:
                  this.memStatus.setVisibility(View.INVISIBLE);
                  this.errorText.setVisibility(View.VISIBLE);
                  this.errorText.setText(R.string.sd_error_notdetected);
                  this.memStatusLand.setVisibility(View.INVISIBLE);
                  this.errorTextLand.setVisibility(View.VISIBLE);
                  this.errorTextLand.setText(R.string.sd_error_notdetected);
                  addPendingProperty(CameraProperty.SDStatus);
                  this.errorMessageRes = R.string.sd_error_unknown_long;
                  for (Drawable drawable : errorTextDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(2);
                  }
                  for (Drawable drawable : errorTextLandDrawables)
                  {
                      if (drawable != null)
                          drawable.setLevel(2);
                  }
                  break;
          }
      }
      else if (CameraProperty.TemperatureLevel.matches(event))
      {
          // A value of 2 marks the property pending and then falls through to break, and 0 clears
          // it. Any other value, such as 1, leaves the last state in place, so 2 followed by 1
          // keeps the controls disabled until 0 arrives.
          switch (((Integer) event.getNewValue()).intValue()) {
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

  /**
   * Called from addPendingProperty each time a property is added.
   */
  protected abstract void disableControls();

  /**
   * Called only when the pending set becomes empty.
   */
  protected abstract void enableControls();

  public abstract String getTitle();

  /**
   * For example, with SDStatus and TemperatureLevel both pending, clearing SDStatus keeps the
   * controls disabled until the temperature returns to 0.
   */
  private void removePendingProperty(CameraProperty property) {
    pendingProperties.remove(property);
    if (pendingProperties.isEmpty())
      enableControls();
  }
}
