/*
 * Receives resolution events: per-address errors and status codes, messages, and result lists
 * flagged as cached or fresh.
 */
package app.gslb;

import java.util.List;

public interface ResolveReporter {
	public void onError(String domain, String ip, Exception cause);
	public void onResult(String domain, List<String> ips, boolean fromCache);
	public void onInfo(String domain, String msg);
	public void onStatus(String domain, String ip, int status);
}
