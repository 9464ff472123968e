package de.greenrobot.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.greenrobot.MyLog;
import de.greenrobot.net.SharedHttpClient;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class to load bitmaps in a background thread; includes static in-memory cache.
 * 
 */
@Deprecated
public class BitmapHelper {

    public interface BitmapCallback {
        void onBitmapDownloaded(String bitmapUrl, Bitmap bitmap);
    }

    public interface BitmapFailedCallback {
        void onBitmapFailed(String bitmapUrl, Throwable ex);
    }

    /**
     * Shared by all instances and keyed by the plain URL, holding unprocessed bitmaps only.
     * Created by the first constructor call.
     */
    private static ObjectCache<String, Bitmap> bitmapCache;
    /**
     * Cached pool: each concurrent download may get its own thread, with no upper bound.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Keyed by key(): either the URL or "<processorKey>" followed by the URL.
     */
    private final Map<String, Bitmap> bitmaps;
    /**
     * Guarded by this instance's lock. A key leaves this set only when evicted in
     * checkMaximumCapacity or cleared, so a finished or failed key is not submitted again until
     * then.
     */
    private final Set<String> inProgress;
    private final Set<String> failedBitmapUrls;
    private final BitmapCallback callback;
    private DelayedBitmapCallback delayedBitmapCallback;
    private BitmapFailedCallback callbackFailed;
    private final Activity activity;
    private final DefaultHttpClient httpClient;
    private boolean useStaticCache;
    private String user;
    private String password;
    /**
     * Non-null only while maxCapacity > 0; the head is the least recently used key.
     */
    private Queue<String> lruQueue;
    private int maxCapacity;

    private static void initBitmapCache() {
        boolean useSoftRefs = false;
        try {
            String versionStr = Build.VERSION.SDK;
            // API level 9 and above gets soft references, lower levels weak ones; an unparsable
            // value also leaves weak references.
            if (Integer.parseInt(versionStr) >= Build.VERSION_CODES.GINGERBREAD) {
                useSoftRefs = true;
            } else {
                useSoftRefs = false;
            }
        } catch (RuntimeException e) {
            // ignore
        }

        if (useSoftRefs) {
            bitmapCache = ObjectCache.createUsingSoftReferences();
            MyLog.d("Initialized bitmap cache with soft references");
        } else {
            bitmapCache = ObjectCache.createUsingWeakReferences();
            MyLog.d("Initialized bitmap cache with weak references");
        }
    }

    public static BitmapHelper createForAdapterNotifications(Activity activity, BaseAdapter adapter) {
        BitmapHelper bitmapHelper = new BitmapHelper(activity);
        // The callback gets msToDelay / 3 and msToDelay, so 600 passes 200 and 600.
        bitmapHelper.setDelayedCallback(600, null, adapter);
        return bitmapHelper;
    }

    public static void initImageView(Activity activity, ImageView imageView, String bitmapUrl) {
        initImageView(activity, imageView, bitmapUrl, null);
    }

