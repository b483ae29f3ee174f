/*
 * Collects device identity and app version once, at construction, and appends them to BaseParams'
 * list in buildParams. The imei and serial are packed into JSON and encrypted by JniUtil into the
 * _t2 parameter. getInstance keeps one shared instance in a static field. The getters refill an
 * empty field from DeviceInfo when used, so a value missing at construction can still appear
 * later.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.net.param.NameValuePair;
import app.watch.util.PackageInfoCache;

import com.alibaba.fastjson.JSONObject;
import com.meizu.jni.JniUtil;

import java.util.List;
import java.util.Locale;

public class DeviceParams extends BaseParams {

    public String deviceId;
    //设备SN号
    public String deviceNo = null;
    public String deviceModel;
    public String version;
    public String versionCode;
    public boolean customIcon = false;
    public String operator;

    public Context appContext;

    public static DeviceParams instance;

    public static DeviceParams getInstance(Context context){
        if(instance == null){
            instance = new DeviceParams(context);
        }

        return instance;
    }

    /**
     * Only the application context is kept, so the shared instance does not hold on to an
     * Activity. deviceId takes the serial number through getAndroidId, and deviceNo takes the
     * DeviceInfo device id.
     */
    public DeviceParams(Context context) {
        appContext = context.getApplicationContext();

        deviceId = DeviceInfo.getAndroidId(context);
        deviceNo = DeviceInfo.getDeviceId(context);
        deviceModel = DeviceInfo.getChannel(context);
        version = PackageInfoCache.getBuildVersionName(context);
        versionCode = String.valueOf(PackageInfoCache.getBuildVersionCode(context));

        customIcon = false;

        operator = DeviceInfo.getSimOperator(context);
    }

    @Override
    public List<NameValuePair> buildParams() {
        // Starts from the four base parameters and appends the device fields after them.
        List<NameValuePair> params = super.buildParams();

        JSONObject paramValue = new JSONObject(3);
        paramValue.put("imei", getDeviceNo());
        paramValue.put("sn", getDeviceId());

        // _t2 is added only when encryption returns a non-empty string. If an exception occurs it
        // is logged and the parameter is left out, while the rest of the list is still built.
        try {
            String snJson = paramValue.toJSONString();
            String t2 = JniUtil.getInstance().getEncrypt(snJson);
            if (!TextUtils.isEmpty(t2)) {
                params.add(new NameValuePair("_t2", t2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // device_no reads DeviceInfo directly rather than going through getDeviceNo.
        params.add(new NameValuePair("device_no",DeviceInfo.getDeviceId(appContext)));

        params.add(new NameValuePair("device_model",getDeviceModel()));

        String deviceName = "1testttt";
        params.add(new NameValuePair("device_name",deviceName));

        params.add(new NameValuePair("v",version));

        params.add(new NameValuePair("vc",versionCode));

        params.add(new NameValuePair("net", NetworkUtil.getNetworkTypeName(appContext)));

        String firmware_vesion = "firmware";

        params.add(new NameValuePair("firmware",firmware_vesion));

        final String mac = "1111111";

        params.add(new NameValuePair("mac",mac));

        // This value is the country code only, for example "US", unlike the base "language" value
        // "en-US".
        String locale = Locale.getDefault().getCountry();
        params.add(new NameValuePair("locale",locale));

        params.add(new NameValuePair("mpv",getMpv()));

        // Sent as "1" or "0". The constructor sets customIcon to false.
        params.add(new NameValuePair("custom_icon",customIcon?"1":"0"));

        String user_id = "";

        if(!TextUtils.isEmpty(user_id)){
            params.add(new NameValuePair("uxip_session_id",""));
        }

        params.add(new NameValuePair("operator",getOperator()));

        return params;
    }

    /**
     * Refilled from DeviceInfo.getChannel, which is the device model, when empty.
     */
    public String getDeviceModel() {
        if(TextUtils.isEmpty(deviceModel)){
            deviceModel = DeviceInfo.getChannel(appContext) ;
        }
        return deviceModel;
    }

    /**
     * 获取设备SN号
     */
    public String getDeviceNo(){
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = DeviceInfo.getDeviceId(appContext) ;
        }

        return deviceNo;
    }

    public String getMpv(){
        return "appsv8";
    }

    public String getOperator(){
        if(TextUtils.isEmpty(operator)){
            operator = DeviceInfo.getSimOperator(appContext);
        }
        return operator;
    }

    public String getDeviceId() {
        if(TextUtils.isEmpty(deviceId)){
            deviceId = DeviceInfo.getAndroidId(appContext);
        }
        return deviceId;
    }

}
