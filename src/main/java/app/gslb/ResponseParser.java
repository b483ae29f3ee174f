/*
 * Turns the JSON built by IpResolver.fetchIps into a DomainIpInfo, collecting addresses from the
 * targets list and then the baks list with duplicates removed.
 */
package app.gslb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    public static DomainIpInfo parseResult(JSONObject response) throws JSONException {
        if (response == null) {
            return null;
        }
        String domain = response.getString("name");
        String key = response.getString("key");
        long loadTime = response.getLong("load_time");
        JSONObject body = response.getJSONObject("body");
        int code = body.getInt("code");
        // These two codes yield an entry with no addresses and a fixed lifetime of 3000*60*100 ms,
        // which is 18,000,000 ms or five hours.
        if (code == 110006 || code == 110002) {
            return new DomainIpInfo(domain, key, 3000L * 60L * 100L, loadTime);
        }
        JSONObject value = body.getJSONObject("value");
        // expire is in minutes and defaults to 300. For example, an entry loaded at T with expire
        // 10 gets a deadline of T + 600,000 ms, and null is returned once that deadline has
        // passed.
        long ttl = value.optLong("expire", 300L);
        long deadline = loadTime + ttl * 60L * 1000L;
        long now = System.currentTimeMillis();
        if (now >= deadline) {
            return null;
        }
        DomainIpInfo domainIpInfo = new DomainIpInfo(domain, key, ttl * 60L * 1000L, loadTime);
        List<String> ips = new ArrayList<String>();
        collectIps(value.optJSONArray("targets"), ips);
        collectIps(value.optJSONArray("baks"), ips);
        List<IpInfo> ipInfos = new ArrayList<IpInfo>(ips.size());
        for (String ip : ips) {
            ipInfos.add(new IpInfo(domainIpInfo, ip));
        }
        domainIpInfo.addIpInfos(ipInfos);
        return domainIpInfo;
    }

    /**
     * Entries without an ip field are skipped; the contains check keeps first-seen order while
     * dropping repeats.
     */
    public static void collectIps(JSONArray list, List<String> store) throws JSONException {
        if (list == null) {
            return;
        }
        for (int i = 0, n = list.length(); i < n; ++i) {
            JSONObject config = list.getJSONObject(i);
            if (config.has("ip")) {
                String ip = config.getString("ip");
                if (!store.contains(ip)) {
                    store.add(ip);
                }
            }
        }
    }
}
