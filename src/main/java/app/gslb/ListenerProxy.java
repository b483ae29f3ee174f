/*
 * Forwards each ResolveReporter callback to an optional listener and drops it when none is set,
 * which lets GslbClient hand out a listener object that is never null.
 */
package app.gslb;

import java.util.List;

public class ListenerProxy implements ResolveReporter {
    public ResolveReporter listener;

    public ListenerProxy(ResolveReporter listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String domain, String ip, Exception cause) {
        if (listener != null) {
            listener.onError(domain, ip, cause);
        }
    }

    @Override
    public void onInfo(String domain, String msg) {
        if (listener != null) {
            listener.onInfo(domain, msg);
        }
    }

    @Override
    public void onStatus(String domain, String ip, int status) {
        if (listener != null) {
            listener.onStatus(domain, ip, status);
        }
    }

    @Override
    public void onResult(String domain, List<String> ips, boolean fromCache) {
        if (listener != null) {
            listener.onResult(domain, ips, fromCache);
        }
    }
}
