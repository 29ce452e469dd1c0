package cn.jiguang.commons.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** PackageMonitor's receiver of package added/removed broadcasts; the event is handled on the pool. */
final class PackageReceiver extends BroadcastReceiver {
    final PackageMonitor monitor;

    PackageReceiver(PackageMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PackageMonitor.handlePackageEvent(monitor, intent, intent.getAction());
            }
        });
    }
}
