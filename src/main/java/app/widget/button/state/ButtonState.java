/*
 * Abstract base for one visual mode of a ProgressButton: subclasses read styled attributes, build
 * ViewParams, hook attach and detach, and paint over the button's canvas.
 */
package app.widget.button.state;

import android.content.res.TypedArray;
import android.graphics.Canvas;

import app.widget.button.ViewParams;

public abstract class ButtonState {
  /**
   * Set when text or text size changes; ErrorState and ProgressState override getDirty to always
   * report false.
   */
  public boolean dirty;

  public ButtonState() {
  }

  public abstract void applyAttributes(TypedArray a);

  public abstract ViewParams createParams();

  public boolean getDirty() {
    return this.dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public abstract void attach();

  public abstract void detach();

  public void draw(Canvas canvas) {
  }
}
