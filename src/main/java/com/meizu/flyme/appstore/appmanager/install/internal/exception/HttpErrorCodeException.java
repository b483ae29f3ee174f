/*
 * An IOException whose message must be the HTTP status as decimal text; ExceptionTransformer
 * parses it into the session's error code.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class HttpErrorCodeException extends IOException {
    public HttpErrorCodeException(String code) {
        super(code);
    }
}
