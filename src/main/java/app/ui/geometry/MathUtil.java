package app.ui.geometry;

public final class MathUtil {

    /**
     * Returns a number whose value is limited to the given range.
     *
     * @param source the value to limit
     * @param min the lower end of the range that 'source' will be limited to
     * @param max the upper end of the range that 'source' will be limited to
     * @return 'source' if it is within, or the nearest limit if outside the range
     */
    public static float clamp(float source, float min, float max) {
        if (source < min) return min;
        if (source > max) return max;
        return source;
    }
}
