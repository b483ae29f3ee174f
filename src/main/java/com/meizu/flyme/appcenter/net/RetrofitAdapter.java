/*
 * Builds and caches Retrofit clients for the store server and unwraps its ResultModel replies.
 * obtainRetrofit keeps one adapter per flag combination. Each adapter wraps an OkHttp client with
 * logging, language, user-agent, offline-cache, debugging and error-report interceptors, plus an
 * optional parameter interceptor, and all of them share one disk cache. That cache is sized from
 * the disk's total space on a background thread started when Builder loads, with a 20M fallback if
 * it is needed sooner. flatResult turns a reply into an Observable and evicts the shared cache on
 * failure, and each adapter keeps one API proxy per interface.
 */
package com.meizu.flyme.appcenter.net;

import android.os.StatFs;
import android.util.Log;

import app.download.DownloadHelper;
import app.error.ApiException;
import app.http.NullInterceptor;
import app.http.ErrorReportInterceptor;
import app.http.ParamsInterceptor;
import app.http.UserAgentInterceptor;
import app.http.AcceptLanguageInterceptor;
import app.http.OfflineCacheInterceptor;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.PropertiesManager;
import com.meizu.flyme.appcenter.model.ResultModel;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import io.reactivex.Observable;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class RetrofitAdapter {

    public static final String TAG = "RetrofitAdapter";
    /**
     * In seconds, and applied to the connect timeout only.
     */
    public static final int DEFAULT_TIMEOUT = 10;
    public static final String CACHE_NAME = "mStore_http_cache";

    public static final int MAX_DISK_CACHE_SIZE = 300 * 1024 * 1024; // 300M
    public static final int MIN_DISK_CACHE_SIZE = 20 * 1024 * 1024; // 20M

    /**
     * The store server's address; the system property "store.baseUrl" or setBaseUrl replaces the
     * default.
     */
    public static String sBaseUrl = System.getProperty("store.baseUrl", "https://store-gateway.example/");

    public Retrofit mRetrofit;

    /**
     * One Retrofit proxy per API interface, filled lazily by getApi.
     */
    public Map<Class, Object> mCache = new ConcurrentHashMap<>();


    /**
     * 构建http且带安全参数的RetrofitAdapter
     */
    public static RetrofitAdapter asHttpSecureParamRetrofit() {
        return asRetrofit(false, true, true);
    }

    public static RetrofitAdapter asHttpsRetrofit() {
        return asRetrofit(true, true, true);
    }

    public static RetrofitAdapter asRetrofit(boolean isHttps, boolean params, boolean secparams) {
        return Builder.obtainRetrofit(isHttps, params, secparams);
    }

    /**
     * Adapters built afterwards use the given address; the cached ones are dropped.
     */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
        // Clearing makes the next obtainRetrofit build adapters on the new address; adapters and
        // API proxies already handed out keep the old one.
        Builder.sCache.clear();
    }

    private RetrofitAdapter(Retrofit retrofit) {
        mRetrofit = retrofit;
    }

    public static class Builder {
        /**
         * Filled by obtainRetrofit under the Builder class lock and emptied by setBaseUrl.
         */
        public final static HashMap<String, RetrofitAdapter> sCache = new HashMap<>();

        /**
         * Set at most once, by whichever of the createOkHttpCacheAsync thread and getOkHttpCache
         * takes the Builder class lock first.
         */
        public static Cache sOkHttpCache;
        public static final HttpLoggingInterceptor sHttpLoggingInterceptor = new HttpLoggingInterceptor();

        static {
            // BODY logs headers and bodies when either debug property is on. BASIC logs request
            // and response lines when the OkHttp tag is loggable at VERBOSE. Otherwise the
            // interceptor keeps OkHttp's default level, NONE.
            if (PropertiesManager.getDebug() || PropertiesManager.getOkHttpDebug()) {
                sHttpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else if (Log.isLoggable("OkHttp", Log.VERBOSE)) {
                sHttpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            }
            // The cache is sized on a background thread. If an adapter is built before that
            // thread finishes, getOkHttpCache makes the one cache with 20M instead.
            createOkHttpCacheAsync(new File(AppCenterApplication.getInstance().getCacheDir(), CACHE_NAME));
        }

        public boolean params;

        public boolean secparams;

        public boolean isHttps;

        public Builder() {

        }

        public Builder(Builder builder) {
            this.isHttps = builder.isHttps;
            this.params = builder.params;
            this.secparams = builder.secparams;
        }

        private Builder setParams(boolean isParams, boolean secParams) {
            this.params = isParams;
            this.secparams = secParams;
            return this;
        }

        private RetrofitAdapter build() {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit asks converter factories in order, so String and primitive types go to the
            // scalars converter and everything else goes to fastjson.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(Retrofit2ConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.baseUrl(sBaseUrl);
            OkHttpClient.Builder okHttpBuilder = new DownloadHelper
                    ()
                    .getClientBuilder();
            okHttpBuilder.retryOnConnectionFailure(true);
            okHttpBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

            // Application interceptors run in the order they are added, so the logging interceptor
            // sees the request after the Accept-Language step but before UserAgentInterceptor's
            // changes.
            okHttpBuilder.addInterceptor(new AcceptLanguageInterceptor());
            okHttpBuilder.addInterceptor(sHttpLoggingInterceptor);
            okHttpBuilder.addInterceptor(new UserAgentInterceptor());
            // Network interceptors run only for requests that reach the network, after the cache
            // has been consulted, so replies served from the cache skip them.
            okHttpBuilder.addNetworkInterceptor(new StethoInterceptor());
            okHttpBuilder.addNetworkInterceptor(new ErrorReportInterceptor());
            // OkHttp places its cache step between the application and network interceptors, no
            // matter when cache() is called.
            okHttpBuilder.cache(getOkHttpCache());
            AppCenterApplication app = AppCenterApplication.getInstance();
            okHttpBuilder.addInterceptor(new OfflineCacheInterceptor(app));
            // Without params neither ParamsInterceptor nor NullInterceptor is added and secparams
            // has no effect, which matches its absence from the cache key.
            if (params) {
                final Interceptor interceptor;
                if (secparams) {
                    interceptor = new ParamsInterceptor(
                            AppCenterApplication.getInstance());
                } else {
                    interceptor = new NullInterceptor(
                            AppCenterApplication.getInstance());
                }
                okHttpBuilder.addNetworkInterceptor(interceptor);
            }
            builder.client(okHttpBuilder.build());
            Retrofit retrofit = builder.build();
            return new RetrofitAdapter(retrofit);
        }

        public static void createOkHttpCacheAsync(final File cacheDirectory) {
            // The size comes from StatFs outside the lock; only the assignment is guarded, by the
            // Builder.class monitor that static synchronized getOkHttpCache also uses.
            Thread thread = new Thread(() ->
                    {
                        long diskCacheSize = calculateDiskCacheSize(cacheDirectory);
                        synchronized (Builder.class) {
                            if (sOkHttpCache == null) {
                                sOkHttpCache = new Cache(cacheDirectory, diskCacheSize);
                            }
                        }
                    }
            );
            thread.setName("RetrofitCache");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        public static synchronized Cache getOkHttpCache() {
            // While the async one is still missing, a 20M cache is made and kept, so every client
            // and clearCache use one cache of the directory.
            if (sOkHttpCache == null) {
                File cacheDir = new File(AppCenterApplication.getInstance().getCacheDir(), CACHE_NAME);
                sOkHttpCache = new Cache(cacheDir, MIN_DISK_CACHE_SIZE);
            }
            return sOkHttpCache;
        }

        public static synchronized RetrofitAdapter obtainRetrofit(boolean isHttps, boolean params, boolean secparams) {
            StringBuilder keyBuilder = new StringBuilder();
            // For example, (true, true, true) gives "truetruetrue". When params is false,
            // secparams is left out, so (false, false, true) and (false, false, false) share
            // "falsefalse". isHttps only separates keys; build takes the scheme from sBaseUrl.
            keyBuilder.append(String.valueOf(isHttps)).append(params);
            if (params) {
                keyBuilder.append(secparams);
            }
            String key = keyBuilder.toString();
            Log.d(TAG, "adapter cache size:" + sCache.size());
            RetrofitAdapter adapter = sCache.get(key);
            if (null != adapter) {
                return adapter;
            }
            // Built under the class lock, so concurrent callers with one key get a single adapter.
            adapter = new Builder().setParams(params, secparams).build();
            sCache.put(key, adapter);
            return adapter;
        }
    }

    public <T> T getApi(Class<T> apiClass) {
        Objects.requireNonNull(apiClass);
        // Later calls for the same interface reuse the stored proxy instead of calling
        // Retrofit.create again.
        T result = (T) mCache.get(apiClass);
        if (result == null) {
            result = mRetrofit.create(apiClass);
            mCache.put(apiClass, result);
        }
        return result;
    }


    /**
     * http 缓存响应给类型的type
     */
    public static <T> String getResponseType(Response response) {
        // "response" needs networkResponse() to be non-null with 200. Otherwise, if cacheResponse()
        // is non-null, a null networkResponse() gives "cache_none" and a 304 gives "cache_304".
        // Every other case is "error".
        if (null == response) {
            return "error";
        }
        String responeCodeType;
        if (null != response.networkResponse() && response.networkResponse().code() == 200) {
            responeCodeType = "response";
        } else if (null != response.cacheResponse()) {
            if (null == response.networkResponse()) {
                responeCodeType = "cache_none";
            } else if (response.networkResponse().code() == 304) {
                responeCodeType = "cache_304";
            } else {
                responeCodeType = "error";
            }
        } else {
            responeCodeType = "error";
        }
        return responeCodeType;
    }

    /**
     * 计算缓存大小
     *
     * @return 磁盘总大小的1/50, 最大缓存300M，最小缓存20M
     */
    public static long calculateDiskCacheSize(File cacheDir) {
        long exactSize = 0;
        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // Total size of the filesystem that holds cacheDir, not its free space.
            long totalBytes = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // 取1/50大小作为内部缓存
            exactSize = totalBytes / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(exactSize, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * Does nothing while no cache has been made yet; an IOException is only logged.
     */
    public static void clearCache() {
        try {
            if (null != Builder.sOkHttpCache) {
                Builder.sOkHttpCache.evictAll();
            }
        } catch (IOException e) {
            Log.e(TAG, "clear net cache error : {}" + e.getLocalizedMessage());
        }
    }

    /**
     * 将ResultModel转换为数据流，code为200时发射value，否则发射错误并清除缓存
     */
    public static <T> Observable<T> flatResult(ResultModel<T> model) {
        return Observable.create(emitter -> {
            // A null model fails with code -1, and a 200 reply with a null value completes without
            // emitting an item.
            if (model == null) {
                emitter.onError(new ApiException(-1, "unknown error"));
            } else if (model.code == 200) {
                if (model.value != null) {
                    emitter.onNext(model.value);
                }
                emitter.onComplete();
                // Success returns before clearCache, so only failures evict the cache.
                return;
            } else {
                emitter.onError(new ApiException(model.code, model.message));
            }
            // Evicts the one disk cache that every adapter shares, after the error has been
            // emitted.
            clearCache();
        });
    }

}
