/*
 * Command with the fixed type 7 that carries a name, an int code and a boolean switch on top of
 * the base label and type. Callers fill these through the setters before encoding, and after
 * decoding they read them back through the getters.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

public final class ConfigCommand extends BaseCommand2 {

    private String name;
    private int code = 0;
    private boolean switchState = false;

    public ConfigCommand() {
        // Passes 7 to PushCommand as this command's type code.
        super(7);
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setSwitchState(boolean z) {
        this.switchState = z;
    }

    public final void setName(String str) {
        this.name = str;
    }

    @Override
    protected final void encode(PushBundle pushBundle) {
        super.encode(pushBundle);
        // The three entries here must be read back in decode under the same keys, after the base
        // fields.
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.name);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.code);
        pushBundle.putBoolean(XorStringCodec.xorTransform("").intern(), this.switchState);
    }

    public final String getName() {
        return this.name;
    }

    @Override
    protected final void decode(PushBundle pushBundle) {
        super.decode(pushBundle);
        this.name = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        // A missing code decodes to 0 instead of keeping the field's current value, unlike the
        // base type field, which keeps its value.
        this.code = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
        this.switchState = pushBundle.getBoolean(XorStringCodec.xorTransform("").intern());
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isFlag() {
        return this.switchState;
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
