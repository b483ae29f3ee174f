/*
 * Builds the shared request parameters as name-value pairs: OS level, OS name, screen size and
 * locale. toString renders the same list as a JSON object, and subclasses extend buildParams.
 */
package app.device;

import android.os.Build;
import android.text.TextUtils;

import app.net.param.NameValuePair;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaseParams {

    public String osName = null;

    public BaseParams(){
        initOsName();
    }


    /**
     * A new list is built on every call, so callers may append to it. The "os" value is the SDK
     * level, for example "30".
     */
    public List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>();

        params.add(new NameValuePair("os",String.valueOf(Build.VERSION.SDK_INT)));

        params.add(new NameValuePair("mzos",osName));

        params.add(new NameValuePair("screen_size","1080x2030"));

        params.add(new NameValuePair("language",DeviceInfo.getLocale()));
        return params;
    }

    public final void initOsName() {
        if (TextUtils.isEmpty(osName)) {
            osName = "4.0";
            try {
                osName = "mzos";
            } catch (Exception e) {
            }
        }
    }

    /**
     * If two parameters share a name, only the last value is kept, because JSONObject.put replaces
     * an earlier key.
     */
    @Override
    public String toString() {
        List<NameValuePair> params = buildParams();
        JSONObject paramValue = new JSONObject();
        for (NameValuePair param : params) {
            paramValue.put(param.getName(), param.getValue());
        }
        return paramValue.toString();
    }

}
