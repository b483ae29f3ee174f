/*
 * StatsCallback that ignores the context it is given and drops every stats report.
 */
package app.download;

import android.content.Context;

import app.gslb.StatsCallback;

import java.util.Map;

public class StatsReporter implements StatsCallback {

    public StatsReporter(Context context) {

    }

    @Override
    public void onStats(String category, Map<String, String> stats) {
    }

}
