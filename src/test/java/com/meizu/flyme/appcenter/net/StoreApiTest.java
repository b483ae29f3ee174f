/*
 * Runs the store API client over HTTP against StoreServer, which records every request with its
 * method, path, params and headers. setUp sets http.agent, clears the user agent
 * UserAgentInterceptor keeps, marks Wi-Fi as connected, starts a fresh server and points
 * RetrofitAdapter at it. The tests cover the app list through WatchModel with its headers and
 * device params, and the once-only update check through UpdateChecker. They also cover
 * UrlFetcher's download info and the ApiException carried as the cause when the server refuses a
 * request.
 */
package com.meizu.flyme.appcenter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;

import app.device.DeviceInfo;
import app.error.ApiException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.UserAgentInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import store.StoreServer;

/** The store API client (RetrofitAdapter and its interceptors) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Android's runtime sets http.agent; the JVM under Robolectric does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
        UserAgentInterceptor.userAgent = null; // kept per process: read it again from this agent
        // The device's network: Wi-Fi, connected, with its type name as Android gives it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        server = new StoreServer();
        RetrofitAdapter.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<RecommendAppItem> list() {
        // blockingFirst waits for the first emission; the request asks for up to 50 apps from
        // index 0.
        return WatchModel.getInstance().getAppItemListData("/watch/public/app/list", 0, 50).blockingFirst().data;
    }

    @Test
    public void listGivesTheCatalogueWithHeadersAndDeviceParams() {
        List<RecommendAppItem> apps = list();
        JSONArray catalogue = server.catalogue();
        // The list must match the catalogue entry by entry, in the same order.
        assertEquals(catalogue.size(), apps.size());
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(catalogue.getJSONObject(i).getString("package_name"), apps.get(i).package_name);
            assertEquals(catalogue.getJSONObject(i).getString("name"), apps.get(i).name);
            assertEquals(catalogue.getJSONObject(i).getIntValue("version_code"), apps.get(i).version_code);
        }
        // The last recorded request is the list call just made.
        StoreServer.Request request = server.requests.get(server.requests.size() - 1);
        assertEquals("/watch/public/app/list", request.path);
        assertEquals("0", request.params.get("start"));
        assertEquals("50", request.params.get("max"));
        assertEquals(System.getProperty("http.agent"), request.headers.get("user-agent"));
        assertEquals(Locale.getDefault().toLanguageTag(), request.headers.get("accept-language"));
        // net reports the connected Wi-Fi set up in setUp.
        assertEquals("wifi", request.params.get("net"));
        assertEquals("appsv8", request.params.get("mpv"));
        assertEquals("80100015", request.params.get("vc"));
        // _t2 carries both the device id and the serial number, each under its own key.
        String sn = new String(Base64.decode(request.params.get("_t2"), Base64.DEFAULT));
        assertEquals(DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()), JSON.parseObject(sn).getString("imei"));
        assertEquals(DeviceInfo.getSerialNumber(RuntimeEnvironment.getApplication()), JSON.parseObject(sn).getString("sn"));
    }

    @Test
    public void updateCheckListsOnlyOlderInstalledApps() throws Exception {
        install("com.example.weather", 2);   // server has 3
        install("com.example.stopwatch", 7); // equal
        install("com.example.compass", 13);  // newer than the server's 12
        UpdateChecker checker = new UpdateChecker();
        AtomicInteger calls = new AtomicInteger();
        // Each callback increments the counter, so the count shows how many results were
        // delivered.
        checker.registerUpdateCallBack(calls::incrementAndGet);
        checker.checkAllApps();
        checker.checkAllApps(); // within the second: one check
        long end = System.currentTimeMillis() + 20000;
        // The check runs off the main thread, so the loop alternates moving the main looper's
        // clock with real sleeps until the callback fires or 20 s pass.
        while (calls.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // A further 2 simulated seconds and half a real second give any second check time to
        // report before exactly one call and one /update request are asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals(1, calls.get());
        assertEquals(1, server.requests.stream().filter(r -> r.path.endsWith("/update")).count());
        List<String> names = new ArrayList<>();
        for (ServerUpdateAppInfo info : checker.getUpdateResult().getUpdateInfoList()) names.add(info.package_name);
        // Only weather, at 2 against the server's 3, is older; stopwatch is equal and compass is
        // newer.
        assertEquals(List.of("com.example.weather"), names);
        assertTrue(checker.isPackageInUpdateList("com.example.weather"));
        StoreServer.Request request = server.requests.get(server.requests.size() - 1);
        assertEquals("POST", request.method);
        // All three installed apps are sent, though only one comes back.
        assertEquals(3, JSON.parseArray(request.params.get("apps")).size());
        assertEquals("appsv8", request.params.get("mpv"));
    }

    /**
     * Registers only package name and version code, with no ApplicationInfo, launcher activity or
     * broadcast.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void urlFetcherGivesDownloadInfoAndServerErrorEndsInApiException() {
        AppInfo appInfo = new AppInfo();
        appInfo.setRecommendAppItem(list().get(1));
        DownloadInfo info = new UrlFetcher(RuntimeEnvironment.getApplication()).fetch(appInfo).blockingFirst();
        // The download URL is built on the server's base URL, and the size equals the length of
        // the apk bytes the server serves for that entry.
        assertEquals(server.baseUrl() + "apk/102.apk", info.download_url);
        assertEquals(server.apk(server.catalogue().getJSONObject(1)).length, info.size);

        AppInfo unknown = new AppInfo();
        // Id 999 is not in the catalogue, so the server answers with the error message "no such
        // app".
        unknown.appId = 999;
        unknown.setPackageName("com.example.none");
        try {
            new UrlFetcher(RuntimeEnvironment.getApplication()).fetch(unknown).blockingFirst();
            // Reached only if the fetch returned without an error.
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            // blockingFirst wraps the error in a RuntimeException, so the ApiException is found as
            // its cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ApiException);
            assertEquals("no such app", e.getCause().getMessage());
        }
    }
}
