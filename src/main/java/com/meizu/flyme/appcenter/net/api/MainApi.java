package com.meizu.flyme.appcenter.net.api;

import com.meizu.flyme.appcenter.model.ResultModel;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.Value;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Store lists.
 */
public interface MainApi {
    /**
     * One page of the list at uriPath: at most max apps, starting at position start.
     */
    @GET
    Observable<ResultModel<Value<List<RecommendAppItem>>>> getRankData(@Url String uriPath, @Query("start") int start, @Query("max") int max);
}
