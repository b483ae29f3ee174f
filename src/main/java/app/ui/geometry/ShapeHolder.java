/*
 * Wraps a GradientDrawable and keeps copies of the values it sets, because the drawable's setSize
 * and setStroke each take two values at once and the other value is read back from these fields.
 */
package app.ui.geometry;

import android.graphics.drawable.GradientDrawable;

public class ShapeHolder {

    public ShapeHolder(GradientDrawable shape){
        this.drawable = shape;
    }

    public void setCornerRadius(float rad) {
        drawable.setCornerRadius(rad);
    }

    /**
     * Passes the stored height along, so setting the width before any height sizes the drawable
     * with height 0 until setHeight is called.
     */
    public void setWidth(int width) {
        this.width = width;
        drawable.setSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
        drawable.setSize(width, height);
    }

    public int getHeight() {
        return height;
    }

    public void setColor(int color) {
        this.color = color;
        drawable.setColor(color);
    }

    public int getColor(){
        return color;
    }

    /**
     * Reapplies the stroke with the stored color, which is 0 until setStrokeColor is called.
     */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        drawable.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeWidth(){
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        drawable.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public GradientDrawable getDrawable(){
        return drawable;
    }

    public GradientDrawable drawable;

    public int width, height;
    public int strokeColor, strokeWidth;
    public int color;

}
