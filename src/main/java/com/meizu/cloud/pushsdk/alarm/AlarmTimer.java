/*
 * Runs a task once after a delay. It sets an exact one-shot alarm that sends a broadcast back to a
 * receiver that this same object registers. start() registers the receiver, records the start time
 * and sets the alarm. When the matching action arrives, the receiver marks the timer idle,
 * unregisters itself and runs the task inside onReceive. stop() cancels an alarm that has not
 * fired yet and unregisters the receiver.
 */
package com.meizu.cloud.pushsdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

public class AlarmTimer  {

    private AlarmReceiver2 receiver;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context context;
    private Runnable task;
    /**
     * True when no alarm is pending, and start() refuses while it is false; after construction,
     * only the receiver sets it back to true.
     */
    private boolean idle;
    private int alarmType;
    private long delayMillis;
    /**
     * Wall-clock time in milliseconds, as a string, at which start() set the alarm; it is used
     * only in log messages.
     */
    private String triggerTime;

    public AlarmTimer(Context context, Runnable task, long millis) {
        this(context, task, millis, true);
    }

    public AlarmTimer(Context context, Runnable task,long millis, boolean isWakeUp) {
        this.context = context.getApplicationContext();
        this.task = task;
        this.delayMillis = millis;
        // A wake-up alarm wakes a sleeping device, while plain RTC waits until the device is
        // awake; both measure against System.currentTimeMillis().
        this.alarmType = isWakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        this.alarmManager = (AlarmManager) this.context.getSystemService(XorStringCodec._se_v1("").intern());
        this.idle = true;
    }

    public boolean start() {
        String TAG = XorStringCodec._se_v1("").intern();
        // A second start() before the alarm fires is rejected, so one instance never holds two
        // receivers or two alarms.
        if (!this.idle) {
            DebugLogger.e(TAG, XorStringCodec._se_v1("").intern());
            return false;
        }
        this.idle = false;
        // The receiver is registered before the alarm is set, so the broadcast cannot arrive
        // before anything is listening for it.
        this.receiver = new AlarmReceiver2();
        this.context.registerReceiver(this.receiver, new IntentFilter(XorStringCodec._se_v1("").intern()));
        this.triggerTime = String.valueOf(System.currentTimeMillis());
        Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Trigger time is the current wall-clock time plus delayMillis, e.g. 1000000 + 5000 =
        // 1005000; the exact variant that is allowed while idle can fire during low-power idle
        // modes.
        this.alarmManager.setExactAndAllowWhileIdle(this.alarmType, System.currentTimeMillis() + delayMillis, this.pendingIntent);
        DebugLogger.i(TAG, XorStringCodec._se_v1("").intern() + this.triggerTime);
        return true;
    }

    public void stop() {
        // Cancels only when start() has set up an alarm that has not fired; the receiver is
        // unregistered in every case.
        if (this.alarmManager != null && this.pendingIntent != null && !this.idle) {
            String str = XorStringCodec._se_v1("").intern() + this.triggerTime;
            String TAG = XorStringCodec._se_v1("").intern();
            DebugLogger.i(TAG, str);
            this.alarmManager.cancel(this.pendingIntent);
        }
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // Unregistering a receiver the context no longer holds throws; that is logged, and
        // receiver is cleared only after a successful unregister.
        try {
            if (this.receiver != null) {
                context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
            String str = XorStringCodec._se_v1("").intern() + e.getMessage();
            String TAG = XorStringCodec._se_v1("").intern();
            DebugLogger.e(TAG, str);
        }
    }

    private class AlarmReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction()
                        .equals(XorStringCodec._se_v1("").intern())) {
                    String str = XorStringCodec._se_v1("").intern() + AlarmTimer.this.triggerTime;
                    DebugLogger.i(XorStringCodec._se_v1("").intern(),
                            str);
                    // Idle is reset and the receiver removed before the task runs, so the task
                    // itself can call start() again.
                    AlarmTimer.this.idle = true;
                    AlarmTimer.this.unregisterReceiver();
                    AlarmTimer.this.task.run();
                }
            }
        }
    }
}
