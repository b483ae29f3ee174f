package app.core.scroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of a list's scroll state changes and scroll steps, as RecyclerView.OnScrollListener is.
 */
public interface ScrollListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
