/*
 * Checks the streaming download and request helpers against a local store server that is created
 * per test instance and stopped after the test. Downloaded chunks are joined in order and compared
 * with the APK bytes the server holds. The Range header of each request is read back from the
 * server's request log. A plain request is checked for a partial response, and an invalid URL for
 * its error type.
 */
package com.meizu.flyme.appstore.appmanager.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meizu.flyme.appstore.appmanager.install.internal.exception.InvalidUrlException;

import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class RxStreamingTest {
    private final StoreServer server;

    public RxStreamingTest() throws Exception {
        server = new StoreServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Concatenates the chunks in emission order, so a reordered or dropped chunk makes the array
     * comparison fail.
     */
    private static byte[] join(Iterable<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    @Test
    public void downloadGivesTheFileOrItsRangeInChunks() throws Exception {
        byte[] apk = server.apk(server.catalogue().getJSONObject(0));
        String url = server.baseUrl() + "apk/101.apk";

        // An offset of 0 with a length of 0 asks for the whole file, which is why the expected
        // header is the open range bytes=0-.
        TestSubscriber<byte[]> whole = RxStreaming.INSTANCE.download(url, 0, 0).test();
        assertTrue(whole.awaitTerminalEvent(20, TimeUnit.SECONDS));
        whole.assertComplete();
        // Seeing more than one chunk, each at most 8192 bytes, shows that the body arrives in
        // pieces.
        assertTrue(whole.values().size() > 1);
        for (byte[] chunk : whole.values()) {
            assertTrue(chunk.length <= 8192);
        }
        assertArrayEquals(apk, join(whole.values()));
        // The server logs requests in arrival order: index 0 is this whole-file download and index
        // 1 is the ranged one below.
        assertEquals("bytes=0-", server.requests.get(0).headers.get("range"));

        // An offset of 100 with a length of 50 gives the inclusive range 100-149, because the last
        // index is offset + length - 1.
        TestSubscriber<byte[]> part = RxStreaming.INSTANCE.download(url, 100, 50).test();
        assertTrue(part.awaitTerminalEvent(20, TimeUnit.SECONDS));
        assertArrayEquals(Arrays.copyOfRange(apk, 100, 150), join(part.values()));
        assertEquals("bytes=100-149", server.requests.get(1).headers.get("range"));

        // A start offset of 5000 expects 206 Partial Content carrying bytes 5000 through the end
        // of the file.
        Response response = RxStreaming.INSTANCE.request(url, 5000).blockingGet();
        assertEquals(206, response.code());
        assertArrayEquals(Arrays.copyOfRange(apk, 5000, apk.length), response.body().bytes());

        // A malformed URL is expected as an error event on the observer, not as an exception
        // thrown by the call.
        TestObserver<Response> bad = RxStreaming.INSTANCE.request("not a url").test();
        assertTrue(bad.awaitTerminalEvent(20, TimeUnit.SECONDS));
        bad.assertError(InvalidUrlException.class);
    }
}
