package de.greenrobot.net.error;

/** The backend's answer could not be read. */
public class BackendParsingException extends BackendException {
    public BackendParsingException(String message) {
        super(message);
    }

    public BackendParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
