/*
 * Resolves host names for OkHttp through the shared GslbClient and otherwise uses the system
 * resolver. lookupIp calls getIpInfo, which reads the per-host rules from IpRuleCache and asks the
 * client to resolve. lookupIp then wraps the one returned IP as an InetAddress.
 */
package app.download.dns;

import app.gslb.GslbClient;
import app.gslb.IpInfo;
import app.gslb.IpRuleCache;
import app.gslb.IpValidator;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HttpDnsResolver implements Dns {

    /**
     * The client used by getIpInfo for every resolve.
     */
    public final GslbClient client;

    public HttpDnsResolver(GslbClient client) {
        this.client = client;
    }

    /**
     * Host names go to GslbClient first, and IP literals skip it. Dns.SYSTEM is used only when that
     * gives no address.
     */
    @Override
    public List<InetAddress> lookup(String hostName) throws UnknownHostException {
        List<InetAddress> inetAddresses = new ArrayList<>();
        if (!IpValidator.isIpAddress(hostName)) {
            List<InetAddress> httpDnsResult = lookupIp(hostName);
            if (httpDnsResult != null && !httpDnsResult.isEmpty()) {
                inetAddresses.addAll(httpDnsResult);
            }
        }
        if (inetAddresses.isEmpty()) {
            try {
                // This branch runs for IP literals, for hosts the client gave no result for, and
                // for a null result from lookupIp.
                inetAddresses = Dns.SYSTEM.lookup(hostName);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return inetAddresses;
    }

    public final IpInfo getIpInfo(String hostName) {
        if (IpValidator.isIpAddress(hostName)) {
            // Returning null for IP literals makes lookupIp return null too.
            return null;
        }
        Map<String, String> rules = IpRuleCache.getInstance().getRules(hostName);
        // A null result means no answer, and lookupIp passes that on as null.
        return client.resolve(hostName, rules);
    }


    public final List<InetAddress> lookupIp(String hostName) throws UnknownHostException {
        IpInfo ipInfo = getIpInfo(hostName);
        if (ipInfo != null) {
            List<InetAddress> list = new ArrayList<>();
            // An UnknownHostException here propagates out of lookup() without the fallback being tried.
            InetAddress address = InetAddress.getByName(ipInfo.getIp());
            list.add(address);
            return list;
        }
        // Null rather than an empty list. lookup treats both the same.
        return null;
    }
}
