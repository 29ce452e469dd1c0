/*
 * Calls a boolean check on classes located by name at run time, so this code runs whether or not
 * those classes are present. runReflectiveCheck first tries a static method taking a Context.
 * Failing that, it builds an instance with a Context constructor and calls a no-argument method.
 * checkModuleFlag builds a class name around its argument, instantiates it, injects the Context
 * into a field and calls a flag method. Both return false when a reflective step fails.
 */
package com.igexin.push.util;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectiveModuleChecker {

    private static final String EMPTY_VALUE = "";

    /**
     * The first attempt fails, with nothing logged, when the class or method is absent, when the
     * method is not static (invoke with a null receiver then throws), or when it returns null,
     * since unboxing null throws.
     */
    public static boolean runReflectiveCheck(final Context context) {
        final String outerTag = XorStringCodec._se_v1("").intern();
        final String qualifiedClassName = XorStringCodec._se_v1(
                "").intern();
        final String internalTag = XorStringCodec._se_v1(
                "").intern();
        try {
            final Class<?> targetClass = Class.forName(qualifiedClassName);
            final Method targetMethod = targetClass.getDeclaredMethod(
                    XorStringCodec._se_v1("").intern(),
                    Context.class);
            targetMethod.setAccessible(true);
            final Object evaluationResult = targetMethod.invoke(null, context);
            final boolean booleanResult = (Boolean) evaluationResult;
            // The debug message is the decoded tag string followed by "true" or "false".
            final String logPrefix = outerTag.concat(String.valueOf(booleanResult));
            PushLogger.debugTagged(internalTag, logPrefix);
            return booleanResult;
        } catch (final Exception primaryError) {
        }
        // Fallback: instantiate the class and call its instance method
        try {
            // The class is looked up again here because targetClass is scoped to the first try
            // block.
            final Class<?> alternateClass = Class.forName(qualifiedClassName);
            final Constructor<?> constructor = alternateClass.getConstructor(Context.class);
            final Object instance = constructor.newInstance(context);
            final Method checkMethod = alternateClass.getDeclaredMethod(
                    XorStringCodec._se_v1("").intern());
            checkMethod.setAccessible(true);
            final Object invocationResult = checkMethod.invoke(instance);
            final boolean alternateResult = (Boolean) invocationResult;
            PushLogger.debugTagged(internalTag, outerTag.concat(String.valueOf(alternateResult)));
            return alternateResult;
        } catch (final Exception secondaryError) { /* swallowed */ }
        // Reached only when both attempts threw; their exceptions are discarded without logging.
        return false;
    }

    /**
     * className is placed between a fixed prefix and suffix to form the fully qualified name. A
     * null className becomes the text "null" in both the log tag and the class name.
     */
    public static boolean checkModuleFlag(final Context ctx, final String className) {
        final String logTagPrefix = XorStringCodec._se_v1("").intern();
        final String logTag = logTagPrefix.concat(String.valueOf(className));

        boolean flag = false;
        try {
            final String namespacePrefix = XorStringCodec._se_v1(
                    "").intern();
            final String namespaceSuffix = XorStringCodec._se_v1("").intern();
            final Class<?> dynamicClazz = Class.forName(
                    new StringBuilder(namespacePrefix)
                            .append(className)
                            .append(namespaceSuffix)
                            .toString());

            final Constructor<?> ctorRef = dynamicClazz.getConstructor(Context.class);
            final Object instance = ctorRef.newInstance(ctx);
            final Field contextField = dynamicClazz.getDeclaredField(
                    XorStringCodec._se_v1("").intern());
            // The context is assigned to the field directly as well as passed to the constructor,
            // and the field's previous accessibility flag is restored afterwards.
            final boolean fieldAccessibilityBackup = contextField.isAccessible();
            contextField.setAccessible(true);
            contextField.set(instance, ctx);
            contextField.setAccessible(fieldAccessibilityBackup);

            // Unlike runReflectiveCheck, this method is not made accessible, so a flag method this
            // class may not normally call makes invoke throw and the result stays false.
            final Method flagMethod = dynamicClazz.getDeclaredMethod(
                    XorStringCodec._se_v1("").intern());
            final Object methodResult = flagMethod.invoke(instance);
            flag = (Boolean) methodResult;

            final String debugMessage = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(className).append(XorStringCodec._se_v1("").intern())
                    .append(flag).toString();
            PushLogger.debugTagged(logTag, debugMessage);
        } catch (final Throwable checkError) {
            final String errorMessage = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(checkError.getMessage()).toString();
            PushLogger.debugTagged(logTag, errorMessage);
        }
        return flag;
    }
}
