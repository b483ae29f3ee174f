/*
 * Base screen for the watch update list, joining package, network and update-check events to the
 * download manager and a single confirm dialog. Once the permission check in onCreate passes,
 * initPara registers the activity with the package receiver, UpdateChecker and
 * NetworkStatusManager and creates the main-thread handler; onDestroy unregisters them under the
 * same check. Downloads pass through shouldShowFirstMobileDataDialog, which either hands the app
 * straight to DownloadTaskManager or shows a dialog whose positive button starts it, opens network
 * settings or, when isAllUpdate is set, calls startUpdateAllInfos, which does nothing in this
 * class. mAdapter and recyclerView are not assigned here.
 */
package app.watch.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppSettings;
import app.device.NetworkUtil;
import app.watch.util.PackageInfoCache;
import app.download.helper.DownloadStates;
import app.download.helper.DownloadTaskManager;
import app.notify.NotificationHelper;
import app.download.button.DataChangeListener;

import b.f.d.ReboundHelper;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;
import com.meizu.wearable.mstore.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class BaseUpdateActivity extends AppCompatActivity implements DataChangeListener, NetworkStatusManager.NetworkChangeListener, UpdateChecker.AppUpdateCallBack {
    /**
     * Dereferenced by the package and update callbacks, so it must be set before those events
     * arrive.
     */
    public BaseUpdateAdapter mAdapter;

    private AlertDialog mAlertDialog = null;

    public MzRecyclerView recyclerView;

    /**
     * True from onResume until onStop; showAlertDialog shows nothing outside that span.
     */
    private boolean isActivityRunning = false;

    /**
     * Static, so it holds the handler of the most recently initialised instance of any subclass.
     */
    protected static Handler handler = null;

    /**
     * When true, the next positive click clears it and calls startUpdateAllInfos instead of
     * starting a single download.
     */
    public boolean isAllUpdate = false;

    /**
     * onResume runs on every return to the screen, and this flag limits the rebound setup to one
     * call per instance.
     */
    private boolean isReboundSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission nothing is registered; onDestroy repeats the check so it does not
        // unregister listeners that were never added.
        if (!AppSettings.isPermissionAllowed()) {
            return;
        }
        initPara();
    }

    protected void initPara() {

        AppCenterApplication.getInstance().getPackageReceiver().addListener(this);
        UpdateChecker.getInstance().registerUpdateCallBack(this);
        NetworkStatusManager.getInstance().registerNetworkListener(this);
        // The handler runs on the main looper, so the delayed package check and the appUpdate
        // refresh run on the UI thread, where the adapter is touched.
        handler = new Handler(getMainLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AppSettings.isPermissionAllowed()) {
            return;
        }
        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissDialog();
        AppCenterApplication.getInstance().getPackageReceiver().removeListener(this);
        UpdateChecker.getInstance().unRegisterUpdateCallBack(this);
        NetworkStatusManager.getInstance().unregisterNetworkListener(this);
    }

    @Override
    public void onNetworkStatusChange(int networkType) {
        // networkType is not read; availability is checked directly. When the network is back, an
        // open dialog such as the network error is closed; when it is gone, every queued task is
        // passed to requestDownload again.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(this);
        if (networkAvailable) {
            dismissDialog();
        } else {
            Set<AppInfo> queuedTasks = DownloadTaskManager.getInstance().getQueuedTasks();
            for (AppInfo appInfo : queuedTasks) {
                DownloadTaskManager.getInstance().requestDownload(appInfo);
            }
        }
    }

    @Override
    public void dataChangeCallBack(Intent intent, String pkgName) {
        // Give the package manager time to settle before checking the removal.
        handler.postDelayed(() -> {
            // Only removals are acted on after the delay; other package events get only the
            // immediate redraw below.
            if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                if (mAdapter.getItems() != null) {
                    // A non-null result means the package is still known, as when it is replaced
                    // rather than removed, so nothing is synced.
                    if (PackageInfoCache.getPackageInfo(this, pkgName) == null) {
                        for (int index = 0; index < mAdapter.getItems().size(); index++) {
                            BaseInfo baseInfo = mAdapter.getItems().get(index);
                            if (baseInfo instanceof AppInfo) {
                                AppInfo appInfo = (AppInfo) baseInfo;
                                if (TextUtils.equals(appInfo.getPackagename(), pkgName)) {
                                    // Each list entry with the removed package name is synced; the
                                    // cached results are then reloaded once, after the loop,
                                    // before the second redraw.
                                    DownloadTaskManager.getInstance().syncDatabase(appInfo);
                                }
                            }
                        }
                        DownloadTaskManager.getInstance().loadCachedResults();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, 2000);
        // Runs at once, before the delayed check, so the list reflects the event without waiting
        // two seconds.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityRunning = true;
        // Set on every resume so download dialogs reach the screen now in front.
        DownloadTaskManager.getInstance().setDialogCallback(this);
        setReboudRecycleView();
        // The literal "null" marks an extra already consumed. An extra of A、B retries A and B,
        // then is overwritten so a later onResume does not retry them again.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(NotificationHelper.appKey) != null &&
                !TextUtils.equals((String) getIntent().getExtras().get(NotificationHelper.appKey), "null")) {
            String downloadingApp = (String) getIntent().getExtras().get(NotificationHelper.appKey);
            retryStartApp(downloadingApp);
            getIntent().putExtra(NotificationHelper.appKey, "null");
        }

    }

    /**
     * A notification's retry reaches a screen already on top here (single top); onResume, which
     * follows, reads the app names from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    // App names arrive joined by the ideographic comma.
    private void retryStartApp(String downloadingApp) {
        // Each name is matched by app name against every entry of WatchModel.getAppInfos, each
        // cast to AppInfo; each match is prepared, and a name with no match is skipped.
        List<String> appList = Arrays.asList(downloadingApp.split("、"));
        for (String app : appList) {
            for (BaseInfo appInfo : WatchModel.getAppInfos()) {
                AppInfo appInfo1 = (AppInfo) appInfo;
                if (TextUtils.equals(appInfo1.getApp_name(), app)
                ) {
                    DownloadTaskManager.getInstance().prepareDownload(appInfo1);
                }
            }
        }
    }

    @Override
    public void appUpdate() {
        // Posting puts the refresh on the main looper whichever thread calls appUpdate.
        handler.post(() -> mAdapter.refreshAll());
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
    }

    /**
     * At most one dialog is open: any earlier one is closed before the new one is built.
     */
    public void showAlertDialog(final AppInfo info, String alertMessage, final boolean networkOK, final String buttonText, boolean needCancel, boolean needUnGranted) {
        if (!isActivityRunning) {
            return;
        }
        dismissDialog();
        realShowDialog(info,alertMessage,networkOK,this,buttonText,needCancel,needUnGranted);
    }

    public void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * The positive button checks its cases in order: no network opens network settings; otherwise
     * isAllUpdate starts all updates; otherwise needUnGranted just closes the dialog; otherwise
     * info is prepared for download. From the mobile-data prompt, networkOK is true and
     * needUnGranted false, so a click prepares info unless isAllUpdate is set.
     */
    public void realShowDialog(final AppInfo info, String alertMessage,final boolean networkOK,final Context context, final String buttonText, boolean needCancel, boolean needUnGranted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null,false);
        TextView textView = customView.findViewById(R.id.dialogtextview);
        textView.setText(alertMessage);
        builder.setView(customView);
        builder.setPositiveButton(buttonText,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!networkOK) {
                    Intent intent = new Intent("com.meizu.settings.NETWORK_SETTINGS");
                    context.startActivity(intent);
                } else {
                    if (isAllUpdate) {
                        isAllUpdate = false;
                        startUpdateAllInfos();
                    } else if (needUnGranted) {
                        dismissDialog();
                    } else {
                        DownloadTaskManager.getInstance().prepareDownload(info);
                    }
                }
            }
        });

        if (needCancel) {
            builder.setNegativeButton(R.string.mz_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });
        }
        // Stored so dismissDialog can close it; the positive button's background is set after show
        // because AlertDialog creates its buttons only when shown.
        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(mAlertDialog.BUTTON_POSITIVE ).setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.watch_btn_default,null));
    }

    /**
     * Gives each row a 1-pixel inset on both sides and spacing pixels below, the last row
     * included.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int left = 1;
            int right = 1;
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = spacing;
        }
    }

    public void setReboudRecycleView() {
        if(recyclerView!=null&&!isReboundSet){
            // Applied once per instance; recyclerView must be set before onResume for this to take
            // effect.
            ReboundHelper.setUp(recyclerView, 0);
            isReboundSet = true;
        }
    }

    public void shouldShowFirstMobileDataDialog(AppInfo info, float appSize) {
        boolean needShowDialog = false;
        // On Wi-Fi no prompt is needed and the download is prepared at once.
        if (!NetworkUtil.isWifiNetwork(this)) {
            boolean isDownloading = (info != null && info.getDownloadWrapper() != null) &&
                    (info.getDownloadWrapper().getCurrentState() == DownloadStates.TaskState.TASK_STARTED
                            || info.getDownloadWrapper().getCurrentState() == DownloadStates.TaskState.TASK_WAITING);
            // Mobile data here; with no network at all the else branch shows the network error.
            if (NetworkUtil.isNetworkAvailable(this) && !NetworkUtil.isBluetoothNetworkActive(this)) {
                // The setting defaults to true, so the prompt appears until it is switched off; a
                // task already started or waiting gets no prompt.
                needShowDialog = AppSettings.getBoolean(AppSettings.autoDownloadKey, true);
                if (needShowDialog && !isDownloading) {
                    // View type 17 takes the install wording and the size of the recommend item;
                    // every other view type takes the update wording and the server update info's
                    // size.
                    String content = (info != null && info.getViewType() == 17) ?
                            getString(R.string.mobile_network_install) :
                            getString(R.string.mobile_network_update);
                    // An appSize of 0 takes the size from info when there is one; update all passes
                    // no info, and 0 when each update is under 1 MB, which shows "0.0M". Otherwise
                    // 12.5f gives "12.5M".
                    String totalSize = appSize == 0 && info != null ?
                            info.getAppSize(info.getViewType() == 17 ? info.getRecommendAppItem() : info.getServerUpdateAppInfo())
                            : appSize + "M";
                    String alertMessage = String.format(content, totalSize);
                    showAlertDialog(info, alertMessage, true, getString(R.string.mz_yes), true, false);
                    return;
                }
            } else {
                if (!NetworkUtil.isBluetoothNetworkActive(this)) {
                    String dataUse = getString(R.string.setting_network);
                    // In this branch the network is unavailable, so networkOK is false and the
                    // positive button opens network settings.
                    showAlertDialog(info, getString(R.string.network_error), NetworkUtil.isNetworkAvailable(this), dataUse, true, false);
                    return;
                }
            }
        }
        // Reached on Wi-Fi, over an active Bluetooth network, when the prompt setting is off, or
        // when the app is already downloading.
        DownloadTaskManager.getInstance().prepareDownload(info);
    }

    /**
     * Does nothing in this class; it runs from the dialog's positive button when isAllUpdate is
     * set.
     */
    public void startUpdateAllInfos(){

    }

}
