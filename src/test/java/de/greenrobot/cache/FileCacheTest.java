/*
 * Exercises a cache that keeps contents in files and its bookkeeping in a SQLite database. The
 * tests cover persistence across reopening, refusal of oversized or already expired entries,
 * removal of entries that vanish or expire, eviction of least recently used entries, and a cap on
 * how many entries one size check removes. Every test opens the same database file through openDb
 * and stops the cache when done.
 */
package de.greenrobot.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SQLiteDatabase openDb() {
        // The same name each time, so a reopened database sees rows written by the earlier cache.
        return context.openOrCreateDatabase("cache.db", Context.MODE_PRIVATE, null);
    }

    @Test
    public void contentSurvivesReopening() {
        SQLiteDatabase db = openDb();
        FileCache cache = new FileCache(context, db);
        assertTrue(cache.put("a", "Aspirin".getBytes()));
        // Overwrites the same key; after reopening, one entry of 13 bytes (the length of "Aspirin
        // forte") remains, so the replaced content is no longer counted.
        assertTrue(cache.put("a", "Aspirin forte".getBytes()));
        cache.stop();
        db.close();

        db = openDb();
        cache = new FileCache(context, db);
        assertArrayEquals("Aspirin forte".getBytes(), cache.getBytes("a"));
        assertEquals(13, cache.getCachedBytes());
        assertEquals(1, cache.getEntryCount());
        assertTrue(cache.remove("a"));
        assertNull(cache.getBytes("a"));
        cache.stop();
    }

    @Test
    public void expiredAndOversizedEntriesAreNotServed() throws Exception {
        // Under this limit the tests expect a single 1025-byte entry to be refused, while three
        // 400-byte entries are accepted and then evicted down.
        FileCache cache = new FileCache(context, openDb(), 1);
        long now = System.currentTimeMillis();
        assertFalse(cache.put("big", new byte[1025]));
        // An expiry one millisecond in the past is refused at put time.
        assertFalse(cache.put("old", new byte[1], now - 1));
        assertTrue(cache.put("soon", new byte[1], now + 1000));
        assertTrue(cache.put("gone", new byte[1], now + 1000));
        // Deletes the backing file behind the cache's back; reading the key must then give null
        // instead of failing.
        assertTrue(new File(cache.getCacheEntry("gone").getFilename()).delete());
        // Sleeps until 10 ms past both expiries; Math.max avoids a negative argument, which
        // Thread.sleep rejects, if setup already took over a second.
        Thread.sleep(Math.max(0, now + 1010 - System.currentTimeMillis()));
        assertNull(cache.getBytes("soon"));
        assertNull(cache.getBytes("gone"));
        // Both unreadable entries were dropped, so no bytes remain counted.
        assertEquals(0, cache.getCachedBytes());
        assertTrue(cache.put("gone", new byte[1]));
        cache.stop();
    }

    @Test
    public void leastRecentlyUsedEntriesMakeRoom() throws Exception {
        FileCache cache = new FileCache(context, openDb(), 1);
        for (String key : new String[] { "1", "2", "3" }) {
            assertTrue(cache.put(key, new byte[400]));
            // Gives each entry a distinct time so "1" is clearly the least recently used.
            Thread.sleep(5);
        }
        // Eviction is awaited for up to 2000 ms: 3 × 400 = 1200 bytes exceed the limit, so the
        // oldest entry, "1", goes while the newest stays.
        assertTrue(cache.waitForMaxSizeExceededResolved(2000));
        assertNull(cache.getBytes("1"));
        assertEquals(400, cache.getBytes("3").length);
        cache.stop();
    }

    @Test
    public void eachPassRemovesEntriesEvenIfTwentyAreNotEnough() {
        FileCache cache = new FileCache(context, openDb());
        for (int i = 0; i < 50; i++) {
            assertTrue(cache.put("k" + i, new byte[40]));
        }
        cache.setMaxCacheSize(1);
        // 50 × 40 = 2000 bytes; with a limit of 1 a single call removes only 20 entries, leaving
        // 30 × 40 = 1200 bytes, still over the limit.
        assertEquals(20, cache.checkRemoveEntriesExceedingSize());
        assertEquals(1200, cache.getCachedBytes());
        cache.stop();
    }
}
