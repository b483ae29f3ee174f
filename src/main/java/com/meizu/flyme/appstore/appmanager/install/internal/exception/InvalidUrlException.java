/*
 * An IOException whose message embeds the rejected URL between square brackets.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.exception;

import java.io.IOException;

public final class InvalidUrlException extends IOException {
    public InvalidUrlException(String url) {
        super("Url [" + url + "] is illegal for downloading, why did you come here?");
    }
}
