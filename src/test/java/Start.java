/*
 * Drives one whole launch of the app's main activity under Robolectric. Host state is set first
 * (the user-agent property and a connected Wi-Fi network), then the app's two server addresses,
 * then the activity is started. Robolectric runs posted work only when the main looper is idled,
 * so the test advances it by hand after every step. Loads on other threads are waited for by
 * polling with real sleeps. Results go to stdout and a PNG of the decor view, and the server is
 * stopped in finally even when a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.wearable.mstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import store.StoreServer;

/**
 * The start (README: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false): runs the app
 * as a user runs it on a round watch. It starts the stand-in store server, points the app's settings
 * at it, opens the manifest's launcher activity, answers the first-run dialog with Allow, waits for
 * the list, prints the screen's texts and writes target/start.png. It does only the host's part
 * (network state, the runtime's http.agent); Android creates the app's classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Set before the activity starts, so anything reading the property during startup sees
        // this value.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; watch)");
        // A connected Wi-Fi network is made the active one, so the app finds itself online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so that getTypeName on this object reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        StoreServer server = new StoreServer();
        try {
            // Both addresses must point at the local server before the activity is built, since
            // startup may already use them.
            RetrofitAdapter.setBaseUrl(server.baseUrl());
            app.gslb.GslbConfig.locateUrl = server.baseUrl() + "interface/locate";
            System.out.println("Store server: " + server.baseUrl());

            // setup runs create, start, resume and makes the activity visible; idle then runs what
            // startup posted, including showing the dialog.
            Activity activity = Robolectric.buildActivity(WatchMainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Assumes the latest dialog is the first-run AlertDialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("First-run dialog:");
            printTexts(dialog.getWindow().getDecorView());
            System.out.println("-> Allow");
            // The click only posts work; the idle that follows runs it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = activity.findViewById(R.id.watch_main_app_list);
            // Waits up to 20 s for at least two list items, advancing looper time 100 ms per round
            // while the sleep gives other threads time.
            long end = System.currentTimeMillis() + 20000;
            while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The icons load on Glide's threads: give them a moment, then draw.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // A slow load is reported rather than failed, and the screen is still printed and
            // saved.
            System.out.println(list.getAdapter().getItemCount() < 2 ? "The list did not load within 20 s." : "Main screen:");
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);

            // The decor already has its size from setup's layout, so the bitmap matches the
            // screen.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints each non-empty TextView text depth-first, one per line.
     */
    private static void printTexts(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
