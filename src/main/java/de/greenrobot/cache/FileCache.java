/*
 * Stores byte arrays as files in a cache directory and records each entry's key, timestamps, size
 * and file path in an SQLite table through a DAO. Reads load the row, drop it if expired, queue a
 * new last-used time in a shared set, and read the file while holding a lock on the interned file
 * name. Writes create a fresh file first, then insert or update the row and adjust a running byte
 * total, which the constructor seeds from the table's SUM of sizes. When that total passes the
 * maximum, a background thread started by the constructor removes expired entries and then the
 * least recently used ones, and flushes the queued timestamps; stop() ends that thread.
 */
package de.greenrobot.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import de.greenrobot.MyLog;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileCache implements PersistentCache {

    /**
     * Shared by all instances and can be changed at runtime; it gates the verbose logs for hits,
     * misses, writes and deletions.
     */
    public static boolean DEBUG = true;

    /**
     * In kilobytes; the constructor multiplies by 1024, so 4096 becomes 4,194,304 bytes.
     */
    public static final int DEFAULT_CACHE_SIZE_IN_KB = 4096;
    /**
     * Used as the name of the subdirectory created under the external or internal cache root.
     */
    public static final String DEFAULT_CACHE_NAME = "file-cache";
    private final Context context;
    private final String name;

    private final SQLiteDatabase db;
    private final DaoMaster fileCacheDaoMaster;
    private final DaoSession fileCacheDaoSession;
    private final CacheEntryDao cacheEntryDao;

    /**
     * Sum of the sizes of the recorded entries, changed under this object's lock in put and remove
     * but read without it, hence volatile.
     */
    private volatile long cachedBytes;
    /**
     * Held in bytes, while setMaxCacheSize takes kilobytes.
     */
    private volatile long maxCacheSize;
    /**
     * Set once by checkExternalCachePath and never reset to null in this class, so a failed
     * external setup is not retried.
     */
    private volatile File externalCachePath;
    private StatFs statFsExternal;

    private BackgroundThread backgroundThread;
    /**
     * Entries whose last-used time was changed only in memory; guarded by this object and written
     * in one transaction by checkPendingUpdates.
     */
    Set<CacheEntry> entriesToUpdate;

    private Query<CacheEntry> queryExpired;
    private Query<CacheEntry> queryLRU;

    public FileCache(Context context, SQLiteDatabase cacheDatabase) {
        this(context, DEFAULT_CACHE_NAME, cacheDatabase, DEFAULT_CACHE_SIZE_IN_KB);
    }

    public FileCache(Context context, String name, SQLiteDatabase cacheDatabase) {
        this(context, name, cacheDatabase, DEFAULT_CACHE_SIZE_IN_KB);
    }

    public FileCache(Context context, SQLiteDatabase cacheDatabase, int maxSizeInKB) {
        this(context, DEFAULT_CACHE_NAME, cacheDatabase, maxSizeInKB);
    }

    public FileCache(Context context, String name, SQLiteDatabase cacheDatabase, int maxSizeInKB) {
        long start = System.currentTimeMillis();

        this.name = name;
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();

        db = cacheDatabase;
        fileCacheDaoMaster = new DaoMaster(db);
        fileCacheDaoSession = fileCacheDaoMaster.newSession();
        cacheEntryDao = fileCacheDaoSession.getCacheEntryDao();

        String sql = "SELECT SUM(" + CacheEntryDao.Properties.Size.columnName + ") FROM CACHE_ENTRY";
        SQLiteStatement statement = db.compileStatement(sql);
        cachedBytes = statement.simpleQueryForLong();
        statement.close();

        // Converts kilobytes to bytes, e.g. 4096 * 1024 = 4,194,304.
        maxCacheSize = 1024 * maxSizeInKB;
        entriesToUpdate = new HashSet<CacheEntry>();
        // Started last, after every field it reads has been set; its first work is resolving the
        // external path and removing expired entries.
        backgroundThread = new BackgroundThread();
        backgroundThread.start();

        long time = System.currentTimeMillis() - start;
        MyLog.d("FileCache initialized in " + time + "ms, " + (cachedBytes / 1024) + " of " + maxSizeInKB + " KB used");
    }

    /**
     * Gets the cache path - getCachePathExternal, if not available: getCachePathInternal
     */
    public File getCachePath() {
        // External storage is preferred; the internal directory is created if needed, and the
        // result is null only if it still does not exist.
        File path = getCachePathExternal();
        if (path == null) {
            path = getCachePathInternal(true);
            if (!path.exists()) {
                path = null;
                MyLog.e("File cache dir could not be initialized");
            }
        }
        return path;
    }

    /**
     * clear() passes false, so emptying the cache never creates the internal directory.
     */
    private File getCachePathInternal(boolean checkMkDir) {
        File internalFileCachePath = new File(context.getCacheDir(), name);
        if (checkMkDir) {
            internalFileCachePath.mkdirs();
        }
        return internalFileCachePath;
    }

    public File getCachePathExternal() {
        if (externalCachePath == null) {
            checkExternalCachePath();
        }
        // Returns null if no external path was found, or if the directory has since vanished, for
        // example when storage is unmounted.
        return externalCachePath != null && externalCachePath.exists() ? externalCachePath : null;
    }

    /**
     * Synchronized and rechecks null, so the background thread and request threads resolve the
     * path only once between them.
     */
    private synchronized void checkExternalCachePath() {
        if (externalCachePath == null) {
            File path = null;
            // From API 8 the platform supplies the app's external cache directory; earlier
            // releases build the conventional Android/data path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File externalCachedir = FroyoGetExternalCacheDir.getExternalCacheDir(context);
                if (externalCachedir != null && externalCachedir.exists()) {
                    path = new File(externalCachedir, name);
                }
            } else {
                // best effort to obtain the path pre Froyo
                File externalRoot = Environment.getExternalStorageDirectory();
                if (externalRoot != null && externalRoot.exists()) {
                    path = new File(externalRoot, "Android/data/" + context.getPackageName() + "/cache/" + name);
                }
            }
            if (path != null) {
                boolean created = path.mkdirs();
                if (created) {
                    MyLog.d("FileCache created file path: " + path);
                }
                // Assigned even when mkdirs fails; getCachePathExternal then returns null through
                // its exists() check, and no later call tries again.
                externalCachePath = path;

                if (!path.exists()) {
                    MyLog.e("FileCache path does not exist: " + path);
                }

                try {
                    statFsExternal = new StatFs(externalCachePath.getAbsolutePath());
                    // Widened to long before multiplying, then divided down to kilobytes:
                    // 1,000,000 free blocks of 4096 bytes give 4,000,000 KB.
                    long freeBytes = ((long) statFsExternal.getFreeBlocks()) * statFsExternal.getBlockSize() / 1024;
                    MyLog.d("Free space on external cache dir: " + freeBytes + " KB");
                } catch (Exception ex) {
                    MyLog.i("Could not query free space", ex);
                }
            }
        }
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Takes kilobytes, but getMaxCacheSize returns bytes, so feeding one into the other scales the
     * limit by 1024.
     */
    public void setMaxCacheSize(long maxCacheSizeKB) {
        maxCacheSize = 1024 * maxCacheSizeKB;
    }

    /**
     * A row whose expiry time is strictly before now is removed and null is returned; a null
     * expiry never expires. A valid entry gets its last-used time set in memory only, and that
     * time reaches the database when checkPendingUpdates runs.
     */
    public synchronized CacheEntry getCacheEntry(String key) {
        CacheEntry cacheEntry = cacheEntryDao.load(key);
        if (cacheEntry != null) {
            long now = System.currentTimeMillis();

            Long expiration = cacheEntry.getTimestampExpires();
            if (expiration != null && expiration < now) {
                // we found an expired entry
                remove(cacheEntry);
                cacheEntry = null;
            } else {
                // valid entry, update cache entry
                cacheEntry.setTimestampLastUsed(now);
                entriesToUpdate.add(cacheEntry);
            }
        }

        return cacheEntry;
    }

    @Override
    public byte[] getBytes(String key) {
        long now = System.currentTimeMillis();
        // This lookup refreshes the entry's last-used time even if reading the file below then
        // fails.
        CacheEntry cacheEntry = getCacheEntry(key);

        if (cacheEntry != null) {
            String filename = cacheEntry.getFilename();
            File file = new File(filename);

            // must sync with put() because of overwrites
            synchronized (file.getName().intern()) {
                if (file.exists()) {
                    try {
                        byte[] bytes = FileUtils.readAllBytes(file);
                        if (DEBUG) {
                            long time = System.currentTimeMillis() - now;
                            MyLog.v("FileCache hit for " + key + " (" + time + " ms)");
                        }
                        return bytes;
                    } catch (IOException e) {
                        MyLog.i("Could not retrieve cache contents (" + e + ")");
                    }
                } else if (DEBUG) {
                    MyLog.v("FileCache hit for " + key + " but file not existent");
                }
            }
        } else {
            if (DEBUG) {
                MyLog.v("FileCache miss for " + key);
            }

        }

        // Reached on a miss, on a missing file and on a read error alike.
        return null;
    }

    @Override
    public Bitmap getBitmap(String key) {
        byte[] bytes = getBytes(key);
        // BitmapFactory returns null for bytes it cannot decode, so callers get null there as well
        // as on a miss.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    @Override
    public boolean put(String key, byte[] content) {
        // A null expiry means the entry never expires.
        return put(key, content, null);
    }

    @Override
    public boolean put(String key, byte[] content, Long timestampExpires) {
        if (content.length > maxCacheSize) {
            MyLog.d("Won't cache too large entry: " + key + " (size: " + content.length + ", max cache size: "
                    + maxCacheSize + ")");
            return false;
        }

        // The hard limit is 125% of the maximum: 4,194,304 gives 5,242,880. Above it, the put
        // waits through at most 50 one-millisecond sleeps for the background pass and is rejected
        // if the total is still over the plain maximum. Between 100% and 125% the put goes ahead
        // and only triggers a pass afterwards.
        if (cachedBytes > maxCacheSize * 5 / 4) {
            triggerAsyncGC();
            waitForMaxSizeExceededResolved(50);
            if (isMaxCacheSizeExeeced()) {
                MyLog.d("Cache size exceeded, won't put new entry: " + key);
                return false;
            }
        }

        long now = System.currentTimeMillis();
        // Checked after the size tests; an expiry equal to now is still accepted.
        if (timestampExpires != null && timestampExpires < now) {
            MyLog.d("Won't cache already expired entry: " + key);
            return false;
        }

        // The file is written before any row exists, so a failed write leaves the table unchanged.
        File file = writeCacheFile(content);
        if (file == null)
            return false;
        int size = content.length;
        String filename = file.getAbsolutePath();

        // Holding this lock across lookup and insert or update keeps two puts for one key from
        // both inserting; getCacheEntry reenters the same lock.
        synchronized (this) {
            // If the old row had expired, getCacheEntry removes it here and the new content takes
            // the insert path.
            CacheEntry cacheEntry = getCacheEntry(key);
            if (cacheEntry == null) {
                // new entry, insert
                cacheEntry = new CacheEntry(key, now, now, timestampExpires, size, filename);
                cacheEntryDao.insert(cacheEntry);
                cachedBytes += size;
            } else {
                // entry already exists, update data
                long sizeOld = cacheEntry.getSize();
                String filenameOld = cacheEntry.getFilename();
                cacheEntry.setSize(size);
                cacheEntry.setTimestampLastUsed(now);
                cacheEntry.setFilename(filename);
                cacheEntry.setTimestampExpires(timestampExpires);
                cacheEntryDao.update(cacheEntry);

                // Adds the difference: an old size of 1000 and a new one of 1500 add 500. The old
                // file is deleted only after the row points to the new one.
                cachedBytes += size - sizeOld;
                deleteFile(filenameOld);
            }
        }

        // Over the maximum but under the hard limit, the write stands and cleanup runs on the
        // background thread.
        if (isMaxCacheSizeExeeced()) {
            triggerAsyncGC();
        }

        if (DEBUG) {
            long time = System.currentTimeMillis() - now;
            MyLog.v("Putted in " + time + "ms: " + file.getName() + " for " + key);
        }

        return true;
    }

    /**
     * Write to file, sync on actual filename because of possible overwrites on Timer resolution
     */
    private File writeCacheFile(byte content[]) {
        File path = getCachePath();
        if (path == null)
            return null;
        // Two writes in the same millisecond share this hex name, so the loop below appends -2, -3
        // and so on until it finds an unused one.
        String basename = Long.toHexString(System.currentTimeMillis());

        File file = new File(path, basename);
        int nr = 1;
        while (true) {
            String syncName = file.getName().intern();
            // we sync on the filename - only if filename is unused we proceed to write, else find a new filename
            synchronized (syncName) {
                // The existence check and the write run under the same name lock, so no other
                // writer can claim the name in between.
                if (!file.exists()) {
                    return writeFileOrReturnNull(file, content);
                }
            }
            nr += 1;
            file = new File(path, basename + "-" + nr);
        }
    }

    /**
     * Returns null on an IOException so that put gives up without recording a row.
     */
    private File writeFileOrReturnNull(File file, byte[] content) {
        try {
            FileUtils.writeBytes(file, content);
        } catch (IOException e) {
            MyLog.e("Could not write cache file", e);
            return null;
        }
        return file;
    }

    /**
     * Returns how many entries were found expired; remove(List) keeps any whose file it cannot
     * delete, so this can exceed the number removed.
     */
    public int removeExpired() {
        long now = System.currentTimeMillis();

        Query<CacheEntry> query;
        synchronized (this) {
            // Built once under the lock; forCurrentThread then hands this thread its own instance
            // of the shared query.
            if (queryExpired == null) {
                queryExpired = cacheEntryDao.queryBuilder()
                        .where(CacheEntryDao.Properties.TimestampExpires.lt(now)).build();
            }
        }
        query = queryExpired.forCurrentThread();

        // Resets the bound comparison value from the time of building to the current time.
        query.setParameter(0, now);
        List<CacheEntry> expired = query.list();

        if (!expired.isEmpty()) {
            remove(expired);
        }
        return expired.size();
    }

    @Override
    public void clear() {
        // Rows go first through remove, then any file still in either directory is deleted,
        // including files that never had a row.
        List<CacheEntry> entries = cacheEntryDao.loadAll();
        remove(entries);
        deleteAllFilesInDir(getCachePathExternal());
        deleteAllFilesInDir(getCachePathInternal(false));

        cachedBytes = 0;
    }

    private void deleteAllFilesInDir(File path) {
        if (path == null)
            return;
        // listFiles returns null when the directory is missing or unreadable, which is skipped.
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                synchronized (file.getName().intern()) {
                    if (file.delete()) {
                        MyLog.d("Deleted dangling cache file " + file);
                    } else {
                        MyLog.w("Could not delete dangling cache file " + file);
                    }
                }
            }
        }
    }

    /**
     * Removes all successful rows in one transaction and returns just those entries.
     */
    public synchronized List<CacheEntry> remove(List<CacheEntry> cacheEntries) {
        List<CacheEntry> entriesToDelete = new ArrayList<CacheEntry>();

        int deletedBytes = 0;
        for (CacheEntry cacheEntry : cacheEntries) {
            // Only entries whose file is gone leave the database and the byte count; the others stay
            // recorded.
            if (deleteFileOf(cacheEntry)) {
                long size = cacheEntry.getSize();
                cachedBytes -= size;
                deletedBytes += size;
                entriesToDelete.add(cacheEntry);
            }
        }

        cacheEntryDao.deleteInTx(entriesToDelete);

        MyLog.d("Deleted " + entriesToDelete.size() + " of " + cacheEntries.size() + " cache entries with "
                + deletedBytes + " total bytes. " + cachedBytes + " bytes remain cached.");

        return entriesToDelete;
    }

    @Override
    public synchronized boolean remove(String key) {
        CacheEntry cacheEntry = getCacheEntry(key);
        // An expired key is removed inside getCacheEntry, which returns null, so this returns
        // false for it even though the entry is gone.
        return cacheEntry != null ? remove(cacheEntry) : false;
    }

    public synchronized boolean remove(CacheEntry cacheEntry) {
        // Taken out of the pending set so a later flush does not update a row removed here.
        entriesToUpdate.remove(cacheEntry);
        if (deleteFileOf(cacheEntry)) {
            cachedBytes -= cacheEntry.getSize();
            cacheEntryDao.delete(cacheEntry);
            return true;
        }
        return false;
    }

    /**
     * True if the entry's file was deleted, or is already gone (deleted from outside) while the
     * entry is still stored. The session's identity scope hands out the stored entry itself, so a
     * stale one fails the check.
     */
    private boolean deleteFileOf(CacheEntry cacheEntry) {
        String filename = cacheEntry.getFilename();
        // The && binds tighter than ||: a file that was not deleted only counts if it no longer
        // exists and the stored entry is this very object, compared by identity.
        return deleteFile(filename) || !new File(filename).exists() && cacheEntryDao.load(cacheEntry.getKey()) == cacheEntry;
    }

    /** Deletes file, sync on name because of possible overwrites for same name (on slow timer res) */
    private boolean deleteFile(String filename) {
        File file = new File(filename);
        final boolean deleted;
        synchronized (file.getName().intern()) {
            // delete returns false when the file is already missing, a case deleteFileOf handles
            // itself.
            deleted = file.delete();
        }

        if (DEBUG) {
            if (deleted) {
                MyLog.v("Deleted cache file: " + file.getName());
            } else {
                MyLog.v("Could not delete cache file: " + file.getName());
            }
        }
        return deleted;
    }

    /**
     * Run by the background thread; returns expired entries found plus entries removed by least
     * recent use.
     */
    int checkRemoveEntriesExceedingSize() {
        int removed = 0;
        if (isMaxCacheSizeExeeced()) {
            removed += removeExpired();
            if (!isMaxCacheSizeExeeced()) {
                return removed;
            }

            // check removal of least recently used entries if size is still exceeded
            synchronized (this) {
                if (queryLRU == null) {
                    // Oldest last-used first, at most 20 rows per pass; a pass that leaves the
                    // total over the limit is resumed by the next one.
                    queryLRU = cacheEntryDao.queryBuilder().orderAsc(CacheEntryDao.Properties.TimestampLastUsed)
                            .limit(20).build();
                }
            }
            // Flushes the queued timestamps first so recent reads are seen when choosing the
            // oldest rows.
            checkPendingUpdates();
            // Rows are read from an open cursor as the loop advances, so the list must be closed,
            // which the finally block does.
            LazyList<CacheEntry> lruList = queryLRU.listLazyUncached();
            int removedEntries;
            try {
                removedEntries = 0;
                List<CacheEntry> toRemove = new ArrayList<CacheEntry>();
                long bytesToRemove = 0;
                for (CacheEntry entry : lruList) {
                    if (isMaxCacheSizeExeeced()) {
                        toRemove.add(entry);
                        bytesToRemove += entry.getSize();
                        // The gathered batch is removed once it brings the total down to the
                        // limit; e.g. 5,000,000 cached against 4,194,304 max needs at least
                        // 805,696 bytes gathered. A batch that never gets there is removed below.
                        if (cachedBytes - bytesToRemove <= maxCacheSize) {
                            remove(toRemove);
                            removedEntries += toRemove.size();
                            toRemove.clear();
                            bytesToRemove = 0;
                        }
                    } else {
                        // Stops once the total is within the limit, leaving the remaining older
                        // entries.
                        break;
                    }
                }
                // Not enough in this pass to reach the limit: remove all gathered, the next pass
                // goes on.
                if (!toRemove.isEmpty() && isMaxCacheSizeExeeced()) {
                    remove(toRemove);
                    removedEntries += toRemove.size();
                }
            } finally {
                lruList.close();
            }
            removed += removedEntries;
        }
        return removed;
    }

    /**
     * Polls once per millisecond for up to maxMillis; an interrupt ends the waiting early, and the
     * result is whether the total is now within the limit.
     */
    public boolean waitForMaxSizeExceededResolved(int maxMillis) {
        for (int i = 0; i < maxMillis; i++) {
            if (!isMaxCacheSizeExeeced()) {
                return true;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
        return !isMaxCacheSizeExeeced();
    }

    /**
     * The counter is raised under the thread's monitor, so a trigger that arrives during a pass
     * makes the loop run again at once instead of waiting.
     */
    public void triggerAsyncGC() {
        if (DEBUG) {
            MyLog.v("Triggering background thread");
        }
        synchronized (backgroundThread) {
            backgroundThread.pendingActions++;
            backgroundThread.notifyAll();
        }
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public boolean isMaxCacheSizeExeeced() {
        return cachedBytes > maxCacheSize;
    }

    public long getEntryCount() {
        return cacheEntryDao.count();
    }

    /**
     * Uses the same lock as getCacheEntry, so no timestamp can be queued while the set is written
     * and cleared.
     */
    private synchronized void checkPendingUpdates() {
        if (!entriesToUpdate.isEmpty()) {
            cacheEntryDao.updateInTx(entriesToUpdate);
            entriesToUpdate.clear();
        }
    }

    /**
     * Sets the flag and wakes the thread, then waits at most one second; the thread can still be
     * finishing a pass when this returns.
     */
    public void stop() {
        synchronized (backgroundThread) {
            if (!backgroundThread.stopped) {
                backgroundThread.stopped = true;
                backgroundThread.notifyAll();
            }
        }
        try {
            backgroundThread.join(1000);
        } catch (InterruptedException e) {
            MyLog.w("Error while joining", e);
        }
    }

    private class BackgroundThread extends Thread {
        private volatile int pendingActions;
        private volatile boolean stopped;

        private BackgroundThread() {
            super("File cache background thread for \"" + name + "\"");
        }

        @Override
        public void run() {
            MyLog.d("Started " + getName());
            // Runs once before the loop, so the external path is usually resolved off the request
            // threads.
            checkInit();
            while (!stopped) {
                int resolvingActions;
                synchronized (this) {
                    // Only the triggers seen now are subtracted after the pass: with 2 pending at
                    // the start and 1 more arriving during it, 3 - 2 leaves 1 and the loop runs
                    // again without waiting.
                    resolvingActions = pendingActions;
                }

                checkRemoveEntriesExceedingSize();
                checkPendingUpdates();

                if (stopped) {
                    break;
                }

                synchronized (this) {
                    pendingActions -= resolvingActions;
                    if (pendingActions == 0) {
                        try {
                            // Without a trigger the thread still wakes every 5 seconds and runs a
                            // pass.
                            wait(5000);
                        } catch (InterruptedException e) {
                            MyLog.i("Background thread interruppted");
                        }
                    } else {
                        if (DEBUG) {
                            MyLog.v("Background thread will check again immediately; pending actions: "
                                    + pendingActions);
                        }
                    }
                }
            }
            MyLog.d("Background thread stopping for \"" + name + "\"");
        }

        /**
         * RuntimeExceptions are logged here so that a failed setup does not end the thread before
         * its loop.
         */
        private void checkInit() {
            try {
                if (!stopped) {
                    checkExternalCachePath();
                }
                if (!stopped) {
                    removeExpired();
                }
            } catch (RuntimeException e) {
                MyLog.e("Could not cleanup expired in thread", e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class FroyoGetExternalCacheDir {
        static File getExternalCacheDir(Context context) {
            return context.getExternalCacheDir();
        }
    }

}