    /**
     * Sets the bitmap of the given URL to the image view, either directly if cached or once downloaded. Clears the
     * image view if the URL is null or blank.
     */
    public static void initImageView(Activity activity, final ImageView imageView, String bitmapUrl,
            BitmapFailedCallback failedCallbackOrNull) {
        // Null, empty and whitespace-only URLs all clear the image view.
        if (bitmapUrl != null && bitmapUrl.trim().length() != 0) {
            // A fresh helper per call. A cached bitmap is set directly below; otherwise the
            // download is submitted and the callback sets it on the UI thread.
            BitmapHelper bitmapHelper = new BitmapHelper(activity, new BitmapCallback() {
                @Override
                public void onBitmapDownloaded(String url, Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });
            bitmapHelper.setCallbackFailed(failedCallbackOrNull);
            Bitmap bitmap = bitmapHelper.getBitmap(bitmapUrl);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Uses the default HTTP client ({@link SharedHttpClient#get()}) without any callbacks.
     */
    public BitmapHelper() {
        this(SharedHttpClient.get(), null, null);
    }

    /**
     * Uses the default HTTP client ({@link SharedHttpClient#get()}) without any callbacks.
     */
    public BitmapHelper(Activity activity) {
        this(SharedHttpClient.get(), activity, null);
    }

    /**
     * Uses the default HTTP client ({@link SharedHttpClient#get()}) calling the given callback on the UI thread.
     */
    public BitmapHelper(Activity activity, BitmapCallback callback) {
        this(SharedHttpClient.get(), activity, callback);
    }

    /**
     * Uses the given HTTP client, calling the given callback on the UI thread.
     */
    public BitmapHelper(DefaultHttpClient httpClient, Activity activity, BitmapCallback callback) {
        this.httpClient = httpClient;
        this.activity = activity;
        this.callback = callback;
        bitmaps = new ConcurrentHashMap<String, Bitmap>();
        inProgress = new HashSet<String>();
        useStaticCache = true;
        failedBitmapUrls = new HashSet<String>();
        if (bitmapCache == null) {
            initBitmapCache();
        }
    }

    /**
     * If you need HTTP authentication (HTTP Basic auth), provide your authentication credentials before downloading.
     */
    public void initHttpAuth(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Sets the maximum number of bitmaps to keep around. Deletion is based on LRU (least recently used).
     */
    public void setMaxCapacity(int maxCapacity) {
        // 0 turns the limit off and negative values throw. Bitmaps already held are queued in map
        // order, not usage order, and trimmed at once.
        if (maxCapacity > 0) {
            lruQueue = new ConcurrentLinkedQueue<String>();
            lruQueue.addAll(bitmaps.keySet());
        } else if (maxCapacity == 0) {
            lruQueue = null;
        } else {
            throw new IllegalArgumentException("Illegal capacity: " + maxCapacity);
        }
        this.maxCapacity = maxCapacity;
        checkMaximumCapacity();
    }

    public void setCallbackFailed(BitmapFailedCallback callbackFailed) {
        this.callbackFailed = callbackFailed;
    }

    /**
     * Adds an instance of {@link DelayedBitmapCallback} used internally with the given delay (in ms).
     */
    public void setDelayedCallback(int msToDelay, BitmapCallback delayedCallback, BaseAdapter adapter) {
        delayedBitmapCallback = new DelayedBitmapCallback(activity, msToDelay / 3, msToDelay, delayedCallback, adapter);
    }

    /**
     * Tries to load the bitmap of the given URL.
     * 
     * @return null if the request is already in progress.
     */
    public synchronized Future<Bitmap> submitBitmapUrl(String url, BitmapProcessor processorOrNull) {
        Future<Bitmap> future = null;
        String key = key(url, processorOrNull);
        // Returns null both when the key is already in progress and when it was found in memory;
        // in the latter case the callbacks are posted right away.
        if (!inProgress.contains(key)) {
            inProgress.add(key);
            Bitmap cached = getBitmapWithoutSubmit(url, processorOrNull);
            if (cached != null) {
                callCallbacks(url, cached);
            } else {
                future = threadPool.submit(new DownloadCallable(url, processorOrNull));
            }
        }
        return future;
    }

    /**
     * The plain callback needs an activity to reach the UI thread and is otherwise only logged.
     * The delayed callback runs on the calling thread.
     */
    private void callCallbacks(final String url, final Bitmap bitmap) {
        if (callback != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapDownloaded(url, bitmap);
                    }
                });
            } else {
                MyLog.e("Cannot call callback");
            }
        }
        if (delayedBitmapCallback != null) {
            delayedBitmapCallback.onBitmapDownloaded(url, bitmap);
        }
    }

    /**
     * Copies a statically cached bitmap into this instance under the plain URL.
     */
    private synchronized Bitmap checkInitFromCache(String url) {
        Bitmap bitmap = null;
        if (useStaticCache) {
            bitmap = bitmapCache.get(url);
            if (bitmap != null) {
                putBitmap(url, bitmap);
            }
        }
        return bitmap;
    }

    private synchronized void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
        checkAddToLruQueue(key);
        checkMaximumCapacity();
    }

    private void checkAddToLruQueue(String key) {
        // Remove-then-add moves the key to the tail as most recently used. Only reached with
        // maxCapacity > 0, so lruQueue is set.
        if (maxCapacity > 0) {
            lruQueue.remove(key);
            lruQueue.add(key);
        }
    }

    /**
     * Evicts from the queue head. With maxCapacity 3 and 5 held keys, the 2 oldest go. Dropping
     * the key from inProgress allows it to be submitted again.
     */
    private void checkMaximumCapacity() {
        if (maxCapacity > 0 && lruQueue.size() > maxCapacity) {
            // Check first without the lock, then again inside the synchronized block
            if (bitmaps.size() > maxCapacity) {
                int removeCount = 0;
                synchronized (this) {
                    while (lruQueue.size() > maxCapacity && bitmaps.size() > maxCapacity) {
                        String keyToRemove = lruQueue.poll();
                        Bitmap removed = bitmaps.remove(keyToRemove);
                        inProgress.remove(keyToRemove);
                        if (removed != null) {
                            removeCount++;
                        }
                    }
                }
                if (removeCount > 0) {
                    MyLog.d(removeCount + " bitmaps removed;" + " bitmap count: " + bitmaps.size()
                            + " maxCapacity: " + maxCapacity + ", LRU queue size: " + lruQueue.size());
                }
            }
        }
    }

    /**
     * Downloads and decodes the bitmap from the given URL.
     */
    public Bitmap downloadBitmap(String url) throws IOException {
        return BitmapUtils.downloadBitmap(httpClient, url, user, password);
    }

    public Bitmap getBitmap(String url) {
        return getBitmap(url, null);
    }

    /**
     * Tries to load the bitmap in the cache with the given URL. Else, schedules a loading.
     * 
     * @return null if not in cache
     */
    public Bitmap getBitmap(String url, BitmapProcessor processorOrNull) {
        // Returns null while a download is pending; the result then arrives through the callbacks.
        Bitmap bitmap = getBitmapWithoutSubmit(url, processorOrNull);
        if (bitmap == null) {
            submitBitmapUrl(url, processorOrNull);
        }
        return bitmap;
    }

    /**
     * Similar to {@link #getBitmap(String)} but downloads bitmap synchronously from the given URL. Good for ListView
     * adapters which load in their own thread.
     */
    public synchronized Bitmap getBitmapSynchronously(String url) throws IOException {
        return getBitmapSynchronously(url, false);
    }
    
    
    /**
     * Holds this instance's lock for the whole download, so other synchronized calls on it wait.
     * Bypasses the in-progress check.
     */
    public synchronized Bitmap getBitmapSynchronously(String url, boolean callCalbacks) throws IOException {
        Bitmap bitmap = getBitmapWithoutSubmit(url, null);
        if (bitmap == null) {
            bitmap = new DownloadCallable(url, callCalbacks).call();
        }
        return bitmap;
    }

    /**
     * Tries to load the bitmap in the cache with the given URL. Does not schedule loading in any other case (like
     * {@link #getBitmap(String)} does).
     */
    public Bitmap getBitmapWithoutSubmit(String url, BitmapProcessor processorOrNull) {
        String key = key(url, processorOrNull);
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            // A processed variant is derived from the raw statically cached bitmap and stored
            // under its processor key, next to the raw entry under the URL.
            bitmap = checkInitFromCache(url);
            if (bitmap != null) {
                if (processorOrNull != null) {
                    bitmap = processorOrNull.processBitmap(bitmap);
                }
                putBitmap(key, bitmap);
            }
        } else {
            checkAddToLruQueue(key);
        }
        return bitmap;
    }

