/*
 * Shows a loading screen with a random tooltip and a panning teaser background while setState
 * drives a camera connection through ConnectionStep values. Without boot extras it starts at
 * Initialize. It then scans over BLE for a device whose ID matches the saved device ID, connects
 * over Bluetooth, authenticates over Wi-Fi (asking PinActivity for a PIN on code 11), and opens
 * MainActivity when the rotation animation reports its end. The "boot-apq" extra starts at
 * ConnectPlatformDevice with the passed device, while "boot-wifi" sets no step and lets onResume
 * route to MainActivity or ViewerActivity. Abort stops Wi-Fi and Bluetooth and finishes the
 * activity.
 */
package com.obnebex.v360.activities.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.view.image.ScalableImageView;
import com.obnebex.common.view.image.ScaleListener;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.MainActivity;
import com.obnebex.v360.activities.remotecontrol.ViewerActivity;
import com.obnebex.v360.data.bluetooth.discovery.DeviceManager;
import com.obnebex.v360.data.bluetooth.discovery.BleDeviceCallback;
import com.obnebex.v360.data.bluetooth.discovery.DeviceStore;
import com.obnebex.v360.data.bluetooth.discovery.V360Device;
import com.obnebex.v360.data.bluetooth.BleScanner;
import com.obnebex.v360.data.listeners.WifiCallback;
import com.obnebex.v360.model.bluetooth.BluetoothCameraModel;
import com.obnebex.v360.model.wifi.WifiCameraModel;
import com.obnebex.v360.views.connection.UpdateableRotationAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends CaligraphyActivity implements ScaleListener {

	private static LogManager logger = LogManager.getLogger("LoadingActivity");

	/**
	 * Read from the "boot-wifi" and "boot-apq" extras in onCreate; they pick the starting path and
	 * default to false.
	 */
	private boolean bootWifi;
	private boolean bootApq;

	private TextView tooltipText;
	private ImageView tooltipImage;
	private TextSwitcher taglineSwitcher;

	/**
	 * Current step; null until the first setState, and only changed through setState.
	 */
	ConnectionStep state;
	private ImageView loadingIndicator;
	private UpdateableRotationAnimation rotationAnimation;

	private List<LoadingState> tooltips;
	private List<Integer> teaserImages;

	ScalableImageView background;

	private DeviceManager discovery;
	BleScanner discoverer;
	BluetoothDevice device;
	/**
	 * Set by the first matching scan result so later results are ignored; reset to false once the
	 * Bluetooth discovery listener reports.
	 */
	AtomicBoolean deviceFound;

	/**
	 * Main-looper handler that carries the 90-second scan timeout; onDestroy clears it.
	 */
	private Handler handler;

	/**
	 * A request for the current step does nothing. Otherwise the step is recorded first and then
	 * its action runs, which may call setState again recursively (Initialize moves straight on to
	 * ScanPlatformDevice).
	 */
	protected final void setState(final ConnectionStep state) {
		if (!state.equals(this.state)) {
			logger.debug("Change from " + (this.state == null ? "null" : this.state.name()) + " to " + state.name());
			this.state = state;

			switch (state) {

			case Initialize:
				getDiscovery().stopBluetoothConnection();
				setState(ConnectionStep.ScanPlatformDevice);
				// abort if the device has not been found after 90 seconds
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						if (LoadingActivity.this.state.equals(ConnectionStep.ScanPlatformDevice)) {
							discoverer.stopScan();
							setState(ConnectionStep.Abort);
						}
					}
				}, 90000);
				break;

			case Abort:
				getDiscovery().stopWifi();
				getDiscovery().stopBluetooth();
				finish();
				break;

			case AuthenticateBT:
				// Code 11 stops Wi-Fi and opens PinActivity with request code 3, whose result
				// comes back through onActivityResult; codes 12, 30, 31 and any other code show a
				// toast and abort.
				getDiscovery().setWifiListener(new WifiCallback() {

					@Override
					public final void onFailure(String error, int code) {
						super.onFailure(error, code);
						switch (code) {
						case 11:
							getDiscovery().stopWifi();
							Intent intent = new Intent(LoadingActivity.this, PinActivity.class);
							startActivityForResult(intent, 3);
							break;
						default:
							ToastHelper.show(R.string.network_error_unknown);
							setState(ConnectionStep.Abort);
							break;
						case 30:
							ToastHelper.show(R.string.network_error_gone);
							setState(ConnectionStep.Abort);
							break;
						case 31:
							ToastHelper.show(R.string.network_error_gone);
							setState(ConnectionStep.Abort);
							break;
						case 12:
							ToastHelper.show(R.string.network_error_blocked);
							setState(ConnectionStep.Abort);
							break;
						}
					}

					@Override
					public final void onSuccess(Object result) {
						super.onSuccess(result);
						// On success the listener is detached, the entered PIN is saved as the
						// bonding PIN for the configured device ID, and the Bluetooth model step
						// follows.
						getDiscovery().setWifiListener(null);
						DeviceStore.saveBondingPin(getApplicationContext(), V360Application.getModel().getSettings()
								.getDeviceId(), V360Application.getModel().getSettings().getPin());
						setState(ConnectionStep.ConnectBtModel);
					}

				});
				getDiscovery().connectWifi();
				break;

			case ConnectBtModel:

				// If the activity is already finishing, no listener is attached and the tagline is
				// not shown, so nothing navigates on.
				if (!this.isFinishing()) {
					rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public final void onAnimationEnd(Animation animation) {
							V360Application.getModel().setMode(1);
							// Assumes the active connection is a BluetoothCameraModel; a connected
							// one is initialized and MainActivity opened with CLEAR_TOP, otherwise
							// the flow aborts.
							if (((BluetoothCameraModel) V360Application
									.getModel().getActiveConnection()).isConnected()) {
								// The camera's start-up: its time, status notifications and settings.
								V360Application.getModel().getActiveConnection().initialize();
								Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								ToastHelper.show(R.string.dialog_bluetooth_connect_error);
								setState(ConnectionStep.Abort);
							}
						}

						@Override
						public final void onAnimationRepeat(Animation animation) {
							// not used
						}

						@Override
						public final void onAnimationStart(Animation animation) {
							// not used
						}
					});
					// Called after the listener is set, so the listener is already in place when
					// showTagline adjusts the rotation's duration.
					showTagline();
				}
				break;

			case ConnectPlatformDevice:
				// device comes either from the scan below or from the "apq-device" extra. The
				// discovery listener moves to AuthenticateBT on a true result and aborts on false;
				// on failure it only stops Wi-Fi, with no step change.
				V360Application.getModel().connectBluetooth(getApplicationContext(), device);
				getDiscovery().setDiscoveryListener(new WifiCallback() {

					@Override
					public final void onFailure(String error, int code) {
						getDiscovery().stopWifi();
						deviceFound.set(false);
					}

					@Override
					public final void onSuccess(Object result) {
						if ((Boolean) result) {
							getDiscovery().setDiscoveryListener(null);
							setState(ConnectionStep.AuthenticateBT);
						} else {
							getDiscovery().stopWifi();
							ToastHelper.show(R.string.dialog_bluetooth_connect_error);
							setState(ConnectionStep.Abort);
						}
						// Cleared after every outcome so a later scan can accept a matching device
						// again.
						deviceFound.set(false);
					}

				});
				getDiscovery().startBluetooth();
				break;

			case ScanPlatformDevice:
				BleDeviceCallback scanner = new BleDeviceCallback(
						getApplicationContext()) {

					@Override
					public final void onDeviceFound(V360Device device) {
						// Short-circuit && evaluates getAndSet only for an APQ device with the
						// configured ID, and it returns false just for the first such callback, so
						// one device is taken even if several results arrive.
						if (device.isApq()
								&& device.getID().equals(
										V360Application.getModel()
												.getSettings().getDeviceId())
								&& !LoadingActivity.this.deviceFound
										.getAndSet(true)) {
							LoadingActivity.this.device = device
									.getBluetoothDevice();
							discoverer.stopScan();
							// The step change is posted to the UI thread, where setState and the
							// views are used.
							runOnUiThread(new Runnable() {

								@Override
								public final void run() {
									getDiscovery().stopBluetooth();
									setState(ConnectionStep.ConnectPlatformDevice);
								}
							});
						}
					}
				};

				// A new scanner replaces any previous one; onPause and onResume stop and restart
				// it through this field.
				discoverer = new BleScanner(getApplicationContext(), scanner);
				discoverer.startScan();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fetches DeviceManager.getInstance() on first use and caches it.
	 */
	final DeviceManager getDiscovery() {
		if (discovery == null) {
			discovery = DeviceManager.getInstance();
		}
		return discovery;
	}

	/**
	 * Reads teaser.json in one buffer sized by available() and turns each entry's "image" name
	 * into a drawable ID via getIdentifier, which yields 0 for an unknown name. On an IO or JSON
	 * error the list keeps whatever was added before it, possibly nothing.
	 */
	private void loadTeaserImages() {
		teaserImages = new ArrayList<>();
		try {
			InputStream is = getAssets().open("teaser.json");

			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			String jsontext = new String(buffer, "UTF-8");
			JSONArray teaserImageArray = new JSONArray(jsontext);
			for (int i = 0; i < teaserImageArray.length(); i++) {
				JSONObject teaser = teaserImageArray.getJSONObject(i);

				Resources res = getResources();
				teaserImages.add(Integer.valueOf(res.getIdentifier(teaser.getString("image"), "drawable", getPackageName())));
			}
		} catch (IOException | JSONException e) {
			// errors are ignored
		}
	}

	/**
	 * Same reading as loadTeaserImages, for tooltips.json: each entry's "icon" becomes a drawable
	 * ID in endIndex and its "text" a string ID in startIndex.
	 */
	private void loadTooltips() {
		tooltips = new ArrayList<>();
		try {
			InputStream is = getAssets().open("tooltips.json");

			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			String jsontext = new String(buffer, "UTF-8");
			JSONArray tooltipArray = new JSONArray(jsontext);
			for (int i = 0; i < tooltipArray.length(); i++) {
				JSONObject tooltip = tooltipArray.getJSONObject(i);
				LoadingState item = new LoadingState(this);

				Resources res = this.getResources();

				item.endIndex = res.getIdentifier(tooltip.getString("icon"), "drawable", getPackageName());
				item.startIndex = res.getIdentifier(tooltip.getString("text"), "string", getPackageName());

				this.tooltips.add(item);
			}
		} catch (IOException | JSONException e) {
			// errors are ignored
		}
	}

	/**
	 * Request code 3 is the PinActivity started on Wi-Fi code 11. RESULT_OK retries from
	 * ConnectPlatformDevice with the newly stored PIN; anything else aborts.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				setState(ConnectionStep.ConnectPlatformDevice);
			} else {
				setState(ConnectionStep.Abort);
			}
		} else {
			setState(ConnectionStep.Abort);
		}
	}

	@Override
	public void onBackPressed() {
		// Abort already calls finish(); super still runs the default back handling.
		setState(ConnectionStep.Abort);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		deviceFound = new AtomicBoolean(false);
		// Created before any setState, because Initialize posts its timeout through it.
		handler = new Handler(Looper.getMainLooper());
		if (getIntent().getExtras() != null) {
			bootWifi = getIntent().getExtras().getBoolean("boot-wifi", false);
			bootApq = getIntent().getExtras().getBoolean("boot-apq", false);
			device = getIntent().getExtras().getParcelable("apq-device");
		}

		loadTooltips();
		loadTeaserImages();

		tooltipText = (TextView) findViewById(R.id.txtTooltip);
		tooltipImage = (ImageView) findViewById(R.id.imgTooltip);

		background = (ScalableImageView) findViewById(R.id.imgBackground);
		background.setScaleListener(this);

		taglineSwitcher = (TextSwitcher) findViewById(R.id.txtSwitcher);
		taglineSwitcher.setInAnimation(new AlphaAnimation(0.0f, 1.0f));
		taglineSwitcher.setOutAnimation(new AlphaAnimation(1.0f, 0.0f));

		Random random = new Random();
		// Math.abs of the remainder keeps the index in 0..size-1: a nextInt() of -7 with 3
		// tooltips gives -7 % 3 = -1, so index 1. Both lists need at least one entry, since a size
		// of zero makes the modulo throw ArithmeticException.
		int diceIndex = Math.abs(random.nextInt() % tooltips.size());
		tooltipImage.setImageResource(tooltips.get(diceIndex).endIndex);
		tooltipText.setText(tooltips.get(diceIndex).startIndex);
		diceIndex = Math.abs(random.nextInt() % teaserImages.size());
		background.setImageResource(teaserImages.get(diceIndex));

		loadingIndicator = (ImageView) findViewById(R.id.imgLoadingIndicator);

		// With both flags false the full scan path starts; with only boot-wifi set no step is
		// entered here and onResume takes over.
		if (bootApq) {
			setState(ConnectionStep.ConnectPlatformDevice);
		} else if (!bootWifi) {
			setState(ConnectionStep.Initialize);
		}

		// Makes a full turn around the view's centre every 7500 ms, linear and repeated without
		// end; its listener is what moves on to the next screen.
		rotationAnimation = new UpdateableRotationAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotationAnimation.setInterpolator(new LinearInterpolator());
		rotationAnimation.setDuration(7500);
		rotationAnimation.setRepeatCount(Animation.INFINITE);

	}

	@Override
	protected void onDestroy() {
		// Drops the pending 90-second timeout so it cannot call setState after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scanning stops while paused; onResume restarts it only if the step is still
		// ScanPlatformDevice.
		if (discoverer != null && discoverer.isScanning()) {
			discoverer.stopScan();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the rotation on every resume.
		loadingIndicator.startAnimation(rotationAnimation);
		if (ConnectionStep.ScanPlatformDevice.equals(state) && discoverer != null && !discoverer.isScanning()) {
			discoverer.startScan();
		}
		if (bootWifi) {
			rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public final void onAnimationEnd(Animation animation) {
					// Assumes the active connection is a WifiCameraModel.
					final WifiCameraModel model = (WifiCameraModel) V360Application.getModel().getActiveConnection();

					if (V360Application.getModel().getActiveConnection()
							.getName().startsWith("H")) {
						// Names starting with "H" go to MainActivity once initialize() has been
						// called in doInBackground, off the UI thread; its result is ignored.
						new AsyncTask() {

							@Override
							protected Object doInBackground(Object... voids) {
								model.initialize();
								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								if (!LoadingActivity.this
										.isFinishing()) {
									Intent intent = new Intent(
											LoadingActivity.this,
											MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									LoadingActivity.this
											.startActivity(intent);
									LoadingActivity.this
											.finish();
								}
							}
						}.execute();
					} else {
						// Other names open ViewerActivity with the "boot-wifi" extra; unlike the
						// other branch, this activity does not finish itself here.
						Intent intent = new Intent(LoadingActivity.this, ViewerActivity.class);
						intent.putExtra("boot-wifi", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						LoadingActivity.this.startActivity(intent);
					}
				}

				@Override
				public final void onAnimationRepeat(Animation animation) {
					// not used
				}

				@Override
				public final void onAnimationStart(Animation animation) {
					// not used
				}
			});
			showTagline();
		}
	}

    /**
     * Pans the background once its scaled size is known. The overflow is its measured width minus
     * the screen width: with 1600 and 1080 it is 520. The first move then goes from -260 to 0 in
     * 10 s, and its end starts an endless reversing pan between 0 and -520 every 20 s.
     */
    @Override
    public final void onScaled() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        final TranslateAnimation animation = new TranslateAnimation(0, -(background.getMeasuredWidth() - size.x), 0, 0);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(20000);
        animation.setInterpolator(new LinearInterpolator());

        TranslateAnimation translate = new TranslateAnimation(-(background.getMeasuredWidth() - size.x) / 2, 0, 0, 0);
        translate.setRepeatCount(0);
        translate.setAnimationListener(new Animation.AnimationListener() {

                                           @Override
                                           public final void onAnimationEnd(Animation finishedAnimation) {
                                               background.startAnimation(animation);
                                           }

                                           @Override
                                           public final void onAnimationRepeat(Animation finishedAnimation) {
                                               // not used
                                           }

                                           @Override
                                           public final void onAnimationStart(Animation finishedAnimation) {
                                               // not used
                                           }
                                       }
        );
        translate.setDuration(10000);
        translate.setInterpolator(new LinearInterpolator());
        background.startAnimation(translate);
    }

	/**
	 * Adjusts the rotation's duration via adjustDurationForProgress before showing the tagline;
	 * both callers set the rotation's listener first.
	 */
	private void showTagline() {
		rotationAnimation.adjustDurationForProgress();
		taglineSwitcher.setText(getString(R.string.centeritem_tagline));
	}
}
