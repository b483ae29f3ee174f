/*
 * Draws a vertical wheel of values and turns it by touch. The spot shown is kept in the float
 * position, an index from 0 that is fractional while the wheel turns, and the chosen value is kept
 * in current. While dragging, touch events change position directly. On release, fling or settle
 * starts the OverScroller, and stepScroll copies its pixel offset (index times pitch) back into
 * position once per animation frame. A fling always ends in a settle, and only a finished settle
 * calls select, which rounds, clamps or wraps the index and tells the Callback.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * One wheel column: shows the texts of the values min..max (asked of its Callback), the selected
 * one in the middle, larger and in the selected colour, and visibleCount - 1 neighbours around it.
 * Dragging or flinging turns the wheel; where it settles becomes the selection, which the Callback
 * is told of. A cyclic wheel wraps from max to min. The neighbour next to the middle sits itemSpace
 * away from it, the ones further out visibleItemSpace apart (or all fixedItemSpace apart when that
 * is positive).
 */
public class ScrollTextView extends View {

    public interface Callback {
        void onItemChanged(View view, int oldVal, int newVal);

        String getItemText(int index);
    }

    /**
     * stepScroll reads the mode to decide what an ended scroll means: a finished fling goes on to
     * settle, a finished settle selects, and idle stops the frame loop.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_FLING = 1;
    public static final int MODE_SETTLE = 2;
    /**
     * In milliseconds, as OverScroller.startScroll takes it.
     */
    public static final int SETTLE_DURATION = 200;

    public Callback callback;
    public float fixedItemSpace = -1.0F;
    /**
     * A value (min plus index), unlike position, which is an index from 0.
     */
    public int current;
    /**
     * Indexes 0..count-1 are the ones drawn; a non-cyclic wheel clamps to that range and a cyclic
     * one wraps into it.
     */
    public int count;
    public int visibleCount = 3;
    public int min;
    public int max;
    public boolean cyclic;
    /** Index (value - min) shown in the middle; fractional while the wheel turns. */
    public float position;

    public float selectedTextSize = 60.0F;
    public float normalTextSize = 40.0F;
    public float itemSpace = 60.0F;
    public float visibleItemSpace = 40.0F;
    public int selectedColor = Color.WHITE;
    public int unselectedColor = Color.GRAY;
    public boolean drawFading = true;
    /**
     * Moves the drawn column right when positive and left when negative.
     */
    public int horizontalOffset;

