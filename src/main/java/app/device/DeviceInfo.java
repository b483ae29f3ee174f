/*
 * Reads device identifiers and environment values from Android APIs, vendor telephony classes
 * reached by reflection, and system properties. Most getters cache their result in a static field
 * and look it up again on later calls while that field is still null, or still empty in the case
 * of the model. getChannel returns the device model and getAndroidId returns the serial number.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import app.store.wear.core.reflect.ReflectUtils;
import app.store.wear.core.reflect.SystemPropertyReader;

import com.meizu.flyme.appcenter.AppCenterApplication;

import java.util.Locale;

/**
 * Class to get device info.
 */
public class DeviceInfo {

    public static String deviceId = null;

    public static String channel = null;

    public static String simOperator = null;

    /**
     * The operator is read only when the SIM is ready. Otherwise the field stays null, "" is
     * returned and the next call tries again.
     */
    public static String getSimOperator(Context context) {
        if (simOperator == null) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                if ((telephonyManager != null)
                        && TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                    simOperator = telephonyManager.getSimOperator();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return simOperator == null ? "" :simOperator;
    }

    /**
     * Joins the lower-case language and the upper-case country, so "en" and "US" give "en-US".
     * With no country the result is "en-", and with neither it is empty.
     */
    public static String getLocale(){
        String result = "";
        if (!TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
            result+=Locale.getDefault().getLanguage().toLowerCase() + "-";
        }

        if (!TextUtils.isEmpty(Locale.getDefault().getCountry().toUpperCase())) {
            result+=Locale.getDefault().getCountry().toUpperCase();
        }

        return result;
    }

    public static String getChannel(Context context) {
        if (channel == null) {
            channel = getDeviceModel(context);
        }

        return channel == null ? "" : channel;
    }

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = loadDeviceId(context);
        }
        return deviceId == null ? "" : deviceId;
    }

    public static String getAndroidId(Context context) {
        return getSerialNumber(context);
    }


    /**
     * Prefers the http.agent system property and falls back to the WebView default agent only if
     * reading the property throws.
     */
    public static String getUserAgent() {
        String systemAgent;
        try {
            systemAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                systemAgent = WebSettings.getDefaultUserAgent(AppCenterApplication.getInstance());
            } catch (Exception ee) {
                ee.printStackTrace();
                systemAgent = "";
            }
        }

        // escape non-printable characters as \\uXXXX
        StringBuilder sb = new StringBuilder();
        final int size = systemAgent.length();
        for (int i = 0; i < size; i++) {
            final char current = systemAgent.charAt(i);
            if ((current > 31) && (current < 127)) {
                sb.append(current);
            } else {
                sb.append(String.format("\\u%04x", (int) current));
            }
        }

        return sb.toString();
    }

    public static String serial;
    public static String model;

    /**
     * 获取设备ID
     */
    @SuppressLint("HardwareIds")
    public synchronized static String loadDeviceId(Context context) {
        // Three sources are tried in order until one gives a non-empty id: a static vendor method
        // with no arguments, a vendor method taking the context and 0, and then
        // TelephonyManager.getDeviceId. Failures of the two reflective calls are ignored. The last
        // call is outside any try, so its exception, such as a SecurityException, reaches the
        // caller.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = (String) ReflectUtils.invokeStaticMethod("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {

            }

            if (TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = (String) ReflectUtils.invokeStaticMethod(
                            "com.meizu.telephony.MzTelephonymanager",
                            "getDeviceId",
                            new Class<?>[]{Context.class, int.class},
                            new Object[]{context, 0});
                } catch (Exception e) {

                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                deviceId=telephonyManager.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * 获取设备型号
     */
    public synchronized static String getDeviceModel(Context context) {
        // Build.MODEL is used unless it is empty or "unknown" in any letter case. In that case the
        // vendor model property is tried, and if that is also empty or unknown, Build.MODEL is
        // kept. An empty result is not cached, so the lookup repeats on the next call.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            if (TextUtils.isEmpty(model) || "unknown".equals(model.toLowerCase())) {
                model = SystemPropertyReader.getSystemProperty(context, "ro.vendor.meizu.product.model");
            }
            if (TextUtils.isEmpty(model) || "unknown".equals(model.toLowerCase())) {
                model = Build.MODEL;
            }
        }
        return model;
    }

    /**
     * 获取设备序列号
     */
    public synchronized static String getSerialNumber(Context context) {
        // Build.getSerial can throw a SecurityException. The exception is logged and serial stays
        // null, so the next call tries again.
        if (serial == null) {
            try {
                serial = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serial;
    }
}
