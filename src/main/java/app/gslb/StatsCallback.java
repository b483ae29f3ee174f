/*
 * Receives a named statistics event with its string parameters.
 */
package app.gslb;

import java.util.Map;

public interface StatsCallback {
    public void onStats(String key, Map<String, String> params);
}
