/*
 * Lists the camera operations, pairing each with a request path and a Bluetooth LE characteristic
 * UUID taken from BleUuids. ApiRequest keeps one constant as its endpoint, and callers read the
 * pair back through getPath and getUuid. Either half can be null, so a caller must check it before
 * using that channel. Paths nest by prefix: /settings/still, /settings/video and /settings/wifi
 * are aggregates, and their children each add one more segment.
 */
package com.obnebex.v360.data.listeners;

import java.util.UUID;

public enum  ApiEndpoint
{
    AdminPin("/secu/admpin", BleUuids.adminPinUuid),
    AudioDetectionSettings("/settings/svl/AUDDET", BleUuids.audioDetectionUuid),
    Autoflip("/settings/CAMFLP", BleUuids.autoflipUuid),
    BaseStatus("/status/BASSTA", BleUuids.baseStatusUuid),
    BluetoothConfirm("/operation/BHUSCF", BleUuids.bluetoothConfirmUuid),
    BluetoothConnect("/operation/BHCONN", BleUuids.bluetoothConnectUuid),
    BluetoothPair("/operation/BHPAIR", BleUuids.bluetoothPairUuid),
    BluetoothPassword("/operation/BHIPPW", BleUuids.bluetoothPasswordUuid),
    BluetoothSearch("/operation/BHSERH", BleUuids.bluetoothSearchUuid),
    /**
     * Only the UUID is set here, so getPath returns null for this constant.
     */
    ButtonProfileSetting(null, BleUuids.buttonProfileSettingUuid),
    CameraGPS("/settings/CAMGPS", BleUuids.cameraGpsUuid),
    CameraInfo("/status/CAMINF", BleUuids.cameraInfoUuid),
    CameraMode("/operation/SWTMOD", BleUuids.cameraModeUuid),
    CameraName("/settings/CANAME", BleUuids.cameraNameUuid),
    CameraTime("/settings/CATIME", BleUuids.cameraTimeUuid),
    ConnectSaticWifi("/operation/STACON", BleUuids.connectStaticWifiUuid),
    /**
     * No characteristic UUID, so getUuid returns null. The same holds for every entry written with
     * null in second place, such as HeartBeat, Login or MediaList.
     */
    CreateClip("/streaming/VECREA", null),
    DissassociateRemoteCheck("/secu/RCCHEC", BleUuids.dissassociateRemoteCheckUuid),
    DissassociateRemoteConfirm("/secu/DASCFM", BleUuids.dissassociateRemoteConfirmUuid),
    DissassociateRemoteStart("/secu/DASSTA", BleUuids.dissassociateRemoteStartUuid),
    /**
     * Check, Download and Update all use firmwareUuid, so the UUID alone does not tell these three
     * apart.
     */
    FirmwareCheck("/fota/FTCHEK", BleUuids.firmwareUuid),
    FirmwareDownload("/fota/FTDOWN", BleUuids.firmwareUuid),
    FirmwareUpdate("/fota/FTUPDT", BleUuids.firmwareUuid),
    FirmwareStatus("/fota/FTSTAT", BleUuids.firmwareStatusUuid),
    GeneralSettings("/settings/general",null),
    GuestMode("/settings/VIEWMD", BleUuids.guestModeUuid),
    GuestPin("/secu/usrpin", BleUuids.guestPinUuid),
    HDMIOffset("/streaming/OFFSET",null),
    HeartBeat("/operation/HTBEAT",null),
    Login("/auth/login",null),
    Logout("/auth/logout",null),
    MediaList("/media",null),
    MediaStorageInfo("/media/CONTIF", BleUuids.mediaStorageInfoUuid),
    MotionDetectionSettings("/settings/svl/MOTDET", BleUuids.motionDetectionUuid),
    PhotoBurstMode("/settings/still/PICBUR",BleUuids.photoBurstModeUuid),
    PhotoEffect("/settings/still/PICCEF", BleUuids.photoEffectUuid),
    PhotoExposure("/settings/still/PICEXP", BleUuids.photoExposureUuid),
    PhotoResolution("/settings/still/PICRES", BleUuids.photoResolutionUuid),
    /**
     * Aggregate path with no UUID; the still-photo entries extend it by one segment, e.g.
     * /settings/still/PICRES.
     */
    PhotoSettings("/settings/still",null),
    PhotoTimelapseMode("/settings/still/PICTLP", BleUuids.photoTimelapseModeUuid),
    PhotoWhiteBalance("/settings/still/PICWBL", BleUuids.photoWhiteBalanceUuid),
    /**
     * Both path and UUID are null, so both getters return null here.
     */
    PhotoTimerSettings(null, null),
    PowerStatus("/status/POWSTA", null),
    RecordVideo("/operation/RECORD",null),
    SensorSettings("/settings/SENSOR", BleUuids.sensorSettingsUuid),
    SetClipDownloadComplete("/streaming/VEDONE",null),
    StreamingConfig("/streaming/CONFIG",null),
    StreamingSeek("/streaming/VDSEEK",null),
    StreamingView("/streaming/STREAM",null),
    TakePicture("/operation/SHUBUT",null),
    USBMode("/settings/USBSET", BleUuids.usbModeUuid),
    VideoEffect("/settings/video/VDOCEF", BleUuids.videoEffectUuid),
    VideoResolution("/settings/video/VDORES", BleUuids.videoResolutionUuid),
    VideoSettings("/settings/video",null),
    VideoTimelapseMode("/settings/video/VDOTLP", BleUuids.videoTimelapseModeUuid),
    VideoWhiteBalance("/settings/video/VDOWBL", BleUuids.videoWhiteBalanceUuid),
    WifiAccessPointSettings("/settings/wifi/APCONF", BleUuids.wifiAccessPointSettingsUuid),
    WifiInfo(null, BleUuids.wifiInfoUuid),
    WifiMode("/settings/wifi/WFCONF", BleUuids.wifiModeUuid),
    WifiSettings("/settings/wifi",null),
    WifiStaticSettings("/settings/wifi/STACFG", null),
    Surveillance("/settings/svl/SVLMOD", BleUuids.surveillanceUuid),
    Temperature("/status/CATEMP",null),
    AppModeControl("/operation/CACTRL",null);

    /**
     * Assigned only in the constructor and exposed through getters alone, so each constant keeps
     * the pair given in its declaration.
     */
    private String path;
    private UUID uuid;

    ApiEndpoint(String path, UUID uuid)
    {
        this.path = path;
        this.uuid = uuid;
    }

    /**
     * Returns null for ButtonProfileSetting, PhotoTimerSettings and WifiInfo, the only entries
     * declared without a path.
     */
    public final String getPath()
    {
        return this.path;
    }

    public final UUID getUuid()
    {
        return this.uuid;
    }
}
