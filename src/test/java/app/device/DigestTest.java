/*
 * Checks two digest helpers against the same expected hex strings. HexDigest and MD5Util agree on
 * text with a null or a named charset. On an unknown charset they differ: HexDigest throws, while
 * MD5Util returns an empty string. The hex conversions and the file digest are checked with small
 * inputs whose results can be traced by hand.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.meizu.flyme.appstore.appmanager.util.MD5Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigestTest {
    /**
     * The digest of the bytes of abc, as every assertion below expects it.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void md5OfTextBytesAndFilesAndHexConversions() throws Exception {
        assertEquals(ABC_MD5, HexDigest.md5("abc", null));
        // The same text must digest alike through both helpers when the charset is given.
        assertEquals("deaf6a1e9612a4d8c221e68ee23d58d2", HexDigest.md5("\u00e9t\u00e9", "UTF-8"));
        // An unknown charset is reported to the caller; the process goes on.
        assertThrows(IllegalArgumentException.class, () -> HexDigest.md5("abc", "no-such-charset"));
        assertEquals("deaf6a1e9612a4d8c221e68ee23d58d2", MD5Util.MD5Encode("\u00e9t\u00e9", "UTF-8"));
        assertEquals(ABC_MD5, MD5Util.MD5Encode("abc"));
        assertEquals(ABC_MD5, MD5Util.toMd5("abc".getBytes(StandardCharsets.US_ASCII), false));
        // The flag switches the hex to upper case without changing the digits.
        assertEquals(ABC_MD5.toUpperCase(), MD5Util.toMd5("abc".getBytes(StandardCharsets.US_ASCII), true));
        assertEquals(ABC_MD5, MD5Util.byteArrayToHexString(MD5Util.MD5Encode("abc".getBytes(StandardCharsets.US_ASCII))));
        // Where HexDigest throws, MD5Util returns an empty string.
        assertEquals("", MD5Util.MD5Encode("abc", "no-such-charset"));

        byte[] bytes = MD5Util.hexStringToByteArray("0aff3c");
        // Java bytes are signed, so ff comes back as -1.
        assertArrayEquals(new byte[]{0x0a, -1, 0x3c}, bytes);
        assertEquals("0aff3c", HexDigest.toHexString(bytes));
        // Each byte's two hex digits are swapped while the byte order stays: 0a, ff, 3c become a0,
        // ff, c3.
        assertEquals("a0ffc3", MD5Util.byteArrayToHexStringLittleEnding(bytes));
        // Starts at offset 1 and takes two bytes.
        assertEquals("ff3c", MD5Util.byteArrayToHexString(bytes, 1, 2));
        // The separator follows every byte, the last one included.
        assertEquals("0A:FF:3C:", MD5Util.toHexString(bytes, ":", true));

        File file = Files.createTempFile("digest", ".txt").toFile();
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // A file holding abc digests to the same string as the text.
        assertEquals(ABC_MD5, MD5Util.getFileMD5HexString(file.getPath()));
        // A file that does not exist yields null rather than an exception.
        assertNull(MD5Util.getFileMd5(file.getPath() + ".missing"));
    }
}
