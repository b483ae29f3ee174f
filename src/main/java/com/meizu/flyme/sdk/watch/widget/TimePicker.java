/*
 * Builds a time picker out of two or three ScrollTextView wheels: hour, minute, and an AM/PM wheel
 * in 12-hour mode only. The chosen time lives in hour, minute and isAm. In 12-hour mode hour holds
 * 0..11 and isAm picks the half of the day, and getCurrentHour turns this back into 0..23.
 * updateColumns rebuilds the wheels from is24Hour. The public setters and state restore all route
 * through setTimeInternal, which updates the fields and scrolls the wheels. ColumnListener does
 * the reverse: it writes wheel scrolls back into the fields and notifies the
 * OnTimeChangedListener.
 */
package com.meizu.flyme.sdk.watch.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import app.ui.touch.DensityUtil;

import com.meizu.wearable.mstore.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends FrameLayout {
    /**
     * Kept so the setup methods can convert dp offsets to pixels.
     */
    public Context context;
    public ScrollTextView hourView;
    public ScrollTextView minuteView;
    public ScrollTextView amPmView;
    /**
     * Labels indexed by numeric value 0..99, so a wheel index maps straight to its text.
     */
    public String[] hourStrings;
    public String[] minuteStrings;
    public int hour = 0;
    public int minute = 0;
    public Boolean is24Hour = false;
    public boolean isAm = true;
    public OnTimeChangedListener listener;
    public String amText;
    public String pmText;
    public int visibleCount = 3;

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The zero digit is formatted in the default locale, so the padding uses the same digits
        // as the rest of the label.
        String zero = String.format(Locale.getDefault(), "%d", 0);
        this.hourStrings = new String[100];

        for(int i = 0; i < 100; ++i) {
            this.hourStrings[i] = String.format(Locale.getDefault(), "%d", i);
            // Values 0..9 get a leading zero, giving two-character labels such as zero followed by
            // "7" for index 7.
            if(i <= 9) {
                this.hourStrings[i] = zero + this.hourStrings[i];
            }
        }

        this.minuteStrings = new String[100];

        for(int i = 0; i < 100; ++i) {
            this.minuteStrings[i] = String.format(Locale.getDefault(), "%d", i);
            if(i <= 9) {
                this.minuteStrings[i] = zero + this.minuteStrings[i];
            }
        }

        Calendar calendar = Calendar.getInstance();

        try {
            // HOUR_OF_DAY runs 0..23.
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            // If reading the clock or the system 24-hour setting throws, the catch falls back to
            // 12:30 in 24-hour mode.
            this.is24Hour = DateFormat.is24HourFormat(context);
        } catch (Exception ex) {
            this.hour = 12;             //if failed, set hour & minute to default
            this.minute = 30;
            this.is24Hour = true;
        }

        // Converts to 12-hour storage: 15 becomes hour 3 with isAm false, noon (12) becomes 0 PM,
        // and midnight (0) stays 0 AM.
        if(true != this.is24Hour) {
            if(this.hour >= 12) {
                this.hour -= 12;
                this.isAm = false;
            }
        }

        // Locale AM/PM labels, index 0 for AM and 1 for PM; onWindowFocusChanged may later shorten
        // them.
        String[] strings = (new DateFormatSymbols()).getAmPmStrings();
        this.amText = strings[0];
        this.pmText = strings[1];
        this.updateColumns();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(accessibilityManager != null && accessibilityManager.isEnabled()) {
            ;
        }

    }

    /**
     * Removes existing children first because inflate appends to this layout. Colors and fading
     * are applied after setup because both need the newly found hourView and minuteView.
     */
    public final void updateColumns() {
        if(this.getChildCount() > 0) {
            this.removeAllViews();
        }

        if(this.is24Hour) {
            this.setup24HourView();
        } else {
            this.setup12HourView();
        }

        int selectedColor = this.getContext().getResources().getColor(R.color.mc_picker_selected_color);
        int unselectedColor = this.getContext().getResources().getColor(R.color.mc_picker_unselected_color);
        this.setColors(selectedColor, unselectedColor);
        this.setIsDrawFading(false);
    }

    public int getCurrentHour() {
        // Converts stored 12-hour values back to 0..23: 3 PM gives 15, 0 PM gives 12 and 0 AM
        // gives 0.
        return this.is24Hour ? this.hour : (this.isAm ? this.hour : this.hour + 12);
    }

    public Integer getCurrentMinute() {
        return this.minute;
    }

    // column: 1 = hour, 2 = minute, 3 = am/pm
    public class ColumnListener implements ScrollTextView.Callback {
        /**
         * Selects which field this listener writes and which labels it supplies.
         */
        public int column;

        public ColumnListener(int col) {
            this.column = col;
        }

        @Override
        public void onItemChanged(View view, int oldVal, int newVal) {
            // newVal is the wheel index. In 12-hour mode the hour wheel yields 0..11, which is
            // stored as is, and on the AM/PM wheel index 0 means AM. An unknown column returns
            // without notifying the listener.
            switch(this.column) {
                case 1:
                    hour = newVal;
                    break;
                case 2:
                    minute = newVal;
                    break;
                case 3:
                    isAm = newVal == 0;
                    break;
                default:
                    return;
            }

            if(listener != null) {
                listener.onTimeChanged(TimePicker.this, getCurrentHour(), getCurrentMinute());
            }
        }

        @Override
        public String getItemText(int index) {
            switch(this.column) {
                case 1:
                    // In 12-hour mode, index 0 is shown as "12", so the wheel reads 12, 1, ..., 11
                    // while hour stays 0..11.
                    if(!TimePicker.this.is24HourView() && index == 0) {
                        index = 12;
                    }

                    return hourStrings[index];
                case 2:
                    return minuteStrings[index];
                case 3:
                    // Any index other than 0 or 1 falls through to the default case and yields
                    // null.
                    if(index == 0) {
                        return amText;
                    } else if(index == 1) {
                        return pmText;
                    }
                default:
                    return null;
            }
        }
    }

    public final void setup12HourView() {
        if(this.is24Hour) {
            return;
        }

        inflate(this.getContext(), R.layout.mz_time_picker_column_12, this);
        this.hourView = (ScrollTextView)this.findViewById(R.id.mz_time_picker_hour);
        // Column 1 starts at the stored 0..11 hour with 12 entries bounded by 0 and 11.
        this.hourView.setData(new ColumnListener(1), -1.0F,
                this.hour, 12, this.visibleCount, 0, 11, true);
        // A -7dp horizontal shift, converted to pixels for this screen's density.
        this.hourView.setHorizontalOffset(DensityUtil.dpToPx(this.context, -7.0F));
        this.minuteView = (ScrollTextView)this.findViewById(R.id.mz_time_picker_minute);
        this.minuteView.setData(new ColumnListener(2), -1.0F,
                this.minute, 60, this.visibleCount, 0, 59, true);
        this.minuteView.setHorizontalOffset(DensityUtil.dpToPx(this.context, -7.0F));
        this.amPmView = (ScrollTextView)this.findViewById(R.id.mz_time_picker_am_pm);
        // AM maps to wheel index 0 and PM to 1, matching getItemText and onItemChanged.
        int index = 1;
        if(this.isAm) {
            index = 0;
        }
        this.amPmView.setData(new ColumnListener(3), -1.0F,
                index, 2, this.visibleCount, 0, 1, false);
        // Runs after all three wheels are found. setItemSpacing only touches hour and minute, so
        // the AM/PM wheel gets its own narrower spacing next.
        this.setItemSize(104, 68);
        this.setItemSpacing(66.0F, 42.0F);
        this.amPmView.setItemSpacing(50.0F, 32.0F);
    }

    public final void setup24HourView() {
        if(!this.is24Hour) {
            return;
        }

        inflate(this.getContext(), R.layout.mz_time_picker_column_24, this);
        this.hourView = (ScrollTextView)this.findViewById(R.id.mz_time_picker_hour);
        // Column 1 starts at the stored 0..23 hour with 24 entries bounded by 0 and 23.
        this.hourView.setData(new ColumnListener(1), -1.0F,
                this.hour, 24, this.visibleCount, 0, 23, true);
        this.hourView.setHorizontalOffset(DensityUtil.dpToPx(this.context, -7.0F));
        this.minuteView = (ScrollTextView)this.findViewById(R.id.mz_time_picker_minute);
        this.minuteView.setData(new ColumnListener(2), -1.0F,
                this.minute, 60, this.visibleCount, 0, 59, true);
        this.minuteView.setHorizontalOffset(DensityUtil.dpToPx(this.context, -7.0F));
        // Cleared so every null check on amPmView skips the AM/PM wheel in 24-hour mode.
        this.amPmView = null;
        this.setItemSize(104, 68);
        this.setItemSpacing(66.0F, 42.0F);
    }

    public boolean is24HourView() {
        return this.is24Hour;
    }

    public void setItemSize(int textSize, int item_edge_length) {
        // The int sizes are passed to the wheels as floats.
        float textSizef = (float)textSize;
        float item_edge_lengthf = (float)item_edge_length;
        this.hourView.setItemSize(textSizef, item_edge_lengthf);
        this.minuteView.setItemSize(textSizef, item_edge_lengthf);
        if(null != this.amPmView) {
            this.amPmView.setItemSize(textSizef, item_edge_lengthf);
        }
    }

    public void setColors(int selectedTextColor, int unSelectedTextColor) {
        this.hourView.setTextColors(selectedTextColor, unSelectedTextColor);
        this.minuteView.setTextColors(selectedTextColor, unSelectedTextColor);
        if(null != this.amPmView) {
            this.amPmView.setTextColors(selectedTextColor, unSelectedTextColor);
        }

    }

    /**
     * Only the hour and minute wheels; setup12HourView sets AM/PM spacing separately.
     */
    public void setItemSpacing(float space, float visibleSpace) {
        this.hourView.setItemSpacing(space, visibleSpace);
        this.minuteView.setItemSpacing(space, visibleSpace);
    }

    /**
     * Expects hour in 0..23 in either mode. The change check compares the incoming hour with the
     * stored one before reducing it. For example, stored 3 PM with incoming 15 counts as changed,
     * and the stored hour becomes 3 again. Fields are updated before any rebuild, so rebuilt
     * wheels start at the new time.
     */
    public void setTimeInternal(int hour, int minute, boolean is24Hour) {
        boolean hour_changed = false;
        boolean min_changed = false;
        if(is24Hour) {
            if(this.hour != hour) {
                this.hour = hour;
                hour_changed = true;
            }
        } else {
            // Reset to AM first and flipped only when the hour is 12 or more, so each call sets
            // isAm again from scratch.
            isAm = true;
            if(this.hour != hour) {
                this.hour = hour;
                hour_changed = true;
            }

            if(this.hour >= 12) {
                this.hour -= 12;
                isAm = false;
            }
        }

        if(this.minute != minute) {
            this.minute = minute;
            min_changed = true;
        }

        // A mode switch rebuilds the wheels from the fields just set. The setCurrentItem calls
        // below then only re-scroll what changed.
        if(is24Hour != this.is24Hour) {
            this.is24Hour = is24Hour;
            this.updateColumns();
        }

        if(hour_changed) {
            this.hourView.setCurrentItem(this.hour);
        }

        if(min_changed) {
            this.minuteView.setCurrentItem(this.minute);
        }

        // The AM/PM wheel is re-synced on every call in 12-hour mode, since isAm may flip without
        // the hour check firing.
        if(null != amPmView) {
            this.amPmView.setCurrentItem(!this.isAm ? 1: 0);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TimePicker.class.getName());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is cast to SavedState as written by onSaveInstanceState. Its 0..23 hour is
        // re-applied in the current mode.
        TimePicker.SavedState ss = (TimePicker.SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.setTimeInternal(TimePicker.SavedState.getHour(ss), TimePicker.SavedState.getMinute(ss), this.is24Hour);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the hour in 24-hour form, so restore works whichever mode is active.
        return new TimePicker.SavedState(superState, this.getCurrentHour(), this.minute);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(!hasWindowFocus) {
            return;
        }

        // If a localized AM/PM label is wider than the wheel's current width, it falls back to
        // "AM" or "PM". This is checked when the window gains focus.
        if(null != amPmView) {
            float width = this.amPmView.getTextWidth(this.amText);
            if(width > (float) this.amPmView.getWidth()) {
                this.amText = "AM";
            }

            width = this.amPmView.getTextWidth(this.pmText);
            if(width > (float) this.amPmView.getWidth()) {
                this.pmText = "PM";
            }
        }
    }

    public void setCurrentHour(Integer currentHour) {
        // Skipped for null or for a value equal to the current 0..23 hour.
        if(currentHour != null && currentHour != this.getCurrentHour()) {
            this.setTimeInternal(currentHour, this.minute, this.is24Hour);
        }
    }

    public void setCurrentMinute(Integer currentMinute) {
        // Keeps the current hour in the 0..23 form setTimeInternal expects.
        this.setTimeInternal(this.getCurrentHour(), currentMinute, this.is24Hour);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the enabled state on to each wheel that exists in the current mode.
        this.minuteView.setEnabled(enabled);
        this.hourView.setEnabled(enabled);
        if(null != amPmView) {
            this.amPmView.setEnabled(enabled);
        }
    }

    public void setIs24HourView(Boolean is24Hour) {
        // Keeps the same time across the switch: at 15:xx, going to 12-hour mode stores 3 PM.
        this.setTimeInternal(this.getCurrentHour(), this.minute, is24Hour);
    }

    public void setIsDrawFading(boolean flag) {
        this.hourView.setIsDrawFading(flag);
        this.minuteView.setIsDrawFading(flag);
        if(null != amPmView) {
            this.amPmView.setIsDrawFading(flag);
        }
    }

    /**
     * Called after every wheel change that touches hour, minute or AM/PM.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.listener = onTimeChangedListener;
    }

    /**
     * Holds the 0..23 hour and the minute on top of the parent view state.
     */
    public static class SavedState extends BaseSavedState {
        public final int hour;
        public final int minute;
        public static final Creator<TimePicker.SavedState> CREATOR = new Creator<TimePicker.SavedState>() {
            @Override
            public TimePicker.SavedState createFromParcel(Parcel in) {
                return new TimePicker.SavedState(in);
            }

            @Override
            public TimePicker.SavedState[] newArray(int size) {
                return new TimePicker.SavedState[size];
            }
        };

        public SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
        }

        public SavedState(Parcel in) {
            super(in);
            // Read order must match writeToParcel: hour first, then minute.
            this.hour = in.readInt();
            this.minute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.hour);
            dest.writeInt(this.minute);
        }

        public static int getHour(TimePicker.SavedState state) {
            return state.hour;
        }

        public static int getMinute(TimePicker.SavedState state) {
            return state.minute;
        }
    }

}
