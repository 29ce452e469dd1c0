/*
 * Calls a named method on the class that a ReflectInvoker resolves. Each Method found is cached in
 * a static map, keyed by class name, method name and parameter type names. When the stored
 * parameter types match the argument count, an exact public lookup is used. Otherwise the types
 * come from the arguments' runtime classes, and a looser search compares them by assignability
 * after boxing primitives. Errors are logged and returned as an InvokeResult that is not marked
 * successful.
 */
package com.meizu.cloud.pushsdk.log.reflect;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class MethodInvoker {

    /**
     * Shared by all instances, and entries are never removed.
     */
    private static final HashMap<String, Method> methodCache;
    /**
     * Not final, because invoke() replaces it with the arguments' runtime classes when the counts
     * differ.
     */
    private Class<?>[] paramTypes;
    private final String methodName;
    private final ReflectInvoker target;

    static {
        methodCache = new HashMap<>();
    }

    MethodInvoker(ReflectInvoker target, String methodName, Class<?>... clazzArr) {
        this.target = target;
        this.methodName = methodName;
        this.paramTypes = clazzArr;
    }


    /**
     * Maps a primitive class to its wrapper, e.g. int to Integer, so that isAssignableFrom can
     * compare a declared int parameter with an Integer argument; other classes and null pass
     * through unchanged.
     */
    private Class<?> toBoxed(Class<?> clazz) {
        if (clazz != null && clazz.isPrimitive()) {
            if (Boolean.TYPE == clazz) {
                return Boolean.class;
            }
            if (Integer.TYPE == clazz) {
                return Integer.class;
            }
            if (Long.TYPE == clazz) {
                return Long.class;
            }
            if (Short.TYPE == clazz) {
                return Short.class;
            }
            if (Byte.TYPE == clazz) {
                return Byte.class;
            }
            if (Double.TYPE == clazz) {
                return Double.class;
            }
            if (Float.TYPE == clazz) {
                return Float.class;
            }
            if (Character.TYPE == clazz) {
                return Character.class;
            }
            if (Void.TYPE == clazz) {
                return Void.class;
            }
        }
        return clazz;
    }

    /**
     * Public methods, inherited ones included, are searched first, then methods the class itself
     * declares at any access level. The first match on name and parameters wins, so among
     * overloads the order the reflection API returns decides.
     */
    private Method findMethod() throws NoSuchMethodException, ClassNotFoundException {
        Class<?> clazz = target.getTargetClass();
        for (Method method : clazz.getMethods()) {
            if (matches(method, methodName, paramTypes)) {
                return method;
            }
        }
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (matches(method, methodName, paramTypes)) {
                return method;
            }
        }
        throw new NoSuchMethodException(XorStringCodec._se_v1("").intern() + methodName + XorStringCodec._se_v1("").intern() + Arrays.toString(paramTypes) + XorStringCodec._se_v1("").intern() + clazz);
    }

    private boolean matches(Method method, String methodName, Class<?>[] parameterTypes) {
        return method.getName().equals(methodName) && paramsMatch(method.getParameterTypes(), parameterTypes);
    }

    private boolean paramsMatch(Class<?>[] declaredTypes, Class<?>[] paramTypes) {
        if (declaredTypes.length == paramTypes.length) {
            for (int i = 0; i < paramTypes.length; i++) {
                // A Placeholder entry accepts any declared type. Example: declared (long) against
                // given (Integer) boxes to Long and Integer, and Long is not assignable from
                // Integer, so the match fails.
                if (paramTypes[i] != Placeholder.class && !toBoxed(declaredTypes[i]).isAssignableFrom(toBoxed(paramTypes[i]))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A plain concatenation of the class name, the method name and each parameter type name, e.g.
     * com.a.B + run + java.lang.String.
     */
    private String cacheKey() throws ClassNotFoundException {
        StringBuilder sb = new StringBuilder(target.getTargetClass().getName());
        sb.append(methodName);
        for (Class<?> clazz : paramTypes) {
            sb.append(clazz.getName());
        }
        return sb.toString();
    }

    public <T> InvokeResult<T> invoke(Object obj, Object... args) {
        InvokeResult<T> result = new InvokeResult<>();
        try {
            String key = cacheKey();
            Method method = methodCache.get(key);
            if (method == null) {
                // Equal counts use getMethod, which needs an exact public signature and throws
                // NoSuchMethodException otherwise.
                if (paramTypes.length == args.length) {
                    method = target.getTargetClass().getMethod(methodName, paramTypes);
                } else {
                    // With no arguments, the existing paramTypes are kept for the search.
                    if (args.length > 0) {
                        paramTypes = new Class[args.length];
                        for (int i = 0; i < args.length; i++) {
                            paramTypes[i] = args[i].getClass();
                        }
                    }
                    method = findMethod();
                }
                methodCache.put(key, method);
            }
            // Needed so that non-public methods found by findMethod can be called.
            method.setAccessible(true);
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException,
            // and the catch below logs them like any other failure.
            result.value = (T) method.invoke(obj, args);
            result.success = true;
        } catch (Exception e) {
            DebugLogger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return result;
    }


    /**
     * Passes the class object as the receiver, which Method.invoke ignores for a static method; a
     * class that cannot be resolved gives an empty result without logging.
     */
    public <T> InvokeResult<T> invokeStatic(Object... args) {
        try {
            return invoke(target.getTargetClass(), args);
        } catch (ClassNotFoundException e) {
            return new InvokeResult();
        }
    }


    // Parameter type that matches any argument type.
    private class Placeholder {
    }
}
