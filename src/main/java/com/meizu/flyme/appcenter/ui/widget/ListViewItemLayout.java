/*
 * Relative layout that inflates a two-line list item into itself and keeps the row's look, enabled
 * state and clicks in step. Enabling swaps the parent view's background between clickable and
 * unclickable drawables and passes the flag to each direct child. Click listeners go to an inner
 * click view rather than to the layout itself.
 */
package com.meizu.flyme.appcenter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meizu.wearable.mstore.R;

public class ListViewItemLayout extends RelativeLayout {
    public ViewGroup parentView;
    public ViewGroup clickView;

    public ListViewItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout, so the lookups below search the
        // content just added to it.
        View view = inflater.inflate(R.layout.list_item_double_line, this, true);
        parentView = (ViewGroup) view.findViewById(R.id.parent_view);
        clickView = view.findViewById(R.id.click_view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        parentView.setBackgroundResource(enabled ? R.drawable.listview_layout_clickable_bg : R.drawable.listview_layout_unclickable_bg);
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
}
