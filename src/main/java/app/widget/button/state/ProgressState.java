/*
 * Progress look of the button: draws either an indeterminate spinner or a progress arc inside a
 * square centred in the button, and turns progress values into state changes. setProgress stores
 * the target, moves the button to COMPLETE, PROGRESS or ERROR depending on the value and the
 * current state, then either animates currentProgress towards the target or redraws at once. draw
 * only reads currentProgress, so the animator and invalidate calls link the two. Spinner and arc
 * are created lazily and updated in place by the colour and stroke setters.
 */
package app.widget.button.state;

import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meizu.wearable.mstore.R;

import app.widget.button.ViewParams;
import app.widget.button.progress.ArcDrawable;
import app.widget.button.progress.ProgressButton;
import app.widget.button.progress.SpinnerDrawable;

public class ProgressState extends ButtonState {
    public final ProgressButton button;

    public int progressColor;
    public int trackColor;
    public int blankColor;
    public int strokeWidth;
    public SpinnerDrawable spinner;

    public float cornerRadius;

    public Drawable background;
    public String text = "";
    public boolean indeterminate;

    /**
     * Static, so changing it affects later animations of every instance.
     */
    public static int animationDuration = 800;
    public int targetProgress;
    public int currentProgress;
    public ValueAnimator animator;
    public ArcDrawable arc;
    public boolean reverse;
    public boolean arcPending;
    public int padding;

    public ProgressState(ProgressButton button) {
        this.button = button;
    }

    @Override
    public ViewParams createParams() {
        // The square is as wide as the button is high, centred horizontally: a 200x60 button gives
        // inset 70, and with padding 5 the span runs 75 to 125, width 50.
        int inset = (button.getWidth() - button.getHeight()) / 2;
        int start = inset + padding;
        int end = button.getWidth() - inset - padding;
        ViewParams params = ViewParams.create();
        params.setWidth(end - start);
        params.setColor(trackColor);
        params.setCornerRadius((int) cornerRadius);
        params.setBlankColor(blankColor);
        params.setStrokeWidth(strokeWidth);
        params.setText(text);
        return params;
    }

    @Override
    public void applyAttributes(TypedArray a) {
        if (a == null) {
            return;
        }

        int blueColor = getColor(R.color.mc_cir_progress_button_blue);
        int whiteColor = getColor(R.color.mc_cir_progress_button_white);
        getColor(R.color.mc_cir_progress_button_grey);
        int blankColor = getColor(R.color.mc_cir_progress_button_blank);

        strokeWidth = a.getDimensionPixelSize(R.styleable.ProgressButton_pb_strokeWidth,
                (int) button.getContext().getResources().getDimension(R.dimen.mc_cir_progress_button_progress_stroke_width));
        text = a.getString(R.styleable.ProgressButton_pb_textProgress);
        trackColor = a.getColor(R.styleable.ProgressButton_pb_circleColor, whiteColor);
        progressColor = a.getColor(R.styleable.ProgressButton_pb_arcColor, blueColor);
        this.blankColor = a.getColor(R.styleable.ProgressButton_pb_blankColor, blankColor);
        this.padding = a.getDimensionPixelSize(R.styleable.ProgressButton_pb_padding, 0);
        cornerRadius = a.getDimension(R.styleable.ProgressButton_pb_cornerRadius,
                button.getResources().getDimensionPixelSize(R.dimen.v7_btn_install_corner_radius));
    }

    @Override
    public boolean getDirty() {
        return false;
    }

    @Override
    public void attach() {
        // Kept so detach can put the same background back.
        background = button.getBackground();
    }

    @Override
    public void detach() {
        if (background != null) {
            button.setBackgroundDrawable(background);
        }

        // The spinner is stopped and deactivated but kept; drawSpinner sets it active again on
        // reuse.
        if (spinner != null) {
            spinner.stop();
            spinner.setActive(false);
        }
    }

