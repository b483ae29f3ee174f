/*
 * Helpers that create objects and call methods through reflection, with method lookups served by
 * ReflectCache. createAssetManager builds an AssetManager and adds an APK path to it through the
 * addAssetPath method. invokeMethod looks up a declared method, makes it accessible and calls it.
 * invokeStaticMethod loads a class by name and forwards to invokeMethod with no target object.
 */
package app.store.wear.core.reflect;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static String TAG = "b.f.a.a.k.b";

    /**
     * Uses the no-argument constructor, then calls addAssetPath with apkPath. Every exception is
     * printed and swallowed. The result is null if construction fails. If only addAssetPath fails,
     * the result is a manager that has no path added.
     */
    public static AssetManager createAssetManager(Context context, String apkPath) {
        AssetManager assetManager = null;
        try {
            Class clazz = Class.forName("android.content.res.AssetManager");
            Method addAssetPathMethod = ReflectCache.getInstance().getDeclaredMethodCached(clazz, "addAssetPath", String.class);
            Constructor constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            assetManager = (AssetManager) constructor.newInstance();
            addAssetPathMethod.setAccessible(true);
            addAssetPathMethod.invoke(assetManager, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetManager;
    }

    /**
     * With null or empty params it looks up a no-argument method and ignores paramTypes. Otherwise
     * it uses paramTypes. setAccessible lets private methods be called. A null lookup, which
     * happens when the class cannot be loaded into the cache, is logged and gives null.
     */
    public static Object invokeMethod(Class<?> clsType, Object instance, String methodName, Class<?>[] paramTypes, Object[] params)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        if (params == null || params.length == 0) {
            method = ReflectCache.getInstance().getDeclaredMethodCached(clsType, methodName);
            if (method == null) {
                Log.e(TAG, "the method is null!");
                return null;
            }
            method.setAccessible(true);
            return method.invoke(instance);
        } else {
            method = ReflectCache.getInstance().getDeclaredMethodCached(clsType, methodName, paramTypes);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(instance, params);
            } else {
                Log.e(TAG, "the method is null!");
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String clsName, String methodName, Class<?>[] paramTypes, Object[] params)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null instance works only because the method is static. loadClass stores the class in
        // ReflectCache.
        return invokeMethod(ReflectCache.getInstance().loadClass(clsName), null, methodName, paramTypes, params);
    }
}
