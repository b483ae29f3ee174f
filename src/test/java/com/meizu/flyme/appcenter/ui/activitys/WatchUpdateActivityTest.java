package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;

import com.meizu.flyme.appcenter.net.UpdateChecker;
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

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class WatchUpdateActivityTest {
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

    /**
     * An installed app the server has a newer version of: the manager's red dot counts it, the update
     * screen lists it under "update all"; once the new version is installed, none is left.
     */
    @Test
    public void listsAppWithNewerVersion() throws Exception {
        Screens.install("com.example.weather", 1);
        Robolectric.buildActivity(WatchMainActivity.class).setup();
        Screens.waitUntil("the update check", () -> UpdateChecker.getInstance().getUpdateItemSize() == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.path.contains("update")
                && r.params.values().stream().anyMatch(v -> v.contains("\"com.example.weather\""))));

        WatchManagerActivity manager = Robolectric.buildActivity(WatchManagerActivity.class).setup().get();
        TextView redDot = manager.findViewById(R.id.tv_red_dot_1);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        assertEquals("1", redDot.getText().toString());
        Screens.tap(manager.findViewById(R.id.watch_settings_list), 0);
        Intent intent = shadowOf(manager).getNextStartedActivity();

        ActivityController<WatchUpdateActivity> controller = Robolectric.buildActivity(WatchUpdateActivity.class, intent).setup();
        WatchUpdateActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.watch_update_app_list);
        Screens.waitUntil("the update list", () -> list.getChildCount() == 2);
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of(activity.getString(R.string.update_all_string), "Weather", "Version 1.2.0")));
        assertEquals(View.GONE, activity.findViewById(R.id.all_new_version).getVisibility());

        Screens.install("com.example.weather", 3);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        controller.pause().resume();
        View none = activity.findViewById(R.id.all_new_version);
        Screens.waitUntil("no update left", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
