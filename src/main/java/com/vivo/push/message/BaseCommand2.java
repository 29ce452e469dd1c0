/*
 * Base for push commands that carry a string label and an int type. encode writes both fields into
 * a PushBundle under fixed keys and decode reads them back, so subclasses call super first and
 * then handle their own fields in the same order on both sides.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.PushCommand;

public class BaseCommand2 extends PushCommand {

    private String label = null;
    private int type = 0;

    public BaseCommand2(int i) {
        super(i);
    }

    @Override
    protected void encode(PushBundle pushBundle) {
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.label);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.type);
    }

    @Override
    protected void decode(PushBundle pushBundle) {
        this.label = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        // A missing type entry keeps the current value, which is 0 unless it was set earlier.
        this.type = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), this.type);
    }

    public final String getLabel() {
        return this.label;
    }


    public final int getType() {
        return this.type;
    }

    public String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
