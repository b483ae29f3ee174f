/*
 * Manager-screen list row that inflates its own layout and shows a title and a red dot badge. For
 * certain item types, the badge counts pending updates. updateRedDot reads that count from the
 * shared UpdateChecker instance on each call, so the badge changes only when updateRedDot is
 * called again. Enabling passes the flag to the direct children and then swaps the parent view's
 * background drawable.
 */
package com.meizu.flyme.appcenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.wearable.mstore.R;
import com.meizu.flyme.appcenter.model.WatchManagerItemInfo;
import com.meizu.flyme.appcenter.net.UpdateChecker;

public class WatchManagerRecycleItemLayout extends LinearLayout {
    public ViewGroup parentView;
    public TextView titleView;
    public TextView redDotView = null;

    public WatchManagerRecycleItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchManagerRecycleItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.meizu.wearable.mstore.R.layout.watch_manager_recycle_item, this, true);

        parentView = (ViewGroup) view.findViewById(com.meizu.wearable.mstore.R.id.parent_view);
        // The title is looked up inside parentView.
        titleView = parentView.findViewById(R.id.title);
        redDotView = parentView.findViewById(com.meizu.wearable.mstore.R.id.tv_red_dot_1);
    }

    public void updateRedDot(WatchManagerItemInfo itemInfo) {
        // -1 means no badge. It stays -1 when the item type is neither 16 nor 256, or when the
        // update count is zero.
        int redDotNum = -1;
        int itemType = itemInfo.getItemType();
        if (itemType == 16
                || itemType == 256) {
            if (UpdateChecker.getInstance().getUpdateItemSize() > 0) {
                redDotNum = UpdateChecker.getInstance().getUpdateItemSize();
            }
        }

        redDotView.setText(String.valueOf(redDotNum));
        // Example: type 16 with 3 updates shows "3". Type 16 with 0 updates sets the text "-1" but
        // hides the view.
        redDotView.setVisibility(redDotNum > 0 ? View.VISIBLE : View.GONE);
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
        parentView.setBackgroundResource(enabled ? com.meizu.wearable.mstore.R.drawable.listview_layout_clickable_bg
                : com.meizu.wearable.mstore.R.drawable.listview_layout_unclickable_bg);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
