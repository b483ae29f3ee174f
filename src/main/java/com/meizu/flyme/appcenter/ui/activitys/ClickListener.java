package com.meizu.flyme.appcenter.ui.activitys;

import android.content.Intent;
import android.view.View;

import app.download.helper.DownloadStates;
import app.watch.update.BaseUpdateActivity;
import app.watch.util.PackageInfoCache;

import app.widget.button.progress.ProgressButton;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;
import com.meizu.flyme.appcenter.model.LocalAppInfo;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;

/**
 * Shared click handler for a BaseUpdateActivity's list. A click on a CirProButton acts on the item
 * stored in the button's tag. If the button is in the COMPLETE state, the app is launched.
 * Otherwise a LocalAppInfo is installed through WatchSystemAppActivity, and any other AppInfo goes
 * to the activity's mobile-data dialog check. A click on any other view asks a WatchUpdateActivity
 * to prepare updating all apps, and does nothing in other activities.
 */
public class ClickListener implements View.OnClickListener {
    public BaseUpdateActivity activity;

    public ClickListener(BaseUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CirProButton) {
            CirProButton button = (CirProButton) view;
            startTask(button.getTag(), button);
        } else {
            updateAllApp();
        }
    }

    private void startApp(AppInfo info) {
        // The launch intent comes from PackageInfoCache using the application context; a package
        // with no launch intent is skipped silently.
        Intent intent = PackageInfoCache.getLaunchIntent(AppCenterApplication.getInstance(), info.getPackagename());
        if (intent != null) {
            // NEW_TASK is required because the start goes through the application context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                AppCenterApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startLocalTask(Object info, CirProButton button) {
        DownloadWrapper w = new DownloadWrapper();
        // A fresh DownloadWrapper is attached and set to INSTALL_START before the hand-off; the
        // cast to WatchSystemAppActivity expects that activity to own this listener.
        LocalAppInfo localAppInfo = (LocalAppInfo) info;
        localAppInfo.setDownloadWrapper(w);
        w.changeState(DownloadStates.InstallState.INSTALL_START);
        ((WatchSystemAppActivity) activity).startInstallMzApp(localAppInfo);
    }

    private void startTask(Object info, CirProButton button) {
        // The tag must cast to AppInfo before any branch runs; COMPLETE is checked first, so a
        // finished item launches even when it is a LocalAppInfo.
        AppInfo appInfo = (AppInfo) info;
        if (button.getCurrentStateEnum() == ProgressButton.ProgressButtonState.COMPLETE) {
            startApp(appInfo);
        } else if (info instanceof LocalAppInfo) {
            startLocalTask(info, button);
        } else if (info instanceof AppInfo) {
            // Hands the app to the activity, which decides whether the mobile-data dialog comes
            // first; 0.0F is passed as its numeric argument.
            activity.shouldShowFirstMobileDataDialog(appInfo, 0.0F);
        }
    }

    private void updateAllApp() {
        if (activity instanceof WatchUpdateActivity) {
            ((WatchUpdateActivity) activity).prepareUpdateAllInfos();
        }
    }
}
