package app.http;

import android.content.Context;

import app.device.NetworkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义缓存拦截器,在无网络的情况下进行缓存
 */

public class OfflineCacheInterceptor implements Interceptor {

    public Context context;

    public OfflineCacheInterceptor(Context context) {
        // Only the application context is kept, so the interceptor does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 未联网的情况下强制使用缓存,否则走网络请求
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
            request = requestBuilder.build();
        }
        Response.Builder responseBuilder = chain.proceed(request).newBuilder();
        // 10 * 60 * 60 = 36000 seconds, which is ten hours. addHeader appends, so any
        // Cache-Control sent by the server stays next to this one.
        responseBuilder.addHeader("Cache-Control", "max-age=" + 10 * 60 * 60);
        // 清除 Pragma 头
        responseBuilder.removeHeader("Pragma");
        return responseBuilder.build();
    }

}
