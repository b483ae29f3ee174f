/*
 * Plain text look with a transparent fill and grey outline. It shares the button's paint and,
 * while attached, may switch that paint to its own text size; detach restores the size saved by
 * attach, so the two calls pair up. Text is ellipsized and laid out on first draw and cached;
 * setText and setTextSize ignore equal values and mark the state dirty otherwise.
 */
package app.widget.button.state;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.meizu.wearable.mstore.R;

import app.widget.button.ViewParams;
import app.widget.button.progress.ProgressButton;
import app.widget.button.util.DimenUtils;

public class TextState extends ButtonState {
    public String text;
    public float textSize;
    public float originalTextSize;
    public TextPaint paint;
    public StaticLayout layout;
    public ColorStateList textColor;
    public float cornerRadius;
    public final ProgressButton button;

    public TextState(ProgressButton button) {
        this.button = button;
        initPaint();
    }

    public final void initPaint() {
        paint = button.getPaint();
        // Grey until setTextColor replaces it.
        textColor = ColorStateList.valueOf(Color.GRAY);
    }

    @Override
    public void applyAttributes(TypedArray a) {
        cornerRadius = a.getDimension(R.styleable.ProgressButton_pb_cornerRadius,
                button.getResources().getDimensionPixelSize(R.dimen.v7_btn_install_corner_radius));
    }

    @Override
    public ViewParams createParams() {
        ViewParams params = ViewParams.create();
        params.setCornerRadius((int) cornerRadius);
        // Only the grey outline shows; the fill is fully transparent.
        params.setColor(Color.TRANSPARENT);
        params.setStrokeColor(Color.GRAY);
        return params;
    }

    @Override
    public void attach() {
        // Saved from the shared paint so detach can undo the change.
        originalTextSize = paint.getTextSize();
        // The default size of 0 leaves the paint alone; a positive size is converted by DimenUtils
        // before use.
        if (textSize > 0f) {
            paint.setTextSize(DimenUtils.toPixels(button.getContext(), textSize));
        }
        // Laid out again at the size now on the paint.
        layout = null;
    }

    @Override
    public void detach() {
        paint.setTextSize(originalTextSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null && !TextUtils.isEmpty(text)) {
            // Ellipsized to the button width and cached until the text changes or the state is
            // attached again.
            CharSequence ellipsized = TextUtils.ellipsize(this.text, this.paint, this.button.getWidth(), TextUtils.TruncateAt.END);
            this.layout = new StaticLayout(ellipsized, this.paint, this.button.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        }

        if (layout != null) {
            int offset = (this.button.getHeight() - this.layout.getHeight()) / 2;
            canvas.translate(0.0F, offset);
            // Only the default colour of the list is used, so state changes don't alter the text
            // colour.
            paint.setColor(textColor.getDefaultColor());
            layout.draw(canvas);
            canvas.translate(0.0F, -offset);
        }
    }

    public void setText(String pText) {
        // TextUtils.equals treats two nulls or equal strings as a match, so unchanged text keeps
        // the cached layout and the dirty flag.
        if (TextUtils.equals(pText, this.text)) {
            return;
        }

        text = pText;
        layout = null;
        setDirty(true);
    }

    public void setTextColor(ColorStateList pColorStateList) {
        this.textColor = pColorStateList;
    }

    public void setTextSize(float pTextSize) {
        // Float.compare counts equal values, NaN with NaN included, as a match; a new size reaches
        // the paint only at the next attach.
        if (Float.compare(pTextSize, this.textSize) == 0) {
            return;
        }

        this.textSize = pTextSize;
        setDirty(true);
    }

    @Override
    public String toString() {
        return "TextState: mText = " + text + "mTextSize = " + textSize;
    }
}
