/*
 * Drives a clip editor screen through EditorState transitions. Record-toggle changes, drags on the
 * angle control, position ticks and media completion all funnel into onPlayerStateChanged, which
 * starts or pauses the player and opens or closes a dolly shot in clipModel. The state field is
 * written only at the end of each transition, so a handler can still see the state being left.
 * Position ticks replay recorded angles onto the control and the 360 player, or feed new angles
 * into the open shot while recording. The share popup hands the model and the clip bounds to
 * ClipNamingActivity.
 */
package com.obnebex.v360.activities.videoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.onboarding.VideoEditorOnboardingActivity;
import com.obnebex.v360.model.dolly.DollyShotModel;

/**
 * Video editor screen built on {@link AbstractVideoEditorActivity}.
 */
public class VideoEditorActivity
		extends AbstractVideoEditorActivity
		implements PopupMenu.OnMenuItemClickListener {
	private static final LogManager log = LogManager.getLogger("VideoEditorActivity");

	/**
	 * Shot data for the clip; onCreate registers clipView as its listener.
	 */
	private DollyShotModel clipModel;
	/**
	 * Current editor state; onCreate sets it to Initialized, and every later value is assigned
	 * only after its transition's side effects have run.
	 */
	private EditorState state;

	@Override
	protected final void onPlayerStateChanged(EditorState newState) {
		log.info("Changing to state: " + newState.name());
		switch (newState) {
			case Prepared:
				// getAndSet makes the needle slide only on the first move into a playing state,
				// and pause clears the flag again; the animation rises 35 dp over 2000 ms, and
				// fillAfter holds it at the top.
				if (!playing.getAndSet(true)) {
					needleImage.setVisibility(View.INVISIBLE);
					Animation anim = new TranslateAnimation(0, 0, dpToPx(0), dpToPx(-35));
					anim.setDuration(2000);
					anim.setFillAfter(true);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					needleImage.startAnimation(anim);
				}
				break;
			case Ready:
				// Once the media is ready, the clip view is bounded by the video duration and
				// playback rewinds to the start before onboarding may appear.
				startPositionUpdates();
				clipView.setMaxDuration(getDuration());
				seekTo(0);
				VideoEditorOnboardingActivity.showIfFirstRun(this);
				break;
			case PlayingClip:
				// fall-through
			case PlayingFullVideo:
				start();
				break;
			case Recording:
				// Opens a dolly shot at the current time with the control's current angle;
				// showPosition extends it on each tick until Stopped closes it.
				clipModel.startDollyShot(getCurrentPosition(), clipControl.getAngle());

				// Same guarded needle slide as in Prepared, so a move into Recording from a state
				// that never raised the needle still raises it once.
				if (!playing.getAndSet(true)) {
					needleImage.setVisibility(View.INVISIBLE);
					Animation anim = new TranslateAnimation(0, 0, dpToPx(0), dpToPx(-35));
					anim.setDuration(2000);
					anim.setFillAfter(true);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					needleImage.startAnimation(anim);
				}
				break;
			case Stopped:
				// state still holds the previous value here, so a shot is closed only when leaving
				// Recording.
				if (state == EditorState.Recording) {
					clipModel.endDollyShot(getCurrentPosition(), clipControl.getAngle());
				}

				recordButton.setChecked(false);
				pause();
				break;
			default:
				break;
		}
		// Assigned last so the switch above can compare against the state being left.
		state = newState;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);

		// A checked toggle starts playback from an idle or armed state; an unchecked toggle stops
		// from any state.
		if (isChecked) {
			switch (state) {
				case Ready:
					// fall-through
				case Stopped:
					// If clipView contains the current position, only the clip plays; otherwise
					// the whole video plays.
					if (clipView.containsValue(getCurrentPosition())) {
						onPlayerStateChanged(EditorState.PlayingClip);
					} else {
						onPlayerStateChanged(EditorState.PlayingFullVideo);
					}
					break;
				case Prepared:
					// A drag already armed Prepared, so playback starts first and the dolly shot
					// opens right after.
					onPlayerStateChanged(EditorState.PlayingClip);
					onPlayerStateChanged(EditorState.Recording);
					break;
				default:
					break;
			}
		} else {
			onPlayerStateChanged(EditorState.Stopped);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// At the end of the media, clip playback and recording rewind to the clip start and scroll
		// the timeline there, while full playback rewinds to 0; Stopped runs first so an open shot
		// is closed at the end position.
		switch (state) {
			case PlayingClip:
				// fall-through
			case Recording:
				onPlayerStateChanged(EditorState.Stopped);
				seekTo(clipView.getMinValue());
				timeline.scrollTo((int) clipView.durationToPixels(clipView.getMinValue()), 0);
				break;
			case PlayingFullVideo:
				onPlayerStateChanged(EditorState.Stopped);
				seekTo(0);
				timeline.scrollTo((int) clipView.durationToPixels(0), 0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		clipModel = new DollyShotModel();
		clipModel.setListener(clipView);

		// Gives state its first value before any switch on it runs.
		onPlayerStateChanged(EditorState.Initialized);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
	}

	@Override
	public final void onDragStarted() {
		super.onDragStarted();

		// During clip playback, or full playback inside the clip, a drag starts recording at once;
		// while idle inside the clip it arms Prepared and waits for the record toggle.
		switch (state) {
			case PlayingFullVideo:
				if (clipView.containsValue(getCurrentPosition())) {
					onPlayerStateChanged(EditorState.Recording);
				}
				break;
			case PlayingClip:
				onPlayerStateChanged(EditorState.Recording);
				break;
			case Ready:
				// fall-through

			case Stopped:
				if (clipView.containsValue(getCurrentPosition())) {
					onPlayerStateChanged(EditorState.Prepared);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		// Both share choices send the same clip data and differ only in the tracking label and the
		// render-mode flag, false for flat and true for 3d.
		Intent intent = new Intent(this, ClipNamingActivity.class);
		intent.putExtra("extra-model", clipModel);
		intent.putExtra("extra-clip-url", clipUrl);
		intent.putExtra("extra-clip-start", clipView.getMinValue());
		intent.putExtra("extra-clip-end", clipView.getMaxValue());

		switch (item.getItemId()) {
			case R.id.action_share_flat:
				EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipCreation, "flat");
				intent.putExtra("extra-render-mode", false);
				startActivity(intent);
				break;
			case R.id.action_share_3d:
				EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipCreation, "3d");
				intent.putExtra("extra-render-mode", true);
				startActivity(intent);
				break;
			default:
				// Unknown items return false so the popup's default handling applies.
				result = false;
				break;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_create:
				// Anchors the popup to the view whose id equals the menu item's id.
				View menuItemView = findViewById(item.getItemId());
				PopupMenu popupMenu = new PopupMenu(this, menuItemView);
				popupMenu.inflate(R.menu.editor_overflow);
				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.show();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses playback and closes any open dolly shot.
		onPlayerStateChanged(EditorState.Stopped);
	}

	@Override
	public final void showPosition(int position) {
		super.showPosition(position);

		// ActivityHandler forwards each posted position here; the superclass update runs first.
		switch (state) {
			case PlayingClip:
				// Leaving the clip bounds stops playback and rewinds to the clip start.
				if (!clipView.containsValue(getCurrentPosition())) {
					onPlayerStateChanged(EditorState.Stopped);
					seekTo(clipView.getMinValue());
					timeline.scrollTo((int) clipView.durationToPixels(clipView.getMinValue()), 0);
				}
				// Replays the recorded angle; the player takes a fraction of a full turn, so 90
				// degrees becomes 0.25.
				float angle = clipModel.getAngleAt(getCurrentPosition());
				clipControl.setAngle(angle);
				playerFragment.seekTo(angle / 360);
				break;
			case Recording:
				if (!clipView.containsValue(getCurrentPosition())) {
					onPlayerStateChanged(EditorState.Stopped);
					seekTo(clipView.getMinValue());
					timeline.scrollTo((int) clipView.durationToPixels(clipView.getMinValue()), 0);
				}
				// Appends the current time and control angle to the open shot.
				clipModel.updateDollyShot(getCurrentPosition(), clipControl.getAngle());
				break;
			case PlayingFullVideo:
				if (clipView.containsValue(getCurrentPosition())) {
					// Reuses the angle variable declared in the PlayingClip case, which shares the
					// switch block's scope; angles are applied only while inside the clip.
					angle = clipModel.getAngleAt(getCurrentPosition());
					clipControl.setAngle(angle);
					playerFragment.seekTo(angle / 360);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("clip_editor");
	}

	@Override
	public void pause() {
		super.pause();
		// Slides the needle back down 35 dp only if it was up, clearing the flag so the next
		// playback raises it again.
		if (playing.getAndSet(false)) {
			needleImage.setVisibility(View.INVISIBLE);
			Animation anim = new TranslateAnimation(0, 0, dpToPx(-35), dpToPx(0));
			anim.setDuration(2000);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setFillAfter(true);
			needleImage.startAnimation(anim);
		}
	}
}
