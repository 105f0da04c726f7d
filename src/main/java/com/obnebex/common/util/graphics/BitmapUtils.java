package com.obnebex.common.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding for textures and previews.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes a drawable at its pixel size, without density scaling, for a GL texture. */
    public static Bitmap decodeTexture(Context context, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
    }

    /** Decodes a drawable scaled for the screen density. */
    public static Bitmap decodeResource(Context context, int drawableRes) {
        return BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    /**
     * Decodes an image file sub-sampled by the largest power of two that keeps it at least
     * width x height.
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
