/*
 * Feeds a RecyclerView with pending watch app updates. updateItems copies the given list and puts
 * a button row in front of it. getItemViewType reads each row's data type, and onCreateViewHolder
 * builds either an app row or the update-all row from it. Binding an app row fills it from the
 * app's server update info and lets ButtonStateManager set its install button, then asks the
 * update-all holder to re-check, through the activity's handler, whether any app still needs a
 * download, enabling or greying that button to match. The activity must be a WatchUpdateActivity,
 * since the holder casts it to reach that handler.
 */
package app.watch.adapter;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.device.ImageLoader;
import app.download.helper.DownloadStates;
import app.download.button.ButtonStateManager;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.WatchManagerButtonInfo;
import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.ui.activitys.ClickListener;
import com.meizu.flyme.appcenter.ui.activitys.WatchUpdateActivity;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.wearable.mstore.R;

import java.util.ArrayList;

public class WatchListAdapter extends BaseUpdateAdapter {
    /**
     * Replaced as a whole by updateItems rather than edited in place, so a list taken from
     * getItems earlier is not changed by a later update.
     */
    private ArrayList<BaseInfo> items = new ArrayList<>();

    private BaseUpdateActivity activity;

    private String tag = "WatchListAdapter";

    /**
     * Lets app-row binds trigger the update-all state check; each newly created button holder
     * replaces the one stored before it.
     */
    private AllUpdateViewHolder allUpdateHolder = null;

    public WatchListAdapter(BaseUpdateActivity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized on the adapter so two updates cannot interleave. The copy leaves the caller's
     * list unchanged when the button row is inserted. No notify call is made here, so the rows on
     * screen change only once the caller notifies the adapter.
     */
    public synchronized void updateItems(ArrayList<BaseInfo> newItems) {
        this.items = new ArrayList<>(newItems);
        // The "update all" button is always the first row.
        WatchManagerButtonInfo watchManagerButtonInfo = new WatchManagerButtonInfo(2);
        watchManagerButtonInfo.setItemType(256);
        items.add(0,watchManagerButtonInfo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder builds holders only for types 1 and 2.
        return this.items.get(position).getDataType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            Log.e(tag, "the holder is null!");
            return;
        }
        // Rows of other types, including the button row, get no per-position binding; the button's
        // state comes from the checker alone.
        if (this.items.get(position).getDataType() == 1) {
            AppViewHolder appHolder = (AppViewHolder) holder;
            appHolder.bind(position);
            // Stays null until onCreateViewHolder has created the button holder.
            if(allUpdateHolder!=null){
                // Each app bind restarts the delayed check, so a burst of binds during a scroll or
                // a refresh ends in a single check.
                allUpdateHolder.refresh(position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A viewType other than 1 or 2 leaves holder null.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(activity).inflate(R.layout.watch_app_update_item, null);
                holder = new AppViewHolder(view);
                break;
            case 2:
                View buListView = LayoutInflater.from(activity).inflate(R.layout.button_layout, null);
                allUpdateHolder = new AllUpdateViewHolder(buListView);
                holder = allUpdateHolder;
                break;
        }
        return holder;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon = null;
        private TextView title = null;
        private TextView appTag = null;
        private TextView size = null;
        private CirProButton installButton = null;
        private ClickListener clickListener;
        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.app_icon);
            this.title = itemView.findViewById(R.id.app_title);
            this.appTag = itemView.findViewById(R.id.app_tag);
            this.size = itemView.findViewById(R.id.app_size);
            this.installButton = itemView.findViewById(R.id.install_btn);
            // Each holder has its own listener; which app a click concerns travels on the button's
            // tag, set in bind.
            clickListener = new ClickListener(activity);
            installButton.setOnClickListener(clickListener);
        }

        public void bind(int position) {

            AppInfo app = (AppInfo) items.get(position);
            // Marks the app with view type 256. BaseUpdateActivity compares view types with 17 to
            // choose install or update wording and the size source, so these apps get the update
            // wording and their server update info's size.
            app.setViewType(256);
            ImageLoader.display(app.getServerUpdateAppInfo().icon,
                    icon,activity.getResources().getDimensionPixelSize(R.dimen.app_icon_corner_radius_xlarge));
            title.setText(app.getServerUpdateAppInfo().name);
            appTag.setText(app.getServerUpdateAppInfo().update_description);
            size.setText(app.getAppSize(app.getServerUpdateAppInfo()));
            // A recycled holder's button is rebound to other apps, so the tag is reset on every
            // bind.
            installButton.setTag(app);

            ButtonStateManager.getInstance().refreshButton(app,installButton);
        }
    }
    public class AllUpdateViewHolder extends RecyclerView.ViewHolder {
        private Button allUpdateButton = null;
        private Runnable updateStateTask = null;
        /**
         * Tags this holder's posted task, so removeCallbacks in scheduleRefresh drops only its own
         * pending check.
         */
        private Object token = new Object();
        private ClickListener clickListener;

        public AllUpdateViewHolder(View buttonView) {
            super(buttonView);
            allUpdateButton = buttonView.findViewById(R.id.allupdate);
            clickListener = new ClickListener(activity);
            allUpdateButton.setOnClickListener(clickListener);
            // Built once, so every scheduleRefresh posts the same Runnable instance, which
            // removeCallbacks needs in order to match it.
            createStateChecker();

        }

        /**
         * colorResource goes to setTextColor as a colour value, such as Color.WHITE, not as a
         * resource id.
         */
        private void setButtonState(boolean enabled,int imageResource, int colorResource) {
            allUpdateButton.setEnabled(enabled);
            allUpdateButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                    imageResource, null));
            allUpdateButton.setTextColor(colorResource);
        }

