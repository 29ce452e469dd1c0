/*
 * Looks up a system property by reflectively invoking a static method that takes the key as its
 * single String argument. A failed invocation, reported through InvokeResult, yields null.
 */
package com.meizu.cloud.pushsdk.log;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.log.reflect.InvokeResult;
import com.meizu.cloud.pushsdk.log.reflect.ReflectInvoker;

public class SystemPropertyReader {
    public static String getSystemProperty(String key) {
        String value = null;
        InvokeResult<String> invokeResult = ReflectInvoker.forName(XorStringCodec._se_v1("").intern())
                                                          .method(XorStringCodec._se_v1("").intern(), new Class[]{String.class})
                                                          .invokeStatic(new Object[]{key});
        if (invokeResult.success) {
            value = invokeResult.value;
        }
        return value;
    }
}
