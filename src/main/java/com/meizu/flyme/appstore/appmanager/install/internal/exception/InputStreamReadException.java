/*
 * An IOException that only wraps a cause, so its message is derived from that cause.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class InputStreamReadException extends IOException {
    public InputStreamReadException(Throwable cause) {
        super(cause);
    }
}
