/*
 * Robolectric tests of the camera list screen. They cover adding a camera through the add dialog,
 * which probes the typed session and streaming ports before saving; marking a port that never
 * answers; deleting a long-pressed camera only after a confirmation dialog, even when the screen
 * is recreated in between; and per-row lookups when a row view is reused. Probes finish off the
 * main thread, so waitFor polls a condition while draining the main looper. store writes devices
 * to DeviceStore before the activity is built, and the activity lists them when it is set up.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnebex.v360.R;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.dialogs.CameraAddDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.WifiCameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CamListActivityTest {

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds in all, and idles the main looper
     * on each turn so results posted back from background work are delivered. If the condition is
     * still false at the end, the final assertTrue fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so a condition that is already true
        // returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Saves a remote device whose session and streaming ports are both the given port. It must run
     * before the activity is built, because the list is filled from DeviceStore at setup.
     */
    private static void store(String id, String ip, String port) {
        V360Device device = new V360Device(RuntimeEnvironment.getApplication(), id);
        device.setName("Cam " + id);
        device.setIP(ip);
        device.setPort(port);
        device.setStreamingPort(port);
        device.setRemote(true);
        DeviceStore.saveDevice(RuntimeEnvironment.getApplication(), device);
    }

    /** A port on this machine that nothing listens on. */
    private static int closedPort() throws java.io.IOException {
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket
        // before the number is returned, so the port has no listener when the test uses it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void addedCameraIsProbedOnBothPortsThenStoredAndListed() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(0);
        try {
            CamListActivity activity = Robolectric.buildActivity(CamListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvDeviceList);
            assertEquals(0, list.getAdapter().getCount());

            // The add button opens a CameraAddDialog, which is then taken as the latest shown
            // dialog.
            activity.findViewById(R.id.fabAdd).performClick();
            final CameraAddDialog dialog = (CameraAddDialog) ShadowDialog.getLatestDialog();
            // The camera's single port is typed as both the session port and the streaming port,
            // so both probes reach it.
            String port = String.valueOf(camera.getPort());
            ((EditText) dialog.findViewById(R.id.etIP)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.etSessionPort)).setText(port);
            ((EditText) dialog.findViewById(R.id.etStreamingPort)).setText(port);
            dialog.findViewById(R.id.btnOkay).performClick();
            // The OK button is disabled as soon as it is tapped and stays disabled while the probe
            // runs.
            assertFalse(dialog.findViewById(R.id.btnOkay).isEnabled());

            // The dialog closes itself once the probes succeed, which happens off the main thread,
            // hence the polling wait.
            waitFor(() -> !dialog.isShowing());
            assertTrue(dialog.isSaved());
            List<V360Device> stored = DeviceStore.loadDevices(activity);
            assertEquals(1, stored.size());
            // The stored ID is the camera's serial, which the user never typed, so the add flow
            // reads it from the answering camera.
            assertEquals(camera.serial, stored.get(0).getID());
            assertEquals("127.0.0.1", stored.get(0).getIP());
            assertEquals(port, stored.get(0).getPort());
            assertTrue(stored.get(0).isRemote());
            // The existing list shows the new row without the activity being rebuilt.
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            camera.stop();
        }
    }

    /**
     * The session port is closed while the streaming port belongs to the live camera, so only one
     * of the two probes can fail.
     */
    @Test
    public void silentPortIsMarkedAfterFiveSecondsAndNothingIsStored() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(0);
        int closedPort = closedPort();
        try {
            CamListActivity activity = Robolectric.buildActivity(CamListActivity.class).setup().get();
            activity.findViewById(R.id.fabAdd).performClick();
            CameraAddDialog dialog = (CameraAddDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etIP)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.etSessionPort)).setText(String.valueOf(closedPort));
            ((EditText) dialog.findViewById(R.id.etStreamingPort)).setText(String.valueOf(camera.getPort()));
            dialog.findViewById(R.id.btnOkay).performClick();

            // The real sleep gives the background probes time to run. idleFor then advances the
            // looper clock by five seconds so that a timeout posted to the main looper fires.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            EditText session = dialog.findViewById(R.id.etSessionPort);
            // getError returns a CharSequence, so it is turned into a String before being compared
            // with the resource text.
            assertEquals(activity.getString(R.string.dialog_camlist_add_port_error), String.valueOf(session.getError()));
            assertEquals(null, ((EditText) dialog.findViewById(R.id.etStreamingPort)).getError());
            // After the failure the dialog stays open with OK enabled again, so the user can
            // correct the port and retry.
            assertTrue(dialog.isShowing());
            assertTrue(dialog.findViewById(R.id.btnOkay).isEnabled());
            assertEquals(0, DeviceStore.loadDevices(activity).size());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void longPressedCameraIsDeletedOnlyAfterConfirm() {
        store("A1", "127.0.0.1", "1");
        store("B2", "127.0.0.1", "2");
        CamListActivity activity = Robolectric.buildActivity(CamListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvDeviceList);
        assertEquals(2, list.getAdapter().getCount());

        // The listener is called directly with a null view. Position 1 is B2, the second stored
        // camera, and the call starts the action mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(activity.actionMode != null);
        // The delete action removes nothing by itself; it shows the confirmation fragment tagged
        // "fragment_delete_camera".
        activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_delete));
        // Fragment transactions are queued, so they must run before findFragmentByTag can find the
        // dialog.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_delete_camera");
        View dialogView = confirm.getDialog().findViewById(R.id.btnOkay);
        // Both cameras are still stored while the confirmation is open.
        assertEquals(2, DeviceStore.loadDevices(activity).size());

        dialogView.performClick();
        List<V360Device> left = DeviceStore.loadDevices(activity);
        assertEquals(1, left.size());
        assertEquals("A1", left.get(0).getID());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvDeviceList)).getAdapter().getCount());
        // Confirming also finishes the action mode, which clears the field to null.
        assertEquals(null, activity.actionMode);
    }

    @Test
    public void deleteConfirmOpenWhileTheScreenIsRecreatedStillDeletesTheCamera() {
        store("A1", "127.0.0.1", "1");
        store("B2", "127.0.0.1", "2");
        ActivityController<CamListActivity> controller = Robolectric.buildActivity(CamListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lvDeviceList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        controller.get().onActionItemClicked(controller.get().actionMode, new RoboMenuItem(R.id.action_delete));

        // Recreation replaces the activity while the confirmation fragment is open. The fragment
        // manager restores the fragment in the new instance, and its OK must still know which
        // camera to delete.
        controller.recreate();
        CamListActivity activity = controller.get();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_delete_camera");
        confirm.getDialog().findViewById(R.id.btnOkay).performClick();
        List<V360Device> left = DeviceStore.loadDevices(activity);
        assertEquals(1, left.size());
        assertEquals("A1", left.get(0).getID());
    }

    @Test
    public void rowBoundToAnotherCameraShowsOnlyThatCamerasLookup() throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(0);
        int closedPort = closedPort();
        try {
            store("A1", "127.0.0.1", String.valueOf(closedPort));
            store("B2", "127.0.0.1", String.valueOf(camera.getPort()));
            CamListActivity activity = Robolectric.buildActivity(CamListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvDeviceList);
            // A row shows the silent camera, then is reused for the answering one, as on a scroll.
            View row = activity.deviceAdapter.getView(0, null, list);
            activity.deviceAdapter.getView(1, row, list);
            ImageView state = row.findViewById(R.id.ivState);
            // The state icon becomes visible once B2 answers, and its drawable is at level 0.
            waitFor(() -> state.getVisibility() == View.VISIBLE);
            assertEquals(0, state.getDrawable().getLevel());

            // The silent camera's lookup times out after five seconds and leaves the row as it is.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            assertEquals(0, state.getDrawable().getLevel());
        } finally {
            camera.stop();
        }
    }
}
