package app.widget.button.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.meizu.wearable.mstore.R;

import app.ui.geometry.ShapeHolder;
import app.widget.button.ViewParams;
import app.widget.button.state.ButtonState;
import app.widget.button.state.ErrorState;
import app.widget.button.state.LabelTextState;
import app.widget.button.state.ProgressState;
import app.widget.button.state.SuccessTextState;
import app.widget.button.state.TextState;

/**
 * A button that shows one of its states at a time: a label (IDLE), progress as an arc or a spinner
 * (PROGRESS), a success label (COMPLETE), an error look (ERROR) or plain text (TEXT). The states
 * read their attributes from the ProgressButton styleable. On a state change the old state is
 * detached, the new one attached, and the background shape morphs to what the new state's params
 * ask for (animated when asked and laid out); while it morphs, the states do not draw.
 */
public class ProgressButton extends TextView {

    public enum ProgressButtonState {
        IDLE, PROGRESS, COMPLETE, ERROR, TEXT
    }

    public static final int MORPH_DURATION = 300;

    public final LabelTextState labelState;
    public final ProgressState progressState;
    public final SuccessTextState successState;
    public final ErrorState errorState;
    public final TextState textState;
    public ProgressButtonState currentState = ProgressButtonState.IDLE;

    public final ShapeHolder shape;
    public final ShapeBackground shapeBackground;
    public ViewParams params;
    public float cornerRadius;
    public boolean morphing;
    public ValueAnimator morphAnimator;
    public int strokeWidth;

