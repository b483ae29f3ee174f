/*
 * Checks whether a whole string matches Android's IP address pattern.
 */
package app.gslb;

import android.util.Patterns;

public class IpValidator {
    public static boolean isIpAddress(String value) {
        return Patterns.IP_ADDRESS.matcher(value).matches();
    }
}
