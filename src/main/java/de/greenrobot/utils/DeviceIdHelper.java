package de.greenrobot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.greenrobot.MyLog;

import java.util.UUID;

/**
 * Allows to get a persistent ID for a given device. If a un-spoofable ID cannot be determined, a "pseudo" device ID is
 * used. Note: IDs may change when doing a factory reset.
 * 
 */
public class DeviceIdHelper {
    public static final String FILE_NAME = "de.greenrobot.DeviceIdHelper";
    public static final String KEY_DEVICE_ID = "pseudoDeviceId";

    /**
     * Public and static; stays null until init has run.
     */
    public static String deviceId;

    /**
     * Call this method once (best during start) before trying to get the actual ID.
     * 
     * @param useSha1Hash
     *            If set asks for a SHA-1 hash of the ID. You might get higher privacy this way.
     */
    public static void init(Context context, boolean useSha1Hash) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back from the telephony ID to ANDROID_ID, and then to a random ID stored in
        // preferences.
        String id = telManager.getDeviceId();
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = getPseudoDeviceId(context);
            }
        }

        // Hashes whichever source produced the ID.
        if (useSha1Hash) {
            id = StringUtils.generateSHA1String(id);
        }

        DeviceIdHelper.deviceId = id;
    }

    /**
     * Returns the ID provided that {@link #init(Context, boolean)} was already called.
     */
    public static String get() {
        if (deviceId == null) {
            throw new IllegalStateException("Device ID was not initialized before");
        }
        return deviceId;
    }

    /**
     * Generated once and kept in private preferences, so it stays the same until app data is
     * cleared.
     */
    public static String getPseudoDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String storedDeviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (storedDeviceId == null) {
            storedDeviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor e = prefs.edit();
            e.putString(KEY_DEVICE_ID, storedDeviceId);
            // commit writes synchronously; its result is ignored.
            e.commit();
            MyLog.d("Created and stored new ID");
        }
        return storedDeviceId;
    }
}
