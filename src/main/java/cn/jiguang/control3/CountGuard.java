/*
 * Keeps one persisted integer counter through PrefsStore2. reset sets it to 1, decrement lowers it
 * by one, and isZero tests it. All three lock the same class monitor, so decrement's
 * read-then-write cannot interleave with a reset.
 */
package cn.jiguang.control3;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore2;

public class CountGuard {

    /**
     * Starts the counter at 1 rather than 0, so exactly one later decrement brings it to zero.
     */
    public static synchronized void reset(Context context) {
        PrefsStore2.setIntValue(context, 1);
        String TAG = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, msg);
    }

    public static void decrement(Context context) {
        String msg = XorStringCodec.xorTransform("").intern();
        synchronized (CountGuard.class) {
            int count = PrefsStore2.getIntValue(context);
            // At 0 nothing is written or logged, so the counter never goes negative and repeated
            // decrements have no effect.
            if (count > 0) {
                count--;
                PrefsStore2.setIntValue(context, count);
                String TAG1 = XorStringCodec.xorTransform("").intern();
                Logger2.debug(TAG1, msg + count);
            }
        }
    }

    public static boolean isZero(Context context) {
        String msg = XorStringCodec.xorTransform("").intern();
        synchronized (CountGuard.class) {
            boolean isZero = false;
            if (PrefsStore2.getIntValue(context) == 0) {
                isZero = true;
            }
            String TAG = XorStringCodec.xorTransform("").intern();
            Logger2.debug(TAG, msg + isZero);
            return isZero;
        }
    }
}
