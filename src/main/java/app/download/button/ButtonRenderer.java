/*
 * Wraps one CirProButton so that its state, colors, text and progress can be set from one place,
 * skipping button calls while no button is attached. State changes are deferred: setState only
 * records pendingState, and applyPendingState later pushes it to the button as an animated
 * transition, with the animation flag read from the button itself. Callers set colors, background
 * and text first, then call applyPendingState once at the end.
 */
package app.download.button;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import app.widget.button.progress.ProgressButton.ProgressButtonState;

import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

public class ButtonRenderer {

    /**
     * State chosen by setState but not yet shown. setText also reads it, so that text lands on the
     * state about to be displayed.
     */
    public ProgressButtonState pendingState;
    public ButtonColorConfig config;
    public CirProButton button;
    /**
     * The enabled and clickable fields keep the last requested values even while no button is
     * attached.
     */
    public boolean enabled;
    public boolean clickable;
    
    public void applyPendingState() {
        if (pendingState != null) {
            applyState(pendingState);
        }
    }
    
    public ButtonColorConfig getConfig() {
        return this.config;
    }

    public CirProButton getButton() {
        return this.button;
    }

    public void setBackground(Drawable backgroundDrawable) {
        if (this.button != null) {
            this.button.setBackground(backgroundDrawable);
        }
    }

    public void setStateTextColor(ProgressButtonState stateEnum, ColorStateList textColor) {
        if (this.button != null) {
            this.button.setStateTextColor(stateEnum, textColor);
        }
    }

    public void setClickableState(boolean clickable) {
        this.clickable = clickable;
        if (this.button != null) {
            this.button.setClickable(clickable);
        }
    }

    public void setConfig(ButtonColorConfig config) {
        this.config = config;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        if (this.button != null) {
            this.button.setEnabled(enabled);
        }
    }
    public void showProgress(boolean isIndeterminate) {
        if (this.button != null) {
            // Stroke width is read from the dimension resource and truncated to whole pixels each
            // time progress is shown.
            setProgressStrokeWidth((int) this.button.getContext().getResources().getDimension(R.dimen.mc_cir_progress_button_stroke_width));
            // Only records PROGRESS as pending. The visible state changes when applyPendingState
            // runs.
            if (this.button.getCurrentStateEnum() != ProgressButtonState.PROGRESS) {
                setState(ProgressButtonState.PROGRESS);
            }
            this.button.setIndeterminateProgressMode(isIndeterminate);
           // Determinate progress turns on the center icon. Indeterminate progress only forces a
           // redraw.
           if (!isIndeterminate) {
               this.button.setShowCenterIcon(true);
           } else {
               this.button.invalidate();
           }
        }
    }
    
     public void setIndicatorColor(int color) {
        if (this.button != null) {
            this.button.setIndicatorBackgroundColor(color);
        }
    }

    public void setText(String str) {
        if (this.button != null) {
            // The text marker_invisible hides the button but keeps its layout space. Any other
            // value makes the button visible again.
            if (TextUtils.equals(str,"marker_invisible")) {
                this.button.setVisibility(View.INVISIBLE);
                return;
            }
            this.button.setVisibility(View.VISIBLE);
            // Null or empty text leaves the existing state text unchanged.
            if (!TextUtils.isEmpty(str)) {
                if (this.pendingState != null) {
                    this.button.setStateText(this.pendingState, str);
                } else {
                    this.button.setStateText(this.button.getCurrentStateEnum(), str);
                }
            }
        }
    }
    
      public void setProgress(int progress) {
        if (this.button != null) {
            // A positive progress clears the label. Zero or negative progress keeps the current
            // text.
            if (progress > 0) {
                this.button.setText("");
            }
            setProgressStrokeWidth((int) this.button.getContext().getResources().getDimension(R.dimen.mc_cir_progress_button_stroke_width));
            this.button.setProgressForState(progress);
        }
    }
    

    public void setProgressColor(int color) {
        if (this.button != null) {
            this.button.setProgressIndicatorColor(color);
        }
    }

    public void setProgressStrokeWidth(int width) {
        if (this.button != null) {
            this.button.setProgressStrokeWidth(width);
        }
    }
    
    /**
     * Animates the switch to the given state only when the button's charge animation flag is on.
     */
    public final void applyState(ProgressButtonState stateEnum) {
        if (this.button != null) {
            this.button.applyStateAnimated(stateEnum, this.button.isChargeAnim());
        }
    }

    public void setState(ProgressButtonState stateEnum) {
        this.pendingState = stateEnum;
    }

    public void setButton(CirProButton cirProButton) {
        this.button = cirProButton;
    }
}
