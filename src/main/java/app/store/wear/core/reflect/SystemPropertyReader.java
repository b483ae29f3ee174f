/*
 * Reads an Android system property by calling the static SystemProperties.get(String) through
 * reflection, with the class loaded by the context's class loader and the method found through
 * ReflectCache.
 */
package app.store.wear.core.reflect;

import android.content.Context;

import java.lang.reflect.Method;

public final class SystemPropertyReader {

    public static String getSystemProperty(Context context, String key) {
        String result = "";
        try {
            Class<?> systemPropertyCls = context.getClassLoader().loadClass("android.os.SystemProperties");
            Class[] types = {String.class};
            Method get = ReflectCache.getInstance().getPublicMethodCached(systemPropertyCls, "get", types);
            if (get == null) {
                return "";
            }
            // The receiver argument is ignored for a static method, so passing the Class object
            // works.
            result = (String) get.invoke(systemPropertyCls, key);

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is rethrown. Any other failure leaves result as the empty
            // string.
            throw e;
        } catch (Exception e2) {
            // 读取失败时返回空字符串
        }
        return result;


    }
}
