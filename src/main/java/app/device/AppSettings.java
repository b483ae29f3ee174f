/*
 * Reads and writes boolean flags in one private preferences store reached through the application
 * singleton, and keeps the permission flag cached in a static field. isPermissionAllowed falls
 * back to the stored value only while the cached flag is false. setPermissionAllowed changes only
 * the in-memory flag, so persisting it needs a separate putBoolean call with permissionAllowKey.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.flyme.appcenter.AppCenterApplication;

public class AppSettings {

    public static String permissionAllowKey = "permission_allow";
    public static String autoDownloadKey = "atuo_download";
    //已经权限被授权
    public static boolean permissionAllowed;

    public static int DOWNLOAD_MODE_RECOMMEND = 1;
    public static int DOWNLOAD_MODE_UPDATE = 2;

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sharedPreferences = AppCenterApplication.getInstance().getSharedPreferences(
                "com.meizu.flyme.mstore.prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    public static boolean isPermissionAllowed() {
        // Once the flag is true it is never re-read, so a stored false has no effect until
        // setPermissionAllowed(false) resets the cache.
        if (!permissionAllowed) {
            permissionAllowed = getBoolean(permissionAllowKey, false);
        }
        return permissionAllowed;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = AppCenterApplication.getInstance().getSharedPreferences(
                "com.meizu.flyme.mstore.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory preferences at once, writes to disk in the background and
        // reports no success or failure.
        editor.apply();
    }

    public static void setPermissionAllowed(boolean isAllowed) {
        AppSettings.permissionAllowed = isAllowed;
    }
}
