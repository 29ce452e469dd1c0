/*
 * Handles intents that carry a push message's delivery state, rebuilding the message as a
 * MessageV3 wrapped in a MessageRecord that also holds a status, a tag and a retry count. matches
 * accepts an intent only when both its action and the method from getIntentMethod equal expected
 * constants. extractMessage parses the extras. reportObject chooses one of four ReportUtils state
 * reports from the record's retry count. handleMessage stores the record's status as a
 * notification id in NotificationCache under the message's upload package name. Both consuming
 * overrides cast their argument to MessageRecord, so they rely on the object extractMessage
 * returns.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.handler.action.model.MessageRecord;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.notification.resource.NotificationCache;
import com.meizu.cloud.pushsdk.util.ReportUtils;

public class MessageReportHandler extends BaseHandler {
   public MessageReportHandler(Context context, HandlerCallback callback) {
      super(context, callback);
   }

   @Override
   public int getMessageType() {
      // The char literal is widened to its int value; it is a fixed constant distinct from
      // CancelNotificationHandler's type.
      return '耀';
   }

   protected void reportByStatus(MessageRecord record) {
      // The value switched on is the retries field set by parseMessage, which defaults to 0 when
      // the intent lacks that extra, so such a record gets the state-zero report.
      int retries = record.getRetries();
      String tag = XorStringCodec._se_v1("").intern();
      // each code from -2 to 1 selects its own report; other values report nothing
      switch(retries) {
      case -2:
         DebugLogger.e(tag, XorStringCodec._se_v1("").intern());
         // All four reports pass the same fields of the wrapped MessageV3, including its
         // delayed-report millis, and differ only in which ReportUtils method is called.
         ReportUtils.reportStateMinusTwo(this.getContext(), record.getMessage().getUploadDataPackageName(), record.getMessage().getDeviceId(), record.getMessage().getTaskId(), record.getMessage().getSeqId(), record.getMessage().getPushTimestamp(), record.getMessage().getDelayedReportMillis());
         return;
      case -1:
         DebugLogger.e(tag, XorStringCodec._se_v1("").intern());
         ReportUtils.reportStateMinusOne(this.getContext(), record.getMessage().getUploadDataPackageName(), record.getMessage().getDeviceId(), record.getMessage().getTaskId(), record.getMessage().getSeqId(), record.getMessage().getPushTimestamp(), record.getMessage().getDelayedReportMillis());
         return;
      case 0:
         DebugLogger.e(tag, XorStringCodec._se_v1("").intern());
         ReportUtils.reportStateZero(this.getContext(), record.getMessage().getUploadDataPackageName(), record.getMessage().getDeviceId(), record.getMessage().getTaskId(), record.getMessage().getSeqId(), record.getMessage().getPushTimestamp(), record.getMessage().getDelayedReportMillis());
         return;
      case 1:
         DebugLogger.e(tag, XorStringCodec._se_v1("").intern());
         // Case 1 has no return but falls into the empty default, so it ends the same way as the
         // other cases.
         ReportUtils.reportStateOne(this.getContext(), record.getMessage().getUploadDataPackageName(), record.getMessage().getDeviceId(), record.getMessage().getTaskId(), record.getMessage().getSeqId(), record.getMessage().getPushTimestamp(), record.getMessage().getDelayedReportMillis());
      default:
      }
   }

   protected void onNotificationClicked(MessageRecord record, BaseNotification notification) {
      // The status set by parseMessage, 0 when the extra is absent, is logged and then saved as
      // the notification id for the message's upload package name.
      StringBuilder logMessage = (new StringBuilder(XorStringCodec._se_v1("").intern()).append(record.getStatus()));
      DebugLogger.e(XorStringCodec._se_v1("").intern(), logMessage.toString());
      NotificationCache.saveNotificationId(this.getContext(), record.getMessage().getUploadDataPackageName(), record.getStatus());
   }

   @Override
   protected void handleMessage(Object data, BaseNotification notification) {
      this.onNotificationClicked((MessageRecord)data, notification);
   }

   @Override
   public boolean matches(Intent intent) {
      DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
      // getIntentMethod is evaluated only after the action matches, because of the short-circuit.
      return XorStringCodec._se_v1("").intern().equals(intent.getAction()) && XorStringCodec._se_v1("").intern().equals(this.getIntentMethod(intent));
   }

   @Override
   protected void reportObject(Object data) {
      this.reportByStatus((MessageRecord)data);
   }

   @Override
   protected Object extractMessage(Intent intent) {
      return this.parseMessage(intent);
   }

   protected MessageRecord parseMessage(Intent intent) {
      // Missing string extras become null and are passed unchanged to MessageV3.parse; the boolean
      // flag defaults to false and the delay to 0.
      String message = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String taskId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String seqId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String deviceId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String pushTimestamp = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      String uploadDataPackageName = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      boolean flag = intent.getBooleanExtra(XorStringCodec._se_v1("").intern(), false);
      long delayedReportMillis = intent.getLongExtra(XorStringCodec._se_v1("").intern(), 0L);
      // The log line joins task id, sequence id, device id and the raw message, with separator
      // constants between them.
      StringBuilder logMessage = (new StringBuilder(XorStringCodec._se_v1("").intern()).append(taskId)).append(XorStringCodec._se_v1("").intern()).append(seqId).append(XorStringCodec._se_v1("").intern()).append(deviceId).append(XorStringCodec._se_v1("").intern()).append(message);
      DebugLogger.i(XorStringCodec._se_v1("").intern(), logMessage.toString());
      // The app's own package name from the Context is passed alongside the upload package name
      // read from the intent, so the two can differ.
      MessageV3 messageV3 = MessageV3.parse(this.getContext().getPackageName(), message, pushTimestamp, deviceId, taskId, seqId, uploadDataPackageName, flag, delayedReportMillis);
      MessageRecord record = new MessageRecord(messageV3);
      String tag = intent.getStringExtra(XorStringCodec._se_v1("").intern());
      int status = intent.getIntExtra(XorStringCodec._se_v1("").intern(), 0);
      // Status and retries both default to 0 when absent; they are set after construction because
      // MessageRecord is built from the MessageV3 alone.
      int retries = intent.getIntExtra(XorStringCodec._se_v1("").intern(), 0);
      record.setStatus(status);
      record.setTag(tag);
      record.setRetries(retries);
      return record;
   }
}
