/*
 * Looks up classes, fields and methods by name through reflection and caches every successful
 * lookup. forName and forClass go through a ClassFinder that keeps one accessor per class name per
 * class loader. Each accessor caches FieldGetter and MethodInvoker wrappers, which make their
 * member accessible once and then read or call it on demand.
 */
package app.ui.touch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Reflect {
    /**
     * Shared by forClass and forName, so their caches last for the life of the process.
     */
    public static ClassFinder defaultFinder = new DefaultClassFinder();

    public static ClassAccessor forClass(Class<?> targetClass) throws ClassNotFoundException {
        return defaultFinder.findByClass(targetClass);
    }

    public static ClassAccessor forName(String className) throws ClassNotFoundException {
        return defaultFinder.findByName(className);
    }

    public static class DefaultClassFinder implements ClassFinder {

        /**
         * Keyed first by class loader, then by class name, so the same name loaded by two loaders
         * gets two accessors.
         */
        public Map<ClassLoader, Map<String, ClassAccessor>> loaderCache;

        public DefaultClassFinder() {
            loaderCache = new HashMap<>();
        }

        @Override
        public ClassAccessor findByName(String className) throws ClassNotFoundException {
            // Uses the loader that loaded this helper class, so names that loader cannot reach
            // fail with ClassNotFoundException.
            ClassLoader defaultLoader = DefaultClassFinder.class.getClassLoader();
            return find(defaultLoader, className);
        }

        @Override
        public ClassAccessor findByClass(Class<?> targetClass) throws ClassNotFoundException {
            return find(targetClass.getClassLoader(), targetClass.getName());
        }

        /**
         * Creates the per-loader map on first use and loads the class only on a cache miss; a
         * failed load stores nothing, so it is retried on the next call.
         */
        public ClassAccessor find(ClassLoader loader, String className) throws ClassNotFoundException {
            ClassAccessor accessor = null;
            Map<String, ClassAccessor> classMap = loaderCache.get(loader);
            if (classMap == null) {
                classMap = new HashMap<>();
                loaderCache.put(loader, classMap);
            }
            accessor = classMap.get(className);
            if (accessor == null) {
                Class<?> bridgingClass = loader.loadClass(className);
                accessor = new ClassAccessorImpl(bridgingClass);
                classMap.put(className, accessor);
            }
            return accessor;
        }
    }

    public static class ClassAccessorImpl implements ClassAccessor {
        public Class<?> clazz;

        public Map<String, MethodInvoker> methodCache = new HashMap<>();
        public Map<String, FieldGetter> fieldCache = new HashMap<>();

        public ClassAccessorImpl(Class<?> clazz) {
            this.clazz = clazz;
        }

        @Override
        public FieldGetter getField(String field) throws NoSuchFieldException {
            FieldGetter getter = fieldCache.get(field);
            if (getter == null) {
                Field fieldInstance = null;
                Class<?> clazz = this.clazz;
                // walk up the hierarchy until the field is found
                while (clazz != null) {
                    try {
                        fieldInstance = clazz.getDeclaredField(field);
                        break;
                    } catch (Exception e) {
                        clazz = clazz.getSuperclass();
                    }
                }
                if (fieldInstance != null) {
                    getter = new ReflectField(fieldInstance);
                    fieldCache.put(field, getter);
                    return getter;
                }
                throw new NoSuchFieldException(field);
            } else {
                return getter;
            }
        }

        @Override
        public MethodInvoker getMethod(String name, Class... parameterTypes) throws NoSuchMethodException {
            // cache key is the method name followed by its parameter type names
            StringBuilder builder = new StringBuilder(name);
            if (parameterTypes != null && parameterTypes.length > 0) {
                for (Class<?> type : parameterTypes) {
                    builder.append(type.getName());
                }
            }
            String sb = builder.toString();
            MethodInvoker invoker = methodCache.get(sb);
            if (invoker == null) {
                Method method = null;
                Class<?> clazz = this.clazz;
                while (clazz != null) {
                    try {
                        // Needs the exact declared parameter types; a subtype or boxed type does
                        // not match, and the search moves on to the superclass.
                        method = clazz.getDeclaredMethod(name, parameterTypes);
                        break;
                    } catch (Exception e) {
                        clazz = clazz.getSuperclass();
                    }
                }
                if (method == null) {
                    throw new NoSuchMethodException(name + " " + Arrays.toString(parameterTypes));
                }
                invoker = new ReflectMethod(method);
                methodCache.put(sb, invoker);
            }
            return invoker;
        }

    }

    public static class ReflectMethod implements MethodInvoker {
        public Method method;

        public ReflectMethod(Method method) {
            this.method = method;
            // Made accessible once here so that private and hidden methods can be called later
            // without further checks.
            this.method.setAccessible(true);
        }

        @Override
        public Object invoke(Object object, Object... args) throws IllegalAccessException, InvocationTargetException {
            // For a static method the object is ignored and may be null, as in DensityUtil;
            // exceptions thrown inside the method arrive wrapped in InvocationTargetException.
            return method.invoke(object, args);
        }

    }

    public static class ReflectField implements FieldGetter {
        public Field field;

        public ReflectField(Field field) {
            this.field = field;
            // Made accessible once so that private fields can be read later.
            this.field.setAccessible(true);
        }

        @Override
        public Object get(Object object) throws IllegalAccessException {
            // For a static field the object argument is ignored.
            return field.get(object);
        }
    }


    public interface MethodInvoker {
        Object invoke(Object object, Object... args) throws IllegalAccessException, InvocationTargetException;
    }

    public interface FieldGetter {
        Object get(Object object) throws IllegalAccessException;
    }

    public interface ClassAccessor {
        FieldGetter getField(String field) throws NoSuchFieldException;

        MethodInvoker getMethod(String name, Class... parameterTypes) throws NoSuchMethodException;
    }

    public interface ClassFinder {
        ClassAccessor findByName(String className) throws ClassNotFoundException;

        ClassAccessor findByClass(Class<?> targetClass) throws ClassNotFoundException;
    }
}
