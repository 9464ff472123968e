package de.greenrobot.utils;

import android.os.Handler;

import de.greenrobot.MyLog;

import java.io.IOException;
import java.util.HashMap;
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

/**
 * Runs work items in a thread pool and caches the results. Ensures that for each work item no thread is started if
 * that item is already running in a thread. Optionally calls completed callbacks to update UI elements, etc.
 * 
 * An optional static cache can be set so work items can reuse each other's results.
 * 
 */
public abstract class CachedWorkExecutor<I, R> {

    /**
     * Shared by all executors. A cached pool reuses idle threads and creates new ones on demand,
     * so submitted work never queues waiting for a free thread.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Maps a static cache ID to one cache shared by every executor using that ID. All access locks
     * this map because HashMap is not thread-safe.
     */
    private static Map<String, ObjectCache<Object, Object>> staticCacheMap = new HashMap<String, ObjectCache<Object, Object>>();

    public static void clearStaticCache(String staticCacheId) {
        synchronized (staticCacheMap) {
            ObjectCache<Object, Object> staticCache = staticCacheMap.get(staticCacheId);
            if (staticCache != null) {
                staticCache.clear();
            }
        }
    }

    /**
     * Drops the caches themselves. getStaticCache creates a new, empty cache for an ID on its next
     * use.
     */
    public static void clearAllStaticCaches() {
        synchronized (staticCacheMap) {
            staticCacheMap.clear();
        }
    }

    public interface WorkCompletedCallback<I, R> {
        /**
         * @param result
         *            Result, possibly post processed with the {@link WorkPostProcessor}
         */
        void onWorkCompleted(I input, R result);
    }

    public interface WorkFailedCallback<I> {
        /**
         * @param failure
         *            What was thrown while doing the work
         */
        void onWorkFailed(I input, Throwable failure);
    }

    public interface WorkPostProcessor<I, R> {
        /**
         * @param input
         * @param result
         *            Result calculated by the {@link CachedWorkExecutor#work(Object)} method
         * @return The post processed result
         */
        R postProcessWork(I input, R result);
    }

    /**
     * Identifies a result by input plus post processor, so the same input processed differently is
     * cached separately. A key built without a processor equals one built with a null processor.
     */
    private static final class Key<I> {
        final I input;
        final WorkPostProcessor<I, ?> postProcessor;
        private final int hashCode;

        public Key(I input, WorkPostProcessor<I, ?> postProcessor) {
            super();
            this.input = input;
            this.postProcessor = postProcessor;
            if (postProcessor != null) {
                // Equal keys always get equal hashes, which is all HashMap needs. Example: input
                // hash 0b0101 and processor hash 0b0011 give 0b0111.
                hashCode = input.hashCode() | postProcessor.hashCode();
            } else {
                hashCode = input.hashCode();
            }
        }

        public Key(I input) {
            super();
            this.input = input;
            postProcessor = null;
            hashCode = input.hashCode();
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            boolean equals = (this == obj);
            if (!equals && obj instanceof Key<?>) {
                Key<I> other = (Key<I>) obj;
                // Input is never null here, since the constructor already called input.hashCode().
                equals = input.equals(other.input);
                if (equals) {
                    // Two keys without a processor match. A key with a processor never matches one
                    // without.
                    if (postProcessor != null) {
                        equals = postProcessor.equals(other.postProcessor);
                    } else if (other.postProcessor != null) {
                        equals = false;
                    }
                }
            }
            return equals;
        }

        @Override
        public String toString() {
            return "Key [input=" + input + ", hashCode=" + hashCode + "]";
        }

    }

    /**
     * Runs the work for one input, fills the static cache with the raw result, then stores the
     * post processed result in this executor.
     */
    private final class WorkCallable implements Callable<R> {

        private final I input;
        private final WorkPostProcessor<I, R> processorOrNull;
        private final boolean callCallbacks;

