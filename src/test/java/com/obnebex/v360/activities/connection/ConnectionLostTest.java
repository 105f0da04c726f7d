package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnebex.v360.V360Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class ConnectionLostTest {

    /** A screen of the remote that reacts to a lost connection, as Main, Settings and Viewer do. */
    public static class RemoteScreen extends AbstractConnectionAwareActivity {
    }

    @Test
    public void lostBroadcastOpensTheLostScreenWhichScansAndClosesWhenTheConnectionResumes() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemoteScreen> remote = Robolectric.buildActivity(RemoteScreen.class).setup();

        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_LOST"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lostIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectionLostActivity.class.getName(), lostIntent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, lostIntent.getFlags());

        ConnectionLostActivity lost = Robolectric.buildActivity(ConnectionLostActivity.class, lostIntent).setup().get();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        assertEquals(1, shadowOf(manager.getAdapter()).getLeScanCallbacks().size());

        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_RESUME"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFinishing());

        remote.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.obnebex.intent.action.CONNECTION_LOST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
