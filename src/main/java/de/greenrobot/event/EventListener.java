package de.greenrobot.event;

/**
 * A listener for events.
 * 
 * @param <T>
 *            Specific class of the event.
 */
public interface EventListener<T> {
    /**
     * Receives one event of type T per call.
     */
    void handleEvent(T event);
}
