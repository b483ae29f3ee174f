/*
 * Drives WatchMainActivity on a small round watch screen against the StoreServer that
 * Screens.start sets up and points the app at. The first-run dialog is checked for its permission
 * bullets and its two links to local pages, and for Deny exiting the process and saving the
 * refusal. Allow is checked to load the catalogue into the list, end it with the manager row,
 * share one HTTP cache between the store's clients, and stop asking on the next launch. Other
 * tests grow the catalogue through a network change and show the offline panel. AppSettings and
 * the network state are set in each test before the activity is built.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;
import app.download.helper.DownloadTaskManager;

import com.alibaba.fastjson.JSON;
import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.net.UpdateChecker;

import com.meizu.flyme.sdk.watch.WebViewActivity;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.OkHttpClient;
import store.StoreServer;

/**
 * The screen is 227 dp square, round, at xhdpi; the row counts waited for below depend on this
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class WatchMainActivityTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds the views in the dialog that show this exact text and asserts there is exactly one,
     * using the text as the failure message; the list is cast because findViewsWithText takes an
     * ArrayList.
     */
    private static View dialogView(AlertDialog dialog, String text) {
        List<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    /** First run: the dialog lists the permissions, its links open the two pages; Deny exits. */
    @Test
    public void firstRunDialogLinksAndDeny() throws Exception {
        // setup runs create, start and resume; with no saved choice, the permission dialog is the
        // latest dialog.
        WatchMainActivity activity = Robolectric.buildActivity(WatchMainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        // Each permission is shown as a bullet line: U+2022, a space, then the name.
        assertTrue(texts.toString(), texts.contains("\u2022 INSTALL_PACKAGES") && texts.contains("\u2022 READ_PHONE_STATE"));

        dialogView(dialog, activity.getString(R.string.mz_privacy_policy)).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:////android_asset/mz_watch_common_privacy_policy.html", page.getStringExtra(WebViewActivity.EXTRA_URL));
        dialogView(dialog, activity.getString(R.string.mz_user_agreement)).performClick();
        assertEquals("file:////android_asset/mz_watch_common_user_agreement.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
        // Opening the assets fails if either page is missing from the app's assets, so the links
        // point at files that exist.
        activity.getAssets().open("mz_watch_common_privacy_policy.html").close();
        activity.getAssets().open("mz_watch_common_user_agreement.html").close();

        SecurityManager before = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the test survives
        // Deny and can read the code it exited with.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so that every other permission check passes while this manager is
            // installed.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screens.idle();
            fail("Deny did not exit");
        } catch (RuntimeException e) {
            // The exit may surface wrapped by the click or the looper, so the cause chain is
            // walked down to the SecurityException.
            Throwable cause = e;
            while (!(cause instanceof SecurityException) && cause.getCause() != null) cause = cause.getCause();
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Restored whatever happens, so later tests can exit and check permissions as before.
            System.setSecurityManager(before);
        }
        // The default given is true, so reading false proves that Deny wrote the refusal.
        assertFalse(AppSettings.getBoolean(AppSettings.permissionAllowKey, true));
        // The activity never set up the main layout, so the list is absent.
        assertNull(activity.findViewById(R.id.watch_main_app_list));
    }

    /**
     * Allow: the catalogue's apps fill the list, the manager row ends it and opens the manager; Allow is
     * remembered. The store's clients share the one HTTP cache; a closed screen leaves the download listeners.
     */
    @Test
    public void allowShowsListAndManagerRow() throws Exception {
        RetrofitAdapter.Builder.sOkHttpCache = null; // at first use, the cache's thread has not finished yet
        ActivityController<WatchMainActivity> controller = Robolectric.buildActivity(WatchMainActivity.class).setup();
        WatchMainActivity activity = controller.get();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click alone: the list has not come yet
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        RecyclerView list = activity.findViewById(R.id.watch_main_app_list);
        // Four items are the three catalogue apps plus the manager row; requiring at least three
        // children means the rows are laid out, not just counted.
        Screens.waitUntil("the list", () -> list.getAdapter().getItemCount() == 4 && list.getChildCount() >= 3);

        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Weather", "Forecasts on the wrist", "Stopwatch", "Compass", "Find north anywhere")));
        // There is one size per app row, each ending in MB; the manager row shows none.
        assertEquals(3, texts.stream().filter(t -> t.endsWith("MB")).count());
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("/app/list")));
        Screens.waitUntil("the update check", () -> UpdateChecker.getInstance().getUpdateResult() != null);
        for (RetrofitAdapter adapter : List.of(RetrofitAdapter.asHttpsRetrofit(), RetrofitAdapter.asHttpSecureParamRetrofit())) {
            // Both clients are expected to use the very Cache instance that the builder holds, not
            // separate caches.
            assertSame(RetrofitAdapter.Builder.sOkHttpCache, ((OkHttpClient) adapter.mRetrofit.callFactory()).cache());
        }
        list.scrollToPosition(3);
        // The manager row sits below the visible area, so it gets a holder only once the scroll
        // has been laid out.
        Screens.waitUntil("the manager row", () -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals(List.of(activity.getString(R.string.manager_string)), Screens.texts(list.findViewHolderForAdapterPosition(3).itemView));

        Screens.tap(list, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchManagerActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
        // Destroying the screen removes the listener pairs whose first element is this screen's
        // presenter.
        assertTrue(DownloadTaskManager.getInstance().listeners.stream().noneMatch(l -> l.first == activity.presenter));

        // Cleared so that the next check sees only dialogs from the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(WatchMainActivity.class).setup();
        // Allow was saved, so the second launch opens without the permission dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A new app whose icon cannot be read joins the list when the network comes back; the rows shift, and the
     * row that showed Weather now shows another app of the same name: each row's button holds its own app.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as the device does
    public void newAppWithUnreadableIconAndRowOfSameName() throws Exception {
        // Saved as allowed up front, so the activity skips the dialog and loads the list.
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
        // The third catalogue app now shares the name Weather with the first row.
        server.catalogue().getJSONObject(2).put("name", "Weather");
        WatchMainActivity activity = Robolectric.buildActivity(WatchMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.watch_main_app_list);
        Screens.waitUntil("the list", () -> list.getAdapter().getItemCount() == 4 && list.getChildCount() >= 3);

        server.catalogue().add(JSON.parseObject("{\"id\": 104, \"name\": \"Notes\", \"package_name\": \"com.example.notes\", \"version_code\": 1,"
                + " \"version_name\": \"1.0\", \"description\": \"Jot it down\", \"color\": \"unreadable\", \"apk_kb\": 8}"));
        // Going offline and back makes the screen load the catalogue again, this time with the
        // added app.
        Screens.network(false);
        Screens.network(true);
        // Five items: four apps plus the manager row.
        Screens.waitUntil("the new app", () -> list.getAdapter().getItemCount() == 5 && list.getChildCount() >= 3);
        for (int i = 0; i < 3; i++) {
            // Each visible row's install button must hold the item at its own adapter position,
            // even where two rows show the same name.
            assertSame(activity.mWatchAdapater.getItems().get(i), list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.install_btn).getTag());
        }
    }

    /** Offline: the network-error panel with its settings button instead of the list. */
    @Test
    public void offlinePanel() throws Exception {
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
        // The network is off before the activity exists, so the activity starts on the error
        // panel.
        Screens.network(false);
        WatchMainActivity activity = Robolectric.buildActivity(WatchMainActivity.class).setup().get();
        Screens.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.normal_root).getVisibility());
        activity.findViewById(R.id.setting_button).performClick();
        // The settings button starts this action.
        assertEquals("com.meizu.settings.NETWORK_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // network idles the looper after the broadcast, so the panels have already swapped when
        // they are checked.
        Screens.network(true);
        assertEquals(View.GONE, activity.findViewById(R.id.network_root).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_root).getVisibility());
    }
}
