package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.notify.NotiScheduler;
import cn.jpush.android.receiver.SafeRunnable;

// Declared by the host app: the alarm of timed notifications lands here; what is due is shown or cancelled.
public class SchedulerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        JCoreHelper.futureExecutor(appContext, new SafeRunnable() {
            @Override
            public void execute() {
                NotiScheduler.getInstance().schedule(appContext, null);
            }
        });
    }
}
