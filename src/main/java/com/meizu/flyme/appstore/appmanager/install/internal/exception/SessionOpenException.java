/*
 * An IOException built from a cause, optionally with a message, that ExceptionTransformer records
 * as INSTALL_FAIL with the session_open_exception text.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class SessionOpenException extends IOException {
    public SessionOpenException(Throwable cause) {
        super(cause);
    }

    public SessionOpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
