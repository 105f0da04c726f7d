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

/**
 * Drives the camera's daughter board over one GATT connection. A single WifiCallback receives the
 * connect and disconnect events.
 */
public final class BluetoothDaughterBoard implements ConnectionListener {
    static final LogManager log = LogManager.getLogger("BluetoothDaughterBoard");
    private WifiCallback callback;
    private final GattConnection connection;

    public BluetoothDaughterBoard(Context paramContext, BluetoothDevice paramBluetoothDevice) {
        this.connection = GattConnection.create(paramContext, paramBluetoothDevice);
    }

    public final void sendMessage(String paramString, final WifiCallback paramWifiCallback) {
        // An empty message reports login failure code 13 and nothing is written.
        if (paramString.equals("")) {
            paramWifiCallback.onFailure("login", 13);
            return;
        }
        // Turns the board's notified status field into a result: 1 is success, 0 is failure code
        // 13, and 2 is failure code 12. Any other status reports nothing.
        BluetoothCallback localBluetoothCallback = new BluetoothCallback() {
            @Override
            public final void onFailure(int paramInt) {
                paramWifiCallback.onFailure(BleUuids.firmwareGroupCUuidC.toString(), paramInt);
            }

            @Override
            public final void onSuccess(BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
                try {
                    switch (FieldRegistry.statusField.readInt(paramBluetoothGattCharacteristic.getValue())) {
                        case 0:
                            paramWifiCallback.onFailure("login", 13);
                            return;
                        case 1:
                            paramWifiCallback.onSuccess(null);
                            return;
                        case 2:
                            paramWifiCallback.onFailure("login", 12);
                            return;
                    }
                } catch (ByteParseException localByteParseException) {
                    log.warn("Could not parse bt message " + BleUuids.firmwareGroupCUuidC.toString() + ": " + localByteParseException.getMessage());
                    log.error(localByteParseException);
                    // An unreadable status is reported as failure code 10.
                    paramWifiCallback.onFailure("login", 10);
                }
            }
        };
        UUID localUUID1 = BleUuids.firmwareGroupCUuidC;
        UUID groupUuid = BleUuids.getGroup(localUUID1);
        // Notifications on characteristic C are enabled before the write to B, so the board's
        // reply is not missed.
        this.connection.enableNotifications(groupUuid, localUUID1, localBluetoothCallback);
        try {
            ByteField localByteField = FieldRegistry.commandField;
            // The buffer is the fixed command field length, so the message is written into that
            // many bytes.
            byte[] byteArray = new byte[localByteField.getLength()];
            localByteField.writeString(byteArray, paramString);

            // The write goes to the same service as the notification characteristic
            localUUID1 = BleUuids.firmwareGroupCUuidB;
            connection.writeCharacteristic(groupUuid, localUUID1, byteArray, new BluetoothCallback() {
                @Override
                public void onFailure(int error) {
                    // A failed write is reported under B's UUID and never under C's. This lets the
                    // caller tell a write failure from a reply failure.
                    super.onFailure(error);
                    paramWifiCallback.onFailure(BleUuids.firmwareGroupCUuidB.toString(), error);
                }

                @Override
                public void onSuccess(BluetoothGattCharacteristic paramCharacteristic) {
                    // A successful write reports nothing here; the outcome arrives through the
                    // notification callback on C.
                    super.onSuccess(paramCharacteristic);
                }

            });
        } catch (ByteParseException e) {
            log.warn("Could not parse bt message " + localUUID1 + ": " + e.getMessage());
            log.error(e);
            // A message that cannot be encoded is reported as failure code 10, the same code as an
            // unreadable reply.
            paramWifiCallback.onFailure(BleUuids.firmwareGroupCUuidB.toString(), 10);
        }
    }

    public final void attachCallback(WifiCallback paramWifiCallback) {
        // The callback is stored before connecting, so the first connection event reaches it.
        this.callback = paramWifiCallback;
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
        ButtonType localButtonType = ButtonType.PowerButton;
        ToggleState localToggleState = ToggleState.On;
        // A plain callback, so the write result is ignored. Only encoding errors are logged.
        BluetoothCallback localBluetoothCallback = new BluetoothCallback();
        UUID localUUID = BleUuids.firmwareGroupCUuidA;
        UUID groupUuid = BleUuids.getGroup(localUUID);
        ByteField localByteField1 = FieldRegistry.buttonField;
        ByteField localByteField2 = FieldRegistry.toggleField;
        try {
            // The payload holds both fields: the button type and then the toggle state.
            byte[] arrayOfByte2 = new byte[ByteField.totalLength(localByteField1, localByteField2)];
            localByteField1.writeInt(arrayOfByte2, localButtonType.getValue());
            localByteField2.writeInt(arrayOfByte2, localToggleState.getValue());
            this.connection.writeCharacteristic(groupUuid, localUUID, arrayOfByte2, localBluetoothCallback);
        } catch (ByteParseException localByteParseException) {
            log.warn("Could not set PWRBUT: " + localByteParseException.getMessage());
            log.error(localByteParseException);
        }
    }

    public final void setCallback(WifiCallback paramWifiCallback) {
        this.callback = paramWifiCallback;
    }
}
