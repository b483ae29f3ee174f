package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The watch's on/off switch: a two-state compound button (setChecked, isChecked, toggled by a tap)
 * drawn as Android's switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