    public boolean setProgress(int progress, boolean animate) {
        targetProgress = progress;
        // Without animation the drawn value jumps straight to the target.
        if (!animate) {
            currentProgress = progress;
        }

        // While the button morphs or has no width yet, only the values are stored and false is
        // returned; no state change or redraw happens.
        if (button.isMorphing() || button.getWidth() == 0) {
            return false;
        }

        ProgressButton.ProgressButtonState currentState = button.getCurrentStateEnum();
        // 100 or more finishes: from PROGRESS or IDLE the button goes to COMPLETE; in other states
        // nothing changes but true is still returned.
        if (targetProgress >= 100) {
            if (currentState == ProgressButton.ProgressButtonState.PROGRESS
                    || currentState == ProgressButton.ProgressButtonState.IDLE) {
                button.setState(ProgressButton.ProgressButtonState.COMPLETE, true);
            }

            return true;
        }

        // A value from 1 to 99 moves IDLE or ERROR to PROGRESS. currentState was read before that
        // call, so the animation or redraw below runs only when the button was already in
        // PROGRESS.
        if (targetProgress > 0) {
            if (currentState == ProgressButton.ProgressButtonState.IDLE
                    || currentState == ProgressButton.ProgressButtonState.ERROR) {
                button.setState(ProgressButton.ProgressButtonState.PROGRESS, true);
            }

            if (currentState == ProgressButton.ProgressButtonState.PROGRESS) {
                // Stops the previous animator before a new one starts writing currentProgress.
                cancelAnimator();
                if (animate) {
                    animateProgress();
                } else {
                    button.invalidate();
                }
            }

            return true;
        }

        // -1 marks a failed download
        if (targetProgress == -1) {
            if (currentState == ProgressButton.ProgressButtonState.PROGRESS
                    || currentState == ProgressButton.ProgressButtonState.IDLE) {
                button.setState(ProgressButton.ProgressButtonState.ERROR, true);
            }
        }

        // Zero and negative values other than -1 reach here with no state change.
        return true;
    }

    public final void cancelAnimator() {
        if (animator != null) {
            // Listeners are removed as well, so the cancelled animator neither sets
            // currentProgress nor invalidates afterwards.
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    public final void animateProgress() {
        // Starts from the value now drawn, not from zero; 30 to 70 eases in and out over 800 ms by
        // default.
        animator = ValueAnimator.ofInt(currentProgress, targetProgress);
        animator.setDuration(animationDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the value and redraws; drawArc turns it into angles.
                currentProgress = (Integer) animation.getAnimatedValue();
                button.invalidate();
            }
        });
        animator.start();
    }

    public int getColor(int colorId) {
        return button.getResources().getColor(colorId);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        if (spinner != null) {
            spinner.setColor(progressColor);
        }

        if (arc != null) {
            arc.setColor(color);
        }
    }

    public void setBlankColor(int color) {
        blankColor = color;
    }

    public void setStrokeWidth(int width) {
        if (width > 0 && strokeWidth != width) {
            strokeWidth = width;
            if (spinner != null) {
                spinner.setStrokeWidth(strokeWidth);
            }

            if (arc != null) {
                arc.setStrokeWidth(strokeWidth);
            }
        }
    }

    public int getTargetProgress() {
        return targetProgress;
    }

    @Override
    public void draw(Canvas canvas) {
        if (indeterminate) {
            drawSpinner(canvas);
        } else {
            drawArc(canvas);
        }
    }

    public final void drawSpinner(Canvas canvas) {
        // The first call only creates and starts the spinner; it is drawn from the next frame on.
        if (spinner == null) {
            createSpinner();
        } else {
            spinner.setActive(true);
            spinner.draw(canvas);
        }
    }

    public final void drawArc(Canvas canvas) {
        createArc();
        // A reverse flag from setReverse is handed to the arc once, on the first draw after it was
        // set.
        if (arcPending) {
            arcPending = false;
            arc.setReverse(reverse);
        }

        // The start moves at half the sweep rate, so the arc spans 90 - 1.8p to 90 + 1.8p,
        // symmetric about 90: 0 gives start 90 and sweep 0, 50 gives 180 and -180, 100 gives 270
        // and -360.
        arc.setStartAngle(currentProgress * 1.8F + 90.0F);
        arc.setSweepAngle(currentProgress * -3.6F);
        arc.draw(canvas);
    }

    public final void createSpinner() {
        if (spinner == null) {
            spinner = new SpinnerDrawable(progressColor, strokeWidth);
            spinner.setCallback(button);
            spinner.start();
            spinner.setActive(true);
        }
    }

    public final void createArc() {
        if (arc == null) {
            // Bounds are a square of the button height less padding on each side, at the same
            // horizontal inset as createParams; built once, so later size changes don't move it.
            int inset = (button.getWidth() - button.getHeight()) / 2;
            int width = button.getHeight() - padding * 2;
            arc = new ArcDrawable(width, strokeWidth, progressColor);
            arc.setBounds(inset + padding, padding, inset + padding + width, padding + width);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        // Left pending because the arc may not exist yet; drawArc applies it.
        arcPending = true;
    }
}
