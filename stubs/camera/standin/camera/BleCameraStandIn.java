/*
 * Stand-in for the 360 camera's Bluetooth LE side (a device, not rebuilt here), on Robolectric's
 * Bluetooth shadows. It plays the two radios the app talks to (shared notes connection.md §5):
 * the always-on daughter board ("D" + serial, tertiary service: PIN write, PIN status notify,
 * power button) and the main camera ("A" + serial, primary and secondary services), which only
 * advertises once the power button has been pressed. Its GATT table is built from the app's own
 * BleUuids/getGroup and its payloads from the app's FieldRegistry, and it keeps state: the PIN is
 * checked (three wrong PINs block it), settings written are read back, status and media-count
 * changes are notified (the running recording time about once a second), one Bluetooth remote is
 * near (found by the search, paired with its password, unpaired, connected, forgotten, each status
 * change notified), and the Wi-Fi info reports this machine (127.0.0.1).
 *
 * Robolectric's BluetoothGatt shadow answers reads and writes synchronously; the app's command
 * queue would miss such answers, so every answer is handed back from a delivery thread once the
 * app's worker waits for it, as a radio would. Call pump() while the test or the start runs the
 * main looper: it answers new GATT connections and advertises to running LE scans.
 */
package standin.camera;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.obnebex.v360.data.listeners.BleUuids;
import com.obnebex.v360.data.listeners.ByteField;
import com.obnebex.v360.data.listeners.FieldRegistry;
import com.obnebex.v360.data.listeners.ServiceUuidRegistry;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class BleCameraStandIn {
    public static final String BOARD_ADDRESS = "0A:00:00:00:00:D0";
    public static final String CAMERA_ADDRESS = "0A:00:00:00:00:A0";
    public static final String ACCESSORY_ADDRESS = "aa:bb:cc:dd:ee:01";
    public static final String ACCESSORY_NAME = "Remote";
    public static final String ACCESSORY_PASSWORD = "1234";
    static final int MAX_WRONG_PINS = 3;

    public final BluetoothDevice board;
    public final BluetoothDevice camera;
    public final String serial;
    private final BluetoothAdapter adapter;
    private final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    private final Set<UUID> omitted = ConcurrentHashMap.newKeySet();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ble-camera-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String pin;
    private volatile int wrongPins;
    private volatile boolean awake;
    private volatile boolean recording;
    private volatile long recordStart;
    /** The remote's status: 0 not paired, 3 paired, 5 connected. */
    private volatile int remoteStatus;
    /** Percent, as on the WiFi side. */
    private volatile int battery = 80;
    private volatile int photos = 3;
    private volatile int videos = 1;

    public BleCameraStandIn(Context context, String serial, String pin) {
        this.serial = serial;
        this.pin = pin;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        board = adapter.getRemoteDevice(BOARD_ADDRESS);
        camera = adapter.getRemoteDevice(CAMERA_ADDRESS);
        shadowOf(board).setName("V360 board");
        shadowOf(camera).setName("V360 " + serial);
        initValues();
    }

    // ---- what tests and the start use

    /** Answers new GATT connections and advertises to running LE scans. */
    public void pump() {
        connectNewLinks(board, true);
        connectNewLinks(camera, false);
        advertise();
    }

    /** Pumps and runs the main looper until the condition holds (10 s at most). */
    public void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pump();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public boolean isAwake() { return awake; }

    public boolean isRecording() { return recording; }

    public String getPin() { return pin; }

    /** The main camera leaves out this characteristic from connections made afterwards. */
    public void omit(UUID characteristic) { omitted.add(characteristic); }

    /** The radio link to every connected client drops. */
    public void dropLinks() {
        for (final Link link : links) {
            link.open = false;
            delivery.execute(() -> link.app.onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED));
        }
        links.clear();
    }

    /** The battery level changes (percent) and is notified as a status change. */
    public void setBattery(int level) {
        battery = level;
        notifyStatus(4);
    }

    /** The decoded value last written to (or held by) a characteristic. */
    public int readInt(UUID characteristic, ByteField field) {
        try {
            return field.readInt(values.get(characteristic));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String readString(UUID characteristic, ByteField field) {
        try {
            return field.readString(values.get(characteristic));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- advertising

    private void advertise() {
        List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            // Every pump reports fixed signal strengths, -60 for the board and -50 for the camera,
            // unlike a real LE scan, whose RSSI varies with distance and from one advertisement to
            // the next.
            callback.onLeScan(board, -60, advertisement("D"));
            if (awake) {
                callback.onLeScan(camera, -50, advertisement("A"));
            }
        }
    }

    /** Flags, the 16-bit services FF70 and FF00 (little-endian), manufacturer data prefix+serial. */
    private byte[] advertisement(String prefix) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06, 5, 0x03, 0x70, (byte) 0xFF, 0x00, (byte) 0xFF}, 0, 9);
        byte[] text = (prefix + serial).getBytes(StandardCharsets.UTF_8);
        out.write(text.length + 1);
        out.write(0xFF);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    // ---- connections

    private void connectNewLinks(BluetoothDevice device, boolean isBoard) {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            if (app == null || app instanceof Link || shadowOf(gatt).isClosed()) {
                continue;
            }
            final Link link = new Link(gatt, app, isBoard);
            shadowOf(gatt).setGattCallback(link);
            for (BluetoothGattService service : buildServices(isBoard)) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    link.characteristics.put(ch.getUuid(), ch);
                }
                shadowOf(gatt).addDiscoverableService(service);
            }
            links.add(link);
            delivery.execute(() -> link.app.onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_CONNECTED));
        }
    }

    private List<BluetoothGattService> buildServices(boolean isBoard) {
        Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
        Set<UUID> seen = new HashSet<>();
        for (Field field : BleUuids.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != UUID.class) {
                continue;
            }
            UUID uuid;
            try {
                uuid = (UUID) field.get(null);
            } catch (IllegalAccessException e) {
                continue;
            }
            UUID group = BleUuids.getGroup(uuid);
            if (group == null || !seen.add(uuid) || (!isBoard && omitted.contains(uuid))
                    || isBoard != group.equals(ServiceUuidRegistry.tertiaryUuid)) {
                continue;
            }
            BluetoothGattService service = services.get(group);
            if (service == null) {
                service = new BluetoothGattService(group, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                services.put(group, service);
            }
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(BleUuids.baseUuid,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            byte[] value = values.get(uuid);
            ch.setValue(value != null ? value.clone() : new byte[1]);
            service.addCharacteristic(ch);
        }
        return new ArrayList<>(services.values());
    }

    /** Sits between Robolectric's gatt shadow and the app's callback: the camera's side of a link. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final boolean isBoard;
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<>();
        final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
        volatile boolean open = true;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, boolean isBoard) {
            this.gatt = gatt;
            this.app = app;
            this.isBoard = isBoard;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            // The status Robolectric passes is ignored, and every read is answered with
            // GATT_SUCCESS, whereas a real device can answer a read with an error status. The
            // value argument is ignored too, so the app sees the value held by the characteristic
            // object.
            answer(() -> app.onCharacteristicRead(g, ch, BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            answer(() -> app.onCharacteristicRead(g, ch, BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] written = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            // The status Robolectric passes is ignored, and every write is acknowledged with
            // GATT_SUCCESS, whereas a real GATT server can reject a write with an error status.
            // The acknowledgement is queued before handleWrite runs, so the app is told that a
            // write succeeded even when handleWrite then throws.
            answer(() -> app.onCharacteristicWrite(g, ch, BluetoothGatt.GATT_SUCCESS));
            handleWrite(this, ch.getUuid(), written);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying.add(descriptor.getCharacteristic().getUuid());
            // Any descriptor write is acknowledged with GATT_SUCCESS, whatever status Robolectric
            // gives, where a real device can refuse the write with an error status.
            answer(() -> app.onDescriptorWrite(g, descriptor, BluetoothGatt.GATT_SUCCESS));
        }

        /** Hands the answer back once the app's queue worker (the calling thread) waits for it. */
        private void answer(Runnable callback) {
            final Thread worker = Thread.currentThread();
            delivery.execute(() -> {
                long end = System.currentTimeMillis() + 2000;
                while (worker.getState() != Thread.State.WAITING && worker.isAlive()
                        && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (open) {
                    callback.run();
                }
            });
        }

        void notify(UUID uuid, byte[] value) {
            final BluetoothGattCharacteristic ch = characteristics.get(uuid);
            if (ch == null || !notifying.contains(uuid)) {
                return;
            }
            delivery.execute(() -> {
                if (open) {
                    ch.setValue(value);
                    app.onCharacteristicChanged(gatt, ch);
                }
            });
        }
    }

    // ---- the camera's behaviour

    private void handleWrite(Link link, UUID uuid, byte[] v) {
        try {
            if (uuid.equals(BleUuids.firmwareGroupCUuidB)) {
                byte[] status = new byte[1];
                FieldRegistry.statusField.writeInt(status, checkPin(FieldRegistry.commandField.readString(v), 1, 0, 2));
                link.notify(BleUuids.firmwareGroupCUuidC, status);
            } else if (uuid.equals(BleUuids.firmwareGroupCUuidA)) {
                if (FieldRegistry.buttonField.readInt(v) == 0 && FieldRegistry.toggleField.readInt(v) == 1) {
                    awake = true;
                }
            } else if (uuid.equals(BleUuids.command)) {
                if (FieldRegistry.commandType.readInt(v) == 0) {
                    byte[] status = new byte[1];
                    FieldRegistry.loginStatusField.writeInt(status,
                            checkPin(FieldRegistry.commandText.readString(v), 0, 1, 2));
                    link.notify(BleUuids.commandResponse, status);
                }
            } else if (uuid.equals(BleUuids.notificationRequest)) {
                int code = FieldRegistry.notificationCode.readInt(v);
                if (code == 0xFF) {
                    link.notify(BleUuids.baseStatusUuid, baseStatus());
                } else {
                    link.notify(BleUuids.statusNotification, statusNotification(code));
                }
            } else if (uuid.equals(BleUuids.mediaListRequest)) {
                byte[] entry = new byte[35];
                FieldRegistry.wifiSsidField.writeString(entry, "HomeNet");
                FieldRegistry.wifiSignalField.writeInt(entry, 70);
                FieldRegistry.wifiSecurityField.writeInt(entry, 2);
                FieldRegistry.wifiStateField.writeInt(entry, 0);
                link.notify(BleUuids.mediaListNotification, entry);
            } else if (uuid.equals(BleUuids.bluetoothSearchUuid)) {
                byte[] found = new byte[39];
                FieldRegistry.deviceName.writeString(found, ACCESSORY_NAME);
                FieldRegistry.deviceAddress.writeHexString(found, ACCESSORY_ADDRESS, ":");
                FieldRegistry.deviceType.writeInt(found, remoteStatus); // the app reads this byte as its status
                link.notify(BleUuids.deviceFoundNotification, found);
            } else if (uuid.equals(BleUuids.bluetoothPairUuid)) {
                if (FieldRegistry.bluetoothDeviceAction.readInt(v) == 1) {
                    link.notify(BleUuids.pairingNotification, FieldRegistry.bluetoothDeviceAddress.readRaw(v));
                } else {
                    updateAccessory(link, 0);
                }
            } else if (uuid.equals(BleUuids.bluetoothPasswordUuid)) {
                boolean ok = ACCESSORY_PASSWORD.equals(FieldRegistry.bluetoothDevicePassword.readString(v));
                updateAccessory(link, ok ? 3 : 0);
            } else if (uuid.equals(BleUuids.bluetoothConfirmUuid)) {
                updateAccessory(link, FieldRegistry.bluetoothDeviceAction.readInt(v) == 1 ? 3 : 0);
            } else if (uuid.equals(BleUuids.bluetoothConnectUuid)) {
                boolean connect = FieldRegistry.bluetoothDeviceAction.readInt(v) == 1;
                updateAccessory(link, remoteStatus < 3 ? remoteStatus : connect ? 5 : 3);
            } else if (uuid.equals(BleUuids.buttonProfileSettingUuid)) {
                pressButton(FieldRegistry.buttonProfile.readInt(v), FieldRegistry.buttonState.readInt(v));
            } else if (uuid.equals(BleUuids.dissassociateRemoteCheckUuid)) {
                link.notify(BleUuids.disassociateCheckNotification, new byte[] {(byte) (remoteStatus == 5 ? 1 : 0)});
            } else if (uuid.equals(BleUuids.dissassociateRemoteStartUuid)) {
                boolean paired = remoteStatus >= 3;
                if (paired) {
                    updateAccessory(link, 0);
                }
                link.notify(BleUuids.disassociateNotification, new byte[] {(byte) (paired ? 1 : 0)});
            } else if (uuid.equals(BleUuids.adminPinUuid)) {
                pin = FieldRegistry.adminPin.readString(v);
            } else {
                // a setting: what is written is what is read back
                setValue(uuid, v);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in could not handle a write to " + uuid, e);
        }
    }

    /** Three wrong PINs block the camera until it is made again. */
    private int checkPin(String given, int ok, int wrong, int blocked) {
        if (wrongPins >= MAX_WRONG_PINS) {
            return blocked;
        }
        if (pin.equals(given)) {
            wrongPins = 0;
            return ok;
        }
        wrongPins++;
        return wrong;
    }

    private void pressButton(int button, int toggle) throws Exception {
        if (button == 2) {
            boolean start = toggle == 1;
            if (recording && !start) {
                videos++;
                setValue(BleUuids.mediaStorageInfoUuid, storedMedia());
            }
            if (start && !recording) {
                final long begun = System.currentTimeMillis();
                recordStart = begun;
                Thread clock = new Thread(() -> recordingClock(begun), "ble-camera-recording");
                clock.setDaemon(true);
                clock.start();
            }
            recording = start;
            notifyStatus(3);
        } else if (button == 1) {
            photos++;
            setValue(BleUuids.mediaStorageInfoUuid, storedMedia());
            notifyStatus(14);
        }
    }

    /** Notifies the running time of the recording begun at start about once a second, while it runs. */
    private void recordingClock(long start) {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (!recording || recordStart != start) {
                return;
            }
            notifyStatus(3);
        }
    }

    private void updateAccessory(Link link, int status) throws Exception {
        remoteStatus = status;
        byte[] update = new byte[39];
        FieldRegistry.bluetoothDeviceAddress.writeHexString(update, ACCESSORY_ADDRESS, ":");
        FieldRegistry.bluetoothDeviceStatus.writeInt(update, status);
        FieldRegistry.updatedDeviceName.writeString(update, ACCESSORY_NAME);
        link.notify(BleUuids.deviceUpdatedNotification, update);
    }

    private void notifyStatus(int code) {
        try {
            byte[] status = statusNotification(code);
            for (Link link : links) {
                link.notify(BleUuids.statusNotification, status);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void setValue(UUID uuid, byte[] value) {
        values.put(uuid, value.clone());
        for (Link link : links) {
            BluetoothGattCharacteristic ch = link.characteristics.get(uuid);
            if (ch != null) {
                ch.setValue(value.clone());
            }
        }
    }

    // ---- payloads, encoded with the app's own fields

    private byte[] statusNotification(int code) throws Exception {
        byte[] payload = statusPayload(code);
        byte[] message = new byte[payload.length + 1];
        FieldRegistry.statusTypeField.writeInt(message, code);
        System.arraycopy(payload, 0, message, 1, payload.length);
        return message;
    }

    private byte[] statusPayload(int code) throws Exception {
        switch (code) {
            case 1: return one(FieldRegistry.cameraMode, readInt(BleUuids.cameraModeUuid, FieldRegistry.cameraMode));
            case 3: {
                byte[] b = new byte[5];
                FieldRegistry.recordingStatus.writeBoolean(b, recording);
                FieldRegistry.recordingTime.writeInt(b, recording ? (int) (System.currentTimeMillis() - recordStart) : 0);
                return b;
            }
            case 4: return one(FieldRegistry.batteryLevel, battery);
            case 6: return one(FieldRegistry.wifiSignal, 80);
            case 9: return one(FieldRegistry.guestMode, readInt(BleUuids.guestModeUuid, FieldRegistry.guestMode));
            case 10: return one(FieldRegistry.remainingPhotos, 500);
            case 11: return one(FieldRegistry.remainingTime, 3600);
            case 14: return storedMedia();
            case 2: return one(FieldRegistry.powerStatus, 1);
            case 5: return one(FieldRegistry.powerSource, 0);
            default: return new byte[1];
        }
    }

    private static byte[] one(ByteField field, int value) throws Exception {
        byte[] b = new byte[field.getLength()];
        field.writeInt(b, value);
        return b;
    }

    private byte[] baseStatus() throws Exception {
        ByteField[] sections = {FieldRegistry.powerStatusSection, FieldRegistry.recordingStatusSection,
                FieldRegistry.batteryLevelSection, FieldRegistry.powerSourceSection, FieldRegistry.wifiLevelSection,
                FieldRegistry.hdmiStatusSection, FieldRegistry.remainingPhotosSection,
                FieldRegistry.remainingTimeSection, FieldRegistry.sdStatusSection, FieldRegistry.temperatureSection};
        int[] codes = {2, 3, 4, 5, 6, 8, 10, 11, 12, 13};
        byte[] value = new byte[ByteField.totalLength(sections)];
        for (int i = 0; i < sections.length; i++) {
            sections[i].writeRaw(value, statusPayload(codes[i]));
        }
        return value;
    }

    private byte[] storedMedia() throws Exception {
        byte[] b = new byte[ByteField.totalLength(FieldRegistry.storedPhotos, FieldRegistry.storedVideos)];
        FieldRegistry.storedPhotos.writeInt(b, photos);
        FieldRegistry.storedVideos.writeInt(b, videos);
        return b;
    }

    private void initValues() {
        try {
            byte[] info = new byte[64];
            FieldRegistry.cameraInfoNameField.writeString(info, "V360 " + serial);
            FieldRegistry.cameraSerialField.writeString(info, serial);
            FieldRegistry.cameraInfoVersionField.writeString(info, "1.2.0");
            values.put(BleUuids.cameraInfoUuid, info);
            byte[] name = new byte[32];
            FieldRegistry.cameraName.writeString(name, "V360 " + serial);
            values.put(BleUuids.cameraNameUuid, name);
            byte[] wifi = new byte[37];
            FieldRegistry.wifiInfoType.writeInt(wifi, 1);
            FieldRegistry.wifiInfoSsid.writeString(wifi, "V360_" + serial);
            FieldRegistry.wifiInfoIp.writeRaw(wifi, new byte[] {127, 0, 0, 1});
            values.put(BleUuids.wifiInfoUuid, wifi);
            values.put(BleUuids.wifiModeUuid, one(FieldRegistry.wifiConf, 1));
            byte[] ap = new byte[66];
            FieldRegistry.accessPointSsid.writeString(ap, "V360_" + serial);
            FieldRegistry.accessPointPassword.writeString(ap, "camera360");
            FieldRegistry.accessPointSecurity.writeInt(ap, 2);
            FieldRegistry.accessPointChannel.writeInt(ap, 6);
            values.put(BleUuids.wifiAccessPointSettingsUuid, ap);
            values.put(BleUuids.mediaStorageInfoUuid, storedMedia());
            values.put(BleUuids.cameraModeUuid, one(FieldRegistry.cameraMode, 1));
            byte[] sensors = new byte[7];
            FieldRegistry.sensors.writeRaw(sensors, new byte[] {1, 1, 1, 1, 1, 1, 1});
            values.put(BleUuids.sensorSettingsUuid, sensors);
            byte[] time = new byte[12];
            FieldRegistry.cameraTime.writeLong(time, 1500000000000L);
            values.put(BleUuids.cameraTimeUuid, time);
            values.put(BleUuids.photoResolutionUuid, one(FieldRegistry.photoResolution, 1));
            values.put(BleUuids.videoResolutionUuid, one(FieldRegistry.videoResolution, 1));
            byte[] lapse = new byte[5];
            FieldRegistry.timelapseInterval.writeInt(lapse, 5);
            values.put(BleUuids.photoTimelapseModeUuid, lapse.clone());
            values.put(BleUuids.videoTimelapseModeUuid, lapse);
            byte[] detection = new byte[11];
            FieldRegistry.motionDetectionLevel.writeInt(detection, 2);
            FieldRegistry.motionDetectionLength.writeInt(detection, 5000);
            FieldRegistry.motionDetectionInterval.writeInt(detection, 1000);
            values.put(BleUuids.motionDetectionUuid, detection.clone());
            values.put(BleUuids.audioDetectionUuid, detection);
            values.put(BleUuids.baseStatusUuid, baseStatus());
            byte[] firmware = new byte[17];
            FieldRegistry.firmwareVersion.writeString(firmware, "1.2.0");
            values.put(BleUuids.firmwareStatusUuid, firmware);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
