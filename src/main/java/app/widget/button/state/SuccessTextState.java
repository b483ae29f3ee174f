/*
 * Completed look of the button: reads the open text, corner radius and success colour selectors,
 * builds ViewParams narrowed by the horizontal inset, and draws the text centred, white by
 * default. The laid-out text is cached on first draw and cleared by setText.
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

public class SuccessTextState extends ButtonState {
  public final ProgressButton button;
  public String text;
  public ColorStateList textColor;
  public TextPaint paint;
  public float cornerRadius;

  public ColorStateList normalColor;
  public ColorStateList pressedColor;
  public int horizontalInset;
  public StaticLayout layout;

  public SuccessTextState(ProgressButton button) {
    this.button = button;
    initPaint();
  }

  public final void initPaint() {
    paint = button.getPaint();
    // White until setTextColor replaces it; applyAttributes reads no text colour.
    textColor = ColorStateList.valueOf(Color.WHITE);
  }

  @Override
  public void applyAttributes(TypedArray a) {
    if(a == null) {
      return;
    }

    text = a.getString(R.styleable.ProgressButton_pb_textOpen);
    cornerRadius = a.getDimension(R.styleable.ProgressButton_pb_cornerRadius, button.getResources().getDimensionPixelSize(R.dimen.v7_btn_install_corner_radius));

    int normal = a.getResourceId(R.styleable.ProgressButton_pb_selectorSuccess, R.color.cir_progress_button_light_blue);
    normalColor = button.getResources().getColorStateList(normal, null);
    // With no pressed selector the normal resource id is reused, so pressing shows the same
    // colours.
    int pressed = a.getResourceId(R.styleable.ProgressButton_pb_selectorTouchSuccess, normal);
    pressedColor = button.getResources().getColorStateList(pressed, null);
  }

  @Override
  public ViewParams createParams() {
    ViewParams params = ViewParams.create();
    params.setColorStateList(normalColor);
    // The inset serves as both stroke width and width reduction: a 180 px button with inset 6
    // gives width 174 and stroke 6.
    params.setStrokeWidth(horizontalInset);
    params.setPressedColorStateList(pressedColor);
    params.setWidth(button.getWidth() - horizontalInset);
    params.setCornerRadius((int) cornerRadius);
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
      // Ellipsized to the full button width, not the inset-reduced width passed in params.
      CharSequence ellipsized = TextUtils.ellipsize(this.text, this.paint, this.button.getWidth(), TextUtils.TruncateAt.END);
      this.layout = new StaticLayout(ellipsized, this.paint, this.button.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
    }

    if(this.layout != null) {
      // Half the spare height shifts the text down; the reverse translate leaves the canvas as it
      // was.
      int offset = (this.button.getHeight() - this.layout.getHeight()) / 2;
      canvas.translate(0.0F, offset);
      this.paint.setColor(this.textColor.getDefaultColor());
      this.layout.draw(canvas);
      canvas.translate(0.0F, -offset);
    }
  }

  public void setText(String pInstallText) {
    this.text = pInstallText;
    // Nulling the layout makes the next draw rebuild it from the new text; the dirty flag records
    // the change.
    this.layout = null;
    this.setDirty(true);
  }

  public void setTextColor(ColorStateList pColorStateList) {
    this.textColor = pColorStateList;
  }
}
