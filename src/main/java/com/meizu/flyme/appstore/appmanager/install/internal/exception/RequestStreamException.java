/*
 * An IOException that ExceptionTransformer records as DOWNLOAD_FAIL with the
 * network_request_exception text; it can carry a message, a cause or both.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class RequestStreamException extends IOException {
    public RequestStreamException(Throwable cause) {
        super(cause);
    }

    public RequestStreamException(String msg) {
        super(msg);
    }

    public RequestStreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
