/*
 * Drives the camera's remote-control screen: it builds the live-view player, mode carousel,
 * quick-settings button and status icons in onCreateView, switches them between portrait and
 * landscape layouts, and turns camera property events received in propertyChange into view
 * updates. The camera model is taken from the application once, registered as a listener in
 * onResume and removed in onPause. Live-view state lives in liveViewChecked, is mirrored on the
 * toggle switch, is persisted under the "key-liveview" preference and reaches the camera through
 * setLiveViewActive. Tab visibility, resume state, the model's mode value and HDMI status together
 * decide when the stream starts or stops.
 */
package com.obnebex.v360.fragments.remotecontrol;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.tabs.TabFragment;
import com.obnebex.common.util.view.ViewUtils;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.common.view.paging.TouchableFragmentContainer;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.activities.remotecontrol.SettingsActivity;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.fragments.remotecontrol.settings.BaseSettingsFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.BurstSettingsFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.PhotoSettingsFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.SurveillanceSettingsFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.VideoSettingsFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.VideoTimelapseSettingsFragment;
import com.obnebex.v360.fragments.timer.LibVlcFragment;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.views.remotecontrol.CameraModeCarousel;
import com.obnebex.v360.views.video.ViewMode;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment for controlling the camera
 */
public class RemoteControlFragment extends TabFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, IdleListener, CountdownListener {
    private static LogManager log = LogManager.getLogger("MainActivity");

    // member variables
    CameraModel cameraModel;
    ToggleButton liveViewSwitch;
    /**
     * The fragment's record of whether live view is on; onResume reloads it from the preference,
     * or forces it to false when the model's mode is 1.
     */
    boolean liveViewChecked;
    /**
     * Last HDMIStatus value; while true, stream URL and readiness events neither cue nor resume
     * the player, a user toggle leaves the switch enabled, and player offsets are forwarded to the
     * camera.
     */
    boolean hdmiConnected;

    // ui components
    private TouchableFragmentContainer portraitControls;
    private View landscapeControls;
    private CameraModeCarousel modeCarousel;
    private ImageButton quickSettingsButton;
    private ImageView recordingIndicator;
    private LibVlcFragment liveView;
    private ImageView batteryIcon;
    private TextView batteryText;
    private ImageView wifiIcon;

    // setting fragments
    private ControllerFragment[] modeSettingsFragments;
    /**
     * Quick-settings fragment last placed in modeSettingsContainer; null until the first
     * quick-settings click, and it receives idle notifications.
     */
    private BaseSettingsFragment modeSettings;

    // app level
    private boolean visible;
    /**
     * True only between onResume and onPause; onTabSelected and the landscape fragment swap do
     * nothing while it is false.
     */
    private boolean resumed;
    /**
     * Flipped by the cardboard button or menu item and passed to liveView.setTouchActive; portrait
     * layout turns touch off without resetting this flag.
     */
    private boolean cardboardMode;

    // status bar
    private View statusBar;
    private View menuBar;
    private ImageButton cardboardButton;

    /**
     * While set, onClick ignores everything except the cardboard button; only phones change it, so
     * on tablets it stays false.
     */
    private AtomicBoolean quickSettingsLocked = new AtomicBoolean(false);
    /**
     * Last motion- or audio-detection trigger value; while true, a recording-stopped event leaves
     * quick settings locked.
     */
    private boolean triggerActive;
    /**
     * Last battery percentage mapped to a drawable level from 0 to 3, kept so the icon can return
     * to it when external power is removed.
     */
    private int batteryBucket;

    /**
     * Blocks quick-settings clicks and disables the carousel so the mode cannot change
     * mid-capture; tablets are skipped, matching unlockQuickSettings.
     */
    private void lockQuickSettings() {
        if (!DeviceUtils.isTablet(getActivity())) {
            quickSettingsLocked.set(true);
            modeCarousel.setEnabled(false);
        }
    }

    @Override
    public final void onIdle() {
        // modeSettings is only assigned by a quick-settings click, so idle notifications before
        // that have no target.
        if (modeSettings != null) {
            modeSettings.onIdle();
        }
    }

    @Override
    public final void onIdleChanged(boolean show) {
        // The animations touch views of the activity, so nothing is done once it is gone or
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Hiding sets both bars invisible and then attaches 400 ms animations: the status bar
        // fades from opaque to transparent while the menu bar slides up by its own height (y from
        // 0 to -1 of itself).
        if (!show) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);

