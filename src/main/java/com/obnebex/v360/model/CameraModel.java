/*
 * Provides the shared base for camera models. The camera state is held in public and protected
 * fields, and subclasses implement the abstract request and setter methods that talk to the
 * device. Registered listeners receive every change through firePropertyChange, and each listener
 * must also be a PropertyChangeListener. refreshSettings replays the cached fields for each
 * requested endpoint so the UI fills in at once, then asks the subclass for fresh data, limiting
 * most endpoints to one request per 1000 ms through lastUpdateTimes. setPolling runs a
 * CountdownTask every 250 ms on a private single-thread executor and reports the photo timer
 * state. The ConnectionListener callbacks are forwarded to the countdown callbacks of every
 * listener.
 */
package com.obnebex.v360.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.remotecontrol.SettingsActivity;
import com.obnebex.v360.data.network.ConnectionListener;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.bluetooth.RemoteBluetoothDevice;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.model.wifi.WifiNetwork;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Skeleton camera model for implementing specific types of cameras.
 */
public abstract class CameraModel implements ConnectionListener
{
	/**
	 * Used here only to warn about an endpoint that refreshSettings does not handle.
	 */
	private static final LogManager LOG = LogManager.getLogger("V360CameraModel");

	public boolean powerOn;
	public boolean autoflip;
	public String name;
	public String cameraName;
	public long lastPollTime;
	public long lastChangeTime;
	public int photoEffect;
	public int photoResolution;
	public int photoWhiteBalance;
	public int photoBurstRate;
	public int photoExposure;
	protected int photoTimer;
	public int photoTimelapseInterval;
	public int videoTimelapseInterval;
	public int videoWhiteBalance;
	public int videoEffect;
	public int videoResolution;
	public int storedPhotos;
	public int storedVideos;

	public boolean guestMode;

	public boolean sensorsEnabled;

	/**
	 * These defaults are what refreshSettings replays until a subclass stores values read from the
	 * camera.
	 */
	public int motionDetectionLevel = 1;
	public boolean motionDetectionTrigger;
	public int motionDetectionMode = 0;
	public int motionDetectionLength = 5000;
	public int motionDetectionInterval = 1000;

	public int audioDetectionLevel = 1;
	public boolean audioDetectionTrigger;
	public int audioDetectionMode = 0;
	public int audioDetectionLength = 5000;
	public int audioDetectionInterval = 1000;

	public int surveillanceMode;

	public int wifiInfoType;
	public String wifiInfoIp;
	public String wifiInfoSsid;

	public String cameraInfoSerial;
	public String cameraInfoVersion;

	public int usbMode;
	public String firmwareCheckVersion;
	public String firmwareDescription;
	public long firmwareSize;
	public int firmwareError;
	public int firmwareStatus;
	public int firmwareDownloadProgress;
	public int firmwareDownloadStatus;
	public int firmwareUpdateStatus;
	public int recordingTime;
	public boolean timelapseActive;

	public String accessPointSsid;
	public String accessPointPassword;
	public int accessPointSecurity;
	public int accessPointChannel;

	/**
	 * Starts as an empty string, so a StreamingView refresh never reports a null URL.
	 */
	public String streamingUrl = "";
	public boolean streamingReady;

	protected int wifiLevel;
	protected int batteryLevel;
	protected int temperatureLevel;
	protected float level;

	protected int remainingPhotos;
	public String statusText = "";
	protected int remainingTime;
	protected int sdStatus;

	protected boolean powerSource;
	protected boolean hdmiStatus;
	/**
	 * Starts true, so a BaseStatus refresh before any camera reply reports the power status as on.
	 */
	protected boolean powerStatus = true;

	protected int captureState;
	public int updateProgress;
	public int updateState;
	public int beepVolume;
	public int autoPowerOff;
	public String updateVersion;
	public int ledMode;

	public boolean standbyMode;

	/**
	 * Passed to PendingIntent.getActivity as the request code in buildFirmwareNotification.
	 */
	public int notificationRequestCode = 101;
	protected int notificationId = 102;

	protected boolean recordingActive;
	public boolean streamingActive;
	protected boolean photoTimerActive;

	/**
	 * Replayed by the CameraMode refresh; starts as Video until the camera reports otherwise.
	 */
	public CaptureMode currentMode = CaptureMode.Video;

