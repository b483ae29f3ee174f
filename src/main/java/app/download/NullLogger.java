/*
 * ResolveReporter whose four callbacks all do nothing. DownloadManagerHolder uses it as the
 * default listener for GslbClient resolve events, so those events are dropped.
 */
package app.download;

import app.gslb.ResolveReporter;

import java.util.HashMap;
import java.util.List;

public class NullLogger implements ResolveReporter {
    static {
        new HashMap<>();
    }

    @Override
    public void onError(String host, String message, Exception e) {
    }

    @Override
    public void onStatus(String host, String message, int code) {
    }

    @Override
    public void onResult(String s, List<String> list, boolean b) {
    }

    @Override
    public void onInfo(String host, String message) {

    }
}
