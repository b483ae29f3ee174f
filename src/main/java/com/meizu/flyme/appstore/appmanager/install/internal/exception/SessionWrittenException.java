/*
 * An IOException that ExceptionTransformer records as DOWNLOAD_FAIL, not INSTALL_FAIL, with the
 * session_writing_exception text; it offers all four Throwable constructor shapes.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class SessionWrittenException extends IOException {
    public SessionWrittenException() {
    }

    public SessionWrittenException(String message) {
        super(message);
    }

    public SessionWrittenException(Throwable cause) {
        super(cause);
    }

    public SessionWrittenException(String message, Throwable cause) {
        super(message, cause);
    }
}
