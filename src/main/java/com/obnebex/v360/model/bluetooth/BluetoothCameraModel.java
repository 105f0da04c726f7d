/*
 * Controls a camera over a Bluetooth LE link. Each public request packs its arguments into a byte
 * message laid out by ByteField descriptors, then reads or writes one characteristic on the shared
 * GattConnection, with the service group taken from BleUuids.getGroup. Replies arrive later in
 * callback objects, which reach the private parsers through the package-level static entry points
 * at the end of the class. The parsers compare the decoded value with the stored model field and
 * fire property changes. Link state lives in AtomicBooleans: connecting and connected steer the
 * link events, and three one-shot flags stop repeated requests from going out twice.
 */
package com.obnebex.v360.model.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.bluetooth.BluetoothCallback;
import com.obnebex.v360.data.bluetooth.ConnectionListener;
import com.obnebex.v360.data.bluetooth.GattConnection;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.ButtonType;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.ByteParseException;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.FirmwareAction;
import com.obnebex.v360.data.listeners.StatusField;
import com.obnebex.v360.data.listeners.OnOffPattern;
import com.obnebex.v360.data.listeners.ToggleState;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera model that drives the camera over a single GATT connection. Each read, write and
 * notification is answered by one of the *ReadCallback, *WriteCallback or *NotificationCallback
 * classes in this package, which parse the reply and fire the property changes; setters fire only
 * once the write is acknowledged. Operations that need a Wi-Fi link either throw
 * UnsupportedOperationException or only log a warning.
 */
public final class BluetoothCameraModel extends CameraModel implements ConnectionListener {
    /**
     * Static and package-visible, so one logger serves every instance; its level is set once when
     * the class loads.
     */
    static final LogManager logger = LogManager.getLogger("BluetoothCameraModel");
    /**
     * Hears the outcome of a connect or disconnect while one is pending. It may be null, and both
     * link events check for that before reporting to it.
     */
    private WifiCallback listener;
    /**
     * Used only to send the connection resume and connection lost broadcasts from the link events.
     */
    final Context context;
    /**
     * The single GATT link that carries every read, write and notification subscription of this
     * model; it is created in the constructor and never replaced.
     */
    final GattConnection connection;
    /**
     * Set by a successful login (LoginStatusNotificationCallback) or a resumed link; isConnected
     * needs both this flag and the link itself.
     */
    final AtomicBoolean connected;
    /**
     * Set by registerListener and disconnect, and cleared by the next link event. While it is set,
     * a link event goes to the listener and no broadcast is sent.
     */
    private final AtomicBoolean connecting;
    /**
     * One-shot guard for the request write in requestWifiList. Because of getAndSet(true), only
     * the first caller sends the write while the flag stays set.
     */
    final AtomicBoolean mediaListRequested;
    /**
     * The same kind of one-shot guard for requestBaseStatus, so its subscription and all-codes
     * request go out at most once while the flag is set.
     */
    final AtomicBoolean baseStatusRequested;
    /**
     * Guard for requestMediaStorageInfo, which limits the storage read to one while the flag is
     * set.
     */
    final AtomicBoolean storageRequested;
    /**
     * The station Wi-Fi last joined; WifiModeWriteCallback shows it as the Wi-Fi SSID when the mode
     * is station.
     */
    String staticWifiSsid;

    static {
        logger.setLevel(2);
    }

    /**
     * Creates the link but does not connect; registerListener starts the connection. All flags
     * start false, so isConnected reports false until a login or a resumed link sets connected.
     */
    public BluetoothCameraModel(final Context context, BluetoothDevice device) {
        this.context = context;
        this.connection = GattConnection.create(context, device);
        this.connected = new AtomicBoolean();
        this.connecting = new AtomicBoolean();
        this.mediaListRequested = new AtomicBoolean();
        this.baseStatusRequested = new AtomicBoolean();
        this.storageRequested = new AtomicBoolean();
        // Added in the constructor, so it is attached before any request on this model can produce
        // a property change.
        this.addListener(new PropertyLogger(this, (byte) 0));
    }

    /**
     * Subscribes to a single status code by writing it into a buffer the length of the
     * notification-code field, sent on the request characteristic. It serves the per-field
     * fallback in requestBaseStatus and the requestStatus entry point. If the code cannot be
     * encoded, the failure is logged and nothing is sent.
     */
    private void requestNotification(StatusField type) {
        UUID topicUuid = BleUuids.notificationRequest;
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            int code = type.getValue();
            byte[] data = new byte[FieldRegistry.notificationCode.getLength()];
            FieldRegistry.notificationCode.writeInt(data, code);
            logger.debug("Requesting notification for code:" + code);
            // The bare BluetoothCallback means the outcome of this write fires no property change.
            connection.writeCharacteristic(uuid, topicUuid, data, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.warn("Could not set notification for : " + type.getValue() + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Decodes a firmware check notification, in which error, check status, version, size and
     * description are read from the same payload through different fields. Each value is fired and
     * stored in turn. An exception partway through therefore leaves the earlier values applied and
     * skips the rest.
     */
    private void parseFirmwareCheck(byte[] value) {
        try {
            int error = CameraProperty.FirmwareError.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
            firmwareError = error;
            int check = CameraProperty.FirmwareCheck.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareCheck, firmwareStatus, check);
            firmwareStatus = check;
            String version = CameraProperty.FirmwareCheckVersion.getTarget().readString(value);
            // An empty version, or the literal text "null", keeps the previous version; the fields
            // after it are still read.
            if (!TextUtils.isEmpty(version) && !"null".equals(version)) {
                firePropertyChange(CameraProperty.FirmwareCheckVersion, firmwareCheckVersion, version);
                firmwareCheckVersion = version;
            }
            // The field is read as an int and widened to long to match firmwareSize.
            long size = CameraProperty.FirmwareCheckSize.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareCheckSize, firmwareSize, size);
            firmwareSize = size;
            String description = CameraProperty.FirmwareCheckDescr.getTarget().readString(value);
            firePropertyChange(CameraProperty.FirmwareCheckDescr, firmwareDescription, description);
            firmwareDescription = description;
        } catch (ByteParseException | NumberFormatException e) {
            logger.error(e);
        }
    }

    /**
     * Decodes a firmware download notification and shows it both in the model and in a system
     * notification. Error, progress and status are read first. The status then picks the
     * notification text and progress bar. The notification is posted under notificationRequestCode
     * on every payload, so each update replaces the one before it.
     */
    private void parseFirmwareDownload(byte[] value) {
        try {
            NotificationManager notificationManager = getNotificationManager();
            Notification.Builder builder = buildFirmwareNotification();
            int error = CameraProperty.FirmwareError.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
            firmwareError = error;
            int progress = CameraProperty.FirmwareDownloadProgress.getTarget().readInt(value);
            int status = CameraProperty.FirmwareDownloadStatus.getTarget().readInt(value);
            // Only status 1 shows a determinate bar: with progress 42 the bar stands at 42 of 100
            // and the info text reads "42%". Statuses 0, 2, 3 and 4 clear the bar, and 3 and 4
            // both show the failed text. Any other status leaves the text as
            // buildFirmwareNotification set it.
            switch (status) {
                case 0:
                    builder.setContentText(V360Application.getAppContext()
                            .getString(R.string.firmware_download_preparing));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 1:
                    builder.setContentText(V360Application.getAppContext()
                            .getString(R.string.firmware_download_downloading));
                    builder.setProgress(100, progress, false);
                    builder.setContentInfo(progress + "%");
                    break;
                case 2:
                    builder.setContentText(V360Application.getAppContext()
                            .getString(R.string.firmware_download_complete));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 3:
                    builder.setContentText(V360Application.getAppContext()
                            .getString(R.string.firmware_download_failed));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 4:
                    builder.setContentText(V360Application.getAppContext()
                            .getString(R.string.firmware_download_failed));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                default:
                    break;
            }
            // Status and progress are fired only after the builder is set up. If a read failed
            // earlier, nothing after the failed read is applied and no notification is posted.
            firePropertyChange(CameraProperty.FirmwareDownloadStatus, firmwareDownloadStatus, status);
            firmwareDownloadStatus = status;
            firePropertyChange(CameraProperty.FirmwareDownloadProgress, firmwareDownloadProgress, progress);
            firmwareDownloadProgress = progress;
            notificationManager.notify(notificationRequestCode, builder.build());
        } catch (ByteParseException | NumberFormatException e) {
            logger.error(e);
        }
    }

    /**
     * Decodes the update part of a firmware notification: the error, then the update status.
     * requestFirmwareStatus calls it on the same payload right after parseFirmwareDownload, so the
     * error property is fired twice for one notification.
     */
    private void parseFirmwareUpdate(byte[] value) {
        try {
            int error = CameraProperty.FirmwareError.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
            firmwareError = error;
            int status = CameraProperty.FirmwareUpdateStatus.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareUpdateStatus, firmwareUpdateStatus, status);
            firmwareUpdateStatus = status;
        } catch (ByteParseException | NumberFormatException e) {
            logger.error(e);
        }
    }

