/*
 * Loads one video clip's thumbnail from MediaStore on a background thread and puts it into the
 * image view given at creation. ClipGalleryAdapter starts one per bind and cancels the view's
 * previous one; a cancelled AsyncTask does not run onPostExecute, so a late result cannot
 * overwrite a reused cell.
 */
package com.obnebex.v360.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

final class ClipThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private ClipGalleryAdapter adapter;
    private long id;
    private ImageView thumbnailView;

    ClipThumbnailTask(ClipGalleryAdapter clipGalleryAdapter, long j, ImageView imageView) {
        this.adapter = clipGalleryAdapter;
        this.id = j;
        this.thumbnailView = imageView;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 480;
        options.outHeight = 270;
        return MediaStore.Video.Thumbnails.getThumbnail(this.adapter.context.getContentResolver(), this.id, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (this.thumbnailView != null) {
            this.thumbnailView.setImageBitmap(bitmap);
        }
    }
}
