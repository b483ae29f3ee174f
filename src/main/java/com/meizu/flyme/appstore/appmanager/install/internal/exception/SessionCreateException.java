/*
 * An IOException that ExceptionTransformer records as INSTALL_FAIL with the
 * session_create_exception text. The no-argument form leaves the message null, so the stored error
 * message falls back to toString().
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class SessionCreateException extends IOException {
    public SessionCreateException() {
    }

    public SessionCreateException(String message) {
        super(message);
    }

    public SessionCreateException(Throwable cause) {
        super(cause);
    }

    public SessionCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
