/*
 * Progress button that remembers the last progress value the base class accepted. It asks for the
 * charging animation only when the new value does not go backward from an accepted one and
 * animation is enabled.
 */
package com.meizu.flyme.appcenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.download.button.ButtonColorConfig;
import app.widget.button.progress.ProgressButton;

public class CirProButton extends ProgressButton {
    public boolean chargeAnim = true;
    public int progress = 0;
    public boolean progressAccepted;//该状态下，进度是否接受

    public ButtonColorConfig customConfig;

    public CirProButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonColorConfig getCustomConfig() {
        return customConfig;
    }

    public boolean isChargeAnim() {
        return chargeAnim;
    }

    public void setChargeAnim(boolean chargeAnim) {
        this.chargeAnim = chargeAnim;
    }

    public void setCustomConfig(ButtonColorConfig customConfig) {
        this.customConfig = customConfig;
    }

    public void setProgressForState(int progress) {
        // Example: with 40 stored and the last update accepted, a new 60 makes charge true. A new
        // 30, or a rejected last update, makes it false.
        boolean charge = this.progress <= progress && progressAccepted;
        progressAccepted = updateProgress(progress, charge && chargeAnim);
        if (progressAccepted) {
            this.progress = progress;
        }
    }
}
