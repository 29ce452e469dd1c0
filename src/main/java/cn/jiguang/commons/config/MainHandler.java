package cn.jiguang.commons.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler {
    final Watchdog owner;

    MainHandler(Watchdog owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Watchdog.handleMainMessage(owner, msg);
    }
}
