/*
 * Sets every static singleton, cache and listener collection named here back to null or empty, so
 * the next use builds it anew, as on a fresh start of the app. It must run before a test touches
 * the app. Objects that still hold the old instances keep them, because only the static references
 * are cleared.
 */
package app;

import app.device.AppSettings;
import app.download.button.ButtonStateManager;
import app.download.helper.DownloadTaskManager;
import app.http.UserAgentInterceptor;
import app.notify.NotificationHelper;
import app.watch.util.PackageInfoCache;
import app.watch.util.VersionComparator;

import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appstore.appmanager.config.XmlConfigs;
import com.meizu.flyme.appstore.appmanager.install.internal.TaskManager;
import com.meizu.flyme.appstore.appmanager.install.internal.dao.SessionDatabase;
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;

import java.util.List;
import java.util.Map;

import lib.ipc.remote.client.RemoteService;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs every test in one JVM and keeps the app's static state between them; a new
 * process of the app has none of it. Each test host starts from here.
 */
public final class NewProcess {
    private NewProcess() {
    }

    public static void start() {
        // Cleared like the rest, so a later test starts with the flag false again.
        AppSettings.permissionAllowed = false;
        WatchModel.sInstance = null;
        WatchModel.maps.clear();
        WatchModel.dataInfos.clear();
        UpdateChecker.sInstance = null;
        UpdateChecker.mUpdateResult = null;
        PackageInfoCache.instance = null;
        VersionComparator.instance = null;
        DownloadTaskManager.instance = null;
        DownloadTaskManager.cachedResults = null;
        ButtonStateManager.instance = null;
        NotificationHelper.instance = null;
        // The builders are emptied in place rather than replaced.
        NotificationHelper.installSuccessNames.setLength(0);
        NotificationHelper.installFailedNames.setLength(0);
        NotificationHelper.downloadErrorNames.setLength(0);
        UserAgentInterceptor.userAgent = null;
        // The old database stays open for writes still queued on io threads.
        TaskManager.Companion.instance = null;
        SessionDatabase.INSTANCE = null;
        XmlConfigs.CONFIGS_INSTANCE = null;
        // These fields are reached by reflection, by name.
        ReflectionHelpers.setStaticField(NetworkStatusManager.class, "mConnectivity", null);
        ReflectionHelpers.setStaticField(NetworkStatusManager.class, "mNetworkType", -1);
        ((List<?>) ReflectionHelpers.getStaticField(NetworkStatusManager.class, "mStatusListeners")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RemoteService.class, "SERVICES")).clear();
    }
}