        /**
         * An app counts as needing a user-started download when it has no download wrapper or its
         * state is paused, task error, fetch failure or not installed. One such app enables the
         * button; none disables it. For two apps, one started and one paused, the pause enables
         * the button.
         */
        private void createStateChecker() {
            updateStateTask = () -> {
                if(items==null){
                    return;
                }
                boolean hasUnprogressItem = false;
                for (BaseInfo appInfo : items) {
                    if (appInfo instanceof AppInfo) {
                        if (((AppInfo) appInfo).getDownloadWrapper() != null) {
                            DownloadStates.DownloadState taskState = ((AppInfo) appInfo).getDownloadWrapper().getCurrentState();
                            if(taskState == DownloadStates.TaskState.TASK_PAUSED||taskState == DownloadStates.TaskState.TASK_ERROR
                                    ||taskState == DownloadStates.FetchState.FAILURE||taskState == DownloadStates.InstallStatus.NOT_INSTALL){
                                hasUnprogressItem= true;
                                break;
                            }

                        } else {
                            hasUnprogressItem= true;
                            break;
                        }
                    }
                }
                // Changes the button only when its enabled state disagrees with the scan, so
                // repeated checks do not redraw it.
                if (hasUnprogressItem  &&!allUpdateButton.isEnabled()) {
                    setButtonState(true,R.drawable.watch_update_button_background,Color.WHITE);
                } else if (!hasUnprogressItem  && allUpdateButton.isEnabled()) {
                    setButtonState(false,R.drawable.watch_update_button_background, activity.getResources().getColor(R.color.button_disable_color, null));                }
            };
        }

        public void refresh(int position) {
            scheduleRefresh();
        }

        // Replaces any pending state check and runs it 300 ms later.
        private void scheduleRefresh() {
            ((WatchUpdateActivity)(activity)).getHandler().removeCallbacks(updateStateTask, token);
            ((WatchUpdateActivity)(activity)).getHandler().postAtTime(updateStateTask, token, SystemClock.uptimeMillis() + 300);
        }
    }

    /**
     * The live list, with the button row at index 0; callers that walk it skip entries that are
     * not AppInfo.
     */
    @Override
    public ArrayList<BaseInfo> getItems() {
        return items;
    }
}