    public final Paint paint;
    public final OverScroller scroller;
    /**
     * Obtained at the first event of a gesture and recycled at its up or cancel.
     */
    public VelocityTracker velocityTracker;
    public int mode = MODE_IDLE;
    /**
     * downY measures the whole travel against the touch slop; lastY is where the last drag step
     * was applied.
     */
    public float downY;
    public float lastY;
    public boolean dragging;
    public final int touchSlop;
    public final int minimumVelocity;
    public final int maximumVelocity;
    /** Moves the wheel one animation frame on while it flings or settles. */
    public final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        // The slop and the fling velocity limits come already scaled to the screen density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(Callback callback, float fixedItemSpace, int current, int count, int visibleCount,
                        int min, int max, boolean cyclic) {
        this.callback = callback;
        this.fixedItemSpace = fixedItemSpace;
        this.count = count;
        this.visibleCount = visibleCount;
        this.min = min;
        this.max = max;
        this.cyclic = cyclic;
        // Runs after min is stored, so position = value - min uses the new range; it also stops
        // any turn still running on the old data.
        setCurrentItem(current);
        // The measured size depends on count, visibleCount and the spacing, so the view is laid
        // out again.
        requestLayout();
    }

    /** Selects a value without telling the Callback. */
    public void setCurrentItem(int value) {
        // The running fling or settle and its queued frame are dropped, so they cannot later
        // overwrite position or call select.
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        mode = MODE_IDLE;
        current = value;
        position = value - min;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
        invalidate();
    }

    public void setItemSize(float textSize, float itemEdgeLength) {
        this.selectedTextSize = textSize;
        this.normalTextSize = itemEdgeLength;
        requestLayout();
        invalidate();
    }

    public void setTextColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        invalidate();
    }

    public void setItemSpacing(float space, float visibleSpace) {
        this.itemSpace = space;
        this.visibleItemSpace = visibleSpace;
        requestLayout();
        invalidate();
    }

    public void setIsDrawFading(boolean drawFading) {
        this.drawFading = drawFading;
        invalidate();
    }

    /** Width of a text at the selected size. */
    public float getTextWidth(String text) {
        paint.setTextSize(selectedTextSize);
        return paint.measureText(text);
    }

    public final float pitch() {
        // Scroller pixels per index; the fallback of 1 keeps the divisions by pitch finite when
        // the spacings are 0 or negative.
        float pitch = fixedItemSpace > 0 ? fixedItemSpace : itemSpace;
        return pitch > 0 ? pitch : 1.0F;
    }

    /** Distance from the middle of an item d items away. */
    public final float distance(float d) {
        // With itemSpace 60 and visibleItemSpace 40, d 0.5 gives 30, d 1 gives 60 and d 2 gives 60
        // + 40 = 100; with fixedItemSpace 50, d 2 gives 100.
        if (fixedItemSpace > 0) {
            return d * fixedItemSpace;
        }
        return d <= 1.0F ? d * itemSpace : itemSpace + (d - 1.0F) * visibleItemSpace;
    }

    public final int wrap(int index) {
        // The second modulo turns negatives positive: with count 10, index -1 gives (-1 + 10) % 10
        // = 9 and index 23 gives 3; with no items it returns 0.
        return count > 0 ? ((index % count) + count) % count : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width of the widest text at the selected size, asking getItemText for every value
        // min..min+count-1.
        float textWidth = 0;
        if (callback != null) {
            for (int i = 0; i < count; i++) {
                String text = callback.getItemText(min + i);
                if (text != null) {
                    textWidth = Math.max(textWidth, getTextWidth(text));
                }
            }
        }
        int half = visibleCount / 2;
        // The offset is added on both sides, so the text fits whichever way it is shifted.
        int width = (int) Math.ceil(textWidth) + Math.abs(horizontalOffset) * 2 + getPaddingLeft() + getPaddingRight();
        // With visibleCount 3, itemSpace 60 and normalTextSize 40, half is 1 and the height is 2 *
        // 60 + 40 = 160 plus padding.
        int height = (int) Math.ceil(2 * distance(half) + normalTextSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (callback == null || count <= 0) {
            return;
        }
        float cx = getWidth() / 2.0F + horizontalOffset;
        float cy = getHeight() / 2.0F;
        int half = visibleCount / 2;
        // One index beyond each side is visited so that an item turning into view is drawn too.
        int base = (int) Math.floor(position);
        for (int k = -half - 1; k <= half + 1; k++) {
            int index = base + k;
            // A cyclic wheel keeps out-of-range indexes and wraps them to a value below.
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            float d = index - position;
            float ad = Math.abs(d);
            // With position 2.4 and half 1, k runs -2..2 over indexes 0..4; index 0 (ad 2.4) and
            // index 4 (ad 1.6) lie past 1.5 and are skipped.
            if (ad > half + 0.5F) {
                continue;
            }
            String text = callback.getItemText(min + wrap(index));
            if (text == null) {
                continue;
            }
            // The sign keeps each item on its side: earlier indexes above the middle, later ones
            // below.
            float y = cy + Math.signum(d) * distance(ad);
            // The size shrinks linearly over the first item: ad 0.4 gives 60 + (40 - 60) * 0.4 =
            // 52.
            float size = ad < 1.0F ? selectedTextSize + (normalTextSize - selectedTextSize) * ad : normalTextSize;
            paint.setTextSize(size);
            // The selected colour goes to whichever item is less than half an item from the
            // middle.
            paint.setColor(ad < 0.5F ? selectedColor : unselectedColor);
            if (drawFading) {
                // With half 1, ad 0.4 scales alpha by 1 - 0.4 / 2 = 0.8; this comes after
                // setColor, which also sets the alpha.
                float fade = Math.max(0.0F, 1.0F - ad / (half + 1.0F));
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * fade));
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred on y.
            canvas.drawText(text, cx, y - (metrics.ascent + metrics.descent) / 2.0F, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count <= 0) {
            // Returning false leaves the gesture to other views.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops the wheel where it stands, so the finger takes over from a fling
                // or settle.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                mode = MODE_IDLE;
                downY = y;
                lastY = y;
                dragging = false;
                if (getParent() != null) {
                    // Keeps ancestors from taking the gesture for their own scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY stays at downY until the slop is passed, so the first drag step applies
                // the whole travel, slop included.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                // With pitch 60, a finger moving 30 px down lowers position by 0.5.
                if (dragging) {
                    // A finger moving down brings the earlier values into the middle.
                    setPosition(position - (y - lastY) / pitch());
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at the maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minimumVelocity) {
                    // Negated because scroller y grows with position, and a finger moving up has a
                    // negative y velocity.
                    fling(-velocity);
                } else {
                    // A tap or slow release still settles, moving a part-turned wheel onto a whole
                    // item.
                    settle();
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                releaseTracker();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public final void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public final void setPosition(float position) {
        // A cyclic position is left unbounded here; only select wraps it.
        this.position = cyclic ? position : Math.max(0.0F, Math.min(count - 1, position));
        invalidate();
    }

    public final void fling(float velocity) {
        float pitch = pitch();
        // The scroller counts whole pixels: position 2.4 with pitch 60 starts at 144.
        int start = Math.round(position * pitch);
        // A cyclic wheel gets bounds far enough out to act as none.
        int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int maxY = cyclic ? Integer.MAX_VALUE / 2 : Math.round((count - 1) * pitch);
        scroller.fling(0, start, 0, (int) velocity, 0, 0, minY, maxY);
        mode = MODE_FLING;
        postOnAnimation(scrollStep);
    }

    /** Turns the wheel to the nearest whole item. */
    public final void settle() {
        float pitch = pitch();
        // With position 2.4 and pitch 60, the target is 2, the start 144, and the scroll runs -24
        // px over 200 ms.
        int target = Math.round(position);
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        int start = Math.round(position * pitch);
        scroller.startScroll(0, start, 0, Math.round(target * pitch) - start, SETTLE_DURATION);
        mode = MODE_SETTLE;
        // Drops any frame already queued, so only one frame loop runs.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    public final void stepScroll() {
        // A frame still queued after setCurrentItem or a new touch does nothing.
        if (mode == MODE_IDLE) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY() / pitch());
        }
        if (!scroller.isFinished()) {
            postOnAnimation(scrollStep);
        } else if (mode == MODE_FLING) {
            settle();
        } else {
            mode = MODE_IDLE;
            // Rounded because the last pixel offset divided by pitch need not be a whole index.
            select(Math.round(position));
        }
    }

    /** Makes the item at the index the selection and tells the Callback when the value changed. */
    public final void select(int index) {
        // With count 10, a cyclic index of -1 becomes 9 and the value min + 9.
        int newIndex = cyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index));
        // Resets an unbounded cyclic position back into 0..count-1.
        position = newIndex;
        int oldVal = current;
        current = min + newIndex;
        invalidate();
        // Called after current is updated, so getCurrentItem inside the Callback already returns
        // the new value.
        if (oldVal != current && callback != null) {
            callback.onItemChanged(this, oldVal, current);
        }
    }
}
