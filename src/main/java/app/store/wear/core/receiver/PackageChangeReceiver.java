/*
 * Listens for package install and removal broadcasts and keeps the app list and download state in
 * step with them. onReceive takes the package name from the intent data and passes the intent and
 * name to every registered listener. After an install it starts an update check for all apps. For
 * every action it records the package in PackageInfoCache, marking it installed only for an
 * install. After a removal it waits one second on the main handler and then resets that app's
 * download state if the package is still absent.
 */
package app.store.wear.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.watch.util.PackageInfoCache;
import app.download.button.DataChangeListener;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.net.UpdateChecker;

import java.util.ArrayList;

/**
 * 接受 包变更信息 无论安装或卸载，都会收到这个消息，如果在安装或卸载的过程中，接收到这个消息，更新列表和状态
 */

public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * addListener skips a listener that is already present. Both add and remove lock on
     * PackageChangeReceiver.class, which is one lock shared by every instance.
     */
    public ArrayList<DataChangeListener> listeners = new ArrayList<>();

    /**
     * Finds the AppInfo for the name in WatchModel's map. It resets the download wrapper only when
     * one exists and PackageInfoCache no longer reports the package as installed. If the package
     * was installed again during the delay, its state is kept.
     */
    public final void resetDownloadState(String packageName) {
        AppInfo appInfo = (AppInfo) WatchModel.getMaps().get(packageName);
        if (appInfo != null && appInfo.getDownloadWrapper() != null && !PackageInfoCache.isInstalled(packageName)) {
            appInfo.getDownloadWrapper().resetState();
        }
    }

    public void addListener(DataChangeListener listener) {
        synchronized (PackageChangeReceiver.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DataChangeListener listener) {
        synchronized (PackageChangeReceiver.class) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // The data string is a package URI such as "package:com.example.app", and the substring
        // removes the scheme to leave "com.example.app". A null or empty data string becomes a
        // null name.
        String packageName = intent.getDataString();
        if (!TextUtils.isEmpty(packageName)) {
            packageName = packageName.substring("package:".length());
        } else {
            packageName = null;
        }
        // Listeners are called only when a package name was extracted.
        if (!TextUtils.isEmpty(packageName)) {
            for (DataChangeListener listener : listeners) {
                listener.dataChangeCallBack(intent, packageName);
            }
        }
        /**
         * 包安装成功，进行应用更新检查
         */
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            UpdateChecker.getInstance().checkAllApps();
        }
        // The second argument is true only for ACTION_PACKAGE_ADDED, so a removal or any other
        // action records the package as not installed.
        PackageInfoCache.getInstance().updateCache(packageName, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
        // 延迟重置下载状态
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The lambda needs an effectively final copy because packageName is reassigned above.
            // The reset runs 1000 ms later on the application's main handler.
            String finalPackageName = packageName;
            AppCenterApplication.getInstance().getMainHandler().postDelayed(() -> resetDownloadState(finalPackageName), 1000);
        }
    }
}
