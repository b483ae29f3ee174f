/*
 * Exercises ImageLoader against a local StoreServer in a real activity. A served icon must arrive
 * as a bitmap with transparent corners and a stroke over the fill. A missing icon must report its
 * failure and keep the placeholder, and a view of a finished activity must get nothing. A second
 * test checks that StrokeTransformation objects built with equal arguments compare equal in all
 * three ways Glide's caches compare them, and that a change of width or colour changes each of
 * them. Native graphics mode makes the pixels read back the ones actually drawn.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meizu.wearable.mstore.R;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private StoreServer server;

    @After
    public void tearDown() {
        // Glide's singleton and its caches are dropped, so the next test does not get this test's
        // images.
        Glide.tearDown();
        // The server is made inside the test, so it may not exist when a test fails early.
        if (server != null) server.stop();
    }

    @Test
    public void iconFromServerIsShownRoundedWithItsStroke() throws Exception {
        server = new StoreServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(activity);
        // Fixed 48 x 48 bounds give the request a known target size.
        activity.setContentView(icon, new FrameLayout.LayoutParams(48, 48));

        ImageLoader.display(server.baseUrl() + "icon/101.png", icon, 12);
        // Polls for up to 20 s until a BitmapDrawable replaces the placeholder; each idle delivers
        // results that Glide's threads posted to the main looper.
        long end = System.currentTimeMillis() + 20_000;
        while (!(icon.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("icon not loaded: " + icon.getDrawable(), icon.getDrawable() instanceof BitmapDrawable);
        // The icon must have come from the server, not from a cache.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/icon/101.png")));

        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int fill = Color.parseColor("#2F8CFF");
        int w = shown.getWidth(), h = shown.getHeight();
        // The centre keeps the fill colour exactly.
        assertEquals(fill, shown.getPixel(w / 2, h / 2));
        // Rounded corner: transparent; border: the stroke colour blended over the fill.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        // The top edge at mid-width lies on the stroke.
        int border = shown.getPixel(w / 2, 0);
        assertNotEquals(fill, border);
        assertTrue(Color.red(border) > Color.red(fill));

        // An unknown icon reports the failure to the listener and keeps the placeholder.
        ImageView missing = new ImageView(activity);
        activity.setContentView(missing, new FrameLayout.LayoutParams(48, 48));
        // A one-element array lets the anonymous listener hand its result back to the test.
        final GlideException[] failed = new GlideException[1];
        ImageLoader.displayWithCallback(server.baseUrl() + "icon/999.png", missing, 12, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failed[0] = e;
                // Returning false leaves Glide to go on as usual, which keeps the placeholder in
                // place.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        end = System.currentTimeMillis() + 20_000;
        while (failed[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(failed[0]);
        // Checked by resource id, because the drawable is a new object each time.
        assertEquals(R.drawable.default_app_icon, shadowOf(missing.getDrawable()).getCreatedFromResId());

        // A view of a finished activity is not loaded at all.
        activity.finish();
        // The view is made after finish, so ImageLoader has to skip the request entirely.
        ImageView late = new ImageView(activity);
        ImageLoader.display(server.baseUrl() + "icon/102.png", late, 12);
        shadowOf(Looper.getMainLooper()).idle();
        // One idle is enough here, because no request was started.
        assertNull(late.getDrawable());
    }

    /** Glide finds a transformed image in its caches by equals, hashCode and the disk cache key. */
    private static byte[] diskKey(StrokeTransformation t) throws Exception {
        // Both keys pass through the same digest type, so equal keys give equal hashes.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        t.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void strokeOfOtherWidthOrColourIsCachedApart() throws Exception {
        // Equal arguments must give the same equals result, hash code and disk key, or a cached
        // image would be missed.
        StrokeTransformation red = new StrokeTransformation(12, 2, Color.RED);
        StrokeTransformation same = new StrokeTransformation(12, 2, Color.RED);
        assertEquals(red, same);
        assertEquals(red.hashCode(), same.hashCode());
        assertArrayEquals(diskKey(red), diskKey(same));
        // Changing only the stroke width or only the colour must change both the equality and the
        // disk key.
        for (StrokeTransformation other : Arrays.asList(new StrokeTransformation(12, 4, Color.RED),
                new StrokeTransformation(12, 2, Color.BLUE))) {
            assertNotEquals(red, other);
            assertFalse(Arrays.equals(diskKey(red), diskKey(other)));
        }
    }
}
