/*
 * Notification command of type 4 that carries an InsideNotificationItem as JSON on top of the key
 * and long of BaseMessageCommand. encode serialises the item and caches the text in jsonStr.
 * decode parses the text back and stamps the item with the decoded parent long as its message id,
 * so getJson can return either the cached text or a fresh serialisation.
 */
package com.vivo.push.message;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.NotifyMessageConverter;

public final class NotificationItemCommand extends BaseMessageCommand {
    protected InsideNotificationItem item;
    private String jsonStr;

    public NotificationItemCommand() {
        super(4);
    }

    @Override
    protected final void encode(PushBundle bundle) {
        super.encode(bundle);
        // The cache is refreshed on every encode, so a later getJson returns the same text that
        // was sent.
        this.jsonStr = NotifyMessageConverter.toJson(this.item);
        bundle.putString(XorStringCodec.xorTransform("").intern(), this.jsonStr);
    }

    public final InsideNotificationItem getItem() {
        return this.item;
    }

    @Override
    protected final void decode(PushBundle bundle) {
        super.decode(bundle);
        this.jsonStr = bundle.getString(XorStringCodec.xorTransform("").intern());
        // Empty or missing JSON leaves item untouched, so it may stay null.
        if(!TextUtils.isEmpty(this.jsonStr)) {
            this.item = NotifyMessageConverter.fromJson(this.jsonStr);
            if(this.item != null) {
                this.item.setMsgId(this.getExpireTime());
            }
        }
    }

    public final String getJson() {
        String json;
        // The item is serialised again only when no cached text exists; when there is neither text
        // nor item, null is returned.
        if(TextUtils.isEmpty(this.jsonStr)) {
            String itemJson = this.item == null ? null : NotifyMessageConverter.toJson(this.item);
            json = itemJson;
        }
        else {
            json = this.jsonStr;
        }

        return json;
    }

    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
