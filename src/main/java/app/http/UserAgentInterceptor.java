package app.http;

import android.text.TextUtils;

import app.device.DeviceInfo;

import g.a0;
import g.c0;
import g.u;

/**
 * 设置 UA Header
 *
 */
public class UserAgentInterceptor implements u {

    public static String userAgent;

    @Override
    public c0 intercept(a_2 chain) {
        a0 request = chain.e();

        // Fetched once and kept in the static field. An empty result is fetched again on the next
        // request.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = DeviceInfo.getUserAgent();
        }

        a0.a_2 requestBuilder = request.h();
        requestBuilder.h("User-Agent");
        requestBuilder.a("User-Agent", userAgent);
        return chain.d(requestBuilder.b());
    }

}
