package com.obnebex.v360.data.listeners;

import java.beans.PropertyChangeEvent;

/**
 * Maps each camera setting or event to its protocol key and, optionally, the byte field that holds
 * its value. Keys repeat across groups ("action", "pwd", "status", "list", "enable", "mode",
 * "interval"), so a key alone does not identify a constant.
 */
public enum CameraProperty {

	// Hotspot status properties
	/**
	 * Access point channel
	 */
	AccessPointChannel("channel", FieldRegistry.accessPointChannel),
	AccessPointConfig("apconf"),
	/**
	 * Access point password
	 */
	AccessPointPassword("pwd", FieldRegistry.accessPointPassword),
	/**
	 * Access point encryption
	 */
	AccessPointSecurity("security", FieldRegistry.accessPointSecurity),
	/**
	 * Access point SSID
	 */
	AccessPointSSID("ssid", FieldRegistry.accessPointSsid),
	/**
	 * Shares the key "psw" with GuestPin; only the target field tells the two apart.
	 */
	AdminPin("psw", FieldRegistry.adminPin),

	// Audio detection
	/**
	 * Action to execute after audio trigger
	 */
	AudioDetectionAction("action"),
	AudioDetectionInfo("auddet"),
	AudioDetectionInterval("interval", FieldRegistry.audioDetectionInterval),
	AudioDetectionLength("reclen", FieldRegistry.audioDetectionLength),
	AudioDetectionLevel("level", FieldRegistry.audioDetectionLevel),
	AudioDetectionMode("mode", FieldRegistry.audioDetectionMode),
	AudioDetectionTrigger("trigger", FieldRegistry.audioDetectionTrigger),

	// Camera information and configuration
	Autoflip("camflp", FieldRegistry.autoflip),
	/**
	 * Battery status of camera
	 */
	BatteryLevel("batlev", FieldRegistry.batteryLevel),
	/**
	 * Action to perform for bluetooth devices
	 */
	BluetoothDeviceAction("action", FieldRegistry.bluetoothDeviceAction),
	BluetoothDeviceAddress("btaddr", FieldRegistry.bluetoothDeviceAddress),
	BluetoothDeviceConfirm("cfm"),
	/**
	 * Connect to paired bt device
	 */
	BluetoothDeviceConnect("bhconn"),
	/**
	 * Delete bluetooth device
	 */
	BluetoothDeviceDelete("bhdelt"),
	/**
	 * Add/insert bluetooth device
	 */
	BluetoothDeviceInsert("bhinst"),
	/**
	 * Bluetooth name of device
	 */
	BluetoothDeviceName("btname", FieldRegistry.bluetoothDeviceName),
	/**
	 * Initiate device pairing
	 */
	BluetoothDevicePair("bhpair"),
	/**
	 * Password for bluetooth device
	 */
	BluetoothDevicePassword("pwd", FieldRegistry.bluetoothDevicePassword),
	/**
	 * Request confirmation for bt pairing
	 */
	BluetoothDeviceRequestConfirm("bhrqcf"),
	/**
	 * Request bluetooth passwd
	 */
	BluetoothDeviceRequestPassword("bhrqpw"),
	/**
	 * Respond to confirm request for bt pairing
	 */
	BluetoothDeviceRespondConfirm("bhuscf"),
	/**
	 * Response passwd for bt
	 */
	BluetoothDeviceRespondPassword("bhippw"),
	/**
	 * "status" is also the key of the firmware check, download, update and status entries.
	 */
	BluetoothDeviceStatus("status", FieldRegistry.bluetoothDeviceStatus),
	/**
	 * Update available bluetooth devices
	 */
	BluetoothDeviceUpdate("bhupdt"),
	/**
	 * GPS on camera configuration
	 */
	CameraGPS("camgps", FieldRegistry.cameraGps),
	CameraInfo("caminf"),
	CameraInfoName("name", FieldRegistry.cameraInfoName),
	/**
	 * Serial number of camera
	 */
	CameraInfoSerial("csernr", FieldRegistry.cameraInfoSerial),
	/**
	 * Firmware version on camera
	 */
	CameraInfoVersion("cfwver", FieldRegistry.cameraInfoVersion),
	CameraMode("swtmod", FieldRegistry.cameraMode),
	CameraName("caname", FieldRegistry.cameraName),
	CameraTime("catime", FieldRegistry.cameraTime),
	ClipDownloadCompleted("vedone"),
	ClipEnd("stop"),
	ClipLocation("storage"),
	/**
	 * Video file name
	 */
	ClipName("fname"),
	ClipStart("start"),
	ClipTrancodingCompleted("vecomp"),
	ClipTrancodingProcess("veprog"),
	ClipURL("url"),
	CreateClip("vecrea"),

