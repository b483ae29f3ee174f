/*
 * Opens the main screen through a Host, then installs and uninstalls the weather package through
 * the package manager and its broadcasts. It checks that the weather row's button goes Install,
 * Open, Install, that PackageInfoCache follows each change, and that the install leads to a
 * request to the update endpoint.
 */
package app.store.wear.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.notify.Host;
import app.watch.util.PackageInfoCache;

import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
    static final String WEATHER = "com.example.weather";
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
    public void installAndRemovalChangeTheRowButton() throws Exception {
        WatchMainActivity main = host.openMain().get();
        String install = host.app.getString(R.string.install);
        String open = host.app.getString(R.string.open);
        assertEquals(install, label(main));
        // Only requests made after this point are searched for the update call.
        int requests = host.server.requests.size();

        host.install(WEATHER, 3);
        host.waitFor(() -> open.equals(label(main)));
        assertTrue(PackageInfoCache.isInstalled(WEATHER));
        // The update check sends the installed versions.
        host.waitFor(() -> host.server.requests.subList(requests, host.server.requests.size()).stream()
                .anyMatch(r -> r.path.contains("update")));

        host.uninstall(WEATHER);
        host.waitFor(() -> install.equals(label(main)));
        assertFalse(PackageInfoCache.isInstalled(WEATHER));
    }

    /** What the weather row's button shows: Install while idle, Open once installed. */
    private String label(WatchMainActivity main) {
        CirProButton button = host.button(main, WEATHER);
        // Other states return their enum name, so a failed wait or assertion shows which state the
        // button was in.
        switch (button.getCurrentStateEnum()) {
            case IDLE:
                return button.labelState.text;
            case COMPLETE:
                return button.successState.text;
            default:
                return button.getCurrentStateEnum().name();
        }
    }
}
