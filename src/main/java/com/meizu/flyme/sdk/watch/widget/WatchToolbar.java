/*
 * Builds a Toolbar that can show a time view at its end and an optional text button at its start,
 * and that widens the navigation button's touch area. The constructor reads a background and the
 * mzShowTime flag, which defaults to true. setShowTime and setButtonText add or remove lazily
 * inflated child views. Each added child triggers installNavTouchDelegate, which fetches Toolbar's
 * navigation button by reflection until it gets one.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.touch.Reflect;

import com.meizu.wearable.mstore.R;

public class WatchToolbar extends Toolbar {

    public TextView titleButton;
    public View timeView;
    public CharSequence buttonText;
    public boolean showTime;
    public View navButtonView;

    public WatchToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public WatchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.mzWatchToolbar, defStyleAttr, 0);
        // Applied only when the attribute is present, so otherwise the Toolbar's own background
        // stays.
        Drawable background = t.getDrawable(R.styleable.mzWatchToolbar_android_background);

        showTime = t.getBoolean(R.styleable.mzWatchToolbar_mzShowTime, true);
        t.recycle();

        if (background != null) {
            setBackground(background);
        }

        if (showTime) {
            addTimeView();
        }

    }

    /**
     * Places the time view at the end, centered vertically.
     */
    public final void addTimeView() {
        ensureTimeView();
        final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(timeView, lp);
    }

    /**
     * Inflated without a parent and given the stored text. This lets setButtonClickListener run
     * before setButtonText.
     */
    public final void ensureTitleButton() {
        if (titleButton == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            titleButton = (TextView)inflater.inflate(R.layout.mz_action_bar_text_button, null, false);
            titleButton.setText(buttonText);
        }
    }

    public final void ensureTimeView() {
        if (timeView == null) {
            timeView = inflate(getContext(), R.layout.titlebar_time_view, null);
        }
    }

    public final boolean isChildView(View child) {
        return child.getParent() == this;
    }

    public void setButtonText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            ensureTitleButton();
            // Prevents adding the same button twice when the text changes.
            if (!isChildView(titleButton)) {
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
                addView(titleButton, lp);
            }
        } else {
            removeView(titleButton);
        }
        if (titleButton != null) {
            titleButton.setText(text);
        }
        // Stored so a button inflated later picks up the latest text.
        buttonText = text;
    }

    /**
     * Creates the button if needed but does not add it; it appears only after setButtonText gets
     * non-empty text.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        ensureTitleButton();
        titleButton.setOnClickListener(listener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Runs for every added child; it returns early once navButtonView has been obtained.
        installNavTouchDelegate();
    }

    public void setShowTime(boolean showTime) {
        if (this.showTime != showTime) {
            if (!showTime) {
                // The same timeView instance is removed here and re-added later by addTimeView.
                removeView(timeView);
            }
            this.showTime = showTime;
            if (showTime) {
                addTimeView();
            }
        }
    }

    // Widens the touch area of the navigation button to at least 80dp.
    public final void installNavTouchDelegate() {
        try {
            // Caches the nav button so the layout listener is registered only once. If the field
            // is still null, the listener call throws, the catch swallows it, and the next added
            // child retries.
            if (navButtonView != null) {
                return;
            }
            this.navButtonView = (View) Reflect.forClass(Toolbar.class).getField("mNavButtonView").get(this);
            this.navButtonView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                        int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    View parent = (View) v.getParent();
                    int width = right - left;
                    // 80dp in pixels: at density 2 that is 160, so a 100px-wide button gets
                    // handWidth 30 and a touch rect 30px wider on each side. The rect uses the
                    // button's layout bounds, which are in its parent's coordinates as
                    // TouchDelegate requires.
                    int minWidth = (int)(80 * getResources().getDisplayMetrics().density);
                    if (width < minWidth) {
                        int handWidth = (minWidth - width) / 2;
                        Rect touchDelegate =
                                new Rect(left - handWidth, top, right + handWidth, bottom);
                        parent.setTouchDelegate(new TouchDelegate(touchDelegate, v));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public final void setBackground(Drawable background) {
        super.setBackground(background);

    }
}
