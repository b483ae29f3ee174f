package app.device;

import android.view.View;

public final class RequestManagerUtil {

    /**
     * Throws ClassCastException unless the manager returned for this view is an AppRequestManager.
     */
    public static AppRequestManager getRequestManager(View view) {
        return (AppRequestManager) b.b.a.c_2.u(view);
    }
}
