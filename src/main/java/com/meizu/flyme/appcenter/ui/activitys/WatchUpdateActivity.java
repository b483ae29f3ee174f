/*
 * Shows installed apps with server-side updates and starts their downloads. onCreate builds the
 * list and presenter and draws from UpdateChecker's last result; onResume asks the checker to
 * check again, and appUpdate posts updateView to the handler. getDataList merges server entries
 * into updateInfos, with updateInfosPackageName mirroring its package names so each package is
 * added once. A package is dropped from both lists when its ACTION_PACKAGE_ADDED arrives, and the
 * two update-all methods queue downloads only for entries not already under way.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.watch.util.AppListPresenter;
import app.download.helper.DownloadStates;
import app.download.helper.DownloadTaskManager;
import app.watch.adapter.WatchListAdapter;
import app.watch.update.BaseUpdateActivity;
import app.device.AppSettings;
import app.device.NetworkUtil;

import lib.view.list.layout.ListLayoutManager;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;
import com.meizu.wearable.mstore.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WatchUpdateActivity extends BaseUpdateActivity {

    public TextView allUpdateText = null;
    public WatchListAdapter mWatchUpdateAdapater;
    public AppListPresenter presenter;
    /**
     * Kept across updateView calls, so entries accumulate and leave only through
     * dataChangeCallBack; updateInfosPackageName must stay in step with it for the duplicate
     * checks to hold.
     */
    public ArrayList<BaseInfo> updateInfos = new ArrayList<>();
    public ArrayList<String> updateInfosPackageName = new ArrayList<>();
    public DownloadTaskManager taskManager = null;

    private void init() {
        recyclerView = (MzRecyclerView) findViewById(R.id.watch_update_app_list);
        allUpdateText = (TextView) findViewById(R.id.all_new_version);
        recyclerView.setLayoutManager(new ListLayoutManager(this));
        mWatchUpdateAdapater = new WatchListAdapter(this);
        mAdapter = mWatchUpdateAdapater;
        recyclerView.setAdapter(mAdapter);
        presenter = new AppListPresenter(this, mWatchUpdateAdapater);
        taskManager = DownloadTaskManager.getInstance();
        presenter.start();
    }

    /**
     * True when no download wrapper exists or the state is not installed, paused, errored or
     * failed to fetch. These are the entries an update-all may start; running or finished ones are
     * skipped.
     */
    private boolean isNotStartInfo(AppInfo appInfo) {
        return appInfo.getDownloadWrapper() == null ||
                appInfo.getDownloadWrapper().getCurrentState() == DownloadStates.InstallStatus.NOT_INSTALL ||
                appInfo.getDownloadWrapper().getCurrentState() == DownloadStates.TaskState.TASK_PAUSED ||
                appInfo.getDownloadWrapper().getCurrentState() == DownloadStates.TaskState.TASK_ERROR ||
                appInfo.getDownloadWrapper().getCurrentState() == DownloadStates.FetchState.FAILURE;
    }

    private void updateActivityView(boolean noNewFlag) {
        recyclerView.setVisibility(noNewFlag ? View.GONE : View.VISIBLE);
        allUpdateText.setVisibility(noNewFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * With no result or an empty result, the adapter is left untouched, keeping its old items, and
     * only the visibility flips to show the no-update text.
     */
    private void updateView() {
        boolean noNewFlag = false;
        if (UpdateChecker.getInstance().getUpdateResult() == null ||
                UpdateChecker.getInstance().getUpdateResult().getUpdateInfoList().size() == 0) {
            noNewFlag = true;
        }

        if (noNewFlag == false) {
            mWatchUpdateAdapater.updateItems(getDataList(UpdateChecker.getInstance().getUpdateResult().getUpdateInfoList()));
            mWatchUpdateAdapater.notifyDataSetChanged();
        }
        updateActivityView(noNewFlag);
    }

    @Override
    public void appUpdate() {
        handler.post(() -> updateView());
    }

    @Override
    public void dataChangeCallBack(Intent intent, String packageName) {
        // Acts only on a package-added broadcast for a tracked package: after it is installed, it
        // leaves both lists before the base class handles the event.
        if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED) &&
                this.updateInfosPackageName.contains(packageName)) {
            this.updateInfosPackageName.remove(packageName);
            AppInfo appInfo = null;
            Iterator iterator = this.updateInfos.iterator();
            while (iterator.hasNext()) {
                AppInfo info = (AppInfo) iterator.next();
                if (!TextUtils.equals(info.getPackagename(), packageName)) {
                    continue;
                }
                appInfo = info;
                break;
            }
            this.updateInfos.remove(appInfo);
        }
        super.dataChangeCallBack(intent, packageName);
    }

    /**
     * Skips packages missing from WatchModel's map or not mapped to an AppInfo, and packages
     * already tracked, so an existing entry keeps its earlier ServerUpdateAppInfo. It returns the
     * shared updateInfos list itself, not a copy.
     */
    public ArrayList<BaseInfo> getDataList(List<ServerUpdateAppInfo> updateList) {
        for (ServerUpdateAppInfo updateAppInfo : updateList) {
            Object baseInfo = WatchModel.getMaps().get(updateAppInfo.getAppStructItem().package_name);
            if (baseInfo == null || !(baseInfo instanceof AppInfo)) {
                continue;
            }
            AppInfo appInfo = (AppInfo) baseInfo;
            if (updateInfosPackageName.contains(appInfo.getPackagename())) {
                continue;
            }
            appInfo.setServerUpdateAppInfo(updateAppInfo);
            updateInfos.add(appInfo);
            updateInfosPackageName.add(appInfo.getPackagename());
        }
        return this.updateInfos;
    }

    public Handler getHandler() {
        return handler;
    }

    public ArrayList<BaseInfo> getUpdateInfos() {
        return updateInfos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.watch_update_layout);
        init();
        updateView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a fresh check on every resume; the list itself is redrawn only by updateView, from
        // onCreate or through appUpdate.
        UpdateChecker.getInstance().checkAllApps();
    }

    public void prepareUpdateAllInfos() {
        isAllUpdate = true;
        int totalSize = 0;
        for (int i = 0; i < getUpdateInfos().size(); i++) {
            AppInfo appInfo = (AppInfo) getUpdateInfos().get(i);
            // On Wi-Fi or Bluetooth, each not-started entry goes to
            // shouldShowFirstMobileDataDialog with a total of 0.
            if (NetworkUtil.isWifiNetwork(this) || NetworkUtil.isBluetoothNetworkActive(this)) {
                if (!this.isNotStartInfo(appInfo)) {
                    continue;
                }
            } else {
                // Otherwise the not-started sizes are summed after dividing each by 1048576, so
                // sizes of 5,242,880 and 3,145,728 give 8. Only at the last index is the total
                // used: if the auto-download setting is off, everything starts directly; if it is
                // on, the dialog check gets a null app and the total.
                if (this.isNotStartInfo(appInfo)) {
                    totalSize = (int) ((float) totalSize + appInfo.getServerUpdateAppInfo().size / 1048576L);
                }
                if (i != getUpdateInfos().size() - 1) {
                    continue;
                }
                if (!AppSettings.getBoolean(AppSettings.autoDownloadKey, true)) {
                    startUpdateAllInfos();
                    continue;
                } else {
                    appInfo = null;
                }
            }
            shouldShowFirstMobileDataDialog(appInfo, totalSize);
        }
    }

    @Override
    public void startUpdateAllInfos() {
        for (BaseInfo info : getUpdateInfos()) {
            AppInfo appInfo = (AppInfo) info;
            if (!this.isNotStartInfo(appInfo)) {
                continue;
            }
            DownloadTaskManager.getInstance().prepareDownload(appInfo);
        }
    }


}
