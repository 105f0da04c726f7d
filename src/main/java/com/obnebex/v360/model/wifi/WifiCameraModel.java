/*
 * Runs a camera over Wi‑Fi through a CameraApiClient: each setter or request method builds an
 * ApiRequest carrying the inherited name token, posts or fetches it, and hands the reply to a
 * callback object made for that request. Replies and pushed JSON messages go into the parse and
 * apply methods. These compare each value with the inherited field, fire a property change with
 * the old and new value, then store the new one, so listeners see the change before the field
 * moves. initialize loads the full state at connect time through a chain of fetchJson calls, and
 * startPolling runs a HeartbeatTask on a single-thread scheduler. applyPushMessage passes each
 * pushed message through every parser, and AtomicBoolean flags keep several request kinds to one
 * fetch at a time.
 */
package com.obnebex.v360.model.wifi;

import a.a.a.h;
import a.a.a.x;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.http.client.QueryBuilder;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.ApiRequest;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.PortConfig;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.data.network.CaSslContextProvider;
import com.obnebex.v360.data.network.CameraApiClient;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CaptureMode;
import com.obnebex.v360.model.ConnectionSettings;
import com.obnebex.v360.model.bluetooth.RemoteBluetoothDevice;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.media.MediaList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiCameraModel extends CameraModel {

    /**
     * Used by the static helpers and the instance parsers alike; each JSON parse failure is logged
     * as a warning that includes the whole message text and the exception message.
     */
    static final LogManager LOG = LogManager.getLogger("WiFiCameraModel");
    /**
     * Guard for sendCommand: true while a login is under way, so later calls return at once;
     * setLoggingIn is the path through which it can be set back.
     */
    boolean streamLoading;
    /**
     * Only ever written by markCommandConfirmed, which sets it to true.
     */
    boolean commandConfirmed;
    /**
     * Supplies the base URL for every request and media path and the WebSocket URL;
     * applyCameraInfo writes the camera serial back into it as the device address.
     */
    ConnectionSettings session;
    /**
     * Replaced on every connectHttpClient call by a client built from CaSslContextProvider with
     * the application context.
     */
    a.a.a.e httpClient;
    /**
     * The single client every request in this class goes through, built in the constructor from
     * the session base URL with this model passed in.
     */
    final CameraApiClient requestManager;
    /**
     * One instance, created in the constructor, is handed to each new scheduler by
     * scheduleStatusPolling, so it is reused across stop and start cycles.
     */
    private final HeartbeatTask statusPoller2;
    MessageHandler eventHandler;
    /**
     * Holds the last top-level listing stored by parseMediaList; folder listings are fired but
     * never kept here, and it is null until the first top-level listing arrives.
     */
    MediaList mediaList;
    /**
     * Each of these flags guards one request method: getAndSet(true) lets only the caller that
     * finds it false send the fetch, and the flag stays true until something clears it, so calls
     * in between are dropped without a request.
     */
    AtomicBoolean baseStatusRequested;
    AtomicBoolean mediaStorageRequested;
    AtomicBoolean photoSettingsRequested;
    AtomicBoolean videoSettingsRequested;
    AtomicBoolean generalSettingsRequested;
    /**
     * Guards requestWifiList, which also empties the wifiNetworks map before it fetches.
     */
    AtomicBoolean wifiSettingsRequested;

    // Helpers used by the request callbacks.
    static void notifyPropertyCleared(WifiCameraModel model, CameraProperty property, Object oldValue, Object newValue) {
        // Both the old and the new value passed on are null; the oldValue and newValue arguments
        // play no part in the event.
        model.firePropertyChange(property, null, null);
    }

    /**
     * Reads trigger and level from the detection object, then mode, length and interval from the
     * nested action object. Each value is fired against its stored field and then stored with no
     * equality check, so an event goes out even when nothing changed. Keys are read in order, so a
     * missing one throws and stops the rest: the fields read before it stay updated, and the later
     * ones keep their old values. The same layout is written by setAudioDetection.
     */
    static void parseAudioDetectionInfo(WifiCameraModel model, JSONObject json) {
        try {
            JSONObject detectionInfo = json.getJSONObject(CameraProperty.AudioDetectionInfo.getKey());
            boolean trigger = detectionInfo.getBoolean(CameraProperty.AudioDetectionTrigger.getKey());
            model.firePropertyChange(CameraProperty.AudioDetectionTrigger, model.audioDetectionTrigger, trigger);
            model.audioDetectionTrigger = trigger;
            int level = detectionInfo.getInt(CameraProperty.AudioDetectionLevel.getKey());
            model.firePropertyChange(CameraProperty.AudioDetectionLevel, model.audioDetectionLevel, level);
            model.audioDetectionLevel = level;
            JSONObject actionSettings = detectionInfo.getJSONObject(CameraProperty.AudioDetectionAction.getKey());
            int mode = actionSettings.getInt(CameraProperty.AudioDetectionMode.getKey());
            model.firePropertyChange(CameraProperty.AudioDetectionMode, model.audioDetectionMode, mode);
            model.audioDetectionMode = mode;
            int length = actionSettings.getInt(CameraProperty.AudioDetectionLength.getKey());
            model.firePropertyChange(CameraProperty.AudioDetectionLength, model.audioDetectionLength, length);
            model.audioDetectionLength = length;
            int interval = actionSettings.getInt(CameraProperty.AudioDetectionInterval.getKey());
            model.firePropertyChange(CameraProperty.AudioDetectionInterval, model.audioDetectionInterval, interval);
            model.audioDetectionInterval = interval;
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * With notifyOnly, the URL is fired with a null old value and streamingUrl is left unchanged;
     * otherwise it is fired against the stored streamingUrl and then stored. A reply without the
     * key is logged and fires nothing.
     */
    static void parseStreamingUrl(WifiCameraModel model, JSONObject json, boolean notifyOnly) {
        try {
            String url = json.getString(CameraProperty.StreamingUrl.getKey());
            if (notifyOnly) {
                model.firePropertyChange(CameraProperty.StreamingUrl, null, url);
            } else {
                model.firePropertyChange(CameraProperty.StreamingUrl, model.streamingUrl, url);
                model.streamingUrl = url;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Returns the result of applyStatus: false for a null status and true for any other
     * JSONObject.
     */
    static boolean handleBaseStatus(WifiCameraModel model, Object status) {
        return model.applyStatus(status);
    }

    /**
     * Sets the login guard streamLoading.
     */
    static boolean setLoggingIn(WifiCameraModel model, boolean value) {
        model.streamLoading = value;
        return value;
    }

    /**
     * The old value sent is null, so listeners get only newValue; the oldValue argument is not
     * used. notifyPropertyChanged below does the same.
     */
    static void notifyPropertyValue(WifiCameraModel model, CameraProperty property, Object oldValue, Object newValue) {
        model.firePropertyChange(property, null, newValue);
    }

    /**
     * Passes the object straight to applyCameraSettings, which casts it to JSONObject.
     */
    static void handleCameraSettings(WifiCameraModel model, Object settings) {
        model.applyCameraSettings(settings);
    }

    static void handleCameraInfo(WifiCameraModel model, JSONObject json) {
        model.applyCameraInfo(json);
    }

    /**
     * Builds a new MediaList from the reply's base URL key and from the session base URL joined to
     * the media list path, then adds one MediaItem per array entry; if the array is missing, the
     * list is left empty. A folder listing is sorted by name and fired as MediaFolder without
     * touching mediaList. The top-level listing is sorted by date, fired against the previous
     * mediaList and stored. A malformed entry throws partway through the loop, so nothing is fired
     * for that reply.
     */
    static void parseMediaList(WifiCameraModel model, JSONObject json, boolean isFolder) {
        try {
            String mediaBaseUrl = json.optString(CameraProperty.MediaBaseURL.getKey());
            MediaList list = new MediaList(mediaBaseUrl,
                    model.session.getBaseUrl() + ApiEndpoint.MediaList.getPath());
            JSONArray items = json.optJSONArray(CameraProperty.MediaList.getKey());
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    list.addItem(MediaItem.fromJson(items.getJSONObject(i)));
                }
            }
            if (isFolder) {
                list.sortByName();
                model.firePropertyChange(CameraProperty.MediaFolder, null, list);
            } else {
                list.sortByDate();
                model.firePropertyChange(CameraProperty.MediaList, model.mediaList, list);
                model.mediaList = list;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    static boolean handleCameraMode(WifiCameraModel model, JSONObject json) {
        return model.applyCameraMode(json);
    }

    /**
     * The version is taken only when the key is present and the string is neither empty nor the
     * literal text "null", so neither can replace a stored version. The status key is required.
     * Any status other than 2 cancels the notification posted under notificationRequestCode, while
     * 2 leaves it showing. applyFirmwareCheck also writes firmwareStatus, so whichever of the two
     * runs last decides the value compared here.
     */
    static void parseFirmwareStatus(WifiCameraModel model, JSONObject json) {
        try {
            JSONObject statusInfo = json.getJSONObject(CameraProperty.FirmwareStatusInfo.getKey());
            if (statusInfo.has(CameraProperty.FirmwareVersion.getKey())) {
                String version = statusInfo.getString(CameraProperty.FirmwareVersion.getKey());
                if (!TextUtils.isEmpty(version) && !"null".equals(version)) {
                    model.firePropertyChange(CameraProperty.FirmwareCheckVersion, model.firmwareCheckVersion, version);
                    model.firmwareCheckVersion = version;
                }
            }
            int status = statusInfo.getInt(CameraProperty.FirmwareStatus.getKey());
            model.firePropertyChange(CameraProperty.FirmwareStatus, model.firmwareStatus, status);
            model.firmwareStatus = status;
            if (model.firmwareStatus != 2) {
                model.getNotificationManager().cancel(model.notificationRequestCode);
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Returns true when the reply holds a StorageInfo object, even if neither count changed.
     */
    static boolean handleStorageInfo(WifiCameraModel model, JSONObject json) {
        return model.applyStorageInfo(json);
    }

    /**
     * Mirrors parseAudioDetectionInfo for motion detection: trigger and level come from the top
     * object, and mode, length and interval from the nested action object. Each value fires
     * without an equality check, and a missing key stops the fields after it.
     */
    static void parseMotionDetectionInfo(WifiCameraModel model, JSONObject json) {
        try {
            JSONObject detectionInfo = json.getJSONObject(CameraProperty.MotionDetectionInfo.getKey());
            boolean trigger = detectionInfo.getBoolean(CameraProperty.MotionDetectionTrigger.getKey());
            model.firePropertyChange(CameraProperty.MotionDetectionTrigger, model.motionDetectionTrigger, trigger);
            model.motionDetectionTrigger = trigger;
            int level = detectionInfo.getInt(CameraProperty.MotionDetectionLevel.getKey());
            model.firePropertyChange(CameraProperty.MotionDetectionLevel, model.motionDetectionLevel, level);
            model.motionDetectionLevel = level;
            JSONObject actionSettings = detectionInfo.getJSONObject(CameraProperty.MotionDetectionAction.getKey());
            int mode = actionSettings.getInt(CameraProperty.MotionDetectionMode.getKey());
            model.firePropertyChange(CameraProperty.MotionDetectionMode, model.motionDetectionMode, mode);
            model.motionDetectionMode = mode;
            int length = actionSettings.getInt(CameraProperty.MotionDetectionLength.getKey());
            model.firePropertyChange(CameraProperty.MotionDetectionLength, model.motionDetectionLength, length);
            model.motionDetectionLength = length;
            int interval = actionSettings.getInt(CameraProperty.MotionDetectionInterval.getKey());
            model.firePropertyChange(CameraProperty.MotionDetectionInterval, model.motionDetectionInterval, interval);
            model.motionDetectionInterval = interval;
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Each value fires and is stored only when it differs from its field. The burst rate and the
     * timelapse interval come from nested objects. Keys are read in order and a missing one aborts
     * the rest: for example, a reply without the exposure key still updates resolution and white
     * balance, but not exposure, effect, burst rate or timelapse.
     */
    static void parsePhotoSettings(WifiCameraModel model, JSONObject json) {
        try {
            int resolution = json.getInt(CameraProperty.PhotoResolution.getKey());
            if (resolution != model.photoResolution) {
                model.firePropertyChange(CameraProperty.PhotoResolution, model.photoResolution, resolution);
                model.photoResolution = resolution;
            }
            int whiteBalance = json.getInt(CameraProperty.PhotoWhiteBalance.getKey());
            if (whiteBalance != model.photoWhiteBalance) {
                model.firePropertyChange(CameraProperty.PhotoWhiteBalance, model.photoWhiteBalance, whiteBalance);
                model.photoWhiteBalance = whiteBalance;
            }
            int exposure = json.getInt(CameraProperty.PhotoExposure.getKey());
            if (exposure != model.photoExposure) {
                model.firePropertyChange(CameraProperty.PhotoExposure, model.photoExposure, exposure);
                model.photoExposure = exposure;
            }
            int effect = json.getInt(CameraProperty.PhotoEffect.getKey());
            if (effect != model.photoEffect) {
                model.firePropertyChange(CameraProperty.PhotoEffect, model.photoEffect, effect);
                model.photoEffect = effect;
            }
            int burstRate = json.getJSONObject(CameraProperty.PhotoBurstInfo.getKey()).getInt(CameraProperty.PhotoBurstRate.getKey());
            if (burstRate != model.photoBurstRate) {
                model.firePropertyChange(CameraProperty.PhotoBurstRate, model.photoBurstRate, burstRate);
                model.photoBurstRate = burstRate;
            }
            // Photo and video timelapse fire the same TimelapseInterval property but are stored in
            // separate fields, photoTimelapseInterval here and videoTimelapseInterval in
            // parseVideoSettings.
            int timelapseInterval = json.getJSONObject(CameraProperty.PhotoTimelapseInfo.getKey()).getInt(CameraProperty.TimelapseInterval.getKey());
            if (timelapseInterval != model.photoTimelapseInterval) {
                model.firePropertyChange(CameraProperty.TimelapseInterval, model.photoTimelapseInterval, timelapseInterval);
                model.photoTimelapseInterval = timelapseInterval;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Stores and returns true whatever value it is given.
     */
    static boolean markCommandConfirmed(WifiCameraModel model, boolean value) {
        model.commandConfirmed = true;
        return true;
    }

    /**
     * Follows the compare, fire and store pattern of parsePhotoSettings over resolution, white
     * balance, effect and the nested timelapse interval; there is no exposure or burst step here.
     * A missing key stops the fields after it.
     */
    static void parseVideoSettings(WifiCameraModel model, JSONObject json) {
        try {
            int resolution = json.getInt(CameraProperty.VideoResolution.getKey());
            if (resolution != model.videoResolution) {
                model.firePropertyChange(CameraProperty.VideoResolution, model.videoResolution, resolution);
                model.videoResolution = resolution;
            }
            int whiteBalance = json.getInt(CameraProperty.VideoWhiteBalance.getKey());
            if (whiteBalance != model.videoWhiteBalance) {
                model.firePropertyChange(CameraProperty.VideoWhiteBalance, model.videoWhiteBalance, whiteBalance);
                model.videoWhiteBalance = whiteBalance;
            }
            int effect = json.getInt(CameraProperty.VideoEffect.getKey());
            if (effect != model.videoEffect) {
                model.firePropertyChange(CameraProperty.VideoEffect, model.videoEffect, effect);
                model.videoEffect = effect;
            }
            int timelapseInterval = json.getJSONObject(CameraProperty.VideoTimelapseInfo.getKey()).getInt(CameraProperty.TimelapseInterval.getKey());
            if (timelapseInterval != model.videoTimelapseInterval) {
                model.firePropertyChange(CameraProperty.TimelapseInterval, model.videoTimelapseInterval, timelapseInterval);
                model.videoTimelapseInterval = timelapseInterval;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Stores and returns the value without firing a change, unlike applyStreamingReady, which
     * fires on each call.
     */
    static boolean markStreamingReady(WifiCameraModel model, boolean value) {
        model.streamingReady = value;
        return value;
    }

    /**
     * powerOn holds whether photo burst is on; it is sent as the burst status.
     */
    static boolean setPhotoBurstEnabled(WifiCameraModel model, boolean value) {
        model.powerOn = value;
        return value;
    }

    /**
     * Clears timelapseActive and returns false whatever the argument; clearTimelapse does the
     * same, and setTimelapseEnabled is the only helper here that can set it true.
     */
    static boolean disableTimelapse(WifiCameraModel model, boolean value) {
        model.timelapseActive = false;
        return false;
    }

    static void notifyPropertyChanged(WifiCameraModel model, CameraProperty property, Object oldValue, Object newValue) {
        model.firePropertyChange(property, null, newValue);
    }

    /**
     * Clears powerOn and returns false whatever the argument, as clearPhotoBurst does;
     * setPhotoBurstRate then sends false as the burst status.
     */
    static boolean disablePhotoBurst(WifiCameraModel model, boolean value) {
        model.powerOn = false;
        return false;
    }

    /**
     * Stores the value that setTimelapseInterval later sends as TimelapseStatus.
     */
    static boolean setTimelapseEnabled(WifiCameraModel model, boolean value) {
        model.timelapseActive = value;
        return value;
    }

    static boolean clearPhotoBurst(WifiCameraModel model, boolean value) {
        model.powerOn = false;
        return false;
    }

    static boolean clearTimelapse(WifiCameraModel model, boolean value) {
        model.timelapseActive = false;
        return false;
    }

    /**
     * Builds the request client from the session base URL with this model, one HeartbeatTask for
     * polling, the message handler and the request guard flags, all of which start false.
     */
    public WifiCameraModel(Context context, ConnectionSettings settings) {
        session = settings;
        requestManager = new CameraApiClient(context, session.getBaseUrl(), this);
        statusPoller2 = new HeartbeatTask(this, (byte) 0);
        eventHandler = new MessageHandler(this);
        baseStatusRequested = new AtomicBoolean();
        mediaStorageRequested = new AtomicBoolean();
        photoSettingsRequested = new AtomicBoolean();
        videoSettingsRequested = new AtomicBoolean();
        generalSettingsRequested = new AtomicBoolean();
        new AtomicBoolean();
        new AtomicBoolean();
        wifiSettingsRequested = new AtomicBoolean();
    }

    /**
     * Synchronized, so the check and the set of streamLoading happen as one step: of two calls at
     * the same time, only one starts a login. The pin goes to requestManager.login, and
     * LoginCallback receives the caller's callback. While streamLoading stays true, every later
     * call returns without sending anything.
     */
    @Override
    public final synchronized  void sendCommand(String pin, WifiCallback wifiCallback) {
        if (!streamLoading) {
            streamLoading = true;
            requestManager.login(pin, new LoginCallback(this, wifiCallback));
        }
    }

    /**
     * The address and the int value go together as one nested object under
     * BluetoothDeviceRespondPassword. The reply goes to a plain WifiCallback that is given no
     * reference to this model.
     */
    @Override
    public final void setBluetoothPassword(String address, int value) {
        ApiRequest request = new ApiRequest(ApiEndpoint.BluetoothPassword, name, new WifiCallback());
        JSONObject pairing = new JSONObject();
        try {
            pairing.put(CameraProperty.BluetoothDeviceAddress.getKey(), address);
            pairing.put(CameraProperty.BluetoothDevicePassword.getKey(), value);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.BluetoothDeviceRespondPassword, pairing);
        requestManager.postData(request);
    }

    @Override
    public final void checkFirmware() {
        // The reply goes to FirmwareCheckCallback; FirmwareCheckInfo can also arrive in a pushed
        // message, where applyFirmwareCheck reads it.
        ApiRequest request = new ApiRequest(ApiEndpoint.FirmwareCheck, name, new FirmwareCheckCallback(this));
        requestManager.postData(request);
    }

    /**
     * Sends the device address and responseFlag as a boolean under BluetoothDeviceRespondConfirm;
     * connect and pair send their flag as 1 or 0 instead.
     */
    @Override
    public final void confirmBluetoothDevice(RemoteBluetoothDevice device, boolean responseFlag) {
        ApiRequest request = new ApiRequest(ApiEndpoint.BluetoothConfirm, name, new WifiCallback());
        JSONObject pairing = new JSONObject();
        try {
            pairing.put(CameraProperty.BluetoothDeviceAddress.getKey(), device.getAddress());
            pairing.put(CameraProperty.BluetoothDeviceConfirm.getKey(), responseFlag);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.BluetoothDeviceRespondConfirm, pairing);
        requestManager.postData(request);
    }

    /**
     * The flag is sent as the integer 1 for true and 0 for false under
     * DisassociateRemoteDeviceConfirm, with EmptyCallback taking the reply.
     */
    @Override
    public final void confirmDisassociateRemote(boolean streamEnabled) {
        ApiRequest request = new ApiRequest(ApiEndpoint.DissassociateRemoteConfirm, name, new EmptyCallback(this));
        request.putParam(CameraProperty.DisassociateRemoteDeviceConfirm, Integer.valueOf(streamEnabled ? 1 : 0));
        requestManager.postData(request);

    }

    /**
     * responseFlag is sent as the integer action 1 or 0, the same encoding pairBluetoothDevice
     * uses; the device is identified only by its address.
     */
    @Override
    public final void connectBluetoothDevice(RemoteBluetoothDevice connectedDevice, boolean responseFlag) {
        ApiRequest request = new ApiRequest(ApiEndpoint.BluetoothConnect, name, new WifiCallback());
        JSONObject paired = new JSONObject();

        try {
            paired.put(CameraProperty.BluetoothDeviceAddress.getKey(), connectedDevice.getAddress());
            paired.put(CameraProperty.BluetoothDeviceAction.getKey(), responseFlag ? 1 : 0);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.BluetoothDeviceConnect, paired);
        requestManager.postData(request);
    }

    /**
     * The name, start seconds and end seconds go together as one nested object under CreateClip;
     * nothing is checked here, so an end before the start is sent as given.
     */
    @Override
    public final void createClip(String clipName, int startSeconds, int endSeconds) {
        ApiRequest request = new ApiRequest(ApiEndpoint.CreateClip, name, new WifiCallback());
        JSONObject paired = new JSONObject();
        try {
            paired.put(CameraProperty.ClipName.getKey(), clipName);
            paired.put(CameraProperty.ClipStart.getKey(), startSeconds);
            paired.put(CameraProperty.ClipEnd.getKey(), endSeconds);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.CreateClip, paired);
        requestManager.postData(request);
    }

    /**
     * Uses the media list endpoint with media operation 1, posted against the item's own download
     * URL, and MediaOperationCallback receives the item the operation was for.
     */
    @Override
    public final void deleteMedia(MediaItem mediaItem) {
        ApiRequest request = new ApiRequest(ApiEndpoint.MediaList, name, new MediaOperationCallback(this, mediaItem));
        request.putParam(CameraProperty.MediaOperation, Integer.valueOf(1));
        requestManager.postMediaData(request, mediaItem.getDownloadUrl());
    }

    /**
     * Builds the URL from the base URL, the media list path and downloadUrl, then a query that
     * carries name under the token key and 0 as the clip location. It logs the URL and starts a
     * UrlFetchTask with it. The returned task is already executing, so callers should only observe
     * or cancel it; calling execute on it again throws IllegalStateException.
     */
    @Override
    public final AsyncTask<String, Integer, Boolean> getMediaFile(String downloadUrl) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.add(CameraProperty.Token.getKey(), name);
        queryBuilder.add(CameraProperty.ClipLocation.getKey(), Integer.valueOf(0));

        String url = session.getBaseUrl() + ApiEndpoint.MediaList.getPath() + downloadUrl + "?" + queryBuilder.build();
        LOG.info("Getting data from " + url);

        UrlFetchTask downloadTask = new UrlFetchTask(this);
        return downloadTask.execute(url);
    }

    /**
     * Builds the firmware notification before posting, then starts the download by sending
     * FirmwareDownloadCancel set to false. Progress is handled later by applyFirmwareDownload.
     */
    @Override
    public final void downloadFirmware() {
        buildFirmwareNotification();

        ApiRequest request = new ApiRequest(ApiEndpoint.FirmwareDownload, name, new FirmwareDownloadCallback(this));
        request.putParam(CameraProperty.FirmwareDownloadCancel, Boolean.valueOf(false));
        requestManager.postData(request);
    }

    /**
     * The requested value goes to AutoflipCallback. This method itself leaves the autoflip field
     * alone, and applyCameraSettings updates that field when general settings are read back.
     */
    @Override
    public final void setAutoflip(boolean enabled) {
        ApiRequest request = new ApiRequest(ApiEndpoint.Autoflip, name, new AutoflipCallback(this, enabled));
        request.putParam(CameraProperty.Autoflip, Boolean.valueOf(enabled));
        requestManager.postData(request);
    }

    /**
     * The requested value goes to GuestModeCallback; the guestMode field changes only through
     * applyGuestMode when a status, settings reply or push carries the key.
     */
    @Override
    public final void setGuestMode(boolean guestModeEnabled) {
        ApiRequest request = new ApiRequest(ApiEndpoint.GuestMode, name, new GuestModeCallback(this, guestModeEnabled));
        request.putParam(CameraProperty.GuestMode, Boolean.valueOf(guestModeEnabled));
        requestManager.postData(request);
    }

    /**
     * Sends all seven sensor flags with the same value, then a second, independent request that
     * switches camera GPS to that value. Either post can fail without the other, and only the
     * first has a callback that is told the requested value. Reading back through
     * applyCameraSettings checks only the overall sensor status.
     */
    @Override
    public final void setSensors(boolean sensorsEnabled) {
        ApiRequest request = new ApiRequest(ApiEndpoint.SensorSettings, name, new SensorSettingsCallback(this, sensorsEnabled));
        JSONObject sensors = new JSONObject();
        try {
            sensors.put(CameraProperty.SensorStatus.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorTemperature.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorCompass.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorBarometer.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorGPS.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorGyroscope.getKey(), sensorsEnabled);
            sensors.put(CameraProperty.SensorAcceleration.getKey(), sensorsEnabled);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.Sensors, sensors);
        requestManager.postData(request);

        request = new ApiRequest(ApiEndpoint.CameraGPS, name, new WifiCallback());
        request.putParam(CameraProperty.CameraGPS, Boolean.valueOf(sensorsEnabled));
        requestManager.postData(request);

    }

    /**
     * The parameter chooses the endpoint: true posts streaming config mode 1 with
     * StartStreamingCallback, and false posts streaming status false to the streaming view
     * endpoint with StopStreamingCallback.
     */
    @Override
    public final void enableLiveview(boolean battery) {
        if (battery) {
            ApiRequest request = new ApiRequest(ApiEndpoint.StreamingConfig, name, new StartStreamingCallback(this, battery));
            request.putParam(CameraProperty.StreamingConfigMode, Integer.valueOf(1));
            requestManager.postData(request);
            return;
        } else {
            ApiRequest request = new ApiRequest(ApiEndpoint.StreamingView, name, new StopStreamingCallback(this, battery));
            request.putParam(CameraProperty.StreamingStatus, Boolean.valueOf(battery));
            requestManager.postData(request);
            return;
        }
    }

    /**
     * surveillanceMode picks the detector: 1 means motion and 0 means audio. Turning on first
     * switches the other detector off and then the chosen one on, each sent with its stored level,
     * mode, length and interval. Turning off switches off only the detector for the current mode.
     * Any other mode sends nothing; for example, mode 2 with status true returns without a
     * request.
     */
    @Override
    public final void setSurveillanceEnabled(boolean status) {
        if (status) {
            if (surveillanceMode == 1) {
                setAudioDetection(false, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
                setMotionDetection(true, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
            } else if (surveillanceMode == 0) {
                setMotionDetection(false, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
                setAudioDetection(true, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
            }
            return;
        } else if (surveillanceMode == 1) {
            setMotionDetection(false, motionDetectionLevel, motionDetectionMode, motionDetectionLength, motionDetectionInterval);
            return;
        } else if (surveillanceMode == 0) {
            setAudioDetection(false, audioDetectionLevel, audioDetectionMode, audioDetectionLength, audioDetectionInterval);
        }
    }

    /**
     * Not guarded by a flag, so each call sends a fetch; the reply goes to
     * AudioDetectionSettingsCallback.
     */
    @Override
    public final void requestAudioDetection() {
        ApiRequest request = new ApiRequest(ApiEndpoint.AudioDetectionSettings, name, new AudioDetectionSettingsCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Sends only when the flag was false; after that the flag stays set, so no further base status
     * fetch goes out until it is cleared.
     */
    @Override
    public final void requestBaseStatus() {
        if (!baseStatusRequested.getAndSet(true)) {
            ApiRequest request = new ApiRequest(ApiEndpoint.BaseStatus, name, new BaseStatusCallback(this));
            requestManager.fetchData(request);
        }
    }

    /**
     * The only request in this class built without the name token.
     */
    @Override
    public final void requestCameraInfo() {
        ApiRequest request = new ApiRequest(ApiEndpoint.CameraInfo, new CameraInfoCallback(this));
        requestManager.fetchData(request);
    }

    @Override
    public final void requestCameraMode() {
        ApiRequest request = new ApiRequest(ApiEndpoint.CameraMode, name, new CameraModeQueryCallback(this));
        requestManager.fetchData(request);
    }

    @Override
    public final void requestFirmwareStatus() {
        ApiRequest request = new ApiRequest(ApiEndpoint.FirmwareStatus, name, new FirmwareStatusCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Guarded like requestBaseStatus, so overlapping calls collapse into the one outstanding
     * fetch.
     */
    @Override
    public final void requestGeneralSettings() {
        if (!generalSettingsRequested.getAndSet(true)) {
            ApiRequest request = new ApiRequest(ApiEndpoint.GeneralSettings, name, new ResetSendingFlagCallback(this));
            requestManager.fetchData(request);
        }
    }

    @Override
    public final void requestStreamingConfig() {
        ApiRequest request = new ApiRequest(ApiEndpoint.StreamingConfig, name, new StreamingUrlCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Fetches the listing at infoUrl from the media endpoint; loadMediaList fetches the top level
     * by passing an empty path instead.
     */
    @Override
    public final void openFolder(String infoUrl) {
        ApiRequest request = new ApiRequest(ApiEndpoint.MediaList, name, new ApplyStatusCallback(this));
        requestManager.fetchMedia(request, infoUrl);
    }

    /**
     * Sends only when mediaStorageRequested was false; the flag stays set afterwards.
     */
    @Override
    public final void requestMediaStorageInfo() {
        if (!mediaStorageRequested.getAndSet(true)) {
            ApiRequest request = new ApiRequest(ApiEndpoint.MediaStorageInfo, name, new ResetSettingFlagCallback(this));
            requestManager.fetchData(request);
        }
    }

    /**
     * Not guarded, so every call fetches the motion detection settings again.
     */
    @Override
    public final void requestMotionDetection() {
        ApiRequest request = new ApiRequest(ApiEndpoint.MotionDetectionSettings, name, new ApplyInfoCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Guarded by photoSettingsRequested, so overlapping calls send a single fetch.
     */
    @Override
    public final void requestPhotoSettings() {
        if (!photoSettingsRequested.getAndSet(true)) {
            ApiRequest request = new ApiRequest(ApiEndpoint.PhotoSettings, name, new ResetDetectionFlagCallback(this));
            requestManager.fetchData(request);
        }
    }

    /**
     * The map is emptied only when this call actually sends, and before the fetch. A later
     * applyStaticWifiList therefore publishes just the networks in its reply, and until then the
     * map is empty, so applyStaticWifiUpdate rejects every SSID.
     */
    @Override
    public final void requestWifiList() {
        if (!wifiSettingsRequested.getAndSet(true)) {
            wifiNetworks.clear();
            ApiRequest request = new ApiRequest(ApiEndpoint.WifiStaticSettings, name, new ResetGetFlagCallback(this));
            requestManager.fetchData(request);
        }
    }

    /**
     * Lists the media root by passing an empty path to fetchMedia, with ApplyStatusFalseCallback
     * taking the reply.
     */
    @Override
    public final void loadMediaList() {
        ApiRequest request = new ApiRequest(ApiEndpoint.MediaList, name, new ApplyStatusFalseCallback(this));
        requestManager.fetchMedia(request, "");
    }

    /**
     * Not guarded; the reply goes to SurveillanceModeCallback.
     */
    @Override
    public final void requestSurveillance() {
        ApiRequest request = new ApiRequest(ApiEndpoint.Surveillance, name, new SurveillanceModeCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Guarded by videoSettingsRequested, like the other settings fetches.
     */
    @Override
    public final void requestVideoSettings() {
        if (!videoSettingsRequested.getAndSet(true)) {
            ApiRequest request = new ApiRequest(ApiEndpoint.VideoSettings, name, new ResetPendingFlagCallback(this));
            requestManager.fetchData(request);
        }
    }

    @Override
    public final void requestWifiInfo() {}

    /**
     * Posts the phone's time first and then loads the state in a fixed order: camera mode, base
     * status, general settings, Wi‑Fi mode, access point settings, static Wi‑Fi list, storage info
     * and camera info. The result is true only if all eight fetches returned JSON.
     */
    @Override
    public final boolean initialize() {
        boolean status;
        long timestamp = Calendar.getInstance().getTimeInMillis();
        // The offset is the local zone's offset in milliseconds at that instant, daylight saving
        // included; for example, a zone two hours ahead of UTC gives 7200000.
        int offset = TimeZone.getDefault().getOffset(timestamp);
        ApiRequest request = new ApiRequest(ApiEndpoint.CameraTime, name, new CameraTimeCallback(this, timestamp));
        request.putParam(CameraProperty.CameraTime, Long.valueOf(timestamp));
        request.putParam(CameraProperty.CameraTimeOffset, Integer.valueOf(offset));
        // This post does not affect the result; only the fetches below decide it.
        requestManager.postData(request);

        // Each fetch runs only if the previous one returned non-null. A null at any step returns
        // false and keeps the state already applied. Parse errors in the Wi‑Fi mode and access
        // point blocks are only logged, and the chain goes on.
        status = false;
        JSONObject json = requestManager.fetchJson(ApiEndpoint.CameraMode, name);
        if (json != null) {
            applyCameraMode(json);
            json = requestManager.fetchJson(ApiEndpoint.BaseStatus, name);
            if (json != null) {
                applyStatus(json);
                json = requestManager.fetchJson(ApiEndpoint.GeneralSettings, name);
                if (json != null) {
                    applyCameraSettings(json);
                    json = requestManager.fetchJson(ApiEndpoint.WifiMode, name);
                    if (json != null) {
                        try {
                            // Fires and stores only when the mode differs from wifiInfoType.
                            int wifiMode = json.getInt(CameraProperty.WifiConf.getKey());
                            if (wifiMode != wifiInfoType) {
                                firePropertyChange(CameraProperty.WifiConf, Integer.valueOf(wifiInfoType), Integer.valueOf(wifiMode));
                                wifiInfoType = wifiMode;
                            }
                        } catch (JSONException e) {
                            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
                        }
                        json = requestManager.fetchJson(ApiEndpoint.WifiAccessPointSettings, name);
                        if (json != null) {
                            try {
                                // SSID, password, security and channel each fire only on change. A
                                // missing key stops the fields after it but not the fetch chain.
                                JSONObject configInfo = json.getJSONObject(CameraProperty.AccessPointConfig.getKey());
                                String accessPointSsid = configInfo.getString(CameraProperty.AccessPointSSID.getKey());
                                if (!accessPointSsid.equals(this.accessPointSsid)) {
                                    firePropertyChange(CameraProperty.AccessPointSSID, this.accessPointSsid, accessPointSsid);
                                    this.accessPointSsid = accessPointSsid;
                                }
                                String accessPointPassword = configInfo.getString(CameraProperty.AccessPointPassword.getKey());
                                if (!accessPointPassword.equals(this.accessPointPassword)) {
                                    firePropertyChange(CameraProperty.AccessPointPassword, this.accessPointPassword, accessPointPassword);
                                    this.accessPointPassword = accessPointPassword;
                                }
                                int accessPointSecurity = configInfo.getInt(CameraProperty.AccessPointSecurity.getKey());
                                if (accessPointSecurity != this.accessPointSecurity) {
                                    firePropertyChange(CameraProperty.AccessPointSecurity, Integer.valueOf(this.accessPointSecurity), Integer.valueOf(accessPointSecurity));
                                    this.accessPointSecurity = accessPointSecurity;
                                }
                                int accessPointChannel = configInfo.getInt(CameraProperty.AccessPointChannel.getKey());
                                if (accessPointChannel != this.accessPointChannel) {
                                    firePropertyChange(CameraProperty.AccessPointChannel, Integer.valueOf(this.accessPointChannel), Integer.valueOf(accessPointChannel));
                                    this.accessPointChannel = accessPointChannel;
                                }
                            } catch (JSONException e) {
                                LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
                            }
                            json = requestManager.fetchJson(ApiEndpoint.WifiStaticSettings, name);
                            if (json != null) {
                                applyStaticWifiList(json);
                                json = requestManager.fetchJson(ApiEndpoint.MediaStorageInfo, name);
                                if (json != null) {
                                    applyStorageInfo(json);
                                    json = requestManager.fetchJson(ApiEndpoint.CameraInfo, name);
                                    if (json != null) {
                                        applyCameraInfo(json);
                                        // Reached only when all eight fetches returned JSON.
                                        status = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Builds a new client from CaSslContextProvider with the application context, stores it in
     * httpClient, and calls it with the session WebSocket URL and a WebSocketListener holding this
     * model, the callback and the response. A thrown h is logged and not rethrown, so this void
     * method gives the caller no sign of failure.
     */
    public final void connectHttpClient(WifiCallback callback, JSONObject response) {
        String url = session.getWebSocketUrl();
        httpClient = new CaSslContextProvider(V360Application.getAppContext());

        try {
            httpClient.a(url, null, new WebSocketListener(this, callback, response), new x());
        } catch (h e) {
            LOG.error(e);
        }
    }

    @Override
    public final void updateFirmware() {
        // The reply goes to FirmwareUpdateCallback; update progress can also arrive in pushed
        // messages, where applyFirmwareUpdate reads it.
        requestManager.postData(new ApiRequest(ApiEndpoint.FirmwareUpdate, name, new FirmwareUpdateCallback(this)));
    }

    @Override
    public final void checkDisassociateRemote() {
        // Fetches the check result for DisassociateCheckCallback; a pushed result goes to
        // applyDisassociateCheckResult.
        ApiRequest request = new ApiRequest(ApiEndpoint.DissassociateRemoteCheck, name, new DisassociateCheckCallback(this));
        requestManager.fetchData(request);
    }

    /**
     * Posts logout and cancels the firmware notification straight away, without waiting for the
     * reply.
     */
    @Override
    public final void logout() {
        ApiRequest request = new ApiRequest(ApiEndpoint.Logout, name, new WifiCallback());
        requestManager.postData(request);
        getNotificationManager().cancel(notificationRequestCode);
    }

    @Override
    public final void pairBluetoothDevice(RemoteBluetoothDevice connectedDevice, boolean responseFlag) {
        // Same request shape as connectBluetoothDevice, but posted to the pair endpoint under
        // BluetoothDevicePair.
        ApiRequest request = new ApiRequest(ApiEndpoint.BluetoothPair, name, new WifiCallback());
        JSONObject paired = new JSONObject();
        try {
            paired.put(CameraProperty.BluetoothDeviceAddress.getKey(), connectedDevice.getAddress());
            paired.put(CameraProperty.BluetoothDeviceAction.getKey(), responseFlag ? 1 : 0);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.BluetoothDevicePair, paired);
        requestManager.postData(request);
    }

    /**
     * Casts to JSONObject, so any other type throws ClassCastException. The bitwise | rather than
     * || makes all twelve parsers run even after one returns true; with ||, a status reply would
     * stop at its first recognised field. The result is true for any non-null value.
     */
    private boolean applyStatus(Object value) {
        if (value == null) {
            return false;
        }

        boolean status = this.applyRemainingPhotos((JSONObject) value)
                | this.applyRecordingInfo((JSONObject) value)
                | this.applyRemainingTime((JSONObject) value)
                | this.applyGuestMode((JSONObject) value)
                | this.applyBatteryLevel((JSONObject) value)
                | this.applyPowerSource((JSONObject) value)
                | this.applyPowerStatus((JSONObject) value)
                | this.applyWifiLevel((JSONObject) value)
                | this.applyHdmiStatus((JSONObject) value)
                | this.applyStreamingReady((JSONObject) value)
                | this.applySdStatus((JSONObject) value)
                | this.applyTemperatureLevel((JSONObject) value) ;

        return true;
    }

    /**
     * Returns true whenever the key is present, even if the level did not change, and false only
     * when the key is missing or not an int. The other single-field apply methods follow the same
     * rule, which lets applyPushMessage log only the parts a message actually contains.
     */
    private boolean applyBatteryLevel(JSONObject json) {
        try {
            int batteryLevel = json.getInt(CameraProperty.BatteryLevel.getKey());
            if (batteryLevel != this.batteryLevel) {
                this.firePropertyChange(CameraProperty.BatteryLevel, this.batteryLevel, batteryLevel);
                this.batteryLevel = batteryLevel;
            }
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires the stored device for the address, so listeners get the RemoteBluetoothDevice with its
     * name and state rather than raw JSON. An address not already in bluetoothDevices is logged
     * and returns false, as does a missing key.
     */
    private boolean applyBluetoothConfirmRequest(JSONObject json) {
        try {
            JSONObject deviceData = json.getJSONObject(CameraProperty.BluetoothDeviceRequestConfirm.getKey());
            String deviceMacAddress = deviceData.getString(CameraProperty.BluetoothDeviceAddress.getKey());

            if (!bluetoothDevices.containsKey(deviceMacAddress)) {
                LOG.warn("Received connection confirm request for BT device, which was not reported by BHINST");
            } else {
                firePropertyChange(CameraProperty.BluetoothDeviceRequestConfirm, null, bluetoothDevices.get(deviceMacAddress));
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Removes the device and fires the whole remaining list, sorted by
     * BluetoothDeleteStateComparator, as a BluetoothDeviceUpdate with a null old value. The status
     * key must also be present, otherwise the message is rejected before anything is removed. An
     * unknown address is logged and returns false.
     */
    private boolean applyBluetoothDelete(JSONObject json) {
        try {
            JSONObject updatedDevice = json.getJSONObject(CameraProperty.BluetoothDeviceDelete.getKey());
            String deviceMacAddress = updatedDevice.getString(CameraProperty.BluetoothDeviceAddress.getKey());
            int deviceStatus = updatedDevice.getInt(CameraProperty.BluetoothDeviceStatus.getKey());

            if (!bluetoothDevices.containsKey(deviceMacAddress)) {
                LOG.warn("Received remove for BT device, which was not reported by BHINST");
            } else {
                bluetoothDevices.remove(deviceMacAddress);

                List<RemoteBluetoothDevice> devicesList = new ArrayList<>(bluetoothDevices.values());
                Collections.sort(devicesList, new BluetoothDeleteStateComparator(this));

                firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, devicesList);
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Inserts without checking: a known address gets a new RemoteBluetoothDevice, and the old
     * object is dropped from the map. The full device list is then sorted and fired. A missing
     * name, address or status rejects the message before the map changes.
     */
    private boolean applyBluetoothInsert(JSONObject json) {
        try {
            String deviceName;
            String deviceMacAddress;
            int deviceStatus;

            JSONObject addedDevice = json.getJSONObject(CameraProperty.BluetoothDeviceInsert.getKey());
            deviceName = addedDevice.getString(CameraProperty.BluetoothDeviceName.getKey());
            deviceMacAddress = addedDevice.getString(CameraProperty.BluetoothDeviceAddress.getKey());
            deviceStatus = addedDevice.getInt(CameraProperty.BluetoothDeviceStatus.getKey());

            RemoteBluetoothDevice newDevice = new RemoteBluetoothDevice(V360Application.getAppContext(), deviceName, deviceMacAddress, deviceStatus);
            bluetoothDevices.put(deviceMacAddress, newDevice);

            List<RemoteBluetoothDevice> devicesList = new ArrayList<>(bluetoothDevices.values());
            Collections.sort(devicesList, new BluetoothInsertStateComparator(this));

            firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, devicesList);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    private boolean applyBluetoothPasswordRequest(JSONObject json) {
        try {
            JSONObject deviceData = json.getJSONObject(CameraProperty.BluetoothDeviceRequestPassword.getKey());
            String deviceMacAddress = deviceData.getString(CameraProperty.BluetoothDeviceAddress.getKey());

            if (!bluetoothDevices.containsKey(deviceMacAddress)) {
                LOG.warn("Received password request for BT device, which was not reported by BHINST");
            } else {
                firePropertyChange(CameraProperty.BluetoothDeviceRequestPassword, null, bluetoothDevices.get(deviceMacAddress));
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Changes the existing object in place, so anyone holding it from an earlier list sees the new
     * state and name. The put writes the same object back under the same key. An unknown address
     * is only logged, and no device is added.
     */
    private boolean applyBluetoothUpdate(JSONObject json) {
        try {
            JSONObject updatedDevice = json.getJSONObject(CameraProperty.BluetoothDeviceUpdate.getKey());
            String deviceMacAddress = updatedDevice.getString(CameraProperty.BluetoothDeviceAddress.getKey());
            int deviceStatus = updatedDevice.getInt(CameraProperty.BluetoothDeviceStatus.getKey());
            String deviceName = updatedDevice.getString(CameraProperty.BluetoothDeviceName.getKey());

            if (!bluetoothDevices.containsKey(deviceMacAddress)) {
                LOG.warn("Received update for BT device, which was not initially reported by BHINST");
            } else {
                RemoteBluetoothDevice existingDevice = bluetoothDevices.get(deviceMacAddress);
                existingDevice.setState(deviceStatus);
                existingDevice.setName(deviceName);
                bluetoothDevices.put(deviceMacAddress, existingDevice);

                List<RemoteBluetoothDevice> devicesList = new ArrayList<>(bluetoothDevices.values());
                Collections.sort(devicesList, new BluetoothUpdateStateComparator(this));

                firePropertyChange(CameraProperty.BluetoothDeviceUpdate, null, devicesList);
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires serial, name and version without equality checks, then stores all three. cameraName is
     * shared with applyCameraSettings, so the name read here and the camera name from general
     * settings overwrite each other, whichever arrives last. The serial is also stored as the
     * session's device address. A missing key aborts everything, analytics and session update
     * included.
     */
    private void applyCameraInfo(JSONObject json) {
        try {
            JSONObject cameraInfo = json.getJSONObject(CameraProperty.CameraInfo.getKey());
            String cameraSerial = cameraInfo.getString(CameraProperty.CameraInfoSerial.getKey());
            String cameraModel = cameraInfo.getString(CameraProperty.CameraInfoName.getKey());
            String cameraFirmwareVersion = cameraInfo.getString(CameraProperty.CameraInfoVersion.getKey());

            this.firePropertyChange(CameraProperty.CameraInfoSerial, cameraInfoSerial, cameraSerial);
            this.firePropertyChange(CameraProperty.CameraInfoName, cameraName, cameraModel);
            this.firePropertyChange(CameraProperty.CameraInfoVersion, cameraInfoVersion, cameraFirmwareVersion);

            cameraName = cameraModel;
            cameraInfoVersion = cameraFirmwareVersion;
            cameraInfoSerial = cameraSerial;

            com.b.a.a_2.a("camera_firmware_version", cameraInfoVersion);
            com.b.a.a_2.a("camera_serial_number", cameraInfoSerial);
            EventTracker.getInstance().trackOnce(TrackingCategory.Setting, TrackingAction.FirmwareInstalled, cameraInfoVersion);

            session.setDeviceAddress(cameraInfoSerial);
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Maps the int to the CaptureMode whose getValue matches, scanning in declaration order. An
     * unknown value leaves captureMode null: no event fires, but currentMode is still set to null.
     * powerOn follows the mode and is true only for PhotoBurst, and that is the burst status
     * setPhotoBurstRate sends. Returns true whenever the key is present.
     */
    private boolean applyCameraMode(JSONObject value) {
        CaptureMode captureMode;
        CaptureMode[] values;
        try {
            captureMode = null;
            int modeValue = value.getInt(CameraProperty.CameraMode.getKey());
            values = CaptureMode.values();

            for (int i = 0; i < values.length; i++) {
                if (modeValue == values[i].getValue()) {
                    captureMode = values[i];
                    break;
                }
            }

            if (captureMode != currentMode && captureMode != null) {
                this.firePropertyChange(CameraProperty.CameraMode, currentMode, captureMode);
            }

            currentMode = captureMode;
            if (currentMode == CaptureMode.PhotoBurst) {
                powerOn = true;
            } else {
                powerOn = false;
            }
            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * The old value is fixed at 0 and nothing is stored, so each report is fired as given; for
     * example, progress 40 fires old 0 and new 40.
     */
    private boolean applyClipTranscodingProgress(JSONObject json) {
        try {
            int progress = json.getInt(CameraProperty.ClipTrancodingProcess.getKey());
            firePropertyChange(CameraProperty.ClipTrancodingProcess, Integer.valueOf(0), progress);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Both the URL and the location keys must be present or the message is rejected; only the URL
     * is fired, with a null old value.
     */
    private boolean applyClipTranscodingComplete(JSONObject json) {
        try {
            JSONObject completedClip = json.getJSONObject(CameraProperty.ClipTrancodingCompleted.getKey());
            String finalClipUrl = completedClip.getString(CameraProperty.ClipURL.getKey());
            completedClip.getInt(CameraProperty.ClipLocation.getKey());

            firePropertyChange(CameraProperty.ClipTrancodingCompleted, null, finalClipUrl);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Error, version, size and description are optional and read only when present. The check flag
     * is required; if it is missing, the method returns false after any error already fired. The
     * flag is fired as FirmwareCheck but stored in firmwareStatus, the field parseFirmwareStatus
     * compares with 2. Versions that are empty or the text "null" are skipped.
     */
    private boolean applyFirmwareCheck(JSONObject json) {
        try {
            JSONObject check = json.getJSONObject(CameraProperty.FirmwareCheckInfo.getKey());

            if (check.has(CameraProperty.FirmwareError.getKey())) {
                int error = check.getInt(CameraProperty.FirmwareError.getKey());
                firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
                firmwareError = error;
            }

            int checkFlag = check.getInt(CameraProperty.FirmwareCheck.getKey());
            firePropertyChange(CameraProperty.FirmwareCheck, firmwareStatus, checkFlag);
            firmwareStatus = checkFlag;

            if (check.has(CameraProperty.FirmwareCheckVersion.getKey())) {
                String version = check.getString(CameraProperty.FirmwareCheckVersion.getKey());

                if (!TextUtils.isEmpty(version) && !"null".equals(version)) {
                    firePropertyChange(CameraProperty.FirmwareCheckVersion, firmwareCheckVersion, version);
                    firmwareCheckVersion = version;
                }
            }

            if (check.has(CameraProperty.FirmwareCheckSize.getKey())) {
                long size = check.getLong(CameraProperty.FirmwareCheckSize.getKey());
                firePropertyChange(CameraProperty.FirmwareCheckSize, firmwareSize, size);
                firmwareSize = size;
            }

            if (check.has(CameraProperty.FirmwareCheckDescr.getKey())) {
                String descr = check.getString(CameraProperty.FirmwareCheckDescr.getKey());
                firePropertyChange(CameraProperty.FirmwareCheckDescr, firmwareDescription, descr);
                firmwareDescription = descr;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    private boolean applyFirmwareDownload(JSONObject json) {
        try {
            // The builder is obtained before the key check, so buildFirmwareNotification runs even
            // for messages without download info. Any Exception, not just a JSON one, returns
            // false.
            NotificationManager notificationManager = getNotificationManager();
            Notification.Builder builder = buildFirmwareNotification();
            JSONObject download = json.getJSONObject(CameraProperty.FirmwareDownloadInfo.getKey());

            // An error cancels the notification and fires FirmwareError; the status read below
            // still decides what is posted afterwards.
            if (download.has(CameraProperty.FirmwareError.getKey())) {
                int error = download.getInt(CameraProperty.FirmwareError.getKey());
                notificationManager.cancel(notificationRequestCode);
                firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
                firmwareError = error;
            }

            if (download.has(CameraProperty.FirmwareDownloadProgress.getKey())) {
                int progress = download.getInt(CameraProperty.FirmwareDownloadProgress.getKey());
                firePropertyChange(CameraProperty.FirmwareDownloadProgress, firmwareDownloadProgress, progress);
                firmwareDownloadProgress = progress;
            }

            // The status selects the text: 0 is preparing, 1 downloading, 2 complete, and 3 and 4
            // failed. Only status 1 shows a bar; the others call setProgress(0, 0, false), which
            // removes it. Any other status leaves the builder as built and still posts it.
            int downloadStatus = download.getInt(CameraProperty.FirmwareDownloadStatus.getKey());

            switch (downloadStatus) {
                case 0: //"Preparing"
                    builder.setContentText(V360Application.getAppContext().getString(R.string.firmware_download_preparing));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 1: //"Downloading"
                    // Uses the stored field, so when this message carried no progress key the
                    // previous progress is shown; for example, 42 gives a bar at 42 of 100 and the
                    // info text "42%".
                    builder.setProgress(100, firmwareDownloadProgress, false);
                    builder.setContentText(V360Application.getAppContext().getString(R.string.firmware_download_downloading));
                    builder.setContentInfo(firmwareDownloadProgress + "%");
                    break;
                case 2: //"Complete"
                    builder.setContentText(V360Application.getAppContext().getString(R.string.firmware_download_complete));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 3: //"Failed"
                    builder.setContentText(V360Application.getAppContext().getString(R.string.firmware_download_failed));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
                case 4: //"Failed"
                    builder.setContentText(V360Application.getAppContext().getString(R.string.firmware_download_failed));
                    builder.setProgress(0, 0, false);
                    builder.setContentInfo("");
                    break;
            }

            this.firePropertyChange(CameraProperty.FirmwareDownloadStatus, firmwareDownloadStatus, downloadStatus);
            firmwareDownloadStatus = downloadStatus;
            // Posted under notificationRequestCode, the same id that logout and
            // parseFirmwareStatus cancel.
            notificationManager.notify(notificationRequestCode, builder.build());

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The error is optional and fired only when present; the update status key is required, and if
     * it is missing the method returns false.
     */
    private boolean applyFirmwareUpdate(JSONObject json) {
        try {
            JSONObject update = json.getJSONObject(CameraProperty.FirmwareUpdateInfo.getKey());

            if (update.has(CameraProperty.FirmwareError.getKey())) {
                int error = update.getInt(CameraProperty.FirmwareError.getKey());
                firePropertyChange(CameraProperty.FirmwareError, firmwareError, error);
                firmwareError = error;
            }

            int updateStatus = update.getInt(CameraProperty.FirmwareUpdateStatus.getKey());
            firePropertyChange(CameraProperty.FirmwareUpdateStatus, firmwareUpdateStatus, updateStatus);
            firmwareUpdateStatus = updateStatus;

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Reads each field in its own try, so a missing key skips only that field and logs a warning.
     * Name, time, guest mode, sensors, autoflip and USB mode fire only on change. Guest mode goes
     * through applyGuestMode, which does not log when its key is missing. The cast throws
     * ClassCastException for anything other than a JSONObject.
     */
    private void applyCameraSettings(Object json) {
        try {
            String cameraName = ((JSONObject) json).getString(CameraProperty.CameraName.getKey());

            if (!cameraName.equals(this.cameraName)) {
                this.firePropertyChange(CameraProperty.CameraName, this.cameraName, cameraName);
                this.cameraName = cameraName;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + ((JSONObject) json).toString() + ": " + e.getMessage());
        }

        try {
            // The camera's time is compared with and stored in lastChangeTime, so every reply with
            // a new time fires CameraTime.
            long cameraTime = ((JSONObject) json).getLong(CameraProperty.CameraTime.getKey());

            if (cameraTime != lastChangeTime) {
                this.firePropertyChange(CameraProperty.CameraTime, lastChangeTime, cameraTime);
                lastChangeTime = cameraTime;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + ((JSONObject) json).toString() + ": " + e.getMessage());
        }

        this.applyGuestMode((JSONObject) json);

        try {
            JSONObject sensors = ((JSONObject) json).getJSONObject(CameraProperty.Sensors.getKey());
            // Only the overall sensor status is read back, even though setSensors writes seven
            // separate sensor flags.
            boolean sensorStatus = sensors.getBoolean(CameraProperty.SensorStatus.getKey());

            if (sensorsEnabled != sensorStatus) {
                this.firePropertyChange(CameraProperty.Sensors, sensorsEnabled, sensorStatus);
                sensorsEnabled = sensorStatus;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + ((JSONObject) json).toString() + ": " + e.getMessage());
        }

        try {
            boolean autoflip = ((JSONObject) json).getBoolean(CameraProperty.Autoflip.getKey());

            if (this.autoflip != autoflip) {
                this.firePropertyChange(CameraProperty.Autoflip, this.autoflip, autoflip);
                this.autoflip = autoflip;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + ((JSONObject) json).toString() + ": " + e.getMessage());
        }

        try {
            int usbMode = ((JSONObject) json).getInt(CameraProperty.USBMode.getKey());

            if (this.usbMode != usbMode) {
                this.firePropertyChange(CameraProperty.USBMode, this.usbMode, usbMode);
                this.usbMode = usbMode;
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + ((JSONObject) json).toString() + ": " + e.getMessage());
        }
    }

    /**
     * Shared by applyStatus, applyCameraSettings and applyPushMessage; fires only on change and
     * returns true whenever the key is present.
     */
    private boolean applyGuestMode(JSONObject json) {
        try {
            boolean viewMode = json.getBoolean(CameraProperty.GuestMode.getKey());

            if (viewMode != this.guestMode) {
                this.firePropertyChange(CameraProperty.GuestMode, this.guestMode, viewMode);
                this.guestMode = viewMode;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires only on change; returns true whenever the key is present.
     */
    private boolean applyHdmiStatus(JSONObject json) {
        try {
            boolean hdmiStatus = json.getBoolean(CameraProperty.HDMIStatus.getKey());

            if (hdmiStatus != this.hdmiStatus) {
                this.firePropertyChange(CameraProperty.HDMIStatus, this.hdmiStatus, hdmiStatus);
                this.hdmiStatus = hdmiStatus;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * The counts use optInt, so a missing count reads as 0 and can fire a change to 0; only a
     * missing StorageInfo object returns false. Both counts go to analytics on every call, even
     * when unchanged.
     */
    private boolean applyStorageInfo(JSONObject json) {
        try {
            JSONObject storageInfo = json.getJSONObject(CameraProperty.StorageInfo.getKey());
            int photos = storageInfo.optInt(CameraProperty.StoredPhotos.getKey());
            int videos = storageInfo.optInt(CameraProperty.StoredVideos.getKey());

            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Stored, "photos", photos);
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Stored, "videos", videos);

            if (photos != storedPhotos) {
                firePropertyChange(CameraProperty.StoredPhotos, storedPhotos, photos);
                storedPhotos = photos;
            }

            if (videos != storedVideos) {
                firePropertyChange(CameraProperty.StoredVideos, storedVideos, videos);
                storedVideos = videos;
            }

            return true;
        } catch (JSONException ex) {
        }

        return false;
    }

    /**
     * Only the integer 1 maps to true; 0, 2 or any other number maps to false, and a non-int value
     * returns false.
     */
    private boolean applyPowerSource(JSONObject json) {
        try {
            boolean powerSource = json.getInt(CameraProperty.PowerSource.getKey()) == 1;

            if (powerSource != this.powerSource) {
                this.firePropertyChange(CameraProperty.PowerSource, this.powerSource, powerSource);
                this.powerSource = powerSource;
            }

            return true;
        } catch (JSONException ex) {
        }

        return false;
    }

    /**
     * Fires only on change; applied from both base status and push messages.
     */
    private boolean applyPowerStatus(JSONObject json) {
        try {
            boolean status = json.getBoolean(CameraProperty.PowerStatus.getKey());

            if (status != this.powerStatus) {
                this.firePropertyChange(CameraProperty.PowerStatus, this.powerStatus, status);
                this.powerStatus = status;
            }

            return true;
        } catch (JSONException ex) {
        }

        return false;
    }

    /**
     * Requires the nested object with both the status and the time keys. The status fires on every
     * call with no equality check, while the time fires only when the raw value changed.
     */
    private boolean applyRecordingInfo(JSONObject json) {
        try {
            JSONObject recordingInfo = json.getJSONObject(CameraProperty.RecordingInfo.getKey());
            boolean recordingStatus = recordingInfo.getBoolean(CameraProperty.RecordingStatus.getKey());
            int recordingTime = recordingInfo.getInt(CameraProperty.RecordingTime.getKey());

            this.firePropertyChange(CameraProperty.RecordingStatus, this.recordingActive, recordingStatus);
            this.recordingActive = recordingStatus;

            if (this.recordingTime != recordingTime) {
                // Stored in the raw unit but fired divided by 1000; for example, 65432 is stored
                // and the event carries 65. Two times within the same thousand, such as 65000 and
                // 65400, still fire with equal old and new values.
                this.firePropertyChange(CameraProperty.RecordingTime, this.recordingTime / 1000, recordingTime / 1000);
                this.recordingTime = recordingTime;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires only on change, and returns true whenever the key is present.
     */
    private boolean applyRemainingPhotos(JSONObject json) {
        try {
            int remainingPhotos = json.getInt(CameraProperty.RemainingPhotos.getKey());

            if (remainingPhotos != this.remainingPhotos) {
                this.firePropertyChange(CameraProperty.RemainingPhotos, this.remainingPhotos, remainingPhotos);
                this.remainingPhotos = remainingPhotos;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Same rule as applyRemainingPhotos for the remaining time count.
     */
    private boolean applyRemainingTime(JSONObject json) {
        try {
            int remainingTime = json.getInt(CameraProperty.RemainingTime.getKey());

            if (remainingTime != this.remainingTime) {
                this.firePropertyChange(CameraProperty.RemainingTime, this.remainingTime, remainingTime);
                this.remainingTime = remainingTime;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires the result as both the old and the new value and stores nothing.
     */
    private boolean applyDisassociateCheckResult(JSONObject json) {
        try {
            boolean checkResult = json.getBoolean(CameraProperty.DisassociateRemoteDeviceCheckResult.getKey());
            firePropertyChange(CameraProperty.DisassociateRemoteDeviceCheckResult, checkResult, checkResult);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Like applyDisassociateCheckResult, but the result sits inside a nested info object, so both
     * keys must be present.
     */
    private boolean applyDisassociateResult(JSONObject json) {
        try {
            boolean disassociateResult = json.getJSONObject(CameraProperty.DisassociateRemoteDeviceInfo.getKey()).getBoolean(CameraProperty.DisassociateRemoteDeviceResult.getKey());
            this.firePropertyChange(CameraProperty.DisassociateRemoteDeviceResult, disassociateResult, disassociateResult);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Fires only on change; the int is stored as given.
     */
    private boolean applySdStatus(JSONObject json) {
        try {
            int sdStatus = json.getInt(CameraProperty.SDStatus.getKey());

            if (sdStatus != this.sdStatus) {
                this.firePropertyChange(CameraProperty.SDStatus, this.sdStatus, sdStatus);
                this.sdStatus = sdStatus;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Networks are keyed by SSID. A duplicate SSID overwrites the earlier entry and keeps the
     * later position as its order. The published list follows the map's iteration order, not
     * setOrder. Entries are never removed here, so stale networks stay until requestWifiList clears
     * the map.
     */
    final void applyStaticWifiList(JSONObject json) {
        try {
            JSONArray deviceList = json.getJSONArray(CameraProperty.StaticWifiList.getKey());
            if (deviceList != null) {
                int i = 0;

                while (i < deviceList.length()) {
                    JSONObject device = deviceList.getJSONObject(i);
                    String deviceName = device.getString(CameraProperty.StaticWifiSSID.getKey());
                    int security = device.getInt(CameraProperty.StaticWifiSecurity.getKey());
                    int strength = device.getInt(CameraProperty.StaticWifiStrength.getKey());
                    int status = device.getInt(CameraProperty.StaticWifiStatus.getKey());
                    WifiNetwork deviceData = new WifiNetwork(V360Application.getAppContext(), deviceName, security, strength, status);
                    deviceData.setOrder(i);
                    wifiNetworks.put(deviceName, deviceData);
                    ++i;
                }

                List<WifiNetwork> mappedDevices = new ArrayList<>(wifiNetworks.values());
                firePropertyChange(CameraProperty.StaticWifiList, null, mappedDevices);
            }
        } catch (JSONException e) {
            LOG.warn("Could not parse JSON " + json.toString() + ": " + e.getMessage());
        }
    }

    /**
     * Only SSIDs already in the map are updated; an unknown one is logged and returns false before
     * its other keys are read. The entry is replaced by a new WifiNetwork, and its order is set to
     * its index in the list built from the map's values, which is the list fired.
     */
    private boolean applyStaticWifiUpdate(JSONObject json) {
        try {
            JSONObject deviceNetwork = json.getJSONObject(CameraProperty.StaticWifiUpdate.getKey());
            String deviceName = deviceNetwork.getString(CameraProperty.StaticWifiSSID.getKey());

            if (!wifiNetworks.containsKey(deviceName)) {
                LOG.warn("Received update for WiFi device, which was not initially reported by BHINST");
            } else {
                int security = deviceNetwork.getInt(CameraProperty.StaticWifiSecurity.getKey());
                int strength = deviceNetwork.getInt(CameraProperty.StaticWifiStrength.getKey());
                int status = deviceNetwork.getInt(CameraProperty.StaticWifiStatus.getKey());

                WifiNetwork network = new WifiNetwork(V360Application.getAppContext(), deviceName, security, strength, status);
                wifiNetworks.put(deviceName, network);

                List<WifiNetwork> networksList = new ArrayList<>(wifiNetworks.values());
                network.setOrder(networksList.indexOf(network));
                firePropertyChange(CameraProperty.StaticWifiList, null, networksList);
                return true;
            }
        } catch (JSONException ex) {
        }

        return false;
    }

    /**
     * Fires on every call with no equality check, so each applyStatus call and each push that
     * carries the key sends an event.
     */
    private boolean applyStreamingReady(JSONObject json) {
        try {
            boolean streamingReady = json.getBoolean(CameraProperty.StreamingReady.getKey());
            firePropertyChange(CameraProperty.StreamingReady, this.streamingReady, streamingReady);
            this.streamingReady = streamingReady;
            return true;
        } catch (JSONException ex) {
        }

        return false;
    }

    /**
     * Level 0 cancels the notification under notificationId. Level 1 shows the high warning toast
     * only when entering that level. Level 2 shows the critical toast when entering and posts the
     * critical notification on every message, replacing the earlier one with the same id. Any
     * other value takes no action but is still stored.
     */
    private boolean applyTemperatureLevel(JSONObject json) {
        try {
            NotificationManager notifyManager = getNotificationManager();
            int temperatureLevel = json.getInt(CameraProperty.TemperatureLevel.getKey());

            // Level 3 is handled like level 0
            if (temperatureLevel == 3) temperatureLevel = 0;

            switch (temperatureLevel) {
                case 0:
                    notifyManager.cancel(this.notificationId);
                    break;
                case 1:
                    if (this.temperatureLevel != 1) {
                        ToastHelper.show(V360Application.getAppContext().getString(R.string.temperature_warning_high));
                    }
                    break;
                case 2:
                    if (this.temperatureLevel != 2) {
                        ToastHelper.show(V360Application.getAppContext().getString(R.string.temperature_warning_critical));
                    }
                    Notification.Builder warningBuilder = new Notification.Builder(V360Application.getAppContext().getApplicationContext())
                            .setContentTitle(V360Application.getAppContext().getString(R.string.temperature_warning_critical_title))
                            .setSmallIcon(R.drawable.ic_logo_notifications)
                            .setTicker(V360Application.getAppContext().getString(R.string.temperature_warning_critical));
                    notifyManager.notify(this.notificationId, warningBuilder.build());
                    break;
            }

            // The remapped value is what gets compared and stored, so a reported 3 is kept as 0.
            if (temperatureLevel != this.temperatureLevel) {
                firePropertyChange(CameraProperty.TemperatureLevel, this.temperatureLevel, temperatureLevel);
                this.temperatureLevel = temperatureLevel;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Runs every parser on each message in a fixed order, so a message holding several known keys
     * updates all of them and logs one line per recognised part. Parsers that return false leave
     * no log. Each cast assumes a JSONObject and throws for anything else.
     */
    public final void applyPushMessage(Object json) {
        if (applyCameraMode((JSONObject) json)) {
            LOG.info("Received SWTMOD push message from server: " + json.toString());
        }

        if (applyRemainingPhotos((JSONObject) json)) {
            LOG.info("Received MEMPIC push message from server: " + json.toString());
        }

        if (applyRecordingInfo((JSONObject) json)) {
            LOG.info("Received RECSTA push message from server: " + json.toString());
        }

        if (applyRemainingTime((JSONObject) json)) {
            LOG.info("Received MEMVID push message from server: " + json.toString());
        }

        if (applyGuestMode((JSONObject) json)) {
            LOG.info("Received VIEWMD push message from server: " + json.toString());
        }

        if (applyBatteryLevel((JSONObject) json)) {
            LOG.info("Received BATLEV push message from server: " + json.toString());
        }

        if (applyPowerSource((JSONObject) json)) {
            LOG.info("Received POWSRC push message from server: " + json.toString());
        }

        if (applyPowerStatus((JSONObject) json)) {
            LOG.info("Received POWSTA push message from server: " + json.toString());
        }

        if (applyWifiLevel((JSONObject) json)) {
            LOG.info("Received STALEV push message from server: " + json.toString());
        }

        if (applyHdmiStatus((JSONObject) json)) {
            LOG.info("Received HDMIST push message from server: " + json.toString());
        }

        if (applyStreamingReady((JSONObject) json)) {
            LOG.info("Received STRRDY push message from server: " + json.toString());
        }

        if (applySdStatus((JSONObject) json)) {
            LOG.info("Received SDSTAT push message from server: " + json.toString());
        }

        if (applyStaticWifiUpdate((JSONObject) json)) {
            LOG.info("Received WIFICHG push message from server: " + json.toString());
        }

        if (applyBluetoothInsert((JSONObject) json)) {
            LOG.info("Received BHINST push message from server: " + json.toString());
        }

        if (applyBluetoothUpdate((JSONObject) json)) {
            LOG.info("Received BHUPD push message from server: " + json.toString());
        }

        if (applyBluetoothDelete((JSONObject) json)) {
            LOG.info("Received BHDELT push message from server: " + json.toString());
        }

        if (applyBluetoothPasswordRequest((JSONObject) json)) {
            LOG.info("Received BHRQPW push message from server: " + json.toString());
        }

        if (applyBluetoothConfirmRequest((JSONObject) json)) {
            LOG.info("Received BHRQCF push message from server: " + json.toString());
        }

        if (applyClipTranscodingProgress((JSONObject) json)) {
            LOG.info("Received VEPROG push message from server: " + json.toString());
        }

        if (applyClipTranscodingComplete((JSONObject) json)) {
            LOG.info("Received VECOMP push message from server: " + json.toString());
        }

        if (applyStorageInfo((JSONObject) json)) {
            LOG.info("Received CONTIF push message from server: " + json.toString());
        }

        if (applyFirmwareCheck((JSONObject) json)) {
            LOG.info("Received FTCHECK push message from server: " + json.toString());
        }

        if (applyFirmwareDownload((JSONObject) json)) {
            LOG.info("Received FTDOWN push message from server: " + json.toString());
        }

        if (applyFirmwareUpdate((JSONObject) json)) {
            LOG.info("Received FTUPDT push message from server: " + json.toString());
        }

        if (applyDisassociateResult((JSONObject) json)) {
            LOG.info("Received DASRES push message from server: " + json.toString());
        }

        if (applyDisassociateCheckResult((JSONObject) json)) {
            LOG.info("Received RCCHEK push message from server: " + json.toString());
        }

        if (applyTemperatureLevel((JSONObject) json)) {
            LOG.info("Received CATEMP push message from server: " + json.toString());
        }
    }

    /**
     * Buckets the raw strength into four levels: below 25 is 0, 25 to 49 is 1, 50 to 74 is 2, and
     * 75 or more is 3. For example, 60 gives 2, 75 gives 3, and any negative value gives 0. Only a
     * change of bucket fires.
     */
    private boolean applyWifiLevel(JSONObject json) {
        try {
            int wifiStrength = json.getInt(CameraProperty.WifiLevel.getKey());
            int wifiLevel;

            if (wifiStrength < 25) {
                wifiLevel = 0;
            } else if (wifiStrength < 50) {
                wifiLevel = 1;
            } else if (wifiStrength < 75) {
                wifiLevel = 2;
            } else {
                wifiLevel = 3;
            }

            if (wifiLevel != this.wifiLevel) {
                this.firePropertyChange(CameraProperty.WifiLevel, this.wifiLevel, wifiLevel);
                this.wifiLevel = wifiLevel;
            }

            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Starts the search only; the devices found arrive through pushed insert messages handled by
     * applyBluetoothInsert.
     */
    @Override
    public final void startBluetoothSearch() {
        ApiRequest request = new ApiRequest(ApiEndpoint.BluetoothSearch, name, new WifiCallback());
        requestManager.postData(request);
    }

    /**
     * The parameter name shadows the inherited token field, so this.name is the token and name is
     * the SSID. All four values go into one AccessPointConfig object, and AccessPointCallback
     * receives them.
     */
    @Override
    public final void setWifiCredentials(String name, String password, int mode, int channel) {
        ApiRequest request = new ApiRequest(ApiEndpoint.WifiAccessPointSettings, this.name, new AccessPointCallback(this, name, password, mode, channel));
        JSONObject paired = new JSONObject();
        try {
            paired.put(CameraProperty.AccessPointSSID.getKey(), name);
            paired.put(CameraProperty.AccessPointPassword.getKey(), password);
            paired.put(CameraProperty.AccessPointSecurity.getKey(), mode);
            paired.put(CameraProperty.AccessPointChannel.getKey(), channel);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.AccessPointConfig, paired);
        requestManager.postData(request);
    }

    /**
     * Here the parameter name is the PIN being sent, and the token is this.name.
     */
    @Override
    public final void setAdminPin(String name) {
        ApiRequest request = new ApiRequest(ApiEndpoint.AdminPin, this.name, new WifiCallback());
        request.putParam(CameraProperty.AdminPin, name);
        requestManager.postData(request);
    }

    /**
     * Posts the int unchanged as AppModeControl, with AppModeControlCallback taking the reply.
     */
    @Override
    public final void setAudioLevel(int mode) {
        ApiRequest request = new ApiRequest(ApiEndpoint.AppModeControl, this.name, new AppModeControlCallback(this));
        request.putParam(CameraProperty.AppModeControl, Integer.valueOf(mode));
        requestManager.postData(request);
    }

    /**
     * Writes the layout parseAudioDetectionInfo reads: trigger and level at the top, with mode,
     * length and interval in the nested action object. The callback receives all five values.
     */
    @Override
    public final void setAudioDetection(boolean detection, int audioLevel, int actionType, int duration, int interval) {
        ApiRequest request = new ApiRequest(ApiEndpoint.AudioDetectionSettings, name, new AudioDetectionCallback(this, detection, audioLevel, actionType, duration, interval));
        JSONObject action = new JSONObject();
        try {
            action.put(CameraProperty.AudioDetectionTrigger.getKey(), detection);
            action.put(CameraProperty.AudioDetectionLevel.getKey(), audioLevel);
            JSONObject actionSettings = new JSONObject();
            actionSettings.put(CameraProperty.AudioDetectionMode.getKey(), actionType);
            actionSettings.put(CameraProperty.AudioDetectionLength.getKey(), duration);
            actionSettings.put(CameraProperty.AudioDetectionInterval.getKey(), interval);
            action.put(CameraProperty.AudioDetectionAction.getKey(), actionSettings);
        } catch (JSONException e) {}
        request.putParam(CameraProperty.AudioDetectionInfo, action);
        requestManager.postData(request);
    }

    /**
     * Sends the getValue int of the mode, the same number applyCameraMode maps back to a
     * CaptureMode.
     */
    @Override
    public final void setCaptureMode(CaptureMode captureMode) {
        CameraModeCallback callback = new CameraModeCallback(this, captureMode);
        ApiRequest request = new ApiRequest(ApiEndpoint.CameraMode, name, callback);
        request.putParam(CameraProperty.CameraMode, Integer.valueOf(captureMode.getValue()));
        requestManager.postData(request);
    }

    /**
     * Sends the name, then reposts the access point settings with it as the SSID, together with
     * the stored password, security and channel, so the access point SSID follows the camera name.
     * The two posts are independent.
     */
    @Override
    public final void setCameraName(String accessPointName) {
        ApiRequest request = new ApiRequest(ApiEndpoint.CameraName, name, new CameraNameCallback(this, accessPointName));
        request.putParam(CameraProperty.CameraName, accessPointName);
        requestManager.postData(request);
        setWifiCredentials(accessPointName, accessPointPassword, accessPointSecurity, accessPointChannel);
    }

    /**
     * Posts the string unchanged as ClipDownloadCompleted; the reply goes to a plain WifiCallback.
     */
    @Override
    public final void setClipDownloadComplete(String value) {
        ApiRequest request = new ApiRequest(ApiEndpoint.SetClipDownloadComplete, name, new WifiCallback());
        request.putParam(CameraProperty.ClipDownloadCompleted, value);
        requestManager.postData(request);
    }

    @Override
    public final void setGuestPin(String password) {
        ApiRequest request = new ApiRequest(ApiEndpoint.GuestPin, name, new WifiCallback());
        request.putParam(CameraProperty.GuestPin, password);
        requestManager.postData(request);
    }

    /**
     * Writes the layout parseMotionDetectionInfo reads: trigger and level at the top, with mode,
     * length and interval in the nested action object.
     */
    @Override
    public final void setMotionDetection(boolean detection, int motionLevel, int actionType, int duration, int interval) {
        ApiRequest request = new ApiRequest(ApiEndpoint.MotionDetectionSettings, name, new MotionDetectionCallback(this, detection, motionLevel, actionType, duration, interval));
        JSONObject action = new JSONObject();

        try {
            action.put(CameraProperty.MotionDetectionTrigger.getKey(), detection);
            action.put(CameraProperty.MotionDetectionLevel.getKey(), motionLevel);

            JSONObject actionSettings = new JSONObject();
            actionSettings.put(CameraProperty.MotionDetectionMode.getKey(), actionType);
            actionSettings.put(CameraProperty.MotionDetectionLength.getKey(), duration);
            actionSettings.put(CameraProperty.MotionDetectionInterval.getKey(), interval);

            action.put(CameraProperty.MotionDetectionAction.getKey(), actionSettings);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.MotionDetectionInfo, action);
        requestManager.postData(request);
    }

    /**
     * The burst status sent is the current powerOn, which applyCameraMode sets true only in
     * PhotoBurst mode; the argument is sent as the rate.
     */
    @Override
    public final void setPhotoBurstRate(int pointPosition) {
        ApiRequest request = new ApiRequest(ApiEndpoint.PhotoBurstMode, name, new PhotoBurstRateCallback(this, pointPosition));
        JSONObject action = new JSONObject();

        try {
            action.put(CameraProperty.PhotoBurstStatus.getKey(), powerOn);
            action.put(CameraProperty.PhotoBurstRate.getKey(), pointPosition);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.PhotoBurstInfo, action);
        requestManager.postData(request);
    }

    @Override
    public final void setPhotoEffect(int photoBurstRate) {
        // The argument is sent unchanged as the PhotoEffect value, and the callback receives it.
        ApiRequest request = new ApiRequest(ApiEndpoint.PhotoEffect, name, new PhotoEffectCallback(this, photoBurstRate));
        request.putParam(CameraProperty.PhotoEffect, Integer.valueOf(photoBurstRate));
        requestManager.postData(request);
    }

    @Override
    public final void setPhotoExposure(int photoEffect) {
        // The argument is sent unchanged as the PhotoExposure value.
        ApiRequest request = new ApiRequest(ApiEndpoint.PhotoExposure, name, new PhotoExposureCallback(this, photoEffect));
        request.putParam(CameraProperty.PhotoExposure, Integer.valueOf(photoEffect));
        requestManager.postData(request);
    }

    @Override
    public final void setPhotoResolution(int photoExposure) {
        // The argument is sent unchanged as the PhotoResolution value.
        ApiRequest request = new ApiRequest(ApiEndpoint.PhotoResolution, name, new PhotoResolutionCallback(this, photoExposure));
        request.putParam(CameraProperty.PhotoResolution, Integer.valueOf(photoExposure));
        requestManager.postData(request);
    }

    @Override
    public final void setPhotoWhiteBalance(int videoResolution) {
        // The argument is sent unchanged as the PhotoWhiteBalance value.
        ApiRequest request = new ApiRequest(ApiEndpoint.PhotoWhiteBalance, name, new PhotoWhiteBalanceCallback(this, videoResolution));
        request.putParam(CameraProperty.PhotoWhiteBalance, Integer.valueOf(videoResolution));
        requestManager.postData(request);
    }

    /**
     * SSID, username and password go as one StaticWifiConnect object; ConnectStaticWifiCallback is
     * not told which network was requested.
     */
    @Override
    public final void connectStaticWifi(String SSID, String username, String password) {
        ApiRequest request = new ApiRequest(ApiEndpoint.ConnectSaticWifi, name, new ConnectStaticWifiCallback(this));
        JSONObject paired = new JSONObject();

        try {
            paired.put(CameraProperty.StaticWifiSSID.getKey(), SSID);
            paired.put(CameraProperty.StaticWifiUsername.getKey(), username);
            paired.put(CameraProperty.StaticWifiPassword.getKey(), password);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.StaticWifiConnect, paired);
        requestManager.postData(request);
    }

    /**
     * Synchronized, and busy blocks re-entry: busy stays true after a post, so later calls return
     * at once until busy is cleared. The offset maps to brightness divided by 0.8 and negated,
     * scaled by PortConfig.port. Positive results are rounded as they are, and the others are
     * shifted up by port. For example, brightness -0.4 gives 0.5 and a level of round(0.5 × port),
     * while brightness 0 gives -0.0, which is not above zero, so the level is port.
     */
    @Override
    public final synchronized void setStreamingOffset(float brightness) {
        if (!busy.get()) {
            busy.set(true);

            ApiRequest request = new ApiRequest(ApiEndpoint.HDMIOffset, name, new HdmiOffsetCallback(this));
            float brightnessValue = -(brightness / 0.8F);
            int brightnessLevel = brightnessValue > 0.0F ? Math.round(brightnessValue * PortConfig.port) : Math.round(brightnessValue * PortConfig.port) + PortConfig.port;

            // An unchanged level clears busy and sends nothing; level is updated only after a
            // post.
            if (brightnessLevel == level) {
                busy.set(false);
                return;
            }

            request.putParam(CameraProperty.HDMIOffset, Integer.valueOf(brightnessLevel));
            requestManager.postData(request);
            level = brightnessLevel;
        }
    }

    /**
     * Posts the float unchanged as StreamingSeek, with no range check here.
     */
    @Override
    public final void setStreamingSeek(float level) {
        ApiRequest request = new ApiRequest(ApiEndpoint.StreamingSeek, name, new WifiCallback());
        request.putParam(CameraProperty.StreamingSeek, Float.valueOf(level));
        requestManager.postData(request);
    }

    /**
     * streamType must be at least 1, otherwise the index is negative and throws. A looked-up value
     * of 1 sends mode 2, 2 sends mode 3, and anything else sends 0. A path is added only for a
     * non-null media item.
     */
    @Override
    public final void setStreamingSource(MediaItem mediaItem, int streamType) {
        int streamingMode;
        ApiRequest request = new ApiRequest(ApiEndpoint.StreamingConfig, name, new StreamingConfigCallback(this));

        switch (StreamingModeMap.modes[streamType - 1]) {
            case 1:
                streamingMode = 2;
                break;
            case 2:
                streamingMode = 3;
                break;
            default:
                streamingMode = 0;
        }

        request.putParam(CameraProperty.StreamingConfigMode, streamingMode);

        if (mediaItem != null) {
            request.putParam(CameraProperty.StreamingConfigPath, mediaItem.getDownloadUrl());
        }

        requestManager.postData(request);
    }

    /**
     * Sends the int as SurveillanceMode; setSurveillanceEnabled chooses its detector from the
     * stored surveillanceMode, where 1 is motion and 0 is audio.
     */
    @Override
    public final void setSurveillanceMode(int whiteBalance) {
        ApiRequest request = new ApiRequest(ApiEndpoint.Surveillance, name, new SurveillanceCallback(this, whiteBalance));
        request.putParam(CameraProperty.SurveillanceMode, Integer.valueOf(whiteBalance));
        requestManager.postData(request);
    }

    @Override
    public final void setUsbMode(int videoEffect) {
        // The argument is sent unchanged as the USBMode value; applyCameraSettings reads the mode
        // back.
        ApiRequest request = new ApiRequest(ApiEndpoint.USBMode, name, new UsbModeCallback(this, videoEffect));
        request.putParam(CameraProperty.USBMode, Integer.valueOf(videoEffect));
        requestManager.postData(request);
    }

    @Override
    public final void setVideoEffect(int timelapseInterval) {
        // The argument is sent as the VideoEffect value, and VideoEffectCallback receives it.
        ApiRequest request = new ApiRequest(ApiEndpoint.VideoEffect, name, new VideoEffectCallback(this, timelapseInterval));
        request.putParam(CameraProperty.VideoEffect, timelapseInterval);
        requestManager.postData(request);
    }

    @Override
    public final void setVideoResolution(int resolution) {
        ApiRequest request = new ApiRequest(ApiEndpoint.VideoResolution, name, new VideoResolutionCallback(this, resolution));
        request.putParam(CameraProperty.VideoResolution, Integer.valueOf(resolution));
        requestManager.postData(request);
    }

    @Override
    public final void setTimelapseInterval(int interval) {
        // The reply goes to VideoTimelapseModeCallback with the requested interval.
        ApiRequest request = new ApiRequest(ApiEndpoint.VideoTimelapseMode, name, new VideoTimelapseModeCallback(this, interval));
        JSONObject action = new JSONObject();

        try {
            // Sends the current timelapseActive together with the new interval.
            action.put(CameraProperty.TimelapseStatus.getKey(), timelapseActive);
            action.put(CameraProperty.TimelapseInterval.getKey(), interval);
        } catch (JSONException e) {}

        request.putParam(CameraProperty.VideoTimelapseInfo, action);
        requestManager.postData(request);
    }

    @Override
    public final void setVideoWhiteBalance(int usbMode) {
        // The argument is sent unchanged as the VideoWhiteBalance value.
        ApiRequest request = new ApiRequest(ApiEndpoint.VideoWhiteBalance, name, new VideoWhiteBalanceCallback(this, usbMode));
        request.putParam(CameraProperty.VideoWhiteBalance, Integer.valueOf(usbMode));
        requestManager.postData(request);
    }

    @Override
    public final void setWifiMode(int surveillanceMode) {
        // The argument is sent as WifiConf, the key initialize compares with wifiInfoType.
        ApiRequest request = new ApiRequest(ApiEndpoint.WifiMode, name, new WifiModeCallback(this, surveillanceMode));
        request.putParam(CameraProperty.WifiConf, Integer.valueOf(surveillanceMode));
        requestManager.postData(request);
    }

    @Override
    public final void powerOff() {
        // Sends power status false; the reply goes to PowerStatusCallback.
        ApiRequest request = new ApiRequest(ApiEndpoint.PowerStatus, name, new PowerStatusCallback(this));
        request.putParam(CameraProperty.PowerStatus, Boolean.valueOf(false));
        requestManager.postData(request);
    }

    @Override
    public final void disassociateRemote() {
        // Sends 2 as the DisassociateRemoteDevice value; pushed results are read by
        // applyDisassociateResult.
        ApiRequest request = new ApiRequest(ApiEndpoint.DissassociateRemoteStart, name, new DisassociateStartCallback(this));
        request.putParam(CameraProperty.DisassociateRemoteDevice, Integer.valueOf(2));
        requestManager.postData(request);
    }

    /**
     * Synchronized on this model, like stopPolling and scheduleStatusPolling, so starting and
     * stopping cannot interleave; a second start replaces the running scheduler rather than adding
     * one.
     */
    @Override
    public final synchronized void startPolling() {
        scheduleStatusPolling(1000);
    }

    @Override
    public final void startRecording() {
        // Recording is started by sending true as the recording operation; stopRecording sends
        // false to the same endpoint.
        ApiRequest request = new ApiRequest(ApiEndpoint.RecordVideo, name, new RecordStartCallback(this));
        request.putParam(CameraProperty.RecordingOperation, Boolean.valueOf(true));
        requestManager.postData(request);
    }

    /**
     * shutdownNow interrupts a running poll and drops queued ones. scheduler is set to null, so
     * the next start builds a new executor. Calling this when not polling does nothing.
     */
    @Override
    public final synchronized void stopPolling() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public final void stopRecording() {
        ApiRequest request = new ApiRequest(ApiEndpoint.RecordVideo, name, new RecordStopCallback(this));
        request.putParam(CameraProperty.RecordingOperation, Boolean.valueOf(false));
        requestManager.postData(request);
    }

    @Override
    public final void triggerShutter() {
        // Posts with no parameters; the reply goes to TakePictureCallback.
        ApiRequest request = new ApiRequest(ApiEndpoint.TakePicture, name, new TakePictureCallback(this));
        requestManager.postData(request);
    }

    /**
     * Stops any running scheduler first, so two executors never run the same HeartbeatTask. The
     * first run is immediate, and each later run starts 1000 ms after the previous one ends, so a
     * slow poll delays the next one instead of overlapping it.
     */
    private synchronized void scheduleStatusPolling(int pollingInterval) {
        if (scheduler != null) {
            stopPolling();
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(statusPoller2, 0L, 1000L, TimeUnit.MILLISECONDS);
    }
}
