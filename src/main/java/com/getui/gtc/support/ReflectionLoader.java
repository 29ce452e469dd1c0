/*
 * Loads a value from a class named at runtime. Each method resolves the class, makes its declared
 * constructors accessible, builds an instance with the first one and no arguments, then calls a
 * no-argument declared method and casts its result. The three methods repeat this sequence and
 * differ in the returned type; any failure is logged and gives the default of null or 0.
 */
package com.getui.gtc.support;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 通过反射方式读取值
 */
public final class ReflectionLoader {

    /**
     * 通过反射从指定类中读出字符串
     *
     * @return 字符串
     */
    public static String loadStringFromClass(String loaderClassName) {
        String appid = null;
        try {
            Class<?> clazz = Class.forName(loaderClassName);

            Constructor<?>[] op = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(op, true);//允许使用反射
            // The first declared constructor is taken whatever its parameters are; if it needs
            // arguments, newInstance throws and the method returns its default.
            Constructor<?> cc = op[0];//init

            Method ma = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null);//method
            ma.setAccessible(true);//允许使用反射

            // A null result from the invoked method is passed through as null.
            Object o = ma.invoke(cc.newInstance(), (Object[]) null);//invoke
            appid = (String) o;
        } catch (Throwable e) {
            Logger2.logError(XorStringCodec._se_v1("").intern() + e.toString());
        }
        return appid;
    }

    /**
     * 通过反射从指定类中读出整数
     *
     * @return 整数，失败时为0
     */
    public static int loadIntFromClass(String loaderClassName) {
        // 0 doubles as the failure result, so a method that really returns 0 cannot be told apart
        // from a failure.
        int value = 0;
        try {
            Class<?> clazz = Class.forName(loaderClassName);

            Constructor<?>[] op = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(op, true);//允许使用反射
            Constructor<?> cc = op[0];//init

            Method ma = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null);//method
            ma.setAccessible(true);//允许使用反射

            Object o = ma.invoke(cc.newInstance(), (Object[]) null);//invoke
            // If the method returns null, unboxing throws NullPointerException, which is caught
            // and leaves 0; a non-Integer result fails the same way.
            value = (Integer) o;
        } catch (Throwable e) {
            Logger2.logError(XorStringCodec._se_v1("").intern() + e.toString());
        }
        return value;
    }

    public static String loadStringFromClassAlt(String loaderClassName) {
        String street = null;
        try {
            Class<?> clazz = Class.forName(loaderClassName);

            Constructor<?>[] op = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(op, true);//允许使用反射
            Constructor<?> cc = op[0];//init

            Method ma = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), (Class<?>[]) null);//method
            ma.setAccessible(true);//允许使用反射

            Object o = ma.invoke(cc.newInstance(), (Object[]) null);//invoke
            // A non-String result throws ClassCastException, which is caught below, so null is
            // returned.
            street = (String) o;
        } catch (Throwable e) {
            Logger2.logError(XorStringCodec._se_v1("").intern() + e.toString());
        }
        return street;
    }

}