    public boolean showCenterIcon;
    public Integer iconColor;
    public int iconSize;
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelState = new LabelTextState(this);
        progressState = new ProgressState(this);
        successState = new SuccessTextState(this);
        errorState = new ErrorState(this);
        textState = new TextState(this);
        shape = new ShapeHolder(new GradientDrawable());
        shapeBackground = new ShapeBackground(shape);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);
        labelState.applyAttributes(a);
        progressState.applyAttributes(a);
        successState.applyAttributes(a);
        errorState.applyAttributes(a);
        textState.applyAttributes(a);
        strokeWidth = a.getDimensionPixelSize(R.styleable.ProgressButton_pb_strokeWidth,
                getResources().getDimensionPixelSize(R.dimen.mc_cir_progress_button_stroke_width));
        if (a.hasValue(R.styleable.ProgressButton_pb_iconColor)) {
            iconColor = a.getColor(R.styleable.ProgressButton_pb_iconColor, 0);
        }
        iconSize = a.getDimensionPixelSize(R.styleable.ProgressButton_pb_iconSize, 0);
        a.recycle();

        setGravity(Gravity.CENTER);
        getState(currentState).attach();
        // The initial state's look from the start, not only after a state change.
        params = getState(currentState).createParams();
        applyShape(params);
    }

    public ButtonState getState(ProgressButtonState state) {
        switch (state) {
            case PROGRESS:
                return progressState;
            case COMPLETE:
                return successState;
            case ERROR:
                return errorState;
            case TEXT:
                return textState;
            default:
                return labelState;
        }
    }

    public ProgressButtonState getCurrentStateEnum() {
        return currentState;
    }

    public boolean isMorphing() {
        return morphing;
    }

    /**
     * Moves to the given state. The same state again changes nothing.
     */
    public void setState(ProgressButtonState state, boolean animate) {
        if (state == currentState) {
            return;
        }
        getState(currentState).detach();
        currentState = state;
        ButtonState next = getState(state);
        next.attach();
        morphTo(next.createParams(), animate);
        invalidate();
    }

    public void applyStateAnimated(ProgressButtonState state, boolean animate) {
        setState(state, animate);
    }

    /**
     * Hands the progress to the progress state; false when it could not take it yet (while
     * morphing or before layout).
     */
    public boolean updateProgress(int progress, boolean animate) {
        return progressState.setProgress(progress, animate);
    }

    /**
     * The label of a state. The progress look has no label but its attribute text, so PROGRESS
     * ignores it, as ERROR does.
     */
    public void setStateText(ProgressButtonState state, String text) {
        switch (state) {
            case IDLE:
                labelState.setText(text);
                break;
            case COMPLETE:
                successState.setText(text);
                break;
            case TEXT:
                textState.setText(text);
                break;
            case ERROR:
                errorState.setText(text);
                break;
            default:
                break;
        }
        invalidate();
    }

    public void setStateTextColor(ProgressButtonState state, ColorStateList color) {
        switch (state) {
            case IDLE:
                labelState.setTextColor(color);
                break;
            case COMPLETE:
                successState.setTextColor(color);
                break;
            case TEXT:
                textState.setTextColor(color);
                break;
            case ERROR:
                errorState.setTextColor(color);
                break;
            default:
                break;
        }
        invalidate();
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        progressState.setIndeterminate(indeterminate);
        invalidate();
    }

    public void setProgressIndicatorColor(int color) {
        progressState.setProgressColor(color);
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        progressState.setStrokeWidth(width);
        invalidate();
    }

    /** The colour inside the progress ring. */
    public void setIndicatorBackgroundColor(int color) {
        progressState.setBlankColor(color);
        if (currentState == ProgressButtonState.PROGRESS && !morphing && getBackground() == shapeBackground) {
            params = progressState.createParams();
            applyShape(params);
        }
        invalidate();
    }

    /** Whether determinate progress shows a pause mark in the middle of the ring. */
    public void setShowCenterIcon(boolean show) {
        showCenterIcon = show;
        invalidate();
    }

    public final void morphTo(final ViewParams target, boolean animate) {
        if (morphAnimator != null) {
            morphAnimator.cancel();
        }
        setText(target.text != null ? target.text : "");
        boolean own = getBackground() == shapeBackground;
        params = target;
        if (!animate || getWidth() == 0) {
            applyShape(target);
            return;
        }
        // From the shape shown now, or from the whole button in the new colour.
        final int fromWidth = own ? shape.getWidth() : getWidth();
        final float fromRadius = own ? cornerRadius : target.cornerRadius;
        final int fromColor = own ? shape.getColor() : target.getFillColor();
        final int toWidth = resolveWidth(target);
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        shape.setColor(fromColor);
        if (!own) {
            setBackground(shapeBackground);
        }
        morphing = true;
        morphAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        morphAnimator.setDuration(MORPH_DURATION);
        morphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                shape.setWidth((int) (fromWidth + (toWidth - fromWidth) * f));
                cornerRadius = fromRadius + (target.cornerRadius - fromRadius) * f;
                shape.setCornerRadius(cornerRadius);
                shape.setColor((Integer) evaluator.evaluate(f, fromColor, target.getFillColor()));
                shapeBackground.layoutShape();
            }
        });
        morphAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                morphAnimator = null;
                morphing = false;
                applyShape(target);
                invalidate();
            }
        });
        morphAnimator.start();
    }

    public final int resolveWidth(ViewParams p) {
        return Math.max(0, p.width < 0 ? getWidth() : p.width);
    }

    /** Sets the background shape to the params at once. */
    public final void applyShape(ViewParams p) {
        shape.setWidth(resolveWidth(p));
        cornerRadius = p.cornerRadius;
        shape.setCornerRadius(cornerRadius);
        shape.setColor(p.getFillColor());
        if (p.blankColor == null && p.colorStateList != null) {
            shape.getDrawable().setColor(withPressed(p.colorStateList, p.pressedColorStateList));
        }
        shape.setStrokeColor(p.getOutlineColor());
        shape.setStrokeWidth(p.strokeWidth < 0 ? strokeWidth : p.strokeWidth);
        if (getBackground() != shapeBackground) {
            setBackground(shapeBackground);
        }
        shapeBackground.layoutShape();
    }

    /** The normal list, pressed showing the pressed list's pressed colour. */
    public static ColorStateList withPressed(ColorStateList normal, ColorStateList pressed) {
        if (pressed == null) {
            return normal;
        }
        int pressedColor = pressed.getColorForState(
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed.getDefaultColor());
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, normal.getDefaultColor()});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The states' shapes depend on the size, so the shown one is made again.
        if (!morphing && getBackground() == shapeBackground) {
            params = getState(currentState).createParams();
            applyShape(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A background that the caller sets during progress lies under the ring, which is drawn here.
        if (currentState == ProgressButtonState.PROGRESS && !morphing && getBackground() != shapeBackground) {
            shapeBackground.setBounds(0, 0, getWidth(), getHeight());
            shapeBackground.draw(canvas);
        }
        super.onDraw(canvas);
        if (morphing) {
            return;
        }
        getState(currentState).draw(canvas);
        if (currentState == ProgressButtonState.PROGRESS && showCenterIcon && !progressState.indeterminate) {
            drawCenterIcon(canvas);
        }
    }

    /** Two upright bars in the middle of the button. */
    public final void drawCenterIcon(Canvas canvas) {
        int size = iconSize > 0 ? iconSize : getHeight() / 4;
        float bar = size / 3.0F;
        float left = (getWidth() - size) / 2.0F;
        float top = (getHeight() - size) / 2.0F;
        iconPaint.setColor(iconColor != null ? iconColor : progressState.progressColor);
        canvas.drawRect(left, top, left + bar, top + size, iconPaint);
        canvas.drawRect(left + 2 * bar, top, left + size, top + size, iconPaint);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The spinner has no bounds of its own, so the whole button is redrawn for it.
        if (drawable == progressState.spinner) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (morphAnimator != null) {
            morphAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The background: the shape centred in the button, as wide as the holder says (at most the
     * button) and as high as the button (at most that width).
     */
    public static class ShapeBackground extends DrawableWrapper {
        public final ShapeHolder holder;

        public ShapeBackground(ShapeHolder holder) {
            super(holder.getDrawable());
            this.holder = holder;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            layoutShape();
        }

        /** No size of its own, so it never widens the button. */
        @Override
        public int getIntrinsicWidth() {
            return -1;
        }

        @Override
        public int getIntrinsicHeight() {
            return -1;
        }

        public void layoutShape() {
            Rect b = getBounds();
            int width = Math.min(holder.getWidth(), b.width());
            int height = Math.min(b.height(), width);
            int left = b.centerX() - width / 2;
            int top = b.centerY() - height / 2;
            holder.getDrawable().setBounds(left, top, left + width, top + height);
            invalidateSelf();
        }
    }
}
