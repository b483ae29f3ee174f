/*
 * Pairs a loaded Class with a map from method keys to Method objects; ReflectCache builds the
 * keys, fills the map and reads it back.
 */
package app.store.wear.core.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 类方法缓存
 */
public class ClassMethodCache {
    /**
     * Each key is the method name followed by the toString() of every parameter type, in order.
     */
    public final HashMap<String, Method> methodCache;
    public final Class<?> clazz;

    public ClassMethodCache(Class<?> clazz, String className) {
        this.methodCache = new HashMap<>();
        this.clazz = clazz;
    }

    public void putMethod(String key, Method method) {
        methodCache.put(key, method);
    }

    public Method getCachedMethod(String key) {
        return this.methodCache.get(key);
    }
}
