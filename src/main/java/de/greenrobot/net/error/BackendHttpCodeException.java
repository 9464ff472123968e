package de.greenrobot.net.error;

/** The backend answered with an HTTP error code not covered by a more specific exception. */
public class BackendHttpCodeException extends BackendException {
    private final int httpCode;

    public BackendHttpCodeException(int httpCode, String reason) {
        super("HTTP code " + httpCode + ": " + reason);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
