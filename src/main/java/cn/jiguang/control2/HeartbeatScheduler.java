/*
 * A lazily created singleton that drives a periodic MessageScheduler timer. Each tick runs
 * onTimeout. onTimeout re-arms or cancels the system alarm according to a setting, calls refresh,
 * passes a config bundle to ConnectionController, raises event 19 on ActionCenter and dispatches
 * an action. Ticks do nothing while RemoteSwitch.isActive is true. lastAlarmTime stores the last
 * arming in elapsedRealtime, and refresh uses it to spot a stalled timer and restart it.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.RemoteSwitch;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.Logger2;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.scheduler.MessageCallback;
import cn.jiguang.scheduler.MessageScheduler;
import cn.jiguang.util.AppContext;

public class HeartbeatScheduler {
    /**
     * Stays 0 until startAlarm or restart runs, and refresh treats 0 as never started.
     */
    private long lastAlarmTime;
    private MessageCallback alarmListener = new MessageCallback() {
        @Override
        public void onMessage(Message message) {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(ConnectionController.getInstance().getNextInterval() * 1000).toString());
            HeartbeatScheduler.this.onTimeout(HeartbeatScheduler.this.appContext);
        }
    };
    /**
     * start replaces this with the application context taken from its caller, which onTimeout and
     * restart then use.
     */
    private Context appContext = AppContext.getContext();

    /**
     * The holder class is loaded on the first getInstance call, so class initialization creates
     * the instance once and does so thread-safely.
     */
    private static final class Holder {
        private static final HeartbeatScheduler INSTANCE = new HeartbeatScheduler();
    }

    private HeartbeatScheduler() {
    }

    public static HeartbeatScheduler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The timestamp is updated first whichever branch runs. A true setting cancels any pending
     * alarm instead of scheduling one.
     */
    private void startAlarm(Context context) {
        this.lastAlarmTime = SystemClock.elapsedRealtime();
        boolean booleanValue = PrefsStore.get(context, Setting.boolOption23()).booleanValue();
        if (booleanValue) {
            AlarmScheduler.cancelAlarm(context);
        } else {
            AlarmScheduler.scheduleAlarm(context);
        }
    }

    private void onTimeout(Context context) {
        Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        if (RemoteSwitch.isActive()) {
            Logger2.fileDebug(XorStringCodec.xorTransform("").intern(), "");
            return;
        }
        startAlarm(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean(XorStringCodec.xorTransform("").intern(), false);
        bundle.putLong(XorStringCodec.xorTransform("").intern(), 0L);
        // startAlarm has just reset lastAlarmTime, so the overdue check in refresh fails and, with
        // force false, it only logs; this prevents recursion back into onTimeout.
        refresh(context, false);
        ConnectionController.getInstance().handleConfig(bundle);
        ActionCenter.getInstance().onEvent(context, 19, 0, XorStringCodec.xorTransform("").intern());
        ActionDispatcher.dispatchAction(context, XorStringCodec.xorTransform("").intern(), null);
    }

    public void start(Context context) {
        this.appContext = AppContext.getContext(context);
        // The first tick comes after 8000 ms, then one every interval seconds; an interval of 270
        // gives a 270000 ms period.
        MessageScheduler.getInstance().schedule(8000, ConnectionController.getInstance().getInterval() * 1000, this.alarmListener);
    }

    public void refresh(Context context, boolean force) {
        Logger2.info(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        // the timer missed its interval by more than five seconds
        if (this.lastAlarmTime > 0 && SystemClock.elapsedRealtime() > this.lastAlarmTime + ((ConnectionController.getInstance().getInterval() + 5) * 1000)) {
            Logger2.info(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            start(context);
            // Restarting the timer first, then running onTimeout, carries out the missed tick at
            // once.
            onTimeout(context);
        } else if (force) {
            // A forced refresh restarts the timer and re-arms the alarm without running a tick.
            start(context);
            startAlarm(context);
        } else {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * Always cancels the system alarm, whatever the setting, then reschedules the timer. It relies
     * on appContext set by the initializer or by start.
     */
    public void restart() {
        this.lastAlarmTime = SystemClock.elapsedRealtime();
        AlarmScheduler.cancelAlarm(this.appContext);
        MessageScheduler.getInstance().schedule(8000, ConnectionController.getInstance().getInterval() * 1000, this.alarmListener);
    }
}
