package de.greenrobot.net;

import java.io.IOException;

/** The server answered with an HTTP status code other than the one expected. */
public class UnexpectedHttpCodeException extends IOException {
    public UnexpectedHttpCodeException(int httpCode) {
        this(null, httpCode);
    }

    public UnexpectedHttpCodeException(String reason, int httpCode) {
        super("HTTP code " + httpCode + (reason != null ? ": " + reason : ""));
    }
}
