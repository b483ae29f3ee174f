/*
 * Keeps, for each domain, the extra request rules and the list of success status codes, in two
 * maps on one shared instance.
 */
package app.gslb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存IpRule的值
 */
public class IpRuleCache {

    public static IpRuleCache instance = new IpRuleCache();
    public Map<String, List<Integer>> successCodes = new HashMap<>();
    public Map<String, Map<String, String>> rules = new HashMap<>();

    public static IpRuleCache getInstance() {
        return instance;
    }

    /**
     * Returns null for a domain with no rules.
     */
    public Map<String, String> getRules(String domain) {
        return rules.get(domain);
    }

    /**
     * A domain with no list treats every code as a failure; contains compares the boxed code by
     * value.
     */
    public boolean isSuccessCode(String domain, int code) {
        List<Integer> codes = successCodes.get(domain);
        if (codes != null) {
            return codes.contains(code);
        }
        return false;
    }

}
