package cn.jiguang.scheduler;

import android.os.Message;

// A message handled when MessageScheduler's timer fires; mode and delay are set when it is scheduled.
public abstract class MessageCallback {
    public long delay;
    public int mode;

    public void onMessage(Message message) {
        handleMessage(message);
    }

    public void handleMessage(Message message) {
    }
}
