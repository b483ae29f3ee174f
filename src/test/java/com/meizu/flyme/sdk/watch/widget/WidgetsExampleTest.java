/*
 * Inflates the widgets example layout in a plain activity under Robolectric with native graphics,
 * then checks each custom widget through real layout, drawing and touch. Helpers show the
 * activity, advance the main looper's clock, send synthetic touch events, and count bright pixels
 * within a view's area of a drawn bitmap. The tests cover the loading view's animators and when
 * they stop, a time-picker drag and its state restore, toolbar clicks including a widened
 * navigation target, and the press scaling of several layouts.
 */
package com.meizu.flyme.sdk.watch.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.touch.TouchFeedback;

import com.meizu.wearable.mstore.R;

/** The widgets placed by res/layout/widgets_example.xml, as another program's activity shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsExampleTest {

    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate and setContentView so that inflating the
            // layout uses it.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.widgets_example);
        }
    }

    private static Activity show() {
        // setup moves the activity through create, start, resume and visible, so its views are
        // laid out; idling 100 ms then runs posted work and starting animations.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by the given time, running the tasks and
        // animator frames due in that span, so the tests never sleep for real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every event of one gesture shares its down time, as a real gesture does, and each event is
     * recycled after dispatch because MotionEvent objects are pooled.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Counts the opaque pixels of the view whose red, green and blue each reach those of minRgb.
     * The view's window position minus the root's gives its offset in the bitmap, because the root
     * was drawn at the origin. For example, a root at (0,0) and a 30x20 view at (10,40) scans x
     * from 10 to 39 and y from 40 to 59.
     */
    private static int countPixels(Bitmap bitmap, View root, View view, int minRgb) {
        int[] r = new int[2];
        int[] v = new int[2];
        root.getLocationInWindow(r);
        view.getLocationInWindow(v);
        int count = 0;
        for (int y = v[1] - r[1]; y < v[1] - r[1] + view.getHeight(); y++) {
            for (int x = v[0] - r[0]; x < v[0] - r[0] + view.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // The unsigned shift keeps the alpha byte in 0 to 255, so comparing it with 0xFF
                // selects fully opaque pixels.
                if ((p >>> 24) == 0xFF && ((p >> 16) & 0xFF) >= (minRgb >> 16 & 0xFF)
                        && ((p >> 8) & 0xFF) >= (minRgb >> 8 & 0xFF) && (p & 0xFF) >= (minRgb & 0xFF)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void exampleLayoutInflatesAndDrawsEachWidget() {
        Activity activity = show();
        // Shown again (as a screen shows it while loading), the loading view restarts its
        // animators: the outer circle shrinks from 1 to 0 while the mark grows and turns.
        LoadingView loading = activity.findViewById(R.id.example_loading);
        loading.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // At restart the circle scale is 1 and the mark scale is 0.5; after 600 ms of looper time
        // they have reached their ends, 0 and 1.
        assertEquals(1f, loading.getCircleScale(), 0.001f);
        assertEquals(0.5f, loading.getLoadingScale(), 0.001f);
        idle(600);
        assertEquals(0f, loading.getCircleScale(), 0.001f);
        assertEquals(1f, loading.getLoadingScale(), 0.001f);
        View root = activity.findViewById(R.id.example_content);
        assertTrue(root instanceof WatchContentLayout && root.getClipToOutline());
        int[] ids = {R.id.example_toolbar, R.id.example_time_picker, R.id.example_press,
                R.id.example_list_item, R.id.example_loading, R.id.example_dialog};
        for (int id : ids) {
            View view = activity.findViewById(id);
            // A nonzero width and height show that each widget was measured and laid out.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }

        // ARGB_8888 keeps the alpha byte that countPixels requires to be 0xFF.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The picker's selected texts are white; the loading mark is the blue ring.
        assertTrue(countPixels(bitmap, root, activity.findViewById(R.id.example_time_picker), 0xF0F0F0) > 20);
        // Thresholds apply per channel, so 0x2080F0 accepts pixels with red at least 0x20, green
        // at least 0x80 and blue at least 0xF0; more than 20 such pixels count as drawn.
        assertTrue(countPixels(bitmap, root, loading, 0x2080F0) > 20);

        // Hidden with its parent, or taken off the window, it stops turning; shown again, it turns.
        ViewGroup parent = (ViewGroup) loading.getParent();
        parent.setVisibility(View.GONE);
        // Only the parent is hidden here, so the check requires the view to stop its set on an
        // ancestor's visibility change.
        assertFalse(loading.animatorSet.isRunning());
        parent.setVisibility(View.VISIBLE);
        assertTrue(loading.animatorSet.isRunning());
        // Removing the view takes it off the window, which is the second case that must stop the
        // set.
        parent.removeView(loading);
        assertFalse(loading.animatorSet.isRunning());
    }

    @Test
    public void hourDragIsReportedAndKeptAcrossSavedState() {
        Activity activity = show();
        TimePicker picker = activity.findViewById(R.id.example_time_picker);
        // In 24-hour mode, one step up from 8 is simply 9, with no AM/PM involved.
        picker.setIs24HourView(true);
        picker.setCurrentHour(8);
        int[] reported = {-1};
        picker.setOnTimeChangedListener((view, hourOfDay, minute) -> reported[0] = hourOfDay);
        idle(100);

        // Drag the hour column up by one item, hold still, lift: the wheel settles on the next hour.
        ScrollTextView hour = picker.findViewById(R.id.mz_time_picker_hour);
        long down = SystemClock.uptimeMillis();
        touch(hour, down, MotionEvent.ACTION_DOWN, 50, 200);
        idle(50);
        // The move goes up by exactly one itemSpace from the down point, which is one item of the
        // wheel.
        touch(hour, down, MotionEvent.ACTION_MOVE, 50, 200 - hour.itemSpace);
        idle(1000);
        // After a second of holding still, this repeat move to the same point adds no speed, so
        // lifting settles the wheel on the next item instead of flinging it.
        touch(hour, down, MotionEvent.ACTION_MOVE, 50, 200 - hour.itemSpace);
        touch(hour, down, MotionEvent.ACTION_UP, 50, 200 - hour.itemSpace);
        idle(500);
        assertEquals(9, reported[0]);
        assertEquals(9, picker.getCurrentHour());

        // Saved as the activity would, through a parcel; a later hour is replaced by the saved one.
        View root = activity.findViewById(R.id.example_content);
        SparseArray<Parcelable> views = new SparseArray<>();
        // The state goes through a real Parcel, so the picker's saved state has to survive
        // marshalling, not just sit in memory.
        root.saveHierarchyState(views);
        Bundle saved = new Bundle();
        saved.putSparseParcelableArray("views", views);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The bundle read back from the parcel needs a class loader that can find the picker's
        // saved-state class before its array is read.
        restored.setClassLoader(TimePicker.class.getClassLoader());
        // Changing the hour after saving makes the following assertions prove that restoring
        // overwrote it.
        picker.setCurrentHour(20);
        root.restoreHierarchyState(restored.getSparseParcelableArray("views"));
        assertEquals(9, picker.getCurrentHour());
        assertEquals(9, hour.getCurrentItem());
    }

    @Test
    public void toolbarTextButtonAndWidenedNavigationCallTheirListeners() {
        Activity activity = show();
        WatchToolbar toolbar = activity.findViewById(R.id.example_toolbar);
        int[] clicks = {0, 0};
        toolbar.setButtonClickListener(v -> clicks[0]++);
        toolbar.setButtonText("Done");
        toolbar.setNavigationIcon(new ColorDrawable(0xFFFFFFFF));
        toolbar.setNavigationOnClickListener(v -> clicks[1]++);
        idle(100);

        TextView button = toolbar.titleButton;
        // Because the button is a direct child of the toolbar, its left and top are toolbar
        // coordinates, usable for the touch below.
        assertSame(toolbar, button.getParent());
        assertEquals("Done", button.getText().toString());
        long down = SystemClock.uptimeMillis();
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        // The touches go to the toolbar at the button's centre, so the toolbar's own dispatch has
        // to route them to the child.
        touch(toolbar, down, MotionEvent.ACTION_DOWN, x, y);
        touch(toolbar, down, MotionEvent.ACTION_UP, x, y);
        idle(100);
        assertEquals(1, clicks[0]);

        // A tap just right of the navigation button still reaches it through the touch delegate.
        View nav = toolbar.navButtonView;
        assertNotNull(toolbar.getTouchDelegate());
        // A point 4 dp past the navigation button's right edge, converted with the screen density,
        // is outside the button but is expected within the touch delegate's area.
        x = nav.getRight() + 4 * activity.getResources().getDisplayMetrics().density;
        y = nav.getTop() + nav.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        touch(toolbar, down, MotionEvent.ACTION_DOWN, x, y);
        touch(toolbar, down, MotionEvent.ACTION_UP, x, y);
        idle(100);
        assertEquals(1, clicks[1]);
    }

    @Test
    public void pressScalesDownAndBack() {
        Activity activity = show();
        PressAnimLayout press = activity.findViewById(R.id.example_press);
        float x = press.getWidth() / 2f;
        float y = press.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // After 200 ms of holding, the layout is expected at 0.92 scale on both axes.
        touch(press, down, MotionEvent.ACTION_DOWN, x, y);
        idle(200);
        assertEquals(0.92f, press.getScaleX(), 0.001f);
        assertEquals(0.92f, press.getScaleY(), 0.001f);
        touch(press, down, MotionEvent.ACTION_UP, x, y);
        idle(600);
        assertEquals(1f, press.getScaleX(), 0.001f);

        // Moving out of the layout scales it back before the finger lifts.
        down = SystemClock.uptimeMillis();
        touch(press, down, MotionEvent.ACTION_DOWN, x, y);
        idle(200);
        // An x of -50 lies left of the layout, so this move leaves it while the finger is still
        // down.
        touch(press, down, MotionEvent.ACTION_MOVE, -50, y);
        idle(600);
        assertEquals(1f, press.getScaleX(), 0.001f);
        // The up is still sent to end the gesture after the scale has returned.
        touch(press, down, MotionEvent.ACTION_UP, -50, y);

        // A list item follows its pressed state, as a list sets it.
        ListitemPressAnimLayout item = activity.findViewById(R.id.example_list_item);
        // Only the pressed state is set, with no touch, so the item has to scale from that state
        // alone.
        item.setPressed(true);
        idle(200);
        assertEquals(0.92f, item.getScaleX(), 0.001f);
        item.setPressed(false);
        idle(600);
        assertEquals(1f, item.getScaleX(), 0.001f);

        // Touch feedback gives any view the same press.
        View label = press.getChildAt(0);
        // Attaching feedback to a plain child gives it the same 0.92 press without needing a
        // special layout.
        TouchFeedback.attach(label);
        down = SystemClock.uptimeMillis();
        touch(label, down, MotionEvent.ACTION_DOWN, 1, 1);
        idle(200);
        assertEquals(0.92f, label.getScaleX(), 0.001f);
        touch(label, down, MotionEvent.ACTION_UP, 1, 1);
        idle(600);
        assertEquals(1f, label.getScaleX(), 0.001f);
    }
}
