/*
 * Builds an MzRecyclerView whose adapter has 40 rows of fixed 50 px height and lays it out at 200
 * by 400 in a plain Activity. It then checks RecyclerEdgeListener's start and end answers before
 * and after scrolling, and that scrolls reach the one ScrollListener set, and none once it is
 * cleared. It also checks that suspended hides the end, that a horizontal LinearLayoutManager gets
 * the horizontal edge checker, and that an anonymous plain LayoutManager is refused at
 * construction.
 */
package app.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.scroll.ScrollListener;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerEdgeListenerTest {
    private static MzRecyclerView list(Activity activity, RecyclerView.LayoutManager manager) {
        MzRecyclerView list = new MzRecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // A fixed 50 px height makes the content 40 × 50 = 2000 px tall, which the scroll
                // numbers below rely on.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        return list;
    }

    @Test
    public void edgesFollowTheScrollAndScrollsAreRelayed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MzRecyclerView list = list(activity, new LinearLayoutManager(activity));
        activity.setContentView(list, new FrameLayout.LayoutParams(200, 400));
        // Idling the main looper runs the layout pass, so the edge checks see laid-out rows.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerEdgeListener edges = new RecyclerEdgeListener(list);
        assertSame(list, edges.getView());
        assertTrue(edges.isAtStart());
        assertFalse(edges.isAtEnd());

        final List<Integer> scrolled = new ArrayList<>();
        edges.setScrollListener(new ScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled.add(dy);
            }
        });
        // 5000 px is more than the scroll range, so RecyclerView stops at 2000 − 400 = 1600 px and
        // reports that as the dy.
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edges.isAtStart());
        assertTrue(edges.isAtEnd());
        assertEquals(40 * 50 - 400, (int) scrolled.get(0));
        // While suspended, isAtEnd answers false even though the list sits at its bottom.
        edges.suspended = true;
        assertFalse(edges.isAtEnd());
        edges.suspended = false;

        edges.setScrollListener(null);
        // With the listener cleared this scroll is not recorded, and 100 px above the bottom the
        // list is no longer at its end.
        list.scrollBy(0, -100);
        assertEquals(1, scrolled.size());
        assertFalse(edges.isAtEnd());

        // A horizontal list checks its horizontal edges: its rows fit across, so it is at both.
        RecyclerEdgeListener across = new RecyclerEdgeListener(
                list(activity, new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)));
        assertTrue(across.isAtStart() && across.isAtEnd());
        // The checker is chosen from the layout manager's orientation when the listener is built.
        assertTrue(across.edgeChecker instanceof RecyclerEdgeListener.HorizontalEdgeChecker);

        // An anonymous LayoutManager subclass is neither orientation's case, so construction
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new RecyclerEdgeListener(list(activity, new RecyclerView.LayoutManager() {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(0, 0);
            }
        })));
    }
}