        private WorkCallable(I input, WorkPostProcessor<I, R> processorOrNull) {
            super();
            this.input = input;
            this.processorOrNull = processorOrNull;
            callCallbacks = true;
        }

        private WorkCallable(I input, boolean callCallbacks) {
            super();
            this.input = input;
            this.callCallbacks = callCallbacks;
            processorOrNull = null;
        }

        @Override
        public R call() throws Exception {
            R result = workWithFailureHandling();
            // The static cache gets the result before post processing, so executors with other
            // processors can reuse it.
            ObjectCache<I, R> staticCache = getStaticCache();
            if (staticCache != null) {
                staticCache.put(input, result);
            }

            if (processorOrNull != null) {
                result = processorOrNull.postProcessWork(input, result);
            }
            // putResult also clears the in-progress mark, so the input can be submitted again
            // later.
            putResult(new Key<I>(input, processorOrNull), result);
            if (callCallbacks) {
                callCallbacks(input, result);
            }
            return result;
        }

        /**
         * Records the failure and notifies before rethrowing. IOException and Error pass through
         * unchanged; any other throwable is wrapped in a RuntimeException.
         */
        private R workWithFailureHandling() throws Exception {
            final R result;
            try {
                result = work(input);
            } catch (Throwable th) {
                synchronized (CachedWorkExecutor.this) {
                    workFailed.add(new Key<I>(input, processorOrNull));
                    // Clears the in-progress mark, so the input can be submitted again.
                    workInProgress.remove(new Key<I>(input, processorOrNull));
                }
                // The volatile field is read once, so the posted runnable uses the callback set at
                // failure time.
                final WorkFailedCallback<I> callback = callbackFailed;
                if (callCallbacks && callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWorkFailed(input, th);
                        }
                    });
                } else {
                    MyLog.d("No callback for failed work (" + th + ")");
                }
                if (th instanceof IOException) {
                    throw (Exception) th;
                } else if (th instanceof Error) {
                    throw (Error) th;
                } else {
                    throw new RuntimeException(th);
                }
            }
            return result;
        }

    }

    private Handler handler;
    private volatile WorkCompletedCallback<I, R> callback;
    private volatile WorkFailedCallback<I> callbackFailed;
    /**
     * A ConcurrentHashMap lets lookups run without locking, but it rejects null keys and values,
     * so work must not return null. The two sets are plain HashSets and are only touched while
     * synchronized on this executor.
     */
    private final Map<Key<I>, R> workCompleted;
    private final Set<Key<I>> workInProgress;
    private final Set<Key<I>> workFailed;
    /**
     * Stays null unless a positive capacity is set. The oldest used key is at the head.
     */
    private Queue<Key<I>> workLruQueue;
    private int maxCapacity;
    private String staticCacheId;

    public CachedWorkExecutor() {
        this(null);
    }

    public CachedWorkExecutor(WorkCompletedCallback<I, R> callback) {
        // new Handler() binds to the calling thread's Looper, so this constructor needs a thread
        // with a Looper. Callbacks are posted there.
        this(callback, new Handler());
    }

    public CachedWorkExecutor(WorkCompletedCallback<I, R> callback, Handler handler) {
        super();
        this.callback = callback;
        this.handler = handler;
        workCompleted = new ConcurrentHashMap<Key<I>, R>();
        workInProgress = new HashSet<Key<I>>();
        workFailed = new HashSet<Key<I>>();
    }

    /**
     * Allows to customize the handler the callbacks are posted to.
     */
    public void setHandlerForCallbacks(Handler handler) {
        this.handler = handler;
    }

    /**
     * Limits the number of results in this executor's cache. If we have this many results and new work has to be done
     * (i.e. new input), the least recently used results will be discarded.
     */
    public void setMaxResultCapacity(int maxResultsInCache) {
        if (maxResultsInCache > 0) {
            workLruQueue = new ConcurrentLinkedQueue<Key<I>>();
            // The rebuilt queue follows the map's iteration order, not actual usage.
            workLruQueue.addAll(workCompleted.keySet());
        } else if (maxResultsInCache == 0) {
            // Zero means unlimited.
            workLruQueue = null;
        } else {
            throw new IllegalArgumentException("Illegal capacity: " + maxResultsInCache);
        }

        maxCapacity = maxResultsInCache;
        // Shrinks at once if the cache already holds more results than the new limit.
        checkMaximumCapacity();
    }

    public void setCallback(WorkCompletedCallback<I, R> callback) {
        this.callback = callback;
    }

    public void setCallbackFailed(WorkFailedCallback<I> callbackFailed) {
        this.callbackFailed = callbackFailed;
    }

    public abstract R work(I input) throws Exception;

    /**
     * Returns a Future only when new work is started. Returns null if identical work is in
     * progress or a result already exists; in that case the callback is posted directly.
     */
    public synchronized Future<R> submitWork(I input, WorkPostProcessor<I, R> processorOrNull) {
        Key<I> key = new Key<I>(input, processorOrNull);
        Future<R> future = null;
        if (!workInProgress.contains(key)) {
            workInProgress.add(key);
            // The key is marked in progress before the lookup. An existing result removes the
            // mark again.
            R existingResult = getExistingResult(input, processorOrNull);
            if (existingResult != null) {
                workInProgress.remove(key);
                callCallbacks(input, existingResult);
            } else {
                WorkCallable callable = new WorkCallable(input, processorOrNull);
                future = threadPool.submit(callable);
            }
        }
        return future;
    }

    private void callCallbacks(final I input, final R result) {
        // Snapshot of the volatile callback, so a later setCallback does not affect this post.
        final WorkCompletedCallback<I, R> callbackToCall = callback;
        if (callbackToCall != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbackToCall.onWorkCompleted(input, result);
                }
            });
        }
    }

    /**
     * Synchronized so the result map, in-progress and failed sets and LRU queue change together.
     */
    private synchronized void putResult(Key<I> key, R result) {
        workCompleted.put(key, result);
        workInProgress.remove(key);
        workFailed.remove(key);

        checkAddToLruQueue(key);

        checkMaximumCapacity();
    }

    /**
     * Stores under the key without a processor, which getResult(input) and isCompleted look up.
     */
    public void putResult(I input, R result) {
        Key<I> key = new Key<I>(input);
        putResult(key, result);
    }

    /**
     * Stores a result for ready work input with the given post processor.
     */
    public void putResult(I input, WorkPostProcessor<I, R> processorOrNull, R result) {
        Key<I> key = new Key<I>(input, processorOrNull);
        putResult(key, result);
    }

    private void checkAddToLruQueue(Key<I> key) {
        if (maxCapacity > 0) {
            // Moving the key to the tail marks it most recently used. remove scans the whole
            // queue.
            workLruQueue.remove(key);
            workLruQueue.add(key);
        }
    }

    private void checkMaximumCapacity() {
        // The unlocked pre-check keeps the common case cheap, and the loop re-checks under the
        // lock. Both sizes must exceed the limit because the queue can hold keys with no stored
        // result. Example: limit 2 and three results means the head key is polled and removed,
        // leaving 2.
        if (maxCapacity > 0 && workLruQueue.size() > maxCapacity && workCompleted.size() > maxCapacity) {
            int removed = 0;
            synchronized (this) {
                while (workLruQueue.size() > maxCapacity && workCompleted.size() > maxCapacity) {
                    Key<I> key = workLruQueue.poll();
                    R removedResult = workCompleted.remove(key);
                    // Evicted keys also leave the in-progress set, so they can be submitted again.
                    workInProgress.remove(key);
                    // Queue keys with no stored result are dropped without counting as removed.
                    if (removedResult != null) {
                        removed++;
                    }
                }
            }
            if (removed > 0) {
                MyLog.d(removed + " results removed; result count: " + workCompleted.size() + " maxCapacity: "
                    + maxCapacity + ", LRU queue size: " + workLruQueue.size());
            }
        }
    }

    /**
     * Checks if the result is ready and returns it if that's the case. If not ready, it submits the work and returns
     * null. Callback will be called when the result is ready.
     */
    public R getResult(I input) {
        return getResult(input, null);
    }

    /**
     * Checks if the result is ready and returns it if that's the case. If not ready, it submits the work and returns
     * null. Callback will be called when the result is ready.
     */
    public R getResult(I input, WorkPostProcessor<I, R> processorOrNull) {
        // Returns null while work is pending. With a callback set, the result arrives later via
        // the handler.
        R existing = getExistingResult(input, processorOrNull);
        if (existing == null) {
            submitWork(input, processorOrNull);
        }
        return existing;
    }

    /**
     * If there is already an existing result, it will be used. Otherwise we perform the work synchronously.
     * 
     * The callback will not be called!
     */
    public R workSynchronously(I input) throws Exception {
        return workSynchronously(input, false);
    }

    /**
     * If there is already an existing result, it will be used. Otherwise we perform the work synchronously.
     * 
     * If callCalbacks is false, the callback will not be called!
     */
    public R workSynchronously(I input, boolean callCalbacks) throws Exception {
        R result = getExistingResult(input, null);
        if (result == null) {
            // Runs on the calling thread, not the pool, and failures propagate to the caller.
            result = new WorkCallable(input, callCalbacks).call();
        }
        return result;
    }

    /** null if not yet fetched */
    public R getExistingResult(I input, WorkPostProcessor<I, R> processorOrNull) {
        Key<I> key = new Key<I>(input, processorOrNull);
        R result = workCompleted.get(key);
        // Marks the key as used even on a miss.
        checkAddToLruQueue(key);

        if (result == null) {
            ObjectCache<I, R> staticCache = getStaticCache();
            if (staticCache != null) {
                result = staticCache.get(input);
            }
            if (result != null) {
                if (processorOrNull != null) {
                    // The static cache holds raw results, so this executor's processor runs again
                    // on them.
                    result = processorOrNull.postProcessWork(input, result);
                }
                putResult(key, result);
            }
        }

        return result;
    }

    /**
     * Use a static cache with this executor. To clear the cache, call
     * {@link CachedWorkExecutor#clearStaticCache(String)}
     * 
     * @param staticCacheId
     *            Arbitrary ID to access the cache.
     */
    public void useStaticCache(String staticCacheId) {
        this.staticCacheId = staticCacheId;
    }

    /**
     * Uses a raw type because one map holds caches for executors of any type parameters. Executors
     * sharing an ID must use compatible input and result types.
     */
    protected ObjectCache<I, R> getStaticCache() {
        if (staticCacheId == null) {
            return null;
        } else {
            synchronized (staticCacheMap) {
                ObjectCache staticCache = staticCacheMap.get(staticCacheId);
                if (staticCache == null) {
                    staticCache = ObjectCache.create();
                    staticCacheMap.put(staticCacheId, staticCache);
                }
                return staticCache;
            }
        }
    }

    public void clearStaticCache() {
        if (staticCacheId != null) {
            CachedWorkExecutor.clearStaticCache(staticCacheId);
        }
    }

    public void clearAllResults() {
        workCompleted.clear();
        if (workLruQueue != null) {
            workLruQueue.clear();
        }
    }

    public R clearResult(I input) {
        // Only removes the result stored without a processor.
        Key<I> key = new Key<I>(input);
        if (workLruQueue != null) {
            workLruQueue.remove(key);
        }
        return workCompleted.remove(key);
    }

    public boolean isCompleted(I input) {
        return workCompleted.containsKey(new Key<I>(input));
    }

    /** Number of completed work items available. */
    public int getResultCount() {
        return workCompleted.size();
    }

    /** True if the work failed the last time it was submitted. */
    public synchronized boolean isFailed(I input) {
        // Only checks failures of work submitted without a post processor.
        return workFailed.contains(new Key<I>(input));
    }

}
