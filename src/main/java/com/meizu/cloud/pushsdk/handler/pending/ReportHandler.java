/*
 * Matches intents whose action and method both equal fixed strings decoded from XorStringCodec,
 * under message type 524288. It adds no notification handling of its own. Its untyped hooks cast
 * to MessageV3 and forward to the typed methods: extractMessage reads the parcelable extra, and
 * reportObject sends package, device, task, sequence, timestamp and delay through ReportUtils.
 * onShown only writes an error log, and getStatus is always 0.
 */
package com.meizu.cloud.pushsdk.handler.pending;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.notify.NotificationMessageHandler;
import com.meizu.cloud.pushsdk.util.ReportUtils;

public class ReportHandler extends NotificationMessageHandler {
    public ReportHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }


    @Override
    public int getMessageType() {
        return 524288;
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("")
                .intern(),
                XorStringCodec._se_v1("")
                .intern());
        // Both checks must pass; an intent with this action but another method returns false.
        return XorStringCodec._se_v1("")
                .intern().equals(intent.getAction())
                && XorStringCodec._se_v1("")
                .intern().equals(getIntentMethod(intent));
    }

    @Override
    protected void onShown(Object message) {
        this.reportShown((MessageV3) message);
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return this.parseMessage(intent);
    }

    @Override
    protected void reportObject(Object message) {
        // The generic report hook goes to reportClicked, so reports from this path reach
        // ReportUtils rather than only the log.
        this.reportClicked((MessageV3) message);
    }

    @Override
    protected int getStatus(Object message) {
        return this.computeDisplayStatus((MessageV3) message);
    }

    @Override
    protected void reportShown(MessageV3 message) {
        DebugLogger.e(XorStringCodec._se_v1("")
                .intern(),
                XorStringCodec._se_v1("")
                .intern());
    }

    @Override
    protected void reportClicked(MessageV3 message) {
        // All six report fields come from the message itself; only the context is taken from this
        // handler.
        ReportUtils.report(this.getContext(), message.getUploadDataPackageName(), message.getDeviceId(), message.getTaskId(), message.getSeqId(), message.getPushTimestamp(), message.getDelayedReportMillis());
    }


    @Override
    protected int computeDisplayStatus(MessageV3 message) {

        return 0;
    }

    @Override
    protected MessageV3 parseMessage(Intent intent) {
        // A missing extra yields null, which the casting hooks above pass on unchanged.
        MessageV3 message = intent.getParcelableExtra(XorStringCodec._se_v1("")
                .intern());
        return message;
    }
}
