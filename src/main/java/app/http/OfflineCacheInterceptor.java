package app.http;

import android.content.Context;

import app.device.NetworkUtil;

import g.a0;
import g.c0;
import g.u;

/**
 * 自定义缓存拦截器,在无网络的情况下进行缓存
 */

public class OfflineCacheInterceptor implements u {

    public Context context;

    public OfflineCacheInterceptor(Context context) {
        // Keeps the application context so that an Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    @Override
    public c0 intercept(a_2 chain) {
        a0 request = chain.e();
        // 未联网的情况下强制使用缓存,否则走网络请求
        if (!NetworkUtil.isNetworkAvailable2(context)) {
            a0.a_2 requestBuilder = request.h();
            requestBuilder.c(g.d_2.n);
            request = requestBuilder.b();
        }
        c0.a_2 responseBuilder = chain.d(request).V();
        // 10 * 60 * 60 = 36000 seconds (ten hours). It is applied to every response, online or
        // offline.
        responseBuilder.a("Cache-Control", "max-age=" + 10 * 60 * 60);
        // 清除 Pragma 头
        responseBuilder.p("Pragma");
        return responseBuilder.c();
    }

}
