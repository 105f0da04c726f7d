/*
 * Drives SettingsActivity against a WifiCameraStandIn that LiveTestSupport connects before the
 * screen is built. The looper is PAUSED, so main-thread work runs only when a test idles the
 * looper. setUp waits until the screen shows the camera's reported name and power state. Each test
 * then acts through small helpers that look up preferences by their string-resource keys, click
 * them, fill in and confirm their dialogs, and pair or forget Bluetooth remotes. Camera replies
 * arrive asynchronously, so most checks poll with LiveTestSupport.waitFor on the camera's recorded
 * values or on preference state.
 */
package com.obnebex.v360.activities.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.preference.SwitchPreference;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.dialogs.BluetoothPasswordDialog;
import com.obnebex.v360.fragments.timer.LiveTestSupport;
import com.obnebex.v360.model.wifi.WifiNetwork;
import com.obnebex.v360.views.settings.V360EditTextPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.WifiCameraStandIn;

/**
 * The camera settings screen against the WiFi camera stand-in: each setting group reaches the
 * camera (name, sensors, auto-flip; PINs and spectator mode; USB and WiFi mode; access point and
 * station; Bluetooth remotes; forget remote; the phone's own gyro switch), the validators refuse a
 * too-long name and an empty PIN, the firmware notification opens the software screen, the
 * firmware is checked, downloaded and installed, and the camera is powered off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsActivityTest {
    /**
     * A fresh camera per test; assertions read it through get() and its public PIN and firmware
     * fields, and tearDown stops it.
     */
    private WifiCameraStandIn camera;
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    /**
     * The preference fragment in R.id.container; every lookup, click and dialog-fragment search
     * goes through it.
     */
    private PreferenceFragment settings;

    @Before
    public void setUp() throws Exception {
        camera = new WifiCameraStandIn(0);
        // Connecting first means the activity is created with the connection already in place.
        LiveTestSupport.connect(camera);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The screen shows what the camera reported.
        LiveTestSupport.waitFor(() -> "V360-CAM".equals(String.valueOf(find(R.string.pref_key_cname).getSummary()))
                && ((SwitchPreference) find(R.string.pref_key_powsta)).isChecked());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // The screen is destroyed before the camera is stopped.
        camera.stop();
    }

    private Preference find(int key) {
        // Turns the resource id into the preference key; findPreference yields null for an unknown
        // key, and callers use the result unchecked, so a wrong key fails as a
        // NullPointerException.
        return settings.findPreference(activity.getString(key));
    }

    private void click(int key) {
        // performClick with the root screen runs the click listener and, for dialog preferences,
        // opens the dialog; the idle then lets anything it posted run, since nothing runs on its
        // own in PAUSED mode.
        find(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the text preference's dialog, types the text and presses OK. */
    private V360EditTextPreference type(int key, String text) {
        V360EditTextPreference preference = (V360EditTextPreference) find(key);
        // The click opens the dialog, so getEditText and getDialog are used after it.
        click(key);
        preference.getEditText().setText(text);
        ((android.support.v7.app.AlertDialog) preference.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the OK handling, including validation that may set an error and keep the dialog
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /** Waits for a confirm dialog under the tag (other than the one given) and presses OK. */
    private Fragment confirm(String tag, Fragment previous) throws Exception {
        // Consecutive steps can reuse one tag, so the wait skips the fragment passed as previous
        // until a different one is found.
        LiveTestSupport.waitFor(() -> {
            Fragment shown = settings.getChildFragmentManager().findFragmentByTag(tag);
            return shown != null && shown != previous;
        });
        Fragment dialog = settings.getChildFragmentManager().findFragmentByTag(tag);
        // OK is the fragment view's R.id.btnOkay button, not a dialog button.
        dialog.getView().findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so the next call under the same tag can pass it as previous.
        return dialog;
    }

    @Test
    public void cameraGroupNameSensorsAndAutoflipReachTheCamera() throws Exception {
        // "ThirteenChars" has 13 characters and is refused: the field gets an error, the dialog
        // stays open and the camera keeps its reported caname.
        V360EditTextPreference name = type(R.string.pref_key_cname, "ThirteenChars");
        assertNotNull(name.getEditText().getError());
        assertTrue(name.getDialog().isShowing());
        assertEquals("V360-CAM", camera.get("caname"));

        // The refused dialog is still showing, so the test retypes and presses OK in it again.
        name.getEditText().setText("Garden");
        ((android.support.v7.app.AlertDialog) name.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled because the rename reaches the camera asynchronously.
        LiveTestSupport.waitFor(() -> "Garden".equals(camera.get("caname")));

        // The sensor switch flips off: the camera's sensor object gets enable false, and the
        // switch then follows the camera.
        click(R.string.pref_key_sensors);
        LiveTestSupport.waitFor(() -> !((JSONObject) camera.get("sensor")).getBoolean("enable"));
        LiveTestSupport.waitFor(() -> !((SwitchPreference) find(R.string.pref_key_sensors)).isChecked());

        // Auto-flip goes the other way: the camera's camflp becomes true and the switch shows as
        // checked.
        click(R.string.pref_key_autoflip);
        LiveTestSupport.waitFor(() -> Boolean.TRUE.equals(camera.get("camflp")));
        LiveTestSupport.waitFor(() -> ((SwitchPreference) find(R.string.pref_key_autoflip)).isChecked());
    }

    @Test
    public void accessGroupRefusesAnEmptyPinAndChangesBothPins() throws Exception {
        // An empty admin PIN is refused the same way as the long name.
        V360EditTextPreference admin = type(R.string.pref_key_admpin, "");
        assertNotNull(admin.getEditText().getError());
        assertTrue(admin.getDialog().isShowing());

        admin.getEditText().setText("4321");
        ((android.support.v7.app.AlertDialog) admin.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LiveTestSupport.waitFor(() -> "4321".equals(camera.adminPin));
        // Typed again and cancelled, the admin PIN stays as it was.
        click(R.string.pref_key_admpin);
        admin.getEditText().setText("5555");
        // cancel() rather than OK, so the typed 5555 is not to be sent.
        admin.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        type(R.string.pref_key_usrpin, "9876");
        LiveTestSupport.waitFor(() -> "9876".equals(camera.guestPin));
        // Checks both that the cancelled 5555 was not sent and that changing the guest PIN leaves
        // the admin PIN alone.
        assertEquals("4321", camera.adminPin);

        // Spectator mode: the camera's viewmd becomes true and the switch follows.
        click(R.string.pref_key_spectator);
        LiveTestSupport.waitFor(() -> Boolean.TRUE.equals(camera.get("viewmd")));
        LiveTestSupport.waitFor(() -> ((SwitchPreference) find(R.string.pref_key_spectator)).isChecked());
    }

    @Test
    public void usbAndWifiModesReachTheCameraAndAWifiChangeReturnsToConnecting() throws Exception {
        // The change listener is called directly with "1" and returns false, so the framework does
        // not store the value itself; the list is expected to show "1" after the camera's usbset
        // is 1.
        assertTrue(find(R.string.pref_key_usb).getOnPreferenceChangeListener()
                .onPreferenceChange(find(R.string.pref_key_usb), "1") == false);
        LiveTestSupport.waitFor(() -> Integer.valueOf(1).equals(camera.get("usbset")));
        LiveTestSupport.waitFor(() -> "1".equals(((android.preference.ListPreference) find(R.string.pref_key_usb)).getValue()));

        // The WiFi mode change is sent the same way; once the camera's wfconf is 2, the screen
        // starts BluetoothActivity and finishes.
        find(R.string.pref_key_wificonf).getOnPreferenceChangeListener()
                .onPreferenceChange(find(R.string.pref_key_wificonf), "2");
        LiveTestSupport.waitFor(() -> Integer.valueOf(2).equals(camera.get("wfconf")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiNetworksGroupSetsTheAccessPointAndJoinsAScannedStation() throws Exception {
        // The access point entry starts disabled, so the click waits until the screen enables it.
        LiveTestSupport.waitFor(() -> find(R.string.pref_key_ap).isEnabled());
        click(R.string.pref_key_ap);
        // ShadowDialog.getLatestDialog returns the most recently created dialog, here the access
        // point dialog with its ssid and password fields.
        android.support.v7.app.AlertDialog ap = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ap.findViewById(R.id.ssid)).setText("Garden-AP");
        ((TextView) ap.findViewById(R.id.password)).setText("secret123");
        ap.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The camera stores the access point as a JSON object with ssid and pwd keys.
        LiveTestSupport.waitFor(() -> "Garden-AP".equals(((JSONObject) camera.get("apconf")).getString("ssid")));
        assertEquals("secret123", ((JSONObject) camera.get("apconf")).getString("pwd"));

        // In station mode, networks can be scanned and joined.
        PreferenceGroup stations = (PreferenceGroup) find(R.string.pref_key_st);
        // Sets the model's WiFi mode to 2 directly; the station group is expected to become
        // enabled in response.
        V360Application.getModel().getWifiConnection().setWifiMode(2);
        LiveTestSupport.waitFor(stations::isEnabled);
        // Clicking the group starts a scan; the wait expects two entries, the first of them a
        // WifiNetwork.
        click(R.string.pref_key_st);
        LiveTestSupport.waitFor(() -> stations.getPreferenceCount() == 2 && stations.getPreference(0) instanceof WifiNetwork);
        stations.getPreference(0).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // The join dialog is now the latest dialog, and only its password is filled in.
        android.support.v7.app.AlertDialog join = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) join.findViewById(R.id.password)).setText("homepass");
        join.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is read from the camera's own network list rather than from the screen.
        LiveTestSupport.waitFor(() -> ((org.json.JSONArray) camera.get("list")).getJSONObject(0).getInt("connsta") == 2);
    }

    /** Taps the listed remote and answers the camera's password request with the password. */
    private void pair(PreferenceGroup remotes, String typed) throws Exception {
        // Remembers the last dialog, because getLatestDialog would otherwise still return the
        // password dialog from an earlier pair call.
        android.app.Dialog previous = ShadowDialog.getLatestDialog();
        remotes.getPreference(0).performClick(settings.getPreferenceScreen());
        // Waits for a new, showing BluetoothPasswordDialog, since the camera's password request
        // arrives asynchronously.
        LiveTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BluetoothPasswordDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        BluetoothPasswordDialog password = (BluetoothPasswordDialog) ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.password)).setText(typed);
        password.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closes on OK whether or not the password is right; the outcome shows in the
        // remote's summary and in forget's toast.
        assertFalse(password.isShowing());
    }

    /** Forget remote, OK in its dialog, and the toast that tells the outcome. */
    private Fragment forget(Fragment previous, int outcome) throws Exception {
        // Forget's confirm dialog reuses the "fragment_forget" tag, hence the previous fragment;
        // the outcome is the toast whose text matches the given string resource.
        click(R.string.pref_key_forget);
        Fragment dialog = confirm("fragment_forget", previous);
        LiveTestSupport.waitFor(() -> activity.getString(outcome).equals(ShadowToast.getTextOfLatestToast()));
        return dialog;
    }

    @Test
    public void bluetoothRemoteIsFoundPairedOnlyWithItsPasswordAndForgotten() throws Exception {
        PreferenceGroup remotes = (PreferenceGroup) find(R.string.pref_key_bluetooth);
        // The click starts a scan; the wait expects exactly one remote, titled "Remote".
        click(R.string.pref_key_bluetooth);
        LiveTestSupport.waitFor(() -> remotes.getPreferenceCount() == 1 && "Remote".equals(String.valueOf(remotes.getPreference(0).getTitle())));
        assertEquals("Not paired", String.valueOf(remotes.getPreference(0).getSummary()));

        // No password or a wrong one pairs nothing, so there is nothing to forget.
        pair(remotes, "");
        pair(remotes, "9999");
        // The failed forget's dialog is kept so the next forget can tell its own dialog from this
        // one.
        Fragment dialog = forget(null, R.string.notification_forget_failed);
        // 1234 is the password this camera accepts, so the summary turns to Paired.
        pair(remotes, "1234");
        LiveTestSupport.waitFor(() -> "Paired".equals(String.valueOf(remotes.getPreference(0).getSummary())));
        forget(dialog, R.string.notification_forget_success);
        LiveTestSupport.waitFor(() -> "Not paired".equals(String.valueOf(remotes.getPreference(0).getSummary())));
    }

    @Test
    public void gyroPanningIsAPhoneSettingKeptInPreferences() {
        // The gyro switch stays on the phone: it writes default shared preferences, and reading
        // with default true proves that false was actually stored.
        click(R.string.pref_key_gyro);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.pref_key_gyro), true));
        assertEquals(false, ((SwitchPreference) find(R.string.pref_key_gyro)).isChecked());
    }

    @Test
    public void firmwareNotificationOpensTheSoftwareScreen() {
        // Builds the firmware notification from the active connection and reads the Intent inside
        // its PendingIntent through the shadow.
        Intent intent = shadowOf(V360Application.getModel().getActiveConnection().buildFirmwareNotification()
                .build().contentIntent).getSavedIntent();
        // A second SettingsActivity opened from that intent shows the software sub-screen, whose
        // preference screen key is pref_key_software.
        ActivityController<SettingsActivity> fromNotification = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragment screen = (PreferenceFragment) fromNotification.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals(activity.getString(R.string.pref_key_software), screen.getPreferenceScreen().getKey());
        // This extra screen is destroyed here because tearDown only handles controller.
        fromNotification.pause().stop().destroy();
    }

    @Test
    public void firmwareIsCheckedDownloadedAndInstalled() throws Exception {
        // Two dialogs share the "fragment_firmware" tag: the first confirms the download, the
        // second the install, and passing the first makes the wait skip it.
        click(R.string.pref_key_firmware_available);
        Fragment download = confirm("fragment_firmware", null);
        confirm("fragment_firmware", download);
        // Installed: the camera reports 1.1.0 and no longer offers an update.
        LiveTestSupport.waitFor(() -> "1.1.0".equals(camera.firmwareVersion));
        assertNull(camera.firmwareAvailable);

        // The camera restarts: after the toast the screen goes back to connecting.
        LiveTestSupport.waitFor(() -> {
            // Advances the paused looper's clock by 500 ms on each poll so delayed work, such as
            // the move to connecting after the toast, can run; peek leaves the intent queued.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && BluetoothActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void powerSwitchAsksAndPowersTheCameraOff() throws Exception {
        // The first click only asks: the camera's powsta stays true until the fragment_powsta
        // dialog is confirmed.
        click(R.string.pref_key_powsta);
        assertEquals(Boolean.TRUE, camera.get("powsta"));
        confirm("fragment_powsta", null);
        LiveTestSupport.waitFor(() -> Boolean.FALSE.equals(camera.get("powsta")));
        LiveTestSupport.waitFor(() -> !((SwitchPreference) find(R.string.pref_key_powsta)).isChecked());
    }
}
