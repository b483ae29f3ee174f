/*
 * Declares the one Retrofit call that asks the store server for an app's download details, wrapped
 * in the ResultModel envelope.
 */
package com.meizu.flyme.appcenter.net.api;

import com.meizu.flyme.appcenter.model.DownloadInfo;
import com.meizu.flyme.appcenter.model.ResultModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * An app's download address.
 */
public interface DownloadApi {
    /**
     * A GET that sends the three values as the id, package_name and version_code query parameters.
     */
    @GET("/watch/public/app/download")
    Observable<ResultModel<DownloadInfo>> getDownloadInfo(@Query("id") int appId, @Query("package_name") String packageName, @Query("version_code") int versionCode);
}
