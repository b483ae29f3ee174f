package app.http;

import android.text.TextUtils;

import g.a0;
import g.c0;
import g.u;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求错误上报
 *
 */
public class ErrorReportInterceptor implements u {

    @Override
    public c0 intercept(a_2 chain) {
        a0 request = chain.e();
        String url = request.j().toString();
        // Reporting runs after the call returns. The response is passed on unchanged.
        c0 response = chain.d(request);
        reportError(response, url);
        return response;
    }

    /**
     * 错误上报
     */
    public final void reportError(c0 response, String url) {
        // Reports a code of 200 that is not JSON, or any code above 399.
        if ((response.j() == 200 && !isJsonResponse(response)) || response.j() > 399) {
            Map<String, String> map = new HashMap<>();
            map.put("url", url);
            // redirectUrl is added only when a non-empty Location value exists.
            if (response.I() != null && !TextUtils.isEmpty(response.I().c("Location"))) {
                map.put("redirectUrl", response.I().c("Location"));
            }
            onError(response.j(), map);
        }
    }

    /**
     * 响应是否是Json的格式
     */
    public final boolean isJsonResponse(c0 response) {
        if (response.I() == null) {
            return false;
        }
        // This is an exact string match. A value carrying a charset parameter, such as
        // "application/json; charset=utf-8", counts as not JSON.
        if (!TextUtils.equals(response.I().c("Content-Type"), "application/json")) {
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
