/*
 * Keeps a static map from package name to AppInfo and builds a list from it on request. It also
 * fetches ranked app lists over HTTPS with RxJava. Responses that carry their apps only inside the
 * blocks JSON get a parsed data list. The static methods that change or read the map are
 * synchronized on the class.
 */
package com.meizu.flyme.appcenter.model;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;

import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.net.RetrofitAdapter;
import com.meizu.flyme.appcenter.net.api.MainApi;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.Value;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchModel {
    public static WatchModel sInstance;
    /**
     * Keyed by package name. setList, setLists and getAppInfos change or read it under the class
     * lock; getMaps hands out the map itself without a lock.
     */
    public static ArrayMap<String, BaseInfo> maps = new ArrayMap<>();
    public static ArrayList<BaseInfo> dataInfos = new ArrayList<>();
    /**
     * Every call clears and refills the same shared list, so a list returned earlier changes when
     * this is called again.
     */
    public static synchronized ArrayList<BaseInfo> getAppInfos() {
        dataInfos.clear();
        Set<Map.Entry<String, BaseInfo>> set = maps.entrySet();
        for (Map.Entry<String, BaseInfo> me : set) {
            dataInfos.add(me.getValue());
        }
        return dataInfos;
    }

    /**
     * Creates the instance on first use, checking again inside the class lock so that two threads
     * racing past the first check still create only one.
     */
    public static WatchModel getInstance() {
        if (sInstance == null) {
            synchronized (WatchModel.class) {
                if (sInstance == null) {
                    sInstance = new WatchModel();
                }
            }
        }
        return sInstance;
    }

    public Observable<Value<List<RecommendAppItem>>> getAppItemListData(String uriPath, int start, int max) {

        // The request runs on the io scheduler. Results are unwrapped through flatResult, and
        // parseCategoryData fills in data before each value reaches subscribers.
        return RetrofitAdapter.asHttpsRetrofit().getApi(MainApi.class).getRankData (uriPath, start, max).flatMap(RetrofitAdapter::flatResult).subscribeOn(Schedulers.io()).doOnNext(result -> {
            parseCategoryData (result);

        });

    }


    public static void parseCategoryData(Value<List<RecommendAppItem>> response) {
        // Parsing runs only when data is empty and blocks holds a "data" array; those items are
        // then parsed into RecommendAppItem objects.
        if (response.data != null)
            return;
        if (response.blocks == null)
            return;

        if (response.blocks.getJSONArray("data") == null) {
            return;
        }
        List<RecommendAppItem> appInfos = JSON.parseArray(response.blocks.getJSONArray("data").toJSONString(), RecommendAppItem.class);
        if (appInfos != null) {

            response.data = appInfos;
        }
    }

    public static ArrayMap<String, ? super BaseInfo> getMaps() {
        return maps;
    }

    public static synchronized void setList(AppInfo info) {
        // The first AppInfo stored for a package name is kept, unlike setLists, which overwrites.
        if (maps.get (info.getPackagename()) == null)
            maps.put(info.getPackagename(), info);
    }


    /**
     * Later entries overwrite earlier ones with the same package name, and elements that are not
     * AppInfo are skipped. It takes the class lock that setList and getAppInfos hold.
     */
    public static synchronized void setLists(ArrayList<? super BaseInfo> appInfos) {

        Iterator i = appInfos.iterator();
        while (i.hasNext()) {
            Object next = i.next();
            if (next instanceof AppInfo) {
                AppInfo info = (AppInfo) next;
                maps.put(info.getPackagename(), info);
            }
        }

    }

}
