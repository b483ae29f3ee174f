/*
 * Tests FileStore, a store of byte values under string keys kept in one file named by its second
 * argument inside the given directory. Two instances on the same file see each other's puts and
 * removes. Concurrent puts from two threads through the two instances all survive. An entry whose
 * stored checksum no longer matches reads back as absent.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void putGetRemoveAcrossTwoInstancesOnOneFile() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        FileStore first = new FileStore(dir.getPath(), "kv");
        // Second has never written, so the values it reads can only come through the shared file.
        FileStore second = new FileStore(dir.getPath(), "kv");
        assertNull(first.get("host"));
        first.put("host", b("10.0.0.1"));
        first.put("other", b("x"));
        assertArrayEquals(b("10.0.0.1"), second.get("host"));
        second.put("host", b("10.0.0.2"));
        assertArrayEquals(b("10.0.0.2"), first.get("host"));
        // Removing one key leaves the other entry readable.
        first.remove("host");
        assertNull(second.get("host"));
        assertArrayEquals(b("x"), second.get("other"));
        second.remove("other");
        assertNull(first.get("other"));

        // Two threads of this process writing at once each wait their turn; every entry lands.
        Throwable[] failed = new Throwable[1];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            FileStore store = t == 0 ? first : second;
            String prefix = "t" + t + "-";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 30; i++) store.put(prefix + i, b("v" + i));
            });
            // An exception thrown inside a thread would not fail the test by itself; the handler
            // keeps it for the assertion after join.
            threads[t].setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertNull(failed[0]);
        for (int i = 0; i < 30; i++) {
            // All 60 entries, including the 30 written through second, are read through first.
            assertArrayEquals(b("v" + i), first.get("t0-" + i));
            assertArrayEquals(b("v" + i), first.get("t1-" + i));
        }
    }

    @Test
    public void lineWithBadChecksumIsSkipped() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        FileStore store = new FileStore(dir.getPath(), "kv");
        store.put("k", b("value"));
        File file = new File(dir, "kv");
        String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Alter one checksum character: the entry no longer verifies and reads as absent.
        int at = line.indexOf(':') + 1;
        // Whatever the character is, the replacement differs from it: 'a' becomes 'b' and anything
        // else becomes 'a'.
        char c = line.charAt(at) == 'a' ? 'b' : 'a';
        Files.write(file.toPath(), (line.substring(0, at) + c + line.substring(at + 1)).getBytes(StandardCharsets.UTF_8));
        assertNull(store.get("k"));
    }
}
