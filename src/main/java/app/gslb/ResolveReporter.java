package app.gslb;

import java.util.List;

public interface ResolveReporter {
	public void onError(String type, String host, Exception e);
	public void onResult(String type, List<String> defaultIps, boolean ipv6);
	public void onInfo(String type, String info);
	public void onStatus(String type, String status, int errorMessage);
}
