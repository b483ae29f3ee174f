/*
 * Converts dp to pixels using the device's density system properties, read through the Reflect
 * helper.
 */
package app.ui.touch;

import android.content.Context;

public class DensityUtil {

    /** Converts a dp value to pixels using the system density properties. */
    public static int dpToPx(Context context, float dp) {
        int displayDPI = 0;
        int standardDPI = 0;
        try {
            Reflect.MethodInvoker getIntMethod = Reflect.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class);
            // Falls back to 160 when unset, and the display density falls back to this value; 10
            // dp at density 480 gives 10 * 480 / 160 = 30 px.
            standardDPI = (Integer) getIntMethod.invoke(null, "ro.sf.lcd_density", 160);
            displayDPI = (Integer) getIntMethod.invoke(null, "persist.sys.density", standardDPI);

        } catch (Exception e) {
            // Any reflection failure returns the dp value truncated, as if at density 160.
            return (int) dp;
        }
        return (int) (dp * (((float) displayDPI) / 160.0F));
    }

}
