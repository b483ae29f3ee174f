/*
 * Casts Glide's request manager for the view. The cast fails unless that manager is an
 * AppRequestManager.
 */
package app.device;

import android.view.View;

import com.bumptech.glide.Glide;

public final class RequestManagerUtil {

    public static AppRequestManager getRequestManager(View view) {
        return (AppRequestManager) Glide.with(view);
    }
}
