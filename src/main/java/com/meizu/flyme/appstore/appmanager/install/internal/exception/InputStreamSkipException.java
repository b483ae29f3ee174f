/*
 * An IOException wrapping a cause, with or without its own message, that ExceptionTransformer
 * records as DOWNLOAD_FAIL with the server_skip_exception text.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class InputStreamSkipException extends IOException {
    public InputStreamSkipException(Throwable cause) {
        super(cause);
    }

    public InputStreamSkipException(String message, Throwable cause) {
        super(message, cause);
    }
}
