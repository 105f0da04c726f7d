/*
 * Turns an image into a shared GIF in the background. Each start command reads the image path and
 * file name from the intent, decodes a down-sampled bitmap, builds a fresh progress notification
 * and queues a ShotglassGifJob on a single-thread executor. The job drives the view controller
 * created in onCreate and reports progress through onProgress. Once the file is saved, the job
 * calls onComplete, which asks the media scanner to index the file and swaps the progress
 * notification for a ready notification that opens ShotglassReadyActivity. Notifications are
 * tagged by the stripped file name, so jobs for different images keep separate entries.
 */
package com.obnebex.v360.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.utils.media.gif.EncodeListener;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.util.graphics.BitmapUtils;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.mediabrowser.ShotglassReadyActivity;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.views.video.ShotglassViewController;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShotglassSharingService extends Service implements EncodeListener {
    private static final LogManager logger = LogManager.getLogger("ShotglassSharingService");
    /**
     * The binder returned by onBind.
     */
    private final IBinder binder = new ShotglassBinder(this);

    private AtomicBoolean busy = new AtomicBoolean();
    /**
     * One worker thread runs jobs in submission order, so two jobs never drive the shared view
     * controller at the same time.
     */
    private final ExecutorService jobs = Executors.newSingleThreadExecutor();
    /**
     * Replaced on each start command and read by onProgress on the worker thread. A start that
     * arrives while an earlier job still encodes makes that job's progress update the newer
     * builder.
     */
    private NotificationCompat.Builder progressBuilder;
    /**
     * Created in onCreate; package-visible so that ShotglassGifJob and ShotglassGifRenderer can
     * set the bitmap, tilt and screen size and draw.
     */
    ShotglassViewController renderer;

    private NotificationManagerCompat notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The controller exists once per service instance, before any start command queues a job.
        renderer = new ShotglassViewController(this, false);
        renderer.setRenderEnabled(true);
    }

    /**
     * Called by the encoder during a job; progressBuilder must already have been set by
     * onStartCommand. Example: current 3 of total 10 shows a bar at 3 of 10, while 10 of 10
     * switches to an indeterminate bar until onComplete replaces the notification.
     */
    @Override
    public final void onProgress(String url, int current, int total) {
        // With total 0 the float division logs NaN or Infinity, and since current is not below
        // total the bar becomes indeterminate.
        logger.debug(String.format("Transcoding process (%d/%d): %.2f", current, total, (float) current / total));

        if (current < total) {
            progressBuilder.setProgress(total, current > total ? total : current, false);
        } else {
            progressBuilder.setProgress(0, 0, true);
        }

        // The tag is the url the encoder reports. onComplete cancels tag name with PROGRESS_ID, so
        // the two match only when the encoder reports the name it was built with.
        notificationManager.notify(url, ToastHelper.PROGRESS_ID, progressBuilder.build());
    }

    /**
     * The image path and file name arrive as extras. The name must contain a dot, because
     * everything from the last dot on is cut, so "beach.jpg" becomes "beach".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent.getStringExtra("extra-image");
        String name = intent.getStringExtra("extra-image-name");
        name = name.substring(0, name.lastIndexOf('.'));

        // The sampled bitmap is decoded here on the main thread and later recycled by the job.
        Bitmap bitmap = BitmapUtils.decodeSampled(path, 1920, 320);
        progressBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.android_notification_sharing_title_progress))
                .setContentText(String.format(getString(R.string.android_notification_sharing_descr_progress), name))
                .setSmallIcon(R.drawable.ic_logo_notifications)
                .setColor(getResources().getColor(R.color.v360_yellow))
                .setTicker(String.format(getString(R.string.android_notification_sharing_descr_progress), name))
                .setOngoing(true);

        // onStartCommand runs on the main thread. Rendering and encoding happen on one worker
        // thread, a job at a time, as they share the view controller, and onComplete is later
        // called from it, not from the main thread.
        jobs.execute(new ShotglassGifJob(this, name, bitmap));
        // With START_NOT_STICKY, a killed process does not bring the service back unless start
        // intents are still pending, so a lost job is not retried.
        return START_NOT_STICKY;
    }

    /**
     * Called on the worker thread once the GIF file is saved; name is the stripped image name and
     * file is its absolute path.
     */
    public final void onComplete(String name, String file) {
        logger.info("Transcoding complete: " + file);

        File f = new File(file);
        // Broadcasting the scan intent with the file URI asks the media scanner to index the new
        // GIF.
        Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(f);
        i.setData(contentUri);
        getApplicationContext().sendBroadcast(i);

        Bitmap b = null;
        try {
            // The saved GIF is decoded and cut to a 640 by 480 thumbnail for the large icon and
            // the big picture.
            b = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file), 640, 480);
        } catch (Exception ex) {
            // the notification is shown without a thumbnail
        }

        Intent intent = new Intent(this, ShotglassReadyActivity.class);
        // Opening the notification starts ShotglassReadyActivity in a new task and clears any
        // existing task for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra-image-name", name);
        intent.putExtra("extra-image-url", file);
        // The request code is taken from the file path, so each ready notification keeps its own
        // extras and opens its own file.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, file.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b2 = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.notification_sharing_title_ready))
                .setContentText(String.format(getString(R.string.android_notification_sharing_descr_ready), name));
        b2.setLargeIcon(b);
        Notification notification = b2.setSmallIcon(R.drawable.ic_logo_notifications)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b).setSummaryText(String.format(getString(R.string.android_notification_sharing_descr_ready), name)))
                .setColor(getResources().getColor(R.color.v360_yellow))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setTicker(String.format(getString(R.string.notification_sharing_title_ready), name))
                .build();

        // Dispatches one analytics event per finished share.
        ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Notification);

        // The progress and ready notifications share the name tag but use different ids, so
        // cancelling PROGRESS_ID leaves the new ready notification. A later job for the same name
        // replaces that ready entry.
        notificationManager.cancel(name, ToastHelper.PROGRESS_ID);
        notificationManager.notify(name, ToastHelper.COMPLETE_ID, notification);
        busy.set(false);
    }
}
