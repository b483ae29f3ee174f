/*
 * Settings-style screen that builds a fixed list of three WatchManagerItemInfo rows and shows it
 * through WatchSettingsAdapter, with taps routed by WatchItemClick. The first two rows carry item
 * types 16 and 1, which WatchItemClick maps to the update screen and the system-app screen. The
 * third row is not given an item type here, so it keeps whatever its constructor sets. The
 * activity also registers itself for network status changes and treats the action bar's up arrow
 * as back.
 */
package com.meizu.flyme.appcenter.ui.activitys;

import android.os.Bundle;
import android.view.MenuItem;

import app.watch.adapter.WatchSettingsAdapter;
import app.watch.update.BaseUpdateActivity;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meizu.flyme.appcenter.model.WatchManagerItemInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appstore.appmanager.util.NetworkStatusManager;
import com.meizu.wearable.mstore.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;

public class WatchManagerActivity extends BaseUpdateActivity {

    public ArrayList<BaseInfo> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_manager_layout);
        // Registers this activity with NetworkStatusManager before any views are set up.
        NetworkStatusManager.getInstance().registerNetworkListener(this);
        initViews();
    }

    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clearing first keeps the list at exactly three rows if initViews runs again on the same
        // instance.
        mData.clear();
        WatchManagerItemInfo itemInfo1 = new WatchManagerItemInfo(3);
        itemInfo1.setItemType(16);
        itemInfo1.setItemName(getResources().getString(R.string.app_update_string));
        mData.add(itemInfo1);

        WatchManagerItemInfo itemInfo2 = new WatchManagerItemInfo(3);
        itemInfo2.setItemType(1);
        itemInfo2.setItemName(getResources().getString(R.string.systemapp_remove_manage));
        mData.add(itemInfo2);

        WatchManagerItemInfo itemInfo3 = new WatchManagerItemInfo(4);
        itemInfo3.setItemName(getResources().getString(R.string.app_auto_download));
        mData.add(itemInfo3);

        recyclerView =  (MzRecyclerView) findViewById(R.id.watch_settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));// 设置布局管理器

        mAdapter = new WatchSettingsAdapter(mData, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemClickListener(new WatchItemClick(this));// 设置 Item的点击事件
        recyclerView.addItemDecoration(new BaseUpdateActivity.SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.watch_item_space)));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every row is rebound on each resume.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in initViews, and it is handled the same as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