	//map of wifi names
	public Map<String,WifiNetwork> wifiNetworks;

	//bluetooth devices
	protected Map<String, RemoteBluetoothDevice> bluetoothDevices;

	//reference to scheduled runnables
	ScheduledFuture<?> pollTask;
	/**
	 * A new task is created on each enable, so an old countdown is never restarted.
	 */
	private CountdownTask pollRunnable;

	//list of listeners to callback on changes in state
	private List<CountdownListener> listeners = new ArrayList<CountdownListener>();

	//timer handler
	PhotoTimerHandler statusPoller;

	//processor for scheduling events
	protected ScheduledExecutorService scheduler;

	//executor running the polling task
	private ScheduledExecutorService executor;

	//Notifications
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;

	/**
	 * Maps each endpoint to the time of its last throttled refresh. An endpoint with no entry
	 * counts as never refreshed.
	 */
	private Map<ApiEndpoint, Date> lastUpdateTimes;

	/**
	 * Starts false and is not read or written by this class.
	 */
	public AtomicBoolean busy;

	public CameraModel()
	{
		super();
		// Constructed with this model; the instance is not stored in any field here.
		new RecordingTimeHandler(this);
		statusPoller = new PhotoTimerHandler(this);
		executor = Executors.newScheduledThreadPool(1);
		wifiNetworks = Collections.synchronizedMap(new LinkedHashMap<String, WifiNetwork>());
		// Concurrent maps let network callbacks and UI code read and write these without external
		// locking.
		bluetoothDevices = new ConcurrentHashMap<String, RemoteBluetoothDevice>();
		lastUpdateTimes = new ConcurrentHashMap<ApiEndpoint, Date>();
		busy = new AtomicBoolean();
	}

	//camera actions
	public abstract void logout();

	public abstract void startBluetoothSearch();

	public abstract void powerOff();

	public abstract void disassociateRemote();

	public abstract boolean initialize();

	public abstract void downloadFirmware();

	public abstract void triggerShutter();

	public abstract void startPolling();

	//status scheduling
	public abstract void stopPolling();

	public abstract void requestStreamingConfig();

	public abstract void requestBaseStatus();

	public abstract void startRecording();

	public abstract void requestMediaStorageInfo();

	public abstract void stopRecording();

	public abstract void requestCameraInfo();

	public abstract void requestFirmwareStatus();

	public abstract void requestGeneralSettings();

	public abstract void requestAudioDetection();

	public abstract void requestMotionDetection();

	/**
	 * Builds the firmware update notification once and caches it, so later calls return the same
	 * builder and any changes a caller made to it remain.
	 */
	public final Notification.Builder buildFirmwareNotification()
	{
		if(null == notificationBuilder)
		{
			notificationBuilder = new Notification.Builder(V360Application.getAppContext().getApplicationContext())
				.setContentTitle(V360Application.getAppContext().getString(R.string.android_notification_firmware_update))
				.setSmallIcon(R.drawable.ic_logo_notifications).setTicker(
					V360Application.getAppContext().getString(R.string.android_notification_firmware_update));

			Intent resultIntent = new Intent(V360Application.getAppContext().getApplicationContext(), SettingsActivity.class);
			// The extra carries the software preference key, naming the screen that
			// SettingsActivity receives.
			resultIntent.putExtra("preference_screen", V360Application.getAppContext().getApplicationContext().getString(R.string.pref_key_software));
			// SINGLE_TOP delivers the intent to an existing SettingsActivity at the top of the
			// stack instead of creating a new instance.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Flags 0 means an existing PendingIntent with the same request code and intent is
			// reused as it is.
			PendingIntent pendingIntent = PendingIntent.getActivity(V360Application.getAppContext().getApplicationContext(), notificationRequestCode, resultIntent, 0);
			notificationBuilder.setContentIntent(pendingIntent);
		}

		return notificationBuilder;
	}

