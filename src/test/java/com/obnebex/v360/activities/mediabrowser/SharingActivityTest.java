package com.obnebex.v360.activities.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.model.media.MediaItem;
import com.obnebex.v360.fragments.timer.LiveTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.camera.WifiCameraStandIn;

/**
 * The flat panorama share: the loaded photo is shifted by the view offset, saved as a JPEG tagged
 * with GPano XMP, and sent through a chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = V360Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingActivityTest {

    /**
     * The XMP namespace that every panorama property below is read from.
     */
    private static final String GPANO = "http://ns.google.com/photos/1.0/panorama/";
    private WifiCameraStandIn camera;

    @Before
    public void connect() throws Exception {
        camera = new WifiCameraStandIn(0);
        V360Application.getModel().connectWifi(RuntimeEnvironment.getApplication(), "127.0.0.1",
                String.valueOf(camera.getPort()), null);
    }

    @After
    public void stop() throws Exception {
        camera.stop();
    }

    private static void await(BooleanSupplier done) {
        LiveTestSupport.waitFor(20000, done);
    }

    /** The XMP packet of a JPEG's APP1 segment. */
    private static XMPMeta readXmp(byte[] jpeg) throws Exception {
        // The APP1 identifier includes its trailing NUL byte, and ISO-8859-1 maps each character
        // to exactly one byte.
        byte[] header = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.ISO_8859_1);
        // Starts at offset 2, just past the JPEG start-of-image marker.
        int p = 2;
        // Walks segments while a 0xFF marker byte is present. The two-byte big-endian length
        // counts itself but not the marker, so the payload ends and the next segment begins at p +
        // 2 + length. Example: a segment at p = 2 with length 16 is followed by one at 20.
        while ((jpeg[p] & 0xFF) == 0xFF) {
            int length = ((jpeg[p + 2] & 0xFF) << 8) | (jpeg[p + 3] & 0xFF);
            if ((jpeg[p + 1] & 0xFF) == 0xE1
                    && Arrays.equals(header, Arrays.copyOfRange(jpeg, p + 4, p + 4 + header.length))) {
                return XMPMetaFactory.parseFromBuffer(
                        Arrays.copyOfRange(jpeg, p + 4 + header.length, p + 2 + length));
            }
            p += 2 + length;
        }
        // Reached when a non-marker byte comes before any APP1 segment carrying the XMP
        // identifier.
        throw new AssertionError("no XMP segment");
    }

    @Test
    public void panoramaIsSavedShiftedWithGPanoXmpAndShared() throws Exception {
        // Left half red, right half blue.
        Bitmap pano = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        // Blue fill first, then columns 0 to 299 painted red.
        pano.eraseColor(Color.BLUE);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                pano.setPixel(x, y, Color.RED);
            }
        }
        // The name Photo_0001.jpg is the same one the shared copy is later looked up by.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Photo_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            pano.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // sizeInBytes takes the real file length; "type" and "recLength" are 0.
        MediaItem photo = MediaItem.fromJson(new JSONObject().put("fname", "Photo_0001.jpg").put("type", 0)
                .put("date", 0L).put("sizeInBytes", source.length()).put("recLength", 0));
        photo.setThumbnailUrl(Uri.fromFile(source).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class)
                .putExtra(SharingActivity.EXTRA_MEDIA_ITEM, photo)
                .putExtra("scrolling-offset", 0.25f);
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        // The bitmap appears after setup, so the share waits until it is loaded.
        await(() -> activity.bitmap != null);

        activity.findViewById(R.id.action_share_panorama).performClick();
        // Saving and starting the chooser finish after the click returns, so the test waits for a
        // recorded start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File shared = new File(Environment.getExternalStorageDirectory(), "V360/V360 Shared/Photo_0001.jpg");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the SEND intent in EXTRA_INTENT, and its stream is the file URI of
        // the saved copy.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));

        byte[] jpeg = Files.readAllBytes(shared.toPath());
        XMPMeta xmp = readXmp(jpeg);
        assertEquals("equirectangular", xmp.getPropertyString(GPANO, "ProjectionType"));
        assertTrue(xmp.getPropertyBoolean(GPANO, "UsePanoramaViewer"));
        assertEquals(600, (int) xmp.getPropertyInteger(GPANO, "CroppedAreaImageWidthPixels"));
        assertEquals(200, (int) xmp.getPropertyInteger(GPANO, "CroppedAreaImageHeightPixels"));
        assertEquals(600, (int) xmp.getPropertyInteger(GPANO, "FullPanoWidthPixels"));
        // 300 is half the 600 width, so the 200-pixel photo is centred at (300 − 200) / 2 = 50.
        assertEquals(300, (int) xmp.getPropertyInteger(GPANO, "FullPanoHeightPixels"));
        assertEquals(0, (int) xmp.getPropertyInteger(GPANO, "CroppedAreaLeftPixels"));
        // The photo sits in the middle of the full panorama's height.
        assertEquals(50, (int) xmp.getPropertyInteger(GPANO, "CroppedAreaTopPixels"));
        assertEquals(0.0, xmp.getPropertyDouble(GPANO, "PoseHeadingDegrees"), 0.0);

        // An offset of 0.25 moves the first 150 columns to the right end.
        Bitmap written = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(written);
        // 0.25 × 600 = 150, so output column x holds source column (x + 150) mod 600. Column 75
        // comes from 225 (red), 300 from 450 (blue), and 525 from 675 − 600 = 75 (red).
        assertEquals(Color.RED, nearest(written.getPixel(75, 50)));
        assertEquals(Color.BLUE, nearest(written.getPixel(300, 50)));
        assertEquals(Color.RED, nearest(written.getPixel(525, 50)));
    }

    private static int nearest(int color) {
        // JPEG compression shifts exact colours, so a pixel counts as red when its red channel
        // exceeds its blue channel, and as blue otherwise.
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }
}
