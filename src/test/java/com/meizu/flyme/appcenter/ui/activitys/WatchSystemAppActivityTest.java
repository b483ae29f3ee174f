/*
 * Reaches the system-apps screen through the manager's row and follows preinstalled apps that were
 * removed as they are reinstalled. A RomPackageManager built in the test holds the removed apps
 * with their sizes and paths. For each reinstall, it posts a package install and a PACKAGE_ADDED
 * broadcast to the main looper. It is handed to the screen through a static field before the
 * screen is built. Each pause and resume makes the screen list again what is still removed.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;
import app.widget.button.progress.ProgressButton.ProgressButtonState;

import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import rom.RomPackageManager;
import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class WatchSystemAppActivityTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start();
        AppSettings.putBoolean(AppSettings.permissionAllowKey, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A preinstalled app that the user removed, as the ROM lists it. */
    private static ApplicationInfo removedApp(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        return app;
    }

    /**
     * From the manager's system-apps row: the removed apps are listed and one is reinstalled through
     * the ROM's package manager; the next resume lists the other, none left shows the empty text, and
     * one removed again is listed again.
     */
    @Test
    public void listsRemovedSystemAppsAndReinstallsOne() throws Exception {
        // The host's part, as the device's ServiceManager hands over its package-manager service: a
        // reinstalled app appears and PACKAGE_ADDED is sent.
        RomPackageManager rom = new RomPackageManager(app -> new Handler(Looper.getMainLooper()).post(() -> {
            // Installed at version 1 so that the package manager then knows the app.
            Screens.install(app.packageName, 1);
            // The package: URI carries the name of the app that was added.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.packageName)));
        }));
        // 1572864 bytes is 1.5 × 1048576 and is shown as "1.50MB"; Music's 3145728 is 3 × 1048576
        // and is shown as "3.00MB".
        rom.addRemoved(removedApp("com.example.notes", "Notes"), 1572864, "/system/app/Notes/Notes.apk");
        rom.addRemoved(removedApp("com.example.music", "Music"), 3145728, "/system/app/Music/Music.apk");
        // Must be set before the screen is built, so that the screen reads the removed apps from
        // this object.
        WatchSystemAppActivity.packageManager = rom;

        WatchManagerActivity manager = Robolectric.buildActivity(WatchManagerActivity.class).setup().get();
        Screens.tap(manager.findViewById(R.id.watch_settings_list), 1);
        Intent opened = shadowOf(manager).getNextStartedActivity();
        // Started with the very intent the manager sent, as the system would start it.
        ActivityController<WatchSystemAppActivity> controller = Robolectric.buildActivity(WatchSystemAppActivity.class, opened).setup();
        WatchSystemAppActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.watch_system_app_list);
        Screens.idle();
        // Each row shows its label and then its size, and the empty text stays hidden.
        assertEquals(List.of("Notes", "1.50MB", "Music", "3.00MB"), Screens.texts(list));
        assertEquals(View.GONE, activity.findViewById(R.id.all_new_version).getVisibility());

        CirProButton button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.install_btn);
        button.performClick();
        // The reinstall runs through the posted task, so the looper is run until the button shows
        // the installed state.
        Screens.waitUntil("the installed look", () -> button.getCurrentStateEnum() == ProgressButtonState.COMPLETE);
        // The completed button offers to open the app.
        assertEquals("Open", button.successState.text);
        assertNotNull(activity.getPackageManager().getPackageInfo("com.example.notes", 0));

        // Resuming lists the apps again; Notes is now installed, so only Music remains.
        controller.pause().resume();
        Screens.idle();
        assertEquals(List.of("Music", "3.00MB"), Screens.texts(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.install_btn).performClick();
        Screens.idle();
        controller.pause().resume();
        TextView empty = activity.findViewById(R.id.all_new_version);
        // With nothing removed, the empty text shows this message and the list is hidden.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_app_remove_all_string), empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // The user removes one again: the next resume lists it.
        rom.addRemoved(removedApp("com.example.music", "Music"), 3145728, "/system/app/Music/Music.apk");
        controller.pause().resume();
        Screens.idle();
        // The list comes back visible in place of the empty text.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Music", "3.00MB"), Screens.texts(list));
    }
}
