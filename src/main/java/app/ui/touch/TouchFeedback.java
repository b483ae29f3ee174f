/*
 * Gives a view a press-and-release scale effect: a touch shrinks it to 92% over 128 ms, and
 * lifting the finger or leaving the view grows it back to full size over 352 ms. onTouch routes
 * down, move, up and cancel events to onPress, onMove and onRelease, which share the press time
 * and the cancelled flag. Both animators are built on first use and reused afterwards.
 */
package app.ui.touch;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

public class TouchFeedback {

    public static void attach(View view) {
        // Made clickable so that the view's own touch handling accepts the down event; otherwise
        // the later move and up events would not reach the listener.
        view.setClickable(true);
        view.setOnTouchListener(new ScaleTouchListener(view));
    }

    public static class ScaleTouchListener implements View.OnTouchListener {
        public TimeInterpolator interpolator;
        public ObjectAnimator scaleInAnimator;
        public ObjectAnimator scaleOutAnimator;
        public View targetView;
        public long pressTime;
        public long releaseTime;
        /**
         * Extra margin beyond the left and right edges that still counts as inside; it is 0 here,
         * so the bounds are the view itself.
         */
        public float slop;
        /**
         * Set once a move leaves the view; the release has already run by then, so later moves and
         * the up event skip it.
         */
        public boolean cancelled;

        public ScaleTouchListener(View targetView) {
            this.slop = 0;
            this.cancelled = false;
            this.targetView = targetView;
            this.interpolator = new PathInterpolator(0.33f, 0f, 0.33f, 1f);
        }

        public final void onPress(MotionEvent ev) {
            pressTime = System.currentTimeMillis();
            startPressAnimation();
            scaleInAnimator.start();
        }

        public final void onMove(MotionEvent ev) {
            float x = ev.getX();
            float y = ev.getY();

            // Event coordinates are relative to the view, so the inside area runs from 0 to its
            // width and height.
            boolean isInView = x >= (0 - slop) && x <= (targetView.getWidth() + slop) &&
                    y >= 0 && y <= targetView.getHeight();

            if (!isInView) {
                cancelled = true;
            }

            if (cancelled) {
                onRelease(ev);
            }
        }

        public final void onRelease(MotionEvent ev) {
            releaseTime = System.currentTimeMillis();
            long duration = releaseTime - pressTime;
            startReleaseAnimation();
            // let the press animation finish before scaling back
            if (duration < 128) {
                // Example: released 50 ms after the press, the grow animation waits 78 ms, so it
                // starts from 0.92 only once the shrink has reached that scale.
                long delay = 128 - duration;
                scaleOutAnimator.setStartDelay(delay);
            } else {
                scaleOutAnimator.setStartDelay(0);
            }
            scaleOutAnimator.start();
        }

        public final void startPressAnimation() {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.92f);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.92f);
            if (scaleInAnimator == null) {
                scaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, holderX, holderY);
                scaleInAnimator.setInterpolator(interpolator);
                scaleInAnimator.setDuration(128);
            } else {
                // Replaces the values on the existing animator rather than creating a new one on
                // each press.
                scaleInAnimator.setValues(holderX, holderY);
            }
        }

        public final void startReleaseAnimation() {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.92f, 1f);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.92f, 1f);
            if (scaleOutAnimator == null) {
                scaleOutAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, holderX, holderY);
                scaleOutAnimator.setInterpolator(interpolator);
                scaleOutAnimator.setDuration(352);
            } else {
                scaleOutAnimator.setValues(holderX, holderY);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPress(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!cancelled) {
                        onMove(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!cancelled) {
                        onRelease(ev);
                    }
                    // Reset on every up or cancel so the next gesture starts fresh.
                    cancelled = false;
                    break;
            }
            // Returning false leaves the event to the view's own handling, so clicks still fire.
            return false;
        }
    }

}
