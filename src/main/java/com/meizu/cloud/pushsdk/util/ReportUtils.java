/*
 * Every public method ends in the nine-argument send. That method builds one broadcast intent
 * carrying an event, a code and the message's identifiers, aims it at the push service package,
 * and sends it either now or later on the main thread. The notification and message report methods
 * go through the seven-argument overload, which fixes the event expression and code 0, so their
 * broadcasts differ only by arguments and delay. The reportState methods pick codes -2 to 1, and
 * reportEvent takes the caller's own event and code. No state is kept between calls.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.XorStringCodec;

// Message events reported to the push service as broadcasts to its package, after the message's report delay.
public class ReportUtils {

    /**
     * The intent is final so the delayed Runnable can capture it. The context is captured too and
     * stays referenced until the posted broadcast runs.
     */
    private static void send(final Context context, String event, int code, String packageName, String deviceId,
            String taskId, String seqId, String pushTimestamp, long delayMillis) {
        final Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        intent.setPackage(MzSystemUtils.getMzPushServicePackageName(context));
        intent.putExtra("event", event);
        intent.putExtra("code", code);
        intent.putExtra("package_name", packageName);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("task_id", taskId);
        intent.putExtra("seq_id", seqId);
        intent.putExtra("push_timestamp", pushTimestamp);
        // A delay of zero or less, negative included, sends at once on the calling thread. A
        // positive delay posts to the main looper through a new Handler each call. For example,
        // delayMillis 3000 broadcasts about three seconds later on the main thread, whatever
        // thread called. The Handler is not kept, so a posted broadcast cannot be withdrawn.
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent);
                }
            }, delayMillis);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Used by every notification and message report method: the event comes from the one
     * expression here and the code is always 0, so the callers' broadcasts can only differ in
     * identifiers and delay.
     */
    private static void send(Context context, String packageName, String deviceId, String taskId, String seqId,
            String pushTimestamp, long delayMillis) {
        send(context, XorStringCodec._se_v1("").intern(), 0, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void report(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void onNotificationClick(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void onNotificationShow(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportNotificationMessage(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportNotificationFollowUp(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    /**
     * The four reportState methods share this shape, each with its own event expression and a
     * fixed code of -2, -1, 0 or 1, and all honour the caller's delay.
     */
    public static void reportStateMinusTwo(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, XorStringCodec._se_v1("").intern(), -2, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportStateMinusOne(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, XorStringCodec._se_v1("").intern(), -1, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportStateZero(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, XorStringCodec._se_v1("").intern(), 0, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportStateOne(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(context, XorStringCodec._se_v1("").intern(), 1, packageName, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    /**
     * The last three report methods pass a delay of 0L, so their broadcasts always go out
     * immediately on the calling thread.
     */
    public static void reportAdInstalled(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    public static void reportThroughMessage(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    public static void reportCancelNotification(Context context, String packageName, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(context, packageName, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    /**
     * Fills package_name with the app's own package, puts seq_id and push_timestamp as null
     * extras, and sends without delay.
     */
    public static void reportEvent(Context context, String event, int code, String taskId, String deviceId) {
        send(context, event, code, context.getPackageName(), deviceId, taskId, null, null, 0L);
    }
}
