/*
 * Builds one GslbClient the first time getDownloadManager is called and keeps it in a static
 * field. The client is built from the application context, with empty stats and error reporting
 * and the static logger as its resolve listener.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;

import app.gslb.GslbClient;
import app.gslb.ResolveReporter;

import com.meizu.flyme.appcenter.AppCenterApplication;

public class DownloadManagerHolder {
    public static ResolveReporter logger = new NullLogger();
    @SuppressLint("StaticFieldLeak")
    public static GslbClient downloadManager = null;

    /**
     * Synchronized, so that concurrent first calls build only one client. Every later call returns
     * the cached instance.
     */
    public static synchronized GslbClient getDownloadManager() {
        if (downloadManager == null) {
            Context context = AppCenterApplication.getInstance();
            // GslbClient instance init
            GslbClient.Builder builder = new GslbClient.Builder(context);
            builder.setStatsCallback(new StatsReporter(context));
            builder.setLogger(new NullErrorLogger());
            // Timeout of 100 milliseconds for the client's resolve calls.
            builder.setTimeoutMillis(100);
            builder.enabled = true;
            // The current logger object is handed over here, so assigning a new logger after the
            // build has no effect on this client.
            builder.setListener(logger);

            downloadManager = builder.build();
        }
        return downloadManager;
    }

}
