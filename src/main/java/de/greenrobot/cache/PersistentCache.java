package de.greenrobot.cache;

import android.graphics.Bitmap;

/** A cache of byte contents by key that outlives the process. */
public interface PersistentCache {
    /** Null if absent or expired. */
    byte[] getBytes(String key);

    /** Null if absent, expired or not an image. */
    Bitmap getBitmap(String key);

    /** Returns false if the content was not stored. */
    boolean put(String key, byte[] content);

    /** @param timestampExpires milliseconds since the epoch, or null for no expiry */
    boolean put(String key, byte[] content, Long timestampExpires);

    boolean remove(String key);

    void clear();
}
