/*
 * Drives MainActivity's browse tab under Robolectric against a WifiCameraStandIn that the setup
 * fills with one photo, one burst and one video, then checks the list, its filters, deletion, the
 * viewer screens and a photo download. The setup connects through LiveTestSupport and records
 * every PropertyChangeEvent from the WiFi model in events. It then waits on those events, so the
 * camera's counts are settled before the activity is built. Tests find rows by media type with
 * positionOf and open them with open, which taps a row, captures the viewer intent and pauses the
 * main screen; each viewer activity is then built separately from that intent. Teardown stops
 * polling, drains the main looper and waits for the connection-lost broadcast so nothing from this
 * test leaks into the next.
 */
package com.obnebex.v360.fragments.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.activities.mediabrowser.FolderActivity;
import com.obnebex.v360.activities.mediabrowser.PhotoActivity;
import com.obnebex.v360.activities.mediabrowser.VideoActivity;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.fragments.timer.LiveTestSupport;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.wifi.WifiCameraModel;
import com.obnebex.v360.views.video.MediaView;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.LibVLC;

import standin.camera.WifiCameraStandIn;

/**
 * The media browser tab of MainActivity against the camera stand-in holding a photo, a burst of
 * three and a video: listing, filtering, deleting, opening each kind and downloading a photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class MediaBrowserFragmentTest {

    private WifiCameraStandIn camera;
    private WifiCameraModel model;
    /**
     * A copy-on-write list, so received and the tests can iterate it while the model's listener
     * appends to it.
     */
    private final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private MediaBrowserFragment browser;

    /**
     * Runs the main looper until the condition holds, failing with "timed out" after 20 s.
     */
    private static void await(BooleanSupplier done) {
        LiveTestSupport.waitFor(20000, done);
    }

    /**
     * True if any recorded event has this property's name and a new value equal to value; value
     * must not be null, and the match uses equals, so an Integer 4 matches StoredPhotos 4 but a
     * Long 4 would not.
     */
    private boolean received(CameraProperty property, Object value) {
        for (PropertyChangeEvent e : events) {
            if (e.getPropertyName().equals(property.name()) && value.equals(e.getNewValue())) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void openBrowser() throws Exception {
        // The port the camera really listens on is read back with getPort inside connect.
        camera = new WifiCameraStandIn(0);
        LiveTestSupport.connect(camera);
        model = V360Application.getModel().getWifiConnection();
        // The listener must be in place before the captures below, or their count events would be
        // missed by received.
        model.addListener(new CountdownListener() {
            @Override public void propertyChange(PropertyChangeEvent e) { events.add(e); }
            @Override public void onTimeChanged(int status) { }
            @Override public void onFinished() { }
        });
        // One photo plus a burst of three gives the StoredPhotos value of 4 awaited below.
        model.setCaptureMode(CaptureMode.Photo);
        model.triggerShutter();
        model.setCaptureMode(CaptureMode.PhotoBurst);
        model.triggerShutter();
        model.setCaptureMode(CaptureMode.Video);
        model.startRecording();
        // Waiting for RecordingStatus true before the sleep makes the two seconds count from when
        // recording really runs, which sets the video's length.
        await(() -> received(CameraProperty.RecordingStatus, true));
        Thread.sleep(2000);
        model.stopRecording();
        // Both counts must arrive before the activity is built, so its first listing already holds
        // all three items.
        await(() -> received(CameraProperty.StoredPhotos, 4) && received(CameraProperty.StoredVideos, 1));

        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ArrayList<View> tabs = new ArrayList<>();
        // Collects views under the tab bar whose text is "Browse"; get(0) throws if there is none.
        main.findViewById(R.id.tabs).findViewsWithText(tabs, "Browse", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        // Assigns browser as a side effect and waits for 3 rows: the photo, the burst as a single
        // item, and the video.
        await(() -> (browser = findBrowser()) != null && browser.adapter.getCount() == 3);
    }

    /**
     * Only a resumed MediaBrowserFragment counts, so one that is added but not yet resumed is
     * skipped until a later looper turn.
     */
    private MediaBrowserFragment findBrowser() {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MediaBrowserFragment && f.isResumed()) {
                return (MediaBrowserFragment) f;
            }
        }
        return null;
    }

    @After
    public void stop() throws Exception {
        model.stopPolling();
        // Lets the requests still on their way finish before the camera goes away.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        camera.stop();
        // The socket's close comes to the main thread from another thread: it is handled here,
        // not in the next test, whose application is a new one.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.obnebex.intent.action.CONNECTION_LOST".equals(i.getAction())));
        // Shuts down the ImageLoader singleton so the next test's application can initialise it
        // again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Returns the first position whose item has this type and throws AssertionError otherwise, so
     * calling it also asserts that the type is listed.
     */
    private int positionOf(int type) {
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            if (((MediaItem) browser.adapter.getItem(i)).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no item of type " + type);
    }

    /**
     * Taps the item and returns the viewer intent started for it (skipping other screens); the
     * main screen then pauses, as it does when the viewer covers it.
     */
    private Intent open(int type) {
        // An earlier open call leaves the main screen paused, so a second call in the same test
        // resumes it before tapping.
        if (!browser.isResumed()) {
            mainController.resume();
        }
        browser.listView.getWrappedList().performItemClick(null, positionOf(type), 0);
        final Intent[] viewer = new Intent[1];
        // Drains every started intent and keeps the last one whose class lies in a mediabrowser
        // package; the one-element array lets the lambda store it.
        await(() -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().contains(".mediabrowser.")) {
                    viewer[0] = i;
                }
            }
            return viewer[0] != null;
        });
        // Pausing the main screen here mirrors the viewer covering it; the next open call resumes
        // it.
        mainController.pause();
        return viewer[0];
    }

    @Test
    public void listShowsTheCameraMediaUnderTodaysHeader() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            names.add(((MediaItem) browser.adapter.getItem(i)).getFileName());
            // Every row must share the first row's header id, so all three items fall under one
            // date header.
            assertEquals(browser.adapter.getHeaderId(0), browser.adapter.getHeaderId(i));
        }
        assertTrue(names.containsAll(Arrays.asList("Photo_0001.jpg", "Photo_Burst_0002", "Video_0003.mp4")));
        TextView header = (TextView) browser.adapter.getHeaderView(0, null, browser.listView);
        // The header shows today's date in the device's short date format.
        assertEquals(DateFormat.getDateFormat(main).format(new java.util.Date()), header.getText().toString());
        View row = browser.adapter.getView(positionOf(5), null, browser.listView);
        // The video row's info text must equal the duration worked out from the file the camera
        // serves.
        assertEquals(videoLength(), ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());
    }

    @Test
    public void filtersLeaveOnlyTheirKind() {
        browser.getView().findViewById(R.id.action_filter_videos).performClick();
        assertEquals(1, browser.adapter.getCount());
        // Type 5 is the only type the video filter keeps.
        assertEquals(5, ((MediaItem) browser.adapter.getItem(0)).getType());

        browser.getView().findViewById(R.id.action_filter_photos).performClick();
        assertEquals(2, browser.adapter.getCount());
        // The photo filter keeps two rows, one of type 1 and one of type 3; positionOf throws if
        // either is missing.
        positionOf(1);
        positionOf(3);

        browser.getView().findViewById(R.id.action_filter_all).performClick();
        assertEquals(3, browser.adapter.getCount());
    }

    @Test
    public void deleteRemovesTheCheckedItemFromTheCamera() {
        // Checking a row is what starts the action mode asserted next.
        browser.listView.setItemChecked(positionOf(5), true);
        assertNotNull(browser.actionMode);
        browser.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Runs the pending transaction so the confirm dialog can be found by its tag.
        main.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_delete_media");
        dialog.getView().findViewById(R.id.btnOkay).performClick();

        // StoredVideos going from 1 to 0 shows that the camera itself deleted the file.
        await(() -> received(CameraProperty.StoredVideos, 0));
        // Advances the paused main looper 300 ms so delayed list updates run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(2, browser.adapter.getCount());
        browser.onRefresh();
        events.clear();
        // Waits for at least one event after the refresh, so the listing that still has 2 rows and
        // no .mp4 comes from a fresh reply by the camera.
        await(() -> !events.isEmpty() && browser.adapter.getCount() == 2);
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            assertFalse(((MediaItem) browser.adapter.getItem(i)).getFileName().endsWith(".mp4"));
        }
    }

    @Test
    public void photoFolderAndVideoOpenInTheirViewers() {
        // Type 3 opens PhotoActivity, type 1 FolderActivity and type 5 VideoActivity.
        Intent photo = open(3);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        Activity photoScreen = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        assertTrue(((TextView) photoScreen.findViewById(R.id.txtTitle)).getText().toString().endsWith("Photo_0001.jpg"));

        Intent folder = open(1);
        assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
        Activity folderScreen = Robolectric.buildActivity(FolderActivity.class, folder).setup().get();
        // The folder viewer starts on the first of the burst's three photos, and next moves to
        // "2/3".
        assertEquals("1/3", ((TextView) folderScreen.findViewById(R.id.txtNumber)).getText().toString());
        folderScreen.findViewById(R.id.btnNext).performClick();
        assertEquals("2/3", ((TextView) folderScreen.findViewById(R.id.txtNumber)).getText().toString());

        Intent video = open(5);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
    }

    @Test
    public void folderDeleteConfirmOpenWhileTheViewerIsRecreatedDeletesTheShownPhoto() {
        // Builds the folder viewer from the intent for the burst, then asks it to delete.
        ActivityController<FolderActivity> folder = Robolectric.buildActivity(FolderActivity.class, open(1)).setup();
        folder.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));

        // Recreating the activity while the confirm dialog is open checks that the restored dialog
        // still deletes.
        folder.recreate();
        folder.get().getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) folder.get().getFragmentManager().findFragmentByTag("fragment_delete_media");
        // The dialog's own view is reached through getDialog here, after the recreation.
        dialog.getDialog().findViewById(R.id.btnOkay).performClick();
        // 4 photos minus the one shown gives 3.
        await(() -> received(CameraProperty.StoredPhotos, 3));
    }

    @Test
    public void videoPlaysTheCameraStreamPausesAndPlaysOn() throws Exception {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, open(5)).setup().get();
        // The viewer shows the same duration that videoLength computes from the served file.
        assertEquals(videoLength(), ((TextView) screen.findViewById(R.id.txtDuration)).getText().toString());

        LiveTestSupport.createSurface((MediaView) screen.findViewById(R.id.flLiveView));
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.btnPlayback);
        // Checking the toggle requests playback; it is disabled until the camera answers.
        toggle.setChecked(true);
        // The camera's answer streams the video, and its StreamingStatus gives the toggle back.
        await(() -> screen.getViewFragment().getState() == 5 && toggle.isEnabled());
        // Reads the fragment's private libVlc field to inspect the player directly.
        LibVLC player = ReflectionHelpers.getField(screen.getViewFragment(), "libVlc");
        assertTrue(player.getMrl().startsWith(V360Application.getModel().getSettings().getBaseUrl()));
        // The player streams the video as an m3u8 under the camera's base URL rather than the mp4
        // file.
        assertTrue(player.getMrl().endsWith("/Video_0003.m3u8"));
        assertTrue(player.isPlaying());
        TextView position = (TextView) screen.findViewById(R.id.txtProgress);
        // The position text reaching "0:01" shows that playback really advances.
        await(() -> "0:01".equals(position.getText().toString()));

        toggle.setChecked(false);
        await(() -> toggle.isEnabled() && !player.isPlaying());
        toggle.setChecked(true);
        await(() -> toggle.isEnabled() && player.isPlaying());
        // After the pause the same stream plays on instead of being cued again.
        assertTrue(player.getMrl().endsWith("/Video_0003.m3u8"));
        // At the video's length the player rewinds to its start.
        await(() -> !toggle.isChecked() && "0:00".equals(position.getText().toString()));
    }

    /** The length of the recorded video, as the camera serves it. */
    private static String videoLength() throws Exception {
        // Downloads the mp4 from the camera's media path; videoMillis reads its length in ms, and
        // integer division by 1000 truncates it, so 2400 ms becomes 2 seconds before formatting.
        String url = V360Application.getModel().getSettings().getBaseUrl() + "/media/Video_0003.mp4";
        try (InputStream in = new URL(url).openStream()) {
            return TimeFormatter.formatSeconds((int) (WifiCameraStandIn.videoMillis(in.readAllBytes()) / 1000));
        }
    }

    @Test
    public void downloadCopiesThePhotoToThePhone() throws Exception {
        Intent photo = open(3);
        PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        String url = ((MediaItem) photo.getSerializableExtra("media-item")).getThumbnailUrl();
        // Waits until ImageLoader's disk cache holds the thumbnail URL before tapping download.
        await(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null);

        screen.findViewById(R.id.action_download).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "V360/V360 Photos/Photo_0001.jpg");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification marks the download as finished; the saved file must then match the
        // camera's JPEG byte for byte.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(Arrays.equals(WifiCameraStandIn.jpeg(), Files.readAllBytes(saved.toPath())));
    }
}
