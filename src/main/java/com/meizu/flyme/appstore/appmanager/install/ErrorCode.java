package com.meizu.flyme.appstore.appmanager.install;

import android.content.res.Resources;

import com.meizu.flyme.appstore.appmanager.R;

/**
 * Error codes a DownloadResult carries. The negative codes below -998 are the app-manager's own;
 * the small negative ones are the package manager's legacy install failures reported by a
 * committed install session; positive codes are HTTP statuses.
 */
public final class ErrorCode {
    /**
     * No final install result arrived in time after the commit.
     */
    public static final int INSTALL_TIMEOUT = -999;
    public static final int UNEXPECTED = -1000;
    public static final int CANCEL = -1001;
    public static final int FAILURE = -1002;
    public static final int OPEN_WRITE_NOT_ALLOWED = -1003;
    public static final int INSUFFICIENT_STORAGE = -1004;

    /**
     * PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE.
     */
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    /**
     * PackageManager.INSTALL_FAILED_SHARED_USER_INCOMPATIBLE.
     */
    public static final int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;
    /**
     * PackageManager.INSTALL_FAILED_UID_CHANGED.
     */
    public static final int INSTALL_FAILED_UID_CHANGED = -24;

    private ErrorCode() {
    }

    /**
     * Both the app-manager's own storage code and the system's install failure for storage count.
     */
    public static boolean isInsufficientStorage(int code) {
        return code == INSUFFICIENT_STORAGE || code == INSTALL_FAILED_INSUFFICIENT_STORAGE;
    }

    public static String getErrorMessage(Resources resources, int code) {
        switch (code) {
            case INSTALL_TIMEOUT:
                return resources.getString(R.string.install_timeout);
            case UNEXPECTED:
                return resources.getString(R.string.unexpected_exception);
            case CANCEL:
                return resources.getString(R.string.task_canceled);
            case FAILURE:
                return resources.getString(R.string.download_failure);
            case OPEN_WRITE_NOT_ALLOWED:
                return resources.getString(R.string.open_write_not_allowed);
            case INSUFFICIENT_STORAGE:
            case INSTALL_FAILED_INSUFFICIENT_STORAGE:
                return resources.getString(R.string.insufficient_storage);
            case INSTALL_FAILED_SHARED_USER_INCOMPATIBLE:
            case INSTALL_FAILED_UID_CHANGED:
                return resources.getString(R.string.install_incompatible);
            default:
                return resources.getString(R.string.install_failure_code, code);
        }
    }

    /**
     * For example 404 gives the not-found text, other 4xx the refused text, anything else the
     * server text; each shows the status.
     */
    public static String getHttpErrorMessage(Resources resources, int httpStatus) {
        if (httpStatus == 404) {
            return resources.getString(R.string.http_not_found, httpStatus);
        } else if (httpStatus >= 400 && httpStatus < 500) {
            return resources.getString(R.string.http_client_error, httpStatus);
        }
        return resources.getString(R.string.http_server_error, httpStatus);
    }
}
