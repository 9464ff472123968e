/*
 * Sends messages to Android's log at each level under one fixed tag; the overloads taking a
 * Throwable add its stack trace to the entry.
 */
package de.greenrobot;

import android.util.Log;

/** Static logging to android.util.Log under one tag. */
public class MyLog {
    /**
     * Filtering logcat on this tag shows every message from these methods.
     */
    public static final String TAG = "greenrobot";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable th) {
        Log.d(TAG, msg, th);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, Throwable th) {
        Log.i(TAG, msg, th);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable th) {
        Log.w(TAG, msg, th);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable th) {
        Log.e(TAG, msg, th);
    }
}