	/**
	 * Looks up the system service once, then returns the cached manager.
	 */
	public final NotificationManager getNotificationManager()
	{
		if(null == notificationManager)
		{
			notificationManager = (NotificationManager) V360Application.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return notificationManager;
	}

	//camera mode
	public abstract void setCaptureMode(CaptureMode mode);

	public abstract void requestCameraMode();

	//photo mode
	public abstract void loadMediaList();

	public abstract void checkFirmware();

	public abstract void requestPhotoSettings();

	//video settings
	public abstract void requestVideoSettings();

	//wifi info
	public abstract void requestWifiInfo();

	//surveillance
	public abstract void requestSurveillance();

	//other actions
	public abstract void requestWifiList();

	public abstract void updateFirmware();

	public abstract void deleteMedia(MediaItem item);

	public abstract void setStreamingSource(MediaItem item, int streamType);

	//update settings
	public abstract void setGuestPin(String pin);

	public abstract void setWifiCredentials(String name, String password, int security, int channel);

	public abstract void connectStaticWifi(String ssid, String username, String password);

	public abstract void setPhotoResolution(int photoResolution);

	public abstract void setPhotoExposure(int photoExposure);

	public abstract void setPhotoEffect(int photoEffect);

	public abstract void setTimelapseInterval(int interval);

	public abstract void setVideoResolution(int resolution);

	public abstract void setVideoWhiteBalance(int whiteBalance);

	public abstract void setPhotoWhiteBalance(int whiteBalance);

	public abstract void setUsbMode(int usbMode);

	public abstract void setSurveillanceMode(int surveillanceMode);

	public abstract void openFolder(String folder);

	public abstract void setSensors(boolean enabled);

	public abstract void setGuestMode(boolean on);

	public abstract void setVideoEffect(int effect);

	public abstract void setWifiMode(int mode);

	public abstract void setAudioDetection(boolean enabled, int level, int mode, int length, int interval);

	public abstract void setMotionDetection(boolean enabled, int level, int mode, int length, int interval);

	public abstract void setAudioLevel(int level);

	public abstract void setPhotoBurstRate(int rate);

	public abstract void setStreamingOffset(float offset);

	public abstract void setStreamingSeek(float position);

	public abstract void enableLiveview(boolean enable);

	public abstract void confirmDisassociateRemote(boolean confirm);

	public abstract void setAutoflip(boolean enabled);

	public abstract void setSurveillanceEnabled(boolean enabled);

	public abstract void setBluetoothPassword(String address, int password);

	public abstract void createClip(String file, int start, int end);

	public abstract void setAdminPin(String pin);

	public abstract void setCameraName(String name);

	public abstract void setClipDownloadComplete(String url);

	public abstract AsyncTask<String, Integer, Boolean> getMediaFile(String url);

	public abstract void sendCommand(String command, WifiCallback callback);

	public abstract void checkDisassociateRemote();

	//status polling
	public final void setPolling(boolean enabled)
	{
		if(enabled)
		{
			// A countdown already running is replaced, so two tasks never tick at once.
			if(null != pollTask)
			{
				// cancel(true) may interrupt a tick that is already running.
				pollTask.cancel(true);
			}
			//execute polling task every 250 milliseconds
			pollRunnable = new CountdownTask(this);
			// The initial delay is 0, so the first tick runs at once. With a fixed rate, a slow
			// tick delays the next one rather than overlapping it, and an exception thrown by the
			// task stops all later ticks.
			pollTask = executor.scheduleAtFixedRate(pollRunnable, 0, 250, TimeUnit.MILLISECONDS);
		}
		else if(null != pollTask)
		{
			pollTask.cancel(true);
		}

		// The event fires before the field changes, so listeners that read photoTimerActive still
		// see the old value. For example, setPolling(true) while inactive fires (false, true); a
		// second setPolling(true) restarts the countdown and fires nothing.
		if(photoTimerActive != enabled)
		{
			firePropertyChange(CameraProperty.PhotoTimerStatus, photoTimerActive, enabled);
			photoTimerActive = enabled;
		}
	}

	//bluetooth devices
	public abstract void confirmBluetoothDevice(RemoteBluetoothDevice device, boolean confirm);

	public abstract void pairBluetoothDevice(RemoteBluetoothDevice device, boolean pair);

	public abstract void connectBluetoothDevice(RemoteBluetoothDevice device, boolean connect);

	/**
	 * List.remove uses equals, so only a listener registered through addListener as that same
	 * object is removed. An unknown listener is ignored.
	 */
	public final void removeListener(PropertyChangeListener listener)
	{
		listeners.remove(listener);
	}

	public final void addListener(CountdownListener listener)
	{
		// A duplicate, judged by equals, is not added a second time, so each listener gets a given
		// event once.
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * For each endpoint, cached values are fired with old equal to new. The events are built
	 * directly rather than through PropertyChangeSupport, so equal values still reach listeners. A
	 * fresh request then follows, subject to the throttle.
	 */
	public final void refreshSettings(ApiEndpoint... key)
	{
		long now = Calendar.getInstance().getTimeInMillis();
		long time;

		Date date;
		for(ApiEndpoint k : key)
		{
			date = lastUpdateTimes.get(k);
			// time is the age of the last stamp, or Long.MAX_VALUE if there is none. For example,
			// a stamp 600 ms old skips the request, and one 1500 ms old allows it. Math.abs keeps
			// a clock moved backwards from reading as a fresh stamp.
			time = date != null ? Math.abs(now - date.getTime()) : Long.MAX_VALUE;

			switch(k)
			{
				case GeneralSettings:
					firePropertyChange(CameraProperty.CameraName, cameraName, cameraName);
					firePropertyChange(CameraProperty.AudioDetectionTrigger, audioDetectionTrigger, audioDetectionTrigger);
					firePropertyChange(CameraProperty.AudioDetectionLevel, audioDetectionLevel, audioDetectionLevel);
					firePropertyChange(CameraProperty.AudioDetectionMode, audioDetectionMode, audioDetectionMode);
					firePropertyChange(CameraProperty.AudioDetectionLength, audioDetectionLength, audioDetectionLength);
					firePropertyChange(CameraProperty.AudioDetectionInterval, audioDetectionInterval, audioDetectionInterval);
					firePropertyChange(CameraProperty.MotionDetectionTrigger, motionDetectionTrigger, motionDetectionTrigger);
					firePropertyChange(CameraProperty.MotionDetectionLevel, motionDetectionLevel, motionDetectionLevel);
					firePropertyChange(CameraProperty.MotionDetectionMode, motionDetectionMode, motionDetectionMode);
					firePropertyChange(CameraProperty.MotionDetectionLength, motionDetectionLength, motionDetectionLength);
					firePropertyChange(CameraProperty.MotionDetectionInterval, motionDetectionInterval, motionDetectionInterval);
					firePropertyChange(CameraProperty.GuestMode, guestMode, guestMode);
					firePropertyChange(CameraProperty.Sensors, sensorsEnabled, sensorsEnabled);
					firePropertyChange(CameraProperty.Autoflip, autoflip, autoflip);
					firePropertyChange(CameraProperty.USBMode, usbMode, usbMode);

					// This and each later `time > 1000` check limit the request to one per 1000 ms
					// per endpoint, paired with the stamp written after the switch.
					if(time > 1000)
					{
						requestGeneralSettings();
					}
					break;
				case CameraMode:
					firePropertyChange(CameraProperty.CameraMode, currentMode, currentMode);
					// Requested on every call, with no throttle.
					requestCameraMode();
					break;
				case Temperature:
					// Temperature, StreamingView, WifiSettings and PhotoTimerSettings only replay
					// cached values and send no request.
					firePropertyChange(CameraProperty.TemperatureLevel, temperatureLevel, temperatureLevel);
					break;
				case Surveillance:
					firePropertyChange(CameraProperty.SurveillanceMode, surveillanceMode, surveillanceMode);

					// Mode 0 replays the audio detection fields; any other mode replays the motion
					// detection fields.
					if(surveillanceMode == 0)
					{
						firePropertyChange(CameraProperty.AudioDetectionTrigger, audioDetectionTrigger, audioDetectionTrigger);
						firePropertyChange(CameraProperty.AudioDetectionLevel, audioDetectionLevel, audioDetectionLevel);
						firePropertyChange(CameraProperty.AudioDetectionMode, audioDetectionMode, audioDetectionMode);
						firePropertyChange(CameraProperty.AudioDetectionLength, audioDetectionLength, audioDetectionLength);
						firePropertyChange(CameraProperty.AudioDetectionInterval, audioDetectionInterval, audioDetectionInterval);
					}
					else
					{
						firePropertyChange(CameraProperty.MotionDetectionTrigger, motionDetectionTrigger, motionDetectionTrigger);
						firePropertyChange(CameraProperty.MotionDetectionLevel, motionDetectionLevel, motionDetectionLevel);
						firePropertyChange(CameraProperty.MotionDetectionMode, motionDetectionMode, motionDetectionMode);
						firePropertyChange(CameraProperty.MotionDetectionLength, motionDetectionLength, motionDetectionLength);
						firePropertyChange(CameraProperty.MotionDetectionInterval, motionDetectionInterval, motionDetectionInterval);
					}

					if(time > 1000)
					{
						requestSurveillance();
					}
					break;
				case CameraInfo:
					firePropertyChange(CameraProperty.CameraInfoSerial, cameraInfoSerial, cameraInfoSerial);
					firePropertyChange(CameraProperty.CameraInfoVersion, cameraInfoVersion, cameraInfoVersion);

					if(time > 1000)
					{
						requestCameraInfo();
					}
					break;
				case WifiInfo:
					firePropertyChange(CameraProperty.WifiInfoType, wifiInfoType, wifiInfoType);
					firePropertyChange(CameraProperty.WifiInfoIP, wifiInfoIp, wifiInfoIp);
					firePropertyChange(CameraProperty.WifiInfoSSID, wifiInfoSsid, wifiInfoSsid);

					if(time > 1000)
					{
						requestWifiInfo();
					}
					break;
				case VideoSettings:
					firePropertyChange(CameraProperty.VideoResolution, videoResolution, videoResolution);
					firePropertyChange(CameraProperty.TimelapseInterval, videoTimelapseInterval, videoTimelapseInterval);
					firePropertyChange(CameraProperty.VideoWhiteBalance, videoWhiteBalance, videoWhiteBalance);
					firePropertyChange(CameraProperty.VideoEffect, videoEffect, videoEffect);
					// Requested on every call, unlike VideoTimelapseMode below, which is
					// throttled.
					requestVideoSettings();
					break;
				case MediaStorageInfo:
					//value may not have changed, fire event regardless
					firePropertyChange(CameraProperty.StoredPhotos, storedPhotos, storedPhotos);
					firePropertyChange(CameraProperty.StoredVideos, storedVideos, storedVideos);

					if(time > 1000)
					{
						requestMediaStorageInfo();
					}
					break;
				case FirmwareStatus:
					firePropertyChange(CameraProperty.FirmwareCheckVersion, firmwareCheckVersion, firmwareCheckVersion);

					if(time > 1000)
					{
						requestFirmwareStatus();
					}
					break;
				case PhotoSettings:
					firePropertyChange(CameraProperty.PhotoResolution, photoResolution, photoResolution);
					firePropertyChange(CameraProperty.PhotoWhiteBalance, photoWhiteBalance, photoWhiteBalance);
					firePropertyChange(CameraProperty.PhotoExposure, photoExposure, photoExposure);
					firePropertyChange(CameraProperty.PhotoBurstRate, photoBurstRate, photoBurstRate);
					firePropertyChange(CameraProperty.PhotoEffect, photoEffect, photoEffect);
					firePropertyChange(CameraProperty.TimelapseInterval, photoTimelapseInterval, photoTimelapseInterval);

					// Requested on every call, with no throttle.
					requestPhotoSettings();
					break;
				case AudioDetectionSettings:
					firePropertyChange(CameraProperty.AudioDetectionMode, audioDetectionMode, audioDetectionMode);
					firePropertyChange(CameraProperty.AudioDetectionLevel, audioDetectionLevel, audioDetectionLevel);
					firePropertyChange(CameraProperty.AudioDetectionLength, audioDetectionLength, audioDetectionLength);
					firePropertyChange(CameraProperty.AudioDetectionInterval, audioDetectionInterval, audioDetectionInterval);
					firePropertyChange(CameraProperty.AudioDetectionTrigger, audioDetectionTrigger, audioDetectionTrigger);

					if(time > 1000)
					{
						requestAudioDetection();
					}
					break;
				case MotionDetectionSettings:
					firePropertyChange(CameraProperty.MotionDetectionMode, motionDetectionMode, motionDetectionMode);
					firePropertyChange(CameraProperty.MotionDetectionLevel, motionDetectionLevel, motionDetectionLevel);
					firePropertyChange(CameraProperty.MotionDetectionLength, motionDetectionLength, motionDetectionLength);
					firePropertyChange(CameraProperty.MotionDetectionInterval, motionDetectionInterval, motionDetectionInterval);
					firePropertyChange(CameraProperty.MotionDetectionTrigger, motionDetectionTrigger, motionDetectionTrigger);

					if(time > 1000)
					{
						requestMotionDetection();
					}
					break;
				case BaseStatus:
					firePropertyChange(CameraProperty.RemainingPhotos, remainingPhotos, remainingPhotos);
					firePropertyChange(CameraProperty.RemainingTime, remainingTime, remainingTime);
					firePropertyChange(CameraProperty.RecordingStatus, recordingActive, recordingActive);
					firePropertyChange(CameraProperty.BatteryLevel, batteryLevel, batteryLevel);
					firePropertyChange(CameraProperty.PowerSource, powerSource, powerSource);
					firePropertyChange(CameraProperty.PowerStatus, powerStatus, powerStatus);
					firePropertyChange(CameraProperty.WifiLevel, wifiLevel, wifiLevel);
					firePropertyChange(CameraProperty.HDMIStatus, hdmiStatus, hdmiStatus);
					firePropertyChange(CameraProperty.SDStatus, sdStatus, sdStatus);

					if(time > 1000)
					{
						requestBaseStatus();
					}
					break;
				case VideoTimelapseMode:
					// Replays only the video interval, then refreshes through the same video
					// settings request under the 1000 ms throttle.
					firePropertyChange(CameraProperty.TimelapseInterval, videoTimelapseInterval, videoTimelapseInterval);

					if(time > 1000)
					{
						requestVideoSettings();
					}
					break;
				case StreamingView:
					firePropertyChange(CameraProperty.StreamingUrl, streamingUrl, streamingUrl);
					firePropertyChange(CameraProperty.StreamingStatus, streamingActive, streamingActive);
					firePropertyChange(CameraProperty.StreamingReady, streamingReady, streamingReady);
					break;
				case WifiSettings:
					// WifiConf carries the wifiInfoType value.
					firePropertyChange(CameraProperty.WifiConf, wifiInfoType, wifiInfoType);
					firePropertyChange(CameraProperty.AccessPointSSID, accessPointSsid, accessPointSsid);
					firePropertyChange(CameraProperty.AccessPointPassword, accessPointPassword, accessPointPassword);
					firePropertyChange(CameraProperty.AccessPointSecurity, accessPointSecurity, accessPointSecurity);
					firePropertyChange(CameraProperty.AccessPointChannel, accessPointChannel, accessPointChannel);
					break;
				case PhotoTimerSettings:
					firePropertyChange(CameraProperty.PhotoTimer, photoTimer, photoTimer);
					firePropertyChange(CameraProperty.PhotoTimerStatus, photoTimerActive, photoTimerActive);
					break;
				default:
					// Only a warning is logged; the stamp below is still written for this
					// endpoint.
					LOG.warn("Unknown setting requested");
			}

			// The stamp is taken only when the previous one is more than 1000 ms old, so for
			// endpoints held to once per 1000 ms it marks the last fetch. Unknown endpoints are
			// stamped too.
			if(time > 1000)
			{
				lastUpdateTimes.put(k, Calendar.getInstance().getTime());
			}
		}
	}

	/**
	 * Returns name, not cameraName, which is the field the CameraName event carries.
	 */
	public final String getName()
	{
		return name;
	}

	//ConnectionListener interface
	@Override
	public final void onError(int id)
	{
		// Iterates the live list, so a listener must not add or remove listeners inside
		// onTimeChanged or onFinished, or the ArrayList iterator throws
		// ConcurrentModificationException.
		for(CountdownListener l : listeners)
		{
			l.onTimeChanged(id);
		}
	}

	@Override
	public final void onConnected()
	{
		// Each listener's onFinished runs in list order, on the thread that delivered the
		// connection callback.
		for(CountdownListener l : listeners)
		{
			l.onFinished();
		}
	}

	public final void setPhotoTimer(int timer)
	{
		// Setting the same value fires nothing. A change fires (old, new) before the field is
		// updated.
		if(timer != photoTimer)
		{
			firePropertyChange(CameraProperty.PhotoTimer, photoTimer, timer);
			photoTimer = timer;
		}
	}

	//listener methods
	public synchronized final void firePropertyChange(CameraProperty name, Object oldValue, Object newValue)
	{
		List<CountdownListener> copies = new ArrayList<CountdownListener>(listeners);
		for(CountdownListener l : copies)
		{
			((PropertyChangeListener) l).propertyChange(new PropertyChangeEvent(this, name.name(), oldValue, newValue));
		}
	}
}
