/*
 * Handles only a LoginEvent whose result equals 1. For such an event it logs the login, writes a
 * line containing PushGlobals.clientId to the MessengerServer, sets PushGlobals.loggedIn, and
 * flushes the shared sender. Any other result or message type changes nothing, and handle still
 * returns true.
 */
package com.igexin.push.core.action;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.log.messaging.MessengerServer;
import com.igexin.push.config.PushConfig;
import com.igexin.push.protocol.LoginEvent;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.BaseAction;

public final class LoginAction extends BaseAction {
  /**
   * Built once, when the class loads, by appending a suffix to PushConfig.LOG_TAG.
   */
  private static final String logTag = PushConfig.LOG_TAG + XorStringCodec._se_v1("").intern();
  
  @Override
  public final void prepare() {}
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof LoginEvent && ((LoginEvent)message).result == 1) {
      String tag = logTag;
      PushLogger.debugTagged(tag, XorStringCodec._se_v1("").intern());
      PushLogger.filelogFormatted(tag + XorStringCodec._se_v1("").intern(), new Object[0]);
      MessengerServer.getInstance().write((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.clientId).toString());
      PushGlobals.loggedIn = true;
      // loggedIn is already true by the time flush is called.
      CoreContext.Holder.getInstance().sender.flush();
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
