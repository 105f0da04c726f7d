/*
 * Shows the progress of a clip being built by VideoEditorService and hands over to the ready
 * screen when it finishes. While the screen is resumed, it listens for the service's progress and
 * finished broadcasts and binds to the service. On pause it undoes both and closes itself. A
 * progress broadcast either advances the bar or, on a failed result, shows a toast and closes the
 * screen; a finished broadcast opens ClipReadyActivity with the clip name and URL from the
 * broadcast.
 */
package com.obnebex.v360.activities.videoeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.services.VideoEditorBinder;
import com.obnebex.v360.services.VideoEditorService;

public class ClipTranscodingActivity extends CaligraphyActivity {
	ProgressBar progressBar;

	private String clipName;

	/**
	 * A single field instance, so the same receiver that onResume registers is the one onPause
	 * unregisters.
	 */
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Here we check if this message is a progress message or report
			// message
			if (intent.getAction().equals("com.obnebex.v360.service.videoeditorservice.progress")) {

				Bundle extras = intent.getExtras();

				if (extras != null) {
					// Any result other than RESULT_OK counts as a failure, including a missing
					// result, which getInt reads as 0.
					if (extras.getInt(VideoEditorService.EXTRA_RESULT) == Activity.RESULT_OK) {

						// Updating progress of progress bar
						int current = extras.getInt("extra-progress");
						int total = extras.getInt("extra-total");

						// A total of zero would make the float division give infinity or NaN, so
						// such updates leave the bar unchanged.
						if (total != 0) {
							// For example, 37 of 120 gives 30.83, which rounds to 31. The min caps
							// the bar at 100 if current ever exceeds total.
							float percentage = Math.round((float) current / (float) total * 100);
							progressBar.setProgress((int) Math.min(percentage, 100));
						}

					} else {

						// Showing the error and closing the activity
						String error = extras.getString("extra-error");

						// The service's error text is appended to the title when it is present;
						// otherwise only the title is shown.
						if (error != null && !error.isEmpty()) {
							ToastHelper.show(getString(R.string.videoeditor_error_create_title) + " " + error);
						} else {
							ToastHelper.show(R.string.videoeditor_error_create_title);
						}

						finish();
					}
				}
			} else {

				if (intent.getAction().equals("com.obnebex.v360.service.videoeditorservice.finished")) {

					Bundle extras = intent.getExtras();

					if (extras != null) {
						// The name and URL come from the broadcast, not from this activity's own
						// intent.
						String name = extras.getString("extra-clip-name");
						String url = extras.getString("extra-clip-url");

						// Switch to the next and last activity to provide the
						// user with the information of the result
						Intent i = new Intent(ClipTranscodingActivity.this, ClipReadyActivity.class);
						i.putExtra("extra-clip-name", name);
						i.putExtra("extra-clip-url", url);
						startActivity(i);
						finish();
					}

				}

			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

			// Casting to VideoEditorBinder assumes the service returns that binder type from its
			// binding.
			VideoEditorBinder videoEditorBinder = (VideoEditorBinder) binder;
			VideoEditorService service = videoEditorBinder.getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_transcoding);

		progressBar = (ProgressBar) findViewById(R.id.pbRenderingProgress);

		clipName = getIntent().getStringExtra("extra-clip-name");

		// When the intent carries no name, the progress text from the layout is left as it is.
		if (clipName != null) {
			TextView tvRendering = (TextView) findViewById(R.id.tvProgress);

			String str = getString(R.string.videoeditor_progress_text, clipName);
			SpannableString sStr = new SpannableString(str);
			StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
			// Finding the name inside the formatted string lets the italic span cover just the
			// name, wherever the translation places it.
			int indexOfClipName = str.indexOf(clipName);
			sStr.setSpan(italicSpan, indexOfClipName, indexOfClipName + clipName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvRendering.setText(sStr);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registration and binding in onResume, so each resume and pause cycle
		// registers and binds once and undoes both once.
		unregisterReceiver(progressReceiver);
		unbindService(serviceConnection);
		// Finishing on pause means the screen is not returned to once it leaves the foreground.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnebex.v360.service.videoeditorservice.progress");
		filter.addAction("com.obnebex.v360.service.videoeditorservice.finished");

		registerReceiver(progressReceiver, filter);

		Intent videoEditorServiceIntent = new Intent(this, VideoEditorService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(videoEditorServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen under the name "clip_creation" each time it becomes visible.
		EventTracker.getInstance().sendScreen("clip_creation");
	}
}
