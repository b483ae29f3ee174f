/*
 * Checks that StringUtil.removeWhitespace strips a leading space, a space inside the path and a
 * trailing carriage return, newline and tab from an address.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void whitespaceIsRemovedFromAnAddress() {
        assertEquals("http://127.0.0.1/apk/101.apk",
                StringUtil.removeWhitespace(" http://127.0.0.1/apk/ 101.apk\r\n\t"));
    }
}
