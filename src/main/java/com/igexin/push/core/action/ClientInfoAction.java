package com.igexin.push.core.action;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.protocol.BatchPacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.push.core.ConnectionManager;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.core.storage.PushServiceManager;

public final class ClientInfoAction extends BaseAction {
  private static final String TAG = "";
  
  private static String mask(String value) {
    return TextUtils.isEmpty(value) ? String.valueOf(value) : "****";
  }
  
  @Override
  public final void prepare() {}
  
  @Override
  public final boolean handle(Object message) {
    if (message instanceof ClientInfoMessage) {
      ClientInfoMessage clientInfo = (ClientInfoMessage)message;
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(clientInfo.sessionId).append(XorStringCodec._se_v1("").intern()).append(PushGlobals.sessionId).toString(), new Object[0]);
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(clientInfo.sessionKey)).append(XorStringCodec._se_v1("").intern()).append(mask(clientInfo.deviceKey)).toString(), new Object[0]);
      if (clientInfo.sessionId != PushGlobals.sessionId) {
        PushGlobals.sessionValid = false;
        StringBuilder builder = (new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId);
        String separator = XorStringCodec._se_v1("").intern();
        StringBuilder idBuilder = builder.append(separator).append(clientInfo.sessionId);
        String suffix = XorStringCodec._se_v1("").intern();
        String idMessage = idBuilder.append(suffix).toString();
        String tag = XorStringCodec._se_v1("").intern();
        PushLogger.log(tag, idMessage);
        PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId).append(separator).append(clientInfo.sessionId).append(suffix).toString(), new Object[0]);
        PushLogger.log(tag, (new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(PushGlobals.sessionKey)).append(separator).append(mask(clientInfo.sessionKey)).append(suffix).toString());
        PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(PushGlobals.sessionKey)).append(separator).append(mask(clientInfo.sessionKey)).append(suffix).toString(), new Object[0]);
        if (!TextUtils.isEmpty(clientInfo.sessionKey) && !TextUtils.isEmpty(clientInfo.deviceKey)) {
          PushServiceManager manager = PushServiceManager.getInstance();
          String sessionKey = clientInfo.sessionKey;
          String deviceKey = clientInfo.deviceKey;
          PushGlobals.sessionId = clientInfo.sessionId;
          // an already known device key is kept
          if (TextUtils.isEmpty(PushGlobals.deviceKey)) {
            PushGlobals.deviceKey = deviceKey;
          }
          PushGlobals.sessionKey = sessionKey;
          manager.save();
        } else {
          PushServiceManager.getInstance().setSessionId(clientInfo.sessionId);
        } 
        PushGlobals.lastUpdateTime = 0L;
      } 
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId).append(XorStringCodec._se_v1("").intern()).append(mask(PushGlobals.sessionKey)).append(XorStringCodec._se_v1("").intern()).append(mask(PushGlobals.deviceKey)).toString(), new Object[0]);
      ConnectionManager.getInstance();
      BatchPacket packet = ConnectionManager.createBatchPacket();
      CoreContext.Holder.getInstance().sender.send((new StringBuilder(XorStringCodec._se_v1("").intern())).append(packet.packetId).toString(), packet, true);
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
