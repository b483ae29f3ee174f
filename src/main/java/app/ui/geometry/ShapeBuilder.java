/*
 * Collects shape settings through chained calls that each return the same builder; corner,
 * position, gradient and stroke store their pairs of values in the public fields below.
 */
package app.ui.geometry;

public class ShapeBuilder {
    public ShapeBuilder(ShapeHolder holder) {

    }

    public static ShapeBuilder create(ShapeHolder holder) {
        return new ShapeBuilder(holder);
    }

    public ShapeBuilder origin(float x, float y) {
        return this;
    }

    public ShapeBuilder corner(int width, int height) {
        this.cornerWidth = width;
        this.cornerHeight = height;
        return this;
    }

    /**
     * The int position is widened into the float fields x and y.
     */
    public ShapeBuilder position(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public ShapeBuilder gradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        return this;
    }

    public ShapeBuilder stroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        return this;
    }

    public float x, y;
    public int cornerWidth, cornerHeight;
    public int startColor, endColor;
    public int strokeWidth, strokeColor;

}
