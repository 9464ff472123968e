package de.greenrobot.net.error;

/** The backend refused access to the resource (HTTP 403). */
public class BackendAuthenticationException extends BackendException {
    public BackendAuthenticationException(String message) {
        super(message);
    }
}
