/*
 * Pass-through command of type 3 whose payload is an UnvarnishedMessage, held as JSON beside the
 * key and long of BaseMessageCommand. decode builds the message from the text and gives it the
 * parent long as its id. encode and getMessageJson turn the message back into JSON.
 */
package com.vivo.push.message;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.model.UnvarnishedMessage;

public final class PassThroughCommand extends BaseMessageCommand {
    protected UnvarnishedMessage unvarnishedMessage;

    public PassThroughCommand() {
        super(3);
    }

    @Override
    protected final void encode(PushBundle bundle) {
        super.encode(bundle);
        // Requires unvarnishedMessage to be set; if the field is null, this line throws
        // NullPointerException.
        String json = this.unvarnishedMessage.unpackToJson();
        bundle.putString(XorStringCodec.xorTransform("").intern(), json);
    }

    public final String getMessageJson() {
        String json = this.unvarnishedMessage == null ? null : this.unvarnishedMessage.unpackToJson();
        return json;
    }

    @Override
    protected final void decode(PushBundle bundle) {
        super.decode(bundle);
        String json = bundle.getString(XorStringCodec.xorTransform("").intern());
        // Empty or missing text leaves the message unset, so getMessage may return null.
        if(!TextUtils.isEmpty(json)) {
            this.unvarnishedMessage = new UnvarnishedMessage(json);
            this.unvarnishedMessage.setMsgId(this.getExpireTime());
        }
    }

    public final UnvarnishedMessage getMessage() {
        return this.unvarnishedMessage;
    }

    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
