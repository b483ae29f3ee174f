/*
 * Process-wide application object that exposes itself through a static instance, watches package
 * install and removal broadcasts, and keeps a foreground service bound while downloads need it.
 * onCreate builds the main-thread handler, registers the package receiver and subscribes itself to
 * it. A package-added callback then schedules a delayed check that unbinds the service once no
 * download task is retrying. The serviceBound flag is shared by bind, unbind and the connection's
 * disconnect callback, so repeated bind calls are skipped while it is set.
 */
package com.meizu.flyme.appcenter;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.store.wear.core.receiver.PackageChangeReceiver;
import app.download.button.DataChangeListener;
import app.download.helper.DownloadTaskManager;

import com.meizu.flyme.appcenter.services.ForegroundService;
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;

import io.reactivex.plugins.RxJavaPlugins;

public class AppCenterApplication extends Application implements DataChangeListener {

    public static AppCenterApplication instance;
    public String tag = "AppCenterApplication";

    public PackageChangeReceiver packageReceiver;
    public IntentFilter packageFilter;

    public static AppCenterApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public PackageChangeReceiver getPackageReceiver() {
        return packageReceiver;
    }

    @Override
    public void dataChangeCallBack(Intent intent, String from) {
        if (intent != null && intent.getAction() != null) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) { //add
                // The check runs on mainHandler 5000 ms later, so onCreate must have created the
                // handler before any package callback arrives.
                mainHandler.postDelayed(() -> unbindIfIdle(), 5000);
            }
        }
    }

    /**
     * 注册包变化广播，安装和卸载app时会触发广播
     */
    public final void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * 初始化全局异常处理
     */
    public final void initErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
            Log.e(tag, "error throwable!");
        });

    }

    public boolean serviceBound = false;

    public void bindForegroundService() {
        if (serviceBound) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ForegroundService.class);
        // bindService's return value becomes the flag, so a failed bind leaves it false and a
        // later call tries again.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindIfIdle() {
        // Unbinding only when the retry count is zero keeps the service bound while any download
        // is still being retried.
        if (serviceBound && DownloadTaskManager.getInstance().getRetryingCount() == 0) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets bindForegroundService bind again after the service connection
            // is lost.
            serviceBound = false;
        }
    };

    public Handler mainHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(this.getMainLooper());
        NetworkStatusManager.initInstance(getInstance());
        registerPackageReceiver();
        initErrorHandler();
        // This must follow registerPackageReceiver, which creates packageReceiver; called earlier,
        // the field would still be null.
        packageReceiver.addListener(this);
    }
    public static boolean setServiceBound(AppCenterApplication appCenterApplication, boolean b) {
        appCenterApplication.serviceBound = b;
        return b;
    }
}
