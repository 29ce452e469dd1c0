/*
 * Reads two boolean flags by reflectively invoking no-argument static methods. Each returns the
 * raw InvokeResult, so callers must check success before using the value.
 */
package com.meizu.cloud.pushsdk.log;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.log.reflect.InvokeResult;
import com.meizu.cloud.pushsdk.log.reflect.ReflectInvoker;

public class ReflectFlags {
    public static InvokeResult<Boolean> isPushEnabled() {
        return ReflectInvoker.forName(XorStringCodec._se_v1("").intern()).method(XorStringCodec._se_v1("").intern(), new Class[0]).invokeStatic();
    }

    public static InvokeResult<Boolean> isPushLogEnabled() {
        return ReflectInvoker.forName(XorStringCodec._se_v1("").intern()).method(XorStringCodec._se_v1("").intern(), new Class[0]).invokeStatic();
    }
}
