/*
 * Shows each dialog on a newly set-up EulaActivity and drives it through its views. The positive
 * button's enabled state is checked as the input changes, and the shared listener records which
 * button fired and on which dialog. BluetoothPasswordDialog enables OK once four characters are
 * typed. WifiApDialog enables Save from the password length while security is set, and with an
 * empty password once security index 0 hides the fields.
 */
package com.obnebex.v360.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnebex.v360.R;
import com.obnebex.v360.activities.connection.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDialogsTest {

    /**
     * The listener fills both lists together, so index 0 of each belongs to the same click.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final List<DialogInterface> clicked = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
            clicked.add(dialog);
        }
    };

    private static Activity host() {
        return Robolectric.buildActivity(EulaActivity.class).setup().get();
    }

    @Test
    public void bluetoothPasswordNeedsFourCharactersAndKeepsTheDeviceAddress() {
        BluetoothPasswordDialog dialog = new BluetoothPasswordDialog(host(), listener);
        // A device address goes into setPassword, and getPassword returns it unchanged at the end
        // while the field keeps the typed digits.
        dialog.setPassword("aa:bb:cc:dd:ee:ff");
        dialog.show();
        EditText password = dialog.findViewById(R.id.password);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled while the field is empty.
        assertFalse(ok.isEnabled());

        password.setText("123");
        assertFalse(ok.isEnabled());
        password.setText("1234");
        assertTrue(ok.isEnabled());

        // The show_password click switches the field to visible-password text input.
        dialog.findViewById(R.id.show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

        ok.performClick();
        // The button's listener call is queued on the main looper, and idling runs it before the
        // checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertSame(dialog, clicked.get(0));
        assertEquals("aa:bb:cc:dd:ee:ff", dialog.getPassword());
        assertEquals("1234", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void accessPointSaveFollowsSecurityAndPasswordLength() {
        WifiApDialog dialog = new WifiApDialog(host(), listener);
        // Security index 1 with "short", fewer than eight characters, so Save starts disabled and
        // the fields are shown.
        dialog.configure("V360-AP", "short", 1, 0);
        dialog.show();
        View save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fields).getVisibility());

        ((EditText) dialog.findViewById(R.id.password)).setText("12345678");
        assertTrue(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.password)).setText("");
        ((Spinner) dialog.findViewById(R.id.security)).setSelection(0);
        // The spinner's selection callback is posted. Idling applies it, which hides the fields
        // and enables Save even though the password is now empty.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.fields).getVisibility());

        // The 5 GHz radio sets band index 1, and the SSID passed to configure is kept.
        dialog.findViewById(R.id.rdBtn50GHz).performClick();
        assertEquals(1, dialog.getBandIndex());
        assertEquals("V360-AP", dialog.getSsid());
        save.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
    }
}
