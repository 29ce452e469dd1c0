package cn.jiguang.message;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ActionCenter;

// A message for a module: handed to the module named in the bundle.
public class MessageHandler {
    public void handle(Context context, Bundle bundle) {
        if (bundle == null) return;
        String module = bundle.getString(XorStringCodec._se_v1("").intern());
        ActionCenter.getInstance().dispatchAction(context, module, bundle);
    }
}
