package com.obnebex.v360.activities.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.fragments.timer.LiveTestSupport;
import com.obnebex.v360.views.video.MediaView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A local clip opened through a VIEW intent is cued once the view's texture exists, and while it
 * plays the position updates move both seek bars and both time labels, in milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
public class LocalVideoPlayerActivityTest {

    private static void await(BooleanSupplier done) {
        LiveTestSupport.waitFor(20000, done);
    }

    @Test
    public void viewIntentPlaysTheClipAndTracksItsPosition() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new FileOutputStream(clip).close();
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1440");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1440);
            ReflectionHelpers.setField(shadow, "videoHeight", 960);
        });

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*");
        LocalVideoPlayerActivity activity = Robolectric.buildActivity(LocalVideoPlayerActivity.class, view).setup().get();
        LiveTestSupport.createSurface((MediaView) activity.findViewById(R.id.flLiveView));

        TextView duration = (TextView) activity.findViewById(R.id.txtDuration);
        await(() -> "1:05".equals(duration.getText().toString()));
        // The cue plays a first frame and pauses 1 ms later; that pause runs before Play is
        // pressed, not after it (the main clock may move on at any later idle).
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(65000, ((SeekBar) activity.findViewById(R.id.ctrlSeekbarLand)).getMax());

        ((ToggleButton) activity.findViewById(R.id.btnPlayback)).setChecked(true);
        await(() -> activity.playerFragment.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        await(() -> ((SeekBar) activity.findViewById(R.id.ctrlSeekbar)).getProgress() >= 3000);
        assertEquals(activity.seekBar.getProgress(), activity.landscapeSeekBar.getProgress());
        assertEquals(((TextView) activity.findViewById(R.id.txtProgress)).getText().toString(),
                ((TextView) activity.findViewById(R.id.txtProgressLand)).getText().toString());

        // Paused, the labels follow the bar, both in milliseconds.
        ((ToggleButton) activity.findViewById(R.id.btnPlaybackLand)).setChecked(false);
        await(() -> activity.playerFragment.getState() == 7);
        activity.seekBar.setProgress(42000);
        assertEquals("0:42", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals("0:42", ((TextView) activity.findViewById(R.id.txtProgressLand)).getText().toString());
    }
}
