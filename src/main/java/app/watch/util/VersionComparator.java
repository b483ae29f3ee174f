package app.watch.util;

import android.content.Context;

import com.meizu.flyme.appcenter.model.CompareResult;
import com.meizu.flyme.appcenter.model.MStorePackageInfo;

import java.text.SimpleDateFormat;

public final class VersionComparator {
    public static VersionComparator instance;

    public VersionComparator(Context context) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    public static final synchronized VersionComparator getInstance(Context context) {
        VersionComparator versionComparator;
        synchronized (VersionComparator.class) {
            if (instance == null) {
                instance = new VersionComparator(context.getApplicationContext());
            }
            versionComparator = instance;
        }
        return versionComparator;
    }

    /**
     * newVersionCode is the caller's version code. A null name or an uncached package, including
     * system apps and this app, yields MIN_VALUE. An installed MAX_VALUE is passed through unchanged.
     */
    public CompareResult compareVersion(String packageName, int newVersionCode) {
        if (packageName != null) {
            MStorePackageInfo cachedInfo = PackageInfoCache.getInstance().getCachedInfo(packageName);
            if (cachedInfo != null) {
                int versionCode = cachedInfo.getVersionCode();
                if (versionCode == Integer.MAX_VALUE) {
                    return CompareResult.getCompareResult(Integer.MAX_VALUE);
                }
                // A positive difference means newVersionCode is newer than the installed version.
                // For example, 105 against installed 100 gives 5.
                return CompareResult.getCompareResult(newVersionCode - versionCode);
            }
        }
        // No cached package info for this name.
        return CompareResult.getCompareResult(Integer.MIN_VALUE);
    }
}
