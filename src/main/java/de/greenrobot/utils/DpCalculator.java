/*
 * Captures a display's metrics and density once at construction and converts between dp and device
 * pixels with them. The Context and Resources constructors both delegate to the DisplayMetrics
 * one. It can also show a toast.
 */
package de.greenrobot.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class DpCalculator {

    private final DisplayMetrics displayMetrics;
    private final float displayDensity;

    public DpCalculator(Context context) {
        this(context.getResources().getDisplayMetrics());
    }

    public DpCalculator(Resources res) {
        this(res.getDisplayMetrics());
    }

    public DpCalculator(DisplayMetrics displayMetrics) {
        super();
        this.displayMetrics = displayMetrics;
        // Density is copied once; all conversions use this copy.
        displayDensity = displayMetrics.density;
    }

    public Toast showToast(Context activity, String msg, int duration) {
        Toast toast = Toast.makeText(activity, msg, duration);
        toast.show();
        return toast;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public float getDisplayDensity() {
        return displayDensity;
    }

    public int calcDevicePixels(int deviceIndependentPixel) {
        // Rounds to nearest for non-negative input: 3 dp at density 1.5 gives 4.5 + 0.5, cast to
        // 5.
        return (int) (deviceIndependentPixel * displayDensity + 0.5f);
    }

    public float calcDevicePixelsFloat(int deviceIndependentPixel) {
        return deviceIndependentPixel * displayDensity;
    }
    
    
    public int getDisplayWidthDp() {
        // Converts pixels back to dp, rounded: 1080 px at density 3.0 is 360 dp.
        return (int) (displayMetrics.widthPixels / displayDensity + 0.5f);
    }

    public int getDisplayHeightDp() {
        return (int) (displayMetrics.heightPixels / displayDensity + 0.5f);
    }

}
