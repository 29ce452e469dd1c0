/*
 * Notification command of type 5 that carries a task id string, a long, a notification item as
 * JSON, a signal string and a byte array. The three-argument constructor sets the first three for
 * sending. encode writes all five fields. decode reads them back, parses the item and copies the
 * long onto it as its message id, which getMsgId also returns.
 */
package com.vivo.push.message;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.PushCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.NotifyMessageConverter;

public final class NotificationMessageCommand extends PushCommand {
    private String taskId;
    private long timestamp;
    private InsideNotificationItem insideNotificationItem;
    private String signal;
    private byte[] encrypted;

    public NotificationMessageCommand() {
        super(5);
    }

    public NotificationMessageCommand(String taskId, long timestamp, InsideNotificationItem item) {
        this();
        this.taskId = taskId;
        this.timestamp = timestamp;
        this.insideNotificationItem = item;
    }

    protected final void encode(PushBundle bundle) {
        bundle.putString(XorStringCodec.xorTransform("").intern(), this.taskId);
        bundle.putLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
        // The item is serialised at encode time, so any changes made to it after construction are
        // included.
        bundle.putString(XorStringCodec.xorTransform("").intern(), NotifyMessageConverter.toJson(this.insideNotificationItem));
        bundle.putString(XorStringCodec.xorTransform("").intern(), this.signal);
        bundle.putByteArray(XorStringCodec.xorTransform("").intern(), this.encrypted);
    }

    /**
     * Returns the task id string, not the notification content.
     */
    public final String getPayload() {
        return this.taskId;
    }

    protected final void decode(PushBundle bundle) {
        this.taskId = bundle.getString(XorStringCodec.xorTransform("").intern());
        // A missing long decodes to -1, and that -1 then becomes the item's message id.
        this.timestamp = bundle.getLong(XorStringCodec.xorTransform("").intern(), -1L);
        this.signal = bundle.getString(XorStringCodec.xorTransform("").intern());
        this.encrypted = bundle.getByteArray(XorStringCodec.xorTransform("").intern());
        String itemJson = bundle.getString(XorStringCodec.xorTransform("").intern());
        // Empty JSON skips parsing and leaves any item already held in place; the id below is
        // still stamped on that item.
        if(!TextUtils.isEmpty(itemJson)) {
            this.insideNotificationItem = NotifyMessageConverter.fromJson(itemJson);
        }

        if(this.insideNotificationItem != null) {
            this.insideNotificationItem.setMsgId(this.timestamp);
        }
    }

    public final long getMsgId() {
        return this.timestamp;
    }

    public final InsideNotificationItem getItem() {
        return this.insideNotificationItem;
    }

    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
