package de.greenrobot.net.error;

/** The backend did not accept the credentials (HTTP 401). */
public class BackendAuthorizationException extends BackendException {
    public BackendAuthorizationException(String message) {
        super(message);
    }
}
