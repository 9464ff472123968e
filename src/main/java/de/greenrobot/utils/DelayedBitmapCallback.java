package de.greenrobot.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a "delay proxy" for {@link BitmapHelper.BitmapCallback} to reduce the number of redraws on a UI element. It delays the
 * actual onBitmapDownloaded calls.
 * 
 */
public class DelayedBitmapCallback implements BitmapHelper.BitmapCallback, Runnable {

    private final BaseAdapter baseAdapter;
    private final Handler handler;
    private final Queue<Data> queue;
    private final BitmapHelper.BitmapCallback delegate;
    private final AtomicBoolean handlerPending;
    private final int msToDelay;
    private final int msToDelayFirst;
    private final Activity activityForRunningOnUiThread;

    private boolean secondOrLaterPost;
    
    /**
     * @param activityForRunningOnUiThread
     *      If non-null, activity to call runOnUiThread on for delivering the bitmaps.
     * @param msToDelayFirstNotification
     *      Delay for calling the actual callback after the first image is available.
     * @param msToDelay
     *      Delay for calling the actual callback for later images.
     * @param delegate
     *      The real BitmapCallback.
     * @param baseAdapter
     *      If non-null, base adapter whose notifyDataSetChanged method will be called just before invoking the delegate.
     */
    protected DelayedBitmapCallback(Activity activityForRunningOnUiThread, int msToDelayFirstNotification, int msToDelay, BitmapHelper.BitmapCallback delegate, BaseAdapter baseAdapter) {
        super();
        this.activityForRunningOnUiThread = activityForRunningOnUiThread;
        this.msToDelayFirst = msToDelayFirstNotification;
        this.msToDelay = msToDelay;
        this.baseAdapter = baseAdapter;
        this.delegate = delegate;
        queue = new ConcurrentLinkedQueue<Data>();
        // Bound to the constructing thread's Looper, where the delays are counted.
        handler = new Handler();
        handlerPending = new AtomicBoolean();
    }

    @Override
    public void onBitmapDownloaded(String url, Bitmap bitmap) {
        // Without a delegate nothing is queued, but a run is still scheduled to notify the
        // adapter.
        if (delegate != null) {
            queue.add(new Data(url, bitmap));
        }
        // Only the call that flips the flag schedules a run. Later bitmaps join the queue and go
        // out with that same run.
        if (handlerPending.compareAndSet(false, true)) {
            // The first batch waits msToDelayFirst; all later batches wait msToDelay.
            final int delay = secondOrLaterPost ? msToDelay : msToDelayFirst;
            secondOrLaterPost = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With an activity, delivery goes through runOnUiThread; otherwise it runs on
                    // the handler's thread.
                    if (activityForRunningOnUiThread != null) {
                        activityForRunningOnUiThread.runOnUiThread(DelayedBitmapCallback.this);                        
                    } else {
                        DelayedBitmapCallback.this.run();
                    }
                }
            }, delay);
        }
    }

    /** Notifies the base adapter and delivers the queued bitmaps to the delegate. */
    @Override
    public void run() {
        // The flag is cleared before draining, so a bitmap arriving during delivery schedules a
        // new run instead of being stranded.
        if (!handlerPending.compareAndSet(true, false)) {
            throw new IllegalStateException("Handler pending was not set");
        }
        
        // The adapter is notified before the delegate, even when there is no delegate.
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();            
        }

        if (delegate != null) {
            while (true) {
                Data data = queue.poll();
                if (data == null) {
                    break;
                }
                delegate.onBitmapDownloaded(data.url, data.bitmap);
            }
        }
    }

    private static class Data {
        final String url;
        final Bitmap bitmap;

        public Data(String url, Bitmap bitmap) {
            super();
            this.url = url;
            this.bitmap = bitmap;
        }
    }

}
