/*
 * Holds one resolved domain's cache entry: its cache key, a list of IP records, and the time
 * window in which the entry counts as fresh. Records are appended through addIpInfos and the head
 * is read through getFirstIpInfo, both synchronized on the list itself. isExpired compares the
 * wall clock with the load time plus the lifetime.
 */
package app.gslb;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class DomainIpInfo {

    public String domain;
    public String key;
    public long expireMillis;
    public long loadTimeMillis;
    public LinkedList<IpInfo> ipInfos = new LinkedList<>();

    public DomainIpInfo(String domain, String cacheKey, long expire, long loadTime) {
        this.domain = domain;
        this.key = cacheKey;
        this.expireMillis = expire;
        this.loadTimeMillis = loadTime;
    }

    /**
     * A null list is ignored; otherwise the new records go after any already held, in the given
     * list's order.
     */
    public void addIpInfos(@Nullable List<IpInfo> ipInfos) {
        if (ipInfos != null) {
            synchronized (this.ipInfos) {
                this.ipInfos.addAll(ipInfos);
            }
        }
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * 获取第一个IP
     */
    public IpInfo getFirstIpInfo() {
        synchronized (this.ipInfos) {
            if (this.ipInfos.size() > 0) {
                return this.ipInfos.get(0);
            }
            return null;
        }
    }

    /**
     * Example: loaded at 1000 with a lifetime of 5000 ms, the entry becomes expired once the clock
     * passes 6000; exactly 6000 still counts as fresh.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > (loadTimeMillis + expireMillis);
    }

    @Override
    public String toString() {
        return "DomainIpInfo{" +
                "mDomain='" + domain + '\'' +
                ", mKey='" + key + '\'' +
                ", mExpire=" + expireMillis +
                ", mLoadTimeMillis=" + loadTimeMillis +
                ", mIpInfos=" + ipInfos +
                '}';
    }
}
