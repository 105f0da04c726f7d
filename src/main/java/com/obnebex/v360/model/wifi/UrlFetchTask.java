/*
 * Runs one HTTP GET on AsyncTask's background thread, streaming the body in 8 KB chunks to a cache
 * file named after the URL's last path segment. Results are reported on the main thread through
 * the camera model's property events. The target field is set in the background and read in
 * onPostExecute.
 */
package com.obnebex.v360.model.wifi;

import android.net.Uri;
import android.os.AsyncTask;

import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.CameraProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file from the camera into the app's cache directory. Progress is published as
 * MediaDownloadProcess (percent, when the size is known), and the end as MediaDownloadCompleted
 * with the local path, or null when the download failed. A cancelled download publishes nothing.
 */
final class UrlFetchTask extends AsyncTask<String, Integer, Boolean> {
    private final WifiCameraModel camera;
    private File target;

    UrlFetchTask(WifiCameraModel camera) {
        this.camera = camera;
    }

    @Override
    protected final Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any 2xx code passes: 206 / 100 is 2, while 404 / 100 is 4 and returns false before
            // any file is created, leaving target null.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            target = new File(V360Application.getAppContext().getCacheDir(), new File(Uri.parse(urls[0]).getLastPathSegment()).getName());
            // This is -1 when the server sends no length, and progress is then skipped.
            long size = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                int n;
                // Cancellation is checked after each read, so a cancelled task stops before
                // writing the chunk it just read.
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (size > 0) {
                        // done is a long, so done * 100 does not overflow on large files; 4096 of
                        // 8192 bytes gives 50.
                        publishProgress((int) (done * 100 / size));
                    }
                }
            }
            // A task cancelled after the last chunk still returns false.
            return !isCancelled();
        } catch (Exception e) {
            WifiCameraModel.LOG.warn("Download failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        camera.firePropertyChange(CameraProperty.MediaDownloadProcess, null, progress[0]);
    }

    @Override
    protected final void onPostExecute(Boolean ok) {
        // On failure target may be null, but it is not read because ok is false.
        camera.firePropertyChange(CameraProperty.MediaDownloadCompleted, null, ok ? target.getAbsolutePath() : null);
    }
}