    /**
     * Each section is cut out and parsed in its own try. A missing or bad section is logged and
     * skipped without stopping the rest. The section bytes go to the same parsers that handle the
     * status notification (StatusNotificationCallback).
     */
    private void parseBaseStatus(byte[] value) {
        try {
            // The sections are parsed in a fixed order, and each readSlice cuts its bytes from the
            // full payload. Each section parser catches its own ByteParseException, so these outer
            // catches only see failures of readSlice itself.
            parsePowerStatus(FieldRegistry.powerStatusSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse POWSTA: " + e.getMessage());
        }
        try {
            parseRecordingStatus(FieldRegistry.recordingStatusSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse RECSTA: " + e.getMessage());
        }
        try {
            parseBatteryLevel(FieldRegistry.batteryLevelSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse BATLEV: " + e.getMessage());
        }
        try {
            parsePowerSource(FieldRegistry.powerSourceSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse POWSRC: " + e.getMessage());
        }
        try {
            parseWifiLevel(FieldRegistry.wifiLevelSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse STALEV: " + e.getMessage());
        }
        try {
            parseHdmiStatus(FieldRegistry.hdmiStatusSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse HDMISTA: " + e.getMessage());
        }
        try {
            parseRemainingPhotos(FieldRegistry.remainingPhotosSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse MEMPIC: " + e.getMessage());
        }
        try {
            parseRemainingTime(FieldRegistry.remainingTimeSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse MEMVID: " + e.getMessage());
        }
        try {
            parseSdStatus(FieldRegistry.sdStatusSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse SDSTAT: " + e.getMessage());
        }
        try {
            parseTemperature(FieldRegistry.temperatureSection.readSlice(value));
        } catch (ByteParseException e) {
            logger.warn("Could not parse CATEMP: " + e.getMessage());
        }
    }

    /**
     * Maps the raw mode number to a CaptureMode by its value. A number that matches no mode leaves
     * currentMode unchanged and fires nothing.
     */
    private void parseCameraMode(byte[] value) {
        try {
            int modeValue = CameraProperty.CameraMode.getTarget().readInt(value);
            CaptureMode[] modes = CaptureMode.values();
            CaptureMode newMode = null;
            // A linear search over CaptureMode.values(); the first mode whose getValue equals the
            // raw number is taken.
            for (int i = 0; i < modes.length; i++) {
                if (modeValue == modes[i].getValue()) {
                    newMode = modes[i];
                    break;
                }
            }
            // Firing only for a mode that was found and differs from the current one keeps
            // repeated notifications of the current mode silent.
            if (newMode != currentMode && newMode != null) {
                firePropertyChange(CameraProperty.CameraMode, currentMode, newMode);
                currentMode = newMode;
            }
            // powerOn follows currentMode, not the raw number, so after an unknown number it is
            // recomputed from the mode already held. For example, a payload carrying PhotoBurst's
            // value sets powerOn true, and any later known mode other than PhotoBurst sets it
            // false.
            if (currentMode == CaptureMode.PhotoBurst) {
                powerOn = true;
            } else {
                powerOn = false;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse CAMMOD: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Handles the reply to the firmware status read. The version it reads is stored in
     * firmwareCheckVersion and fired as FirmwareCheckVersion, the same field and property that
     * parseFirmwareCheck fills.
     */
    private void parseFirmwareStatus(byte[] value) {
        try {
            try {
                String version = CameraProperty.FirmwareVersion.getTarget().readString(value);
                if (!TextUtils.isEmpty(version) && !"null".equals(version)) {
                    firePropertyChange(CameraProperty.FirmwareCheckVersion, firmwareCheckVersion, version);
                    firmwareCheckVersion = version;
                }
            } catch (Exception e) {
                // a missing version does not stop the status update
            }
            int status = CameraProperty.FirmwareStatus.getTarget().readInt(value);
            firePropertyChange(CameraProperty.FirmwareStatus, firmwareStatus, status);
            firmwareStatus = status;
            // Any status other than 2 removes the firmware progress notification. With status 2
            // the notification stays as parseFirmwareDownload last posted it.
            if (firmwareStatus != 2) {
                getNotificationManager().cancel(notificationRequestCode);
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt command " + ApiEndpoint.FirmwareStatus.name() + ": " + e.getMessage());
        }
    }

    /**
     * Both counts are read before either one is fired, so if the video field fails to parse, the
     * photo count is left untouched as well. Each count fires only when it differs from the stored
     * one.
     */
    private void parseStoredMedia(byte[] value) {
        ByteField fieldPhotos = CameraProperty.StoredPhotos.getTarget();
        ByteField fieldVideos = CameraProperty.StoredVideos.getTarget();
        try {
            int photos = fieldPhotos.readInt(value);
            int videos = fieldVideos.readInt(value);
            if (photos != storedPhotos) {
                firePropertyChange(CameraProperty.StoredPhotos, storedPhotos, photos);
                storedPhotos = photos;
            }
            if (videos != storedVideos) {
                firePropertyChange(CameraProperty.StoredVideos, storedVideos, videos);
                storedVideos = videos;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse CONTIF: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Reads the mode number that setSurveillanceEnabled uses to choose between motion and audio
     * detection. It is fired on every reply, whether or not it changed.
     */
    private void parseSurveillanceMode(byte[] value) {
        try {
            int mode = CameraProperty.SurveillanceMode.getTarget().readInt(value);
            firePropertyChange(CameraProperty.SurveillanceMode, surveillanceMode, mode);
            surveillanceMode = mode;
        } catch (ByteParseException e) {
            logger.warn("Could not parse GUESTMODE: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Guest mode is read as a boolean; the change fires on every parse and the stored flag is then
     * overwritten.
     */
    private void parseGuestMode(byte[] value) {
        try {
            boolean mode = CameraProperty.GuestMode.getTarget().readBoolean(value);
            firePropertyChange(CameraProperty.GuestMode, guestMode, mode);
            guestMode = mode;
        } catch (ByteParseException e) {
            logger.warn("Could not parse GUESTMODE: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Logs in with the PIN: command type 0 and the PIN text. The reply status is turned by
     * LoginStatusNotificationCallback into success (and connected) or error 11 (wrong PIN), 12
     * (blocked) or 10. Notifications are enabled before the write so the reply cannot arrive
     * unobserved.
     */
    @Override
    public final void sendCommand(String command, final WifiCallback callback) {
        UUID topicUuid = BleUuids.commandResponse;
        UUID uuid = BleUuids.getGroup(topicUuid);
        // Each call registers a fresh LoginStatusNotificationCallback that holds the caller's
        // callback, so the reply is reported to whoever sent this command.
        connection.enableNotifications(uuid, topicUuid, new LoginStatusNotificationCallback(this, callback));
        try {
            ByteField typeField = FieldRegistry.commandType;
            ByteField queryField = FieldRegistry.commandText;
            // The message is the command type followed by the text, sized by totalLength over both
            // fields. logout builds the same layout with type 1 and text "0".
            byte[] message = new byte[ByteField.totalLength(typeField, queryField)];
            typeField.writeInt(message, 0);
            queryField.writeString(message, command);
            topicUuid = BleUuids.command;
            uuid = BleUuids.getGroup(topicUuid);
            // Only onFailure is overridden. A successful write tells the caller nothing, because
            // the result comes through the response notification.
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback() {
                @Override
                public void onFailure(int status) {
                    callback.onFailure(BleUuids.command.toString(), status);
                }
            });
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
            // An encoding failure is reported to the caller at once with status 10, because no
            // write was sent and so no reply can arrive.
            callback.onFailure(BleUuids.command.toString(), 10);
        }
    }

    /**
     * Writes a remote device's address and numeric password to the password endpoint. The address
     * is packed by writeHexString, split on ":", and the password is sent as its decimal text, so
     * 1234 goes out as the string "1234". Nothing is fired afterwards, and encoding failures are
     * only logged.
     */
    @Override
    public final void setBluetoothPassword(String address, int password) {
        UUID topicUuid = ApiEndpoint.BluetoothPassword.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldAddress = CameraProperty.BluetoothDeviceAddress.getTarget();
        ByteField fieldPassword = CameraProperty.BluetoothDevicePassword.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldAddress, fieldPassword)];
        try {
            fieldAddress.writeHexString(message, address, ":");
            fieldPassword.writeString(message, String.valueOf(password));
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.error(e);
        }
    }

    /**
     * Subscribes to firmware notifications with a parser for check replies, then sends the check
     * action. The subscription is made first so that the camera's answer has a handler when it
     * arrives.
     */
    @Override
    public final void checkFirmware() {
        UUID responseUuid = BleUuids.firmwareNotification;
        UUID uuid = BleUuids.getGroup(responseUuid);
        connection.enableNotifications(uuid, responseUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                parseFirmwareCheck(characteristic.getValue());
            }
        });
        sendFirmwareAction(FirmwareAction.Check);
    }

    /**
     * Confirms a remote device with action 1 or rejects it with action 0, keyed by its address.
     * The message uses the same address-and-action layout as connecting and pairing.
     */
    @Override
    public final void confirmBluetoothDevice(RemoteBluetoothDevice device, boolean confirm) {
        UUID topicUuid = ApiEndpoint.BluetoothConfirm.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldAddress = CameraProperty.BluetoothDeviceAddress.getTarget();
        ByteField fieldAction = CameraProperty.BluetoothDeviceAction.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldAddress, fieldAction)];
        try {
            fieldAddress.writeHexString(message, device.getAddress(), ":");
            fieldAction.writeInt(message, confirm ? 1 : 0);
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.error(e);
        }
    }

    /**
     * Sends the user's answer to a disassociate check as 1 or 0 in a single field, with a bare
     * callback, so no change fires when it is acknowledged.
     */
    @Override
    public final void confirmDisassociateRemote(boolean confirm) {
        UUID topicUuid = ApiEndpoint.DissassociateRemoteConfirm.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField fieldConfirm = CameraProperty.DisassociateRemoteDeviceConfirm.getTarget();
            byte[] message = new byte[fieldConfirm.getLength()];
            fieldConfirm.writeInt(message, confirm ? 1 : 0);
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The listener hears the outcome of this connect. onLinkReady reports true and onLinkLost
     * reports false while connecting is set.
     */
    public final void registerListener(WifiCallback listener) {
        this.listener = listener;
        // The flag must be set before connect, because a link event can arrive during or right
        // after that call and reaches the listener only while connecting is true.
        connecting.set(true);
        connection.connect(this);
    }

    /**
     * Writes the address-and-action pair, with 1 to connect and 0 to disconnect the remote device.
     * The bare callback means the write itself fires no property change.
     */
    @Override
    public final void connectBluetoothDevice(RemoteBluetoothDevice device, boolean connect) {
        UUID topicUuid = ApiEndpoint.BluetoothConnect.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldAddress = CameraProperty.BluetoothDeviceAddress.getTarget();
        ByteField fieldAction = CameraProperty.BluetoothDeviceAction.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldAddress, fieldAction)];
        try {
            fieldAddress.writeHexString(message, device.getAddress(), ":");
            fieldAction.writeInt(message, connect ? 1 : 0);
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.error(e);
        }
    }

    @Override
    public final void createClip(String file, int start, int end) {
        throw new UnsupportedOperationException("method createClip not supported in bluetooth");
    }

    @Override
    public final void deleteMedia(MediaItem item) {
        throw new UnsupportedOperationException("method deleteMediaItem not supported in bluetooth");
    }

    /**
     * Setting connecting before the disconnect routes the resulting onLinkLost to the listener
     * instead of treating it as a lost link. Pending operations are dropped first so nothing
     * queued runs against a closing link.
     */
    public final void disconnect() {
        connecting.set(true);
        connection.cancelPending();
        connection.disconnect();
    }

    @Override
    public final AsyncTask<String, Integer, Boolean> getMediaFile(String file) {
        throw new UnsupportedOperationException("method getMediaFile not supported in bluetooth");
    }

    /**
     * Download progress is parsed only if requestFirmwareStatus has subscribed to the firmware
     * notification, because its handler is the only caller of parseFirmwareDownload.
     */
    @Override
    public final void downloadFirmware() {
        buildFirmwareNotification();
        sendFirmwareAction(FirmwareAction.Download);
    }

    /**
     * Writes the flag and passes the requested value to AutoflipWriteCallback, which fires the
     * change once the camera acknowledges. If encoding fails, nothing is sent and nothing fires.
     */
    @Override
    public final void setAutoflip(final boolean enable) {
        UUID topicUuid = ApiEndpoint.Autoflip.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField field = CameraProperty.Autoflip.getTarget();
            byte[] message = new byte[field.getLength()];
            field.writeBoolean(message, enable);
            connection.writeCharacteristic(uuid, topicUuid, message, new AutoflipWriteCallback(this, enable));
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Same pattern for guest mode. Later notifications reach parseGuestMode through
     * handleGuestMode and keep the stored flag in step with the camera.
     */
    @Override
    public final void setGuestMode(final boolean enable) {
        UUID topicUuid = ApiEndpoint.GuestMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField field = CameraProperty.GuestMode.getTarget();
            byte[] message = new byte[field.getLength()];
            field.writeBoolean(message, enable);
            connection.writeCharacteristic(uuid, topicUuid, message, new GuestModeWriteCallback(this, enable));
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Two independent writes: the sensor pattern and then the GPS flag, both following enable.
     * Only the sensor write fires a property change (SensorsWriteCallback). A failure in the first
     * block does not stop the GPS write.
     */
    @Override
    public final void setSensors(final boolean enable) {
        UUID topicUuid = ApiEndpoint.SensorSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField field = CameraProperty.Sensors.getTarget();
            byte[] message = new byte[field.getLength()];
            // The sensor field takes a raw on or off byte pattern rather than a boolean, and
            // writeRaw copies the pattern in unchanged.
            if (!enable) {
                field.writeRaw(message, OnOffPattern.Off.getBytes());
            } else {
                field.writeRaw(message, OnOffPattern.On.getBytes());
            }
            connection.writeCharacteristic(uuid, topicUuid, message, new SensorsWriteCallback(this, enable));
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
        // The GPS flag is written with a bare callback, so its acknowledgment fires nothing.
        UUID gpsTopicUuid = ApiEndpoint.CameraGPS.getUuid();
        UUID gpsUuid = BleUuids.getGroup(gpsTopicUuid);
        try {
            ByteField field = CameraProperty.CameraGPS.getTarget();
            byte[] message = new byte[field.getLength()];
            field.writeBoolean(message, enable);
            connection.writeCharacteristic(gpsUuid, gpsTopicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + gpsTopicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Live view needs the Wi-Fi link. Unlike the throwing methods, this call only logs a warning
     * and returns, so callers are not interrupted.
     */
    @Override
    public final void enableLiveview(boolean enable) {
        logger.warn("method enableLiveview not supported in bluetooth");
    }

    /**
     * Switches detection on or off according to surveillanceMode: mode 1 drives motion detection
     * and mode 0 drives audio detection. Enabling first turns the other detector off and then the
     * chosen one on. Both are rewritten with their stored level, mode, length and interval, so
     * only the trigger changes. Disabling turns off only the chosen detector, and any other mode
     * value does nothing. For example, with mode 0 and enable true, motion is written off and
     * audio on.
     */
    @Override
    public final void setSurveillanceEnabled(boolean enable) {
        if (enable) {
            if (surveillanceMode == 1) {
                setAudioDetection(false, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
                setMotionDetection(true, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
            } else if (surveillanceMode == 0) {
                setMotionDetection(false, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
                setAudioDetection(true, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
            }
        } else if (surveillanceMode == 1) {
            setMotionDetection(false, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
        } else if (surveillanceMode == 0) {
            setAudioDetection(false, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
        }
    }

    /**
     * The reply is parsed by AudioDetectionReadCallback; this method only queues the read.
     */
    @Override
    public final void requestAudioDetection() {
        UUID topicUuid = ApiEndpoint.AudioDetectionSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new AudioDetectionReadCallback(this));
    }

    @Override
    public final void requestBaseStatus() {
        // getAndSet checks and claims the flag in one atomic step, so two concurrent calls cannot
        // both subscribe and send the request.
        if (!baseStatusRequested.getAndSet(true)) {
            UUID topicUuid = ApiEndpoint.BaseStatus.getUuid();
            UUID uuid = BleUuids.getGroup(topicUuid);
            // The subscription is made before the request write so that the status the camera
            // pushes in response has a handler.
            connection.enableNotifications(uuid, topicUuid, new BaseStatusNotificationCallback(this));
            UUID requestUuid = BleUuids.notificationRequest;
            uuid = BleUuids.getGroup(requestUuid);
            byte[] data = new byte[FieldRegistry.notificationCode.getLength()];
            try {
                // 0xFF asks the camera for all notifications at once
                FieldRegistry.notificationCode.writeInt(data, 0xFF);
                connection.writeCharacteristic(uuid, requestUuid, data, new BluetoothCallback() {
                    // If the all-codes request fails, each StatusField value is requested on its
                    // own, one write per value.
                    @Override
                    public void onFailure(int status) {
                        for (StatusField type : StatusField.values()) {
                            requestNotification(type);
                        }
                    }
                });
            } catch (ByteParseException e) {
                logger.error(e);
                logger.error(e);
            }
        }
    }

    @Override
    public final void requestCameraInfo() {
        UUID topicUuid = ApiEndpoint.CameraInfo.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new CameraInfoReadCallback(this));
    }

    /**
     * Called directly and also from requestGeneralSettings; the reply goes to
     * CameraModeReadCallback.
     */
    @Override
    public final void requestCameraMode() {
        UUID topicUuid = ApiEndpoint.CameraMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new CameraModeReadCallback(this));
    }

    /**
     * Subscribes to firmware notifications and then reads the current firmware status. Each
     * notification runs through both the download and the update parser, because one payload
     * carries fields for both. The read reply goes to parseFirmwareStatus.
     */
    @Override
    public final void requestFirmwareStatus() {
        UUID responseTopicUuid = BleUuids.firmwareNotification;
        UUID uuid = BleUuids.getGroup(responseTopicUuid);
        connection.enableNotifications(uuid, responseTopicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                parseFirmwareDownload(characteristic.getValue());
                parseFirmwareUpdate(characteristic.getValue());
            }
        });
        UUID topicUuid = ApiEndpoint.FirmwareStatus.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                parseFirmwareStatus(characteristic.getValue());
            }
        });
    }

    /**
     * Reads name, mode, guest mode, time, sensors, autoflip and USB mode; each reply has its own
     * parser.
     */
    @Override
    public final void requestGeneralSettings() {
        // Seven independent reads are queued one after another, and each reply fires only its own
        // properties. requestCameraMode is reused for the mode read.
        UUID topicUuid = ApiEndpoint.CameraName.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new CameraNameReadCallback(this));
        requestCameraMode();
        topicUuid = ApiEndpoint.GuestMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new GuestModeReadCallback(this));
        topicUuid = ApiEndpoint.CameraTime.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new CameraTimeReadCallback(this));
        topicUuid = ApiEndpoint.SensorSettings.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new SensorsReadCallback(this));
        topicUuid = ApiEndpoint.Autoflip.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new AutoflipReadCallback(this));
        topicUuid = ApiEndpoint.USBMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new UsbModeReadCallback(this));
    }

    @Override
    public final void requestStreamingConfig() {
        logger.warn("method getOrEnableLiveview not supported in bluetooth");
    }

    @Override
    public final void openFolder(String file) {
        throw new UnsupportedOperationException("method getMediaInformation not supported in bluetooth");
    }

    /**
     * Only the first call made while the flag is clear issues the read.
     */
    @Override
    public final void requestMediaStorageInfo() {
        if (!storageRequested.getAndSet(true)) {
            UUID topicUuid = ApiEndpoint.MediaStorageInfo.getUuid();
            UUID uuid = BleUuids.getGroup(topicUuid);
            connection.readCharacteristic(uuid, topicUuid, new MediaStorageInfoReadCallback(this));
        }
    }

    @Override
    public final void requestMotionDetection() {
        UUID topicUuid = ApiEndpoint.MotionDetectionSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new MotionDetectionReadCallback(this));
    }

    /**
     * Six reads, one per photo setting. The burst and timelapse replies go to the rate and
     * interval callbacks.
     */
    @Override
    public final void requestPhotoSettings() {
        UUID topicUuid = ApiEndpoint.PhotoResolution.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoResolutionReadCallback(this));
        topicUuid = ApiEndpoint.PhotoWhiteBalance.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoWhiteBalanceReadCallback(this));
        topicUuid = ApiEndpoint.PhotoExposure.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoExposureReadCallback(this));
        topicUuid = ApiEndpoint.PhotoBurstMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoBurstRateReadCallback(this));
        topicUuid = ApiEndpoint.PhotoEffect.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoEffectReadCallback(this));
        topicUuid = ApiEndpoint.PhotoTimelapseMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new PhotoTimelapseIntervalReadCallback(this));
    }

    /**
     * Scans for station Wi-Fi networks. Notifications are enabled on every call; each network comes
     * in one list notification (WifiListNotificationCallback) or update
     * (WifiUpdateNotificationCallback). The request goes out once per mediaListRequested, and
     * wifiNetworks is cleared just before it so the list is rebuilt from the camera's reply rather
     * than appended to.
     */
    @Override
    public final void requestWifiList() {
        UUID responseTopicG = BleUuids.mediaListNotification;
        UUID uuid = BleUuids.getGroup(responseTopicG);
        connection.enableNotifications(uuid, responseTopicG, new WifiListNotificationCallback(this));
        UUID responseTopicH = BleUuids.mediaListStatusNotification;
        uuid = BleUuids.getGroup(responseTopicH);
        connection.enableNotifications(uuid, responseTopicH, new WifiUpdateNotificationCallback(this));
        if (!mediaListRequested.getAndSet(true)) {
            // A repeated call while the flag is set leaves wifiNetworks as it is and only renews
            // the two subscriptions.
            wifiNetworks.clear();
            UUID topicJ = BleUuids.mediaListRequest;
            uuid = BleUuids.getGroup(topicJ);
            // The request write carries an empty payload.
            connection.writeCharacteristic(uuid, topicJ, new byte[0], new WifiListRequestCallback(this));
        }
    }

    @Override
    public final void loadMediaList() {
        throw new UnsupportedOperationException("method getStoredMedia not supported in bluetooth");
    }

    /**
     * The reply is parsed inline by parseSurveillanceMode rather than by a separate callback
     * class.
     */
    @Override
    public final void requestSurveillance() {
        UUID topicUuid = ApiEndpoint.Surveillance.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                parseSurveillanceMode(characteristic.getValue());
            }
        });
    }

    /**
     * Four reads cover the video settings; the timelapse read goes to the interval callback.
     */
    @Override
    public final void requestVideoSettings() {
        UUID topicUuid = ApiEndpoint.VideoResolution.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new VideoResolutionReadCallback(this));
        topicUuid = ApiEndpoint.VideoWhiteBalance.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new VideoWhiteBalanceReadCallback(this));
        topicUuid = ApiEndpoint.VideoEffect.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new VideoEffectReadCallback(this));
        topicUuid = ApiEndpoint.VideoTimelapseMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new VideoTimelapseIntervalReadCallback(this));
    }

    @Override
    public final void requestWifiInfo() {
        UUID topicUuid = ApiEndpoint.WifiInfo.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new WifiInfoReadCallback(this));
    }

    /**
     * Runs the first round of requests. It sets the camera clock, subscribes to status
     * notifications, and reads the Wi-Fi info, mode, list and access point settings. It then
     * requests base status, general settings, camera info and storage. It always returns true;
     * failures appear only as log lines or as property changes that never fire.
     */
    @Override
    public final boolean initialize() {
        final long systemTimeMillis = Calendar.getInstance().getTimeInMillis();
        // getOffset gives the zone's total offset at that instant, daylight saving included; a
        // zone two hours ahead yields 7200000 ms. Both values come from the same instant, so the
        // clock and the offset agree.
        int offset = TimeZone.getDefault().getOffset(systemTimeMillis);
        UUID topicUuid = ApiEndpoint.CameraTime.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        byte[] message = new byte[ByteField.totalLength(CameraProperty.CameraTime.getTarget(), CameraProperty.CameraTimeOffset.getTarget())];
        try {
            CameraProperty.CameraTime.getTarget().writeLong(message, systemTimeMillis);
            CameraProperty.CameraTimeOffset.getTarget().writeInt(message, offset);
            // CameraTimeWriteCallback is given the exact time that was sent.
            connection.writeCharacteristic(uuid, topicUuid, message, new CameraTimeWriteCallback(this, systemTimeMillis));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
        UUID observableUuid = BleUuids.statusNotification;
        uuid = BleUuids.getGroup(observableUuid);
        connection.enableNotifications(uuid, observableUuid, new StatusNotificationCallback(this));
        requestWifiInfo();
        topicUuid = ApiEndpoint.WifiMode.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new WifiModeReadCallback(this));
        requestWifiList();
        topicUuid = ApiEndpoint.WifiAccessPointSettings.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.readCharacteristic(uuid, topicUuid, new AccessPointSettingsReadCallback(this));
        requestBaseStatus();
        requestGeneralSettings();
        requestCameraInfo();
        requestMediaStorageInfo();
        return true;
    }

    @Override
    public final void updateFirmware() {
        sendFirmwareAction(FirmwareAction.Update);
    }

    /**
     * True only when the link is up and the login (or a resumed link) has set connected.
     */
    public final boolean isConnected() {
        return connection.isConnected() && connected.get();
    }

    /**
     * Subscribes to the check result, then writes a single zero byte to start the check. The
     * result arrives in DisassociateCheckNotificationCallback.
     */
    @Override
    public final void checkDisassociateRemote() {
        UUID topicUuid = BleUuids.disassociateCheckNotification;
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new DisassociateCheckNotificationCallback(this));
        UUID uuid2 = ApiEndpoint.DissassociateRemoteCheck.getUuid();
        UUID uuid3 = BleUuids.getGroup(uuid2);
        byte[] value = {0};
        connection.writeCharacteristic(uuid3, uuid2, value, new BluetoothCallback());
    }

    @Override
    public final void logout() {
        // Pending operations are cancelled before the logout command is queued, so the command
        // does not wait behind them. The firmware progress notification is removed as well.
        connection.cancelPending();
        getNotificationManager().cancel(notificationRequestCode);
        UUID topicUuid = BleUuids.command;
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField field1 = FieldRegistry.commandType;
            ByteField field2 = FieldRegistry.commandText;
            byte[] message = new byte[ByteField.totalLength(field1, field2)];
            field1.writeInt(message, 1);
            field2.writeString(message, "0");
            connection.writeCharacteristic(uuid, topicUuid, message, new LogoutWriteCallback(this));
        } catch (ByteParseException e) {
            logger.warn("Could not parse bt message " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Called when the link comes up. During a connect started by registerListener, the listener
     * hears true and connecting is cleared, so no broadcast follows. When the link returns on its
     * own, with connecting false and connected false, connected is set and the resume broadcast
     * goes out once. A later ready event with connected already true does nothing.
     */
    @Override
    public final void onLinkReady() {
        if (listener != null && connecting.get()) {
            listener.onSuccess(Boolean.valueOf(true));
        }
        // Both getAndSet calls matter. connecting is cleared in every case, and the broadcast
        // requires that connecting was false and that connected was false beforehand.
        if (!connecting.getAndSet(false) && !connected.getAndSet(true)) {
            Intent intent = new Intent();
            intent.setAction("com.obnebex.intent.action.CONNECTION_RESUME");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Called when the link drops. pending reads and clears connecting in one step. A failed
     * connect or a requested disconnect reports false to the listener and sends no broadcast. An
     * unexpected drop after a login, with connected true and pending false, sends the lost
     * broadcast. connected is cleared in every case, so isConnected turns false.
     */
    @Override
    public final void onLinkLost() {
        boolean pending = connecting.getAndSet(false);
        if (listener != null && pending) {
            listener.onSuccess(Boolean.valueOf(false));
        }
        if (connected.getAndSet(false) && !pending) {
            Intent intent = new Intent();
            intent.setAction("com.obnebex.intent.action.CONNECTION_LOST");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Subscribes to two pairing notifications before asking the camera to pair (1) or unpair (0)
     * the device. The first notification goes to handlePasswordRequest and the second to
     * handleConfirmRequest, and both fire only for addresses already in bluetoothDevices.
     */
    @Override
    public final void pairBluetoothDevice(RemoteBluetoothDevice device, boolean pair) {
        UUID topicUuid = BleUuids.pairingNotification;
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handlePasswordRequest(characteristic.getValue());
            }
        });
        UUID topicUuidZ = BleUuids.pairingStatusNotification;
        uuid = BleUuids.getGroup(topicUuidZ);
        connection.enableNotifications(uuid, topicUuidZ, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handleConfirmRequest(characteristic.getValue());
            }
        });
        UUID topicUuid2 = ApiEndpoint.BluetoothPair.getUuid();
        uuid = BleUuids.getGroup(topicUuid2);
        ByteField fieldAddress = CameraProperty.BluetoothDeviceAddress.getTarget();
        ByteField fieldAction = CameraProperty.BluetoothDeviceAction.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldAddress, fieldAction)];
        try {
            fieldAddress.writeHexString(message, device.getAddress(), ":");
            fieldAction.writeInt(message, pair ? 1 : 0);
            connection.writeCharacteristic(uuid, topicUuid2, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.error(e);
        }
    }

    /**
     * The stored level is overwritten on every successful parse, but the change fires only when
     * the new value differs from the old one.
     */
    private void parseBatteryLevel(byte[] value) {
        try {
            ByteField field = FieldRegistry.batteryLevel;
            int newValue = field.readInt(value);
            if (newValue != batteryLevel) {
                firePropertyChange(CameraProperty.BatteryLevel, batteryLevel, newValue);
            }
            batteryLevel = newValue;
        } catch (ByteParseException e) {
            logger.warn("Could not parse BATLEV: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Looks up the device named in a confirm request by its address. A known device is fired as
     * BluetoothDeviceRequestConfirm with a null old value; an unknown one is only logged. Returns
     * whether anything was fired.
     */
    private boolean handleConfirmRequest(byte[] value) {
        boolean result = false;
        try {
            String address = CameraProperty.BluetoothDeviceAddress.getTarget().readStringWithCharset(value, ":");
            if (!bluetoothDevices.containsKey(address)) {
                logger.warn("Received connection confirm request for BT device, which was not reported by BHINST");
            } else {
                firePropertyChange(CameraProperty.BluetoothDeviceRequestConfirm, null, bluetoothDevices.get(address));
                result = true;
            }
        } catch (ByteParseException e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * After a removal the listeners get a fresh list sorted by state, never the map itself.
     */
    private boolean handleDeviceRemoved(byte[] value) {
        boolean result = false;
        try {
            String address = CameraProperty.BluetoothDeviceAddress.getTarget().readStringWithCharset(value, ":");
            // An address that is not in the map is logged and ignored, so listeners are not sent
            // an unchanged list.
            if (!bluetoothDevices.containsKey(address)) {
                logger.warn("Received remove for BT device, which was not reported by BHINST");
            } else {
                bluetoothDevices.remove(address);
                List<RemoteBluetoothDevice> list = new ArrayList<>(bluetoothDevices.values());
                Collections.sort(list, new DeviceRemovedStateComparator(this));
                firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, list);
                result = true;
            }
        } catch (ByteParseException e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * Adds the device reported by the found notification, keyed by address; a second report for
     * the same address replaces the earlier entry. Name, address and type are all read before the
     * map changes, so a bad payload changes nothing and returns false. Listeners then receive the
     * whole list, sorted by DeviceAddedStateComparator.
     */
    private boolean handleDeviceAdded(byte[] value) {
        boolean result;
        try {
            String name = FieldRegistry.deviceName.readString(value);
            String address = FieldRegistry.deviceAddress.readStringWithCharset(value, ":");
            int type = FieldRegistry.deviceType.readInt(value);
            RemoteBluetoothDevice remoteBluetoothDevice = new RemoteBluetoothDevice(V360Application.getAppContext(), name, address, type);
            bluetoothDevices.put(address, remoteBluetoothDevice);
            List<RemoteBluetoothDevice> list = new ArrayList<>(bluetoothDevices.values());
            Collections.sort(list, new DeviceAddedStateComparator(this));
            firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, list);
            result = true;
        } catch (ByteParseException e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Same lookup as handleConfirmRequest, but a known address fires
     * BluetoothDeviceRequestPassword. An unknown address is logged and the method returns false.
     */
    private boolean handlePasswordRequest(byte[] value) {
        boolean result = false;
        try {
            String address = CameraProperty.BluetoothDeviceAddress.getTarget().readStringWithCharset(value, ":");
            if (!bluetoothDevices.containsKey(address)) {
                logger.warn("Received password request for BT device, which was not reported by BHINST");
            } else {
                firePropertyChange(CameraProperty.BluetoothDeviceRequestPassword, null, bluetoothDevices.get(address));
                result = true;
            }
        } catch (ByteParseException e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * Applies a state and name update to a device already in the map. All three fields are read
     * before the membership check, so a malformed payload fails even for a known address. An
     * unknown address is logged and returns false. The existing object is changed in place and put
     * back under its address before the sorted list is fired.
     */
    private boolean handleDeviceUpdate(byte[] value) {
        boolean result;
        try {
            String address = CameraProperty.BluetoothDeviceAddress.getTarget().readStringWithCharset(value, ":");
            int state = CameraProperty.BluetoothDeviceStatus.getTarget().readInt(value);
            String name = FieldRegistry.updatedDeviceName.readString(value);
            if (!bluetoothDevices.containsKey(address)) {
                logger.warn("Received update for BT device, which was not initially reported by BHINST");
                result = false;
            } else {
                RemoteBluetoothDevice device = bluetoothDevices.get(address);
                device.setState(state);
                device.setName(name);
                bluetoothDevices.put(address, device);
                List<RemoteBluetoothDevice> list = new ArrayList<>(bluetoothDevices.values());
                Collections.sort(list, new DeviceUpdateStateComparator(this));
                firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, list);
                result = true;
            }
        } catch (ByteParseException e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * The HDMI flag fires on every parse and is then stored.
     */
    private void parseHdmiStatus(byte[] value) {
        try {
            boolean hdmi = CameraProperty.HDMIStatus.getTarget().readBoolean(value);
            firePropertyChange(CameraProperty.HDMIStatus, hdmiStatus, hdmi);
            hdmiStatus = hdmi;
        } catch (ByteParseException e) {
            logger.warn("Could not parse HDMISTAT: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Only a source value of exactly 1 maps to true; 0, 2 or any other value gives false. The
     * change fires only when the flag flips.
     */
    private void parsePowerSource(byte[] value) {
        try {
            boolean parsed = true;
            if (FieldRegistry.powerSource.readInt(value) != 1) {
                parsed = false;
            }
            if (parsed != powerSource) {
                firePropertyChange(CameraProperty.PowerSource, powerSource, parsed);
                powerSource = parsed;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse POWSRC: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Fires and stores the power flag only when it flips.
     */
    private void parsePowerStatus(byte[] value) {
        try {
            boolean newValue = CameraProperty.PowerStatus.getTarget().readBoolean(value);
            if (newValue != powerStatus) {
                firePropertyChange(CameraProperty.PowerStatus, powerStatus, newValue);
                powerStatus = newValue;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse POWSTA: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The recording flag and time come from one payload. The time change is fired with both sides
     * divided by 1000, while the field keeps the full value: stored 64800 and new 65400 fire as 64
     * to 65. Because integer division truncates, two times within the same thousand fire equal old
     * and new values.
     */
    private void parseRecordingStatus(byte[] value) {
        try {
            boolean newValue = CameraProperty.RecordingStatus.getTarget().readBoolean(value);
            int time = CameraProperty.RecordingTime.getTarget().readInt(value);
            firePropertyChange(CameraProperty.RecordingStatus, recordingActive, newValue);
            recordingActive = newValue;
            firePropertyChange(CameraProperty.RecordingTime, recordingTime / 1000, time / 1000);
            recordingTime = time;
        } catch (ByteParseException e) {
            logger.warn("Could not parse RECSTA: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Fires on every parse, whether or not the value changed.
     */
    private void parseRemainingPhotos(byte[] value) {
        try {
            int newValue = CameraProperty.RemainingPhotos.getTarget().readInt(value);
            firePropertyChange(CameraProperty.RemainingPhotos, remainingPhotos, newValue);
            remainingPhotos = newValue;
        } catch (ByteParseException e) {
            logger.warn("Could not parse MEMPIC: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Like remaining photos, this fires on every parse.
     */
    private void parseRemainingTime(byte[] value) {
        try {
            int newValue = CameraProperty.RemainingTime.getTarget().readInt(value);
            firePropertyChange(CameraProperty.RemainingTime, remainingTime, newValue);
            remainingTime = newValue;
        } catch (ByteParseException e) {
            logger.warn("Could not parse MEMVID: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Reads the disassociate result flag and fires it. Returns true once the flag is parsed; a
     * parse failure returns false and is not logged.
     */
    private boolean parseDisassociateResult(byte[] value) {
        boolean result = false;
        try {
            boolean resultValue = CameraProperty.DisassociateRemoteDeviceResult.getTarget().readBoolean(value);
            firePropertyChange(CameraProperty.DisassociateRemoteDeviceResult, resultValue, resultValue);
            result = true;
        } catch (ByteParseException e) {
        }
        return result;
    }

    /**
     * The SD status is fired and stored only when it differs from the stored value.
     */
    private void parseSdStatus(byte[] value) {
        try {
            int newValue = CameraProperty.SDStatus.getTarget().readInt(value);
            if (newValue != sdStatus) {
                firePropertyChange(CameraProperty.SDStatus, sdStatus, newValue);
                sdStatus = newValue;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse SDSTAT: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Turns the camera's temperature level into warnings. Level 0 clears the critical
     * notification, 1 shows a high-temperature toast, and 2 shows a critical toast and posts the
     * critical notification. Toasts appear only on entering a level, because the check uses the
     * stored level before it is updated below. Values outside 0 to 3 trigger nothing but are still
     * stored and fired.
     */
    private void parseTemperature(byte[] value) {
        try {
            NotificationManager notificationManager = getNotificationManager();
            int newValue = CameraProperty.TemperatureLevel.getTarget().readInt(value);
            // Level 3 is handled as 0. A reading of 3 cancels the notification and is stored and
            // fired as 0, so a later 0 fires nothing.
            if (newValue == 3) {
                newValue = 0;
            }
            switch (newValue) {
                case 0:
                    notificationManager.cancel(notificationId);
                    break;
                case 1:
                    if (temperatureLevel != 1) {
                        ToastHelper.show(V360Application.getAppContext().getString(R.string.temperature_warning_high));
                    }
                    break;
                case 2: {
                    if (temperatureLevel != 2) {
                        ToastHelper.show(V360Application.getAppContext().getString(R.string.temperature_warning_critical));
                    }
                    Notification.Builder builder = new Notification.Builder(V360Application.getAppContext().getApplicationContext())
                            .setContentTitle(V360Application.getAppContext().getString(R.string.temperature_warning_critical_title))
                            .setSmallIcon(R.drawable.ic_logo_notifications)
                            .setTicker(V360Application.getAppContext().getString(R.string.temperature_warning_critical));
                    // Posted under notificationId on every level-2 payload, so each repeat
                    // replaces the earlier notification and level 0 can cancel it.
                    notificationManager.notify(notificationId, builder.build());
                    break;
                }
                default:
                    break;
            }
            if (newValue != temperatureLevel) {
                firePropertyChange(CameraProperty.TemperatureLevel, temperatureLevel, newValue);
                temperatureLevel = newValue;
            }
        } catch (ByteParseException e) {
            logger.warn("Could not parse CATEMP: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Package-visible, so code outside this class can pass it a Wi-Fi signal payload. The reading
     * is bucketed into four levels: below 25 gives 0, 25 to 49 gives 1, 50 to 74 gives 2, and 75
     * or more gives 3. For example, 49 gives 1 and 75 gives 3, and negative readings land in 0.
     * The level is stored every time but fired only on a change.
     */
    final void parseWifiLevel(byte[] value) {
        try {
            int dbs = FieldRegistry.wifiSignal.readInt(value);
            int newValue;
            if (dbs < 25) {
                newValue = 0;
            } else if (dbs < 50) {
                newValue = 1;
            } else if (dbs < 75) {
                newValue = 2;
            } else {
                newValue = 3;
            }
            if (newValue != wifiLevel) {
                firePropertyChange(CameraProperty.WifiLevel, wifiLevel, newValue);
            }
            wifiLevel = newValue;
        } catch (ByteParseException e) {
            logger.warn("Could not parse STALEV: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Shared by powerOff, startRecording, stopRecording and triggerShutter; it writes a button
     * type and a toggle state to the button profile endpoint. The callback passed in decides what,
     * if anything, fires after the acknowledgment. If encoding fails, the failure is logged and
     * that callback is never invoked.
     */
    private void setButtonProfile(ButtonType buttonType, ToggleState toggleState, BluetoothCallback callback) {
        UUID topicUuid = ApiEndpoint.ButtonProfileSetting.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldButtonType = FieldRegistry.buttonProfile;
        ByteField fieldToggleState = FieldRegistry.buttonState;
        try {
            byte[] message = new byte[ByteField.totalLength(fieldButtonType, fieldToggleState)];
            fieldButtonType.writeInt(message, buttonType.getValue());
            fieldToggleState.writeInt(message, toggleState.getValue());
            connection.writeCharacteristic(uuid, topicUuid, message, callback);
        } catch (ByteParseException e) {
            logger.warn("Could not set APPBUT: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Subscribes to the found, removed and updated device notifications, then writes an empty
     * payload to the search endpoint. The subscriptions come first, so devices reported right
     * after the write are already handled.
     */
    @Override
    public final void startBluetoothSearch() {
        UUID topicUuid = BleUuids.deviceFoundNotification;
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handleDeviceAdded(characteristic.getValue());
            }
        });
        topicUuid = BleUuids.deviceRemovedNotification;
        uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handleDeviceRemoved(characteristic.getValue());
            }
        });
        topicUuid = BleUuids.deviceUpdatedNotification;
        uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handleDeviceUpdate(characteristic.getValue());
            }
        });
        topicUuid = ApiEndpoint.BluetoothSearch.getUuid();
        uuid = BleUuids.getGroup(topicUuid);
        connection.writeCharacteristic(uuid, topicUuid, new byte[0], new BluetoothCallback());
    }

    /**
     * Writes one action code to the firmware action characteristic. Check, download and update all
     * go through here and differ only in that code.
     */
    private void sendFirmwareAction(FirmwareAction action) {
        UUID characteristicUuid = BleUuids.firmwareAction;
        UUID uuid = BleUuids.getGroup(characteristicUuid);
        ByteField field = FieldRegistry.firmwareAction;
        byte[] data = new byte[field.getLength()];
        try {
            field.writeInt(data, action.getValue());
            connection.writeCharacteristic(uuid, characteristicUuid, data, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.error(e);
        }
    }

    /**
     * Writes SSID, password, security and channel as one message, laid out in that order. The
     * callback receives all four values. setCameraName also calls this method to rename the access
     * point.
     */
    @Override
    public final void setWifiCredentials(final String ssid, final String password, final int security, final int channel) {
        UUID topicUuid = ApiEndpoint.WifiAccessPointSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldSsid = CameraProperty.AccessPointSSID.getTarget();
        ByteField fieldPassword = CameraProperty.AccessPointPassword.getTarget();
        ByteField fieldSecurity = CameraProperty.AccessPointSecurity.getTarget();
        ByteField fieldChannel = CameraProperty.AccessPointChannel.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldSsid, fieldPassword, fieldSecurity, fieldChannel)];
        try {
            fieldSsid.writeString(message, ssid);
            fieldPassword.writeString(message, password);
            fieldSecurity.writeInt(message, security);
            fieldChannel.writeInt(message, channel);
            connection.writeCharacteristic(uuid, topicUuid, message, new AccessPointSettingsWriteCallback(this, ssid, password, security, channel));
        } catch (ByteParseException e) {
            logger.warn("Could not set APCONF: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The admin PIN is written with a bare callback, so no property change follows.
     */
    @Override
    public final void setAdminPin(String pin) {
        UUID topicUuid = ApiEndpoint.AdminPin.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        try {
            ByteField field = CameraProperty.AdminPin.getTarget();
            byte[] message = new byte[field.getLength()];
            field.writeString(message, pin);
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setAudioLevel(int level) {
    }

    /**
     * Writes trigger, level, mode, length and interval as one message. setSurveillanceEnabled
     * calls it with the stored settings and only the trigger changed.
     */
    @Override
    public final void setAudioDetection(final boolean trigger, final int level, final int mode, final int length, final int interval) {
        UUID topic = ApiEndpoint.AudioDetectionSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topic);
        ByteField fieldTrigger = CameraProperty.AudioDetectionTrigger.getTarget();
        ByteField fieldLevel = CameraProperty.AudioDetectionLevel.getTarget();
        ByteField fieldMode = CameraProperty.AudioDetectionMode.getTarget();
        ByteField fieldLength = CameraProperty.AudioDetectionLength.getTarget();
        ByteField fieldInterval = CameraProperty.AudioDetectionInterval.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldTrigger, fieldLevel, fieldMode, fieldLength, fieldInterval)];
        try {
            fieldTrigger.writeBoolean(message, trigger);
            fieldLevel.writeInt(message, level);
            fieldMode.writeInt(message, mode);
            fieldLength.writeInt(message, length);
            fieldInterval.writeInt(message, interval);
            connection.writeCharacteristic(uuid, topic, message, new AudioDetectionWriteCallback(this, trigger, level, mode, length, interval));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topic + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Writes the mode's number, the same number parseCameraMode matches against getValue when the
     * mode is read back.
     */
    @Override
    public final void setCaptureMode(final CaptureMode mode) {
        UUID topicUuid = ApiEndpoint.CameraMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.CameraMode.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, mode.getValue());
            connection.writeCharacteristic(uuid, topicUuid, message, new CaptureModeWriteCallback(this, mode));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Writes the name, then writes the access point settings with the name as the SSID and the
     * stored password, security and channel. The second write happens even when the name could not
     * be encoded, because it sits outside the try.
     */
    @Override
    public final void setCameraName(final String name) {
        UUID topicUuid = ApiEndpoint.CameraName.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.CameraName.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeString(message, name);
            connection.writeCharacteristic(uuid, topicUuid, message, new CameraNameWriteCallback(this, name));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
        // the access point is renamed along with the camera
        setWifiCredentials(name, accessPointPassword, accessPointSecurity, accessPointChannel);
    }

    @Override
    public final void setClipDownloadComplete(String file) {
        throw new UnsupportedOperationException("method setClipDownloadComplete not supported in bluetooth");
    }

    /**
     * Replaces the listener without touching connecting, so the new listener hears link events
     * only while a connect or disconnect is pending.
     */
    public final void setListener(WifiCallback listener) {
        this.listener = listener;
    }

    /**
     * Same as setAdminPin, but for the guest PIN endpoint.
     */
    @Override
    public final void setGuestPin(String pin) {
        UUID topicUuid = ApiEndpoint.GuestPin.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.GuestPin.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeString(message, pin);
            connection.writeCharacteristic(uuid, topicUuid, message, new BluetoothCallback());
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The motion counterpart of setAudioDetection, with the same five-field layout and the motion
     * endpoint.
     */
    @Override
    public final void setMotionDetection(final boolean trigger, final int level, final int mode, final int length, final int interval) {
        UUID topic = ApiEndpoint.MotionDetectionSettings.getUuid();
        UUID uuid = BleUuids.getGroup(topic);
        ByteField fieldTrigger = CameraProperty.MotionDetectionTrigger.getTarget();
        ByteField fieldLevel = CameraProperty.MotionDetectionLevel.getTarget();
        ByteField fieldMode = CameraProperty.MotionDetectionMode.getTarget();
        ByteField fieldLength = CameraProperty.MotionDetectionLength.getTarget();
        ByteField fieldInterval = CameraProperty.MotionDetectionInterval.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldTrigger, fieldLevel, fieldMode, fieldLength, fieldInterval)];
        try {
            fieldTrigger.writeBoolean(message, trigger);
            fieldLevel.writeInt(message, level);
            fieldMode.writeInt(message, mode);
            fieldLength.writeInt(message, length);
            fieldInterval.writeInt(message, interval);
            connection.writeCharacteristic(uuid, topic, message, new MotionDetectionWriteCallback(this, trigger, level, mode, length, interval));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topic + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The status field always goes out as true alongside the requested rate.
     */
    @Override
    public final void setPhotoBurstRate(final int burstRate) {
        UUID topicUuid = ApiEndpoint.PhotoBurstMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldStatus = CameraProperty.PhotoBurstStatus.getTarget();
        ByteField fieldRate = CameraProperty.PhotoBurstRate.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldStatus, fieldRate)];
        try {
            fieldStatus.writeBoolean(message, true);
            fieldRate.writeInt(message, burstRate);
            connection.writeCharacteristic(uuid, topicUuid, message, new PhotoBurstRateWriteCallback(this, burstRate));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setPhotoEffect(final int effect) {
        UUID topicUuid = ApiEndpoint.PhotoEffect.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.PhotoEffect.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, effect);
            connection.writeCharacteristic(uuid, topicUuid, message, new PhotoEffectWriteCallback(this, effect));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setPhotoExposure(final int exposure) {
        UUID topicUuid = ApiEndpoint.PhotoExposure.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.PhotoExposure.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, exposure);
            connection.writeCharacteristic(uuid, topicUuid, message, new PhotoExposureWriteCallback(this, exposure));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setPhotoResolution(final int resolution) {
        UUID topicUuid = ApiEndpoint.PhotoResolution.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.PhotoResolution.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, resolution);
            connection.writeCharacteristic(uuid, topicUuid, message, new PhotoResolutionWriteCallback(this, resolution));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setPhotoWhiteBalance(final int balance) {
        UUID topicUuid = ApiEndpoint.PhotoWhiteBalance.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.PhotoWhiteBalance.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, balance);
            connection.writeCharacteristic(uuid, topicUuid, message, new PhotoWhiteBalanceWriteCallback(this, balance));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Tabs are stripped from all three strings before they are written, so each argument must be
     * non-null; "Home\tNet" goes out as "HomeNet". The callback is given the original ssid with
     * its tabs.
     */
    @Override
    public final void connectStaticWifi(final String ssid, String username, String password) {
        UUID topicUuid = ApiEndpoint.ConnectSaticWifi.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldSsid = CameraProperty.StaticWifiSSID.getTarget();
        ByteField fieldUsername = CameraProperty.StaticWifiUsername.getTarget();
        ByteField fieldPassword = CameraProperty.StaticWifiPassword.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldSsid, fieldUsername, fieldPassword)];
        try {
            fieldSsid.writeString(message, ssid.replace("\t", ""));
            fieldUsername.writeString(message, username.replace("\t", ""));
            fieldPassword.writeString(message, password.replace("\t", ""));
            // Assigned after all three fields encode and before the write is acknowledged, and it
            // keeps the unstripped text. A ByteParseException leaves the previous SSID in place.
            staticWifiSsid = ssid;
            connection.writeCharacteristic(uuid, topicUuid, message, new StaticWifiConnectWriteCallback(this, ssid));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setStreamingOffset(float offset) {
        throw new UnsupportedOperationException("method setStreamingOffset not supported in bluetooth");
    }

    @Override
    public final void setStreamingSeek(float seek) {
        throw new UnsupportedOperationException("method setStreamingSeek not supported in bluetooth");
    }

    @Override
    public final void setStreamingSource(MediaItem item, int mode) {
        throw new UnsupportedOperationException("method setStreamingSource not supported in bluetooth");
    }

    /**
     * Writes the mode number with SurveillanceModeWriteCallback. surveillanceMode, which picks the
     * detector in setSurveillanceEnabled, is not changed here.
     */
    @Override
    public final void setSurveillanceMode(final int mode) {
        UUID topicUuid = ApiEndpoint.Surveillance.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = FieldRegistry.surveillance;
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, mode);
            connection.writeCharacteristic(uuid, topicUuid, message, new SurveillanceModeWriteCallback(this, mode));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The change is fired by UsbModeWriteCallback after the write.
     */
    @Override
    public final void setUsbMode(int mode) {
        UUID topicUuid = ApiEndpoint.USBMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = FieldRegistry.usbMode;
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, mode);
            // The requested mode travels with the callback, which fires the change once the camera
            // acknowledges.
            connection.writeCharacteristic(uuid, topicUuid, message, new UsbModeWriteCallback(this, mode));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setVideoEffect(final int effect) {
        UUID topicUuid = ApiEndpoint.VideoEffect.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.VideoEffect.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, effect);
            connection.writeCharacteristic(uuid, topicUuid, message, new VideoEffectWriteCallback(this, effect));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setVideoResolution(final int resolution) {
        UUID topicUuid = ApiEndpoint.VideoResolution.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.VideoResolution.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, resolution);
            connection.writeCharacteristic(uuid, topicUuid, message, new VideoResolutionWriteCallback(this, resolution));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * The status field repeats the current timelapseActive, so changing the interval neither
     * starts nor stops timelapse. The static setters at the end of the class are what change that
     * flag.
     */
    @Override
    public final void setTimelapseInterval(final int interval) {
        UUID topicUuid = ApiEndpoint.VideoTimelapseMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField fieldStatus = CameraProperty.TimelapseStatus.getTarget();
        ByteField fieldInterval = CameraProperty.TimelapseInterval.getTarget();
        byte[] message = new byte[ByteField.totalLength(fieldStatus, fieldInterval)];
        try {
            fieldStatus.writeBoolean(message, timelapseActive);
            fieldInterval.writeInt(message, interval);
            connection.writeCharacteristic(uuid, topicUuid, message, new VideoTimelapseIntervalWriteCallback(this, interval));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    @Override
    public final void setVideoWhiteBalance(final int balance) {
        UUID topicUuid = ApiEndpoint.VideoWhiteBalance.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.VideoWhiteBalance.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, balance);
            connection.writeCharacteristic(uuid, topicUuid, message, new VideoWhiteBalanceWriteCallback(this, balance));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Writes the mode number to the Wi-Fi mode endpoint. The read side is WifiModeReadCallback,
     * which handleNetworkStatus also uses.
     */
    @Override
    public final void setWifiMode(final int mode) {
        UUID topicUuid = ApiEndpoint.WifiMode.getUuid();
        UUID uuid = BleUuids.getGroup(topicUuid);
        ByteField field = CameraProperty.WifiConf.getTarget();
        byte[] message = new byte[field.getLength()];
        try {
            field.writeInt(message, mode);
            connection.writeCharacteristic(uuid, topicUuid, message, new WifiModeWriteCallback(this, mode));
        } catch (ByteParseException e) {
            logger.warn("Could not set " + topicUuid + ": " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * Sets the power button profile to Off. A bare callback means nothing fires when the camera
     * acknowledges.
     */
    @Override
    public final void powerOff() {
        setButtonProfile(ButtonType.PowerButton, ToggleState.Off, new BluetoothCallback());
    }

    /**
     * Subscribes to the result notification, then writes 0 to start the disassociation. Results
     * reach parseDisassociateResult, and an encoding error here is dropped without a log.
     */
    @Override
    public final void disassociateRemote() {
        UUID topicUuid = BleUuids.disassociateNotification;
        UUID uuid = BleUuids.getGroup(topicUuid);
        connection.enableNotifications(uuid, topicUuid, new BluetoothCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                parseDisassociateResult(characteristic.getValue());
            }
        });
        UUID uuid2 = ApiEndpoint.DissassociateRemoteStart.getUuid();
        UUID uuid3 = BleUuids.getGroup(uuid2);
        try {
            ByteField field = CameraProperty.DisassociateRemoteDevice.getTarget();
            byte[] message = new byte[field.getLength()];
            field.writeInt(message, 0);
            connection.writeCharacteristic(uuid3, uuid2, message, new BluetoothCallback());
        } catch (ByteParseException e) {
        }
    }

    /**
     * Polling does nothing over Bluetooth; the status arrives through notifications instead.
     */
    @Override
    public final synchronized void startPolling() {
    }

    @Override
    public final void startRecording() {
        setButtonProfile(ButtonType.RecordButton, ToggleState.On, new RecordStartWriteCallback(this));
    }

    @Override
    public final synchronized void stopPolling() {
        // Synchronized, so the null check and the shutdown cannot interleave; a second call finds
        // scheduler already null and does nothing.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public final void stopRecording() {
        setButtonProfile(ButtonType.RecordButton, ToggleState.Off, new RecordStopWriteCallback(this));
    }

    @Override
    public final void triggerShutter() {
        setButtonProfile(ButtonType.CaptureButton, ToggleState.Default, new ShutterWriteCallback(this));
    }
    // Entry points of the callback classes. The status parsers take the payload after the type byte.

    static void handleSwitchMode(BluetoothCameraModel model, byte[] value) { model.parseCameraMode(value); }

    static void handlePowerStatus(BluetoothCameraModel model, byte[] value) { model.parsePowerStatus(value); }

    static void handleRecordStatus(BluetoothCameraModel model, byte[] value) { model.parseRecordingStatus(value); }

    static void handleBatteryLevel(BluetoothCameraModel model, byte[] value) { model.parseBatteryLevel(value); }

    static void handlePowerSource(BluetoothCameraModel model, byte[] value) { model.parsePowerSource(value); }

    static void handleHdmiStatus(BluetoothCameraModel model, byte[] value) { model.parseHdmiStatus(value); }

    static void handleGuestMode(BluetoothCameraModel model, byte[] value) { model.parseGuestMode(value); }

    static void handleMemPic(BluetoothCameraModel model, byte[] value) { model.parseRemainingPhotos(value); }

    static void handleMemVid(BluetoothCameraModel model, byte[] value) { model.parseRemainingTime(value); }

    static void handleSdCard(BluetoothCameraModel model, byte[] value) { model.parseSdStatus(value); }

    static void handleTempLevel(BluetoothCameraModel model, byte[] value) { model.parseTemperature(value); }

    static void handleMediaStorageInfo(BluetoothCameraModel model, byte[] value) { model.parseStoredMedia(value); }

    /**
     * The media storage entry point hands its payload to the full base status parser, not to
     * parseStoredMedia.
     */
    static void handleMediaStorage(BluetoothCameraModel model, byte[] value) { model.parseBaseStatus(value); }

    /**
     * Lets callbacks subscribe to a single status code, the same write requestBaseStatus falls
     * back to.
     */
    static void requestStatus(BluetoothCameraModel model, StatusField type) { model.requestNotification(type); }

    /**
     * Lets callbacks fire a change through this model, which calls firePropertyChange for them.
     */
    static void updateWifiList(BluetoothCameraModel model, CameraProperty property, Object oldValue, Object newValue) {
        model.firePropertyChange(property, oldValue, newValue);
    }

    /** A mode notification: 0 still, 1 video, 2 timelapse; each refreshes that mode's settings. */
    static void handleStillMode(BluetoothCameraModel model, byte[] value) { model.requestPhotoSettings(); }

    /**
     * Video and timelapse mode notifications both refresh the video settings.
     */
    static void handleVideoMode(BluetoothCameraModel model, byte[] value) { model.requestVideoSettings(); }

    static void handleTimelapseMode(BluetoothCameraModel model, byte[] value) { model.requestVideoSettings(); }

    /** Payloads that other callbacks already parse are handed to those callbacks. */
    private static void deliver(BluetoothCallback callback, UUID uuid, byte[] value) {
        // A characteristic with properties and permissions 0 that carries only the uuid and the
        // value, so the callback parses it as if it had been read.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, 0, 0);
        characteristic.setValue(value);
        callback.onSuccess(characteristic);
    }

    static void handleSettingsNotification(BluetoothCameraModel model, byte[] value) {
        // Settings notifications are parsed by the same callback as status notifications.
        deliver(new StatusNotificationCallback(model), BleUuids.statusNotification, value);
    }

    /**
     * Camera settings payloads are parsed as a camera mode.
     */
    static void handleCameraSettings(BluetoothCameraModel model, byte[] value) { model.parseCameraMode(value); }

    static void handleSensorStatus(BluetoothCameraModel model, byte[] value) {
        deliver(new SensorsReadCallback(model), ApiEndpoint.SensorSettings.getUuid(), value);
    }

    static void handleCameraStatus(BluetoothCameraModel model, byte[] value) { model.parseBaseStatus(value); }

    /**
     * The camera config and access point status entry points both feed
     * AccessPointSettingsReadCallback.
     */
    static void handleCameraConfig(BluetoothCameraModel model, byte[] value) {
        deliver(new AccessPointSettingsReadCallback(model), ApiEndpoint.WifiAccessPointSettings.getUuid(), value);
    }

    static void handleWifiStatus(BluetoothCameraModel model, byte[] value) {
        deliver(new WifiInfoReadCallback(model), ApiEndpoint.WifiInfo.getUuid(), value);
    }

    /**
     * Network status payloads are parsed as a Wi-Fi mode reply.
     */
    static void handleNetworkStatus(BluetoothCameraModel model, byte[] value) {
        deliver(new WifiModeReadCallback(model), ApiEndpoint.WifiMode.getUuid(), value);
    }

    static void handleAccessPointStatus(BluetoothCameraModel model, byte[] value) {
        deliver(new AccessPointSettingsReadCallback(model), ApiEndpoint.WifiAccessPointSettings.getUuid(), value);
    }

    // Burst (powerOn) and timelapse flags after a capture mode change
    static void setPhotoBurstRecording(BluetoothCameraModel model, boolean on) { model.powerOn = on; }

    /**
     * The still and video burst entries set the same powerOn flag as photo burst.
     */
    static void setStillRecording(BluetoothCameraModel model, boolean on) { model.powerOn = on; }

    static void setVideoBurstRecording(BluetoothCameraModel model, boolean on) { model.powerOn = on; }

    static void setPhotoTimelapseRecording(BluetoothCameraModel model, boolean on) { model.timelapseActive = on; }

    static void setVideoTimelapseRecording(BluetoothCameraModel model, boolean on) { model.timelapseActive = on; }

    /**
     * Sets timelapseActive, the flag setTimelapseInterval sends as its status field.
     */
    static void setVideoRecording(BluetoothCameraModel model, boolean on) { model.timelapseActive = on; }
}
