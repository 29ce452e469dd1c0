package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.control2.HeartbeatScheduler;

// Fires when control2/AlarmScheduler's heartbeat alarm goes off: the heartbeat scheduler checks whether
// its timer missed the interval (the process slept) and then runs the heartbeat.
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        HeartbeatScheduler.getInstance().refresh(context.getApplicationContext(), false);
    }
}
