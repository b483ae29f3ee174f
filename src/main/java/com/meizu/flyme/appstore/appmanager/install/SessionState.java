/*
 * Lifecycle states of a download and install session, from creation through the download and
 * install outcomes. isTerminated counts PAUSED and CANCELED as stopped, along with both failures
 * and INSTALL_SUCCESS, but not DOWNLOAD_SUCCESS.
 */
package com.meizu.flyme.appstore.appmanager.install;

public enum SessionState {
    CREATED,
    WAITING,
    CONNECTING,
    STARTED,
    DOWNLOADING,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_FAIL,
    PAUSED,
    CANCELED,
    INSTALL_START,
    INSTALL_SUCCESS,
    INSTALL_FAIL;

    public final boolean isTerminated() {
        switch(this) {
            case INSTALL_FAIL:
            case DOWNLOAD_FAIL:
            case INSTALL_SUCCESS:
            case PAUSED:
            case CANCELED:
                return true;
            default:
                return false;
        }
    }
}
