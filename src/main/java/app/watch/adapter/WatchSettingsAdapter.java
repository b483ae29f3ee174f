/*
 * Drives a settings list with two kinds of rows. Type 3 rows are manager entries whose red dot
 * comes from a WatchManagerItemInfo. Type 4 rows are switches that read and write the
 * auto-download setting in AppSettings. The constructor copies the given list, and getItems
 * returns that copy. onBindViewHolder sets each row's title from its item. A manager row records
 * its position so refreshAll can redraw the red dot on the latest manager holder.
 */
package app.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.AppSettings;
import app.watch.update.BaseUpdateAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.WatchManagerItemInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.ui.widget.WatchListViewItemWithSwitch;
import com.meizu.flyme.appcenter.ui.widget.WatchManagerRecycleItemLayout;
import com.meizu.flyme.sdk.watch.widget.Switch;
import com.meizu.wearable.mstore.R;

import java.util.ArrayList;

public class WatchSettingsAdapter extends BaseUpdateAdapter {
    public ArrayList<BaseInfo> items = null;
    public Context context;
    public ManagerRowHolder managerHolder = null;

    public WatchSettingsAdapter(ArrayList<BaseInfo> items, Context context) {
        // Copies the list, so later changes to the caller's list do not appear here.
        this.items = new ArrayList<BaseInfo>(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.get(position) != null)
            return items.get(position).getDataType();
        else {
            // A null item falls back to the inherited getItemViewType.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        BaseInfo info = items.get(postion);
        if (holder == null || info == null) {
            return;
        }
        // The title and tag are set here. bindPosition then records the position and redraws the
        // red dot.
        if (getItemViewType(postion) == 3) {
            WatchManagerRecycleItemLayout layout = (WatchManagerRecycleItemLayout) holder.itemView.findViewById(R.id.normal_item);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setTitle(info.getItemName());
            layout.setTag(info);
            ((ManagerRowHolder) holder).bindPosition(postion);
        } else if (getItemViewType(postion) == 4) {
            WatchListViewItemWithSwitch switchItem = (WatchListViewItemWithSwitch) holder.itemView.findViewById(R.id.switch_item);
            switchItem.setTitle(info.getItemName());
            // The checked state comes from the holder's own switch, not from AppSettings, so the
            // row keeps its current on-screen state when rebound.
            switchItem.getSwitch().setChecked(((SwitchItemHolder) holder).isChecked());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 3: {
                View layout = LayoutInflater.from(context).inflate(R.layout.watch_manager_item_layout, null);
                holder = new ManagerRowHolder(layout);
                managerHolder = (ManagerRowHolder) holder;
                break;
            }
            case 4: {
                View view = LayoutInflater.from(context).inflate(R.layout.watch_list_item_with_switch, null);
                // This is the last case, so the missing break has no effect.
                holder = new SwitchItemHolder(view);
            }


        }
        // Any type other than 3 or 4 returns null.
        return holder;
    }

    @Override
    public ArrayList<BaseInfo> getItems() {
        return items;
    }

    @Override
    public void refreshAll() {
        if (managerHolder != null) {
            managerHolder.refresh();
        }
    }


    public class SwitchItemHolder extends RecyclerView.ViewHolder {
        public WatchListViewItemWithSwitch switchItem = null;
        /**
         * Read from AppSettings once in the constructor and not updated afterwards. isChecked
         * reads the switch instead.
         */
        public boolean checked = true;

        public SwitchItemHolder(View view) {
            super(view);
            switchItem = (WatchListViewItemWithSwitch) view;
            // If autoDownloadKey has never been stored, the switch starts on (true).
            checked = AppSettings.getBoolean(AppSettings.autoDownloadKey, true);
            switchItem.getSwitch().setChecked(checked);
            // clickListener is already set here, because Java runs field initializers before the
            // rest of the constructor body, whatever their order in the source.
            switchItem.setOnClickListener(clickListener);
            switchItem.getSwitch().setOnClickListener(clickListener);
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the switch toggles it by itself, while a tap on the row flips it here.
                // Either way, the resulting state is saved.
                if (!(v instanceof Switch)) { //非 Switch 的点击，手动切换开关状态
                    switchItem.getSwitch().setChecked(!switchItem.getSwitch().isChecked());
                }
                AppSettings.putBoolean(AppSettings.autoDownloadKey, switchItem.getSwitch().isChecked());

            }
        };

        public boolean isChecked() {
            return switchItem.getSwitch().isChecked();
        }
    }

    public class ManagerRowHolder extends RecyclerView.ViewHolder {
        public WatchManagerRecycleItemLayout layout = null;
        /**
         * Stays -1 until bindPosition runs, so refresh must not be called before the first bind.
         */
        public int position = -1;

        public ManagerRowHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.normal_item);
        }

        public void refresh() {
            // The item at the recorded position must be a WatchManagerItemInfo, or the cast
            // throws.
            WatchManagerItemInfo item = (WatchManagerItemInfo) WatchSettingsAdapter.this.items.get(position);
            layout.updateRedDot(item);
        }

        public void bindPosition(int position) {
            this.position = position;
            refresh();
        }
    }


}
