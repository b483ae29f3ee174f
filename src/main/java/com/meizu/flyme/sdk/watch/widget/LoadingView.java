/*
 * Draws an indeterminate-loading drawable that fades in, grows from half to full size and spins
 * without end. init builds a single AnimatorSet that drives four float properties by name through
 * the @Keep setters. Each setter invalidates the view, so onDraw repaints with the current scale,
 * rotation and alpha around the centre of outerCircleRect. Visibility changes and detaching start
 * and stop the set.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.Keep;

import com.meizu.wearable.mstore.R;

public class LoadingView extends View {
    /**
     * Square sized from a dimension resource with its origin at the view's top-left, so the
     * drawable is placed there regardless of padding or view size.
     */
    public RectF         outerCircleRect; //外圆
    public AnimatorSet animatorSet;
    public float       circleScale; // outer circle scale, animated 1-0
    /**
     * Ranges 0 to 1 and is mapped to 0 to 255 when drawn. Like loadingScale it starts at 0, so
     * nothing shows until the animation sets it.
     */
    public float       loadingAlpha;
    public float       loadingRotation;
    public float       loadingScale;
    public Drawable    drawable;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * circleScale: 1-0  时间 433
     * loadingScale: 0.5-1  loadingAlpha: 0-1  时间 550
     * loadingRotation: 0-360  时间 800 无限重复
     */
    public final void buildAnimators() {
        // Shared easing for the scale and alpha animators; rotation uses a linear interpolator so
        // its speed stays constant and each repeat joins seamlessly.
        PathInterpolator interpolator = new PathInterpolator(0.3f,0f,0.1f,1f);
        animatorSet = new AnimatorSet();

        // ObjectAnimator finds the getter and setter by property name via reflection, which is why
        // they carry @Keep.
        ObjectAnimator circleScaleAnimator = ObjectAnimator.ofFloat(this, "circleScale", new float[]{1.0f, 0.0f});
        circleScaleAnimator.setInterpolator(interpolator);
        circleScaleAnimator.setDuration(433);

        ObjectAnimator loadingScaleAnimator = ObjectAnimator.ofFloat(this, "loadingScale", new float[]{0.5f, 1.0f});
        loadingScaleAnimator.setInterpolator(interpolator);
        loadingScaleAnimator.setDuration(550);

        ObjectAnimator loadingAlphaAnimator = ObjectAnimator.ofFloat(this, "loadingAlpha", new float[]{0.0f, 1.0f});
        loadingAlphaAnimator.setInterpolator(interpolator);
        loadingAlphaAnimator.setDuration(550);

        ObjectAnimator loadingRotationAnimator = ObjectAnimator.ofFloat(this, "loadingRotation", new float[]{0.0f, 360.0f});
        // With infinite repeat the set never ends by itself; stop() or detaching must cancel it.
        loadingRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingRotationAnimator.setDuration(800);
        loadingRotationAnimator.setInterpolator(new LinearInterpolator());

        // All four start together. Scale and alpha settle at 550 ms, while rotation keeps turning
        // once every 800 ms.
        animatorSet.play(circleScaleAnimator).with(loadingAlphaAnimator).with(loadingScaleAnimator).with(loadingRotationAnimator);
    }

    public final void init(Context context) {
        buildAnimators();
        setDrawable(getContext().getDrawable(R.drawable.progress_indeterminate_loading));
        outerCircleRect = new RectF(0, 0, context.getResources().getDimension(R.dimen.mz_loadingview_size),
                context.getResources().getDimension(R.dimen.mz_loadingview_size));
    }

    public void start() {
        if (animatorSet != null)
            animatorSet.start();
    }

    /**
     * Cancelling leaves each property at its current value, so the drawable stays frozen on the
     * last frame drawn.
     */
    public void stop() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Keep
    public float getCircleScale() {
        return circleScale;
    }

    @Keep
    public float getLoadingAlpha() {
        return loadingAlpha;
    }

    @Keep
    public float getLoadingRotation() {
        return loadingRotation;
    }

    @Keep
    public float getLoadingScale() {
        return loadingScale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Scale and rotation share the rect centre as pivot. Example: loadingScale 0.5 draws the
        // drawable at half size, centred where it would be at full size.
        canvas.scale(loadingScale, loadingScale, outerCircleRect.centerX(), outerCircleRect.centerY());
        canvas.rotate(loadingRotation, outerCircleRect.centerX(), outerCircleRect.centerY());

        if (drawable != null) {
            drawable.setBounds((int) outerCircleRect.left, (int) outerCircleRect.top, (int) outerCircleRect.right, (int) outerCircleRect.bottom);
            // Example: loadingAlpha 0.5 gives (int) 127.5 = 127.
            drawable.setAlpha((int) (loadingAlpha * 255));
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Decided by whether this view and all its parents are visible. Each change that shows it
        // restarts the animation from the beginning; attaching to a window shows it again.
        if (isShown()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless rotation from running while the view has no window.
        stop();
    }

    /**
     * Does not invalidate; the new drawable appears on the next draw.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Keep
    public void setCircleScale(float circleScale) {
        this.circleScale = circleScale;
        this.invalidate();
    }

    @Keep
    public void setLoadingAlpha(float loadingAlpha) {
        this.loadingAlpha = loadingAlpha;
        this.invalidate();
    }

    @Keep
    public void setLoadingRotation(float loadingRotation) {
        this.loadingRotation = loadingRotation;
        this.invalidate();
    }

    @Keep
    public void setLoadingScale(float loadingScale) {
        this.loadingScale = loadingScale;
        this.invalidate();
    }

    /**
     * onDraw dereferences this rect on every frame, so it must not be null.
     */
    public void setOuterCircleRectF(RectF outerCircleRectF) {
        this.outerCircleRect = outerCircleRectF;
    }
}
