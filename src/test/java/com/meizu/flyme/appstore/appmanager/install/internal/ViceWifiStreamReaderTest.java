/*
 * Checks that ViceWifiStreamReader waits for a network offered through a NetworkCallback it
 * registers, then reads the URL through that network from a byte offset, and unregisters the
 * callback afterwards. The read runs on another thread because blockingGet blocks until the test
 * thread, polling for the registration, hands the callbacks a shadow Network. Name lookups on that
 * network go to the JVM resolver, so the local server can be reached.
 */
package com.meizu.flyme.appstore.appmanager.install.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import io.reactivex.Single;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViceWifiStreamReaderTest.ShadowBoundNetwork.class)
public class ViceWifiStreamReaderTest {
    /** The host's part: names are looked up for the bound network as the device would (here by the JVM). */
    @Implements(Network.class)
    public static class ShadowBoundNetwork extends ShadowNetwork {
        /**
         * Without this override the bound network's lookup would not go through InetAddress, so
         * the server's host name could not be resolved here.
         */
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    private final StoreServer server;

    public ViceWifiStreamReaderTest() throws Exception {
        // Started for each test instance, and stopped in tearDown.
        server = new StoreServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsFromThePositionOverTheViceNetworkOnceItAppears() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        byte[] apk = server.apk(server.catalogue().getJSONObject(1));
        CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
            // Starts at byte 1000 of the second catalogue app's apk.
            Single<InputStream> stream = new ViceWifiStreamReader(manager).getInputStream(server.baseUrl() + "apk/102.apk", 1000);
            try (InputStream in = stream.blockingGet()) {
                return in.readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 s until the reader has registered its callback.
        while (shadowOf(manager).getNetworkCallbacks().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A shadow network with id 10, offered to every callback registered so far.
        Network vice = ShadowNetwork.newInstance(10);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(vice);
        }
        // Exactly the bytes from offset 1000 to the end, and sent in a single request with Range
        // bytes=1000-.
        assertArrayEquals(Arrays.copyOfRange(apk, 1000, apk.length), read.get(20, TimeUnit.SECONDS));
        assertEquals("bytes=1000-", server.requests.get(0).headers.get("range"));
        // The reader's callback is gone once the stream has been obtained.
        assertEquals(0, shadowOf(manager).getNetworkCallbacks().size());
        // The connection went through the vice network's sockets.
        assertTrue(shadowOf(vice).boundSocketCount() > 0);
    }
}
