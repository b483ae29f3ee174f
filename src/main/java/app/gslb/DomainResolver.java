/*
 * Resolves a domain to an IP record by combining an in-memory cache, a persisted store and a
 * background fetch. resolve checks the cache, then hands a FetchTask to the client's executor and
 * waits on the domain's lock object. The task loads from the store or the server, puts the result
 * into the cache and calls notifyAll on that lock, after which resolve reads the cache again. The
 * cache and the task table are static, so every resolver and client in the process shares them,
 * and each is guarded by synchronizing on the map itself.
 */
package app.gslb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.FileStore;
import app.storage.KeyValueStore;

public class DomainResolver {

    public KeyValueStore localStorage;
    /**
     * Keyed by domain plus the sorted extras query, so one domain with different extras gets
     * separate entries.
     */
    public static Map<String, DomainIpInfo> resolverCache = new HashMap<>();
    /**
     * One task per cache key; getFetchTask returns the stored task, so concurrent callers for the
     * same key share its running flag instead of starting parallel loads.
     */
    public static Map<String, FetchTask> fetchTasks = new HashMap<>();
    public IpResolver ipResolver;
    public GslbClient client;

    public DomainResolver(GslbClient client) {
        this.client = client;
        this.ipResolver = new IpResolver(client);

        if (client.isEnabled()) {
            // persist network response to shared external storage
            this.localStorage = new FileStore(GslbConfig.storageDir + client.getAppKey(), "gslb_global_storage");
        } else {
            // persist network response, which is based on {@link SharedPreferences}
            this.localStorage = new SharedPrefsStorage(client.getContext(), "com.meizu.gslb.v2.1");
        }
    }

    /**
     * Returns null when nothing usable is cached after the wait, either because the fetch
     * outlasted the timeout or because it stored an entry with no IPs.
     */
    public IpInfo resolve(String domain, Map<String, String> extras) {
        String cacheKey = domain + RequestSigner.buildSortedQuery(extras);

        IpInfo ipInfo;

        // Lock objects are per domain, not per cache key, so a finished fetch wakes every caller
        // waiting on that domain whatever its extras; each caller then rechecks only its own key.
        Object lock = client.getLock(domain);

        ipInfo = getCached(cacheKey, "convert " + domain + " from cache[0]");
        if (ipInfo != null) {
            return ipInfo;
        }

        // run the fetch in the background and wait for it at most the configured timeout
        synchronized (lock) {
            FetchTask task = getFetchTask(lock, domain, cacheKey, extras);
            // The task is submitted while this thread holds the lock, and the task's notifyAll
            // also needs that lock, so the notify cannot run before this thread is waiting and a
            // fast fetch is not missed.
            client.getExecutor().execute(task);
            try {
                // The wait releases the lock so the task can enter it; a timeout of 0 means
                // waiting with no limit, as defined by Object.wait.
                lock.wait(client.getTimeoutMillis());
            } catch (InterruptedException ignore) {
                // Restores the interrupt flag for the caller; the method then falls through to the
                // second cache read.
                Thread.currentThread().interrupt();
            }
        }

        ipInfo = getCached(cacheKey, "convert " + domain + " from cached[1]!");
        return ipInfo;
    }

