/*
 * An IOException that ExceptionTransformer records as DOWNLOAD_FAIL with the
 * server_content_length_error text.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class FileIllegalException extends IOException {
    public FileIllegalException(String message) {
        super(message);
    }
}
