/*
 * Handles a heartbeat message in a fixed order: it notifies the ClientManager channel singleton,
 * writes a file log line, and then raises the HEARTBEAT event on ActionManager2. Other message
 * types pass through untouched. handle returns true for any input, and the lifecycle hooks do
 * nothing.
 */
package com.igexin.push.core.action;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.task.BaseAction;

public final class HeartbeatAction extends BaseAction {
  private static final String TAG = "HeartbeatAction";
  
  @Override
  public final void prepare() {}
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof HeartbeatMessage) {
      ClientManager.Channel.getInstance().onHeartbeat();
      PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
      ActionManager2.getInstance().onEvent(ActionManager2.Event.HEARTBEAT);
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
