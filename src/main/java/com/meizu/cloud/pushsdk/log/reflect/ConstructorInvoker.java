/*
 * Creates an instance of the class that a ReflectInvoker resolves, through the declared
 * constructor with the parameter types given at creation, public or not. Any failure is logged and
 * returned as an InvokeResult whose success flag is not set to true.
 */
package com.meizu.cloud.pushsdk.log.reflect;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.lang.reflect.Constructor;

public class ConstructorInvoker {

    private final Class<?>[] paramTypes;
    private final ReflectInvoker holder;

    ConstructorInvoker(ReflectInvoker holder, Class<?>... paramTypes) {
        this.holder = holder;
        this.paramTypes = paramTypes;
    }

    public <T> InvokeResult<T> newInstance(Object... args) {
        InvokeResult<T> result = new InvokeResult<>();
        try {
            Class<?> clazz = holder.getTargetClass();
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
            // Lets private or package-private constructors be called.
            constructor.setAccessible(true);
            result.value = (T) constructor.newInstance(args);
            result.success = true;
        } catch (Exception e) {
            DebugLogger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
        }
        return result;
    }
}
