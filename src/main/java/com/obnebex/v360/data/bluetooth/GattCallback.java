/*
 * Receives Android GATT events for one GattConnection and turns them into updates of that
 * connection's shared state: the connected and reconnect flags, the recovery counter, the service
 * map and the per-UUID pending callbacks. Characteristic results are passed through reverseBytes
 * and delivered on the connection's handler. Read, write and descriptor completions wake the
 * command queue so its worker can go on. Connection changes start service discovery, report link
 * loss to the listener, or hand off to recovery.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

/**
 * Simplifies the very callback heavy API provided by Android and UUID-specific callbacks
 * for specific commands.
 */
final class GattCallback extends BluetoothGattCallback {
    final GattConnection gattManager;

    GattCallback(GattConnection gattManager) {
        this.gattManager = gattManager;
    }

    /**
     * Handle characteristic feedback if a callback exists.
     *
     * @param remove         if true, remove the callback from the pending callback set
     */
    private void handleCharacteristic(final BluetoothGattCharacteristic characteristic,
                                      final int status,
                                      final boolean remove) {
        // Computed here because run executes later on the handler thread and needs the status
        // captured as a final value.
        final boolean success = status == BluetoothGatt.GATT_SUCCESS;
        // Callbacks are keyed by characteristic UUID; with none registered the event is dropped
        // and reverseBytes is not called.
        final BluetoothCallback callback = gattManager.pendingCallbacks.get(characteristic.getUuid());
        if (callback != null) {
            // The value goes through reverseBytes before the copy below is taken, so the callback
            // sees the value after that call.
            gattManager.reverseBytes(characteristic.getValue());

            gattManager.handler.post(new CharacteristicCopy(gattManager, characteristic) {
                @Override
                public void run() {
                    final BluetoothGattCharacteristic characteristic = getCopy();
                    if (success) {
                        callback.onSuccess(characteristic);
                    } else {
                        callback.onFailure(status);
                    }
                    // Removal happens after the callback runs, making read and write callbacks
                    // one-shot, while notifications pass false and keep theirs for later changes.
                    if (remove) {
                        gattManager.pendingCallbacks.remove(characteristic.getUuid());
                    }
                }
            });
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        GattConnection.logger.verbose("Characteristic changed: " + characteristic.getUuid());
        // Notifications are always treated as successful and leave the command queue asleep,
        // unlike read and write completions.
        handleCharacteristic(characteristic, BluetoothGatt.GATT_SUCCESS, false);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattConnection.logger.verbose("Characteristic read: " + characteristic.getUuid());
        } else {
            GattError.values();
            GattConnection.logger.warn("Error reading characteristic: " + characteristic.getUuid()
                    + " : " + GattError.fromCode(status).getMessage());
        }
        // The result is posted before the worker is woken, so this callback is queued on the
        // handler ahead of anything the next command triggers.
        handleCharacteristic(characteristic, status, true);
        gattManager.commandQueue.wakeWorker();
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattConnection.logger.verbose("Characteristic wrote: " + characteristic.getUuid());
        } else {
            GattConnection.logger.warn("Error writing characteristic: " + characteristic.getUuid
                    () + " : " + GattError.fromCode(status).getMessage());
        }
        handleCharacteristic(characteristic, status, true);
        gattManager.commandQueue.wakeWorker();
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt,
                                              int status,
                                              int newState) {

        // On a fresh link the recovery counter returns to 0 and reconnecting is re-enabled;
        // service discovery is posted to the handler rather than called from this callback thread.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            gattManager.connected.set(true);
            gattManager.recoveryAttempts = 0;
            gattManager.shouldReconnect.set(true);
            gattManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    gatt.discoverServices();
                }
            });
            GattConnection.logger.verbose("Connection established with " + gattManager.device
                    .getAddress());
        } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile
                .STATE_DISCONNECTED) {
            gattManager.connected.set(false);
            gattManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattManager.listener != null) {
                        gattManager.listener.onLinkLost();
                    }
                }
            });
            GattConnection.logger.warn("Connection dropped");
        } else if (status == 133) {
            gattManager.shouldReconnect.set(true);
            gattManager.tryRecover();
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            gattManager.disconnect();
            gattManager.connected.set(false);
            GattConnection.logger.warn("Connection dropped because of error");
            gattManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gattManager.listener != null) {
                        gattManager.listener.onLinkLost();
                    }
                }
            });
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                       int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattConnection.logger.verbose("Descriptor read: " + descriptor.getUuid());
        } else {
            GattConnection.logger.warn("Error reading descriptor: " + descriptor.getUuid() + " : " +
                    "" + GattError.fromCode(status).getMessage());
        }

        gattManager.commandQueue.wakeWorker();
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                        int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            GattConnection.logger.verbose("Descriptor wrote: " + descriptor.getUuid());
        } else {
            GattConnection.logger.warn("Error writing descriptor: " + descriptor.getUuid() + " : " +
                    "" + GattError.fromCode(status).getMessage());
        }

        gattManager.commandQueue.wakeWorker();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Services are stored by UUID, so a second discovery overwrites entries with the same UUID
        // and keeps the others.
        for (final BluetoothGattService service : gatt.getServices()) {
            gattManager.services.put(service.getUuid(), service);
        }

        // commandQueue is a Thread; it is woken only if it is in WAITING, as after waiting for
        // discovery to finish.
        if (gattManager.commandQueue.getState() == Thread.State.WAITING) {
            gattManager.commandQueue.wakeWorker();
        }

        if (gattManager.listener != null) {
            gattManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    gattManager.listener.onLinkReady();
                }
            });
        }
    }
}
