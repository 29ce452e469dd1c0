/*
 * Calls a public method on an object by name through reflection and rethrows any failure unchanged
 * as an unchecked throw, so callers need not declare checked exceptions.
 */
package cn.jpush.android.receiver;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;

public class ReflectionUtils {
    // invokes a public method by reflection, making it accessible for the call
    public static Object invokeMethod(Object obj, String methodName, Class[] cs, Object[] objs) {
        // Null arrays count as length zero, so null types together with null arguments pass the
        // check.
        int length1 = objs != null ? objs.length : 0;
        int length2 = cs != null ? cs.length : 0;

        if (length1 != length2){
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }

        Class clazz = obj.getClass();
        Method method = null;

        try {
            // getMethod finds only public methods, inherited ones included.
            method = clazz.getMethod(methodName, cs);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        Object result = null;
        Exception throwable = null;
        if (!method.isAccessible()) {
            method.setAccessible(true);
            try {
                // An exception thrown by the target arrives wrapped in InvocationTargetException
                // and is rethrown in that wrapped form.
                result = method.invoke(obj, objs);
            } catch (Exception e) {
                throwable = e;
            }
            // Accessibility is reset even when the call failed, because the exception was caught
            // first.
            method.setAccessible(false);
        } else {
            try {
                result = method.invoke(obj, objs);
            } catch (Exception e) {
                throwable = e;
            }
        }
        if (throwable != null) throw sneakyThrow(throwable);
        return result;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
