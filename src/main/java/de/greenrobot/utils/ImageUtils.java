/*
 * Downloads a bitmap from a URL and decodes it, either blocking the caller or on a new thread that
 * reports the outcome to a callback.
 */
package de.greenrobot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@Deprecated
public abstract class ImageUtils {

    public static interface BitmapCallback {
        public void handleBitmapLoadedAsync(int refId, Bitmap bitmap, Throwable exception);
    }

    public static Bitmap loadFromUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        InputStream in = url.openStream();
        Bitmap pic;
        try {
            pic = BitmapFactory.decodeStream(in);
        } finally {
            // Closes the stream even when decoding throws.
            in.close();
        }
        return pic;
    }

    public static Thread loadFromUrlAsync(final String urlStr, final int refId, final BitmapCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap pic = loadFromUrl(urlStr);
                    // The callback runs on the worker thread; if it throws here, the catch below
                    // calls it again with that exception.
                    callback.handleBitmapLoadedAsync(refId, pic, null);
                } catch (Throwable ex) {
                    // Any Throwable, errors included, is passed on with a null bitmap.
                    callback.handleBitmapLoadedAsync(refId, null, ex);
                }
            }
        });
        thread.start();
        return thread;
    }

}
