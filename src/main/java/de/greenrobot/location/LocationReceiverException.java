/*
 * Checked exception of the location receiver; start throws it with a message when no coarse or
 * fine provider is available for the current mode.
 */
package de.greenrobot.location;

public class LocationReceiverException extends Exception {
    private static final long serialVersionUID = -1989598772062331632L;

    public LocationReceiverException() {
        super();
    }

    public LocationReceiverException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LocationReceiverException(String detailMessage) {
        super(detailMessage);
    }

    public LocationReceiverException(Throwable throwable) {
        super(throwable);
    }
}
