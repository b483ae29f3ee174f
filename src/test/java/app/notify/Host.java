package app.notify;

import app.NewProcess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;
import app.gslb.GslbConfig;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.flyme.appstore.appmanager.AppService;
import com.meizu.flyme.appstore.appmanager.AppServiceApi;
import com.meizu.wearable.mstore.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/**
 * The device's part in these tests, and nothing of the app: the store server, Wi-Fi or no network,
 * the app-manager's bind intent answered by an AppService, the user's earlier Allow, packages
 * installed and removed with their broadcasts, and time passing on the main looper.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StoreServer server;

    public Host() throws Exception {
        // The sandbox keeps statics from earlier tests; a fresh process has none of them.
        NewProcess.start();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 9)");
        network(true);
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
        server = new StoreServer();
        RetrofitAdapter.setBaseUrl(server.baseUrl());
        GslbConfig.locateUrl = server.baseUrl() + "interface/locate";
        Intent bind = new Intent(AppServiceApi.ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AppService.class),
                Robolectric.buildService(AppService.class).create().get().onBind(bind));
    }

    public void stop() {
        server.stop();
    }

    /** Wi-Fi connected, or no network; the system then sends CONNECTIVITY_ACTION. */
    public void network(boolean wifi) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, wifi, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The launcher opens the main screen; returns once its list shows the store's apps. */
    public ActivityController<WatchMainActivity> openMain() throws Exception {
        ActivityController<WatchMainActivity> main = Robolectric.buildActivity(WatchMainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.watch_main_app_list);
        waitFor(() -> list.getChildCount() > server.catalogue().size());
        return main;
    }

    /** The install button of the app's row on the main screen. */
    public CirProButton button(WatchMainActivity main, String pkg) {
        RecyclerView list = main.findViewById(R.id.watch_main_app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.install_btn);
            if (button != null && pkg.equals(((AppInfo) button.getTag()).getPackagename())) {
                return (CirProButton) button;
            }
        }
        throw new AssertionError("no row for " + pkg);
    }

    /** The package manager installs the app at this version (with a launcher activity) and says so. */
    public void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    public void uninstall(String pkg) {
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    public Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Runs the main looper, its clock keeping pace with the io threads working meanwhile, until the
     * condition holds; 20 s at most.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            later(20);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on by this much. */
    public void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
