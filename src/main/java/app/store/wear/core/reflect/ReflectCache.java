/*
 * Caches reflectively loaded classes by name, and their looked-up methods, in one static map from
 * class name to ClassMethodCache. A method lookup first makes sure the class has an entry by
 * loading it by name. It then builds a key from the method name and parameter types and returns
 * the cached Method, or looks one up and stores it. Declared lookups throw NoSuchMethodException
 * as a checked exception. Public lookups rethrow it without declaring it.
 */
package app.store.wear.core.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectCache {
    /**
     * Static, but the constructor assigns a new map to it. InstanceHolder creates the instance
     * that getInstance returns.
     */
    public static HashMap<String, ClassMethodCache> classCache;

    public ReflectCache() {
        classCache = new HashMap<>();
    }

    public static ReflectCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return this.loadClassWithCache(className, true);
    }

    /**
     * When hasCache is true, it returns the cached class or loads it with Class.forName and stores
     * a new ClassMethodCache under className. When false, it loads the class without reading or
     * writing the map. A missing class throws ClassNotFoundException either way.
     */
    public Class<?> loadClassWithCache(String className, Boolean hasCache) throws ClassNotFoundException {
        if (hasCache) {
            ClassMethodCache classMethodCache = classCache.get(className);
            if (classMethodCache != null) {
                return classMethodCache.clazz;
            } else {
                Class<?> clazz = Class.forName(className);
                this.putClassCache(className, new ClassMethodCache(clazz, className));
                return clazz;
            }
        } else {
            return Class.forName(className);
        }
    }

    /**
     * Returns null when the class cannot be loaded by name; the ClassNotFoundException is only
     * printed. A key example is "addAssetPath" with String.class, giving "addAssetPathclass
     * java.lang.String". getDeclaredMethod finds only methods declared on clazz itself, including
     * private ones. A missing method throws and nothing is cached.
     */
    public Method getDeclaredMethodCached(Class<?> clazz, String methodName, Class<?>... types) throws NoSuchMethodException {
        if (classCache.get(clazz.getName()) == null) {
            try {
                this.loadClassWithCache(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassMethodCache classMethodCache = classCache.get(clazz.getName());
        if (classMethodCache == null) {
            return null;
        } else {
            String methodKey = methodName;
            for (Class<?> type : types) {
                methodKey = methodKey + type.toString();
            }
            Method cachedMethod = classMethodCache.getCachedMethod(methodKey);
            if (cachedMethod != null) {
                return cachedMethod;
            }
            Method method = clazz.getDeclaredMethod(methodName, types);
            classMethodCache.putMethod(methodKey, method);
            return method;
        }
    }

    /**
     * Same flow as getDeclaredMethodCached, but getMethod also finds inherited public methods and
     * not private ones.
     */
    public Method getPublicMethodCached(Class<?> clazz, String methodName, Class<?>... types) {
        if (classCache.get(clazz.getName()) == null) {
            try {
                this.loadClassWithCache(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        ClassMethodCache classMethodCache = classCache.get(clazz.getName());
        if (classMethodCache == null) {
            return null;
        } else {
            String methodKey = methodName;
            for (Class<?> type : types) {
                methodKey = methodKey + type.toString();
            }
            Method cachedMethod = classMethodCache.getCachedMethod(methodKey);
            if (cachedMethod != null) {
                return cachedMethod;
            }
            Method method;
            try {
                method = clazz.getMethod(methodName, types);
            } catch (NoSuchMethodException e) {
                // sneakyThrow never returns. The throw keyword is there only so the compiler sees
                // this branch end.
                throw sneakyThrow(e);
            }
            classMethodCache.putMethod(methodKey, method);
            return method;
        }
    }

    public final void putClassCache(String key, ClassMethodCache classMethodCache) {
        classCache.put(key, classMethodCache);
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception propagates without being wrapped or declared.
        throw (T) thrown;
    }

    /**
     * 缓存单例 懒汉模式worker
     */
    public static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM makes that
         * initialization thread-safe.
         */
        public static final ReflectCache instance = new ReflectCache();

        public static ReflectCache getInstance() {
            return instance;
        }
    }

}
