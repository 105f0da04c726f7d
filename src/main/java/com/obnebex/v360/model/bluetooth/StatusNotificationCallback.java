/*
 * Dispatches camera status notifications to the model. The first byte selects a StatusField,
 * counted from 1, and the remaining bytes become the payload. A switch routes that payload to the
 * matching static handler on BluetoothCameraModel and logs each notification by its short tag.
 * Parse failures and unknown type numbers are logged, and nothing is dispatched for them.
 */
package com.obnebex.v360.model.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.StatusField;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class StatusNotificationCallback extends BluetoothCallback {
  private BluetoothCameraModel model;

  StatusNotificationCallback(BluetoothCameraModel model) {
    this.model = model;
  }
  
  @Override
  public final void onFailure(int errorCode) { super.onFailure(errorCode); }
  
  @Override
  public final void onSuccess(BluetoothGattCharacteristic characteristic) {
    StatusField statusField = null;
    super.onSuccess(characteristic);
    // This placeholder stays only until the real payload is copied out below.
    byte[] payload = new byte[1];
    // The value -1 marks that no status type has been read yet; dispatch requires it to have
    // changed.
    int i = -1;
    try {
      i = FieldRegistry.statusTypeField.readInt(characteristic.getValue());
      // Type numbers are 1-based, so 1 selects the first StatusField constant. A 0 gives index -1,
      // and a number past the last constant overruns the array. Both throw
      // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which the catch
      // handles, leaving statusField null.
      statusField = StatusField.values()[i - 1];
      byte[] value = characteristic.getValue();
      // A reply shorter than two bytes has a type but no payload, so the method returns without
      // dispatching.
      if (value == null || value.length < 2)
        return; 
      // strip the leading status type byte
      payload = new byte[value.length - 1];
      // For example, a 5-byte reply gives a 4-byte payload holding bytes 1 to 4. The cast to
      // Buffer makes position bind to Buffer.position rather than the ByteBuffer override added in
      // Java 9, so the call also links on older runtimes.
      ByteBuffer byteBuffer = ByteBuffer.wrap(characteristic.getValue());
      ((Buffer) byteBuffer).position(1);
      byteBuffer.get(payload);
    } catch (ByteParseException | BufferOverflowException | IndexOutOfBoundsException | BufferUnderflowException e) {
      BluetoothCameraModel.logger.warn("Could not parse bt message " + characteristic + ": " + e.getMessage());
      BluetoothCameraModel.logger.error(e);
    } 
    if (statusField != null && i != -1)
      switch (statusField) {
        case SwitchMode:
          BluetoothCameraModel.logger.info("Received SWTMOD notification from server");
          BluetoothCameraModel.handleSwitchMode(this.model, payload);
          break;
        case PowerStatus:
          BluetoothCameraModel.logger.info("Received POWSTA notification from server");
          BluetoothCameraModel.handlePowerStatus(this.model, payload);
          break;
        case RecordStatus:
          BluetoothCameraModel.logger.info("Received RECSTA notification from server");
          BluetoothCameraModel.handleRecordStatus(this.model, payload);
          break;
        case BatteryLevel:
          BluetoothCameraModel.logger.info("Received BATLEV notification from server");
          BluetoothCameraModel.handleBatteryLevel(this.model, payload);
          break;
        case PowerSource:
          BluetoothCameraModel.logger.info("Received POWSRC notification from server");
          BluetoothCameraModel.handlePowerSource(this.model, payload);
          break;
        case StaLevel:
          BluetoothCameraModel.logger.info("Received STALEV notification from server");
          this.model.parseWifiLevel(payload);
          break;
        // Memory usage notifications are only logged; their payload is not used.
        case MemoryUsage:
          BluetoothCameraModel.logger.info("Received MEMUSAGE notification from server");
          break;
        case HDMIstatus:
          BluetoothCameraModel.logger.info("Received HDMIST notification from server");
          BluetoothCameraModel.handleHdmiStatus(this.model, payload);
          break;
        case GuestMode:
          BluetoothCameraModel.logger.info("Received COMMOD notification from server");
          BluetoothCameraModel.handleGuestMode(this.model, payload);
          break;
        case MemPic:
          BluetoothCameraModel.logger.info("Received MEMPIC notification from server");
          BluetoothCameraModel.handleMemPic(this.model, payload);
          break;
        case MemVid:
          BluetoothCameraModel.logger.info("Received MEMVID notification from server");
          BluetoothCameraModel.handleMemVid(this.model, payload);
          break;
        case SDCard:
          BluetoothCameraModel.logger.info("Received SDSTAT notification from server");
          BluetoothCameraModel.handleSdCard(this.model, payload);
          break;
        case TempLevel:
          BluetoothCameraModel.logger.info("Received CATEMP notification from server");
          BluetoothCameraModel.handleTempLevel(this.model, payload);
          break;
        // This payload goes to the same handler that MediaStorageInfoReadCallback uses for its
        // whole reply.
        case MediaStorageInfo:
          BluetoothCameraModel.logger.info("Received CONTIF notification from server");
          BluetoothCameraModel.handleMediaStorageInfo(this.model, payload);
          break;
        // StatusField constants without a case here are dropped silently.
        default:
          break;
      }  
  }
}
