/*
 * Drives WifiCameraModel against a WifiCameraStandIn served on loopback, after V360Application's
 * model has connected to it, and checks each camera job and each error status the screens act on.
 * Before each test, connect starts the camera, joins it through connectWifi and registers a
 * Recorder; after each, stop ends polling and then the camera. The model reports back
 * asynchronously: property changes land in events, statuses from onTimeChanged in errors, and
 * command replies in a Result. The checks therefore wait on these through await rather than
 * reading return values, and most tests log in with a PIN first to get a session.
 */
package com.obnebex.v360.model.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;
import com.obnebex.v360.fragments.timer.LiveTestSupport;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.camera.WifiCameraStandIn;

/**
 * The WiFi camera model as the app joins it (V360Application's ConnectionManager), against the
 * camera stand-in on loopback: one test per job, then the error paths the screens act on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class WifiCameraModelTest {

    private WifiCameraStandIn camera;
    private WifiCameraModel model;
    /**
     * Filled from whichever thread the model fires its listeners on while the test thread scans
     * it; a CopyOnWriteArrayList allows both without ConcurrentModificationException and keeps
     * arrival order, which last relies on.
     */
    private final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Statuses passed to Recorder.onTimeChanged; the error tests wait here for codes such as 401,
     * 410 or 406.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();

    /**
     * Registered on the model in connect; it sorts what arrives into events and errors, and
     * ignores onFinished.
     */
    private final class Recorder implements CountdownListener {
        @Override public void propertyChange(PropertyChangeEvent e) { events.add(e); }
        @Override public void onTimeChanged(int status) { errors.add(status); }
        @Override public void onFinished() { }
    }

    /**
     * Outcome of one sendCommand call; login polls until either field leaves its initial null or
     * 0.
     */
    private final class Result extends WifiCallback {
        volatile Object success;
        volatile int failure;
        /**
         * A null reply is stored as an empty string so that success != null still marks the
         * command as answered.
         */
        @Override public void onSuccess(Object o) { success = o == null ? "" : o; }
        /**
         * Only the status is kept, and 0 is the value login reads as no answer yet.
         */
        @Override public void onFailure(String action, int status) { failure = status; }
    }

    @Before
    public void connect() throws Exception {
        // Port 0 is passed here; the port in use is read back with getPort, both for connectWifi
        // and for the lost-camera test's restart.
        camera = new WifiCameraStandIn(0);
        V360Application.getModel().connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1",
                String.valueOf(camera.getPort()), null);
        model = V360Application.getModel().getWifiConnection();
        // Registered after connecting, so events and errors only hold what the model reports from
        // here on.
        model.addListener(new Recorder());
    }

    @After
    public void stop() throws Exception {
        // Polling is stopped first, then the camera, whichever test started polling.
        model.stopPolling();
        camera.stop();
    }

    private static void await(BooleanSupplier done) {
        // Polls the condition through LiveTestSupport.waitFor with a limit of 10000; every wait in
        // this class goes through here.
        LiveTestSupport.waitFor(10000, done);
    }

    /**
     * Scans events from the newest back, so a property fired several times yields its latest
     * value; returns null when it never fired or when its latest new value was null.
     */
    private Object last(CameraProperty p) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getPropertyName().equals(p.name())) {
                return events.get(i).getNewValue();
            }
        }
        return null;
    }

    private void awaitValue(CameraProperty p, Object value) {
        // Compared with value.equals, so Integer 42 matches only an Integer 42, not a Long; the
        // expected value must have the type the model fires.
        await(() -> value.equals(last(p)));
    }

    /**
     * Sends the PIN as a command and blocks until the camera answers either way; the caller checks
     * which field was set.
     */
    private Result login(String pin) {
        Result r = new Result();
        model.sendCommand(pin, r);
        await(() -> r.success != null || r.failure != 0);
        return r;
    }

    @Test
    public void loginWithPinOpensSessionAndPushChannel() {
        // A success reply to the PIN 0000 opens the session the rest of the test uses.
        assertNotNull(login("0000").success);
        assertTrue(model.getName().startsWith("H"));
        // The camera sends a value under its own key unasked, and the model must turn it into a
        // BatteryLevel event.
        camera.push("batlev", 42);
        awaitValue(CameraProperty.BatteryLevel, 42);
        // Once initialize returns true, the fields below must hold the camera's serial and WiFi
        // type.
        assertTrue(model.initialize());
        assertEquals("V360-0001", model.cameraInfoSerial);
        assertEquals(1, model.wifiInfoType);
    }

    @Test
    public void heartbeatReportsTheLostSession() {
        login("0000");
        // Polling runs the heartbeat that has to notice the session was taken.
        model.startPolling();
        // Another phone takes the camera over with the admin PIN: this session's token dies.
        new WifiCameraModel(RuntimeEnvironment.getApplication(), V360Application.getModel().getSettings())
                .sendCommand("0000", new Result());
        // Passes once a CONNECTION_LOST broadcast is among all the app has sent; if the heartbeat
        // never reports the lost token, the wait runs out.
        await(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.obnebex.intent.action.CONNECTION_LOST".equals(i.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void eachSettingReachesItsOwnCameraKey() throws Exception {
        login("0000");
        // Each setter writes a distinct value, so a setter landing on another key shows up as a
        // mismatch below.
        model.setPhotoExposure(2);
        model.setPhotoEffect(3);
        model.setVideoEffect(4);
        model.setUsbMode(1);
        model.setWifiMode(2);
        model.setSurveillanceMode(1);
        model.setTimelapseInterval(7);
        model.setAutoflip(true);
        // The two events and the two camera values are awaited first; the plain asserts after them
        // expect the other writes to have landed by then.
        awaitValue(CameraProperty.Autoflip, true);
        awaitValue(CameraProperty.TimelapseInterval, 7);
        await(() -> Integer.valueOf(1).equals(camera.get("svlmod")) && Integer.valueOf(2).equals(camera.get("wfconf")));
        assertEquals(2, camera.get("picexp"));
        assertEquals(3, camera.get("piccef"));
        assertEquals(4, camera.get("vdocef"));
        assertEquals(1, camera.get("usbset"));
        // None of the calls above sets picres, which must still read 0.
        assertEquals(0, camera.get("picres"));
        // The timelapse key holds a JSON object with the interval inside it.
        assertEquals(7, ((JSONObject) camera.get("vdotlp")).getInt("interval"));
        // Read back: the sensor switch follows the camera's value (on), then is written off.
        model.refreshSettings(ApiEndpoint.GeneralSettings);
        awaitValue(CameraProperty.Sensors, true);
        model.setSensors(false);
        // optBoolean defaults to true, so a missing enable key does not pass as off.
        await(() -> !((JSONObject) camera.get("sensor")).optBoolean("enable", true));
    }

    @Test
    public void shutterAddsAPhoto() {
        login("0000");
        model.setCaptureMode(CaptureMode.Photo);
        // In photo mode one shutter stores one photo: 1 stored and 499 remaining are expected.
        model.triggerShutter();
        awaitValue(CameraProperty.StoredPhotos, 1);
        awaitValue(CameraProperty.RemainingPhotos, 499);
        // Taking a photo must not fire any PowerStatus change.
        assertFalse(events.stream().anyMatch(e -> e.getPropertyName().equals("PowerStatus")));
    }

    @Test
    public void recordingStartsAndStops() {
        login("0000");
        // RecordingOperation and RecordingStatus must both turn true, and after stopping the
        // operation turns false with one stored video.
        model.startRecording();
        awaitValue(CameraProperty.RecordingOperation, true);
        awaitValue(CameraProperty.RecordingStatus, true);
        model.stopRecording();
        awaitValue(CameraProperty.RecordingOperation, false);
        awaitValue(CameraProperty.StoredVideos, 1);
        // Stopping a recording leaves the camera's powsta on.
        assertEquals(true, camera.get("powsta"));
    }

    @Test
    public void powerOffTurnsTheCameraOff() {
        login("0000");
        // Both the model's PowerStatus event and the camera's own powsta must read false.
        model.powerOff();
        awaitValue(CameraProperty.PowerStatus, false);
        assertEquals(false, camera.get("powsta"));
    }

    @Test
    public void liveViewStreamsFromTheCamera() throws Exception {
        login("0000");
        // A viewer asks for the camera's live stream address.
        model.requestStreamingConfig();
        // The camera's stream address is expected as the relative path /live/live.m3u8.
        awaitValue(CameraProperty.StreamingUrl, "/live/live.m3u8");
        model.enableLiveview(true);
        awaitValue(CameraProperty.StreamingReady, true);
        awaitValue(CameraProperty.StreamingStatus, true);
        assertTrue(model.streamingActive);
        // The relative URL is joined to the session's base URL to fetch the playlist, which must
        // start with the HLS tag #EXTM3U.
        try (InputStream in = new URL(model.session.getBaseUrl() + model.streamingUrl).openStream()) {
            assertTrue(new String(in.readAllBytes()).startsWith("#EXTM3U"));
        }
        // Turning live view off must be reported as StreamingStatus false.
        model.enableLiveview(false);
        awaitValue(CameraProperty.StreamingStatus, false);
    }

    @Test
    public void mediaIsListedOpenedPlayedAndDeleted() throws Exception {
        login("0000");
        // One burst and one video are made; StoredVideos is awaited so the video is on the camera
        // before the list is loaded.
        model.setCaptureMode(CaptureMode.PhotoBurst);
        model.triggerShutter();
        model.setCaptureMode(CaptureMode.Video);
        model.startRecording();
        model.stopRecording();
        awaitValue(CameraProperty.StoredVideos, 1);
        model.loadMediaList();
        await(() -> last(CameraProperty.MediaList) != null);
        MediaList list = (MediaList) last(CameraProperty.MediaList);
        // Two entries, the burst counted once: the video is expected at index 0 with type 5, the
        // burst at 1 with type 1.
        assertEquals(2, list.size());
        MediaItem video = list.getItem(0);
        MediaItem burst = list.getItem(1);
        assertEquals(5, video.getType());
        assertEquals(1, burst.getType());

        // Opening the burst by its file name must list its 3 shots, each of type 3, as a
        // MediaFolder event.
        model.openFolder(burst.getFileName());
        await(() -> last(CameraProperty.MediaFolder) != null);
        MediaList folder = (MediaList) last(CameraProperty.MediaFolder);
        assertEquals(3, folder.size());
        assertEquals(3, folder.getItem(0).getType());
        // The thumbnail URL must be fetchable; only its first byte, 0xFF, is checked.
        try (InputStream in = new URL(folder.getItem(0).getThumbnailUrl()).openStream()) {
            assertEquals(0xFF, in.read());
        }

        // Choosing the video as stream source must yield a StreamingUrl ending in .m3u8.
        model.setStreamingSource(video, 1);
        await(() -> last(CameraProperty.StreamingUrl) != null);
        assertTrue(((String) last(CameraProperty.StreamingUrl)).endsWith(".m3u8"));

        // A delete must report the deleted item as MediaOperation, then the stored count drops
        // back to 0.
        model.deleteMedia(video);
        awaitValue(CameraProperty.MediaOperation, video);
        awaitValue(CameraProperty.StoredVideos, 0);
    }

    @Test
    public void clipIsCreatedAndDownloaded() {
        login("0000");
        model.setCaptureMode(CaptureMode.Video);
        model.startRecording();
        model.stopRecording();
        awaitValue(CameraProperty.StoredVideos, 1);
        // A clip of the recorded video is requested with 2 and 7; the completed event carries the
        // name that getMediaFile then downloads.
        model.createClip("Video_0001.mp4", 2, 7);
        await(() -> last(CameraProperty.ClipTrancodingCompleted) != null);
        model.getMediaFile((String) last(CameraProperty.ClipTrancodingCompleted));
        await(() -> last(CameraProperty.MediaDownloadCompleted) != null);
        // The download event names a local file, which must not be empty.
        assertTrue(new File((String) last(CameraProperty.MediaDownloadCompleted)).length() > 0);
    }

    @Test
    public void firmwareIsCheckedDownloadedAndInstalled() {
        login("0000");
        // Each firmware step is awaited before the next: the check finds 1.1.0, the download
        // reaches status 2 at progress 100, the update reports 1, and a fresh CameraInfo read
        // shows the new version.
        model.checkFirmware();
        awaitValue(CameraProperty.FirmwareCheck, 1);
        assertEquals("1.1.0", model.firmwareCheckVersion);
        model.downloadFirmware();
        awaitValue(CameraProperty.FirmwareDownloadStatus, 2);
        assertEquals(100, model.firmwareDownloadProgress);
        model.updateFirmware();
        awaitValue(CameraProperty.FirmwareUpdateStatus, 1);
        model.refreshSettings(ApiEndpoint.CameraInfo);
        awaitValue(CameraProperty.CameraInfoVersion, "1.1.0");
    }

    @Test
    public void photoSelfTimerCountsDownOnceThenFinishes() {
        // No login: the self-timer runs in the model alone, set to 1.
        model.setPhotoTimer(1);
        model.setPolling(true);
        // Starting it again replaces the countdown: no second one keeps firing the shutter.
        model.setPolling(true);
        awaitValue(CameraProperty.PhotoTimerStatus, true);
        await(() -> last(CameraProperty.PhotoTimerFinished) != null);
        // After the finish, 800 ms more are waited out, so a second countdown still running would
        // have time to fire its own PhotoTimerFinished.
        long end = System.currentTimeMillis() + 800;
        await(() -> System.currentTimeMillis() > end);
        // Exactly one finish, and at least one PhotoTimerTime tick before it.
        assertEquals(1, events.stream().filter(e -> e.getPropertyName().equals("PhotoTimerFinished")).count());
        assertTrue(events.stream().anyMatch(e -> e.getPropertyName().equals("PhotoTimerTime")));
    }

    @Test
    public void wrongPinIsRefusedAndGuestPinWhileInUseIsMisdirected() {
        // A wrong PIN is refused with 403.
        assertEquals(403, login("9999").failure);
        assertNotNull(login("0000").success);
        // A second model with its own session tries the PIN 1111 while the first holds the camera,
        // and must be answered 421.
        WifiCameraModel second = new WifiCameraModel(RuntimeEnvironment.getApplication(), V360Application.getModel().getSettings());
        Result r = new Result();
        second.sendCommand("1111", r);
        await(() -> r.failure != 0);
        assertEquals(421, r.failure);
    }

    @Test
    public void expiredTokenIsReportedForReauthentication() {
        login("0000");
        // After logout the next request carries a dead token; the 401 arrives through
        // onTimeChanged.
        model.logout();
        model.requestCameraMode();
        await(() -> errors.contains(401));
    }

    @Test
    public void lostCameraGivesGoneAndConnectionLostAndANewLoginResumes() throws Exception {
        login("0000");
        // Saved so the restarted camera listens where the model still points.
        int port = camera.getPort();
        camera.stop();
        // A request to the stopped camera has to surface as 410 and a CONNECTION_LOST broadcast.
        model.setGuestMode(true);
        await(() -> errors.contains(410));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.obnebex.intent.action.CONNECTION_LOST".equals(i.getAction())));
        // The camera back, a new login (as MainActivity makes on the lost connection) resumes it.
        int lost = sent.size();
        // The broadcast count taken just above lets skip(lost) match only a CONNECTION_RESUME sent
        // after the new login.
        camera = new WifiCameraStandIn(port);
        login("0000");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().skip(lost)
                .anyMatch(i -> "com.obnebex.intent.action.CONNECTION_RESUME".equals(i.getAction())));
    }

    @Test
    public void nonJsonReplyIsNotAcceptable() {
        login("0000");
        model.setCaptureMode(CaptureMode.Photo);
        model.triggerShutter();
        awaitValue(CameraProperty.StoredPhotos, 1);
        // A photo is a file, not a folder: the camera answers with the image bytes.
        model.openFolder("Photo_0001.jpg");
        // Waiting for 404 too ends the wait as soon as the camera refuses the name, so the assert
        // below fails plainly instead of running out the wait.
        await(() -> errors.contains(406) || errors.contains(404));
        assertTrue(errors.contains(406));
    }
}
