/*
 * Lists the system apps that the device reports as uninstalled and reinstalls one on request. A
 * static block builds a one-thread pool and fetches the package manager binder through
 * ServiceManager by reflection, and both are shared by every instance. On each resume,
 * getUninstallAppInfo asks that binder, also by reflection, for the uninstalled apps with their
 * sizes and apk paths, and getAppInfomation loads each label and icon from the apk's own
 * resources. startInstallMzApp finds the matching row, posts a refresh, runs installApp on the
 * pool while the caller blocks, then posts a second refresh so the row shows the outcome.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.download.helper.DownloadStates;
import app.store.wear.core.reflect.ReflectUtils;
import app.watch.adapter.LocalAppAdapter;
import app.watch.update.BaseUpdateActivity;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import lib.view.list.layout.ListLayoutManager;

import com.meizu.flyme.appcenter.model.LocalAppInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.wearable.mstore.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WatchSystemAppActivity extends BaseUpdateActivity {
    public TextView updateTextView = null;
    public LocalAppAdapter mWatchRecycleAdapater;
    public static ThreadFactory guavaThreadFactory;
    /**
     * Core size 0, maximum 1 and an unbounded queue give at most one worker, so submitted tasks
     * run one at a time in submission order. The idle worker exits after 60 seconds.
     */
    public static final ExecutorService POOL;
    /**
     * Stays null if the reflective lookup below fails; later calls through it then throw inside
     * their own try blocks, giving an empty list or a failed install.
     */
    public static IPackageManager packageManager;

    static {
        ThreadFactoryBuilder factoryBuilder = new ThreadFactoryBuilder();
        factoryBuilder.setNameFormat("install-pool");
        guavaThreadFactory = factoryBuilder.build();
        POOL = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), guavaThreadFactory);
        Class localClass;
        try {
            // ServiceManager is a hidden platform class, so getService is found by name and
            // invoked statically (null receiver). The binder registered as "package" is then
            // wrapped by Stub.asInterface.
            localClass = Class.forName("android.os.ServiceManager");
            Method localMethod = localClass.getMethod("getService", new Class[]{String.class});
            packageManager = IPackageManager.Stub.asInterface((IBinder) localMethod.invoke(null, new Object[]{"package"}));
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    /**
     * Runs on every resume, so the list reflects apps installed or removed meanwhile. The text
     * view is shown, and the list hidden, only when no uninstalled app was found.
     */
    private void initData() {
        final ArrayList<BaseInfo> infoArrayList = getUninstallAppInfo();
        if (infoArrayList.size() > 0) {
            try {
                recyclerView.setVisibility(View.VISIBLE);
                mWatchRecycleAdapater.setItems(infoArrayList);
                mWatchRecycleAdapater.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        updateTextView.setVisibility(infoArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dataChangeCallBack(Intent intent, String packageName) {
        super.dataChangeCallBack(intent, packageName);
    }

    /**
     * Builds a Resources over the apk's assets with the activity's display metrics and
     * configuration, so the label and icon resolve for the current locale and density. If no
     * AssetManager can be made, it returns early and neither name nor icon is set on localAppInfo.
     */
    public void getAppInfomation(Activity activity, ApplicationInfo applicationInfo, String apkPath, LocalAppInfo localAppInfo) {
        Resources resources = activity.getResources();
        AssetManager assetManager = ReflectUtils.createAssetManager(activity, apkPath);
        if (assetManager == null) {
            return;
        }
        Resources appResources = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
        CharSequence label;
        // A labelRes of 0 means the app has no label resource; a missing resource also falls
        // through to the plain-text label and then to the package name.
        if (applicationInfo.labelRes != 0) {
            try {
                label = appResources.getText(applicationInfo.labelRes);
            } catch (Resources.NotFoundException e) {
                label = null;
            }
        } else {
            label = null;
        }
        if (label == null) {
            label = applicationInfo.nonLocalizedLabel;
            if (label == null) {
                label = applicationInfo.packageName;
            }
        }
        Drawable icon = null;
        try {
            // The icon falls back the same way: the app's icon resource if present and found,
            // otherwise the platform's default activity icon.
            if (applicationInfo.icon != 0) {
                try {
                    icon = ResourcesCompat.getDrawable(appResources, applicationInfo.icon, null);
                } catch (Resources.NotFoundException e) {
                    // nothing to do
                }
            }
            if (icon == null) {
                icon = activity.getPackageManager().getDefaultActivityIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        localAppInfo.setApp_name(label.toString());
        localAppInfo.setIcon(icon);
    }

    /**
     * Any reflective failure ends the loop, and the entries built before it are still returned, so
     * a failure on the third app still yields the first two.
     */
    public ArrayList<BaseInfo> getUninstallAppInfo() {
        ArrayList<BaseInfo> localArrayList = new ArrayList<BaseInfo>();
        try {
            // The maker ROM's own IPackageManager calls are reached by reflection on the class of
            // the object the device handed over (on the ROM, its binder proxy declares them). Where
            // they are absent, the lookup throws and the list stays empty.
            List<ApplicationInfo> localList = (List<ApplicationInfo>) ReflectUtils.invokeMethod(packageManager.getClass(), packageManager, "getUninstalledMzApps", null, null);
            for (ApplicationInfo applicationInfo : localList) {
                LocalAppInfo localAppInfo = new LocalAppInfo();
                localAppInfo.setPackageName(applicationInfo.packageName);
                // The size and apk path come from two more reflective calls per app, each keyed by
                // package name.
                localAppInfo.setAppSize((Long) ReflectUtils.invokeMethod(packageManager.getClass(), this.packageManager, "getMzAppSize", new Class[]{String.class}, new Object[]{applicationInfo.packageName}));
                getAppInfomation(this, applicationInfo, (String) ReflectUtils.invokeMethod(packageManager.getClass(), this.packageManager, "getMzAppPath", new Class[]{String.class}, new Object[]{applicationInfo.packageName}), localAppInfo);
                localArrayList.add(localAppInfo);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localArrayList;
    }

    /**
     * Blocks until the pool has run the install. Only result code 1 counts as success; any other
     * code returns false without changing the download state, while an exception sets
     * INSTALL_FAILURE.
     */
    private boolean installApp(final LocalAppInfo paramLocalAppInfo) {
        return runTaskAndWait(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean success;
                int errorCode;
                try {
                    // Arguments passed are the package name, this app's own uid from
                    // getApplicationInfo(), and two zeros.
                    errorCode = (Integer) ReflectUtils.invokeMethod(packageManager.getClass(), packageManager, "installExistingPackageAsUser",
                            new Class[]{String.class, int.class, int.class, int.class}, new Object[]{paramLocalAppInfo.getPackagename(), getApplicationInfo().uid, 0, 0});
                } catch (Exception e) {
                    e.printStackTrace();
                    paramLocalAppInfo.getDownloadWrapper().changeState(DownloadStates.InstallState.INSTALL_FAILURE);
                    return false;
                }
                // 1 means the existing package was installed
                if (errorCode == 1) {
                    success = true;
                    // If the state change itself throws, the state is set to failure, yet the
                    // method still returns true.
                    try {
                        paramLocalAppInfo.getDownloadWrapper().changeState(DownloadStates.InstallState.INSTALL_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        paramLocalAppInfo.getDownloadWrapper().changeState(DownloadStates.InstallState.INSTALL_FAILURE);
                    }
                } else {
                    success = false;
                }
                return success;
            }
        }).booleanValue();
    }

    /**
     * Posted to the handler so the adapter change runs on the handler's thread. A range of one
     * item with localAppInfo as payload redraws only row paramInt.
     */
    private void refreshView(final int paramInt, final LocalAppInfo paramLocalAppInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mWatchRecycleAdapater.notifyItemRangeChanged(paramInt, 1, paramLocalAppInfo);
            }
        });
    }

    /**
     * Submits to the shared pool and blocks on get(). It returns null if the task throws or the
     * wait is interrupted, and callers queue behind any task already running.
     */
    public static <T> T runTaskAndWait(Callable<T> paramCallable) {
        Future<T> localFuture = POOL.submit(paramCallable);
        try {
            return localFuture.get();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.watch_system_app_manager_layout);

        // recyclerView and mAdapter are inherited fields; mAdapter is pointed at the same adapter
        // the list uses.
        recyclerView = (MzRecyclerView) findViewById(R.id.watch_system_app_list);
        recyclerView.setLayoutManager(new ListLayoutManager(this));
        mWatchRecycleAdapater = new LocalAppAdapter(this);
        mAdapter = mWatchRecycleAdapater;
        recyclerView.setAdapter(mWatchRecycleAdapater);
        updateTextView = (TextView) findViewById(R.id.all_new_version);
        updateTextView.setText(getResources().getString(R.string.no_app_remove_all_string));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt here rather than in onCreate, so it is current each time the screen
        // returns to the foreground.
        initData();
    }

    public void startInstallMzApp(final LocalAppInfo paramLocalAppInfo) {
        // Rows are matched by package name, not by object identity, and only the first match is
        // handled. If nothing matches, no install happens.
        for (int i = 0; i < mWatchRecycleAdapater.getItems().size(); i++) {
            final LocalAppInfo localAppInfo = (LocalAppInfo) mWatchRecycleAdapater.getItems().get(i);
            if (!localAppInfo.getPackagename().equals(paramLocalAppInfo.getPackagename())) {
                continue;
            }
            refreshView(i, localAppInfo);
            // The first refresh shows the row before installing, this call blocks the current
            // thread until the pool finishes, and the second refresh shows the resulting state.
            installApp(localAppInfo);
            refreshView(i, localAppInfo);
            break;
        }
    }
}
