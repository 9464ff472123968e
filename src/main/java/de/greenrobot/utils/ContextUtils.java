/*
 * Static helpers that work through an Android Context: they convert density-independent pixels to
 * device pixels, inflate a layout with the inflater of the application context, read a raw
 * resource fully into a byte array, and classify the screen size from the current configuration.
 * calcDevicePixels builds on calcDevicePixelsFloat, inflateLayout builds on getAppScopeInflater,
 * and the three screen checks all read the value from getScreenLayoutSize.
 */
package de.greenrobot.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import de.greenrobot.MyLog;

import java.io.IOException;
import java.io.InputStream;

public class ContextUtils {

    public static double calcDevicePixelsFloat(Context context, int deviceIndependentPixel) {
        float scale = context.getResources().getDisplayMetrics().density;
        return deviceIndependentPixel * scale;
    }

    public static int calcDevicePixels(Context context, int deviceIndependentPixel) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5, plus 0.5 is 5.
        return (int) (calcDevicePixelsFloat(context, deviceIndependentPixel) + 0.5);
    }

    /** Inflate a layout ressource using the application scoped inflater. */
    public static View inflateLayout(Context context, int viewRessourceId) {
        LayoutInflater inflater = getAppScopeInflater(context);
        // With a null parent, the returned view is the layout's root and is not attached to
        // anything.
        return inflater.inflate(viewRessourceId, null);
    }

    public static LayoutInflater getAppScopeInflater(Context context) {
        // Asks the application context, not the given one, for the inflater service.
        return (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static byte[] loadRawRessourceAsBytes(Context context, int rawRessourceId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawRessourceId);
        try {
            return FileUtils.readAllBytes(in);
        } finally {
            // A failure to close is only logged, so it never replaces a result or an exception
            // from the read.
            try {
                in.close();
            } catch (IOException e) {
                MyLog.w("Could not close", e);
            }
        }
    }

    public static int getScreenLayoutSize(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isScreenLargeOrXLarge(Context context) {
        int size = getScreenLayoutSize(context);
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isScreenLarge(Context context) {
        int size = getScreenLayoutSize(context);
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isScreenXLarge(Context context) {
        int size = getScreenLayoutSize(context);
        return size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

}