            statusBar.setVisibility(View.INVISIBLE);
            menuBar.setVisibility(View.INVISIBLE);
            alphaAnimation.setDuration(400);
            statusBar.setAnimation(alphaAnimation);

            TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            animate.setDuration(400);
            menuBar.setAnimation(animate);
        } else {
            // Showing reverses the hide: a fade from 0 to 1 and a slide down from -1 to 0, with
            // bringToFront raising both bars above their sibling views.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);

            statusBar.setVisibility(View.VISIBLE);
            menuBar.setVisibility(View.VISIBLE);

            statusBar.bringToFront();
            menuBar.bringToFront();

            alphaAnimation.setDuration(400);
            statusBar.setAnimation(alphaAnimation);

            TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            animate.setDuration(400);
            menuBar.setAnimation(animate);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchWidget:
                // This runs for programmatic unchecks too, so setLiveViewChecked(false) also stops
                // the player even though the camera call below is skipped.
                if (!isChecked) {
                    // Turn off live view whenever the toggle is turned off
                    liveView.stop();
                }
                if (buttonView.isPressed()) { // Prevents doubling up programmatic updates of checked state
                    cameraModel.enableLiveview(isChecked);
                    liveViewChecked = isChecked;
                    // Without HDMI the switch stays disabled until the player's onStart or onError
                    // callback, a StreamingReady event or a temperature value of 0 enables it
                    // again.
                    if (!hdmiConnected) {
                        setLiveViewToggleEnabled(false);
                    }
                    saveLiveViewPreference(liveViewChecked);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handled before the lock check, so the cardboard button works while quick settings are
        // locked; unlike the menu path in onOptionsItemSelected, this one records an analytics
        // event.
        if (v.getId() == R.id.action_cardboard) {
            cardboardMode = !cardboardMode;
            liveView.setTouchActive(cardboardMode);
            EventTracker.getInstance().track(TrackingCategory.Cardboard, TrackingAction.Liveview, cardboardMode ? "on" : "off");
        }
        if (quickSettingsLocked.get()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ibQuickSettings:
                // open up the settings...
                switch (CaptureMode.values()[modeCarousel.getPosition()]) {
                    case Photo:
                        // normal/single photo
                        modeSettings = new PhotoSettingsFragment();
                        break;
                    case PhotoBurst:
                        // burst / contious photo
                        modeSettings = new BurstSettingsFragment();
                        break;
                    case VideoTimelapse:
                        // video timelapse
                        modeSettings = new VideoTimelapseSettingsFragment();
                        break;
                    case Video:
                        // normal video
                        modeSettings = new VideoSettingsFragment();
                        break;
                    case Surveillance:
                        modeSettings = new SurveillanceSettingsFragment();
                        break;
                    default:
                        return;
                }

                // push in the fragment for the settings
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.easein, R.anim.easeout);
                transaction.replace(R.id.modeSettingsContainer, modeSettings);
                transaction.commit();

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is switched first so the correct set of controls is visible before the player
        // and fragments are reconfigured.
        applyOrientationLayout(getView(), newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // The surveillance flag is set only in landscape and only for Surveillance mode;
            // portrait always clears it.
            if (CaptureMode.values()[modeCarousel.getPosition()] == CaptureMode.Surveillance) {
                liveView.setSurveillance(true);
            } else {
                liveView.setSurveillance(false);
            }

            liveView.setDisplayMode(ViewMode.Panorama);

            // At this point, a disconnect may already have occurred so we cannot assume we
            // are connected even if we were when we entered landscape - check again.
            if (!liveViewChecked && V360Application.getModel().getMode() != 1) {
                setLiveViewActive(true);
            }

            // The controller fragment for the current carousel mode goes into the statusBar
            // container, but only while resumed and the activity is not finishing.
            if (!getActivity().isFinishing() && resumed) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.statusBar, modeSettingsFragments[modeCarousel.getPosition()]);
                transaction.commit();
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            liveView.setSurveillance(false);
            liveView.setTouchActive(false);
            liveView.setDisplayMode(ViewMode.ShotGlass);

            // Portrait brings back the carousel's per-mode controls that landscape covers.
            modeCarousel.showModeFragment();
        }

        // Both orientations request fresh base status and photo timer settings from the camera.
        cameraModel.refreshSettings(ApiEndpoint.BaseStatus, ApiEndpoint.PhotoTimerSettings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.remotecontrol_default, menu);
        // Pushes the stored state onto the switch; because it is not a press, onCheckedChanged
        // will not message the camera, though an uncheck still stops the player.
        setLiveViewChecked(liveViewChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("Creating");
        // Fetched only here; every later call in this class goes to this same connection object.
        cameraModel = V360Application.getModel().getActiveConnection();
        // Inflated without a parent and not attached; the framework attaches the returned view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_remotecontrol, null, false);

        // background view stuff
        statusBar = view.findViewById(R.id.statusBar);
        menuBar = view.findViewById(R.id.menuBar);

        // live view fragment
        liveView = LibVlcFragment.newInstance(ViewMode.ShotGlass);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, liveView);
        transaction.commit();

        // camera mode indicator
        modeCarousel = (CameraModeCarousel) view.findViewById(R.id.indicator);
        modeCarousel.attachFragment(R.id.pager, this);
        // Shows the controls of the carousel's current page; the camera's CameraMode report moves
        // the carousel, which swaps them only when the page changes.
        modeCarousel.showModeFragment();
        modeCarousel.setListener(this);

        // quick camera settings button
        quickSettingsButton = (ImageButton) view.findViewById(R.id.ibQuickSettings);
        quickSettingsButton.setOnClickListener(this);

        // recording indicator
        recordingIndicator = (ImageView) view.findViewById(R.id.imgRecordingIndicator);

        // live view toggle
        liveViewSwitch = (ToggleButton) view.findViewById(R.id.switchWidget);
        // With mode 1 the switch gets only a click handler that reverts the toggle and saves true
        // as the preference; onCheckedChanged is never registered, so the camera is not told.
        if (V360Application.getModel().getMode() == 1) {
            liveViewSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).promptWifiSwitch();
                    // Do not allow to change state
                    liveViewSwitch.setChecked(!liveViewSwitch.isChecked());
                    // Saving true means that once the mode is no longer 1, onResume reads the
                    // preference as on and tries live view.
                    saveLiveViewPreference(true);
                }
            });
        } else {
            liveViewSwitch.setOnCheckedChangeListener(this);
        }

        // Controls only visible in portrait mode
        portraitControls = (TouchableFragmentContainer) view.findViewById(R.id.portraitControls);
        portraitControls.setCarousel(modeCarousel);

        // landscape controls
        landscapeControls = view.findViewById(R.id.landscapeControls);

        // initialise the per mode / setting fragments for when returning to landscape mode
        modeSettingsFragments = new ControllerFragment[CaptureMode.values().length];
        for (int i = 0; i < CaptureMode.values().length; i++) {
            modeSettingsFragments[i] = ControllerFragment.forMode(CaptureMode.values()[i]);
        }

        // apply the correct layout dependent on the current orientation
        applyOrientationLayout(view, getResources().getConfiguration().orientation);

        //status bar items
        batteryIcon = (ImageView) view.findViewById(R.id.imgBatteryLevel);
        batteryText = (TextView) view.findViewById(R.id.txtBatteryLevel);
        wifiIcon = (ImageView) view.findViewById(R.id.imgWifiLevel);
        cardboardButton = (ImageButton) view.findViewById(R.id.action_cardboard);
        cardboardButton.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items report handled; anything else defers to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.action_cardboard:
                // Same toggle as the cardboard button in onClick, but without the analytics event.
                cardboardMode = !cardboardMode;
                liveView.setTouchActive(cardboardMode);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        onIdle(); // Hide all overlays when switching modes.

        // The page index maps to a CaptureMode ordinal; the camera is told the new mode, then
        // photo modes refresh PhotoSettings and video modes VideoSettings, while Surveillance has
        // no case and refreshes nothing here.
        CaptureMode mode = CaptureMode.values()[position];
        log.info("Changing camera mode to: " + mode.name());
        cameraModel.setCaptureMode(mode);

        switch (mode) {
            case Photo:
            case PhotoBurst:
                // Refresh settings fragment
                cameraModel.refreshSettings(ApiEndpoint.PhotoSettings);
                break;
            case VideoTimelapse:
            case Video:
                cameraModel.refreshSettings(ApiEndpoint.VideoSettings);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turns live view off on the camera and switch without touching the saved preference, so
        // onResume can restore it; removing the listener stops property events while paused.
        setLiveViewActive(false);
        cameraModel.removeListener(this);
        resumed = false;
    }

    @Override
    public final void onTimeChanged(int timeRemaining) {
        // Any countdown tick unlocks quick settings on phones.
        unlockQuickSettings();
    }

    @Override
    public final void onFinished() {
    }

    /**
     * Can be called from outside the class; it uses the same check as the landscape branch of
     * onConfigurationChanged.
     */
    public final void startLiveViewIfReady() {
        // At this point, a disconnect may already have occurred so we cannot assume we
        // are connected even if we were when we entered landscape - check again.
        if (!liveViewChecked && V360Application.getModel().getMode() != 1) {
            setLiveViewActive(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view exists by now, and the orientation may have changed while paused, so the layout
        // is reapplied.
        applyOrientationLayout(getView(), getResources().getConfiguration().orientation);

        // don't attempt to turn on the live view when connected to a hotspot
        if (V360Application.getModel().getMode() == 1) {
            liveViewChecked = false;
        } else {
            liveViewChecked = isLiveViewPreferred();
        }

        // Starts at once only when the player state is non-zero, the preference is on and the tab
        // is visible; otherwise onTextureReady or onTabSelected starts it later.
        if (liveView.getState() != 0 && liveViewChecked && visible) {
            setLiveViewActive(true);
        }

        liveView.setListener(new StreamCallbacks() {
            @Override
            public void onTextureReady(final SurfaceTexture surfaceTexture) {
                // The callback work is posted to the UI thread because it changes the switch and
                // the camera.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tablets start live view whenever the texture is ready, ignoring the
                        // preference; phones follow liveViewChecked and otherwise make sure the
                        // switch is unchecked.
                        if (DeviceUtils.isTablet(getActivity())) {
                            setLiveViewActive(true); // Make sure we auto start if tablet
                        } else {
                            if (liveViewChecked) {
                                setLiveViewActive(true);
                            } else {
                                setLiveViewChecked(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onOffsetChanged(float offset) {
                // Offsets reach the camera only with HDMI connected and a mode other than 1.
                int connectionType = V360Application.getModel().getMode();
                if (connectionType != 1 && hdmiConnected) {
                    cameraModel.setStreamingOffset(offset);
                }
            }

            @Override
            public void onTap() {
                super.onTap();
                if (DeviceUtils.isTablet(getActivity())) {
                    ((MainActivity) getActivity()).restoreOrientation();
                }
            }

            @Override
            public void onError(int what) {
                super.onError(what);
                setLiveViewToggleEnabled(true); // Allow the user to manually restart when there is an error
                // Without HDMI an error also turns live view off on the camera and switch.
                if (!hdmiConnected) {
                    setLiveViewActive(false);
                }
            }

            @Override
            public void onStart() {
                setLiveViewToggleEnabled(true);
            }
        });

        // Registered after the player listener so the refreshed CameraMode, BaseStatus, Wi-Fi,
        // temperature and photo timer values come back through propertyChange.
        cameraModel.addListener(this);
        cameraModel.refreshSettings(ApiEndpoint.CameraMode, ApiEndpoint.BaseStatus, ApiEndpoint.WifiSettings, ApiEndpoint.Temperature, ApiEndpoint.PhotoTimerSettings);
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("remote_control");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The chain of else-ifs means each event is handled by at most one property branch.
        if (CameraProperty.CameraMode.matches(event)) {
            CaptureMode captureMode = (CaptureMode) event.getNewValue();

            // Update the mode carousel
            modeCarousel.setPosition(captureMode.ordinal(), true);

            // On tablets the mode change also swaps the controller fragment and surveillance flag;
            // phones get these from onConfigurationChanged when entering landscape.
            if (DeviceUtils.isTablet(getActivity())) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.statusBar, modeSettingsFragments[captureMode.ordinal()]);
                transaction.commit();
                liveView.setSurveillance(event.getNewValue() == CaptureMode.Surveillance);
            }

            unlockQuickSettings();
        } else if (CameraProperty.StreamingStatus.matches(event)) {
            if (hdmiConnected) {
            }
        } else if (CameraProperty.StreamingUrl.matches(event)) {
            // Cues only without HDMI, with a non-empty path and a visible tab; the path is
            // appended to the base URL by plain concatenation, with no separator added.
            if (!hdmiConnected && !((String) event.getNewValue()).isEmpty() && visible) {
                String baseUrl = V360Application.getModel().getSettings().getBaseUrl();
                liveView.cueMedia(baseUrl + (String) event.getNewValue());
            }
        } else if (CameraProperty.StreamingReady.matches(event)) {
            // Readiness always re-enables the switch, but the player resumes only without HDMI and
            // when the value is true.
            setLiveViewToggleEnabled(true);
            if (!hdmiConnected && (Boolean) event.getNewValue()) {
                liveView.resumeMedia();
            }
        } else if (CameraProperty.BatteryLevel.matches(event)) {
            //incoming battery percent value
            int battLevel = (int) event.getNewValue();

            //convert to bucket
            if (battLevel < 25) {
                batteryBucket = 0;
            } else if (battLevel < 50) {
                batteryBucket = 1;
            } else if (battLevel < 75) {
                batteryBucket = 2;
            } else {
                batteryBucket = 3;
            }

            //set image to current level
            if (batteryIcon != null && batteryIcon.getDrawable().getLevel() != 4) {
                batteryIcon.getDrawable().setLevel(batteryBucket);
            }

            if (batteryText != null) {
                batteryText.setText(battLevel + "%");
            }
        } else if (CameraProperty.PowerSource.matches(event)) {
            if (batteryIcon != null) {
                // Removing power restores the icon to the last recorded bucket.
                if ((boolean) event.getNewValue()) {
                    //show the charging level (bucket #4)
                    batteryIcon.getDrawable().setLevel(4);

                    //play charging animation
                    ViewUtils.startAnimation(batteryIcon);
                } else {
                    //stop battery charging animation and display last battery level
                    batteryIcon.getDrawable().setLevel(batteryBucket);
                }
            }
        } else if (CameraProperty.WifiLevel.matches(event)) {
            // WiFi strength indicator
            if (wifiIcon != null) {
                // The level is only set when it differs from the current one.
                if (wifiIcon.getDrawable().getLevel() != (int) event.getNewValue()) {
                    wifiIcon.getDrawable().setLevel((int) event.getNewValue());
                }
            }

        } else if (CameraProperty.RecordingStatus.matches(event)) {
            // On the false-to-true transition the indicator fades from opaque to transparent over
            // 2000 ms after a 1000 ms delay; every true value locks quick settings.
            if ((boolean) event.getNewValue()) {
                if (!(boolean) event.getOldValue()) {
                    // Fade recording indicator
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
                    alphaAnimation.setDuration(2000);
                    alphaAnimation.setStartOffset(1000);
                    recordingIndicator.startAnimation(alphaAnimation);
                }
                lockQuickSettings();
            } else if (!triggerActive) {
                unlockQuickSettings();
            }
        } else if (CameraProperty.PhotoTimerStatus.matches(event)) {
            // Running photo timer locks, stopped timer unlocks.
            if ((boolean) event.getNewValue()) {
                lockQuickSettings();
            } else {
                unlockQuickSettings();
            }
        } else if (CameraProperty.PhotoTimerFinished.matches(event)) {
            // Inverse sense of PhotoTimerStatus: false locks and true unlocks.
            if (!(boolean) event.getNewValue()) {
                lockQuickSettings();
            } else {
                unlockQuickSettings();
            }
        } else if (CameraProperty.RecordingOperation.matches(event)) {
            if ((boolean) event.getNewValue()) {
                lockQuickSettings();
            } else {
                unlockQuickSettings();
            }
        } else if (CameraProperty.MotionDetectionTrigger.matches(event) || CameraProperty.AudioDetectionTrigger.matches(event)) {
            // Stored before locking or unlocking so a later recording-stopped event sees the
            // current trigger state.
            triggerActive = (boolean) event.getNewValue();
            if ((boolean) event.getNewValue()) {
                lockQuickSettings();
            } else {
                unlockQuickSettings();
            }
        } else if (CameraProperty.WifiConf.matches(event)) {
            // The Wi-Fi icon is visible only when the value is 2.
            int connectionType = (int) event.getNewValue();
            if (wifiIcon != null) {
                if (connectionType == 2) {
                    wifiIcon.setVisibility(View.VISIBLE);
                } else {
                    wifiIcon.setVisibility(View.INVISIBLE);
                }
            }
        } else if (CameraProperty.TemperatureLevel.matches(event)){
            // A value of 0 re-enables the switch; 2 turns live view off if it is on and disables
            // the switch; any other value changes nothing.
            switch ((int)event.getNewValue()) {
                case 0:
                    setLiveViewToggleEnabled(true);
                    break;
                case 2:
                    // Turn off live view
                    if (liveViewChecked) {
                        setLiveViewActive(false);
                    }
                    setLiveViewToggleEnabled(false);
                    break;
            }
        } else if (CameraProperty.HDMIStatus.matches(event)) {
            // when the HDMI status changes, turn off sensors
            boolean newValue = (boolean) event.getNewValue();
            // Only an actual change in HDMI state turns live view off; a repeated value does not.
            if (newValue != hdmiConnected) {
                setLiveViewActive(false);
            }

            hdmiConnected = newValue;
            liveView.setHdmiMode(hdmiConnected);
            // HDMI locks the activity to portrait; without it the user's orientation choice
            // applies.
            if (hdmiConnected) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    private void setLiveViewToggleEnabled(boolean enabled) {
        if (liveViewSwitch != null) {
            liveViewSwitch.setEnabled(enabled);
        }
    }

    /**
     * Updates the switch and field first, then the camera; the switch change is not a press, so
     * the preference is not saved and the switch stays enabled.
     */
    final void setLiveViewActive(boolean active) {
        setLiveViewChecked(active);
        cameraModel.enableLiveview(active);
    }

    private void unlockQuickSettings() {
        if (!DeviceUtils.isTablet(getActivity())) {
            quickSettingsLocked.set(false);
            modeCarousel.setEnabled(true);
        }
    }

    /**
     * Setting the switch fires onCheckedChanged when that listener is registered, so unchecking
     * also stops the player.
     */
    final void setLiveViewChecked(boolean checked) {
        liveViewChecked = checked;

        if (liveViewSwitch != null) {
            liveViewSwitch.setChecked(checked);
        }
    }

    /**
     * The preference write is asynchronous; isLiveViewPreferred reads the same key with a default
     * of true.
     */
    final void saveLiveViewPreference(boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putBoolean("key-liveview", isChecked)
                .apply();
    }

    /**
     * Reads through the application context, so it needs no attached activity.
     */
    private static boolean isLiveViewPreferred() {
        return PreferenceManager.getDefaultSharedPreferences(V360Application.getAppContext())
                .getBoolean("key-liveview", true);
    }

    @Override
    protected final void onTabSelected() {
        super.onTabSelected();
        // Set before the resumed check so a later onResume can still start the stream.
        visible = true;
        if (!resumed) {
            return;
        }

        // Starts live view when resumed, connected, mode not 1 and the preference is on; otherwise
        // only the player is stopped.
        if (cameraModel != null && V360Application.getModel().getMode() != 1 && isLiveViewPreferred()) {
            setLiveViewActive(true);
        } else {
            liveView.stop();
        }
    }

    @Override
    protected final void onTabUnselected() {
        super.onTabUnselected();
        visible = false;

        // Acts only when live view is marked on: it stops the player and turns live view off
        // without changing the saved preference.
        if (cameraModel != null && liveViewChecked) {
            liveView.stop();
            setLiveViewActive(false);
        }
    }

    /**
     * Applies the given configuration to the root view indicated.
     *
     * @param root        the root view
     * @param orientation the current orientation
     */
    private void applyOrientationLayout(View root, int orientation) {
        // Landscape sets immersive full-screen flags on the player container and hides the switch,
        // portrait controls and action bar; portrait clears the flags and shows them again.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Apply landscape layout items
            root.findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            landscapeControls.setVisibility(View.VISIBLE);
            portraitControls.setVisibility(View.INVISIBLE);

            liveViewSwitch.setVisibility(View.INVISIBLE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        } else {
            // Apply portrait layout items
            root.findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            landscapeControls.setVisibility(View.INVISIBLE);
            portraitControls.setVisibility(View.VISIBLE);
            liveViewSwitch.setVisibility(View.VISIBLE);

            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }
}
