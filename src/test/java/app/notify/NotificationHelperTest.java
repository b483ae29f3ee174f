/*
 * Drives the app's notifications from a fresh Host per test, whose store server is stopped after
 * each one. The first two tests go end to end: a click on a row's install button leads to a failed
 * or finished download, then to a notification. Each then sends the notification's action
 * PendingIntent and checks that the notification is cancelled and what activity starts. The third
 * test calls NotificationHelper directly with AppInfo objects built by app(). The number passed to
 * showDownloadFailed or showInstallResult is the id the notification is then read back under.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import app.download.helper.DownloadStates;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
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
        // failingApks holds app ids as strings; with the weather id in it the server fails that
        // apk's download, which raises notification 3.
        host.server.failingApks.add(String.valueOf(weather.getAppId()));
        button.performClick();
        // The download runs on io threads, so this polls while waitFor keeps the main looper's
        // clock moving.
        host.waitFor(() -> host.notification(3) != null);
        Notification failed = host.notification(3);
        assertEquals("Weather " + host.app.getString(R.string.download_failed_string), failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.app.getString(R.string.retry_string), failed.actions[0].title.toString());

        // The list is cleared before the retry is sent, so the retried download succeeds.
        host.server.failingApks.clear();
        failed.actions[0].actionIntent.send();
        // A condition that already holds makes waitFor run a single 20 ms looper pass, enough to
        // handle the sent intent.
        host.waitFor(() -> true);
        assertNull(host.notification(3));
        Intent reopen = shadowOf(host.app).getNextStartedActivity();
        // The retry's intent goes to the existing main activity through newIntent, and the
        // download must then start again.
        main.pause().newIntent(reopen).resume();
        host.waitFor(() -> weather.getDownloadWrapper().getCurrentState() == DownloadStates.InstallState.INSTALL_START);
    }

    @Test
    public void installedAppNotificationOpensIt() throws Exception {
        ActivityController<WatchMainActivity> main = host.openMain();
        CirProButton button = host.button(main.get(), "com.example.compass");
        AppInfo compass = (AppInfo) button.getTag();
        button.performClick();
        // The app is installed only once the download has reached INSTALL_START; the install's
        // ACTION_PACKAGE_ADDED then raises notification 1.
        host.waitFor(() -> compass.getDownloadWrapper().getCurrentState() == DownloadStates.InstallState.INSTALL_START);
        // The catalogue's own version code is used, so the installed app matches what was
        // downloaded.
        host.install("com.example.compass", compass.getVersionCode());
        host.waitFor(() -> host.notification(1) != null);
        Notification installed = host.notification(1);
        assertEquals(host.app.getString(R.string.install_success_string), installed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Compass", installed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(host.app.getString(R.string.open), installed.actions[0].title.toString());

        installed.actions[0].actionIntent.send();
        host.waitFor(() -> true);
        assertNull(host.notification(1));
        // Host.install registered pkg + ".Main" as the launcher activity, so Open must start
        // exactly that component.
        assertEquals(new ComponentName("com.example.compass", "com.example.compass.Main"),
                shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    /**
     * The network-settings action, and names gathered per type: the offline failure's names do not
     * join the install names, swiping an install notification away clears its names at once, and an
     * install failure has its own title and names. Each action carries the app of its own notification.
     */
    @Test
    public void offlineFailureOpensNetworkSettingsAndNamesKeepPerType() throws Exception {
        NotificationHelper notifications = NotificationHelper.getInstance();
        // Id 4 with a null third argument gives the offline variant, whose action opens network
        // settings.
        notifications.showDownloadFailed(app("Weather", "com.example.weather"), 4, null);
        host.later(1000);
        Notification offline = host.notification(4);
        assertEquals(NotificationHelper.channelId, offline.getChannelId());
        assertEquals(host.app.getString(R.string.network_error_text_string), offline.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(host.app.getString(R.string.setting_network), offline.actions[0].title.toString());
        offline.actions[0].actionIntent.send();
        host.waitFor(() -> true);
        assertNull(host.notification(4));
        assertEquals("com.meizu.settings.NETWORK_SETTINGS", shadowOf(host.app).getNextStartedActivity().getAction());

        notifications.showInstallResult(app("Compass", "com.example.compass"), 1);
        host.later(1000);
        Notification first = host.notification(1);
        assertEquals("Compass", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the delete intent plays a swipe-away; the next success showing only Stopwatch
        // proves Compass's name was dropped at once.
        first.deleteIntent.send();
        host.waitFor(() -> true);
        notifications.showInstallResult(app("Stopwatch", "com.example.stopwatch"), 1);
        host.later(1000);
        Notification second = host.notification(1);
        assertEquals("Stopwatch", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(host.app.getString(R.string.install_success_string), second.extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent carries the package under packageKey, so Open targets
        // the app of this notification.
        assertEquals("com.example.stopwatch", shadowOf(second.actions[0].actionIntent).getSavedIntent().getStringExtra(NotificationHelper.packageKey));

        notifications.showInstallResult(app("Weather", "com.example.weather"), 2);
        host.later(1000);
        Notification failed = host.notification(2);
        assertEquals(host.app.getString(R.string.install_failed_string), failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Weather", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An install failure has no action at all, so actions is null rather than empty.
        assertNull(failed.actions);

        // A later download failure's retry names its own app.
        notifications.showDownloadFailed(app("Weather", "com.example.weather"), 3, null);
        host.later(1000);
        notifications.showDownloadFailed(app("Compass", "com.example.compass"), 3, null);
        host.later(1000);
        host.notification(3).actions[0].actionIntent.send();
        host.waitFor(() -> true);
        // The retry of the replaced notification 3 carries the later app, Compass, under appKey.
        assertEquals("Compass", shadowOf(host.app).getNextStartedActivity().getStringExtra(NotificationHelper.appKey));
    }

    /**
     * Only name and package are set; the AppInfo has no id or version, which the helper calls here
     * do not need.
     */
    private static AppInfo app(String name, String pkg) {
        RecommendAppItem item = new RecommendAppItem();
        item.name = name;
        item.package_name = pkg;
        AppInfo info = new AppInfo();
        info.setRecommendAppItem(item);
        return info;
    }
}
