/*
 * Gives each request a single User-Agent header, replacing any existing value with a string
 * fetched once from DeviceInfo and shared by all instances.
 */
package app.http;

import android.text.TextUtils;

import app.device.DeviceInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置 UA Header
 *
 */
public class UserAgentInterceptor implements Interceptor {

    /**
     * Static, so the value is shared across instances and kept once it has been fetched.
     */
    public static String userAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // A null or empty value triggers a fetch, so if DeviceInfo returns an empty string it is
        // asked again on every request.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = DeviceInfo.getUserAgent();
        }

        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", userAgent);
        return chain.proceed(requestBuilder.build());
    }

}
