/*
 * Idle look of the button: reads idle text, corner radius, normal and pressed colour selectors and
 * text colour from attributes, turns them into ViewParams narrowed by the horizontal inset, and
 * draws the text centred. The text is ellipsized and laid out into a StaticLayout on first draw
 * and reused until setText clears it.
 */
package app.widget.button.state;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.meizu.wearable.mstore.R;

import app.widget.button.ViewParams;
import app.widget.button.progress.ProgressButton;

public class LabelTextState extends ButtonState {
  public final ProgressButton button;
  public String text;
  public ColorStateList textColor;
  public float cornerRadius;
  public ColorStateList normalColor;
  public int horizontalInset;
  public ColorStateList pressedColor;
  public TextPaint paint;
  public StaticLayout layout;

  public LabelTextState(ProgressButton button) {
    this.button = button;
    this.initPaint();
  }

  public final void initPaint() {
    // Taken from the button so the text is measured and drawn with the button's paint settings.
    this.paint = this.button.getPaint();
  }

  @Override
  public void applyAttributes(TypedArray a) {
    if(a != null) {
      this.text = a.getString(R.styleable.ProgressButton_pb_textIdle);
      this.cornerRadius = a.getDimension(R.styleable.ProgressButton_pb_cornerRadius, this.button.getResources().getDimensionPixelSize(R.dimen.v7_btn_install_corner_radius));
      int normal = a.getResourceId(R.styleable.ProgressButton_pb_selectorIdle, R.color.cir_progress_button_light_blue);
      this.normalColor = this.button.getResources().getColorStateList(normal, null);
      // Without a touch selector the pressed list falls back to the normal resource id, so both
      // lists hold the same colours.
      int pressed = a.getResourceId(R.styleable.ProgressButton_pb_selectorTouchIdle, normal);
      this.pressedColor = this.button.getResources().getColorStateList(pressed, null);
      this.textColor = a.getColorStateList(R.styleable.ProgressButton_pb_textColorIdle);
      // Without an idle text colour attribute, the button's own text colours are used.
      if(this.textColor == null) {
        this.textColor = this.button.getTextColors();
      }

    }
  }

  @Override
  public ViewParams createParams() {
    ViewParams params = ViewParams.create();
    // The inset both narrows the width and becomes the stroke width; a 200 px button with inset 4
    // gives width 196 and stroke 4.
    params.setWidth(this.button.getWidth() - this.horizontalInset);
    params.setColorStateList(this.normalColor);
    params.setStrokeWidth(this.horizontalInset);
    params.setPressedColorStateList(this.pressedColor);
    params.setCornerRadius((int)this.cornerRadius);
    return params;
  }

  @Override
  public void attach() {
  }

  @Override
  public void detach() {
  }

  @Override
  public void draw(Canvas canvas) {
    if(this.layout == null && !TextUtils.isEmpty(this.text)) {
      CharSequence ellipsized = TextUtils.ellipsize(this.text, this.paint, this.button.getWidth(), TextUtils.TruncateAt.END);
      this.layout = new StaticLayout(ellipsized, this.paint, this.button.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
    }

    if(this.layout != null) {
      // Centres the layout vertically: a 60 px button and a 20 px layout give offset 20;
      // translating back restores the canvas.
      int offset = (this.button.getHeight() - this.layout.getHeight()) / 2;
      canvas.translate(0.0F, offset);
      // Only the default colour is used, so pressed or disabled states don't change the text
      // colour.
      this.paint.setColor(this.textColor.getDefaultColor());
      this.layout.draw(canvas);
      canvas.translate(0.0F, -offset);
    }
  }

  public void setHorizontalInset(int horizontalInset) {
    this.horizontalInset = horizontalInset;
  }

  public void setText(String pInstallText) {
    this.text = pInstallText;
    // Dropping the layout makes the next draw ellipsize and lay out the new text.
    this.layout = null;
    this.setDirty(true);
  }

  public void setTextColor(ColorStateList pColorStateList) {
    this.textColor = pColorStateList;
  }
}
