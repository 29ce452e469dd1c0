/*
 * Holds the fields shared by commands tied to an app package: alias, package name, timestamp, a
 * state value and an optional extra string. encode and decode move these through a PushBundle, and
 * subclasses call them before handling their own fields. resolveNetType works out the state value
 * from the package the first time it is needed and caches it in the same field that encode writes.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public class BaseCommand extends com.vivo.push.PushCommand {
    private java.lang.String alias = null;
    private java.lang.String extra;
    /**
     * -1 marks the value as not yet resolved; resolveNetType only recomputes while it holds -1.
     */
    private int netType = -1;
    private java.lang.String packageName;
    private int sequence;
    private long timestamp = -1;

    public BaseCommand(int i, java.lang.String str) {
        super(i);
        this.packageName = str;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setSequence(int i) {
        this.sequence = i;
    }

    @Override
    public java.lang.String toString() {
        return XorStringCodec.xorTransform("").intern();
    }

    public final void setAlias(java.lang.String str) {
        this.alias = str;
    }

    public final java.lang.String getAlias() {
        return this.alias;
    }

    @Override
    protected void encode(com.vivo.push.PushBundle pushBundle) {
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.alias);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.packageName);
        // a fixed value is written here, not the timestamp field
        pushBundle.putLong(XorStringCodec.xorTransform("").intern(), 323L);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.netType);
        // The extra key is written only for a non-empty value, so a null or empty extra leaves no
        // entry for it in the bundle.
        if (!android.text.TextUtils.isEmpty(this.extra)) {
            pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.extra);
        }
    }

    @Override
    protected void decode(com.vivo.push.PushBundle pushBundle) {
        this.alias = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.packageName = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        // The supplied default for both timestamp and netType is 0. Because 0 is not -1, a decoded
        // command whose netType key was missing is not resolved again by resolveNetType.
        this.timestamp = pushBundle.getLong(XorStringCodec.xorTransform("").intern(), 0L);
        this.netType = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
        this.extra = pushBundle.getString(XorStringCodec.xorTransform("").intern());
    }

    /**
     * Returns the cached value when it is set. Otherwise it asks ClientStateLoader about
     * packageName, or about getPackageName() when packageName is empty, and returns -1 without
     * caching when both are empty. Example: with netType -1, packageName "a.b" and extra "x", the
     * getState result is stored and then replaced by 2.
     */
    public final int resolveNetType(android.content.Context context) {
        if (this.netType == -1) {
            java.lang.String str = this.packageName;
            if (android.text.TextUtils.isEmpty(str)) {
                java.lang.String message = XorStringCodec.xorTransform("").intern();
                java.lang.String tag = XorStringCodec.xorTransform("").intern();
                com.vivo.push.util.LogUtil.debug(tag, message);
                str = getPackageName();
                if (android.text.TextUtils.isEmpty(str)) {
                    com.vivo.push.util.LogUtil.debug(tag, XorStringCodec.xorTransform("").intern());
                    return -1;
                }
            }
            // If getState yields -1 and extra is empty, the field stays -1, so the next call asks
            // again.
            this.netType = com.vivo.push.util.ClientStateLoader.getState(context, str);
            // a non-empty extra always yields 2
            if (!android.text.TextUtils.isEmpty(this.extra)) {
                this.netType = 2;
            }
        }
        return this.netType;
    }

    /**
     * After this, a later encode omits the extra key, and a fresh resolution no longer forces the
     * value to 2.
     */
    public final void clearExtra() {
        this.extra = null;
    }
}
