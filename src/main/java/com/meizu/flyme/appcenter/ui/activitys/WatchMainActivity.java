/*
 * Main screen listing the watch's apps. onCreate runs init directly once consent is stored;
 * otherwise it shows a permission dialog whose acceptance runs init. Most overrides check the
 * stored flag and return early without it, because the views and presenter exist only after init.
 * init wires the RecyclerView, WatchManagerAdapter and WatchAppPresenter, and refreshRecycleView
 * copies WatchModel's apps into the adapter. A launching intent can ask to scroll to one package:
 * moveToLocatePosition finds that row, and smoothMoveToPosition scrolls it to the top, taking a
 * second step through the scroll listener when the row lies below the screen.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.device.AppSettings;
import app.device.NetworkUtil;
import app.notify.NotificationHelper;
import app.watch.adapter.WatchManagerAdapter;
import app.watch.update.BaseUpdateActivity;
import app.watch.util.PackageInfoCache;
import app.watch.util.WatchAppPresenter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import watch.common.dialog.PermissionDialog;
import watch.common.dialog.WatchAlertDialog;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.MStorePackageInfo;
import com.meizu.flyme.appcenter.model.WatchModel;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.sdk.watch.WebViewActivity;
import com.meizu.flyme.sdk.watch.widget.LoadingView;
import com.meizu.wearable.mstore.R;

import flyme.support.v7.widget.MzRecyclerView;

public class WatchMainActivity extends BaseUpdateActivity {

    public WatchAppPresenter presenter = null;

    public WatchAlertDialog mAlertDialog = null;
    public ViewGroup mLoadingViewGround = null;
    public LoadingView mLoadingView = null;

    public View mNetWorkErrorViewRoot = null;
    public View mNormalViewRoot = null;
    public Button settingButton = null;

    /**
     * Set when the scroll target lay below the visible rows; the scroll listener finishes the move
     * to mToPosition once scrolling stops.
     */
    public boolean mShouldScroll;
    public int mToPosition;
    public WatchManagerAdapter mWatchAdapater;
    /**
     * True once a locate request has been read from the intent; moveToLocatePosition then does
     * nothing until onStop clears it.
     */
    public boolean isSmoveToPosition=false;
    public String locatePackage=null;

    /**
     * Opens network settings from the error view's button; the activity context means no NEW_TASK
     * flag is needed.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent enableNetWorkIntent = new Intent("com.meizu.settings.NETWORK_SETTINGS");
            startActivity(enableNetWorkIntent);
        }
    };

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0 表示滚动已停止
                if (mShouldScroll && 0 == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(mToPosition);
                }
            }
        });
    }

    private void init() {
        super.initPara();
        setContentView(R.layout.watch_main_layout);
        mNetWorkErrorViewRoot = findViewById(R.id.network_root);
        settingButton = (Button) findViewById(R.id.setting_button);
        mNormalViewRoot = findViewById(R.id.normal_root);
        mLoadingViewGround = (ViewGroup) findViewById(R.id.loading);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        recyclerView = (MzRecyclerView) findViewById(R.id.watch_main_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));// 设置布局管理器
        mWatchAdapater = new WatchManagerAdapter(this);
        // mAdapter, the base class's adapter field, must point at this same adapter, because
        // refreshRecycleView and moveToLocatePosition read items through it.
        mAdapter = mWatchAdapater;
        // An empty adapter shows the loading view in place of the list until refreshRecycleView
        // fills it.
        setMainViewVisibility(mWatchAdapater.getItems().size() <= 0);
        presenter = new WatchAppPresenter(mWatchAdapater, this);

        settingButton.setOnClickListener(listener);
        recyclerView.setAdapter(mWatchAdapater);
        recyclerView.setOnItemClickListener(new WatchItemClick(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.watch_item_space)));
        addScrollListener();
        // Schedules the package cache refresh, and the presenter then loads and starts.
        // refreshRecycleView shows whatever WatchModel already holds.
        PackageInfoCache.getInstance().scheduleRefresh();
        presenter.loadAppList();
        presenter.start();
        refreshRecycleView();
    }

    private void moveToLocatePosition(){
        // Runs 2000 ms later on the base class's static handler, reading the locate extras from
        // the current intent.
        BaseUpdateActivity.handler.postDelayed(() -> {
                if (isSmoveToPosition )return;
                Intent intent=getIntent();
                isSmoveToPosition=intent.getBooleanExtra("locateToPosition",false);
                locatePackage=intent.getStringExtra("locatePackage");
                // Only the first AppInfo row whose package equals locatePackage is scrolled to. If
                // no row matches or the list is empty, nothing moves, yet isSmoveToPosition stays
                // true until onStop.
                if (isSmoveToPosition&&mAdapter.getItems().size()>0){
                    for (int i = 0, k = mAdapter.getItems().size(); i < k; i++) {
                        BaseInfo o = mAdapter.getItems().get(i);
                        if (o instanceof AppInfo && ((AppInfo)o).getPackagename().equals(locatePackage)){
                            smoothMoveToPosition(i);
                            break;
                        }
                    }

                }
        }, 2000L);
    }

    private void setLoadingViewVisibility(boolean visibility) {
        mLoadingViewGround.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showNetWorkErrorDialog(boolean isNetWorkAvailable) {

        // The error view shows only when offline, and the normal view always takes the opposite
        // state.
        int visibility = isNetWorkAvailable ? View.GONE : View.VISIBLE;

        // The views are changed only when the error view's visibility actually differs.
        if (mNetWorkErrorViewRoot.getVisibility() != visibility) {

            mNetWorkErrorViewRoot.setVisibility(visibility);

            mNormalViewRoot.setVisibility(isNetWorkAvailable ? View.VISIBLE : View.GONE);
        }
    }

    private void showPermissions() {
        final String appname = getResources().getString(R.string.app_name);
        PermissionDialog permissionDialog = new PermissionDialog(this, appname);
        permissionDialog.setOnPermissionClickListener(new PermissionDialog.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean isAllow) {
                // The choice is stored before it is acted on. Refusing ends the process through
                // System.exit.
                app.device.AppSettings.putBoolean(app.device.AppSettings.permissionAllowKey,isAllow);
                if (isAllow) {
                    // Accepting runs the same init as a normal start and applies the current
                    // network state. Then it sets the flag that the overrides check.
                    init();
                    showNetWorkErrorDialog(NetworkUtil.isNetworkAvailable(WatchMainActivity.this));
                    app.device.AppSettings.setPermissionAllowed(true);
                } else {
                    System.exit(0);
                }
            }
        });

        permissionDialog.setPermissions(new String[]{
                "android.permission.READ_PRIVILEGED_PHONE_STATE",
                "android.permission.WRITE_MEDIA_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INSTALL_PACKAGES",
                "android.permission.DELETE_PACKAGES",
                "android.permission.READ_PHONE_STATE"
        });
        permissionDialog.addLink(R.string.mz_privacy_policy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(WatchMainActivity.this,
                        getString(R.string.mz_privacy_policy),
                        "file:////android_asset/mz_watch_common_privacy_policy.html");
            }
        });

        permissionDialog.addLink(R.string.mz_user_agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(WatchMainActivity.this,
                        getString(R.string.mz_user_agreement),
                        "file:////android_asset/mz_watch_common_user_agreement.html");
            }
        });
        permissionDialog.showDialog();
    }

    private void smoothMoveToPosition(int toPosition) {
        // Adapter positions of the first and last attached children split the target into three
        // cases.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // Above the visible range, smoothScrollToPosition alone brings the row to the top.
        if (toPosition < firstItem) {
            recyclerView.smoothScrollToPosition(toPosition);
        } else if (toPosition <= lastItem) {
            // Inside the range, the child index is the target's distance from the first visible
            // position. For example, first 3 and target 5 give child 2, and scrolling by that
            // child's top edge lifts it to the top.
            int movePosition = toPosition - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // Below the range, this scroll only brings the row into view at the bottom, so the
            // target is saved for the scroll listener to finish.
            recyclerView.smoothScrollToPosition(toPosition);
            mToPosition = toPosition;
            mShouldScroll = true;
        }
    }

    /**
     * Takes the name of the first AppInfo row with this package and removes it from
     * NotificationHelper; when no row matches, nothing is removed.
     */
    private void updateNotification(String pkg) {
        String appName = null;
        for (BaseInfo o : mWatchAdapater.getItems()) {
            if (!(o instanceof AppInfo)) {
                continue;
            }
            AppInfo appInfo = (AppInfo) o;
            if (TextUtils.equals(appInfo.getPackagename(), pkg)) {
                appName = appInfo.getApp_name();
                break;
            }
        }
        if (appName != null) {
            NotificationHelper.getInstance().removeApp(appName);
        }
    }

    /**
     * Recounts pending updates from zero. For every AppInfo row with a cached entry, a row version
     * code above the cached one adds one: row 12 against cached 10 counts, while equal codes do
     * not.
     */
    private void updateUpdateItemCount() {
        UpdateChecker.getInstance().setUpdateItemSize(0);
        for (BaseInfo o : mWatchAdapater.getItems()) {
            if (!(o instanceof AppInfo)) {
                continue;
            }
            AppInfo appInfo = (AppInfo) o;
            MStorePackageInfo latestInfo = PackageInfoCache.getInstance().getCachedInfo(appInfo.getPackagename());
            if (latestInfo == null)
                continue;
            if (appInfo.getVersionCode() > latestInfo.getVersionCode()) {
                UpdateChecker.getInstance().setUpdateItemSize(UpdateChecker.getInstance().getUpdateItemSize() + 1);
            }
        }
    }

    @Override
    public void dataChangeCallBack(Intent intent, String pkg) {
        if (!app.device.AppSettings.isPermissionAllowed()) return;
        // The second argument is whether the broadcast is ACTION_PACKAGE_ADDED, so every other
        // action passes false.
        mWatchAdapater.updateInstallState(pkg, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // After a removal the list is reloaded 3000 ms later, and only if the package is still
            // not installed then.
            BaseUpdateActivity.handler.postDelayed(() -> {
                if (!PackageInfoCache.isInstalled(pkg)) refreshRecycleView();
            }, 3000);
        }
        super.dataChangeCallBack(intent, pkg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until consent is stored, init is deferred to the permission dialog.
        if (!app.device.AppSettings.isPermissionAllowed()) {
            showPermissions();
        } else {
            init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter exists only after init, so it is released only when consent was given.
        if (!app.device.AppSettings.isPermissionAllowed()) return;
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onNetworkStatusChange(int status) {
        if (!app.device.AppSettings.isPermissionAllowed()) return;
        // A network change reapplies the error view, reloads the app list and dismisses any open
        // alert dialog.
        super.onNetworkStatusChange(status);
        showNetWorkErrorDialog(NetworkUtil.isNetworkAvailable(this));
        presenter.loadAppList();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!app.device.AppSettings.isPermissionAllowed()) return;
        // Each resume reapplies the list-or-loading visibility, may start the locate scroll, and
        // refreshes the error view.
        setMainViewVisibility(mWatchAdapater.getItems().size() <= 0);
        moveToLocatePosition();
        showNetWorkErrorDialog(NetworkUtil.isNetworkAvailable(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The locate state is cleared before the permission check, so the next locate request is
        // read from the intent again.
        isSmoveToPosition=false;
        locatePackage=null;
        if (!app.device.AppSettings.isPermissionAllowed()) return;
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            setLoadingViewVisibility(false);
        }
    }

    /**
     * Items are replaced only when WatchModel's map is non-empty; otherwise the current list
     * stays. It is synchronized on the activity, as is setMainViewVisibility.
     */
    public synchronized void refreshRecycleView() {
        if (WatchModel.getMaps().size() > 0) {
            mWatchAdapater.setItems(WatchModel.getAppInfos());
            mWatchAdapater.notifyDataSetChanged();
            setMainViewVisibility(mAdapter.getItems().size() <= 0);
            moveToLocatePosition();
        }
    }

    public synchronized void setMainViewVisibility(boolean isVisible) {
        setLoadingViewVisibility(isVisible);
        // The list and the loading view are set to opposite visibility.
        recyclerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
}
