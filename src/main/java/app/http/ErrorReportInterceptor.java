/*
 * Passes each request on unchanged and checks the response afterwards. A 200 response without a
 * JSON Content-Type, or any status above 399, goes to onError with the URL and any Location
 * header. The response is returned whether or not it was reported.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求错误上报
 *
 */
public class ErrorReportInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is captured before proceeding, so the report names the request as this
        // interceptor saw it.
        String url = request.url().toString();
        Response response = chain.proceed(request);
        reportError(response, url);
        return response;
    }

    /**
     * 错误上报
     */
    public final void reportError(Response response, String url) {
        // Examples: 404 or 500 is reported, 200 with text/html is reported, 200 with
        // application/json is not, and a 302 redirect is not, because it is neither 200 nor above
        // 399.
        if ((response.code() == 200 && !isJsonResponse(response)) || response.code() > 399) {
            Map<String, String> map = new HashMap<>();
            map.put("url", url);
            // The redirect URL is added only when a non-empty Location header is present.
            if (response.headers() != null && !TextUtils.isEmpty(response.headers().get("Location"))) {
                map.put("redirectUrl", response.headers().get("Location"));
            }
            onError(response.code(), map);
        }
    }

    /**
     * 响应是否是Json的格式
     */
    public final boolean isJsonResponse(Response response) {
        if (response.headers() == null) {
            return false;
        }
        // The media type must be application/json; a charset parameter after it, as in
        // "application/json; charset=utf-8", still counts as JSON.
        String contentType = response.headers().get("Content-Type");
        // startsWith is case-sensitive, so a header such as "Application/JSON" counts as non-JSON.
        if (contentType == null || !contentType.startsWith("application/json")) {
            return false;
        }
        return true;
    }

    /**
     * 可以在该方法中添加异常上传点
     */
    public final void onError(int code, Map<String, String> errorInfo) {
    }

}
