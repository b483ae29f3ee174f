/*
 * Sends a stats event through the optional callback, adding the app version, package name and
 * event name to the caller's map before passing it on under a fixed category.
 */
package app.gslb;

import android.content.Context;

import java.util.Map;

import app.watch.util.PackageInfoCache;

public class EventReporter {

    public Context context;
    public StatsCallback reporter;

    public EventReporter(Context context, StatsCallback reporter) {
        this.context = context.getApplicationContext();
        this.reporter = reporter;
    }

    /**
     * Writes into the given map, so the map must be mutable and non-null, and the three keys
     * overwrite any the caller set; with no callback, nothing is added or sent.
     */
    public void report(String event, Map<String, String> bundles) {
        if (reporter != null && context != null) {
            bundles.put("app_v", PackageInfoCache.getVersionName(context, context.getPackageName()));
            bundles.put("package", context.getPackageName());
            bundles.put("gslb_event", event);
            reporter.onStats("gslb.component.app", bundles);
        }
    }

}
