/*
 * Builds and holds the settings of one resolving client: context, HTTP client, executor, timeout,
 * logging, listener and stats reporting. It also owns the DomainResolver that does the work.
 * resolve and invalidate forward to that resolver, while the resolver calls back for the executor,
 * timeout, listener, logger and per-domain lock objects. Each constructed client is added to a
 * static list.
 */
package app.gslb;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

import app.net.AppSslSocketFactory;

public class GslbClient {
    /**
     * How long resolve waits for a background fetch, in milliseconds.
     */
    public long timeoutMillis;
    public ResolveReporter listener;
    public EventReporter reporter;
    public boolean enabled;
    public String appKey = "";
    public LogProxy logProxy;
    public Executor executor;
    public IpResolver.HttpClient httpClient;
    public DomainResolver resolver;
    public Context context;

    public Context getContext() {
        return context;
    }

    public IpInfo resolve(String domain, Map<String, String> extras) {
        return resolver.resolve(domain, extras);
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public ResolveReporter getListener() {
        return listener;
    }

    public IpResolver.HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Per-domain monitor objects that DomainResolver uses both to wait for a finished fetch and to
     * announce it.
     */
    public Map<String, Object> locks = new HashMap<>();

    /**
     * Synchronized on the client, so two threads asking for the same new domain get one shared
     * object; later calls for that domain return the same object.
     */
    public synchronized Object getLock(String domain) {
        Object data = locks.get(domain);
        if (data == null) {
            data = new Object();
            locks.put(domain, data);
        }
        return data;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public LogProxy getLogProxy() {
        return logProxy;
    }

    public static class Builder {
        public Context context;
        public IpResolver.HttpClient httpClient;
        public Executor executor;
        /**
         * Defaults: a 500 ms wait, shared-preferences storage because enabled is false, an empty
         * app key, and no SSL factory.
         */
        public long timeoutMillis = 500;
        public boolean enabled = false;
        public String appKey = "";
        public ResolveReporter listener;
        public Logger logger;
        public StatsCallback statsCallback;
        public boolean useSsl = false;

        public Builder(Context context) {
            // Fails early on a null context because the constructor derives the application
            // context from it.
            if (context == null) {
                throw new NullPointerException("context must not be null");
            } else {
                this.context = context;
            }
        }

        public Builder setUseSsl(boolean useSsl) {
            this.useSsl = useSsl;
            return this;
        }

        /**
         * A null HTTP client or executor is replaced in the constructor with a default, and the
         * listener is always wrapped in a null-tolerant proxy.
         */
        public GslbClient build() {
            return new GslbClient(context, httpClient, statsCallback, logger, executor, timeoutMillis, enabled, appKey, useSsl, listener);
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setListener(ResolveReporter listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setStatsCallback(StatsCallback statsCallback) {
            this.statsCallback = statsCallback;
            return this;
        }

    }

    public SSLSocketFactory sslSocketFactory;

    public GslbClient(Context context, IpResolver.HttpClient httpClient, StatsCallback statsCallback, Logger logger, Executor executor, long timeoutMillis, boolean isEnabled, String appKey, boolean useSsl, ResolveReporter listener) {
        // Keeps the application context rather than the one passed in, and uses it for the SSL
        // factory, reporter and storage.
        this.context = context.getApplicationContext();
        if (useSsl) {
            this.sslSocketFactory = new AppSslSocketFactory(this.context);
        }
        // A custom HTTP client is used as given; the default one receives the SSL factory, which
        // is null unless useSsl was set.
        this.httpClient = httpClient == null ? new DefaultHttpClient(this.sslSocketFactory) : httpClient;
        this.reporter = new EventReporter(this.context, statsCallback);
        this.logProxy = new LogProxy(logger);
        if (executor == null) {
            this.executor = new BackgroundExecutor();
        } else {
            this.executor = executor;
        }
        this.timeoutMillis = timeoutMillis;
        this.enabled = isEnabled;
        // An empty or null key leaves the field at the empty string.
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey;
        }
        // Wrapped so that getListener callers never need a null check.
        this.listener = new ListenerProxy(listener);
        // Created after every field it reads, because the resolver's constructor asks this client
        // for isEnabled, getAppKey and getContext to pick its storage.
        this.resolver = new DomainResolver(this);
        // The list is static and shared across clients, so it is locked while adding.
        synchronized (clients) {
            clients.add(this);
        }
    }

    public void invalidate(String domain) {
        this.resolver.evict(domain);
    }

    public static List<GslbClient> clients = new ArrayList<>();

    public SSLSocketFactory getSslSocketFactory() {
        return this.sslSocketFactory;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public EventReporter getReporter() {
        return this.reporter;
    }
}
