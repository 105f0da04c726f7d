/*
 * File URIs yield their path, content URIs the DATA column of their first row, and any other
 * scheme null.
 */
package com.obnebex.common.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a file or content URI into a file path; null when the URI names no file.
 */
public final class UriResolver {

    private UriResolver() {
    }

    public static String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // query may return null, which is treated as no file.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
