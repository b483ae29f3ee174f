/*
 * Keeps a lock-guarded map from package name to MStorePackageInfo and answers version and package
 * lookups from it, falling back to PackageManager on a miss. A full refresh lists installed
 * packages on a one-thread pool while the caller blocks, keeps only non-system apps, drops this
 * app and swaps the result into the map. updateCache and removeCachedInfo patch single entries
 * between refreshes. scheduleRefresh starts a refresh on the RxJava io scheduler, and every read
 * or write of the map synchronizes on the map itself.
 */
package app.watch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.MStorePackageInfo;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PackageInfoCache {
    /**
     * At most one worker and an unbounded queue, so submitted tasks run one after another in
     * order.
     */
    public static final ExecutorService executor;
    public static PackageInfoCache instance;
    public static ThreadFactory threadFactory;
    /**
     * ArrayMap is not thread-safe, so every access in this class holds this map's monitor.
     */
    public final Map<String, MStorePackageInfo> packageInfos = new ArrayMap();

    static {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat("getpackage-pool");
        threadFactory = threadFactoryBuilder.build();
        // With core size 0 the pool still starts a worker when none is alive, so queued tasks
        // never stall; an idle worker ends after 60 seconds and a new one starts on the next
        // submit.
        executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * A cache hit returns the stored code. Otherwise PackageManager is asked, and a missing
     * package or any failure gives 0. System apps and this app are absent after a refresh, so they
     * take the PackageManager path unless updateCache has added them.
     */
    public static final int getVersionCode(Context context, String packageName) {
        MStorePackageInfo cachedInfo = getInstance().getCachedInfo(packageName);
        if (cachedInfo != null) {
            return cachedInfo.getVersionCode();
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same lookup order as getVersionCode, but any failure returns an empty string.
     */
    public static final String getVersionName(Context context, String packageName) {
        MStorePackageInfo cachedInfo = getInstance().getCachedInfo(packageName);
        if (cachedInfo != null) {
            return cachedInfo.getVersionName();
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        // The calling thread waits until the pool runs this query. A failure makes submitAndGet
        // return null, which becomes a new empty list.
        List<PackageInfo> list = submitAndGet(new Callable<List<PackageInfo>>() {
            public List<PackageInfo> call() {
                return packageManager.getInstalledPackages(flags);
            }
        });
        return list == null ? new ArrayList() : list;
    }

    public static synchronized PackageInfoCache getInstance() {
        PackageInfoCache packageInfoCache;
        synchronized (PackageInfoCache.class) {
            // Created lazily on first use. The class lock makes concurrent first calls share one
            // instance.
            if (instance == null) {
                instance = new PackageInfoCache();
            }
            packageInfoCache = instance;
        }
        return packageInfoCache;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        MStorePackageInfo cachedInfo = getInstance().getCachedInfo(packageName);
        // The result may be null when the package is neither cached nor installed.
        return cachedInfo == null ? queryPackageInfo(context, packageName) : cachedInfo.getPackageInfo();
    }

    public static PackageInfo queryPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 request no extra fields. Only NameNotFoundException is caught, so other
            // exceptions reach the caller.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    // Build version code is fixed at compile time.
    public static final int getBuildVersionCode(Context context) {
        return 80100015;
    }

    public static final String getBuildVersionName(Context context) {
        if (!TextUtils.isEmpty("8.0.1.00015")) {
            return "8.0.1.00015";
        }
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Asks PackageManager directly through the application context and ignores the cache, so
     * system apps count as installed. An empty name, a missing context or a missing PackageManager
     * all give false.
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = AppCenterApplication.getInstance();
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    // Runs the task on the single-thread pool and blocks until it finishes.
    public static <T> T submitAndGet(Callable<T> callable) {
        Future<T> future = executor.submit(callable);
        try {
            // Interruption and task failure are both printed and turned into null, so callers
            // cannot tell a failure from a null result.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public MStorePackageInfo getCachedInfo(String packageName) {
        // An empty name returns null without taking the lock; only the map read holds it.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        MStorePackageInfo mStorePackageInfo;
        synchronized (this.packageInfos) {
            mStorePackageInfo = this.packageInfos.get(packageName);
        }
        return mStorePackageInfo;
    }


    public List<MStorePackageInfo> getAllCachedInfos() {
        List<MStorePackageInfo> arrayList = new java.util.ArrayList();
        synchronized (this.packageInfos) {
            // The refresh runs while the lock is held, which is allowed because Java monitors are
            // reentrant. The returned list therefore reflects a fresh query, and the call blocks
            // on the pool.
            refreshCache();
            // Values are copied into a new list, so callers can iterate it after the lock is
            // released.
            for (Map.Entry value : this.packageInfos.entrySet()) {
                arrayList.add((MStorePackageInfo) value.getValue());
            }
        }
        return arrayList;
    }

    public final Map<String, MStorePackageInfo> loadInstalledInfos() {
        List installedPackages = getInstalledPackages(AppCenterApplication.getInstance().getPackageManager(), 0);
        Map<String, MStorePackageInfo> arrayMap = new ArrayMap();
        Iterator it = installedPackages.iterator();
        while (it.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) it.next();
            // Skip system apps (ApplicationInfo.FLAG_SYSTEM).
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Keyed by packageName, so a later duplicate name replaces the earlier entry.
                arrayMap.put(packageInfo.packageName, new MStorePackageInfo(packageInfo));
            }
        }
        return arrayMap;
    }

    public final void refreshCache() {
        Map loadInstalledInfos;
        synchronized (this.packageInfos) {
            // The query runs inside the lock, so getCachedInfo callers wait for the whole
            // PackageManager listing. Other lock holders then see the old map or the new one,
            // never a half-filled map.
            loadInstalledInfos = loadInstalledInfos();
            // Clearing first drops entries for apps uninstalled since the last refresh. For
            // example, if 10 packages were cached and 1 was removed, 9 remain.
            this.packageInfos.clear();
            this.packageInfos.putAll(loadInstalledInfos);
            // Removed after putAll, so this app is never present once a refresh finishes.
            this.packageInfos.remove(AppCenterApplication.getInstance().getPackageName());
        }
    }

    public void scheduleRefresh() {
        // Returns at once. The refresh then runs on an io thread and itself waits on the
        // getpackage-pool thread.
        Schedulers.io().scheduleDirect(new Runnable() {
            public void run() {
                PackageInfoCache.this.refreshCache();
            }
        });
    }

    /**
     * When installed is true, the package is re-queried and its entry inserted or replaced; an
     * empty name or a missing package leaves the cache unchanged. When it is false, the entry is
     * removed.
     * Unlike refreshCache, this path adds system apps and this app if asked.
     */
    public void updateCache(String packageName, boolean installed) {
        if (installed) {
            if (!TextUtils.isEmpty(packageName)) {
                // The PackageManager query runs outside the lock; only the put below holds it.
                PackageInfo queryPackageInfo = queryPackageInfo(AppCenterApplication.getInstance(), packageName);
                if (queryPackageInfo != null) {
                    synchronized (this.packageInfos) {
                        // Keyed by the name PackageManager returned, and it overwrites any older
                        // entry for that package.
                        this.packageInfos.put(queryPackageInfo.packageName, new MStorePackageInfo(queryPackageInfo));
                    }
                }
            }
        } else {
            // No empty-name check is needed here, because removing an absent key leaves the map
            // unchanged.
            removeCachedInfo(packageName);
        }
    }

    public void removeCachedInfo(String packageName) {
        synchronized (this.packageInfos) {
            this.packageInfos.remove(packageName);
        }
    }
}
