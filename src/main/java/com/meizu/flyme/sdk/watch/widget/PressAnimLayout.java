/*
 * Container that shrinks itself on press and scales back on release, using its own touch dispatch
 * once the children decline an event. A down event starts the press animator. A move that leaves
 * the bounds ends the press early, and up or cancel plays the release. The press timestamps delay
 * the release so the 128 ms shrink can finish first. Both animators are created on first use and
 * then reused, with their values rebuilt from normalScale and pressedScale on each start.
 * setEnabled spreads the state to every descendant.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.meizu.wearable.mstore.R;

public class PressAnimLayout extends FrameLayout {
    public ObjectAnimator pressAnimator;
    public ObjectAnimator releaseAnimator;
    public long pressStartTime;
    public long pressEndTime;
    /**
     * width and height come from onSizeChanged for the hit test in checkMoveOutside; both are 0
     * before the first layout.
     */
    public int height;
    public int width;
    public TimeInterpolator interpolator;
    public float touchSlop; // press action in touchSlop pixel is considered of in-view
    public float normalScale = 1.0f;
    public float pressedScale = 0.92f;
    /**
     * Set once the finger leaves the bounds; it suppresses further move checks and the release at
     * up, and is reset on up or cancel.
     */
    public boolean pressCancelled = false;

    public PressAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPressDefaults();
    }

    /**
     * Relies on initPressDefaults having set the interpolator, because the animator is created on
     * the first call.
     */
    public void startPressAnimation() {
        // A release still waiting for its start delay would otherwise undo this press.
        if (releaseAnimator != null) {
            releaseAnimator.cancel();
        }
        pressStartTime = System.currentTimeMillis();
        updatePressAnimator();
        pressAnimator.start();
    }

    /**
     * Only the horizontal edges get slop. Example: width 200 and touchSlop 16 keep x from -16 to
     * 216 inside, while y must stay from 0 to height.
     */
    public final void checkMoveOutside(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        if (eventX < (0 - touchSlop) || eventX > (width + touchSlop)
                || eventY < 0 || eventY > height) {
            pressCancelled = true;
        }
        if (pressCancelled) {
            startReleaseAnimation();
        }
    }

    /**
     * Example: released 50 ms after the press gives a 78 ms delay, so the shrink completes first;
     * a 300 ms hold gives no delay. Without an earlier press, pressStartTime is 0, the duration is
     * huge and the delay is 0.
     */
    public void startReleaseAnimation() {
        pressEndTime = System.currentTimeMillis();
        long duration = pressEndTime - pressStartTime;
        updateReleaseAnimator();
        // Make at least one animation have the time to reach to pressed-shrink val.
        if (duration < 128l) {
            releaseAnimator.setStartDelay(128l - duration);
        } else {
            releaseAnimator.setStartDelay(0);
        }
        releaseAnimator.start();
    }

    public final void initPressDefaults() {
        setForeground(getResources().getDrawable(R.drawable.mz_watch_btn_overlay_shape_black));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // PathInterpolator needs API 21, so older versions use a stock ease-in-out.
        interpolator = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new PathInterpolator(0.33f,0f,0.33f,1f) : new AccelerateDecelerateInterpolator();
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming here, so this layout
     * handles the whole press itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //不可用时直接返回true，吞掉事件
        if(!isEnabled()){
            return true;
        }
        //如果交给子view处理直接返回true
        if(super.dispatchTouchEvent(event)){
            return true;
        }
        if (!isPressEffectEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //把分发给子view的事件自己消费
                setPressed(true);
                startPressAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pressCancelled) {
                    checkMoveOutside(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //把分发给子view的UP或CANCEL事件自己消费
                setPressed(false);
                if(!pressCancelled){
                    startReleaseAnimation();
                }
                pressCancelled = false;
                break;
        }
        return true;
    }

    public boolean isPressEffectEnabled() {
        return true;
    }



    /**
     * Applies the state to a ViewGroup and to all its descendants, or to a single view.
     */
    public final void setEnabledRecursive(View view, boolean enable){
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = ((ViewGroup) view);
            viewGroup.setEnabled(enable);
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View childView = viewGroup.getChildAt(i);
                if(childView != null ){
                    setEnabledRecursive(childView, enable);
                }
            }
        }else{
            view.setEnabled(enable);
        }
    }

    /**
     * Rebuilding the values on each call lets changes to normalScale or pressedScale apply to the
     * next press; the first call creates a 128 ms animator.
     */
    public final void updatePressAnimator() {
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, normalScale, pressedScale);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, normalScale, pressedScale);
        if (pressAnimator == null) {
            pressAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleXHolder, scaleYHolder);
            pressAnimator.setInterpolator(interpolator);
            pressAnimator.setDuration(128l);
        } else {
            pressAnimator.setValues(scaleXHolder, scaleYHolder);
        }
    }

    /**
     * Mirror of the press animator, running from pressedScale back to normalScale over 352 ms.
     */
    public final void updateReleaseAnimator() {
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, pressedScale, normalScale);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, pressedScale, normalScale);
        if (releaseAnimator == null) {
            releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleXHolder, scaleYHolder);
            releaseAnimator.setInterpolator(interpolator);
            releaseAnimator.setDuration(352l);
        } else {
            releaseAnimator.setValues(scaleXHolder, scaleYHolder);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * Still runs the default click and pressed-state handling, but reports the event unconsumed so
     * dispatchTouchEvent can tell child consumption apart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    // setEnable存在问题：当viewGroup为不可点击的view时，子view依旧会监听并消费点击事件
    @Override
    public void setEnabled(boolean enabled) {
        // Each child subtree gets the same state, so a disabled layout's children stop handling
        // touches too.
        super.setEnabled(enabled);
        for(int i = 0; i < getChildCount(); i++){
            View childView = getChildAt(i);
            if(childView != null ){
                setEnabledRecursive(childView, enabled);
            }
        }
    }
}
