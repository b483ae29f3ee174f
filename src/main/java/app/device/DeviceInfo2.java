package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.store.wear.core.reflect.ReflectUtils;
import app.store.wear.core.reflect.SystemPropertyReader;

public class DeviceInfo2 {

    public static String serial;
    public static String deviceId;
    public static String model;

    /**
     * 获取设备ID
     */
    @SuppressLint("HardwareIds")
    public synchronized static String getDeviceId2(Context context) {
        // The ID is cached in a static field; only a null or empty result makes later calls repeat
        // the lookups.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                // Sources are tried in order: two vendor classes by reflection, then
                // TelephonyManager. Reflection failures are swallowed so the next source is tried.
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
                // Unlike the reflective calls, exceptions thrown here reach the caller.
                deviceId=telephonyManager.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * 获取设备型号
     */
    public synchronized static String getDeviceModel(Context context) {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            // Falls back to the vendor property when the model is empty or "unknown" in any letter
            // case.
            if (TextUtils.isEmpty(model) || "unknown".equals(model.toLowerCase())) {
                model = SystemPropertyReader.getSystemProperty(context, "ro.vendor.meizu.product.model");
            }
            // If the property is also unusable, Build.MODEL is restored, so an empty or "unknown"
            // model can still be returned.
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
        // Checks for null rather than empty. A failed lookup leaves null and is retried on the
        // next call.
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
