/*
 * Follows how the application binds ForegroundService during one download. The test first plays
 * the system's part in binding by creating the service and registering its binder for the
 * component. It then opens the main screen and starts the stopwatch download from its button. At
 * each stage it checks serviceBound and the shadow's lists of bound and unbound connections. The
 * Host built before each test supplies the app and the helpers, and it is stopped after the test.
 */
package com.meizu.flyme.appcenter.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import app.download.helper.DownloadStates;
import app.notify.Host;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * Recreated in setUp for each test, so no state carries over from one test to the next.
     */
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
    public void boundDuringDownloadUnboundAfterInstall() throws Exception {
        AppCenterApplication application = (AppCenterApplication) host.app;
        ShadowApplication system = shadowOf(host.app);
        // What the system does on the first bind: it creates the service and hands its binder over.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create();
        system.setComponentNameAndServiceForBindService(new ComponentName(host.app, ForegroundService.class), service.get().onBind(null));
        // Creating the service is expected to put it in the foreground with a notification
        // already.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        WatchMainActivity main = host.openMain().get();
        // Opening the main screen alone does not bind the service.
        assertFalse(application.serviceBound);
        CirProButton button = host.button(main, "com.example.stopwatch");
        // The button's tag is the AppInfo whose download wrapper the wait below polls.
        AppInfo stopwatch = (AppInfo) button.getTag();
        button.performClick();
        host.waitFor(() -> stopwatch.getDownloadWrapper().getCurrentState() == DownloadStates.InstallState.INSTALL_START);
        assertTrue(application.serviceBound);
        assertTrue(system.getBoundServiceConnections().contains(application.serviceConnection));

        host.install("com.example.stopwatch", stopwatch.getVersionCode());
        host.waitFor(() -> host.notification(1) != null);
        assertTrue(application.serviceBound);
        // The service is still bound right after the notification; only after 5000 ms more is the
        // connection released.
        host.later(5000);
        assertFalse(application.serviceBound);
        assertTrue(system.getUnboundServiceConnections().contains(application.serviceConnection));
        service.destroy();
        // Destroying the service takes it out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
