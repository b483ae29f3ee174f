/*
 * Base for list presenters that turn download, fetch and install callbacks into adapter row
 * refreshes. The constructor registers the presenter with the download task manager and subscribes
 * the wrapper subject to a pipeline that hops to a shared worker thread, then to the main thread,
 * and refreshes matching rows. Every callback goes through onStateChange. After start() has
 * bridged the state-change subject into the wrapper subject, callbacks reach that pipeline; before
 * then they are parked in the per-app cache. onDestroy undoes the registration and both
 * subscriptions.
 */
package com.meizu.flyme.appcenter.model.base;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.download.helper.DownloadStates;
import app.download.helper.DownloadTaskManager;
import app.watch.update.BaseUpdateActivity;
import app.watch.update.BaseUpdateAdapter;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BasePresenter implements DownloadStates.ProgressListener,
        DownloadStates.InstallListener, DownloadStates.FetchListener {
    public String TAG = "BasePresenter";
    public CompositeDisposable mCompositeDisposable;
    public BaseUpdateActivity baseActivity;
    public Disposable mStateChangeDisposable;
    public BaseUpdateAdapter baseAdapter;
    /**
     * Input of the refresh pipeline built in the constructor; items reach it only through the
     * relay that start() subscribes.
     */
    public Subject<AppInfo> mDownloadWrapperSubject;
    public Subject<AppInfo> mAppStateChangeSubject;
    /**
     * Keyed by app id, so a later event for the same app replaces the wrapper stored before it.
     */
    public SparseArray<DownloadWrapper> mCachedDownloadWrapper;
    /**
     * One static single-thread scheduler with thread priority 4, shared by every presenter, so
     * their pipelines take turns on the same worker.
     */
    public static Scheduler mCalSingleScheduler = new SingleScheduler(new RxThreadFactory("cal-diff-single-thr", 4, true));

    public abstract ArrayList<BaseInfo> getDatas();

    public BasePresenter(BaseUpdateAdapter adapter) {
        mCompositeDisposable = new CompositeDisposable();
        baseAdapter = new WeakReference<>(adapter).get();
        DownloadTaskManager.getInstance().registerListener(this);
        mDownloadWrapperSubject = PublishSubject.create();
        mAppStateChangeSubject = PublishSubject.create();
        mCachedDownloadWrapper = new SparseArray<>();
        // Subscribed at construction, so the pipeline is live before start(); it just receives
        // nothing until start() relays events into it.
        subscribeDownloadWrapper(mDownloadWrapperSubject, mCompositeDisposable);
    }

    private Scheduler getCalSingleScheduler() {
        return mCalSingleScheduler;
    }

    /**
     * Events are forwarded only after start() has set mStateChangeDisposable and its isDisposed() check is
     * false. Before that, they only go into mCachedDownloadWrapper.
     */
    private void onStateChange(AppInfo info) {
        if (mStateChangeDisposable != null && !mStateChangeDisposable.isDisposed()) {
            if (mAppStateChangeSubject != null) {
                mAppStateChangeSubject.onNext(info);
            }
            return;
        }
        // 当前没有处于处理状态时，就先缓存起来
        mCachedDownloadWrapper.put(info.getAppId(), info.getDownloadWrapper());
    }

    /**
     * 将outer中的AppInfo先切换到计算线程，再切换到主线程刷新列表，出错时最多重试10次
     */
    private void subscribeDownloadWrapper(Observable<AppInfo> outer,
                                                                 CompositeDisposable compositeDisposable) {
        compositeDisposable.add(outer
                .observeOn(getCalSingleScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .retry((integer, throwable) -> integer <= 10)
                .subscribe(this::updateRecycleView, (throwable) ->
                {
                    Log.e(TAG, "onError:" + throwable);
                })
        );
    }

    private void updateRecycleView(AppInfo appInfo) {
        // Runs on the main thread and scans every adapter item, so two rows with the same package
        // are both refreshed.
        ArrayList<BaseInfo> appInfos = baseAdapter.getItems();
        for (int index = 0; index < appInfos.size(); index++) {
            BaseInfo baseInfo = appInfos.get(index);
            if (baseInfo instanceof AppInfo) {
                AppInfo appItemInfo = (AppInfo) baseInfo;
                if (TextUtils.equals(appItemInfo.getPackagename(), appInfo.getPackagename())) {
                    // Passes the adapter's own item as payload, so the adapter can partially
                    // rebind that one row instead of rebinding it fully.
                    baseAdapter.notifyItemRangeChanged(index, 1, appItemInfo);
                }
            }
        }
    }

    /**
     * Leaves the download task manager's listeners and ends the state-change subscription. A
     * fresh composite replaces the released one so that later subscriptions still have a
     * container.
     */
    public void onDestroy() {
        // Drops every listener entry whose first element is this presenter, which undoes the
        // constructor's registration.
        DownloadTaskManager.getInstance().listeners.removeIf(listener -> listener.first == this);
        if (mStateChangeDisposable != null) {
            // The start() subscription lives outside the composite and is disposed here on its
            // own; after that, onStateChange goes back to caching.
            mStateChangeDisposable.dispose();
        }
        mCompositeDisposable.dispose();
        mCompositeDisposable.clear();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onFetchStateChange(AppInfo info) {
        onStateChange(info);
    }

    @Override
    public void onDownloadProgress(AppInfo info) {
        onStateChange(info);
    }

    @Override
    public void onDownloadStateChanged(AppInfo info) {
        onStateChange(info);
    }

    @Override
    public void onInstallStateChange(AppInfo info) {
        onStateChange(info);
    }

    public void start() {
        // Call after construction for callbacks to reach updateRecycleView; each item on the
        // state-change subject is forwarded unchanged to the wrapper subject.
        mStateChangeDisposable = mAppStateChangeSubject.subscribe(mDownloadWrapperSubject::onNext, (throwable) ->
        {
            Log.e(TAG, "error,throwable:" + throwable);
        });
    }
}
