package de.greenrobot.net.error;

/** The backend answered with an HTTP error code not covered by a more specific exception. */
public class BackendHttpCodeException extends BackendException {
    public BackendHttpCodeException(int httpCode, String reason) {
        super("HTTP code " + httpCode + ": " + reason);
    }
}
