/*
 * Sends event reports through ActionCenter, picking event code 2008 or 2009 by whether
 * PushServiceManager reports ready, and offers a throttled variant that drops calls made within
 * two seconds of the last accepted one. The last send time is a static field shared by every
 * caller in the process.
 */
package cn.jiguang.throttle;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;

import org.json.JSONObject;

/**
 * 上报工具：reportWithThrottle 会丢弃距上次发送不足 2 秒的上报
 */
public class ThrottledSender {

    /**
     * Starts at zero, so the first throttled report always passes the interval check.
     */
    private static long lastSendTime = 0;

    public static void send(Context context, int type, String extra, JSONObject data) {
        sendNow(context, type, extra, data);
    }
    /**
     * 限流上报：距上次发送不足 2 秒时丢弃
     */
    public static void reportWithThrottle(Context context, int eventType) {
        String TAG = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + eventType);
        long now = System.currentTimeMillis();
        // Example: last accepted at 10000 ms, a call at 11500 ms gives 1500 and is dropped; one at
        // 12000 ms gives 2000 and goes through. Dropped calls leave lastSendTime unchanged.
        if (now - lastSendTime < 2000) {  // 限制最小间隔：即 2秒
            Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + eventType);
            return;
        }
        // Updated before the payload is built and sent, so a send that later fails still counts
        // toward the throttle window.
        lastSendTime = now;
        JSONObject data = new JSONObject();
        try {
            data.put(XorStringCodec.xorTransform("").intern(), eventType);
        } catch (Throwable th) {
        }
        send(context, 2021, XorStringCodec.xorTransform("").intern(), data);
    }
    /**
     * 立即上报的最终执行方法
     */
    public static void sendNow(Context context, int cmd, String extra, JSONObject data) {
        // A null context is logged as an error and no event is raised.
        if (context == null) {
            Logger2.error(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        try {
            // The ActionCenter event carries cmd with an empty string, and exceptions from either
            // branch are swallowed.
            if (PushServiceManager.isReady()) {
                ActionCenter.getInstance().onEvent(context, 2008, cmd, "");
            } else {
                ActionCenter.getInstance().onEvent(context, 2009, cmd, "");
            }
        } catch (Throwable th) {
        }
    }
}