	// Disconnection of a remote device
	DisassociateRemoteDeviceInfo("dasres"),
	DisassociateRemoteDeviceResult("result", FieldRegistry.disassociateRemoteDeviceResult),
	DisassociateRemoteDevice("devType", FieldRegistry.disassociateRemoteDevice),
	DisassociateRemoteDeviceConfirm("dascfm", FieldRegistry.disassociateRemoteDeviceConfirm),
	DisassociateRemoteDeviceCheckResult("rcchec", FieldRegistry.disassociateRemoteDeviceCheckResult),

	// Guest mode
	GuestMode("viewmd", FieldRegistry.guestMode),
	/**
	 * Same key as AdminPin, but with its own target field.
	 */
	GuestPin("psw", FieldRegistry.guestPin),

	// HDMI status
	HDMIOffset("offset"),
	HDMIStatus("hdmist", FieldRegistry.hdmiStatus),
	
	// Media file information and operations
	MediaBaseURL("baseURL"),
	MediaBeginIdx("beginIdx"),
	MediaDownloadCompleted("mecomp"),
	MediaDownloadProcess("medone"),
	MediaEndIdx("endIdx"),
	/**
	 * MediaList and MediaFolder both use the key "list", as does StaticWifiList.
	 */
	MediaList("list"),
	MediaFolder("list"),
	MediaOperation("oper"),

	// Motion detection
	/**
	 * Which action to execute after a motion triggered event
	 */
	MotionDetectionAction("action"),
	MotionDetectionInfo("motdet"),
	MotionDetectionInterval("interval", FieldRegistry.motionDetectionInterval),
	MotionDetectionLength("reclen", FieldRegistry.motionDetectionLength),
	/**
	 * Sensibility of motion detection
	 */
	MotionDetectionLevel("level", FieldRegistry.motionDetectionLevel),
	MotionDetectionMode("mode", FieldRegistry.motionDetectionMode),
	MotionDetectionTrigger("trigger", FieldRegistry.motionDetectionTrigger),

	// Picture burst settings
	PhotoBurstInfo("picbur"),
	PhotoBurstRate("rate", FieldRegistry.photoBurstRate),
	PhotoBurstStatus("enable", FieldRegistry.photoBurstStatus),

	// Picture settings
	PhotoEffect("piccef", FieldRegistry.photoEffect),
	PhotoExposure("picexp", FieldRegistry.photoExposure),
	PhotoResolution("picres", FieldRegistry.photoResolution),
	
	PhotoTimelapseInfo("pictlp"),
	
	/**
	 * White balance
	 */
	PhotoWhiteBalance("picwbl", FieldRegistry.photoWhiteBalance),
	PhotoTimer("pictmr"),
	PhotoTimerTime("pictmrtime"),
	PhotoTimerStatus("pictmrsta"),
	PhotoTimerFinished("pictmrfn"),

	// Power information
	PowerSource("powsrc", FieldRegistry.powerSource),
	PowerStatus("powsta", FieldRegistry.powerStatus),

	// Recording operations and capability information
	RecordingInfo("recsta"),
	RecordingOperation("record", FieldRegistry.recordingOperation),
	RecordingStatus("rec", FieldRegistry.recordingStatus),
	RecordingTime("time", FieldRegistry.recordingTime),
	/**
	 * Remaining photo allocation
	 */
	RemainingPhotos("mempic", FieldRegistry.remainingPhotos),
	/**
	 * Remaining video time allocation
	 */
	RemainingTime("memvid", FieldRegistry.remainingTime),

	SDStatus("sdstat", FieldRegistry.sdStatus),

	// Sensors
	SensorAcceleration("acce"),
	SensorBarometer("baro"),
	SensorCompass("comp"),
	SensorGPS("gps"),
	SensorGyroscope("gyro"),
	Sensors("sensor", FieldRegistry.sensors),
	/**
	 * "enable" is shared with PhotoBurstStatus and TimelapseStatus; this entry has no target
	 * field.
	 */
	SensorStatus("enable"),
	SensorTemperature("temp"),

	// Wifi properties
	StaticWifiConfig("stacfg"),
	StaticWifiConnect("stacon"),
	/**
	 * List of available wifi networks
	 */
	StaticWifiList("list"),
	/**
	 * Set wifi password for static connection
	 */
	StaticWifiPassword("pwd", FieldRegistry.staticWifiPassword),
	StaticWifiSecurity("security"),
	/**
	 * Set wifi name for static connection
	 */
	StaticWifiSSID("ssid", FieldRegistry.staticWifiSsid),
	StaticWifiStatus("connsta"),
	StaticWifiStrength("strength"),
	/**
	 * Wifi username
	 */
	StaticWifiUsername("username", FieldRegistry.staticWifiUsername),

