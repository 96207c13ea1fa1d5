package com.zenratra.keosklib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding helpers.
 */
public final class BitmapToolbox {

    private static final String LOG_TAG = BitmapToolbox.class.getSimpleName();

    /**
     * Largest width or height that a decoded bitmap may have.
     */
    private static final int MAX_SAFE_SIZE = 2048;

    private BitmapToolbox() {
    }

    /**
     * Decodes the stream into a bitmap, scaled down by powers of two until neither side exceeds a
     * safe size.
     *
     * @param inputStream The stream of the encoded image.
     * @param size        Receives the width and height of the image as encoded.
     * @return The bitmap, or null when the stream is null or holds no image.
     */
    public static Bitmap decodeStreamForSafeSize(InputStream inputStream, Point size) {
        if (inputStream == null) {
            return null;
        }
        byte[] data;
        try {
            // The data is buffered whole because it is decoded twice, once for bounds and once for
            // pixels. The stream is not closed here.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            data = buffer.toByteArray();
        } catch (IOException e) {
            Log.w(LOG_TAG, "could not read image stream", e);
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // BitmapFactory leaves the sizes at -1 when the data is no image it can decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        if (size != null) {
            // The size as encoded, before any sampling.
            size.set(options.outWidth, options.outHeight);
        }

        int sampleSize = 1;
        // Powers of two, which inSampleSize takes exactly. Example: 5000x3000 goes to 2 (2500
        // still too wide), then 4 (1250x750).
        while (options.outWidth / sampleSize > MAX_SAFE_SIZE || options.outHeight / sampleSize > MAX_SAFE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
