/*
 * Recognizes intents that ask for a pushed notification to be removed, turns their extras into a
 * CancelEvent, then cancels that notification id and reports the cancellation. matches checks the
 * intent's action and a type read from the payload JSON. extractMessage builds the event from
 * string extras. handleMessage cancels through the system NotificationManager and then through the
 * canceller held by PushCore. reportObject sends statistics taken from the event's payload.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushCore;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.handler.action.model.CancelEvent;
import com.meizu.cloud.pushsdk.handler.action.model.PushPayload;
import com.meizu.cloud.pushsdk.handler.action.notification.NotificationCanceller;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.util.ReportUtils;

public class CancelNotificationHandler extends BaseHandler {
   public CancelNotificationHandler(Context context, HandlerCallback callback) {
      super(context, callback);
   }

   @Override
   public int getMessageType() {
      // Fixed constant naming this handler's message type; it differs from the one
      // MessageReportHandler returns.
      return 262144;
   }

   protected void reportStat(CancelEvent event) {
      // Reads all ids and the timestamp from the payload's statistics, so the event must carry a
      // payload with statistics when reported.
      ReportUtils.reportCancelNotification(this.getContext(), event.getPackageName(), event.getPayload().getStatistics().getDeviceId(), event.getPayload().getStatistics().getTaskId(), event.getPayload().getStatistics().getSeqId(), event.getPayload().getStatistics().getPushTimestamp());
   }

   protected void cancelNotification(CancelEvent event, BaseNotification notification) {
      NotificationManager notificationManager = (NotificationManager)this.getContext().getSystemService(XorStringCodec._se_v1("").intern());
      // Without the system service, nothing is cancelled, not even through the PushCore canceller.
      if(notificationManager != null) {
         StringBuilder logMessage = (new StringBuilder(XorStringCodec._se_v1("").intern()).append(event.getNotificationId()));
         DebugLogger.e(XorStringCodec._se_v1("").intern(), logMessage.toString());
         notificationManager.cancel(event.getNotificationId());
         // The same id goes to the canceller held by PushCore after the system cancel; that step
         // is skipped when PushCore has none.
         NotificationCanceller canceller = PushCore.getInstance(this.getContext()).getNotificationCanceller();
         if(canceller != null) {
            canceller.cancelNotification(event.getNotificationId());
         }

      }
   }

   @Override
   protected void handleMessage(Object data, BaseNotification notification) {
      this.cancelNotification((CancelEvent)data, notification);
   }

   @Override
   public boolean matches(Intent intent) {
      DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
      String payloadJson = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      // type stays 0 when the payload extra is missing or empty or has no throttle header;
      // otherwise a throttle start of 3 is compared below as the string "3", and the action must
      // also match.
      boolean matched = false;
      int type = 0;
      PushPayload payload;
      if(!TextUtils.isEmpty(payloadJson)) {
         payload = PushPayload.fromJson(payloadJson);
         // the payload's control header is its first object (ThrottleConfig); its first value is the type
         if(payload.getThrottle() != null) {
            type = payload.getThrottle().getStart();
         }
      }

      if(XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
         if(XorStringCodec._se_v1("").intern().equals(String.valueOf(type))) {
            matched = true;
         }
      }

      return matched;
   }

   @Override
   protected void reportObject(Object data) {
      this.reportStat((CancelEvent)data);
   }

   @Override
   protected Object extractMessage(Intent intent) {
      return this.parseCancelMessage(intent);
   }

   protected CancelEvent parseCancelMessage(Intent intent) {
      // Missing extras come back as null; note the constructor takes message and package name
      // first, then task, sequence and device ids.
      String taskId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String deviceId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String seqId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String message = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String packageName = this.getUploadDataPackageName(intent);
      return new CancelEvent(message, packageName, taskId, seqId, deviceId);
   }
}
