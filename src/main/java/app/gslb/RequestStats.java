/*
 * Collects one server request's outcome as string fields (host, response code, error, duration)
 * through chained setters; submit hands them to the EventReporter as a server_request event.
 */
package app.gslb;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestStats {
    public EventReporter reporter;
    public Map<String, String> params = new HashMap<>();
    public RequestStats(EventReporter reporter) {
        this.reporter = reporter;
    }

    public RequestStats setResponseCode(int code) {
        params.put("response_code", String.valueOf(code));
        return this;
    }

    public RequestStats setErrorMessage(String error) {
        // Null or empty messages are ignored, leaving any earlier error_msg in place.
        if (!TextUtils.isEmpty(error)) {
            params.put("error_msg", error);
        }
        return this;
    }

    public RequestStats setConvertHost(String host) {
        params.put("convert_host", host);
        return this;
    }

    /**
     * Does nothing without a reporter; the reporter receives this object's own map.
     */
    public void submit() {
        if (reporter != null) {
            reporter.report("server_request", params);
        }
    }

    public RequestStats setRequestTime(long time) {
        params.put("request_time", String.valueOf(time));
        return this;
    }
}
