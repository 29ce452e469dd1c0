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
    protected void encode(PushBundle authResume) {
        authResume.putString(XorStringCodec.xorTransform("").intern(), this.label);
        authResume.putInt(XorStringCodec.xorTransform("").intern(), this.type);
    }

    @Override
    protected void decode(PushBundle authConfig) {
        this.label = authConfig.getString(XorStringCodec.xorTransform("").intern());
        this.type = authConfig.getInt(XorStringCodec.xorTransform("").intern(), this.type);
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
