/*
 * Command that carries two string lists, exposed as aliases and tags, on top of the label and type
 * of BaseCommand2. The type code comes from the constructor, so several command kinds can share
 * this layout. encode writes both lists and decode reads them back in the same order.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

import java.util.ArrayList;
import java.util.List;

public final class StringListCommand extends BaseCommand2 {

    private ArrayList<String> listA = null;
    private ArrayList<String> listT = null;

    public StringListCommand(int i) {
        super(i);
    }

    @Override
    protected final void encode(PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putStringArrayList(XorStringCodec.xorTransform("").intern(), this.listA);
        pushBundle.putStringArrayList(XorStringCodec.xorTransform("").intern(), this.listT);
    }


    public final ArrayList<String> getAliases() {
        return this.listA;
    }

    @Override
    protected final void decode(PushBundle pushBundle) {
        super.decode(pushBundle);
        // Each list is taken from the bundle as it is, so either getter can return null when a
        // list was absent or never set.
        this.listA = pushBundle.getStringArrayList(XorStringCodec.xorTransform("").intern());
        this.listT = pushBundle.getStringArrayList(XorStringCodec.xorTransform("").intern());
    }

    public final List<String> getTags() {
        return this.listT;
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
