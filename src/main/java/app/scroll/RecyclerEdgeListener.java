/*
 * Adapts a recycler view to EdgeProvider. The constructor reads the layout manager's orientation
 * once and picks a vertical or horizontal edge checker. isAtEnd and isAtStart ask that checker
 * through the view's canScroll calls unless suspended is set. setScrollListener registers this
 * object as the view's scroll listener, and each scroll event is forwarded to the stored
 * ScrollListener; passing null unregisters it. The view must already have a linear or staggered
 * grid layout manager when it is passed in, or construction throws.
 */
package app.scroll;

import android.view.View;

import app.core.scroll.ScrollListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import flyme.support.v7.widget.MzRecyclerView;

public class RecyclerEdgeListener extends RecyclerView.OnScrollListener implements EdgeProvider {
    /**
     * While true, both edge queries report false whatever the scroll position.
     */
    public boolean suspended = false;

    public interface EdgeChecker {
        public boolean isAtEnd();
        public boolean isAtStart();
    }

    public final EdgeChecker edgeChecker;
    public final MzRecyclerView recyclerView;
    public ScrollListener listener;

    public RecyclerEdgeListener(MzRecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A null layout manager fails both instanceof tests, so it throws here too.
        if (!(layoutManager instanceof LinearLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager)) {
            throw new IllegalArgumentException("Recycler views with custom layout managers are not supported by this adapter out of the box." +
                    "Try implementing and providing an explicit 'impl' parameter to the other c'tors, " +
                    "or otherwise create a custom adapter subclass of your own.");
        }
        // Orientation 0 is horizontal; any other value is treated as vertical.
        boolean vertical = (layoutManager instanceof LinearLayoutManager)
                ? ((LinearLayoutManager)layoutManager).getOrientation() != 0
                : ((StaggeredGridLayoutManager)layoutManager).getOrientation() != 0;

        // The field is final, so an orientation change made after construction is not picked up.
        edgeChecker = vertical ? new VerticalEdgeChecker() : new HorizontalEdgeChecker();
    }

    public boolean isAtEnd() {
        return !suspended  &&  edgeChecker.isAtEnd();
    }
    public boolean isAtStart() {
        return !suspended  &&  edgeChecker.isAtStart();
    }

    public View getView() {
        return recyclerView;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        if (scrollListener != null) {
            // Removed first, so a second listener does not register this object twice.
            recyclerView.removeOnScrollListener(this);
            recyclerView.addOnScrollListener(this);
        } else {
            recyclerView.removeOnScrollListener(this);
        }
        // The callbacks read this field on every event and do nothing while it is null.
        listener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (listener != null) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (listener != null) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * canScrollVertically(1) turns false once no content is left below, so negating it means the
     * end is reached; -1 asks the same about the top.
     */
    public class VerticalEdgeChecker implements EdgeChecker {
        public boolean isAtEnd() {
            return !recyclerView.canScrollVertically(1);
        }
        public boolean isAtStart() {
            return !recyclerView.canScrollVertically(-1);
        }
    }

    /**
     * Same test as the vertical checker, along the x axis: 1 looks right and -1 looks left.
     */
    public class HorizontalEdgeChecker implements EdgeChecker {
        public boolean isAtEnd() {
            return !recyclerView.canScrollHorizontally(1);
        }

        public boolean isAtStart() {
            return !recyclerView.canScrollHorizontally(-1);
        }
    }
}
