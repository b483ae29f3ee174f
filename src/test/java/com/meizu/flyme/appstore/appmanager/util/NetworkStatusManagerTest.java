/*
 * Opens the watch main screen through a test host and checks that losing and regaining the network
 * swaps the offline panel with the normal content. Each test gets a fresh host, which is stopped
 * afterwards. After reconnecting, the test also waits for a new list request to reach the host's
 * server.
 */
package com.meizu.flyme.appstore.appmanager.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.notify.Host;

import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusManagerTest {
    Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void networkChangeTogglesTheOfflinePanel() throws Exception {
        WatchMainActivity main = host.openMain().get();
        View offline = main.findViewById(R.id.network_root);
        View normal = main.findViewById(R.id.normal_root);
        assertEquals(View.GONE, offline.getVisibility());

        host.network(false);
        host.waitFor(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, normal.getVisibility());

        // The request count before reconnecting marks where to start searching, so only requests
        // made after recovery can satisfy the reload check.
        int requests = host.server.requests.size();
        host.network(true);
        host.waitFor(() -> offline.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, normal.getVisibility());
        // The screen reloads its list once the network is back.
        host.waitFor(() -> host.server.requests.subList(requests, host.server.requests.size()).stream()
                .anyMatch(r -> r.path.endsWith("/app/list")));
    }
}
