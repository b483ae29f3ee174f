/*
 * Installs the weather package at versionCode 100 in the shadow package manager and refreshes
 * PackageInfoCache. VersionComparator's answer is then checked for server versions above, equal to
 * and below the installed one, and for an absent or null package.
 */
package app.watch.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.meizu.flyme.appcenter.model.CompareResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionComparatorTest {
    @Test
    public void comparesWithTheInstalledVersion() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The refresh comes after the install so the cache holds the new package when the
        // comparator consults it.
        PackageInfoCache.getInstance().refreshCache();

        VersionComparator comparator = VersionComparator.getInstance(context);
        // Higher than installed is UPGRADE, equal is OPEN, lower is DOWNGRADE.
        assertEquals(CompareResult.UPGRADE, comparator.compareVersion("com.example.weather", 105));
        assertEquals(CompareResult.OPEN, comparator.compareVersion("com.example.weather", 100));
        assertEquals(CompareResult.DOWNGRADE, comparator.compareVersion("com.example.weather", 99));
        assertEquals(CompareResult.NOT_INSTALL, comparator.compareVersion("com.example.absent", 1));
        assertEquals(CompareResult.NOT_INSTALL, comparator.compareVersion(null, 1));
        // Integer.MAX_VALUE passed to getCompareResult maps to BUILD_IN.
        assertEquals(CompareResult.BUILD_IN, CompareResult.getCompareResult(Integer.MAX_VALUE));
    }
}
