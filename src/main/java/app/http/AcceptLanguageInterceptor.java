/*
 * OkHttp interceptor that gives each request exactly one Accept-Language header, set to the locale
 * from DeviceInfo, and then passes the request on.
 */
package app.http;

import app.device.DeviceInfo;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置 Language Header
 */
public class AcceptLanguageInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        HttpUrl.Builder builder = request.url()
                .newBuilder();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.method(request.method(), request.body());
        requestBuilder.url(builder.build());

        // addHeader appends, so without this removal a request that already had Accept-Language
        // would carry two values.
        requestBuilder.removeHeader("Accept-Language");
        requestBuilder.addHeader("Accept-Language", DeviceInfo.getLocale());

        return chain.proceed(requestBuilder.build());
    }

}
