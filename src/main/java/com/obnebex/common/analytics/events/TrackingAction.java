/*
 * Action names for analytics events. EventTracker sends getValue(), not the constant name, so
 * renaming a constant leaves reported data unchanged while editing a string changes it.
 */
package com.obnebex.common.analytics.events;

public enum TrackingAction {

    //General
    Discover("discover"),
    Serial("serial"),
    Connect("connect"),
    Open("open"),
    Delete("delete"),
    Share("share"),
    WrongPin("wrong_pin"),
    Video("video"),
    Photo("photo"),
    VideoTimelapse("video_timeplapse"),
    /**
     * Sent as "brst", which differs from the constant name.
     */
    Burst("brst"),
    Surveillance("surveillance"),
    On("on"),
    Off("off"),
    RemoteControl("remote_control"),
    /**
     * Setting and SwitchToWifi carry the same strings as the TrackingCategory constants of those
     * names, but they are separate enum values of a different type.
     */
    Setting("setting"),
    SwitchToWifi("switch_to_wifi"),

    PowerOff("power_off"),
    CameraName("camera_name"),
    AccessControl("access_control"),
    WifiModeChanged("wifi_mode_changed"),
    WifiAPChannel("wifi_ap_channel"),
    WifiApSecurity("wifi_ap_security"),
    WifiSTAChanged("wifi_sta_changed"),
    BT("bt"),
    DisconnectRemote("disconnect_remote"),

    SensorAutoRotate("sensor_auto_rotate"),
    SensorRecording("sensor_recording"),
    SensorPanning("sensor_panning"),

    //Settings
    FirmwareAvailable("firmware_available"),
    Firmware("firmware"),
    Canceled("canceled"),
    Connected("connected"),
    Stored("stored"),

    //Gallery Actions
    Filter("filter"),
    Group("group"),
    Item("item"),
    Hdmi("hdmi"),
    Clip("clip"),
    ClipDownload("clip_download"),
    ClipCreation("clip_creation"),
    ClipReady("clip_ready"),

    /**
     * Settings entries use dotted paths as their strings, such as "settings.burst.rate".
     * SettingsNoChange is the exception and sends "nochange".
     */
    SettingsVideoResolution("settings.video.resolution"),
    SettingsPhotoResolution("settings.photo.resolution"),
    SettingsDetectionRecordingMode("settings.detection.recordingMode"),
    SettingsDetectionRecordingLength("settings.detection.recordingLength"),
    SettingsDetectionIdleInterval("settings.detection.idleInterval"),
    SettingsTimelapseInterval("settings.timelapse.interval"),
    SettingsBurstRate("settings.burst.rate"),
    SettingsWhitebalance("settings.whitebalance"),
    SettingsPhotoExposure("settings.photo.exposure"),
    SettingsEffect("settings.effect"),
    SettingsNoChange("nochange"),
    SettingsDetectionMode("settings.detection.mode"),
    SettingsDetectionLevel("settings.detection.level"),

    FirmwareInstalled("firmware_installed"),

    //Photo/Video actions
    Liveview("liveview"),
    /**
     * Send is reported as "send_email". The onboarding actions Accept and Scroll use the
     * past-tense strings "accepted" and "scrolled_down".
     */
    Send("send_email"),

    //Onboarding Actions
    Accept("accepted"),
    Scroll("scrolled_down"),
    SelectAll("select_all"),
    Skip("skip"),
    Finished("finished"),
    GetCamera("get_camera");

    /**
     * trackOnce remembers the constant itself rather than this string, so each constant is tracked
     * separately.
     */
    private String value;

    private TrackingAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
