package com.meizu.flyme.appstore.appmanager;

import app.NewProcess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.flyme.appstore.appmanager.install.SessionState;
import com.meizu.flyme.appstore.appmanager.install.internal.SessionInstaller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import store.StoreServer;

/**
 * The host's part for tests of AppServiceApi: the stand-in store server, the bound AppService (as
 * Android binds the app-manager's action), a new process for each test and on restart, the network
 * (Wi-Fi unless a test turns it off), and the device finishing a committed install session (the
 * package appears at the session's version and PACKAGE_ADDED is sent, or the commit status reports
 * installFailure).
 */
public class AppManagerHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StoreServer server;
    /** The catalogue's first app. */
    public final JSONObject weather;
    public ServiceController<AppService> service;
    /** The package manager's failure code a committed session ends with; 0 installs the package. */
    public int installFailure;

    public AppManagerHost() throws Exception {
        newProcess();
        server = new StoreServer();
        weather = server.catalogue().getJSONObject(0);
        startService();
        wifi(true);
        app.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
            }

            @Override
            public void onBadgingChanged(int sessionId) {
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                if (installFailure != 0) {
                    app.sendBroadcast(new Intent(SessionInstaller.ACTION_INSTALL_COMMIT).setPackage(app.getPackageName())
                            .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                            .putExtra(SessionInstaller.EXTRA_LEGACY_STATUS, installFailure));
                    return;
                }
                PackageInfo info = new PackageInfo();
                info.packageName = pkg();
                info.setLongVersionCode(version());
                shadowOf(app.getPackageManager()).installPackage(info);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg())));
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public String pkg() {
        return weather.getString("package_name");
    }

    public int version() {
        return weather.getIntValue("version_code");
    }

    public byte[] apk() {
        return server.apk(weather);
    }

    public String apkUrl() {
        return server.baseUrl() + "apk/" + weather.getIntValue("id") + ".apk";
    }

    /** The device's network: Wi-Fi, or mobile data only. */
    public void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new AppService is created and the app-manager's action bound to it. */
    private void startService() {
        service = Robolectric.buildService(AppService.class).create();
        Intent intent = new Intent(AppServiceApi.ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AppService.class), service.get().onBind(intent));
        AppServiceApi.attach(app);
    }

    /** The process ends (service, task manager and open database go; files stay) and starts again. */
    public void restartService() {
        stopService();
        newProcess();
        startService();
    }

    private void stopService() {
        AppServiceApi.detach();
        service.destroy();
    }

    private static void newProcess() {
        NewProcess.start();
    }

    public void close() {
        stopService();
        if (server.gate != null) {
            server.gate.countDown();
        }
        server.stop();
        newProcess();
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first result in the given state. */
    public DownloadResult await(TestObserver<DownloadResult> results, SessionState state) {
        try {
            await(() -> find(results, state) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + state + " in " + results.values() + results.errors(), e);
        }
        return find(results, state);
    }

    private static DownloadResult find(TestObserver<DownloadResult> results, SessionState state) {
        for (DownloadResult result : results.values()) {
            if (result.getMState() == state) {
                return result;
            }
        }
        return null;
    }

    public <T> T get(Single<T> single) {
        TestObserver<T> observer = single.test();
        await(() -> observer.valueCount() > 0 || !observer.errors().isEmpty());
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    public List<DownloadResult> allTasks() {
        return get(AppServiceApi.getAllTasks());
    }
}
