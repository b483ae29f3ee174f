// Stand-in for the maker's MzRecyclerView (flyme.support.v7.widget), which no registry serves: an
// androidx RecyclerView that also reports taps on its items to an OnItemClickListener, with the
// item view, its adapter position and its item id.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MzRecyclerView extends RecyclerView {

    /**
     * Told of a tap on an item: the list, the item view, its adapter position and its item id.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public MzRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MzRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && mOnItemClickListener != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        mOnItemClickListener.onItemClick(MzRecyclerView.this, child, position, getChildItemId(child));
                    }
                }
                return false;
            }
        });
        // Watches every touch of the list without taking it, so the items' own views still get it.
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }
}
