package com.obnebex.v360.activities.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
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
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.phone.PhoneMedia;

/**
 * A local video opened through a VIEW intent is cued once the view's texture exists: a camera video
 * plays while the position updates move both seek bars and both time labels, in milliseconds,
 * pauses and seeks; a flat clip exported by the editor is refused, as only the camera's frame
 * shapes play here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class, shadows = {PhoneMedia.Muxer.class, PhoneMedia.Retriever.class,
        PhoneMedia.Player.class})
public class LocalVideoPlayerActivityTest {

    private static void await(BooleanSupplier done) {
        LiveTestSupport.waitFor(20000, done);
    }

    private static LocalVideoPlayerActivity open(File video) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*");
        LocalVideoPlayerActivity activity = Robolectric.buildActivity(LocalVideoPlayerActivity.class, view).setup().get();
        LiveTestSupport.createSurface((MediaView) activity.findViewById(R.id.flLiveView));
        return activity;
    }

    @After
    public void forget() {
        PhoneMedia.clear();
    }

    @Test
    public void cameraVideoPlaysPausesAndSeeks() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "video.mp4");
        new FileOutputStream(video).close();
        PhoneMedia.addVideo(video.getAbsolutePath(), 1440, 960, 65000);
        LocalVideoPlayerActivity activity = open(video);

        TextView duration = (TextView) activity.findViewById(R.id.txtDuration);
        await(() -> "1:05".equals(duration.getText().toString()));
        // The cue plays a first frame and pauses 1 ms later; that pause runs before Play is
        // pressed, not after it (the main clock may move on at any later idle).
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(65000, ((SeekBar) activity.findViewById(R.id.ctrlSeekbarLand)).getMax());

        ((ToggleButton) activity.findViewById(R.id.btnPlayback)).setChecked(true);
        await(() -> activity.playerFragment.getPlayer().isPlaying());
        // The clock moves on while the test waits, so a late start or seek of the player still
        // leaves it 3 s of playing time.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return ((SeekBar) activity.findViewById(R.id.ctrlSeekbar)).getProgress() >= 3000;
        });
        assertEquals(activity.seekBar.getProgress(), activity.landscapeSeekBar.getProgress());
        assertEquals(((TextView) activity.findViewById(R.id.txtProgress)).getText().toString(),
                ((TextView) activity.findViewById(R.id.txtProgressLand)).getText().toString());

        // Paused, a drag of the bar seeks the player, and the labels follow the bar.
        ((ToggleButton) activity.findViewById(R.id.btnPlaybackLand)).setChecked(false);
        await(() -> activity.playerFragment.getState() == 7 && !activity.playerFragment.getPlayer().isPlaying());
        activity.seekBar.setProgress(42000);
        activity.onProgressChanged(activity.seekBar, 42000, true);
        assertEquals("0:42", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals("0:42", ((TextView) activity.findViewById(R.id.txtProgressLand)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42000, activity.playerFragment.getCurrentPosition());
    }

    @Test
    public void exportedFlatClipIsRefused() throws Exception {
        // The editor's export: 1280x960, frames 100 ms apart, each holding its time.
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        MediaMuxer muxer = new MediaMuxer(clip.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 1280, 960));
        muxer.start();
        MediaCodec.BufferInfo frame = new MediaCodec.BufferInfo();
        for (long time = 0; time < 2_000_000; time += 100_000) {
            frame.set(0, 8, time, 0);
            muxer.writeSampleData(track, ByteBuffer.allocate(8).putLong(0, time), frame);
        }
        muxer.stop();
        muxer.release();

        LocalVideoPlayerActivity activity = open(clip);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_error_resolution"));
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_error_video"));
    }

    @Test
    public void unreadableVideoShowsTheErrorDialog() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getAbsolutePath()),
                new IllegalArgumentException("not a video"));
        LocalVideoPlayerActivity activity = open(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_error_video"));
    }
}