    /**
     * An expired entry is removed here and null is returned; a fresh entry with an empty list also
     * yields null but stays in the map until it expires.
     */
    public final IpInfo getCached(String cacheKey, String prefix) {
        synchronized (resolverCache) {
            DomainIpInfo domainIpInfo = resolverCache.get(cacheKey);
            if (domainIpInfo != null) {
                if (domainIpInfo.isExpired()) {
                    client.getLogProxy().info(prefix + " expired, remove it!");
                    resolverCache.remove(cacheKey);
                } else {
                    IpInfo ipInfo = domainIpInfo.getFirstIpInfo();
                    if (ipInfo != null) {
                        client.getLogProxy().warn(prefix);
                        return ipInfo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A reused task keeps the lock and extras of the caller that created it.
     */
    public final FetchTask getFetchTask(Object lockKey, String domain, String cacheKey, Map<String, String> bundles) {
        synchronized (fetchTasks) {
            FetchTask fetchTask = fetchTasks.get(cacheKey);
            if (fetchTask != null) {
                return fetchTask;
            }
            fetchTask = new FetchTask(lockKey, domain, cacheKey, bundles);
            fetchTasks.put(cacheKey, fetchTask);
            return fetchTask;
        }
    }

    public class FetchTask implements Runnable {
        public String cacheKey;
        public String domain;
        public Object lock;
        public Map<String, String> bundles;
        /**
         * Set while a load is in progress so that a second run of the same task returns early.
         */
        public boolean running;

        public FetchTask(Object lockKey, String domain, String cacheKey, Map<String, String> bundles) {
            this.lock = lockKey;
            this.domain = domain;
            this.cacheKey = cacheKey;
            this.bundles = bundles;
        }

        @Override
        public void run() {
            // Checked once outside and again inside the monitor, so a thread that arrives while a
            // load runs returns at once, and a thread that races past the first check is still
            // stopped.
            if (running) {
                client.getLogProxy().verbose("convert running[0]");
                return;
            }
            synchronized (this) {
                if (running) {
                    client.getLogProxy().verbose("convert running[1] in synchronized block");
                    return;
                }
                client.getLogProxy().verbose("ready to convert");
                running = true;
                boolean hasKey;
                synchronized (resolverCache) {
                    hasKey = resolverCache.containsKey(cacheKey);
                }
                client.getLogProxy().verbose("hasKey = " + hasKey);
                // Any entry still in the cache, including a placeholder with no IPs, makes the
                // task skip loading until getCached drops it after expiry.
                if (!hasKey) {
                    load();
                } else {
                    // another fetch stored the entry already: wake the callers waiting for it
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
                running = false;
            }
        }

        /**
         * Reports only the IPs whose records are available, in list order; an entry with none
         * still reports an empty list.
         */
        public final void dispatch(DomainIpInfo domainIpInfo, boolean isCached) {
            List<String> ips = new ArrayList<>();
            if (domainIpInfo.ipInfos.size() > 0) {
                for (IpInfo ipInfo : domainIpInfo.ipInfos) {
                    if (ipInfo.isAvailable()) {
                        ips.add(ipInfo.getIp());
                    }
                }
            }
            client.getListener().onResult(domainIpInfo.getDomain(), ips, isCached);
        }

        /**
         * Tries the persisted response first and reports it as cached; only when that yields no
         * result does it ask the server, persist the raw JSON, parse it, and report it as fresh.
         */
        public final void load() {
            DomainIpInfo result = null;
            JSONObject jsonObject = null;
            byte[] stored = localStorage.get(cacheKey);
            if (stored != null && stored.length > 0) {
                String storedJson = new String(stored);
                client.getLogProxy().verbose("load response:" + storedJson);
                try {
                    jsonObject = new JSONObject(storedJson);
                } catch (JSONException e) {
                    client.getLogProxy().error("load from global storage", e);
                }
            }
            if (jsonObject != null) {
                try {
                    result = ResponseParser.parseResult(jsonObject);
                    if (result != null) {
                        dispatch(result, true);
                    }
                    client.getLogProxy().warn("convert " + domain + " from global storage success");
                } catch (JSONException e) {
                    client.getLogProxy().error("parser from storage response", e);
                    // Drops a stored response that no longer parses so later loads do not read it
                    // again; this load continues to the server below.
                    if (stored != null) {
                        localStorage.remove(cacheKey);
                    }
                }
            }

            if (result == null) {
                try {
                    jsonObject = ipResolver.fetchIps(domain, cacheKey, bundles);
                    if (jsonObject != null) {
                        client.getLogProxy().warn("convert " + domain + " from server success");
                        // The JSON is stored before parsing, so a response that later fails to
                        // parse is still kept until the stored-response path removes it on a later
                        // load.
                        localStorage.put(cacheKey, jsonObject.toString().getBytes());
                        result = ResponseParser.parseResult(jsonObject);
                        if (result != null) {
                            dispatch(result, false);
                        }
                    } else {
                        client.getLogProxy().warn("convert " + domain + " from server failed");
                    }
                } catch (Exception e) {
                    client.getLogProxy().error("convert " + domain + " form server", e);
                }
                // The placeholder's lifetime of 120 is compared in milliseconds by isExpired, so
                // it expires 120 ms after now; it holds no IPs, so getCached returns null for it.
                if (result == null) {
                    // short-lived empty entry so callers stop waiting
                    result = new DomainIpInfo(domain, cacheKey, 120, System.currentTimeMillis());
                }
            }

            synchronized (resolverCache) {
                // Every load ends with an entry for the key, real or placeholder; resolve's second
                // read and run's hasKey check both rely on this.
                resolverCache.put(cacheKey, result);
            }

            synchronized (lock) {
                // cleared before waking the callers, so that a fetch one of them starts next runs
                running = false;
                lock.notifyAll();
            }
        }

    }

    /**
     * Removes the key built from the domain's rules in IpRuleCache from both the store and the
     * memory cache; entries resolved with other extras have other keys and stay.
     */
    public void evict(String domain) {
        IpRuleCache cache = IpRuleCache.getInstance();
        String cacheKey = domain + RequestSigner.buildSortedQuery(cache.getRules(domain));
        localStorage.remove(cacheKey);
        synchronized (resolverCache) {
            resolverCache.remove(cacheKey);
        }
    }

}
