package com.meizu.flyme.appcenter.net;

import android.content.Context;

import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.DownloadInfo;
import com.meizu.flyme.appcenter.model.DownloadWrapper;
import com.meizu.flyme.appcenter.net.api.DownloadApi;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Gets an app's download address and sizes from the store server.
 */
public class UrlFetcher {
    public Context context;

    public UrlFetcher(Context context) {
        this.context = context;
    }

    /**
     * Emits the app's DownloadInfo and stores it on the app's DownloadWrapper, if it has one. A
     * server error code ends in ApiException.
     */
    public Observable<DownloadInfo> fetch(AppInfo appInfo) {
        return RetrofitAdapter.asHttpsRetrofit().getApi(DownloadApi.class)
                .getDownloadInfo(appInfo.getAppId(), appInfo.getPackagename(), appInfo.getVersionCode())
                .subscribeOn(Schedulers.io())
                .flatMap(RetrofitAdapter::flatResult)
                .doOnNext(downloadInfo -> {
                    DownloadWrapper wrapper = appInfo.getDownloadWrapper();
                    if (wrapper != null) {
                        wrapper.setDownloadInfo(downloadInfo);
                    }
                });
    }
}
