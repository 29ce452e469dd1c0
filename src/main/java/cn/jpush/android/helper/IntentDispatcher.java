/*
 * Sends intents as broadcasts limited to the app's own package, or runs a given receiver's
 * onReceive directly, logging instead of throwing on failure.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.service.JPushMessageReceiver;

// Hands intents to the app: as a broadcast kept inside the app's package, or straight to its receiver.
public class IntentDispatcher {
    private static final String TAG = "IntentDispatcher";

    public static void dispatch(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            // Only an intent with neither package nor component is pinned to the app, so explicit
            // targets are kept; the caller's intent is changed in place.
            if (TextUtils.isEmpty(intent.getPackage()) && intent.getComponent() == null) {
                intent.setPackage(context.getPackageName());
            }
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            Logger.w(TAG, "dispatch failed: " + t);
        }
    }

    public static void send(Context context, Intent intent) {
        dispatch(context, intent);
    }

    /**
     * A null receiver falls back to a broadcast; otherwise onReceive runs on the calling thread.
     */
    public static void dispatchToReceiver(JPushMessageReceiver receiver, Context context, Intent intent) {
        if (receiver == null) {
            dispatch(context, intent);
            return;
        }
        try {
            receiver.onReceive(context, intent);
        } catch (Throwable t) {
            Logger.w(TAG, "receiver failed: " + t);
        }
    }
}
