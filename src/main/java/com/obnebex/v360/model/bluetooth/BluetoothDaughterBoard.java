/*
 * Drives one Bluetooth LE board through a GattConnection created for the given device.
 * attachCallback stores a WifiCallback and connects with this object as the listener. After that,
 * link changes reach that callback as Boolean true or false. sendMessage subscribes to a reply
 * characteristic and writes the encoded text to a second characteristic in the same service. It
 * then turns the status number in the reply into success or a login failure code. sendPowerButton
 * writes a fixed button-and-toggle payload to a third characteristic and reports nothing back.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.bluetooth.ConnectionListener;
import com.obnebex.v360.data.bluetooth.GattConnection;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.ButtonType;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.ToggleState;
import com.obnebex.v360.data.listeners.WifiCallback;

import java.util.UUID;

public final class BluetoothDaughterBoard implements ConnectionListener {
    static final LogManager log = LogManager.getLogger("BluetoothDaughterBoard");
    /**
     * Receives link events. It is null until attachCallback or setCallback sets it, and while it
     * is null those events are dropped.
     */
    private WifiCallback callback;
    private final GattConnection connection;

    public BluetoothDaughterBoard(Context context, BluetoothDevice device) {
        this.connection = GattConnection.create(context, device);
    }

    public final void sendMessage(String message, final WifiCallback resultCallback) {
        // An empty message reports login failure code 13 and nothing is written.
        if (message.equals("")) {
            resultCallback.onFailure("login", 13);
            return;
        }
        // Handles the reply: status 0 gives login failure 13, 1 gives success with a null value, 2
        // gives login failure 12, and any other status produces no callback at all. A reply that
        // cannot be parsed gives login failure 10.
        BluetoothCallback replyCallback = new BluetoothCallback() {
            @Override
            public final void onFailure(int errorCode) {
                // Failure to subscribe is reported under the reply characteristic's UUID, not
                // under the "login" key used for status results.
                resultCallback.onFailure(BleUuids.firmwareGroupCUuidC.toString(), errorCode);
            }

            @Override
            public final void onSuccess(BluetoothGattCharacteristic characteristic) {
                try {
                    switch (FieldRegistry.statusField.readInt(characteristic.getValue())) {
                        case 0:
                            resultCallback.onFailure("login", 13);
                            return;
                        case 1:
                            resultCallback.onSuccess(null);
                            return;
                        case 2:
                            resultCallback.onFailure("login", 12);
                            return;
                    }
                } catch (ByteParseException e) {
                    log.warn("Could not parse bt message " + BleUuids.firmwareGroupCUuidC.toString() + ": " + e.getMessage());
                    log.error(e);
                    resultCallback.onFailure("login", 10);
                }
            }
        };
        UUID characteristicUuid = BleUuids.firmwareGroupCUuidC;
        UUID groupUuid = BleUuids.getGroup(characteristicUuid);
        // Notifications are enabled before the write, so the reply handler is in place by the time
        // the board answers the command.
        this.connection.enableNotifications(groupUuid, characteristicUuid, replyCallback);
        try {
            ByteField commandField = FieldRegistry.commandField;
            // The buffer is exactly the command field's length. An encoding error from writeString
            // raises ByteParseException, which is reported below as code 10 under the write
            // characteristic's UUID.
            byte[] byteArray = new byte[commandField.getLength()];
            commandField.writeString(byteArray, message);

            // The write goes to the same service as the notification characteristic
            characteristicUuid = BleUuids.firmwareGroupCUuidB;
            connection.writeCharacteristic(groupUuid, characteristicUuid, byteArray, new BluetoothCallback() {
                @Override
                public void onFailure(int error) {
                    super.onFailure(error);
                    resultCallback.onFailure(BleUuids.firmwareGroupCUuidB.toString(), error);
                }

                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    // Write success is not forwarded; the caller's result comes only from the
                    // status notification.
                    super.onSuccess(characteristic);
                }

            });
        } catch (ByteParseException e) {
            log.warn("Could not parse bt message " + characteristicUuid + ": " + e.getMessage());
            log.error(e);
            resultCallback.onFailure(BleUuids.firmwareGroupCUuidB.toString(), 10);
        }
    }

    /**
     * Sets the listener and opens the link, whereas setCallback below only swaps the listener
     * without connecting.
     */
    public final void attachCallback(WifiCallback callback) {
        this.callback = callback;
        this.connection.connect(this);
    }

    public final void disconnect() {
        this.connection.disconnect();
    }

    @Override
    public final void onLinkReady() {
        // The Boolean means "link ready": true here, false when the link is lost.
        if (this.callback != null)
            this.callback.onSuccess(Boolean.valueOf(true));
    }

    @Override
    public final void onLinkLost() {
        if (this.callback != null)
            this.callback.onSuccess(Boolean.valueOf(false));
    }

    public final void sendPowerButton() {
        // A plain callback, so the outcome of this write reaches no caller; only a
        // ByteParseException gets logged.
        BluetoothCallback writeCallback = new BluetoothCallback();
        UUID characteristicUuid = BleUuids.firmwareGroupCUuidA;
        UUID groupUuid = BleUuids.getGroup(characteristicUuid);
        ByteField buttonField = FieldRegistry.buttonField;
        ByteField toggleField = FieldRegistry.toggleField;
        try {
            // One buffer is sized for both fields together, so the button value and the On toggle
            // value go out in a single write.
            byte[] payload = new byte[ByteField.totalLength(buttonField, toggleField)];
            buttonField.writeInt(payload, ButtonType.PowerButton.getValue());
            toggleField.writeInt(payload, ToggleState.On.getValue());
            this.connection.writeCharacteristic(groupUuid, characteristicUuid, payload, writeCallback);
        } catch (ByteParseException e) {
            log.warn("Could not set PWRBUT: " + e.getMessage());
            log.error(e);
        }
    }

    public final void setCallback(WifiCallback callback) {
        this.callback = callback;
    }
}
