/*
 * Runs video edits in the background and reports them through notifications and broadcasts. Each
 * start command reads the model, clip name, url, render mode and clip range from the intent,
 * builds a progress notification that opens ClipTranscodingActivity, and starts a new thread
 * running a VideoEditingTask. Progress arrives in onProgress, which broadcasts it and updates
 * notification 0. onFinished indexes the output file, replaces notification 0 with ready
 * notification 1, which opens ClipReadyActivity, and broadcasts the finished action. Notification
 * ids carry no tag, so overlapping edits share both notifications and the progress builder.
 */
package com.obnebex.v360.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.videoeditor.ClipReadyActivity;
import com.obnebex.v360.activities.videoeditor.ClipTranscodingActivity;
import com.obnebex.v360.data.video.RenderListener;
import com.obnebex.v360.analytics.remotecontrol.events.ActionDispatcher;
import com.obnebex.v360.analytics.remotecontrol.events.AnalyticsEvent;
import com.obnebex.v360.model.dolly.DollyShotModel;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEditorService extends Service implements RenderListener {
    private static final LogManager logger = LogManager.getLogger("VideoEditorService");
    /**
     * Key of the result extra in progress broadcasts: -1 for ordinary progress, 0 when
     * VideoEditingTask fails.
     */
    public static String EXTRA_RESULT = "extra-result";
    private final IBinder binder = new VideoEditorBinder(this);
    /**
     * Package-visible so that VideoEditingTask can cancel the progress notification on failure.
     */
    NotificationManagerCompat notificationManager;
    private AtomicBoolean busy = new AtomicBoolean();
    /**
     * Replaced on every start command; onProgress reads whichever builder was built last.
     */
    private NotificationCompat.Builder progressBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    /**
     * Requires progressBuilder from onStartCommand. Example: current 5 of total 20 broadcasts 5
     * and 20 with result -1 and shows a bar at 5 of 20; 20 of 20 shows an indeterminate bar until
     * onFinished cancels it.
     */
    @Override
    public final void onProgress(String path, int current, int total) {
        logger.debug(String.format("Transcoding process (%d/%d): %.2f", current, total, (float) current / total));
        sendProgressBroadcast(current, total, -1);

        if (current < total) {
            progressBuilder.setProgress(total, current > total ? total : current, false);
        } else {
            progressBuilder.setProgress(0, 0, true);
        }
        notificationManager.notify(0, progressBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DollyShotModel model = (DollyShotModel) intent.getSerializableExtra("extra-model");
        final String clipName = intent.getStringExtra("extra-clip-name");
        final String clipUrl = intent.getStringExtra("extra-clip-url");
        // Render mode is false unless the extra is present; when true it selects the 1280 by 960
        // output in VideoEditingTask.
        boolean only360 = intent.getBooleanExtra("extra-render-mode", false);
        final int clipStart = intent.getIntExtra("extra-clip-start", 0);
        // Without range extras the clip runs from 0 to Integer.MAX_VALUE.
        final int clipEnd = intent.getIntExtra("extra-clip-end", Integer.MAX_VALUE);

        progressBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.android_notification_videoeditor_title_progress))
                .setContentText(String.format(getString(R.string.android_notification_videoeditor_descr_progress), clipName))
                .setSmallIcon(R.drawable.ic_logo_notifications)
                .setColor(getResources().getColor(R.color.v360_yellow))
                .setTicker(String.format(getString(R.string.android_notification_videoeditor_title_progress), clipName))
                .setOngoing(true);

        Intent intent2 = new Intent(this, ClipTranscodingActivity.class);
        intent2.putExtra("extra-clip-name", clipName);

        // The back stack is built from ClipTranscodingActivity's declared parents, so Back from
        // the opened activity returns through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ClipTranscodingActivity.class);
        stackBuilder.addNextIntent(intent2);
        // Request code 0 with FLAG_UPDATE_CURRENT means each start reuses one pending intent and
        // overwrites its clip name extra.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        progressBuilder.setContentIntent(pendingIntent);

        // Each command starts its own thread, so edits started back to back run at the same time
        // rather than in a queue.
        Thread thread = new Thread(new VideoEditingTask(this, model, only360, clipUrl, clipName, clipStart, clipEnd));
        thread.start();
        return START_NOT_STICKY;
    }

    /**
     * Called when the edit has written its output; name is the clip name and file is the output
     * path.
     */
    @Override
    public final void onFinished(String name, String file) {
        logger.info("Transcoding complete: " + file);

        File f = new File(file);
        Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(f);
        i.setData(contentUri);
        getApplicationContext().sendBroadcast(i);

        // A MINI_KIND frame of the new video serves as both large icon and big picture;
        // createVideoThumbnail returns null when it cannot read the file.
        Bitmap b = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
        Intent intent = new Intent(this, ClipReadyActivity.class);
        intent.putExtra("extra-clip-name", name);
        intent.putExtra("extra-clip-url", file);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ClipReadyActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 and the fixed notification id 1 mean only the latest finished clip is
        // reachable from a notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b2 = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.notification_videoeditor_title_ready))
                .setContentText(String.format(getString(R.string.android_notification_videoeditor_descr_ready), name));
        b2.setLargeIcon(b);
        Notification notification = b2
                .setSmallIcon(R.drawable.ic_logo_notifications)
                .setColor(getResources().getColor(R.color.v360_yellow))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b).setSummaryText(String.format(getString(R.string.android_notification_videoeditor_descr_ready), name)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setTicker(String.format(getString(R.string.notification_videoeditor_title_ready), name))
                .build();

        // The progress notification is removed before the ready notification is posted, under the
        // separate ids 0 and 1.
        notificationManager.cancel(0);
        notificationManager.notify(1, notification);
        ActionDispatcher.getInstance().dispatch(AnalyticsEvent.Notification);
        // Receivers in the app get the clip name and url of the finished output.
        Intent intent2 = new Intent("com.obnebex.v360.service.videoeditorservice.finished");
        intent2.putExtra("extra-clip-name", name);
        intent2.putExtra("extra-clip-url", file);
        sendBroadcast(intent2);

        busy.set(false);
    }

    /**
     * Marks the service busy when a job reports that it has started; onFinished clears the flag.
     */
    @Override
    public final void onStarted() {
        busy.set(true);
    }

    /**
     * Package-visible for VideoEditingTask, which sends 0, 0, 0 on failure; onProgress sends the
     * real counts with result -1.
     */
    void sendProgressBroadcast(int current, int total, int result) {
        Intent intent = new Intent("com.obnebex.v360.service.videoeditorservice.progress");
        intent.putExtra("extra-progress", current);
        intent.putExtra("extra-total", total);
        intent.putExtra(EXTRA_RESULT, result);
        sendBroadcast(intent);
    }
}
