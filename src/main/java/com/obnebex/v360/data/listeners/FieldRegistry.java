package com.obnebex.v360.data.listeners;

/**
 * Where each value sits in the camera's GATT payloads. Fields written together are laid out one
 * after the other from offset 0 in the order they are written, so ByteField.totalLength of them is
 * the message size. Numbers are unsigned unless noted and big-endian on the wire (ByteField
 * reverses them); strings are UTF-8, NUL-padded to their length.
 */
public final class FieldRegistry
{
    private static final int U8 = 0x11;
    private static final int S8 = 0x21;
    private static final int U32 = 0x14;
    private static final int S32 = 0x24;
    private static final int U64 = 0x88;
    /** Strings, addresses and raw bytes take their size from the explicit length. */
    private static final int BYTES = 0;

    private FieldRegistry() { }

    // Login / command (command, commandResponse): type, then the PIN or command text
    public static final ByteField commandType = new ByteField(U8, 0);
    public static final ByteField commandText = new ByteField(BYTES, 1, 32);
    public static final ByteField loginStatusField = new ByteField(U8, 0);

    // Daughter board: PIN (B), PIN status (C), power button (A)
    public static final ByteField commandField = new ByteField(BYTES, 0, 16);
    public static final ByteField statusField = new ByteField(U8, 0);
    public static final ByteField buttonField = new ByteField(U8, 0);
    public static final ByteField toggleField = new ByteField(U8, 1);

    // Button profile (FF89)
    public static final ByteField buttonProfile = new ByteField(U8, 0);
    public static final ByteField buttonState = new ByteField(U8, 1);

    // Notification request and status notification: a StatusField code, then that field's payload
    public static final ByteField notificationCode = new ByteField(U8, 0);
    public static final ByteField statusTypeField = new ByteField(U8, 0);

    // Audio and motion detection (AUDDET, MOTDET)
    public static final ByteField audioDetectionTrigger = new ByteField(U8, 0);
    public static final ByteField audioDetectionLevel = new ByteField(U8, 1);
    public static final ByteField audioDetectionMode = new ByteField(U8, 2);
    public static final ByteField audioDetectionLength = new ByteField(U32, 3);
    public static final ByteField audioDetectionInterval = new ByteField(U32, 7);
    public static final ByteField motionDetectionTrigger = new ByteField(U8, 0);
    public static final ByteField motionDetectionLevel = new ByteField(U8, 1);
    public static final ByteField motionDetectionMode = new ByteField(U8, 2);
    public static final ByteField motionDetectionLength = new ByteField(U32, 3);
    public static final ByteField motionDetectionInterval = new ByteField(U32, 7);

    // General settings
    public static final ByteField cameraTime = new ByteField(U64, 0);
    public static final ByteField cameraTimeOffset = new ByteField(S32, 8);
    public static final ByteField cameraName = new ByteField(BYTES, 0, 32);
    public static final ByteField cameraNameField = cameraName;
    public static final ByteField cameraGps = new ByteField(U8, 0);
    public static final ByteField autoflip = new ByteField(U8, 0);
    public static final ByteField guestMode = new ByteField(U8, 0);
    public static final ByteField sensors = new ByteField(BYTES, 0, 7);
    public static final ByteField usbMode = new ByteField(U8, 0);
    public static final ByteField surveillanceMode = new ByteField(U8, 0);
    public static final ByteField surveillance = surveillanceMode;
    public static final ByteField cameraMode = new ByteField(U8, 0);
    public static final ByteField cameraModeField = cameraMode;

    // Photo and video settings
    public static final ByteField photoResolution = new ByteField(U8, 0);
    public static final ByteField photoExposure = new ByteField(S8, 0);
    public static final ByteField photoWhiteBalance = new ByteField(U8, 0);
    public static final ByteField photoEffect = new ByteField(U8, 0);
    public static final ByteField photoBurstStatus = new ByteField(U8, 0);
    public static final ByteField photoBurstRate = new ByteField(U8, 1);
    public static final ByteField timelapseStatus = new ByteField(U8, 0);
    public static final ByteField timelapseInterval = new ByteField(U32, 1);
    public static final ByteField videoResolution = new ByteField(U8, 0);
    public static final ByteField videoWhiteBalance = new ByteField(U8, 0);
    public static final ByteField videoEffect = new ByteField(U8, 0);

    // Wi-Fi mode (WFCONF), access point (APCONF), Wi-Fi info (FF42)
    public static final ByteField wifiConf = new ByteField(U8, 0);
    public static final ByteField accessPointSsid = new ByteField(BYTES, 0, 32);
    public static final ByteField accessPointPassword = new ByteField(BYTES, 32, 32);
    public static final ByteField accessPointSecurity = new ByteField(U8, 64);
    public static final ByteField accessPointChannel = new ByteField(U8, 65);
    public static final ByteField wifiInfoType = new ByteField(U8, 0);
    public static final ByteField wifiInfoSsid = new ByteField(BYTES, 1, 32);
    public static final ByteField wifiInfoIp = new ByteField(BYTES, 33, 4);

