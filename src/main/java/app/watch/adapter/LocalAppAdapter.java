/*
 * Shows a list of installed local apps in a RecyclerView. The view type of each row is its item's
 * data type, and only type 1 gets a holder. That holder casts the item to LocalAppInfo and fills
 * its icon, name and size. The install button carries the app as its tag, and ButtonStateManager
 * sets the button's state. Clicks go to a ClickListener built with the activity.
 */
package app.watch.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.button.ButtonStateManager;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.LocalAppInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.ui.activitys.ClickListener;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

import java.util.ArrayList;

public class LocalAppAdapter extends BaseUpdateAdapter {
    public BaseUpdateActivity context;
    /**
     * Rows are bound as LocalAppInfo, so every type 1 item must be one.
     */
    public ArrayList<BaseInfo> items = new ArrayList<>();
    public String tag = "WatchListAdapter";

    public LocalAppAdapter(BaseUpdateActivity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy. It does not notify the RecyclerView, so a
     * refresh must be triggered separately.
     */
    public void setItems(ArrayList<BaseInfo> items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The data type becomes the view type, so it must match a case in onCreateViewHolder.
        return items.get(position).getDataType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        if (holder == null) {
            Log.e(tag, "the holder is null!");

        } else {
            // Only type 1 rows are bound; any other type leaves the holder unchanged.
            int dataType = items.get(postion).getDataType();
            switch (dataType) {
                case 1:  //AppInfo
                    ((LocalAppHolder) holder).bindPosition(postion);
                    break;

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 creates a holder; for every other type, null is returned.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.watch_app_item, null);
                holder = new LocalAppHolder(view);
                break;

        }
        return holder;
    }

    @Override
    public ArrayList<BaseInfo> getItems() {
        return items;
    }

    public class LocalAppHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView title = null;
        public TextView size = null;
        public TextView tag = null;
        public CirProButton installButton = null;


        public LocalAppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            title = (TextView) itemView.findViewById(R.id.app_title);
            size = (TextView) itemView.findViewById(R.id.app_size);
            tag = (TextView) itemView.findViewById(R.id.app_tag);
            // The tag label is hidden for every local app row.
            tag.setVisibility(View.GONE);
            installButton = (CirProButton) itemView.findViewById(R.id.install_btn);
            // Each holder gets its own ClickListener, and the app comes from the button tag set in
            // bindPosition.
            ClickListener listener = new ClickListener(context);
            installButton.setOnClickListener(listener);

        }

        public void bindPosition(int position) {
            LocalAppInfo app = (LocalAppInfo) LocalAppAdapter.this.items.get(position);
            icon.setBackground(app.getApp_icon());
            title.setText(app.getApp_name());
            // getAppSize is called with null, unlike the recommend-item argument used in
            // WatchManagerAdapter.
            size.setText(app.getAppSize(null));
            // The tag must point at the bound app before refreshButton runs and before any click,
            // so the listener acts on the current row.
            installButton.setTag(app);
            ButtonStateManager.getInstance().refreshButton(app, installButton);
        }
    }

}
