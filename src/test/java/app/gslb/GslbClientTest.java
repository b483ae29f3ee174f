package app.gslb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.flyme.appcenter.model.ResultModel;
import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.net.api.MainApi;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.download.DownloadManagerHolder;
import app.storage.FileStore;
import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class GslbClientTest {
    private StoreServer server;
    private GslbClient client;
    private FileStore storage;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        GslbConfig.locateUrl = server.baseUrl() + "interface/locate";
        // The host's part: Android's runtime sets the agent and the app holds its permission.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // ... and the device is on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        DomainResolver.resolverCache.clear();
        DomainResolver.fetchTasks.clear();
        DownloadManagerHolder.downloadManager = null;
        client = DownloadManagerHolder.getDownloadManager();
        // Wait for the background fetch instead of the app's 100 ms, so the order is fixed.
        client.timeoutMillis = 20000;
        storage = new FileStore(GslbConfig.storageDir + client.getAppKey(), "gslb_global_storage");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResultModel<?> storeRequest(String host) {
        RetrofitAdapter.setBaseUrl(server.baseUrl().replace("127.0.0.1", host));
        return RetrofitAdapter.asHttpsRetrofit().getApi(MainApi.class)
                .getRankData("/watch/public/app/list", 0, 5).blockingFirst();
    }

    /** A locate answer as the client keeps it after its signature check passed. */
    private static byte[] storedAnswer(String host, String ip, long loadTime) throws Exception {
        JSONObject value = new JSONObject().put("expire", 300)
                .put("targets", new org.json.JSONArray().put(new JSONObject().put("ip", ip)));
        return new JSONObject().put("name", host).put("key", host).put("load_time", loadTime)
                .put("body", new JSONObject().put("code", 200).put("value", value)).toString().getBytes();
    }

    @Test
    public void storeRequestAsksLocateServerRejectsUnsignedAnswerAndGoesOnByHostName() {
        ResultModel<?> model = storeRequest("localhost");
        assertEquals(200, model.code);
        StoreServer.Request locate = server.requests.get(0);
        assertEquals("/interface/locate", locate.path);
        assertEquals("localhost", locate.params.get("name"));
        assertEquals("2.2.1", locate.headers.get("x-sdk-version"));
        // The stand-in's signature is not the maker's: nothing is kept, and the host has no IP.
        assertNull(storage.get("localhost"));
        // Once a lookup failed, its short-lived empty entry answers the next caller at once.
        long start = System.currentTimeMillis();
        assertNull(client.resolve("localhost", null));
        assertNull(client.resolve("localhost", null));
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals("/watch/public/app/list", server.requests.get(1).path);
    }

    @Test
    public void storedUnexpiredAnswerGivesTheIpThatGetsTheRequest() throws Exception {
        // The name resolves nowhere: only the stored IP can carry the request.
        String host = "store.invalid";
        storage.put(host, storedAnswer(host, "127.0.0.1", System.currentTimeMillis()));
        ResultModel<?> model = storeRequest(host);
        assertEquals(200, model.code);
        assertEquals(1, server.requests.size());
        StoreServer.Request request = server.requests.get(0);
        assertEquals("/watch/public/app/list", request.path);
        assertEquals(host + ":" + server.baseUrl().replaceAll(".*:(\\d+)/", "$1"), request.headers.get("host"));

        // An expired stored answer is not used: the locate server is asked instead.
        String old = "old.invalid";
        storage.put(old, storedAnswer(old, "127.0.0.1", System.currentTimeMillis() - 301L * 60 * 1000));
        assertNull(client.resolve(old, null));
        assertEquals(old, server.requests.get(1).params.get("name"));
    }

    @Test
    public void recordResultDropsAnIpAfterTheFailuresItsRulesAllow() {
        DomainIpInfo domain = new DomainIpInfo("h.example", "h.example", 60000, System.currentTimeMillis());
        IpInfo a = new IpInfo(domain, "10.0.0.1");
        IpInfo b = new IpInfo(domain, "10.0.0.2");
        domain.addIpInfos(Arrays.asList(a, b));
        // A failure moves the IP behind the others; a success clears its count.
        assertFalse(a.recordResult(500));
        assertSame(b, domain.getFirstIpInfo());
        a.recordResult(500);
        assertTrue(a.recordResult(200));
        a.recordResult(500);
        a.recordResult(-1);
        assertTrue(domain.ipInfos.contains(a));
        a.recordResult(503);
        assertFalse(domain.ipInfos.contains(a));
        assertFalse(a.isAvailable());
        // 401/407 are weak errors: the fifth drops the IP.
        for (int i = 0; i < 4; i++) {
            b.recordResult(i % 2 == 0 ? 401 : 407);
        }
        assertTrue(domain.ipInfos.contains(b));
        b.recordResult(401);
        assertNull(domain.getFirstIpInfo());
        // Other 1xx-3xx codes are weak successes: the seventh drops the IP.
        IpInfo c = new IpInfo(domain, "10.0.0.3");
        domain.addIpInfos(Collections.singletonList(c));
        for (int i = 0; i < 6; i++) {
            c.recordResult(302);
        }
        assertTrue(c.isAvailable());
        c.recordResult(204);
        assertFalse(c.isAvailable());
        // A code the host's rules list counts as success.
        IpInfo d = new IpInfo(domain, "10.0.0.4");
        IpRuleCache.getInstance().successCodes.put("h.example", Collections.singletonList(404));
        assertTrue(d.recordResult(404));
        assertFalse(d.recordResult(403));
    }

    @Test
    public void invalidateRemovesTheStoredAnswer() throws Exception {
        String host = "gone.invalid";
        storage.put(host, storedAnswer(host, "127.0.0.1", System.currentTimeMillis()));
        assertEquals("127.0.0.1", client.resolve(host, null).getIp());
        client.invalidate(host);
        assertNull(storage.get(host));
        // Neither memory nor storage answers any more: the locate server is asked again.
        assertNull(client.resolve(host, null));
        assertEquals(host, server.requests.get(0).params.get("name"));
    }
}
