/*
 * Names a class for reflective calls. The class is loaded by name on first need and then reused,
 * and method builds a MethodInvoker bound to this invoker, a method name and parameter types.
 */
package com.meizu.cloud.pushsdk.log.reflect;

public class ReflectInvoker {
    private final String className;
    private Class<?> targetClass;

    private ReflectInvoker(String className) {
        this.className = className;
    }

    public static ReflectInvoker forName(String className) {
        return new ReflectInvoker(className);
    }

    Class<?> getTargetClass() throws ClassNotFoundException {
        if (targetClass == null) {
            targetClass = Class.forName(className);
        }
        return targetClass;
    }

    public MethodInvoker method(String name, Class<?>... paramTypes) {
        return new MethodInvoker(this, name, paramTypes);
    }
}
