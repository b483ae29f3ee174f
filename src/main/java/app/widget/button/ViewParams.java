package app.widget.button;

import android.content.res.ColorStateList;

/**
 * What a ProgressButton state wants its background shape to become: the shape's width, fill colour
 * (a single colour or a colour list, with its own pressed list), outline, corner radius, and the
 * button's own text. With a blank colour set, the shape is a ring: filled with the blank colour and
 * outlined in the colour. Unset values stay as follows: width -1 (the whole button), stroke width -1
 * (the button's stroke width), text null (no text of the button's own).
 */
public class ViewParams {
    public int width = -1;
    public int color;
    public ColorStateList colorStateList;
    public ColorStateList pressedColorStateList;
    public int strokeColor;
    public int strokeWidth = -1;
    public int cornerRadius;
    public Integer blankColor;
    public String text;

    public static ViewParams create() {
        return new ViewParams();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    public void setPressedColorStateList(ColorStateList pressedColorStateList) {
        this.pressedColorStateList = pressedColorStateList;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBlankColor(int blankColor) {
        this.blankColor = blankColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The fill colour: the blank colour of a ring, else the list's default, else the colour. */
    public int getFillColor() {
        if (blankColor != null) {
            return blankColor;
        }
        return colorStateList != null ? colorStateList.getDefaultColor() : color;
    }

    /** The outline colour: the colour of a ring, else the stroke colour. */
    public int getOutlineColor() {
        return blankColor != null ? color : strokeColor;
    }
}
