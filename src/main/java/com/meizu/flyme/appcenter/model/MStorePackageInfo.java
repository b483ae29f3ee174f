/*
 * Wraps an Android PackageInfo, works out its system and third-party flags once at construction,
 * and forwards the name and version from the wrapped object.
 */
package com.meizu.flyme.appcenter.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class MStorePackageInfo {

    public final PackageInfo mPackageInfo;
    public boolean isSystem;
    public boolean isThird;
    public String sourceDir;

    public MStorePackageInfo(PackageInfo info) {
        // info and its applicationInfo must not be null.
        this.sourceDir = info.applicationInfo.sourceDir;
        isSystem = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        // Third-party means that both the system flag and the updated-system flag are clear; any
        // package with either flag set counts as not third-party.
        isThird = (info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
        this.mPackageInfo = info;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getPkgName() {
        return mPackageInfo.packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public int getVersionCode() {
        return mPackageInfo.versionCode;
    }

    public String getVersionName() {
        return mPackageInfo.versionName;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public boolean isThird() {
        return isThird;
    }

}
