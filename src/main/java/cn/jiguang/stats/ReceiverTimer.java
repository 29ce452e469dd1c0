/*
 * A RequestStats subtype that supplies two fixed string arguments and passes context and interval
 * through unchanged.
 */
package cn.jiguang.stats;

import android.content.Context;

import apkmanager.stringen.v1.StringEncrypt;

public class ReceiverTimer extends RequestStats {
    public ReceiverTimer(Context context, long interval) {
        super(context, StringEncrypt._se_v1("").intern(), StringEncrypt._se_v1("").intern(), interval);
    }
}
