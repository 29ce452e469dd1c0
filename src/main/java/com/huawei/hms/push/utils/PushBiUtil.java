package com.huawei.hms.push.utils;

import android.content.Context;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.support.log.HMSLog;

/**
 * Records how a call to the push service ended.
 */
public class PushBiUtil {

    public static void reportExit(Context context, String uri, ResponseErrorCode errorCode) {
        if (context == null || errorCode == null) {
            return;
        }
        HMSLog.i("", uri + ' ' + errorCode.getErrorCode());
    }
}
