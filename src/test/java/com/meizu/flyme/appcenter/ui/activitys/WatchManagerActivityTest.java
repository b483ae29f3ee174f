/*
 * Checks the manager screen's three rows and its auto-download switch. Permission is saved as
 * allowed before each test, so no dialog comes up. The first two rows are tapped to see which
 * screens they start. The switch is turned off through the switch itself; a second instance of the
 * screen is then built to show the saved value, and the switch is turned back on through the row's
 * click view.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;

import com.meizu.flyme.appcenter.ui.widget.WatchListViewItemWithSwitch;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
public class WatchManagerActivityTest {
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

    /** The update row, the system-apps row (each opening its screen) and the auto-download switch, saved. */
    @Test
    public void rowsAndSwitchSaved() {
        WatchManagerActivity activity = Robolectric.buildActivity(WatchManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.watch_settings_list);
        // The rows come in this order, each showing only its title.
        assertEquals(List.of(activity.getString(R.string.app_update_string), activity.getString(R.string.systemapp_remove_manage),
                activity.getString(R.string.app_auto_download)), Screens.texts(list));

        Screens.tap(list, 0);
        assertEquals(WatchUpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(list, 1);
        assertEquals(WatchSystemAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        WatchListViewItemWithSwitch item = activity.findViewById(R.id.switch_item);
        // The switch starts checked when nothing is saved yet.
        assertTrue(item.getSwitch().isChecked());
        item.getSwitch().performClick();
        assertFalse(item.getSwitch().isChecked());
        // The default given is true, so reading false proves the switch saved its new value.
        assertFalse(AppSettings.getBoolean(AppSettings.autoDownloadKey, true));

        // A fresh screen reads the saved value rather than any state of the first one.
        WatchManagerActivity again = Robolectric.buildActivity(WatchManagerActivity.class).setup().get();
        WatchListViewItemWithSwitch saved = again.findViewById(R.id.switch_item);
        assertFalse(saved.getSwitch().isChecked());
        // The row's click view toggles the switch as well.
        saved.findViewById(R.id.click_view).performClick();
        assertTrue(saved.getSwitch().isChecked());
        // The default given is false, so reading true proves this toggle was saved.
        assertTrue(AppSettings.getBoolean(AppSettings.autoDownloadKey, false));
    }
}