    // Station Wi-Fi (STACON) and one scanned network per list notification
    public static final ByteField staticWifiSsid = new ByteField(BYTES, 0, 32);
    public static final ByteField staticWifiUsername = new ByteField(BYTES, 32, 32);
    public static final ByteField staticWifiPassword = new ByteField(BYTES, 64, 32);
    public static final ByteField wifiSsidField = new ByteField(BYTES, 0, 32);
    public static final ByteField wifiSignalField = new ByteField(U8, 32);
    public static final ByteField wifiSecurityField = new ByteField(U8, 33);
    public static final ByteField wifiStateField = new ByteField(U8, 34);

    // Camera info (CAMINF): name, serial, version; older cameras send serial, name, version
    public static final ByteField cameraInfoNameField = new ByteField(BYTES, 0, 32);
    public static final ByteField cameraSerialField = new ByteField(BYTES, 32, 16);
    public static final ByteField cameraInfoVersionField = new ByteField(BYTES, 48, 16);
    public static final ByteField cameraInfoSerial = new ByteField(BYTES, 0, 16);
    public static final ByteField cameraInfoName = new ByteField(BYTES, 16, 16);
    public static final ByteField cameraInfoVersion = new ByteField(BYTES, 32, 16);

    // Stored media counts (CONTIF)
    public static final ByteField storedPhotos = new ByteField(U32, 0);
    public static final ByteField storedVideos = new ByteField(U32, 4);

    // One status value each, at the start of its payload
    public static final ByteField powerStatus = new ByteField(U8, 0);
    public static final ByteField recordingStatus = new ByteField(U8, 0);
    public static final ByteField recordingTime = new ByteField(U32, 1);
    public static final ByteField recordingOperation = new ByteField(U8, 0);
    public static final ByteField batteryLevel = new ByteField(U8, 0);
    public static final ByteField powerSource = new ByteField(U8, 0);
    public static final ByteField wifiSignal = new ByteField(U8, 0);
    public static final ByteField wifiLevel = wifiSignal;
    public static final ByteField hdmiStatus = new ByteField(U8, 0);
    public static final ByteField remainingPhotos = new ByteField(U32, 0);
    public static final ByteField remainingTime = new ByteField(U32, 0);
    public static final ByteField sdStatus = new ByteField(U8, 0);
    public static final ByteField temperatureLevel = new ByteField(U8, 0);

    // Base status (BASSTA): the status payloads above one after the other
    public static final ByteField powerStatusSection = new ByteField(BYTES, 0, 1);
    public static final ByteField recordingStatusSection = new ByteField(BYTES, 1, 5);
    public static final ByteField batteryLevelSection = new ByteField(BYTES, 6, 1);
    public static final ByteField powerSourceSection = new ByteField(BYTES, 7, 1);
    public static final ByteField wifiLevelSection = new ByteField(BYTES, 8, 1);
    public static final ByteField hdmiStatusSection = new ByteField(BYTES, 9, 1);
    public static final ByteField remainingPhotosSection = new ByteField(BYTES, 10, 4);
    public static final ByteField remainingTimeSection = new ByteField(BYTES, 14, 4);
    public static final ByteField sdStatusSection = new ByteField(BYTES, 18, 1);
    public static final ByteField temperatureSection = new ByteField(BYTES, 19, 1);

    // Firmware: action (FF50), status read (FTSTAT), check/download/update notifications
    public static final ByteField firmwareAction = new ByteField(U8, 0);
    public static final ByteField firmwareStatus = new ByteField(U8, 0);
    public static final ByteField firmwareVersion = new ByteField(BYTES, 1, 16);
    public static final ByteField firmwareError = new ByteField(U8, 0);
    public static final ByteField firmwareOperationStatus = new ByteField(U8, 1);
    public static final ByteField firmwareDownloadProgress = new ByteField(U8, 2);
    public static final ByteField firmwareCheckVersion = new ByteField(BYTES, 2, 16);
    public static final ByteField firmwareCheckSize = new ByteField(U32, 18);
    public static final ByteField firmwareCheckDescr = new ByteField(BYTES, 22, 64);

    // Camera Bluetooth accessories: address (6 raw bytes) first, then action, password or status
    public static final ByteField bluetoothDeviceAddress = new ByteField(BYTES, 0, 6);
    public static final ByteField bluetoothDeviceAction = new ByteField(U8, 6);
    public static final ByteField bluetoothDevicePassword = new ByteField(BYTES, 6, 16);
    public static final ByteField bluetoothDeviceStatus = new ByteField(U8, 6);
    public static final ByteField bluetoothDeviceName = new ByteField(BYTES, 7, 32);
    public static final ByteField updatedDeviceName = bluetoothDeviceName;
    // A device found (BHINST): name, address, type
    public static final ByteField deviceName = new ByteField(BYTES, 0, 32);
    public static final ByteField deviceAddress = new ByteField(BYTES, 32, 6);
    public static final ByteField deviceType = new ByteField(U8, 38);

    // Remote disassociation (RCCHEC, DASSTA, DASCFM)
    public static final ByteField disassociateRemoteDeviceCheckResult = new ByteField(U8, 0);
    public static final ByteField disassociateRemoteDevice = new ByteField(U8, 0);
    public static final ByteField disassociateRemoteDeviceResult = new ByteField(U8, 0);
    public static final ByteField disassociateRemoteDeviceConfirm = new ByteField(U8, 0);

    // PINs
    public static final ByteField adminPin = new ByteField(BYTES, 0, 16);
    public static final ByteField guestPin = new ByteField(BYTES, 0, 16);
}
