/*
 * Watch list row with a title and a switch, built by inflating its own layout into itself in the
 * constructor. Enabling passes the flag to each direct child. Click listeners are registered on
 * the inner click view instead of on the layout. The title text and its line limit are set through
 * the title view.
 */
package com.meizu.flyme.appcenter.ui.widget;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.flyme.sdk.watch.widget.Switch;
import com.meizu.wearable.mstore.R;

public class WatchListViewItemWithSwitch extends RelativeLayout {
    public ViewGroup clickView;
    public TextView titleView;
    public Switch switchView;

    public WatchListViewItemWithSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchListViewItemWithSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_list_item_switch, this, true);
        clickView = view.findViewById(R.id.click_view);
        titleView = view.findViewById(R.id.title);
        switchView = view.findViewById(R.id.list_switch);
        // The overlay drawable is drawn over the click view's content, and a null theme is passed
        // to the resource lookup.
        clickView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.mz_watch_listitem_overlay_shape_black, null));
    }

    public Switch getSwitch() {
        return switchView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickView.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleMaxLine(int maxLines){
        // Zero or negative counts are ignored, so the line limit already on the title stays as it
        // was.
        if(maxLines > 0){
            titleView.setMaxLines(maxLines);
        }
    }
}
