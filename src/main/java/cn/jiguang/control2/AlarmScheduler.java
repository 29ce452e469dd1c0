/*
 * Arms and cancels a one-shot system alarm whose broadcast goes to AlarmReceiver, and
 * HeartbeatScheduler calls it each time it re-arms. On API level 31 and above both methods only
 * log and never touch the alarm service. Scheduling also needs the app in the foreground. Before
 * it reads the alarm delay, it asks ConnectionController to increase its interval. Both methods
 * build the same PendingIntent (request code 0, same explicit Intent, same flags), so cancelAlarm
 * matches the alarm that scheduleAlarm set.
 */
package cn.jiguang.control2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppState;

import cn.jpush.android.service.AlarmReceiver;

public class AlarmScheduler {

    public static void scheduleAlarm(Context context) {
        Context appContext = AppContext.getContext(context);

        if (Build.VERSION.SDK_INT >= 31) {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), "");
            return;
        }

        if (!AppState.isForeground(appContext)) {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), "");
            return;
        }

        ConnectionController.getInstance().increaseInterval();
        // The delay is taken as seconds and turned into milliseconds, so a delay of 290 gives
        // 290000 ms.
        long nextInterval = ConnectionController.getInstance().getAlarmDelay() * 1000;
        // Wall-clock time is used because setWindow type 0 (RTC_WAKEUP) measures its trigger
        // against System.currentTimeMillis.
        long triggerTime = System.currentTimeMillis() + nextInterval;
        Logger2.info(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(nextInterval).append(XorStringCodec.xorTransform("").intern()).toString());
        try {
            // 67108864 is PendingIntent.FLAG_IMMUTABLE
            PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, AlarmReceiver.class), 67108864);
            ((AlarmManager) appContext.getSystemService(XorStringCodec.xorTransform("").intern())).setWindow(0, triggerTime, 0L, broadcast);
        } catch (Throwable e) {
            // A failure from getBroadcast or the alarm service is logged to file and swallowed, so
            // callers never see an exception.
            Logger2.fileWarn(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e).toString());
        }
    }

    public static void cancelAlarm(Context context) {
        Context appContext = AppContext.getContext(context);

        if (Build.VERSION.SDK_INT >= 31) {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        } else {
            try {
                PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, AlarmReceiver.class), 67108864);
                ((AlarmManager) appContext.getSystemService(XorStringCodec.xorTransform("").intern())).cancel(broadcast);
            } catch (Throwable e) {
                // Unlike scheduleAlarm, this path does not log the exception itself.
                Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
    }
}
