/*
 * Task that starts the connection as soon as it runs, but only while the client manager is
 * enabled.
 */
package com.igexin.push.protocol.mode;

import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.connect.ClientManager;
import com.igexin.schedule.ScheduledTask;

/** A new connection is asked for: connects now. */
public final class ModeTwoTask extends ScheduledTask {
    @Override
    public void execute() {
        if (ClientManager.Holder.getInstance().enabled) {
            ConnectionManager.getInstance().onStarted();
        }
    }
}
