/*
 * Drives the watch's update flow under Robolectric on a small round screen. Each test starts a
 * store server and marks the permission as allowed, installs old app versions, builds
 * WatchMainActivity and waits for the shared UpdateChecker singleton to report the expected count.
 * Only then does it open WatchUpdateActivity and check its list, dialogs and empty state. One test
 * drives the checker's callback delivery directly with two latches, to check that a registration
 * made mid-delivery does not lose the result for callbacks registered earlier.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;
import app.download.helper.DownloadStates;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;

import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appstore.appmanager.AppService;
import com.meizu.flyme.appstore.appmanager.AppServiceApi;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import store.StoreServer;

/**
 * The qualifiers give a 227dp square, round, xhdpi screen, so resources and layouts resolve as
 * they would on the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class WatchUpdateActivityTest {
    /**
     * Created in setUp and stopped in tearDown; tests read its requests list to check what the app
     * asked the server for.
     */
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        // Stored before any activity is built, so every activity started in a test reads the
        // permission as already allowed.
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
    }

    @After
    public void tearDown() {
        // AppServiceApi is detached before the server stops, so no binding from this test carries
        // into the next one.
        AppServiceApi.detach();
        server.stop();
    }

    /**
     * An installed app the server has a newer version of: the manager's red dot counts it, the update
     * screen lists it under "update all"; once the new version is installed, none is left.
     */
    @Test
    public void listsAppWithNewerVersion() throws Exception {
        // Version code 1 is below the server's version for this package, so the update check
        // should count it.
        Screens.install("com.example.weather", 1);
        // The update check is not started by the test itself; building the main activity is what
        // leads UpdateChecker to report a count.
        Robolectric.buildActivity(WatchMainActivity.class).setup();
        Screens.waitUntil("the update check", () -> UpdateChecker.getInstance().getUpdateItemSize() == 1);
        // The update request must name the package as a quoted JSON string inside one of its
        // parameter values.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.contains("update")
                && r.params.values().stream().anyMatch(v -> v.contains("\"com.example.weather\""))));

        WatchManagerActivity manager = Robolectric.buildActivity(WatchManagerActivity.class).setup().get();
        TextView redDot = manager.findViewById(R.id.tv_red_dot_1);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        assertEquals("1", redDot.getText().toString());
        // Tapping the settings list's first row starts the update screen; the intent it started is
        // reused to build WatchUpdateActivity below.
        Screens.tap(manager.findViewById(R.id.watch_settings_list), 0);
        Intent intent = shadowOf(manager).getNextStartedActivity();

        ActivityController<WatchUpdateActivity> controller = Robolectric.buildActivity(WatchUpdateActivity.class, intent).setup();
        WatchUpdateActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.watch_update_app_list);
        // Two children: the "update all" row plus the single app row.
        Screens.waitUntil("the update list", () -> list.getChildCount() == 2);
        List<String> texts = Screens.texts(list);
        // The texts are the failure message, so a failed match shows everything the list rendered.
        assertTrue(texts.toString(), texts.containsAll(List.of(activity.getString(R.string.update_all_string), "Weather", "Version 1.2.0")));
        assertEquals(View.GONE, activity.findViewById(R.id.all_new_version).getVisibility());

        // The installed version is raised and PACKAGE_ADDED is sent, so the screen has to notice
        // that the app no longer needs an update.
        Screens.install("com.example.weather", 3);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        // A pause and resume runs the activity's lifecycle again before the test waits for the
        // empty state.
        controller.pause().resume();
        View none = activity.findViewById(R.id.all_new_version);
        Screens.waitUntil("no update left", () -> none.getVisibility() == View.VISIBLE);
        // With nothing left, the list is hidden rather than shown empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * "Update all" on mobile data asks first (in whole megabytes, here under one); with no network at all it
     * shows the network error, whose button opens the network settings.
     */
    @Test
    public void updateAllOnMobileDataOrWithoutNetwork() throws Exception {
        Screens.install("com.example.weather", 1);
        Robolectric.buildActivity(WatchMainActivity.class).setup();
        Screens.waitUntil("the update check", () -> UpdateChecker.getInstance().getUpdateItemSize() == 1);
        // Built without the manager's intent; the check has already finished, so the list is
        // expected to fill from it.
        WatchUpdateActivity activity = Robolectric.buildActivity(WatchUpdateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.watch_update_app_list);
        Screens.waitUntil("the update list", () -> list.getChildCount() == 2);

        // A connected mobile network becomes the active one. mTypeName is set by reflection as
        // well, so the type name reads MOBILE along with the TYPE_MOBILE type.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        // On mobile data, "update all" shows a confirmation dialog instead of starting the
        // downloads.
        list.findViewById(R.id.allupdate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog states the total size in megabytes; for the small test apk this comes out as
        // 0.0M.
        assertEquals(activity.getString(R.string.mobile_network_update, "0.0M"), ((TextView) dialog.findViewById(R.id.dialogtextview)).getText().toString());

        // With no network, the same button takes the other branch and shows the network error
        // dialog.
        Screens.network(false);
        list.findViewById(R.id.allupdate).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.network_error), ((TextView) dialog.findViewById(R.id.dialogtextview)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Screens.idle runs before the started intent is read.
        Screens.idle();
        // The settings action is compared as a literal string.
        assertEquals("com.meizu.settings.NETWORK_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A callback registered on the main thread while a check's result is being delivered: the result is kept and reaches the others. */
    @Test
    public void registeringDuringDeliveryKeepsTheResult() throws Exception {
        // A singleton, so these callbacks sit on the same instance that the activities use.
        UpdateChecker checker = UpdateChecker.getInstance();
        // delivering opens once the first callback is entered; registered keeps that callback
        // inside delivery until the test has added another callback.
        CountDownLatch delivering = new CountDownLatch(1), registered = new CountDownLatch(1);
        AtomicInteger later = new AtomicInteger();
        checker.registerUpdateCallBack(() -> {
            delivering.countDown();
            try {
                // The 5 s timeout keeps the test from hanging if the registration below never
                // happens.
                registered.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Registered before the check starts, so it must be called exactly once, even though a
        // registration happens during delivery.
        checker.registerUpdateCallBack(later::incrementAndGet);
        checker.checkAllApps();
        Screens.waitUntil("the delivery", () -> delivering.getCount() == 0);
        // A no-op callback, added while the first one is still blocked inside delivery.
        checker.registerUpdateCallBack(() -> { });
        // Releases the blocked callback, so delivery can go on to the callbacks after it.
        registered.countDown();
        Screens.waitUntil("the result", () -> checker.getUpdateResult() != null);
        assertEquals(1, later.get());
    }

    /**
     * Two apps with updates: the list's "update all" button starts both through the app-manager; once
     * the host has installed both new versions, none is left.
     */
    @Test
    public void updateAllUpdatesEveryListedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the app-manager action for this package to a freshly created AppService's binder,
        // so "update all" has a service to start tasks in.
        Intent bind = new Intent(AppServiceApi.ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AppService.class),
                Robolectric.buildService(AppService.class).create().get().onBind(bind));
        Screens.install("com.example.weather", 1);
        Screens.install("com.example.stopwatch", 1);
        Robolectric.buildActivity(WatchMainActivity.class).setup();
        Screens.waitUntil("the update check", () -> UpdateChecker.getInstance().getUpdateItemSize() == 2);
        WatchUpdateActivity activity = Robolectric.buildActivity(WatchUpdateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.watch_update_app_list);
        // Three children: the "update all" row plus one row per app.
        Screens.waitUntil("the update list", () -> list.getChildCount() == 3);
        assertTrue(Screens.texts(list).containsAll(List.of("Weather", "Stopwatch")));

        list.findViewById(R.id.allupdate).performClick();
        // The shadow installer's session map is read by reflection; the loop below removes each
        // session once it has been finished.
        Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(app.getPackageManager().getPackageInstaller()), "sessions");
        // Each poll acts as the device: it pairs committed sessions with apps shown at
        // INSTALL_START, installs those apps and sends PACKAGE_ADDED.
        Screens.waitUntil("both installed", () -> {
            // The host's part: for each committed session, an app shown as installing is installed at its new version.
            Iterator<Integer> committed = new ArrayList<>(sessions.keySet()).stream()
                    .filter(id -> ReflectionHelpers.getField(Shadow.extract(sessions.get(id)), "statusReceiver") != null).collect(Collectors.toList()).iterator();
            // Walks a copy of the screen's update infos, so the loop is not disturbed if the
            // activity changes its list meanwhile.
            for (BaseInfo info : new ArrayList<>(activity.getUpdateInfos())) {
                AppInfo a = (AppInfo) info;
                // Skips apps not yet at INSTALL_START, and stops pairing when committed sessions
                // run out; sessions are taken in key order, one per app, so which session belongs
                // to which app is not checked.
                if (a.getDownloadWrapper() == null || a.getDownloadWrapper().getCurrentState() != DownloadStates.InstallState.INSTALL_START
                        || !committed.hasNext()) continue;
                // Removing the session keeps it from being paired again on a later poll.
                sessions.remove(committed.next());
                // Installed at the version code the update info carries, which is the new version.
                Screens.install(a.getPackagename(), a.getVersionCode());
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + a.getPackagename())));
            }
            // allUpdateText becoming visible means that neither app is left to update.
            return activity.allUpdateText.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, list.getVisibility());
        // One apk request per app, one for each of the two catalogue ids.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/apk/101.apk")));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/apk/102.apk")));
    }
}
