/*
 * Background task that saves a photo by copying the file the image loader already holds in its
 * disk cache, keyed by the first item's thumbnail URL, into the /V360/V360 Photos folder.
 * onPreExecute shows the activity's progress indicator and doInBackground does the copy.
 * onPostExecute hides the indicator and posts a success notification when a file came back. The
 * activity is held weakly so a running task does not keep it reachable.
 */
package com.obnebex.v360.tasks;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.obnebex.common.util.storage.FileSaver;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.v360.R;
import com.obnebex.v360.activities.mediabrowser.AbstractDetailViewActivity;
import com.obnebex.v360.model.media.MediaItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class DownloadPhotoTask extends
    AsyncTask
{
    /**
     * Counts successful saves across all instances in the process; the count is passed to the
     * notification.
     */
    private static int savedCount = 0;
    private WeakReference<AbstractDetailViewActivity> activityRef;

    @Override
    protected final Object doInBackground(Object params[])
    {
        return downloadPhoto((MediaItem[])params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        File file = (File)result;
        super.onPostExecute(file);
        AbstractDetailViewActivity activity = activityRef.get();
        // If the activity has been collected, the result is dropped without touching the UI.
        if (activity == null)
            return;
        activity.setProgressVisible(false);
        if (file != null)
            ToastHelper.showNotification(activity.getString(R.string.android_notification_downloadsuccess_title), activity.getString(R.string.android_notification_downloadsuccess_text), savedCount, R.drawable.ic_browse_download_white, 0, file);
    }

    public DownloadPhotoTask(AbstractDetailViewActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    private File downloadPhoto(MediaItem... items)
    {
        AbstractDetailViewActivity activity = activityRef.get();
        File cachedFile = DiskCacheUtils.findInCache(items[0].getThumbnailUrl(), ImageLoader.getInstance().getDiskCache());
        // Returns null when the image is not in the cache or saving throws, and onPostExecute then
        // skips the notification.
        if (cachedFile != null) {
        try {
            File savedFile = FileSaver.save(activity, items[0].getFileName(), "/V360/V360 Photos", cachedFile, true);
            savedCount++;
            return savedFile;
        }
        catch (IOException ignored) {
        }
        }
        return null;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        activityRef.get().setProgressVisible(true);
    }
}
