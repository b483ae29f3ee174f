package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import app.download.helper.DownloadStates;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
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
    public void failedDownloadNotificationRetriesTheApp() throws Exception {
        ActivityController<WatchMainActivity> main = host.openMain();
        CirProButton button = host.button(main.get(), "com.example.weather");
        AppInfo weather = (AppInfo) button.getTag();
        host.server.apksFail = true;
        button.performClick();
        host.waitFor(() -> weather.getDownloadWrapper().getCurrentState() == DownloadStates.TaskState.TASK_ERROR);
        host.later(1000);
        Notification failed = host.notification(3);
        assertEquals("Weather " + host.app.getString(R.string.download_failed_string), failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.app.getString(R.string.retry_string), failed.actions[0].title.toString());

        host.server.apksFail = false;
        failed.actions[0].actionIntent.send();
        host.waitFor(() -> true);
        assertNull(host.notification(3));
        Intent reopen = shadowOf(host.app).getNextStartedActivity();
        main.pause().newIntent(reopen).resume();
        host.waitFor(() -> weather.getDownloadWrapper().getCurrentState() == DownloadStates.InstallState.INSTALL_START);
    }
}
