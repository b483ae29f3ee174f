/*
 * A fixed error look: it ignores its button and attributes, builds the same params each time (red
 * fill, white zero-width stroke, a fixed label) and draws nothing itself.
 */
package app.widget.button.state;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;

import app.widget.button.ViewParams;
import app.widget.button.progress.ProgressButton;

public class ErrorState extends ButtonState {

  public ErrorState(ProgressButton button) {
  }

  @Override
  public boolean getDirty() {
    return false;
  }

  @Override
  public void applyAttributes(TypedArray a) {
  }

  @Override
  public ViewParams createParams() {
    ViewParams params = ViewParams.create();
    params.setStrokeColor(Color.WHITE);
    params.setColor(Color.RED);
    params.setStrokeWidth(0);
    params.setText("错误");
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
  }

  public void setText(String pText) {
  }

  public void setTextColor(ColorStateList pColorStateList) {
  }
}
