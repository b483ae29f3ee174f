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
        FileStore second = new FileStore(dir.getPath(), "kv");
        assertNull(first.get("host"));
        first.put("host", b("10.0.0.1"));
        first.put("other", b("x"));
        assertArrayEquals(b("10.0.0.1"), second.get("host"));
        second.put("host", b("10.0.0.2"));
        assertArrayEquals(b("10.0.0.2"), first.get("host"));
        first.remove("host");
        assertNull(second.get("host"));
        assertArrayEquals(b("x"), second.get("other"));
        second.remove("other");
        assertNull(first.get("other"));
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
        char c = line.charAt(at) == 'a' ? 'b' : 'a';
        Files.write(file.toPath(), (line.substring(0, at) + c + line.substring(at + 1)).getBytes(StandardCharsets.UTF_8));
        assertNull(store.get("k"));
    }
}
