/*
 * A BaseCommand for a package that adds a list of strings, written and read after the base fields.
 * The boolean constructor argument picks the command type: 2002 for true and 2003 for false.
 * toString appends that type.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class StringListMessage extends BaseCommand {
    private java.util.ArrayList<java.lang.String> list;

    @Override
    public final java.lang.String toString() {
        return new java.lang.StringBuilder(XorStringCodec.xorTransform(""
                ).intern())
                .append(getCommandType()).toString();
    }

    @Override
    public final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putStringArrayList(XorStringCodec.xorTransform("").intern(), list);
    }

    public StringListMessage(boolean z, java.lang.String str, java.util.ArrayList<java.lang.String> arrayList) {
        super(z ? 2002 : 2003, str);
        // The list reference is stored as given, so changes the caller later makes to that list
        // show up in the next encode.
        this.list = arrayList;
    }

    @Override
    public final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
        this.list = pushBundle.getStringArrayList(XorStringCodec.xorTransform("").intern());
    }
}
