package cn.jiguang.push;

import android.content.Context;

import java.nio.ByteBuffer;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.JDispatchAction;
import cn.jiguang.internal.JConstants;

// The core's own dispatch action: packets addressed to it are handed to the numbered-event route.
public class PushAction extends JDispatchAction {
    @Override
    public void dispatchMessage(Context context, String name, int cmd, int ver, long rid, long requestId, ByteBuffer buffer) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("cmd", cmd);
        bundle.putLong("rid", rid);
        bundle.putByteArray("body", buffer == null ? null : buffer.array());
        JCoreManager.onEvent(context, name, cmd, null, bundle);
    }

    @Override
    public String getSdkVersion(String name) {
        return String.valueOf(JConstants.SDK_VERSION_INT);
    }
}
