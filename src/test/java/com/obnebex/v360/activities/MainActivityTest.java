/*
 * Drives MainActivity end to end against a WiFi camera that listens on a local port. Before each
 * test, setUp points the app model at that camera, logs in with its admin PIN, marks onboarding as
 * done, builds the activity and waits until the Photo controls are shown. The main looper is
 * paused, so every wait advances it in 10 ms steps and also sleeps in real time, which gives the
 * network threads time to answer. Tests reach the remote tab's fragment, its mode carousel and the
 * current controls through small helpers. They read the camera's state with camera.get and send
 * camera events with camera.push.
 */
package com.obnebex.v360.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.browse.ChoicePreference;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.fragments.remotecontrol.ControllerFragment;
import com.obnebex.v360.fragments.remotecontrol.RemoteControlFragment;
import com.obnebex.v360.fragments.remotecontrol.settings.PhotoSettingsFragment;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.ConnectionManager;
import com.obnebex.v360.views.CountdownImageButton;
import com.obnebex.v360.views.remotecontrol.CameraModeCarousel;
import com.obnebex.v360.views.remotecontrol.ModeSettingsCarousel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.camera.WifiCameraStandIn;

/**
 * The main screen against the WiFi camera stand-in: tabs, capture modes, the capture jobs of each
 * mode, SD/temperature blocking, quick settings and the camera-event reactions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    /**
     * Serves the camera API on a local port; tests read its state through get and send events with
     * push.
     */
    private WifiCameraStandIn camera;
    /**
     * Kept so that tests can destroy the activity and build a new one, and so that tearDown ends
     * whichever activity is current.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The camera's actual port is read back with getPort when the model connects to it.
        camera = new WifiCameraStandIn(0);
        ConnectionManager manager = V360Application.getModel();
        // Mode 0 is WiFi mode; the Bluetooth-tab test later switches the model to 1.
        manager.setMode(0);
        manager.connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1", String.valueOf(camera.getPort()), null);
        // The PIN stored in settings is the one that later re-logins send, which is why the
        // reauthentication test can make them fail by replacing it.
        manager.getSettings().setPin(camera.adminPin);
        final AtomicBoolean loggedIn = new AtomicBoolean();
        // The admin PIN is sent first and the test waits for its success, so the activity starts
        // with a logged-in connection.
        manager.getWifiConnection().sendCommand(camera.adminPin, new WifiCallback() {
            @Override
            public void onSuccess(Object object) {
                loggedIn.set(true);
            }
        });
        waitFor(loggedIn::get);
        // Marks onboarding as done, so the PIN-change question test starts in the after-onboarding
        // state.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key-onboarding-remote", true).commit();
        // As WifiActivity and LoadingActivity start it after the login.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Held in a field because several tests replace it with a rebuilt activity.
        activity = controller.get();
        // The camera reports Photo mode and the carousel brings in the photo controls.
        waitFor(() -> controls() != null && controls().getView() != null
                && controls().getTitle().equals(activity.getString(R.string.remotecontrol_mode_photo)));
    }

    @After
    public void tearDown() throws Exception {
        // Tests that destroy and rebuild the activity leave a fresh one here, and the isDestroyed
        // check skips any activity that a test has already destroyed.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Lets the requests still on their way finish inside this test.
        idle(300);
        // The camera stops only after the idle above, so requests still on their way do not fail
        // against a closed port.
        camera.stop();
    }

    /**
     * Up to 1000 rounds of 10 ms main-looper time plus a 10 ms sleep, which is about the 10 s
     * named in the message. The final check makes a condition that is still false fail the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("condition not met in 10 s", condition.call());
    }

    /** Pushes the camera event until the app shows it: a push sent while the socket reconnects is lost. */
    private void pushUntil(String key, Object value, Callable<Boolean> condition) throws Exception {
        // Up to 10 pushes, each followed by up to 100 idle(10) rounds, so each push waits about a
        // second before it is repeated.
        for (int i = 0; i < 10 && !condition.call(); i++) {
            camera.push(key, value);
            for (int j = 0; j < 100 && !condition.call(); j++) {
                idle(10);
            }
        }
        assertTrue("camera event " + key + " not shown", condition.call());
    }

    /**
     * Runs millis / 10 rounds using integer division: idle(300) is 30 rounds, and any value below
     * 10 does nothing.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The remote control page is always tab 0 of the activity's tab adapter.
     */
    private RemoteControlFragment remote() {
        return (RemoteControlFragment) activity.tabAdapter.getFragment(0);
    }

    private CameraModeCarousel carousel() {
        return (CameraModeCarousel) remote().getView().findViewById(R.id.indicator);
    }

    /**
     * The current mode's controls are whatever fragment the remote page's child manager holds in
     * R.id.pager, and that can change after a mode switch.
     */
    private ControllerFragment controls() {
        return (ControllerFragment) remote().getChildFragmentManager().findFragmentById(R.id.pager);
    }

    private View view(int id) {
        return controls().getView().findViewById(id);
    }

    /** Swipes the carousel to the mode, as a swipe on the controls does, and waits for its controls. */
    private void selectMode(final CaptureMode mode) throws Exception {
        // The carousel's position is the mode's ordinal. The wait ends only when the camera's
        // swtmod holds the mode's value and the controls title matches the mode.
        carousel().selectPosition(mode.ordinal(), true);
        waitFor(() -> camera.get("swtmod").equals(mode.getValue()) && controls() != null
                && controls().getView() != null && controls().getTitle().equals(activity.getString(title(mode))));
    }

    /**
     * Photo and any mode not listed fall to the default, the Photo title.
     */
    private static int title(CaptureMode mode) {
        switch (mode) {
            case Video: return R.string.remotecontrol_mode_video;
            case PhotoBurst: return R.string.remotecontrol_mode_photoburst;
            case VideoTimelapse: return R.string.remotecontrol_mode_videotimelapse;
            case Surveillance: return R.string.remotecontrol_mode_surveillance;
            default: return R.string.remotecontrol_mode_photo;
        }
    }

    /** A tap by the user: toggles check listeners only act while the button is pressed. */
    private static void tap(View button) {
        // Pressing the button around the click makes it look like a user's touch, so the
        // pressed-only check listeners react.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * The camera keeps mempic as an Integer, the number of photos that still fit.
     */
    private int remainingPhotos() {
        return (Integer) camera.get("mempic");
    }

    /**
     * recsta is a JSON object whose rec flag tells whether the camera records.
     */
    private boolean recording() throws Exception {
        return ((JSONObject) camera.get("recsta")).getBoolean("rec");
    }

    @Test
    public void tabsSwitchBetweenRemoteAndBrowseAndTellTheCamera() throws Exception {
        // The tabs view's first child is the strip, with one child per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals(0, activity.tabAdapter.getCurrentPosition());
        strip.getChildAt(1).performClick();
        // Opening Browse sets the camera's cactrl to 1 and hides the remote page; going back sets
        // it to 0.
        waitFor(() -> Integer.valueOf(1).equals(camera.get("cactrl")) && remote().isHidden());
        assertEquals(1, activity.tabAdapter.getCurrentPosition());
        strip.getChildAt(0).performClick();
        waitFor(() -> Integer.valueOf(0).equals(camera.get("cactrl")) && !remote().isHidden());
    }

    @Test
    public void liveViewSwitchIsRememberedAndOverheatingLocksIt() throws Exception {
        // Lives on the remote page itself, not in the per-mode controls.
        CompoundButton live = (CompoundButton) remote().getView().findViewById(R.id.switchWidget);
        // On by default (the stream itself starts once the GL texture is ready).
        waitFor(live::isChecked);
        // Turning the switch off is stored under key-liveview, which defaults to true when
        // missing.
        tap(live);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key-liveview", true));
        // A catemp of 2 disables the switch, and a catemp of 0 enables it again.
        camera.push("catemp", 2);
        waitFor(() -> !live.isEnabled());
        camera.push("catemp", 0);
        waitFor(live::isEnabled);
    }

    @Test
    public void swipingTheModeCarouselSwitchesTheCameraMode() throws Exception {
        // Photo to PhotoBurst to Video covers moving forward through the carousel.
        selectMode(CaptureMode.PhotoBurst);
        selectMode(CaptureMode.Video);
        // A mode changed on the camera moves the carousel.
        camera.push("swtmod", CaptureMode.Surveillance.getValue());
        // Here the camera sends the change, and the app's carousel and controls follow it.
        waitFor(() -> carousel().getPosition() == CaptureMode.Surveillance.ordinal()
                && controls().getTitle().equals(activity.getString(R.string.remotecontrol_mode_surveillance)));
    }

    @Test
    public void aScreenOpenedWithTheCameraInTheFirstModeShowsThatModesControls() throws Exception {
        // Waits until the activity's device model has taken Video as its current mode before the
        // screen is rebuilt.
        selectMode(CaptureMode.Video);
        waitFor(() -> activity.device.currentMode == CaptureMode.Video);
        controller.pause().stop().destroy();
        // Built without an intent. The camera is still in Video mode, so the new screen must open
        // on the Video controls.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> controls() != null && controls().getView() != null
                && controls().getTitle().equals(activity.getString(R.string.remotecontrol_mode_video)));
        // The record toggle is among the Video controls.
        assertNotNull(view(R.id.tbRecord));
    }

    @Test
    public void shutterTakesAPhotoAtOnceWithoutSelfTimer() throws Exception {
        // A plain shutter press costs one photo at once, and the remaining-photos label shows the
        // camera's new count.
        int before = remainingPhotos();
        view(R.id.btnShutter).performClick();
        waitFor(() -> remainingPhotos() == before - 1);
        waitFor(() -> String.valueOf(before - 1).equals(((TextView) view(R.id.tvRemainingPhotos)).getText().toString()));
    }

    @Test
    public void selfTimerCountsDownThenTakesThePhoto() throws Exception {
        int before = remainingPhotos();
        // A timer setting of 1 gives the shutter a countdown total of 1.
        activity.device.setPhotoTimer(1);
        CountdownImageButton shutter = (CountdownImageButton) view(R.id.btnShutter);
        assertEquals(1, shutter.getTotal());
        shutter.performClick();
        // The ring counts the last second before the shot.
        waitFor(() -> shutter.isRunning() && "1".equals(shutter.getText().toString()));
        // While the ring counts, the camera has not taken the photo yet.
        assertEquals(before, remainingPhotos());
        waitFor(() -> remainingPhotos() == before - 1);
        waitFor(() -> !shutter.isRunning());
        // After the shot the ring stops and its label is cleared.
        assertEquals("", shutter.getText().toString());
    }

    @Test
    public void countdownLabelChangesOnWholeSecondsOnlyAndNeverShowsZero() {
        // Built directly on the activity, so no camera is involved and the label rule is checked
        // in isolation.
        CountdownImageButton shutter = new CountdownImageButton(activity);
        shutter.setTotal(3);
        shutter.setCountdownMillis(3000);
        assertEquals("3", shutter.getText().toString());
        // 2750 ms still reads 3, so partial seconds count up to the next whole second.
        shutter.setCountdownMillis(2750);
        assertEquals("3", shutter.getText().toString());
        shutter.setCountdownMillis(1000);
        assertEquals("1", shutter.getText().toString());
        // At 0 ms the label stays at 1 and the ring keeps running; only reset stops it.
        shutter.setCountdownMillis(0);
        assertEquals("1", shutter.getText().toString());
        assertTrue(shutter.isRunning());
        shutter.reset();
        assertFalse(shutter.isRunning());
    }

    @Test
    public void burstModeShutterTakesABurst() throws Exception {
        // In burst mode one press lowers remainingPhotos by one, the same as in Photo mode.
        selectMode(CaptureMode.PhotoBurst);
        int before = remainingPhotos();
        view(R.id.btnShutter).performClick();
        waitFor(() -> remainingPhotos() == before - 1);
        // One press stores the camera's burst of three photos.
        waitFor(() -> "3".equals(((TextView) view(R.id.tvStoredPhotos)).getText().toString()));
    }

    @Test
    public void videoRecordsAndTakesAStillWhileRecording() throws Exception {
        selectMode(CaptureMode.Video);
        View still = view(R.id.btnShutter);
        // The still shutter stays hidden until recording starts.
        assertEquals(View.INVISIBLE, still.getVisibility());
        tap(view(R.id.tbRecord));
        // Recording is confirmed by the camera's own recsta.rec, not by the toggle's state.
        waitFor(this::recording);
        assertEquals(View.VISIBLE, still.getVisibility());
        // The camera reports the running time; the screen counts it up.
        waitFor(() -> "00:00:01".equals(((TextView) view(R.id.tvRecordingTime)).getText().toString()));
        // A still taken during recording costs one photo, as in Photo mode.
        int before = remainingPhotos();
        still.performClick();
        waitFor(() -> remainingPhotos() == before - 1);
        tap(view(R.id.tbRecord));
        waitFor(() -> !recording());
        // The still shutter hides again as soon as the stop is confirmed.
        assertEquals(View.INVISIBLE, still.getVisibility());
        // For 3 s after a stop, a stale "recording" report does not switch the controls back.
        camera.push("recsta", new JSONObject().put("rec", true).put("time", 0));
        // The 300 ms falls inside the 3 s window, so the stale report must leave both the toggle
        // and the still shutter as they are.
        idle(300);
        assertFalse(((CompoundButton) view(R.id.tbRecord)).isChecked());
        assertEquals(View.INVISIBLE, still.getVisibility());
    }

    @Test
    public void remainingRecordingTimeBelowOneMinuteReadsLessThanOneMinute() throws Exception {
        // memvid is sent in seconds: 59 falls below a minute and 60 does not.
        selectMode(CaptureMode.Video);
        TextView remaining = (TextView) view(R.id.tvRemainingTime);
        camera.push("memvid", 59);
        waitFor(() -> "<1min".equals(remaining.getText().toString()));
        // The landscape label shows the same text as the portrait one.
        assertEquals("<1min", ((TextView) view(R.id.tvRemainingTimeLand)).getText().toString());
        camera.push("memvid", 60);
        // At 60 s the label changes to some non-empty text other than <1min.
        waitFor(() -> !"<1min".equals(remaining.getText().toString()) && remaining.getText().length() > 0);
    }

    @Test
    public void timelapseWheelStartsAndStopsRecording() throws Exception {
        selectMode(CaptureMode.VideoTimelapse);
        CompoundButton wheel = (CompoundButton) view(R.id.tbRecord);
        // The timelapse wheel is the same tbRecord view that records in Video mode.
        tap(wheel);
        waitFor(this::recording);
        // The camera's interval setting 1 is a frame every 5 s: at 12 s the wheel shows 3 s to the next frame.
        camera.push("recsta", new JSONObject().put("rec", true).put("time", 12000));
        waitFor(() -> "3".equals(wheel.getText().toString()));
        // A second tap on the wheel stops the recording.
        tap(wheel);
        waitFor(() -> !recording());
    }

    @Test
    public void surveillanceToggleArmsAndDisarmsDetection() throws Exception {
        // The arm toggle is the same tbRecord view as in the other modes.
        selectMode(CaptureMode.Surveillance);
        CompoundButton arm = (CompoundButton) view(R.id.tbRecord);
        tap(arm);
        // Audio detection (the camera's surveillance mode 0) is armed; the camera's answer keeps the toggle on.
        waitFor(() -> ((JSONObject) camera.get("auddet")).optBoolean("trigger") && arm.isChecked());
        // The 300 ms between the two taps lets the camera's answer to the first one arrive before
        // the second tap.
        idle(300);
        tap(arm);
        // Disarming clears the camera's audio-detection trigger.
        waitFor(() -> !((JSONObject) camera.get("auddet")).optBoolean("trigger"));
    }

    @Test
    public void sdCardAndTemperatureErrorsBlockTheShutterUntilCleared() throws Exception {
        // The event is repeated until the shutter is disabled and the error text is visible,
        // because a push can be lost.
        pushUntil("sdstat", 2, () -> !view(R.id.btnShutter).isEnabled() && view(R.id.txtError).getVisibility() == View.VISIBLE);
        TextView error = (TextView) view(R.id.txtError);
        assertEquals(activity.getString(R.string.sd_error_full), error.getText().toString());
        // The error text's left drawable is set to level 1 for this error.
        assertEquals(1, error.getCompoundDrawables()[0].getLevel());
        // One toast per error episode.
        String toast = activity.getString(R.string.sd_error_full_long);
        waitFor(() -> ShadowToast.showedToast(toast));
        // Clearing the toast record lets the check at the end show that no second toast came
        // during the same error.
        ShadowToast.reset();
        // Sending the same SD state again while the error is still shown must not start a new
        // episode.
        camera.push("sdstat", 2);
        camera.push("catemp", 2);
        idle(300);
        // Clearing the SD error hides the text, but the temperature error pushed above keeps the
        // shutter disabled.
        camera.push("sdstat", 0);
        waitFor(() -> view(R.id.txtError).getVisibility() == View.INVISIBLE);
        assertFalse("temperature still blocks", view(R.id.btnShutter).isEnabled());
        camera.push("catemp", 0);
        waitFor(() -> view(R.id.btnShutter).isEnabled());
        assertFalse(ShadowToast.showedToast(toast));
    }

    @Test
    public void quickSettingsChangeReachesTheCameraAndIsStored() throws Exception {
        // Opens the quick settings panel for the current mode, which is Photo.
        remote().getView().findViewById(R.id.ibQuickSettings).performClick();
        waitFor(() -> remote().getChildFragmentManager().findFragmentById(R.id.modeSettingsContainer) instanceof PhotoSettingsFragment
                && remote().getChildFragmentManager().findFragmentById(R.id.modeSettingsContainer).getView() != null);
        Fragment settings = remote().getChildFragmentManager().findFragmentById(R.id.modeSettingsContainer);
        ModeSettingsCarousel whiteBalance = (ModeSettingsCarousel) settings.getView().findViewById(R.id.PICWB);
        // Carousel position 2 is sent as picwbl 2, stored under pref_key_picwb and confirmed with
        // a toast.
        whiteBalance.selectPosition(2, true);
        waitFor(() -> Integer.valueOf(2).equals(camera.get("picwbl")));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(activity.getString(R.string.pref_key_picwb), -1));
        assertEquals(activity.getString(R.string.android_toast_setting_changed), ShadowToast.getTextOfLatestToast());
        // Switching the mode closes the panel: the action mode ends, the panel fades out and is removed.
        selectMode(CaptureMode.PhotoBurst);
        // The panel's fragment is gone from the container once the mode switch has finished.
        waitFor(() -> remote().getChildFragmentManager().findFragmentById(R.id.modeSettingsContainer) == null);
    }

    @Test
    public void everyQuickSettingHasIntegerValuesPairedWithLabels() {
        // Each row holds a preference key, its values array and its labels array.
        int[][] pairs = {
            {R.string.pref_key_picwb, R.array.pref_values_picwb, R.array.pref_entries_picwb},
            {R.string.pref_key_picexp, R.array.pref_values_picexp, R.array.pref_entries_picexp},
            {R.string.pref_key_picres, R.array.pref_values_picres, R.array.pref_entries_picres},
            {R.string.pref_key_piccef, R.array.pref_values_piccef, R.array.pref_entries_piccef},
            {R.string.pref_key_pictimer, R.array.pref_values_pictimer, R.array.pref_entries_pictimer},
            {R.string.pref_key_picbur, R.array.pref_values_picbur, R.array.pref_entries_picbur},
            {R.string.pref_key_vdores, R.array.pref_values_vdores, R.array.pref_entries_vdores},
            {R.string.pref_key_vdowb, R.array.pref_values_vdowb, R.array.pref_entries_vdowb},
            {R.string.pref_key_vdocef, R.array.pref_values_vdocef, R.array.pref_entries_vdocef},
            {R.string.pref_key_vdotlp, R.array.pref_values_vdotlp, R.array.pref_entries_vdotlp},
            {R.string.pref_key_svlmod, R.array.pref_values_svlmod, R.array.pref_entries_svlmod},
            {R.string.pref_key_svlaction, R.array.pref_values_svlaction, R.array.pref_entries_svlaction},
            {R.string.pref_key_svlreclen, R.array.pref_values_svlreclen, R.array.pref_entries_svlreclen},
            {R.string.pref_key_svlcooldown, R.array.pref_values_svlcooldown, R.array.pref_entries_svlcooldown},
            {R.string.pref_key_svllevel, R.array.pref_values_svllevel, R.array.pref_entries_svllevel},
        };
        for (int[] p : pairs) {
            // Throws unless every value parses as an int and the two arrays have the same length.
            ChoicePreference choice = new ChoicePreference(activity, p[0], p[1], p[2]);
            // selectValue returns the index of a value, so each index mapping back to itself means
            // no two values in a row are equal.
            for (int i = 0; i < choice.getCount(); i++) {
                choice.setSelectedIndex(i);
                assertEquals("distinct values", i, choice.selectValue(choice.getSelectedValue()));
            }
        }
    }

    @Test
    public void afterOnboardingTheDefaultPinIsQuestionedOnce() throws Exception {
        // The PIN-change dialog comes up on the first screen after onboarding.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("fragment_pin_change") != null);
        controller.pause().stop().destroy();
        // A new screen with the same stored state must not ask again.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(300);
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("fragment_pin_change"));
    }

    @Test
    public void cameraPowerOffReturnsToTheBluetoothScreen() throws Exception {
        // Pushes powsta false until the activity finishes; it then starts BluetoothActivity and
        // shows the shutdown toast.
        pushUntil("powsta", false, activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.settings_info_shutdown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reauthenticationRunsOneLoginAtATime() throws Exception {
        // The device name is kept as the session token: a 401 leads to a login that replaces it.
        String token = activity.device.getName();
        activity.onTimeChanged(401);
        waitFor(() -> !token.equals(activity.device.getName()));
        // A second 401/403 within the 5 s lock sends no login: a wrong PIN now would end the screen.
        V360Application.getModel().getSettings().setPin("9999");
        // Within the lock, no login is sent, so the wrong PIN set above is never tried.
        activity.onTimeChanged(403);
        idle(300);
        assertFalse(activity.isFinishing());
        // After the lock the next 401 logs in again, and the refused PIN ends the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onTimeChanged(401);
        // This login sends 9999, which the camera refuses, so the screen finishes.
        waitFor(activity::isFinishing);
    }

    @Test
    public void inBluetoothModeTheBrowseTabAsksToSwitchToWifi() throws Exception {
        // The camera reports its WiFi switched on (station mode), then the phone is in Bluetooth mode.
        activity.device.setWifiMode(2);
        // Waits until the camera has stored the WiFi mode 2 that the app sent.
        waitFor(() -> Integer.valueOf(2).equals(camera.get("wfconf")));
        idle(200);
        // Mode 1 is Bluetooth mode, the opposite of the WiFi mode 0 set in setUp.
        V360Application.getModel().setMode(1);
        // The activity consumes the tab click, so the tab stays on 0 and the prompt opens instead.
        assertTrue(activity.onTabClicked(1));
        idle(100);
        android.app.DialogFragment prompt = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_wifi");
        assertNotNull(prompt);
        assertEquals(0, activity.tabAdapter.getCurrentPosition());
        prompt.getView().findViewById(R.id.btnOkay).performClick();
        // Okay starts WifiActivity for a result, not as a plain start.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.obnebex.v360.activities.connection.WifiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void landscapeHidesTheBarsAfterThreeIdleSeconds() throws Exception {
        // Rebuilds the screen with landscape resources through a configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        idle(100);
        View menuBar = remote().getView().findViewById(R.id.menuBar);
        View landscapeControls = remote().getView().findViewById(R.id.landscapeControls);
        assertEquals(View.VISIBLE, landscapeControls.getVisibility());
        assertEquals(View.VISIBLE, menuBar.getVisibility());
        // The tracker measures idleness on the wall clock and checks it 3 s later on the main looper.
        Thread.sleep(3100);
        // The sleep above moves the wall clock and this moves the looper, so the check runs after
        // 3 s have passed on both clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.INVISIBLE, menuBar.getVisibility());
        assertEquals(View.INVISIBLE, remote().getView().findViewById(R.id.statusBar).getVisibility());
    }
}
