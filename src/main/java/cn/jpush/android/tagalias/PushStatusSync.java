/*
 * Keeps the server's push on/off state in step with the device. syncPushStatus runs at most once
 * per 30 days, and only while notifications are enabled. It sets syncPending and starts a status
 * request through ActionHelper. dispatchPushStatus takes the pending request that matches an id
 * and passes its action to reportPushStatus. reportPushStatus uses syncPending to tell a sync
 * result, which only records the sync time, from other results, which are broadcast to the
 * receiver.
 */
package cn.jpush.android.tagalias;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.ActionHelper;
import cn.jpush.android.notify.NotificationUtils;

/**
 * 推送开关同步
 */
public class PushStatusSync {

    public static String logTag = "";

    // 由 syncPushStatus 发起，等待结果回报时为 true
    private static boolean syncPending;

    /**
     * 同步当前推送开关状态
     */
    public static void syncPushStatus(Context context) {
        // Math.abs makes a stored time in the future, such as after a clock change, also count as
        // elapsed. The limit of 2,592,000,000 ms is computed as a long because it exceeds the int
        // maximum of 2,147,483,647.
        try {
            // 距上次同步超过30天才重新同步
            if (Math.abs(System.currentTimeMillis() -
                    Sp.get(context, Key.PushStatusSyncTime())) >
                    1000L * 60 * 60 * 24 * 30) {
                boolean mIsNotifyEnable = PrefsCache.checkStatus(context);
                Logger.d(logTag, XorStringCodec.xorTransform("").intern() +
                        (mIsNotifyEnable ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern())
                );
                if (mIsNotifyEnable) {
                    // Set before the request is sent so that the matching reply is recognised in
                    // reportPushStatus; being one static flag, it tracks only one pending sync.
                    syncPending = true;
                    JCoreHelper.runActionWithService(context,
                            XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), null);

                    ActionHelper.getInstance().setPushStatusWithCallBack(context, 4, 0);
                }
            }
        } catch (Throwable t) {
            Logger.d(logTag, XorStringCodec.xorTransform("").intern() + t);
        }
    }

    /**
     * 汇报推送状态
     */
    public static void reportPushStatus(Context context, int pushStatus, int action) {
        String dataUri = "";
        // Only status 0 with action 0 clears syncPending, saves 1 to the cache and fires the event
        // and follow-up action. Other statuses just broadcast code 2007 for action 0 or 2006 for
        // action 1. Any other action, such as -1, does nothing beyond picking dataUri.
        if (pushStatus == 0) {
            dataUri = XorStringCodec.xorTransform("").intern();
            if (action == 0) {
                // A pending sync consumes this result silently: it stores the sync time instead of
                // broadcasting 2007, so the next sync waits another 30 days.
                if (syncPending) {
                    syncPending = false;
                    Sp.set(context, Key.PushStatusSyncTime().set(System.currentTimeMillis()));
                } else {
                    NotificationUtils.sendReceiverMessage(context, 2007, pushStatus, dataUri);
                }
                PrefsCache.saveInt(context, 1);
                JCoreManager.onEvent(context, XorStringCodec.xorTransform("").intern(), 0, null, null);

                ActionHelper.getInstance().doSingleAction(context,
                        XorStringCodec.xorTransform("").intern(), null);
            } else if (1 == action) {
                NotificationUtils.sendReceiverMessage(context, 2006, pushStatus, dataUri);
            }
        } else {
            dataUri = XorStringCodec.xorTransform("").intern();
            if (action == 0) {
                NotificationUtils.sendReceiverMessage(context, 2007, pushStatus, dataUri);
            } else if (1 == action) {
                NotificationUtils.sendReceiverMessage(context, 2006, pushStatus, dataUri);
            }
        }
    }

    /**
     * When takeRequest finds no request for id, the action passed on is -1, which reportPushStatus
     * ignores.
     */
    public static void dispatchPushStatus(Context context, long id, int status) {
        Logger.d(logTag, XorStringCodec.xorTransform("").intern() + status);
        PendingRequests.PendingRequest newRequestArg = PendingRequests.getInstance().takeRequest(context, id, status);

        PushStatusSync.reportPushStatus(context,
                status, null != newRequestArg ? newRequestArg.action : -1);
    }

}
