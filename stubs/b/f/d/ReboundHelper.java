// Stand-in for the maker's list "rebound" helper (b.f.d.h, its shortened name; no registry serves
// it): setUp(list, orientation) gives a list its over-scroll effect at the edges. Here it hands on to
// Android's own over-scroll (edge glow) for the list.
package b.f.d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ReboundHelper {

    /**
     * @param orientation 0 for a vertical list, 1 for a horizontal one (both get the same effect).
     */
    public static void setUp(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
