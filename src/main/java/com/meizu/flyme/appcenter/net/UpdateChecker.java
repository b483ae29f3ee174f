/*
 * Asks the server which installed apps have updates and keeps the latest answer for queries and
 * callbacks. checkAllApps debounces requests on the main looper. The posted runnable pushes an
 * UpdateProperty into a BehaviorSubject whose io-thread pipeline reads the cached package list,
 * keeps installed apps that have a package name, sends them as JSON to the update API and wraps
 * the reply in an UpdateResult. Each result is passed to the registered callbacks and stored in
 * the static mUpdateResult, which isPackageInUpdateList and getUpdateItemSize read. An error ends
 * the pipeline until the next run resubscribes it.
 */
package com.meizu.flyme.appcenter.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.watch.util.PackageInfoCache;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.meizu.flyme.appcenter.model.MStorePackageInfo;
import com.meizu.flyme.appcenter.model.UpdateProperty;
import com.meizu.flyme.appcenter.net.api.CheckUpdateApi;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateChecker {
    public String TAG = "UpdateChecker";

    public static UpdateChecker sInstance;

    @SuppressLint({"RxLeakedSubscription", "CheckResult"})
    public UpdateChecker() {
        registerObservale();
        handler = new Handler(Looper.getMainLooper());
        // If hasObservers() is false, the pipeline is subscribed again before the new UpdateProperty is
        // pushed, so the push is not lost.
        updateRunnable = () ->
        {
            if (!mBehaviorSubject.hasObservers()) {
                // A BehaviorSubject replays its latest value to each new subscriber, so after this
                // resubscribe the previous UpdateProperty is checked as well as the new one.
                registerObservale();
            }
            mBehaviorSubject.onNext(new UpdateProperty());
        };
    }

    public BehaviorSubject<UpdateProperty> mBehaviorSubject = BehaviorSubject.create();

    public CopyOnWriteArrayList<AppUpdateCallBack> callBacks = new CopyOnWriteArrayList<>();

    public Runnable updateRunnable = null;

    /**
     * Debounce window for checkAllApps, in milliseconds.
     */
    public int delay = 1000;
    /**
     * Marks this checker's posts, so removeCallbacks cancels only those.
     */
    public Object token = new Object();
    /**
     * Creates the single instance lazily; the class lock makes concurrent first calls share it.
     */
    public static final synchronized UpdateChecker getInstance() {
        if (null == sInstance) {
            sInstance = new UpdateChecker();
        }
        return sInstance;
    }

    public void checkAllApps() {
        // For example, calls at 0 ms and 600 ms cancel the first post, so one check runs at 1600
        // ms.
        handler.removeCallbacks(updateRunnable, token);
        handler.postAtTime(updateRunnable, token, SystemClock.uptimeMillis() + delay);
    }

    public Handler handler = null;

    private void registerObservale() {
        observeUpdateInfo().subscribe(updateResult ->
        {
            mUpdateResult = updateResult;
        }, throwable -> Log.e(TAG, "error:" + throwable.toString()));
    }

    public static UpdateResult mUpdateResult;

    public static Object lock = new Object();

    public synchronized void setUpdateItemSize(int size) {
    }

    public boolean isPackageInUpdateList(String packageName) {
        synchronized (lock) {
            // Returns false while no check has succeeded or while the result's list is null.
            if (null == getUpdateResult() || null == getUpdateResult().getUpdateInfoList()) {
                return false;
            }
            for (ServerUpdateAppInfo appInfo : getUpdateResult().getUpdateInfoList()) {
                if (TextUtils.equals(appInfo.package_name, packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Observable<UpdateResult> observeUpdateInfo() {
        return mBehaviorSubject
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .toObservable()
                .flatMap(property -> checkUpdateObserver(property, PackageInfoCache.getInstance().getAllCachedInfos()))
                .doOnNext((updateResult) -> notifyListener())
                .doOnError((e) -> Log.e(TAG, "throwable:" + e.toString()));
    }

    public interface AppUpdateCallBack {
        void appUpdate();
    }

    /**
     * Runs on the background scheduler over a snapshot of the callbacks, so a callback registered
     * or unregistered meanwhile (on the main thread, or from inside appUpdate) takes effect from
     * the next result.
     */
    private void notifyListener() {
        for (AppUpdateCallBack callBack : callBacks) {
            callBack.appUpdate();
        }
    }

    public void unRegisterUpdateCallBack(AppUpdateCallBack callback) {
        callBacks.remove(callback);
    }

    public void registerUpdateCallBack(AppUpdateCallBack callBack) {
        // Skips a callback that is already present by equals, so registering it twice still
        // notifies it once per result.
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public UpdateResult getUpdateResult() {
        return mUpdateResult;
    }

    public int getUpdateItemSize() {
        return getUpdateResult() != null && getUpdateResult().getUpdateInfoList() != null
                ? getUpdateResult().getUpdateInfoList().size() : 0;
    }

    public static class UpdateResult {
        public UpdateProperty updateProperty;

        public List<ServerUpdateAppInfo> updateInfoList = new ArrayList<>();

        public UpdateResult(UpdateProperty property, List<ServerUpdateAppInfo> updateSet) {
            // Assigned under the shared lock that isPackageInUpdateList also takes.
            synchronized (lock) {
                this.updateProperty = property;
                this.updateInfoList = updateSet;
            }
        }

        public List<ServerUpdateAppInfo> getUpdateInfoList() {
            return updateInfoList;
        }

    }

    private Observable<UpdateResult> checkUpdateObserver(UpdateProperty property,
                                                List<MStorePackageInfo> appInfos) {
        return Observable.fromCallable(new Callable<JSONArray>() {
            @Override
            public JSONArray call() {
                return organizeAllCheckAppsData(appInfos);
            }
        })
                .flatMap(result -> requestCheckUpdateObserver(property, result.toJSONString()));
    }

    private JSONArray organizeAllCheckAppsData(List<MStorePackageInfo> appInfos) {
        JSONArray jsonArray = new JSONArray();
        for (MStorePackageInfo appInfo : appInfos) {
            // 过滤掉包名为空的应用
            if (TextUtils.isEmpty(appInfo.getPkgName())) {
                continue;
            }
            jsonArray.add(createJsonObject(appInfo));
        }
        // 只保留已安装的应用
        for (int i = jsonArray.size() - 1; i >= 0; i--) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Reads the package_name key that createJsonObject writes, so both must use the same
            // key.
            if (jsonObject == null || !PackageInfoCache.isInstalled(jsonObject.getString("package_name"))) {
                jsonArray.remove(i);
            }
        }
        return jsonArray;
    }

    /**
     * 创建jsonObject对象
     */
    private JSONObject createJsonObject(MStorePackageInfo appInfo) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("package_name", appInfo.getPkgName());

        jsonObject.put("version_code", appInfo.getVersionCode());
        return jsonObject;
    }

    private Observable<UpdateResult> requestCheckUpdateObserver(UpdateProperty property,
                                                       String body) {
        // Each call goes through the cached secure-parameter adapter (key "falsetruetrue") and its
        // cached API proxy, so no client is rebuilt for each check.
        return RetrofitAdapter.asHttpSecureParamRetrofit().getApi(CheckUpdateApi.class).
                getAvailableUpateList(body)
                .subscribeOn(Schedulers.io())
                .flatMap(RetrofitAdapter::flatResult)
                .map(list -> new UpdateResult(property, list));
    }

}
