package com.meizu.flyme.appcenter.ui.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.device.AppSettings;

import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** Without the maker's ROM calls there are no removed system apps: the screen says so. */
    @Test
    public void emptyTextWithoutTheRom() {
        WatchSystemAppActivity activity = Robolectric.buildActivity(WatchSystemAppActivity.class).setup().get();
        TextView empty = activity.findViewById(R.id.all_new_version);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_app_remove_all_string), empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.watch_system_app_list).getVisibility());
    }
}
