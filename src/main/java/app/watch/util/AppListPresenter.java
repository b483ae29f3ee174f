/*
 * Presenter whose data is the list adapter's own items: it keeps the adapter, cast to
 * WatchListAdapter, and the activity it was given, then reads items straight from the adapter.
 */
package app.watch.util;

import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.model.base.BasePresenter;

import app.watch.adapter.WatchListAdapter;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import java.util.ArrayList;

public class AppListPresenter extends BasePresenter {

    public WatchListAdapter view;

    public AppListPresenter(BaseUpdateActivity baseUpdateActivity, BaseUpdateAdapter baseUpdateAdapter) {
        super(baseUpdateAdapter);
        // An adapter of any other type throws ClassCastException here.
        this.view = (WatchListAdapter) baseUpdateAdapter;
        this.baseActivity = baseUpdateActivity;
    }

    public ArrayList<BaseInfo> getDatas() {
        return this.view.getItems();
    }
}
