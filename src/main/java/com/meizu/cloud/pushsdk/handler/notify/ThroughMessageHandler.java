/*
 * Handles pass-through messages, reporting message type 8. Matching intents are parsed into a
 * MessageV3 holding the message text and its task id, device id, sequence id, timestamp and
 * package. The callback receives the text twice, once plain and once with a ReportInfo JSON built
 * from those ids. matches() first requires type 1 to be enabled for the intent's package, then
 * tests one fixed action with the method or the message extra, and finally falls back to another
 * fixed action. For one action parseMessage does not parse: it hands the raw intent to onRawIntent
 * and returns null.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.action.model.ReportInfo;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.util.ReportUtils;

public class ThroughMessageHandler extends BaseHandler {

    public ThroughMessageHandler(Context context, HandlerCallback onEventCallBack) {
        super(context, onEventCallBack);
    }

    @Override
    public int getMessageType() {
        return 8;
    }

    protected void handleThrough(MessageV3 messageV3, BaseNotification baseNotification) {
        // A null message, as from the raw-intent path, or empty text calls neither callback
        // method.
        if(getCallback() != null && messageV3 != null && !TextUtils.isEmpty(messageV3.getThroughMessage())){
            getCallback().onThroughMessage(getContext(),messageV3.getThroughMessage());
            // Builder fields map as type = task id, source = seq id, channel = push timestamp and
            // target = device id; the built JSON is passed with the text.
            getCallback().onThroughMessageWithReport(getContext(),messageV3.getThroughMessage(),
                    ReportInfo.newBuilder()
                    .setType(messageV3.getTaskId())
                    .setSource(messageV3.getSeqId())
                    .setChannel(messageV3.getPushTimestamp())
                    .setTarget(messageV3.getDeviceId())
                    .build()
                    .toJson());
        }
    }

    @Override
    protected void handleMessage(Object object, BaseNotification baseNotification) {
        handleThrough((MessageV3)object,baseNotification);
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        if (!isTypeEnabled(1,getUploadDataPackageName(intent))) {
            return false;
        }
        if (XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
            String method = getIntentMethod(intent);
            // The same key is both the expected method and the extra holding the message
            String throughMessageKey = XorStringCodec._se_v1("").intern();
            if (throughMessageKey.equals(method)) {
                return true;
            }

            // Reached only when the method is not the key. With no method at all, the message
            // extra decides, so such an intent matches if it carries a non-empty message that
            // isIgnoredMessage does not reject.
            if (TextUtils.isEmpty(getIntentMethod(intent))) {
                String throughMessage = intent.getStringExtra(throughMessageKey);
                if(!TextUtils.isEmpty(throughMessage) && !isIgnoredMessage(throughMessage)){
                    return true;
                }
            }
        }
        // Fallback when neither test above accepted the intent: it still matches if its action
        // equals this other fixed string.
        return XorStringCodec._se_v1("").intern().equals(intent.getAction());
    }

    @Override
    protected void reportObject(Object object) {
        reportThrough((MessageV3) object);
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return parseMessage(intent);
    }

    protected void reportThrough(MessageV3 messageV3){
        // Without both a device id and a task id, nothing is reported.
        if(messageV3 != null && !TextUtils.isEmpty(messageV3.getDeviceId())
                && !TextUtils.isEmpty(messageV3.getTaskId())){
            // The report goes under the package that getReportPackageName finds in the message
            // text; if that is empty, the intent's upload-data package is used.
            String ssoPkg = getReportPackageName(messageV3.getThroughMessage());
            if(!TextUtils.isEmpty(ssoPkg))
                ReportUtils.reportThroughMessage(getContext(),ssoPkg, messageV3.getDeviceId(),
                        messageV3.getTaskId(), messageV3.getSeqId(), messageV3.getPushTimestamp());
            else
                ReportUtils.reportThroughMessage(getContext(),messageV3.getUploadDataPackageName(), messageV3.getDeviceId(),
                        messageV3.getTaskId(), messageV3.getSeqId(), messageV3.getPushTimestamp());
        }
    }

    protected MessageV3 parseMessage(Intent intent) {
        MessageV3 messageV3 = new MessageV3();
        if (XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
            // This action is handed to the callback as is
            getCallback().onRawIntent(getContext(),intent);
            // Both handleThrough and reportThrough check for null, so this intent gets no
            // through-message callback or report.
            return null;
        }else {
            String throughMessage = intent.getStringExtra(XorStringCodec._se_v1("").intern());
            messageV3.setThroughMessage(throughMessage);
            messageV3.setTaskId(getTaskId(intent));
            messageV3.setDeviceId(getDeviceId(intent));
            messageV3.setSeqId(getSeqId(intent));
            messageV3.setPushTimestamp(getPushTimestamp(intent));
            messageV3.setUploadDataPackageName(getUploadDataPackageName(intent));
            return messageV3;
        }
    }

}
