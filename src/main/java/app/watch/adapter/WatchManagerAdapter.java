/*
 * Drives the watch's main list: app rows, followed by one manager row that is always last.
 * setItems clears the list, keeps only the AppInfo entries that pass shouldLeaveOut, then appends
 * a WatchManagerItemInfo. updateInstallState changes the download state of the matching apps and
 * asks for a redraw of those rows and of the manager row. Most reads and writes of items,
 * including the holder binds, happen under lock. refreshAll redraws the manager row's red dot and
 * asks the WatchMainActivity to refresh its RecyclerView.
 */
package app.watch.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.ImageLoader;
import app.watch.util.PackageInfoCache;
import app.download.helper.DownloadStates;
import app.download.button.ButtonStateManager;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchManagerItemInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appcenter.ui.activitys.ClickListener;
import com.meizu.flyme.appcenter.ui.activitys.WatchMainActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.flyme.appcenter.ui.widget.WatchManagerRecycleItemLayout;
import com.meizu.wearable.mstore.R;

import java.util.ArrayList;

public class WatchManagerAdapter extends BaseUpdateAdapter {
    public ArrayList<BaseInfo> items = new ArrayList<>();
    public String tag = "WatchListAdapter";
    public BaseUpdateActivity context;
    /**
     * Holds the most recently created manager holder, used by refreshAll. It stays null until a
     * type 3 row has been created.
     */
    public ManagerItemHolder managerHolder = null;
    /**
     * Guards items in setItems, updateInstallState, getItemViewType, getItems and both holders'
     * bindPosition.
     */
    public Object lock = new Object();


    public WatchManagerAdapter(BaseUpdateActivity context) {
        this.context = context;
    }

