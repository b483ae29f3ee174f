/*
 * An IOException, built from a message or a cause, that ExceptionTransformer records as
 * INSTALL_FAIL with the session_sync_exception text.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class SessionSysException extends IOException {
    public SessionSysException(String message) {
        super(message);
    }

    public SessionSysException(Throwable cause) {
        super(cause);
    }
}
