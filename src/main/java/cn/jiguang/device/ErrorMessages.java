/*
 * Builds a fixed table from integer status codes to message strings when the class loads, and
 * answers lookups against it. The static block fills the table before any call to getMessage can
 * run, and nothing here writes to it afterward. A code with no entry gets a debug log line naming
 * it and a null result.
 */
package cn.jiguang.device;

import android.util.SparseArray;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;

/**
 * Maps status codes to their messages.
 */
public class ErrorMessages {
    /**
     * Keyed by status code: negative, zero and positive codes share one map, since SparseArray
     * accepts any int key.
     */
    private static final SparseArray<String> messages = new SparseArray<>();

    static {
        // Each message is decoded by the codec at class load and interned, so equal texts share
        // one pooled instance.
        messages.put(0, XorStringCodec._se_v1("").intern());
        messages.put(-1001,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-1000,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-998,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-997,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-996,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-994,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(-993,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(11,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1005,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1006,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1007,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1008,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1009,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(10000,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(102,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(108,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1012,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(1000,
                XorStringCodec._se_v1("")
                .intern());
        // Code 1001's message is the decoded prefix followed by PushServiceManager.receiverSuffix,
        // read once here at class load, so later changes to that field do not reach the stored
        // message.
        messages.put(1001,
                new StringBuilder(XorStringCodec._se_v1("")
                .intern()).append(PushServiceManager.receiverSuffix).toString());
        messages.put(1002,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(10001,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(10002,
                XorStringCodec._se_v1("")
                .intern());
        messages.put(10003,
                XorStringCodec._se_v1("").intern());
    }

    /**
     * Returns the stored message for code, or null when none exists; for example, getMessage(1005)
     * gives the text put at 1005, while getMessage(42) logs and returns null.
     */
    public static String getMessage(int code) {
        if (messages.get(code) == null) {
            // The logged text ends with the decimal code, so for 42 it ends in "42".
            String msg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(code).toString();
            Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
            return null;
        }
        return messages.get(code);
    }
}