	// Content statistics
	StorageInfo("contif"),
	StoredPhotos("jpg", FieldRegistry.storedPhotos),
	StoredVideos("mp4", FieldRegistry.storedVideos),

	// Streaming
	StreamingConfigMode("mode"),
	StreamingConfigPath("path"),
	/**
	 * Seek operation on stream
	 */
	StreamingSeek("vdseek"),
	StreamingStatus("stream"),
	StreamingUrl("m3u8"),
	StreamingReady("strrdy"),

	SurveillanceMode("svlmod", FieldRegistry.surveillanceMode),

	// Timelapse settings
	/**
	 * Time between pictures which will be captured when timelapse is enabled
	 */
	TimelapseInterval("interval", FieldRegistry.timelapseInterval),
	/**
	 * The status of timelapse capture
	 */
	TimelapseStatus("enable", FieldRegistry.timelapseStatus),

	Token("token"),

	USBMode("usbset", FieldRegistry.usbMode),

	// Video settings
	VideoEffect("vdocef", FieldRegistry.videoEffect),
	VideoResolution("vdores", FieldRegistry.videoResolution),
	
	VideoTimelapseInfo("vdotlp"),
	
	/**
	 * White balance for video capture
	 */
	VideoWhiteBalance("vdowbl", FieldRegistry.videoWhiteBalance),

	// Information about the connection to the current / available wifi network
	WifiChange("wifchg"),
	WifiConf("wfconf", FieldRegistry.wifiConf),
	WifiInfoIP("ip", FieldRegistry.wifiInfoIp),
	WifiInfoSSID("ssid", FieldRegistry.wifiInfoSsid),
	WifiInfoType("type", FieldRegistry.wifiInfoType),
	WifiLevel("stalev", FieldRegistry.wifiLevel),

	// Firmware checks and updates
	FirmwareCheckInfo("ftchek"),
	FirmwareError("error", FieldRegistry.firmwareError),
	/**
	 * FirmwareCheck, FirmwareDownloadStatus and FirmwareUpdateStatus all point at the same target
	 * field, so their values land in one place.
	 */
	FirmwareCheck("status", FieldRegistry.firmwareOperationStatus),
	FirmwareCheckVersion("ver", FieldRegistry.firmwareCheckVersion),
	FirmwareCheckSize("size", FieldRegistry.firmwareCheckSize),
	FirmwareCheckDescr("info", FieldRegistry.firmwareCheckDescr),
	FirmwareDownloadInfo("ftdown"),
	FirmwareDownloadStatus("status", FieldRegistry.firmwareOperationStatus),
	FirmwareDownloadCancel("cancel"),
	FirmwareDownloadProgress("progress", FieldRegistry.firmwareDownloadProgress),
	FirmwareVersion("newver", FieldRegistry.firmwareVersion),
	/**
	 * Same key as the three operation statuses above, but a separate target field.
	 */
	FirmwareStatus("status", FieldRegistry.firmwareStatus),
	FirmwareStatusInfo("ftstat"),
	FirmwareUpdateInfo("ftupdt"),
	FirmwareUpdateStatus("status", FieldRegistry.firmwareOperationStatus),

	// Temperature sensor
	TemperatureLevel("catemp", FieldRegistry.temperatureLevel),
	
	AppModeControl("cactrl"),
	CameraTimeOffset("caofst", FieldRegistry.cameraTimeOffset),
	
	StaticWifiInsert("wifadd"),
	StaticWifiDelete("wifdel"),
	StaticWifiUpdate("wifchg");
	
	/**
	 * Protocol key. It is not unique across constants.
	 */
	private String key;
	
	/**
	 * Null for every constant built with the one-argument constructor.
	 */
	private ByteField target;
	
	/**
	 * For entries that only carry a key and have no stored field.
	 */
	private CameraProperty(String key)
	{
		this.key = key;
		this.target = null;
	}
	
	private CameraProperty(String key, ByteField target)
	{
		this.key = key;
		this.target = target;
	}
	
	/**
	 * May be null, so callers must check before writing through it.
	 */
	public final ByteField getTarget() {
		return target;
	}
	
	public final String getKey()
	{
		return key;
	}
	
	/**
	 * Compares the event's property name with the constant's name, not its key. Events must be
	 * fired as "BatteryLevel", not "batlev". An event with a null property name throws
	 * NullPointerException here.
	 */
	public final boolean matches(PropertyChangeEvent event) {
		return event.getPropertyName().equals(name());
	}
}
