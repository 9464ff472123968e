package de.greenrobot.net.error;

/** The backend could not be reached or the transfer failed. */
public class BackendSysException extends BackendException {
    public BackendSysException(Throwable cause) {
        super(cause);
    }

    public BackendSysException(String message, Throwable cause) {
        super(message, cause);
    }
}
