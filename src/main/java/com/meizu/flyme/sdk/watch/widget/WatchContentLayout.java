/*
 * Builds a FrameLayout that reads a corner radius from its style attributes, falling back to the
 * mzWatchContentLayoutStyle theme attribute. When the radius is positive, it clips its content to
 * a rounded outline drawn by RoundOutlineProvider.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ui.geometry.RoundOutlineProvider;

import com.meizu.wearable.mstore.R;

public class WatchContentLayout extends FrameLayout {

    public int cornerRadius;

    public WatchContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mzWatchContentLayoutStyle);
    }

    public WatchContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mzWatchContentLayout,
                defStyle, 0);
        cornerRadius = a.getDimensionPixelSize(R.styleable.mzWatchContentLayout_mzRoundRadius, 0);
        a.recycle();
        // A radius of 0, the default when unset, leaves the outline and clipping untouched.
        if(cornerRadius > 0) {
            setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            setClipToOutline(true);
        }
    }

}
