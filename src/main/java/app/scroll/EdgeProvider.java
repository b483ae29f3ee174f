/*
 * Lets scroll code ask whether a scrollable view sits at either end and attach a scroll listener.
 */
package app.scroll;

import android.view.View;

import app.core.scroll.ScrollListener;

public interface EdgeProvider {
    public boolean isAtEnd();
    public boolean isAtStart();
    public View getView();
    public void setScrollListener(ScrollListener scrollListener);
}
