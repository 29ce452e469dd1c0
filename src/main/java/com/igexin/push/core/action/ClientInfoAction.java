/*
 * Handles a client-info message by logging the received client id, alias and token, and
 * reconciling them with the session state held in PushGlobals. When the received client id differs
 * from PushGlobals.sessionId, the session is marked invalid and the new id is adopted. If both
 * alias and token are non-empty they are also stored as session and device keys and persisted with
 * PushServiceManager.saveAll; otherwise only the id is passed to setSessionId. After that check,
 * every client-info message ends with a batch packet from ConnectionManager being submitted to the
 * sender held by CoreContext.
 */
package com.igexin.push.core.action;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.protocol.BatchPacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.network.ConnectionManager;

public final class ClientInfoAction extends BaseAction {
  private static final String TAG = "";
  
  /**
   * Keeps key values out of the logs: any non-empty value becomes "****", while null or empty
   * values still appear as "null" or "" so that a missing value stays visible.
   */
  private static String mask(String value) {
    return TextUtils.isEmpty(value) ? String.valueOf(value) : "****";
  }
  
  @Override
  public final void prepare() {}
  
  @Override
  public final boolean handle(Object message) {
    // Any other message type is ignored but is still reported as handled, since handle always
    // returns true.
    if (message instanceof ClientInfoMessage) {
      ClientInfoMessage clientInfo = (ClientInfoMessage)message;
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(clientInfo.clientId).append(XorStringCodec._se_v1("").intern()).append(PushGlobals.sessionId).toString(), new Object[0]);
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(clientInfo.alias)).append(XorStringCodec._se_v1("").intern()).append(mask(clientInfo.token)).toString(), new Object[0]);
      // The whole block runs only when the incoming client id differs from the stored session id;
      // a matching id goes straight to the final log line and the packet submission.
      if (clientInfo.clientId != PushGlobals.sessionId) {
        // The session is marked invalid before any new id or key is written.
        PushGlobals.sessionValid = false;
        StringBuilder builder = (new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId);
        String separator = XorStringCodec._se_v1("").intern();
        StringBuilder idBuilder = builder.append(separator).append(clientInfo.clientId);
        String suffix = XorStringCodec._se_v1("").intern();
        String idMessage = idBuilder.append(suffix).toString();
        String tag = XorStringCodec._se_v1("").intern();
        PushLogger.debugTagged(tag, idMessage);
        PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId).append(separator).append(clientInfo.clientId).append(suffix).toString(), new Object[0]);
        PushLogger.debugTagged(tag, (new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(PushGlobals.sessionKey)).append(separator).append(mask(clientInfo.alias)).append(suffix).toString());
        PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(mask(PushGlobals.sessionKey)).append(separator).append(mask(clientInfo.alias)).append(suffix).toString(), new Object[0]);
        // The stored keys are replaced only when both alias and token are non-empty, so a message
        // carrying just one of them cannot overwrite the keys.
        if (!TextUtils.isEmpty(clientInfo.alias) && !TextUtils.isEmpty(clientInfo.token)) {
          PushServiceManager manager = PushServiceManager.getInstance();
          String sessionKey = clientInfo.alias;
          String deviceKey = clientInfo.token;
          PushGlobals.sessionId = clientInfo.clientId;
          // an already known device key is kept
          if (TextUtils.isEmpty(PushGlobals.deviceKey)) {
            PushGlobals.deviceKey = deviceKey;
          }
          PushGlobals.sessionKey = sessionKey;
          manager.saveAll();
        } else {
          // When alias or token is missing, the existing session and device keys stay as they are
          // and only the id is handed to the storage manager.
          PushServiceManager.getInstance().setSessionId(clientInfo.clientId);
        } 
        // This is reset only after an id change; a matching id leaves lastUpdateTime untouched.
        PushGlobals.lastUpdateTime = 0L;
      } 
      PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sessionId).append(XorStringCodec._se_v1("").intern()).append(mask(PushGlobals.sessionKey)).append(XorStringCodec._se_v1("").intern()).append(mask(PushGlobals.deviceKey)).toString(), new Object[0]);
      // This runs for every ClientInfoMessage, whether or not the id changed.
      BatchPacket packet = ConnectionManager.createBatchPacket();
      CoreContext.Holder.getInstance().sender.submit(packet);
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
