package com.igexin.push.protocol.mode;

import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.connect.ClientManager;
import com.igexin.schedule.ScheduledTask;

import java.util.concurrent.TimeUnit;

/** After the connection is lost: connects again once the client's delay policy allows. */
public final class ModeOneTask extends ScheduledTask {
    public ModeOneTask() {
        setDelay(ClientManager.Holder.getInstance().timer.now(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute() {
        if (ClientManager.Holder.getInstance().enabled) {
            ConnectionManager.getInstance().onStarted();
        }
    }
}
