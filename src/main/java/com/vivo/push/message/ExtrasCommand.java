/*
 * Command with type 2012 that sends a map of string extras plus a long timestamp through a
 * PushBundle, with the map stored as a serializable value. A sender builds it with the timestamp
 * constructor and setExtras and then encodes it. A receiver decodes it and can log a summary with
 * printExtras, which reads one of two map entries.
 */
package com.vivo.push.message;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.PushCommand;
import com.vivo.push.util.LogUtil;

import java.util.HashMap;

public final class ExtrasCommand extends PushCommand {
    private HashMap<String, String> extras;
    private long timestamp;

    public ExtrasCommand() {
        super(2012);
    }

    public ExtrasCommand(long timestamp) {
        // Chains to the no-arg constructor so the 2012 type is set before the timestamp is stored.
        this();
        this.timestamp = timestamp;
    }

    public final void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public final void encode(PushBundle bundle) {
        bundle.putSerializable(XorStringCodec.xorTransform("").intern(), this.extras);
        bundle.putLong(XorStringCodec.xorTransform("")
                .intern(), this.timestamp);
    }

    public final void printExtras() {
        String tag = XorStringCodec.xorTransform("").intern();
        String message;
        // When there is no map, a fixed message is logged and no lookup is done, so a null map is
        // never dereferenced.
        if (this.extras == null) {
            message = XorStringCodec.xorTransform("").intern();
        } else {
            StringBuilder builder = new StringBuilder(XorStringCodec.xorTransform("")
                    .intern()).append(this.timestamp).append(XorStringCodec.xorTransform("").intern());
            String value = this.extras.get(XorStringCodec.xorTransform("").intern());
            // fall back to a second key when the first one has no value
            message = builder.append(TextUtils.isEmpty(value)
                    ? this.extras.get(XorStringCodec.xorTransform("").intern()) : value).toString();
        }

        LogUtil.debug(tag, message);
    }

    @Override
    public final void decode(PushBundle bundle) {
        // The value stored under this key must be a HashMap or null; any other serializable type
        // makes the cast throw ClassCastException.
        this.extras = (HashMap) bundle.getSerializable(XorStringCodec.xorTransform("")
                .intern());
        // A missing timestamp keeps the value already held, which is 0 after the no-arg
        // constructor.
        this.timestamp = bundle.getLong(XorStringCodec.xorTransform("")
                .intern(), this.timestamp);
    }

    public final String toString() {
        return new StringBuilder(XorStringCodec.xorTransform("")
                .intern()).append(this.timestamp).append(XorStringCodec.xorTransform("").intern()).toString();
    }
}
