/*
 * Toast texts are resolved from string resources on the calling thread, then posted as a Runnable
 * to a main-looper Handler, where the toast is made with the application context; callers need no
 * activity and may be on any thread. The notification is built and posted directly on the calling
 * thread, and tapping it opens the file as an image in a viewer.
 */
package com.obnebex.common.ui.toast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.obnebex.v360.V360Application;

import java.io.File;

/**
 * Shows toasts and the "file saved" notification from any thread: every toast is posted to the
 * main looper with the application context.
 */
public final class ToastHelper {

    /** Notification ids used together with a tag: the running job and its result. */
    public static final int PROGRESS_ID = 0;
    public static final int COMPLETE_ID = 1;

    /**
     * Bound to the main looper when the class loads, so every post lands on the UI thread
     * whichever thread calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(int resId) {
        // Every int overload below except showLong delegates here, so they share the short
        // duration.
        post(V360Application.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        post(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showError(int resId) {
        show(resId);
    }

    public static void showLong(int resId) {
        post(V360Application.getAppContext().getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * Posts a notification that opens the saved file when tapped.
     *
     * @param id the notification id
     */
    public static void showNotification(String title, String text, int count, int smallIcon, int id, File file) {
        Context context = V360Application.getAppContext();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "image/*");
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id doubles as the request code, so notifications with different ids keep separate
        // intents; FLAG_UPDATE_CURRENT swaps the new file into an intent with the same id.
        PendingIntent open = PendingIntent.getActivity(context, id, view,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification when it is tapped; count is shown as the number on
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(open);
        // Posting again with the same id replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    private static void post(final String text, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The context is read when the runnable runs, on the main thread.
                Toast.makeText(V360Application.getAppContext(), text, duration).show();
            }
        });
    }
}
