/*
 * Plays a local video, received through an ACTION_VIEW intent, inside a MediaPlayerFragment. It
 * keeps two matching control sets (toggle, seek bar, progress and duration text), one for portrait
 * and one for landscape, showing the same state. onCreate builds the views, picks the display mode
 * from device type and orientation, and adds the fragment. onResume installs stream callbacks:
 * when the texture is ready, the clip's path and dimensions are checked before the media is cued
 * and seeked to resumePosition, and on start the durations are set and a polling thread begins
 * posting positions to the handler. The volatile playing flag, currentPosition and resumePosition
 * are shared by the UI callbacks, the polling thread and saved instance state.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.util.system.UriResolver;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.util.time.TimeFormatter;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.common.view.idle.IdleTracker;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.connection.AbstractConnectionAwareActivity;
import com.obnebex.v360.browse.StreamCallbacks;
import com.obnebex.v360.media.video.resolution.ResolutionChecker;
import com.obnebex.v360.dialogs.OkayDialogFragment;
import com.obnebex.v360.fragments.timer.MediaPlayerFragment;
import com.obnebex.v360.views.video.ViewMode;

public class LocalVideoPlayerActivity extends AbstractConnectionAwareActivity implements MediaPlayer.OnCompletionListener, IdleListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	static final LogManager LOG = LogManager.getLogger("LocalVideoPlaybackActivity");
	
	/**
	 * Created in onCreate and dereferenced by almost every other method, so nothing here may run
	 * before onCreate; left package-private so the anonymous callbacks can reach it.
	 */
	MediaPlayerFragment playerFragment;
	
	/**
	 * Its maximum is set to the clip duration in onStart, so progress values are milliseconds, as
	 * in every seek and format call here.
	 */
	SeekBar seekBar;
	private TextView progressText;
	TextView durationText;
	
	private View statusBar;
	private View menuBar;
	
	private View portraitControls;
	private View landscapeControls;
	
	private ToggleButton portraitToggle;
	
	SeekBar landscapeSeekBar;
	private TextView landscapeProgressText;
	TextView landscapeDurationText;
	private ToggleButton landscapeToggle;
	
	private ImageButton cardboardButton;
	
	/**
	 * Flipped on each cardboard button click and forwarded to the fragment as its touch-active
	 * flag.
	 */
	private boolean cardboardEnabled;
	
	/**
	 * Last position, in milliseconds, shown on both control sets; setPosition moves it forward,
	 * stop and completion zero it, and pausing copies it into resumePosition.
	 */
	private int currentPosition;
	
	/**
	 * Volatile because the polling thread reads it in its loop while UI callbacks clear it; once
	 * cleared, the loop ends after at most one more poll.
	 */
	volatile boolean playing;
	
	private Thread progressThread;
	/**
	 * Clears the flag and interrupts any earlier poller, so a sleeping old thread leaves through
	 * InterruptedException and only one thread keeps posting positions.
	 */
	protected final void startProgressThread()
	{
		//
		// Allocate a progress display thread
		//
		
		playing = false;
		
		if(progressThread != null)
		{
			progressThread.interrupt();
		}
		
		progressThread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Set inside the new thread, so the flag turns true only once this thread actually
				// runs.
				playing = true;
				while(playing)
				{
					int position;
					try
					{
						// A 20 ms sleep means about 50 position messages per second while playback
						// runs.
						int sleepVal = 20;
						Thread.sleep(sleepVal);
						
						position = playerFragment.getCurrentPosition();
					}

					catch(InterruptedException e)
					{
						// An interrupt or any failure reading the position ends the loop; the flag
						// is not cleared on this path.
						break;
					}
					catch(Exception e)
					{
						break;
					}
					
					// Message.obtain takes a pooled message; arg1 carries the position in
					// milliseconds to the handler created in onCreate.
					Message msg = Message.obtain();
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		
		progressThread.start();
		
	}
	
	/**
	 * Position, in milliseconds, to seek to once media is cued; set on pause, by a drag while the
	 * fragment reports state 7, and from saved state.
	 */
	int resumePosition;
	
	@Override
	public final void onIdle()
	{
	
	}
	
	/**
	 * Stops the player and zeroes both control sets. Unchecking the portrait toggle while the
	 * landscape one is still checked goes through onCheckedChanged, so a "pause" event is tracked
	 * and pausePlayback runs before the second setChecked, which then changes nothing.
	 */
	public final void resetPlayback()
	{
		playing = false;
		
		playerFragment.stop();
		
		if(progressText != null)
		{
			progressText.setText(TimeFormatter.formatSeconds(0));
		}
		
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		if(landscapeProgressText != null)
		{
			landscapeProgressText.setText(TimeFormatter.formatSeconds(0));
		}
		
		if(landscapeSeekBar != null)
		{
			landscapeSeekBar.setProgress(0);
		}
		
		currentPosition= 0;
		
		portraitToggle.setChecked(false);
		landscapeToggle.setChecked(false);
	}
	
	/**
	 * A looping player never reaches the body; a non-looping one is rewound to 0 instead of
	 * stopped, so the same clip can be played again from the start.
	 */
	@Override
	public void onCompletion(MediaPlayer player)
	{
		if(!player.isLooping())
		{
			playing = false;
			seekPlayback(0);
			if(progressText != null)
			{
				progressText.setText(TimeFormatter.formatSeconds(0));
			}
			
			if(seekBar != null)
			{
				seekBar.setProgress(0);
			}
			
			if(landscapeProgressText != null)
			{
				landscapeProgressText.setText(TimeFormatter.formatSeconds(0));
			}
			
			if(landscapeSeekBar != null)
			{
				landscapeSeekBar.setProgress(0);
			}
			
			currentPosition= 0;
			
			portraitToggle.setChecked(false);
			landscapeToggle.setChecked(false);
		}
	}

	/**
	 * Hides or shows the status and menu bars with 400 ms animations; checking the current
	 * visibility first keeps repeated calls with the same value from replaying the animation.
	 */
	@Override
	public final void onIdleChanged(boolean inUse) 
	{
		if(!inUse)
		{
			if(statusBar.getVisibility() != View.INVISIBLE)
			{
				AlphaAnimation alphaAnimation;
				alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				statusBar.setVisibility(View.INVISIBLE);
				menuBar.setVisibility(View.INVISIBLE);
				
				alphaAnimation.setDuration(400);
				statusBar.setAnimation(alphaAnimation);
				
				// Slides the menu bar from its place to one full own height upward, so it leaves
				// through the top edge while the status bar fades.
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
				
				animation.setDuration(400);
				menuBar.setAnimation(animation);
			}
		}
		else
		{
			if(statusBar.getVisibility() != View.VISIBLE)
			{
				AlphaAnimation alphaAnimation;
				alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				statusBar.setVisibility(View.VISIBLE);
				
				menuBar.setVisibility(View.VISIBLE);
				
				// Brought to the front so the bars draw above the player surface in the shared
				// layout.
				statusBar.bringToFront();
				menuBar.bringToFront();
				alphaAnimation.setDuration(400);
				statusBar.setAnimation(alphaAnimation);
				
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				
				animation.setDuration(400);
				menuBar.setAnimation(animation);
			} 
		}
	}
	
	/**
	 * Keeps both toggles mirrored. For example, checking portrait while landscape is unchecked
	 * finds them unequal, tracks "play" and starts playback; the sync below then checks landscape,
	 * whose nested callback finds both equal and only breaks, so playback starts once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) 
	{
		switch(button.getId())
		{
			case R.id.btnPlayback:
			case R.id.btnPlaybackLand:
				// A callback caused by syncing the other toggle finds both equal and is skipped.
				if(portraitToggle.isChecked() == landscapeToggle.isChecked())
				{
					break;
				}

				if(isChecked)
				{
					EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Video, "play");
					startPlayback();
				}
				else
				{
					EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Video, "pause");
					pausePlayback();
				}
				
				break;
		}
		
		// Runs for any id, but only the two toggles register this listener.
		portraitToggle.setChecked(isChecked);
		landscapeToggle.setChecked(isChecked);
	}

	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			// Cardboard mode only flips the touch-active flag on the fragment and tracks the new
			// state; the display mode is not changed here.
			case R.id.action_cardboard:
				cardboardEnabled = !cardboardEnabled;
				
				playerFragment.setTouchActive(cardboardEnabled);
				
				EventTracker.getInstance().track(TrackingCategory.Cardboard, TrackingAction.Liveview, cardboardEnabled ? "on" : "off");
				
				break;
				
		}
	}
	
	// Seekbar updates on player state
	Handler handler;
	
	/**
	 * Skips work when the position is unchanged or the activity is finishing; otherwise both bars
	 * and both progress labels move to the new millisecond value.
	 */
	public final void setPosition(int position)
	{
		if(position != currentPosition && !isFinishing())
		{
			currentPosition = position;
			
			seekBar.setProgress(currentPosition);
			landscapeSeekBar.setProgress(currentPosition);
			
			progressText.setText(TimeFormatter.formatMillis(currentPosition));
			landscapeProgressText.setText(TimeFormatter.formatMillis(currentPosition));
		}
	}
	
	/**
	 * Landscape turns on immersive flags, landscape controls, panorama mode, idle tracking and
	 * looping. Portrait undoes this only on phones, so tablets keep the landscape setup in both
	 * orientations, as onCreate also chooses.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		 super.onConfigurationChanged(newConfiguration);
		 
		 if(newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		 {
			 findViewById(R.id.shotglass).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			 
			 portraitControls.setVisibility(View.INVISIBLE);
			 landscapeControls.setVisibility(View.VISIBLE);
			 getSupportActionBar().hide();
			 
			 playerFragment.setDisplayMode(ViewMode.Panorama);
			 idleTracker.markActive();
			 
			 playerFragment.getPlayer().setLooping(true);
		 }
		 else if(newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && !DeviceUtils.isTablet(this))
		 {
			  findViewById(R.id.shotglass).setSystemUiVisibility(0);
				
			  portraitControls.setVisibility(View.VISIBLE);
			  landscapeControls.setVisibility(View.INVISIBLE);
				 
			  getSupportActionBar().show();
				 
			  // Touch input is switched off whenever a phone returns to portrait.
			  playerFragment.setTouchActive(false);
			  playerFragment.setDisplayMode(ViewMode.ShotGlass);
			  idleTracker.cancelIdleCheck();
			  
			  playerFragment.getPlayer().setLooping(false);
		  }
	}
	
	IdleTracker idleTracker;
	/**
	 * The handler exists before any view or callback that could post to it. The fragment's view
	 * mode and the controls follow the same tablet-or-landscape test used in
	 * onConfigurationChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		handler = new PlaybackHandler(this);
		
		setContentView(R.layout.activity_local_video_player);
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		portraitToggle = (ToggleButton) findViewById(R.id.btnPlayback);
		portraitToggle.setOnCheckedChangeListener(this);
		
		seekBar = (SeekBar)findViewById(R.id.ctrlSeekbar);
		seekBar.setOnSeekBarChangeListener(this);
		
		progressText = (TextView)findViewById(R.id.txtProgress);
		progressText.setText("0:00");
		
		durationText = (TextView)findViewById(R.id.txtDuration);
		
		statusBar = findViewById(R.id.statusBar);
		menuBar = findViewById(R.id.menuBar);
		
		landscapeToggle = (ToggleButton) findViewById(R.id.btnPlaybackLand);
		landscapeToggle.setOnCheckedChangeListener(this);
		
		landscapeSeekBar = (SeekBar)findViewById(R.id.ctrlSeekbarLand);
		landscapeSeekBar.setOnSeekBarChangeListener(this);
		
		landscapeProgressText = (TextView)findViewById(R.id.txtProgressLand);
		landscapeProgressText.setText("0:00");
		
		landscapeDurationText = (TextView)findViewById(R.id.txtDurationLand);
		
		cardboardButton = (ImageButton) findViewById(R.id.action_cardboard);
		cardboardButton.setOnClickListener(this);
		
		portraitControls = findViewById(R.id.portraitControls);
		landscapeControls = findViewById(R.id.landscapeControls);
		
        idleTracker = new IdleTracker(this);
        
		 // make sure the view is set to the correct mode
		 if(DeviceUtils.isTablet(this) || DeviceUtils.isLandscape(this))
		 {
			 findViewById(R.id.shotglass).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			 
			 portraitControls.setVisibility(View.INVISIBLE);
			 landscapeControls.setVisibility(View.VISIBLE);
			 
			 playerFragment = MediaPlayerFragment.newInstance(ViewMode.Panorama);
			 playerFragment.getPlayer().setLooping(true);
			 
			 getSupportActionBar().hide();
			 
			 idleTracker.markActive();
		 }
		 else
		 {
			 findViewById(R.id.shotglass).setSystemUiVisibility(0);
				
			 portraitControls.setVisibility(View.VISIBLE);
			 landscapeControls.setVisibility(View.INVISIBLE);
			 playerFragment = MediaPlayerFragment.newInstance(ViewMode.ShotGlass);
			 getSupportActionBar().show();
		 }
		 
		 // Replace removes any fragment already in the container, so a recreated activity holds
		 // only the new player fragment.
		 FragmentManager fm = getFragmentManager();
		 FragmentTransaction ft = fm.beginTransaction();
		 
		 ft.replace(R.id.shotglass, playerFragment);
		
		 ft.commit();
	}
	
	/**
	 * The position is stored before pausing; pausePlayback copies the same value again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		resumePosition = currentPosition;
		
		pausePlayback();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar bar) 
	{
	
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) 
	{
	
	}

	/**
	 * A user drag seeks the player at once and updates both labels. Programmatic changes,
	 * including the setProgress calls in setPosition and onResume, show the player's own position
	 * unless the fragment reports state 7 or 2; in those states they show the bar value.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) 
	{
		if(fromUser)
		{
			seekPlayback(progress);
			
			// Only in this fragment state is the dragged position also kept for the next cue.
			if(playerFragment.getState() == 7)
			{
				resumePosition = progress;
			}
			
			progressText.setText(TimeFormatter.formatMillis(progress));
			landscapeProgressText.setText(TimeFormatter.formatMillis(progress));
		}
		else
		{

			if(playerFragment.getState() != 7 && playerFragment.getState() != 2)
			{
				progressText.setText(TimeFormatter.formatMillis(playerFragment.getCurrentPosition()));
				landscapeProgressText.setText(TimeFormatter.formatMillis(playerFragment.getCurrentPosition()));
			}
			else
			{
				progressText.setText(TimeFormatter.formatMillis(progress));
				landscapeProgressText.setText(TimeFormatter.formatMillis(progress));
			}
			
			
		}
	}

	/**
	 * Clearing the flag lets the polling thread's loop end; the last shown position becomes the
	 * resume point.
	 */
	private void pausePlayback()
	{
	    playing = false;
	    playerFragment.pauseMedia();
	    resumePosition = currentPosition;
	}
	
	/**
	 * The poller starts before the media resumes. Tablets are forced to loop even if the player
	 * was not looping yet.
	 */
	private void startPlayback()
	{
		startProgressThread();
		
		playerFragment.resumeMedia();
		
		if(DeviceUtils.isTablet(this) && !playerFragment.getPlayer().isLooping())
		{
			playerFragment.getPlayer().setLooping(true);
		}
	}
	
	/**
	 * Position is in milliseconds; nothing happens when the fragment has no player yet.
	 */
	final void seekPlayback(int seekPosition)
	{
		if(playerFragment.getPlayer() != null)
		{
			playerFragment.getPlayer().seekTo(seekPosition);
		}
	}
	
	/**
	 * The listener is set again on each resume. The bars are then moved to resumePosition, and
	 * playback restarts at once if the portrait toggle was left checked.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		playerFragment.setListener(new StreamCallbacks()
		{
			@Override
			public void onError(int error) 
			{
				super.onError(error);
				
				// Only the error code equal to StreamCallbacks.lastError resets playback and shows
				// the dialog; other codes go only to the superclass.
				if(error == StreamCallbacks.lastError)
				{
					LOG.warn("Clip size exceeding maximum supported resolution");
					
					resetPlayback();
					showVideoError();
				}
			}

			@Override
			public void onTextureReady(SurfaceTexture surfaceTexture) 
			{
				// Registers completion handling, then handles only ACTION_VIEW intents that carry
				// data; any other intent leaves the player without media.
				super.onTextureReady(surfaceTexture);
				
				playerFragment.getPlayer().setOnCompletionListener(LocalVideoPlayerActivity.this);
				
				String path;

				boolean canBePlayed = false;
   			 	
				if(getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) &&  getIntent().getData() != null)
				{
					path = UriResolver.resolvePath(getApplicationContext(), getIntent().getData());
					
					// An unresolvable URI shows a toast and closes the activity.
					if(path == null)
	   			 	{
	   			 		ToastHelper.showToast(R.string.dialog_video_title);
						finish();
	   			 	}
					else
					{
						// Metadata is read only for the size check. A RuntimeException shows the
						// error dialog and returns, and the finally block still releases the
						// retriever on that path.
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						String heightStr;
						String widthStr;
						try
						{
							retriever.setDataSource(path);
							heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
							widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						}
						catch(RuntimeException e)
						{
							LOG.warn("Clip could not be read");
							showVideoError();
							return;
						}
						finally
						{
							try
							{
								retriever.release();
							}
							catch(Exception e) // nothing more to free if releasing fails
							{
								
							}
						}

						int height;
						int width;
						
						// Both dimensions must be present; otherwise the error dialog is shown.
						if(heightStr != null && widthStr != null)
						{
			   			 	height = Integer.valueOf(heightStr);
			   			 	width = Integer.valueOf(widthStr);
			   			 	
			   			 	// Width over height; for example, 3000x2000 gives 1.5 and 3840x640
			   			 	// gives 6.0, both accepted, while 1920x1080 gives about 1.78 and is
			   			 	// rejected. A height of 0 gives infinity or NaN, which falls in
			   			 	// neither band.
			   			 	float ratio = (float) width / (float) height;
			   			 	
			   			 	// 1.5
			   			 	if(ratio >= 1.4f && ratio <= 1.6f)
			   			 	{
			   			 		canBePlayed = true; 	
			   			 	}
			   			 	// 6.0
			   			 	if(ratio >= 5.4f && ratio <= 6.7f)
			   			 	{
			   			 		canBePlayed = true;
			   			 	}
			   			 	
				   			 // A rejected ratio shows a non-cancelable resolution dialog whose
				   			 // close finishes the activity.
				   			 if(!canBePlayed)
				   			 {
				   				// display a helpful oopsie dialog
				   				OkayDialogFragment dialog = new OkayDialogFragment()
				   				{
				   					public void close()
				   					{
				   						super.close();
				   						
				   						finish();
				   					}
				   				};
				   			
				   				Bundle bundle = new Bundle();
				   				bundle.putInt("layout", R.layout.dialog_error_resolution);
				   				
				   				dialog.setArguments(bundle);
				   				dialog.setCancelable(false);
				   			
				   				// The tag lookup keeps a second callback from stacking another
				   				// copy of this dialog.
				   				if(getFragmentManager().findFragmentByTag("fragment_error_resolution") == null)
				   				{
				   					try
				   					{
				   						dialog.show(getFragmentManager(), "fragment_error_resolution");
				   					}
				   					catch(Exception e) // the dialog is skipped if it cannot be shown
				   					{
				   						
				   					}
				   				}
				   			 }
				   			 else if(!ResolutionChecker.isSupported(width, height))
				   			 {
				   					LOG.warn("Clip size exceeding maximum supported resolution");
					
				   					showVideoError();
				   			 }
				   			 else
				   			 {
				 				// Cueing comes before the seek, so the player resumes from
				 				// resumePosition (0 on a fresh start).
				 				playerFragment.cueMedia(path);
								  
								seekPlayback(resumePosition);
				   			 }
			   			 }
			   			 else
			   			 {
			   				 LOG.warn("Width or resolution must not be null");
		   					showVideoError();
			   			 }
					}
				}
			}

			// The UI work is posted to the main thread. Both bars get the clip duration as their
			// maximum, both labels show it, and position polling begins.
			@Override
			public void onStart()
			{
				 super.onStart();
				 
				 runOnUiThread(new Runnable()
				 {
					@Override
					public void run() 
					{
						seekBar.setMax(playerFragment.getPlayer().getDuration());

						landscapeSeekBar.setMax(playerFragment.getPlayer().getDuration());
						landscapeDurationText.setText(TimeFormatter.formatMillis(playerFragment.getPlayer().getDuration()));
						
						durationText.setText(TimeFormatter.formatMillis(playerFragment.getPlayer().getDuration()));
						durationText.invalidate();
						
						startProgressThread();
					}
				 });
			}
			
			// Taps renew the idle timer only on tablets.
			@Override
			public void onTap()
			{
				super.onTap();

				if(DeviceUtils.isTablet(LocalVideoPlayerActivity.this))
				{
					idleTracker.markActive();
				}
			}
		});
		 
		seekBar.setProgress(resumePosition);
		landscapeSeekBar.setProgress(resumePosition);
			
		if(portraitToggle.isChecked())
		{
			startPlayback();
		}
	}
	
	/**
	 * Non-cancelable error dialog whose close finishes the activity; the tag check prevents
	 * duplicates, and a failure to show it is swallowed.
	 */
	final void showVideoError()
	{
		// Display an oopsie dialog
		OkayDialogFragment dialog = new OkayDialogFragment()
		{
			public void close()
			{
				super.close();
				
				finish();
			}
		};
	
		Bundle bundle = new Bundle();
		bundle.putInt("layout", R.layout.dialog_error_video);
		
		dialog.setArguments(bundle);
		dialog.setCancelable(false);
	
		if(getFragmentManager().findFragmentByTag("fragment_error_video") == null)
		{
			try
			{
				dialog.show(getFragmentManager(), "fragment_error_video");
			}
			catch(Exception e) // the dialog is skipped if it cannot be shown
			{
				
			}
		}
	}
	
	/**
	 * The second read overwrites the first, so the value kept is the one saved under
	 * "extra-initial-seek" (0 if absent). Restoring the toggles goes through onCheckedChanged, so
	 * a saved playing state can start playback.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) 
	{
	    super.onRestoreInstanceState(savedState);
	    
	    if(savedState != null)
	    {
    		resumePosition = savedState.getInt("playback-position");
	    	resumePosition = savedState.getInt("extra-initial-seek");
	    	
    		LOG.info("Restoring playback position: " + resumePosition);
    		
    		if(portraitToggle != null)
    		{
    			portraitToggle.setChecked(savedState.getBoolean("extra-is-playing"));
    		}
    		if(landscapeToggle != null)
    		{		
    			landscapeToggle.setChecked(savedState.getBoolean("extra-is-playing"));
    		}
	    }
	}

	/**
	 * The resume position is saved only once the views exist, and the playing state comes from the
	 * portrait toggle, which onCheckedChanged keeps equal to the landscape one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	    
	    if(seekBar != null)
	    {
    		LOG.info("Saving playback position: " + resumePosition);
		    outState.putInt("extra-initial-seek", resumePosition);
	    } 
	    
	    if(portraitToggle != null)
	    {
		    outState.putBoolean("extra-is-playing", portraitToggle.isChecked());
	    } 
	}
	
}
