/*
 * Draws a 270-degree stroked arc whose start angle comes from a repeating linear animator. Each
 * animation frame stores the new angle and asks the host to redraw. Two switches work apart:
 * active decides whether draw paints anything, and the animator decides whether the angle moves.
 * setActive(true) sets both, while stop() halts only the turning and leaves active as it is.
 */
package app.widget.button.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate spinner: a quarter-open ring that turns once a second while started. It draws
 * only while active. Without bounds of its own it takes the largest centred square of the canvas.
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    public static final int DURATION = 1000;
    public static final float SWEEP = 270.0F;

    public final Paint paint;
    public final RectF oval = new RectF();
    public final Rect area = new Rect();
    public int strokeWidth;
    /**
     * Rotation in degrees from 0 up to 360, written on each animation frame and read by draw.
     */
    public float angle;
    public boolean active;
    public ValueAnimator animator;

    public SpinnerDrawable(int color, int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    public void start() {
        // A repeated start while turning keeps the one animator instead of stacking a second
        // listener.
        if (isRunning()) {
            return;
        }
        // 0 to 360 over 1000 ms, linear and endless, gives 360 degrees a second; for example, 250
        // ms into a cycle the angle is 90.
        animator = ValueAnimator.ofFloat(0.0F, 360.0F);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                // Without this the drawable would not be redrawn, and the arc would stay at its
                // old angle.
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference makes isRunning false, so a later start builds a new
            // animator.
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /** An active spinner draws, and turns again if it was stopped. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!active) {
            return;
        }
        area.set(getBounds());
        if (area.isEmpty()) {
            // Fills area with the canvas clip rectangle, which then gets cut down to its centred
            // square.
            canvas.getClipBounds(area);
            int side = Math.min(area.width(), area.height());
            // For example, a 300 by 200 clip gives side 200 and centre (150, 100), so the square
            // is (50, 0, 250, 200). An odd side loses one pixel to integer division.
            area.set(area.centerX() - side / 2, area.centerY() - side / 2,
                    area.centerX() + side / 2, area.centerY() + side / 2);
        }
        float half = strokeWidth / 2.0F;
        oval.set(area);
        // Insets by half the stroke so the stroke's outer edge stays inside area; a stroke of 8
        // moves each side in by 4.
        oval.inset(half, half);
        // Canvas angles start at three o'clock and run clockwise, so minus 90 puts angle 0 at
        // twelve o'clock.
        canvas.drawArc(oval, angle - 90.0F, SWEEP, false, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The arc covers only part of its bounds and may be blended with alpha, so it never
        // reports itself opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
