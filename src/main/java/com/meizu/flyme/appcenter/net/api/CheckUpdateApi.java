package com.meizu.flyme.appcenter.net.api;

import com.meizu.flyme.appcenter.model.ResultModel;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The update check.
 */
public interface CheckUpdateApi {
    /**
     * apps is a JSON array of {package_name, version_code} of the installed apps; the answer lists
     * those that have a newer version on the server.
     */
    @FormUrlEncoded
    @POST("/watch/public/app/update")
    Observable<ResultModel<List<ServerUpdateAppInfo>>> getAvailableUpateList(@Field("apps") String apps);
}