    /**
     * Keeps only AppInfo entries for which shouldLeaveOut is false; other BaseInfo types are
     * dropped. The lock is reentrant, so setItems can call this while already holding it.
     */
    public final void addItemsFiltered(ArrayList<BaseInfo> items) {
        synchronized (lock) {
            for (BaseInfo info : items) {
                if (info instanceof AppInfo) {
                    if (!shouldLeaveOut((AppInfo) info)) {
                        this.items.add(info);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for an app that has no launch intent, is installed according to
     * PackageInfoCache, and is not in the update list. For example, an installed app with no
     * launcher entry is hidden. If the same app has a pending update, it stays listed, and so does
     * any app that has a launch intent.
     */
    public boolean shouldLeaveOut(AppInfo info) {
        if (context.getPackageManager().getLaunchIntentForPackage(info.getPackagename()) == null
                && PackageInfoCache.getInstance().isInstalled(info.getPackagename()) == true
                && UpdateChecker.getInstance().isPackageInUpdateList(info.getPackagename()) == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks every AppInfo and handles each one whose package matches, so duplicates are all
     * updated. An install sets INSTALL_SUCCESS. Anything else resets the wrapper. The AppInfo is
     * passed as a notify payload.
     */
    public void updateInstallState(String packageName, boolean isInstalled) {
        synchronized (lock) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof AppInfo) {
                    AppInfo info = (AppInfo) items.get(i);
                    if (!TextUtils.equals(info.getPackagename(), packageName)) {
                        continue;
                    }
                    if (info.getDownloadWrapper() != null) {
                        if (isInstalled) {
                            info.getDownloadWrapper().changeState(DownloadStates.InstallState.INSTALL_SUCCESS);
                        } else {
                            info.getDownloadWrapper().resetState();
                        }
                    }
                    notifyItemRangeChanged(i, 1, info);
                }
            }
            // The manager row is the last item. A null payload asks for a full rebind of that row.
            notifyItemRangeChanged(items.size() - 1, 1, null); //刷新末尾的管理项
        }
    }

    public void setItems(ArrayList<BaseInfo> list) {
        synchronized (lock) {
            // A null list keeps the current items unchanged.
            if (list == null) return;
            this.items.clear();
            addItemsFiltered(list);
            // The local name shadows the field, which is why this.items is used for the list. The
            // manager entry is appended after the filtered apps, and the divider logic in
            // AppItemHolder relies on that position.
            WatchManagerItemInfo items = new WatchManagerItemInfo(3);
            items.setItemType(256);
            this.items.add(items);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (lock) {
            // If the item at position is null, the position itself is returned as the view type.
            if (items != null && items.get(position) != null)
                return items.get(position).getDataType();
            else
                return position;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        // A null holder or null item only logs; nothing is bound.
        if (holder == null || items.get(postion) == null) {
            Log.e(tag, "the holder is null!");

        } else {
            int dataType = items.get(postion).getDataType();
            switch (dataType) {
                case 1:  //AppInfo
                    ((AppItemHolder) holder).bindPosition(postion);
                    break;
                // Falls through to default, which only breaks, so there is no extra effect.
                case 3:
                    ((ManagerItemHolder) holder).bindPosition(postion);
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.watch_app_item, null);
                holder = new AppItemHolder(view);
                break;
            case 3:
                View layout = LayoutInflater.from(context).inflate(R.layout.watch_manager_item_layout, null);
                holder = new ManagerItemHolder(layout);
                // Overwritten each time a manager holder is created, so refreshAll reaches only
                // the latest one.
                managerHolder = (ManagerItemHolder) holder;
            // The type 3 case falls through here, which only breaks; any other type returns null.
            default:
                break;
        }
        return holder;
    }

    @Override
    public ArrayList<BaseInfo> getItems() {
        synchronized (lock) {

            // Returns the live list, not a copy, so callers see later changes.
            return items;
        }
    }

    @Override
    public void refreshAll() {
        if (managerHolder != null) {
            managerHolder.refreshItem();
        }
        ((WatchMainActivity) context).refreshRecycleView();
    }

    public class ManagerItemHolder extends RecyclerView.ViewHolder {
        public WatchManagerRecycleItemLayout layout = null;
        /**
         * Set in bindPosition. Until then refreshItem does nothing, because null fails the
         * instanceof check.
         */
        public BaseInfo item = null;
        public View emptyView = null;

        public ManagerItemHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.normal_item);
            emptyView = itemView.findViewById(R.id.nullView);
        }

        public void refreshItem() {
            if (item instanceof WatchManagerItemInfo) {
                WatchManagerItemInfo mItem = (WatchManagerItemInfo) item;
                layout.updateRedDot(mItem);
            }

        }

        public void bindPosition(int position) {
            synchronized (WatchManagerAdapter.this.lock) {
                // The item at this position must be a WatchManagerItemInfo, or the cast throws.
                item = (WatchManagerItemInfo) WatchManagerAdapter.this.items.get(position);
                // The layout params are replaced on every bind, giving a full-width row whose
                // height wraps its content.
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.findViewById(R.id.normal_item).setTag(item);
                refreshItem();
                layout.setTitle(context.getResources().getString(R.string.manager_string));
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    public class AppItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView title = null;
        public TextView tag = null;
        public TextView size = null;
        public CirProButton installButton = null;
        public View divider = null;
        public ClickListener listener;


        public AppItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            title = (TextView) itemView.findViewById(R.id.app_title);
            tag = (TextView) itemView.findViewById(R.id.app_tag);
            size = (TextView) itemView.findViewById(R.id.app_size);
            installButton = (CirProButton) itemView.findViewById(R.id.install_btn);
            divider = itemView.findViewById(R.id.divider_line);
            // Created once per holder, then attached to the install button in bindAppInfo.
            listener = new ClickListener(context);
        }

        /**
         * Fills the row from the AppInfo's recommend item and stores the AppInfo as the button
         * tag. bindPosition compares against that tag to skip a refill.
         */
        public final void bindAppInfo(AppInfo info) {
            info.setViewType(17);
            // The icon is loaded with the extra-large corner radius from resources.
            ImageLoader.display(info.getRecommendAppItem().icon, icon, context.getResources().getDimensionPixelSize(R.dimen.app_icon_corner_radius_xlarge));
            title.setText(info.getRecommendAppItem().name);
            tag.setText(info.getRecommendAppItem().recommend_desc);
            size.setText(info.getAppSize(info.getRecommendAppItem()));
            installButton.setTag(info);
            installButton.setOnClickListener(listener);
        }

        public void bindPosition(int position) {
            synchronized (WatchManagerAdapter.this.lock) {
                AppInfo info = (AppInfo) WatchManagerAdapter.this.items.get(position);
                // The row's text, icon and button tag are refilled only when the row shows another
                // entry. The button state below is refreshed on every bind.
                if (installButton.getTag() != info) {
                    bindAppInfo(info);
                }
                ButtonStateManager.getInstance().refreshButton(info, installButton);
                // getItemCount() - 2 is the last app row, because the manager row sits at getItemCount() - 1. For
                // example, with 4 apps getItemCount() is 5 and the divider hides at position 3. Visibility is
                // written only when it changes.
                if (position == WatchManagerAdapter.this.getItemCount() - 2 && divider.getVisibility() == View.VISIBLE) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (position != WatchManagerAdapter.this.getItemCount() - 2 && divider.getVisibility() == View.INVISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                }
                // The tag label is shown only when recommend_desc has text, so an empty or null
                // description hides the label.
                if (info.getRecommendAppItem().recommend_desc != null && !TextUtils.isEmpty(info.getRecommendAppItem().recommend_desc)) {
                    tag.setVisibility(View.VISIBLE);
                } else {
                    tag.setVisibility(View.GONE);
                }


            }
        }

    }
}
