/*
 * Background task that shares a panorama bitmap. It rotates the image horizontally by the viewer's
 * current scroll offset, saves the result into /V360/V360 Shared, embeds GPano XMP metadata and
 * then opens the system share chooser for the file. onPreExecute shows the progress indicator and
 * doInBackground builds and saves the file. onPostExecute hides the indicator and starts the
 * chooser unless the task was cancelled or produced no file. The activity is held weakly and is
 * checked for finishing or destruction before the UI is touched.
 */
package com.obnebex.v360.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.util.storage.FileSaver;
import com.obnebex.v360.activities.mediabrowser.AbstractDetailViewActivity;
import com.obnebex.v360.imaging.xmp.XmpWriter;
import com.obnebex.v360.model.media.MediaItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class SharePhotoTask extends
    AsyncTask
{
    private static final LogManager LOG;
    private Bitmap bitmap;
    private MediaItem photo;
    private WeakReference<AbstractDetailViewActivity> activityRef;

    static 
    {
        LOG = LogManager.getLogger("SharingTask");
        // The schema registry is first requested when the class loads, before any task calls
        // createPanoramaMetadata.
        XMPMetaFactory.getSchemaRegistry();
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return createSharedFile();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        File file = (File)result;
        super.onPostExecute(file);
        AbstractDetailViewActivity activity = activityRef.get();
        // UI work is skipped if the activity is gone, finishing or destroyed. Otherwise the
        // indicator is hidden even when the task was cancelled or failed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        activity.setProgressVisible(false);
        if (isCancelled() || file == null){
            return;
        }
        
        // Shares the file through ACTION_SEND with a file URI in EXTRA_STREAM, wrapped in a
        // chooser titled Share.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public SharePhotoTask(AbstractDetailViewActivity activity, MediaItem photo, Bitmap bitmap)
    {
        this.photo = photo;
        this.bitmap = bitmap;
        activityRef = new WeakReference<>(activity);
    }

    // Builds the GPano XMP metadata that marks the image as an equirectangular panorama.
    private static XMPMeta createPanoramaMetadata(int width, int height)
    {
        XMPMeta metadata = null;
        try
        {
            // The GPano prefix is registered for the namespace before any property in it is set.
            XMPMetaFactory.getSchemaRegistry().registerNamespace("http://ns.google.com/photos/1.0/panorama/", "GPano");
            metadata = XMPMetaFactory.create();
            metadata.setProperty("http://ns.google.com/photos/1.0/panorama/", "ProjectionType", "equirectangular");
            metadata.setPropertyBoolean("http://ns.google.com/photos/1.0/panorama/", "UsePanoramaViewer", true);
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "CroppedAreaImageWidthPixels", width);
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "CroppedAreaImageHeightPixels", height);
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "FullPanoWidthPixels", width);
            // The full panorama is taken to be twice as wide as it is tall, with the image centred
            // vertically. Width 4000 and height 1500 give a full height of 2000 and a top offset
            // of (2000 - 1500) / 2 = 250.
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "FullPanoHeightPixels", width / 2);
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "CroppedAreaLeftPixels", 0);
            metadata.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "CroppedAreaTopPixels", (width / 2 - height) / 2);
            metadata.setPropertyDouble("http://ns.google.com/photos/1.0/panorama/", "PoseHeadingDegrees", 0D);
            metadata.setProperty("http://ns.google.com/photos/1.0/panorama/", "CaptureSoftware", "Example Capture App");
            metadata.setProperty("http://ns.google.com/photos/1.0/panorama/", "StitchingSoftware", "Example Studio");
        }
        catch (XMPException exception)
        {
            exception.printStackTrace();
        }
        // Returns null if registration or creation throws; a failure on a later property returns
        // the partly filled object.
        return metadata;
    }

    private File createSharedFile()
    {
        AbstractDetailViewActivity activity;
        Rect leftPart;
        Rect rightPart;
        activity = activityRef.get();
        // Returns null without doing any work if the activity has been collected.
        if (activity == null)
            return null;
        LOG.info("Start sharing photo");
        // The shifted copy goes into a new bitmap of the same size and config, so the source
        // bitmap is only read.
        Bitmap shiftedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(shiftedBitmap);
        // Shift the panorama horizontally by the current view offset, wrapping the cut-off part around.
        float f = activity.getViewFragment().getScrollingOffset();
        // The offset is used as a fraction of the width; width 4000 and offset 0.25 give i = 1000.
        int i = (int)((float)bitmap.getWidth() * f);
        LOG.debug((new StringBuilder("Pixel offset: ")).append(i).append(" (").append(f).append(")").toString());
        RectF leftPartTarget;
        RectF rightPartTarget;
        Paint paint;
        // For i = 1000, columns [0,1000) move to [3000,4000) and [1000,4000) move to [0,3000), so
        // the image wraps around horizontally.
        if (i > 0)
        {
            leftPart = new Rect(0, 0, i, bitmap.getHeight());
            rightPart = new Rect(i, 0, bitmap.getWidth(), bitmap.getHeight());
            leftPartTarget = new RectF(bitmap.getWidth() - i, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            rightPartTarget = new RectF(0.0F, 0.0F, bitmap.getWidth() - i, bitmap.getHeight());
        } else
        {
            // For i = -1000 and width 4000, [0,3000) moves to [1000,4000) and [3000,4000) moves to
            // [0,1000). i = 0 also lands here, copying the whole image plus an empty strip.
            leftPart = new Rect(0, 0, bitmap.getWidth() + i, bitmap.getHeight());
            rightPart = new Rect(bitmap.getWidth() + i, 0, bitmap.getWidth(), bitmap.getHeight());
            leftPartTarget = new RectF(-i, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            rightPartTarget = new RectF(0.0F, 0.0F, -i, bitmap.getHeight());
        }
        // 5 combines the anti-alias flag (1) and the bitmap filter flag (4).
        paint = new Paint(5);
        canvas.drawBitmap(bitmap, leftPart, leftPartTarget, paint);
        LOG.debug((new StringBuilder("Copied rect from ")).append(leftPart.toShortString()).append(" to ").append(leftPartTarget.toShortString()).toString());
        canvas.drawBitmap(bitmap, rightPart, rightPartTarget, paint);
        LOG.debug((new StringBuilder("Copied rect from ")).append(rightPart.toShortString()).append(" to ").append(rightPartTarget.toShortString()).toString());
        File file = null;
        try {
        // A failed save is logged and leaves file null, so no metadata is written and
        // onPostExecute shares nothing.
        file = FileSaver.save(activity, photo.getFileName(), "/V360/V360 Shared", shiftedBitmap, false);
        } catch (IOException ex) {
            LOG.info("Saving shared copy failed: " + ex);
        }
        // The metadata uses the source dimensions, which the shifted copy shares.
        XMPMeta metadata = createPanoramaMetadata(bitmap.getWidth(), bitmap.getHeight());
        if (file != null)
            XmpWriter.write(file.getAbsolutePath(), metadata);
        return file;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        AbstractDetailViewActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            activity.setProgressVisible(true);
    }
}
