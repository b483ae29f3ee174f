/*
 * Variant of PressAnimLayout for list items that swaps in a different overlay foreground and plays
 * the scale animation from setPressed rather than from its own touch handling.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.wearable.mstore.R;

public class ListitemPressAnimLayout extends PressAnimLayout{
    public ListitemPressAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListitemPressAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // set foreground
        setForeground(getResources().getDrawable(R.drawable.mz_watch_listitem_overlay_shape_black));
    }

    /**
     * Returning false makes dispatchTouchEvent stop before its own handling, so the animations
     * only follow setPressed calls.
     */
    @Override
    public boolean isPressEffectEnabled() {
        return false;
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            startPressAnimation();
        } else {
            startReleaseAnimation();
        }
    }

}
