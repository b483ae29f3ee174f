/*
 * Measures a vertical alert-dialog container with its own three passes instead of the
 * LinearLayoutCompat vertical measurement. Each visible child is first measured against the
 * incoming width spec, with a height spec chosen from its layout height. If the summed height
 * falls short of the incoming height size, the leftover space goes to one panel, tried in the
 * order customPanel, contentPanel, topPanel. The widest child plus horizontal padding sets the
 * width, and MATCH_PARENT-wide children are then re-measured to that width when the width was not
 * exact. onMeasure never falls back to the superclass because measureVerticalLayout returns true
 * on its only path.
 */
package com.meizu.flyme.sdk.watch.widget;

import androidx.appcompat.widget.LinearLayoutCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meizu.wearable.mstore.R;

public class FlymeAlertDialogLayout extends LinearLayoutCompat {
    private final static String TAG = "FlymeAlertDialogLayout";

    public FlymeAlertDialogLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlymeAlertDialogLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Names a measure mode for the log lines in onMeasure; any value other than EXACTLY or
     * AT_MOST, invalid ones included, reads as "UNSPECIFIED".
     */
    public static String describeMeasureMode(int mode) {
        String modename;
        if (mode == MeasureSpec.EXACTLY) {
            modename = "EXACTLY";
        } else if(mode == MeasureSpec.AT_MOST) {
            modename = "AT_MOST";
        } else {
            modename = "UNSPECIFIED";
        }
        return modename;
    }

    /**
     * Re-measures visible children with a MATCH_PARENT width to our final
     * measured width, keeping their already measured height.
     */
    private void remeasureMatchParentChildren(int count, int heightMeasureSpec) {
        final int widthSize = getMeasuredWidth();
        final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LinearLayoutCompat.LayoutParams lp = (LinearLayoutCompat.LayoutParams) child.getLayoutParams();
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Pinning lp.height to the measured height makes measureChildWithMargins build
                    // an EXACTLY height spec of that size, so only the width changes; restoring it
                    // keeps the declared layout params intact for the next measure.
                    final int oldHeight = lp.height;
                    lp.height = child.getMeasuredHeight();
                    measureChildWithMargins(child, widthSpec, 0, heightMeasureSpec, 0);
                    lp.height = oldHeight;
                }
            }
        }
    }

    /**
     * Depth-first search that stops at the first ListView found; a ListView is tested before the
     * ViewGroup branch, and a plain non-group view returns false.
     */
    public final boolean hasListView(View view) {
        boolean flag = false;
        if(view instanceof ListView) {
            flag = true;
        } else {
            if(view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for(int i = 0; i < group.getChildCount(); i++) {
                    boolean tmp = hasListView(group.getChildAt(i));
                    if(tmp) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    public final boolean measureVerticalLayout(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the width mode, used only to decide on the final MATCH_PARENT re-measure; the
        // height size is used whatever its mode, so a size of 0 under UNSPECIFIED skips the second
        // pass.
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        final int contentSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        int childState = 0;
        int height = 0;
        int width = 0;

        // First pass. Try to measure all child view.
        for (int i=0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childHeightMeasureSpec;
                // MATCH_PARENT children get the full content height, not what is left, so the
                // summed height can exceed contentSize.
                if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY);
                } else if (child.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                    // ListView under an UNSPECIFIED height reports about one item's height, so a
                    // bounded AT_MOST spec makes it measure its items up to that bound.
                    if (hasListView(child)) {
                        // largest size a measure spec can hold
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(1073741823, MeasureSpec.AT_MOST);
                    } else {
                        // Other wrap-content children report their full natural height.
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    }
                } else {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
                }
                // The parent's width spec is passed unchanged, so padding and margins are not
                // subtracted from a child's width here.
                child.measure(widthMeasureSpec, childHeightMeasureSpec);
                height += child.getMeasuredHeight();
                // Merged states later carry a child's too-small flag into the width resolved
                // below.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        // Second pass. Try to measure custom_view.
        if (height < contentSize) {
            // add custom_view
            int heightRemain = contentSize-height;
            // Only the first visible panel found grows. Example: contentSize 400, summed height
            // 300, customPanel measured at 120 in the first pass, so it is re-measured at exactly
            // 220; height is not updated afterwards.
            View customview = measurePanel(R.id.customPanel, heightRemain, widthMeasureSpec);
            if (customview == null) {
                customview = measurePanel(R.id.contentPanel, heightRemain, widthMeasureSpec);
            }
            if (customview == null) {
                customview = measurePanel(R.id.topPanel, heightRemain, widthMeasureSpec);
            }
            if (customview != null) {
                childState = combineMeasuredStates(childState, customview.getMeasuredState());
            }
        }

        // Third pass. Measure the max width.
        for (int i=0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width = Math.max(width, child.getMeasuredWidth());
            }
        }

        final int widthMeasureSpecFinal = resolveSizeAndState(width + (getPaddingLeft() + getPaddingRight()), widthMeasureSpec, childState);

        // Example: contentSize 400 and summed height 450 give 400 with a too-small flag under
        // AT_MOST, 400 under EXACTLY and 450 under UNSPECIFIED.
        final int heightMeasureSpecFinal = resolveSizeAndState(Math.max(contentSize, height), heightMeasureSpec, 0);

        setMeasuredDimension(widthMeasureSpecFinal, heightMeasureSpecFinal);

        if (mode != MeasureSpec.EXACTLY) {
            remeasureMatchParentChildren(childCount, heightMeasureSpec);
        }

        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure pass.
        Log.d(TAG, "heightSize=" + MeasureSpec.getSize(heightMeasureSpec));
        Log.d(TAG, "heightMode=" + describeMeasureMode(MeasureSpec.getMode(heightMeasureSpec)));
        boolean isDoneByCustom = measureVerticalLayout(widthMeasureSpec, heightMeasureSpec);
        if (!isDoneByCustom) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * findViewById searches this whole subtree, so the panel need not be a direct child. An absent
     * or INVISIBLE panel yields null. The result relies on the first pass having already measured
     * the panel, because its new exact height is that measured height plus heightRemain.
     */
    public final View measurePanel(int viewid, int heightRemain, int widthMeasureSpec) {
        View view = findViewById(viewid);
        if (view != null && view.getVisibility() == VISIBLE) {
            view.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(view.getMeasuredHeight()+ heightRemain, MeasureSpec.EXACTLY));
        } else {
            view = null;
        }
        return view;
    }
}
