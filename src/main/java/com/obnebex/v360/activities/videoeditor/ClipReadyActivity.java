/*
 * Previews the finished clip in a looping video view and offers play and share. onCreate reads the
 * clip path and name from the intent and wires up the buttons and the video. onResume loads the
 * file into the player and shows the play button each time the screen comes back. Tapping play
 * starts playback and fades the button out, and touching the playing video pauses it and fades the
 * button back in.
 */
package com.obnebex.v360.activities.videoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;

import java.io.File;

/**
 * This class will provide a preview of the clip and give the user the ability to do some actions.
 */
public class ClipReadyActivity extends CaligraphyActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
	private File clipFile;
	private String clipName;
	private VideoView videoView;
	private ImageButton shareButton;
	private ImageButton playButton;
	private TextView descriptionText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPlayClip: {
				EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipReady, "play");
				videoView.start();
				
				// Hide play button after clicking on it
				AlphaAnimation fade = new AlphaAnimation(1, 0);
				fade.setDuration(1000);
				playButton.startAnimation(fade);
				// GONE takes effect at once, so the button leaves the layout while the fade is
				// still running.
				playButton.setVisibility(View.GONE);
			}
			break; 
			case R.id.btnShare: {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				// Shares the file itself through a file URI, and the chooser lets the user pick
				// the target app.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clipFile));
				startActivity(Intent.createChooser(intent, "Share"));

				EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipReady, "share");
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.videoView: {
				// Touches on a paused video do nothing, so playback resumes only through the play
				// button.
				if (videoView.isPlaying()) {
					videoView.pause();

					// Show play button after pausing video
					AlphaAnimation fade = new AlphaAnimation(0, 1);
					fade.setDuration(1000);
					playButton.startAnimation(fade);
					playButton.setVisibility(View.VISIBLE);
				}
			}
			// The video view's touches are always consumed, paused or not; touches on any other
			// view return false.
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_ready);

		// The "extra-clip-url" extra holds a filesystem path. If it is absent, the File
		// constructor throws.
		clipFile = new File(getIntent().getStringExtra("extra-clip-url"));
		clipName = getIntent().getStringExtra("extra-clip-name");
		shareButton = (ImageButton) findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);
		playButton = (ImageButton) findViewById(R.id.btnPlayClip);
		playButton.setOnClickListener(this);
		descriptionText = (TextView) findViewById(R.id.txtDescription);
		// The clip name fills the placeholder in the description string.
		descriptionText.setText(String.format(getString(R.string.videoeditor_text_clipready), clipName));
		
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Looping is set once the player is prepared, so playback repeats until the user pauses
		// it.
		mp.setLooping(true);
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
	protected void onResume() {
		super.onResume();
		
		// The file is reloaded on every resume, and the play button is shown again because loading
		// does not start playback.
		videoView.setVideoURI(Uri.fromFile(clipFile));
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen under the name "clip_ready" each time it becomes visible.
		EventTracker.getInstance().sendScreen("clip_ready");
	}
}
