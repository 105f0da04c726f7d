package com.obnebex.common.util.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves files under a folder of the external storage (e.g. "/V360/V360 Photos"). With scan set,
 * the saved file is handed to the media scanner so that galleries list it.
 */
public final class FileSaver {

    private FileSaver() {
    }

    /**
     * Creates the folder and returns the full path of fileName in it. Nothing is written, so there
     * is nothing to scan yet; the writer scans the file itself.
     */
    public static String resolveOutputPath(String fileName, String relDir, boolean scan) {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    public static File save(Context context, String fileName, String relDir, File source, boolean scan) throws IOException {
        File target = new File(makeDir(relDir), fileName);
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return finish(context, target, scan);
    }

    /** Writes the bitmap as a JPEG. */
    public static File save(Context context, String fileName, String relDir, Bitmap bitmap, boolean scan) throws IOException {
        File target = new File(makeDir(relDir), fileName);
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Could not encode " + fileName);
            }
        } finally {
            out.close();
        }
        return finish(context, target, scan);
    }

    public static File save(Context context, String fileName, String relDir, byte[] data, boolean scan) throws IOException {
        File target = new File(makeDir(relDir), fileName);
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return finish(context, target, scan);
    }

    private static File makeDir(String relDir) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        return dir;
    }

    private static File finish(Context context, File file, boolean scan) {
        if (scan) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return file;
    }
}