    /**
     * Processor key "round" with URL "a.png" gives "<round>a.png"; the same URL with different
     * processors gives separate entries.
     */
    private String key(String url, BitmapProcessor processorOrNull) {
        String key;
        if (processorOrNull != null) {
            key = "<" + processorOrNull.getBitmapProcessorKey() + ">" + url;
        } else {
            key = url;
        }
        return key;
    }

    /**
     * The processor constructor always calls callbacks; the boolean constructor never processes.
     */
    private final class DownloadCallable implements Callable<Bitmap> {
        private final BitmapProcessor processorOrNull;
        private final String url;
        private final boolean callCallbacks;

        private DownloadCallable(String url, BitmapProcessor processorOrNull) {
            this.url = url;
            this.processorOrNull = processorOrNull;
            callCallbacks = true;
        }

        private DownloadCallable(String url, boolean callback) {
            this.url = url;
            this.callCallbacks = callback;
            processorOrNull = null;
        }

        @Override
        public Bitmap call() throws IOException {
            Bitmap bitmap = downloadBitmapWithFailureHandling();
            if (useStaticCache) {
                // The static cache gets the unprocessed bitmap, so other processors can derive
                // their own variants from it.
                bitmapCache.put(url, bitmap);
            }
            if (processorOrNull != null) {
                bitmap = processorOrNull.processBitmap(bitmap);
            }
            putBitmap(key(url, processorOrNull), bitmap);
            if (callCallbacks) {
                callCallbacks(url, bitmap);
            }
            return bitmap;
        }

