package de.greenrobot.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages listeners for progress events and sends such events to its listeners. The progress value is a float value in
 * the range of 0-1.
 * 
 * @see ProgressEvent
 * @see ProgressListener
 */
public class ProgressEventSupport {
    private final Object sender;
    private final List<ProgressListener> listeners;
    private final ProgressEvent sharedProgressEvent;

    public ProgressEventSupport(Object sender) {
        super();
        this.sender = sender;
        this.listeners = new ArrayList<ProgressListener>();
        sharedProgressEvent = new ProgressEvent(null, 0);
    }

    /**
     * Informs all listeners about the progress (0-1).
     */
    public void fireProgressEvent(float progress) {
        this.fireProgressEvent(new ProgressEvent(sender, progress));
    }

    /**
     * Fires a progress event re-using shared object. Use only behind single threaded long running tasks.
     */
    public void fireProgressEventSharedInstance(float progress) {
        // The same object goes to every listener and is overwritten on the next call. Listeners
        // must read it before returning, and two threads firing at once would mix values.
        sharedProgressEvent.setSender(sender);
        sharedProgressEvent.setProgress(progress);
        fireProgressEvent(sharedProgressEvent);
    }

    /**
     * Informs all listeners about the progress (0-1).
     */
    public void fireProgressEvent(ProgressEvent progressEvent) {
        // Listeners are called synchronously in registration order. A listener must not add or
        // remove listeners from inside handleProgress, or the ArrayList iteration throws
        // ConcurrentModificationException.
        for (ProgressListener listener : listeners) {
            listener.handleProgress(progressEvent);
        }
    }

    /**
     * Adds the given listener.
     */
    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the given listener.
     */
    public boolean removeListener(ProgressListener listener) {
        // Returns false if the listener was not registered. Only the first occurrence is removed,
        // because addListener accepts duplicates.
        return listeners.remove(listener);
    }

    /**
     * Removes all existing listeners and adds the given listener.
     */
    public void setSingleListener(ProgressListener listener) {
        listeners.clear();
        this.listeners.add(listener);
    }
}
