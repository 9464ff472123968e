package de.greenrobot.event;

/**
 * Interface for event listeners. Listeners can register themselves to be informed about progresses of the operation
 * they are listening.
 * 
 * @see ProgressEventSupport
 */
public interface ProgressListener {

    /**
     * Called synchronously on the thread that fires the event.
     */
    void handleProgress(ProgressEvent progressEvent);
}
