package app.gslb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存IpRule的值
 */
public class IpRuleCache {

    public static IpRuleCache instance = new IpRuleCache();
    public Map<String, List<Integer>> ipLists = new HashMap<>();
    public Map<String, Map<String, String>> rules = new HashMap<>();

    public static IpRuleCache getInstance() {
        return instance;
    }

    public Map<String, String> getRules(String domain) {
        return rules.get(domain);
    }

    public boolean containsIp(String domain, int ip) {
        List<Integer> ipList = ipLists.get(domain);
        if (ipList != null) {
            return ipList.contains(ip);
        }
        return false;
    }

}
