/*
 * Finds methods by name and parameter types through reflection. findMethod searches a class and
 * then each superclass in turn, tests declared methods with parameterTypesMatch and makes the
 * match accessible. findMatchingMethod runs the same test over a given array without climbing the
 * hierarchy. A null argument type acts as a wildcard, and a null or empty argument list matches
 * only methods with no parameters.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;

public final class ReflectUtil
{

    public ReflectUtil()
    {
    }

    /**
     * Returns the first match in getDeclaredMethods order, which is unspecified, so two overloads
     * that both accept the argument types may resolve either way. A class with no superclass and
     * no match ends the search with NoSuchMethodException.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes)
        throws Exception
    {
        Method method;
        // walk up the class hierarchy until a matching declared method is found
        while(true)
        {
            Method methods[] = type.getDeclaredMethods();
            if(name == null)
                throw new NullPointerException(XorStringCodec._se_v1("").intern());
            method = null;
            for(int i = 0; i < methods.length; i++)
            {
                if(methods[i].getName().equals(name) && parameterTypesMatch(methods[i].getParameterTypes(), parameterTypes))
                {
                    method = methods[i];
                    break;
                }
            }
            if(method != null)
                break;
            if(type.getSuperclass() == null)
                throw new NoSuchMethodException();
            type = type.getSuperclass();
        }
        method.setAccessible(true);
        return method;
    }

    private static Method findMatchingMethod(Method methods[], String name, Class<?> parameterTypes[])
    {
        if(name == null)
            throw new NullPointerException(XorStringCodec._se_v1("").intern());
        for(int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            if(method.getName().equals(name) && parameterTypesMatch(method.getParameterTypes(), parameterTypes))
                return method;
        }

        return null;
    }

    /**
     * Example: declared (Object, int) against arguments (String, null) matches, since Object is
     * assignable from String and null skips the check. A primitive declared type needs the same
     * primitive class, because isAssignableFrom does not box.
     */
    private static boolean parameterTypesMatch(Class<?> declaredTypes[], Class<?> argumentTypes[])
    {
        if(declaredTypes == null)
            return argumentTypes == null || argumentTypes.length == 0;
        if(argumentTypes == null)
            return declaredTypes.length == 0;
        if(declaredTypes.length != argumentTypes.length)
            return false;
        // a null argument type matches any declared type
        for(int i = 0; i < declaredTypes.length; i++)
            if(argumentTypes[i] != null && !declaredTypes[i].isAssignableFrom(argumentTypes[i]))
                return false;

        return true;
    }

    public static final int DEFAULT_LIMIT = 5;
}
