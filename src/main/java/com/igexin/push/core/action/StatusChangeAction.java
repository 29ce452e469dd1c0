/*
 * Logs the status carried by a StatusEvent. When that status is 0, it also asks the transport
 * ConnectionManager singleton to reconnect. handle returns true for any input.
 */
package com.igexin.push.core.action;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.protocol.StatusEvent;
import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.core.task.BaseAction;

public final class StatusChangeAction extends BaseAction {
  private static final String TAG = "";
  
  @Override
  public final void prepare() {}
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof StatusEvent) {
      StatusEvent statusEvent = (StatusEvent)message;
      boolean shouldReconnect = false;
      // Only status 0 triggers a reconnect; for example, status 1 is logged and the method then
      // returns without reconnecting.
      if (statusEvent.status == 0)
        shouldReconnect = true; 
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(statusEvent.status).toString(), new Object[0]);
      if (shouldReconnect) {
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        // This ConnectionManager comes from the transport package, not from the push.network
        // package that ClientInfoAction uses.
        ConnectionManager.getInstance().reconnect();
      } 
    } 
    return true;
  }
  
  @Override
  public final void finish() {}
  
  @Override
  public final boolean isActive() {
    return false;
  }
}
