/*
 * Drives PinActivity under Robolectric and checks its PIN entry, its error text and its
 * navigation. Each test builds the activity with launch, then reads views by id, the shadow's
 * result code and the intents it starts. The stored PIN lives in the settings of
 * V360Application.getModel(). The second test seeds that PIN before launch, and the first reads it
 * back after the click.
 */
package com.obnebex.v360.activities.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    /**
     * Runs the full setup lifecycle (create, start, resume) on an explicit intent.
     */
    private static PinActivity launch(boolean wrongPinExtra) {
        Intent intent = new Intent(V360Application.getAppContext(), PinActivity.class);
        if (wrongPinExtra) {
            // The extra is put only when asked for, so otherwise the activity finds it absent
            // rather than false.
            intent.putExtra("wrong-pin", true);
        }
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    @Test
    public void enteredPinIsStoredAndReturnedAsOk() {
        // With the extra set, the field starts with no error and the connect button stays disabled
        // until text is typed.
        PinActivity pin = launch(true);
        EditText input = pin.findViewById(R.id.etOwnerPin);
        ImageButton connect = pin.findViewById(R.id.btnConnectOwner);
        assertNull(input.getError());
        assertFalse(connect.isEnabled());

        // Any non-empty text enables the button; the click stores the PIN and finishes with
        // RESULT_OK.
        input.setText("4711");
        assertTrue(connect.isEnabled());
        connect.performClick();

        assertEquals("4711", V360Application.getModel().getSettings().getPin());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void storedPinWithoutTheExtraShowsTheWrongPinErrorAndEmptySendIsRefused() {
        // With a PIN already stored and no extra, the field error is the wrong-PIN title and info
        // text joined by one space.
        V360Application.getModel().getSettings().setPin("1234");
        PinActivity pin = launch(false);
        EditText input = pin.findViewById(R.id.etOwnerPin);
        assertEquals(pin.getString(R.string.title_wrongpin) + " " + pin.getString(R.string.wrongpin_text_info),
                input.getError().toString());

        // Sending an empty field replaces that error with the empty-PIN message, keeps the
        // activity open and leaves the stored "1234" unchanged.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(pin.getString(R.string.setting_validate_emptyerror), input.getError().toString());
        assertFalse(pin.isFinishing());
        assertEquals("1234", V360Application.getModel().getSettings().getPin());
    }

    @Test
    public void backReturnsToTheCameraSearchWithoutResultAndHelpOpensThePinHelp() {
        PinActivity pin = launch(true);
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(pin).clickMenuItem(R.id.action_help));
        assertEquals(PinHelpActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        // Back starts BluetoothActivity and finishes with RESULT_CANCELED. The flag test masks
        // FLAG_ACTIVITY_CLEAR_TOP because other flags may also be set.
        pin.onBackPressed();
        Intent back = shadowOf(pin).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(BluetoothActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
    }
}
