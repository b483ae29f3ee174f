/*
 * Holds a whitespace-stripping helper plus preset colors, HTML non-breaking spaces and a digits
 * pattern.
 */
package app.device;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * \s removes spaces, tabs and line breaks, so "1 2 3" becomes "123". A null value throws.
     */
    public static String removeWhitespace(String value) {
        return value.replaceAll("\\s", "");
    }

    private static final int colorA = Color.parseColor("#6b869b");
    private static final int colorB = Color.parseColor("#878787");
    private static final Spanned spaceWide = Html.fromHtml("&#160;&#160;");
    private static final Spanned spaceNarrow = Html.fromHtml("&#160;");
    private static final Pattern isNumeric = Pattern.compile("[0-9]*");
}
