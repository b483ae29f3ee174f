package app.widget.button.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {

    /** Converts a dp value to pixels with the context's display metrics. */
    public static float toPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
