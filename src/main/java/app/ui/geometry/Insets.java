/*
 * Immutable four-sided offsets with value equality; of reuses one shared instance for the all-zero
 * case.
 */
package app.ui.geometry;

public class Insets {

    /** Empty insets. */
    public static final Insets EMPTY = new Insets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets of(int left, int top, int right, int bottom) {
        // All zeros return the shared EMPTY, so such results may be the same object, while other
        // values always get a new one.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new Insets(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact class, so a subclass instance with equal sides is not equal.
        if (obj == null || Insets.class != obj.getClass()) return false;

        Insets insets = (Insets) obj;

        if (bottom != insets.bottom) return false;
        if (left != insets.left) return false;
        if (right != insets.right) return false;
        if (top != insets.top) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the sides with multiplier 31; for example (1, 2, 3, 4) gives ((1*31+2)*31+3)*31+4
        // = 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }

}