        /**
         * On any failure the URL, not the key, is recorded as failed, the failure callback is
         * posted only when callbacks are enabled, and the throwable is rethrown with its type
         * kept; other checked exceptions are wrapped.
         */
        private Bitmap downloadBitmapWithFailureHandling() throws IOException {
            Bitmap bitmap;
            try {
                bitmap = downloadBitmap(url);
            } catch (final Throwable th) {
                synchronized (BitmapHelper.this) {
                    failedBitmapUrls.add(url);
                }
                if (callCallbacks && callbackFailed != null) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callbackFailed.onBitmapFailed(url, th);
                            }
                        });
                    } else {
                        MyLog.e("No activity, cannot call callback for exception:", th);
                    }
                } else {
                    MyLog.d("No callback for failed bitmap (" + th + ")");
                }
                if (th instanceof IOException) {
                    throw (IOException) th;
                } else if (th instanceof RuntimeException) {
                    throw (RuntimeException) th;
                } else if (th instanceof Error) {
                    throw (Error) th;
                } else {
                    throw new RuntimeException(th);
                }
            }
            return bitmap;
        }
    }

    public boolean isUseStaticCache() {
        return useStaticCache;
    }

    /**
     * If true (default), uses a cache for downloaded bitmaps that is statically held in memory. This cache lives on
     * after the Activity this instance belongs to is gc'ed. All instances of BitmapHelper use the same cache.
     * 
     * @param useStaticCache
     */
    public void setUseStaticCache(boolean useStaticCache) {
        this.useStaticCache = useStaticCache;
    }

    public void clearCache() {
        // Clears the static cache for every instance; this instance's map is untouched.
        bitmapCache.clear();
    }

    public synchronized void clearBitmaps() {
        bitmaps.clear();
        inProgress.clear();
        if (lruQueue != null) {
            lruQueue.clear();
        }
    }

    /** Returns the cleared bitmap */
    public synchronized Bitmap clearBitmap(String url) {
        // Removes only the entry stored under exactly this string; processed variants live under
        // their key() form. Dropping it from inProgress lets it be loaded again.
        inProgress.remove(url);
        if (lruQueue != null) {
            lruQueue.remove(url);
        }
        return bitmaps.remove(url);
    }

    public boolean isBitmapAvailable(String url) {
        // Matches exact map keys, so processed variants need their key() form.
        return bitmaps.containsKey(url);
    }

    public int getBitmapCount() {
        return bitmaps.size();
    }

    /**
     * If true, the given bitmap url was tried to download, but failed.
     */
    public synchronized boolean isFailed(String bitmapUrl) {
        // Holds plain URLs, never keys; nothing here removes entries.
        return failedBitmapUrls.contains(bitmapUrl);
    }

}
